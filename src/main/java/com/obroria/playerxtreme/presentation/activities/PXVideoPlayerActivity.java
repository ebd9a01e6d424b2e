/*
 * Base activity for a video player screen built on a PlaybackService and a libvlc MediaPlayer,
 * both supplied by a subclass. initLayout binds the control views, sends their clicks to this
 * activity, forwards touches on the root layout to onTouchEvent, and sets the bar margins and
 * system UI. onTouchEvent turns vertical swipes at the screen edges into the abstract volume and
 * brightness hooks and passes each touch to sendMouseEvent in video pixel coordinates. Single taps
 * slide the top and bottom bars in or out together with the system bars. The remaining methods
 * read track lists, subtitles and position from the service for the settings dialog and the seek
 * bar, so mService and mediaPlayer must be set first.
 */
package com.obroria.playerxtreme.presentation.activities;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bl.CodeUtils;
import com.obroria.playerxtreme.model.bl.PreferenceBL;
import com.obroria.playerxtreme.model.bo.Item;
import com.obroria.playerxtreme.model.bo.KeyValuePair;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.bo.Subtitle;
import com.obroria.playerxtreme.model.util.AndroidDevices;
import com.obroria.playerxtreme.model.util.FileUtils;
import com.obroria.playerxtreme.model.util.LayoutUtils;
import com.obroria.playerxtreme.model.util.PreferenceUtils;
import com.obroria.playerxtreme.presentation.fragments.SettingsDialog;
import com.obroria.playerxtreme.presentation.interfaces.AudioOptionsChanged;
import com.obroria.playerxtreme.presentation.interfaces.OnPlayListItemSelected;
import com.obroria.playerxtreme.presentation.interfaces.OnVideoOptionsChanged;
import com.obroria.playerxtreme.presentation.interfaces.SubtitleOptionsInterface;
import com.obroria.playerxtreme.presentation.views.RearrangeableLayout;
import com.obroria.playerxtreme.presentation.vlc.PlaybackService;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.AndroidUtil;

public abstract class PXVideoPlayerActivity extends AppCompatActivity implements View.OnClickListener, AudioOptionsChanged, OnVideoOptionsChanged, SubtitleOptionsInterface, OnPlayListItemSelected {
    /**
     * Target for the FADE_OUT, SHOW_PROGRESS and FADE_OUT_INFO message codes below; hideOverlay
     * dereferences it, so a subclass must assign it before the first volume swipe.
     */
    public Handler mHandler;
    private TextView mInfo;

    protected static final int FADE_OUT = 1;
    protected static final int SHOW_PROGRESS = 2;
    protected static final int FADE_OUT_INFO = 3;
    protected PlaybackService mService;
    protected FrameLayout mSurfaceFrame;
    protected ActionBar mActionBar;
    protected MediaPlayer mediaPlayer;
    protected boolean isBuffering = false;
    /**
     * Zero means not measured yet; onTouchEvent then fills it with the shorter screen side, e.g.
     * 1080 on a 1920x1080 display, and uses it to scale vertical swipe distances.
     */
    protected int mSurfaceYDisplayRange;
    protected View mRootView;
    protected AudioManager mAudioManager;

    protected MediaRouter mMediaRouter;

    protected ArrayList<Subtitle> subtitles = new ArrayList<>();

    protected GestureDetectorCompat mDetector = null;
    /**
     * -1 means no touch is in progress, so onTouchEvent computes zero movement until ACTION_DOWN
     * stores real coordinates; ACTION_UP sets both back to -1.
     */
    protected float mTouchY = -1f, mTouchX = -1f;
    protected float mInitTouchY = -1f;
    /**
     * Reset to TOUCH_NONE on each ACTION_DOWN; onTouchEvent returns true only when it holds some
     * other TOUCH_ value.
     */
    protected int mTouchAction = TOUCH_NONE;
    protected SurfaceView mSurfaceView = null;
    protected SurfaceView mSubtitlesSurfaceView = null;
    protected float mVol;
    /**
     * video info
     **/
    protected int mVideoHeight;
    protected int mVideoWidth;
    protected int mVideoVisibleHeight;
    protected int mVideoVisibleWidth;
    protected int mSarNum;
    protected int mSarDen;
    protected int mAudioMax;
    protected int mVolSave;
    protected boolean mMute = false;
    protected final static int TOUCH_NONE = 0;
    protected final static int TOUCH_VOLUME = 1;
    protected final static int TOUCH_BRIGHTNESS = 2;
    protected final static int TOUCH_SEEK = 3;

    private ImageView ivSubtitleRect = null;

    protected RelativeLayout rltPlayerOptions = null;
    protected RelativeLayout rltplayerTopBar = null;
    protected RelativeLayout rltplayerBottomBar = null;
    private RelativeLayout rltPlayerRoot = null;
    private View rltSubtitleParent = null;

    protected boolean ignoreConfigChanges = false;
    /**
     * Never changed in this class; while true, a tap may hide the bars and managePlayerOnJump
     * resumes playback instead of just refreshing the time labels.
     */
    private boolean isPlayable = true;
    /**
     * Tap debounce: cleared by onSingleTapConfirmed and set again 50 ms later, so a second tap
     * confirmed inside that window is swallowed.
     */
    private boolean isTapAble = true;
    private boolean orientationLock = false;
    private int currentOrientation = -1;
    /**
     * Set by setSelectedTrackName or by getNativeSubtitleTracks when it picks a "Track 1"
     * subtitle, and passed to the settings dialog as the subtitle name.
     */
    private String selectedTrackName = "";
    /**
     * When true, updateUiOnPositionChanged leaves the seek bar and remaining-time label untouched
     * and only updates elapsed time.
     */
    private boolean isFTP = false;

    /**
     * Offsets from the touch-down point to the left and top margins of the subtitle surface and of
     * the subtitle rectangle; set on ACTION_DOWN and zeroed once a move turns into a volume or
     * brightness swipe.
     */
    protected int subTitleXDelta;
    protected int subTitleYDelta;
    protected int subTitleRectXDelta;
    protected int subTitleRectYDelta;

    protected SeekBar mSeekbar;
    protected LinearLayout llAudioContainer = null;
    private TextView tvInfo = null;

    protected TextView tvPlayBackSpeed = null;
    private TextView tvTimeElapsed = null;
    private TextView tvTimeLeft = null;
    private TextView tvMediaTitle = null;
    private TextView tvAudioTitle = null;
    private ImageView ivPlayerOptions = null;
    protected ImageView ivAspectRatio = null;
    private ImageView ivPopup = null;
    protected ImageView mPlayPause = null;
    private ImageView ivIncPlayBackSpeed = null;
    private ImageView ivDecPlayBackSpeed = null;
    private ImageView ivPrevFrame = null;
    private ImageView ivNextFrame = null;
    private ImageView ivJumpFwd = null;
    private ImageView ivJumpBack = null;
    protected ImageView ivNextTrack = null;
    protected ImageView ivPrevTrack = null;
    protected ImageView ivScreenOrientation = null;
    private ImageView ivChromeCast = null;
    private ImageView ivPlayList = null;
    private ImageView ivSettings = null;
    private ImageView ivClose = null;
    private ImageView ivSubtitleSettings = null;
    private RearrangeableLayout root;
    private boolean playerPositionPending = false;

    protected static final int AUDIO_TAB_POSITION = 1;
    protected static final int SUBTITLE_TAB_POSITION = 2;

    /**
     * From the default speed of 1, the distance to the upper bound is 2 and to the lower bound
     * 0.8, that is five and two steps of 0.4.
     */
    protected float currentPlayBackSpeed = 1f;
    protected final float MAX_PLAYBACK_SPEED = 3f;
    protected final float MIN_PLAYBACK_SPEED = .2f;
    protected final float PLAYBACK_SPEED_INTERVAL = 0.4f;
    private final long JUMP_DURATION = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * Must run after the content view holding these ids is set; a missing id leaves its field null
     * and the setOnClickListener calls below then throw.
     */
    public void initLayout() {
        ivSubtitleRect = findViewById(R.id.subtitle_rect_port);
        rltPlayerOptions = findViewById(R.id.rlt_player_controls);
        rltplayerTopBar = findViewById(R.id.rlt_player_top_bar);
        rltplayerBottomBar = findViewById(R.id.rlt_player_bottom_bar);
        rltPlayerRoot = findViewById(R.id.rlt_parent_root);
        rltSubtitleParent = findViewById(R.id.rlt_subtitle_parent);
        llAudioContainer = findViewById(R.id.ll_audio_container);

        // Only reached with a non-null mSeekbar if a subclass assigned it before this call, since
        // it is not looked up here; on versions before Marshmallow the thumb is replaced with a
        // scaled drawable and offset.
        if (!AndroidUtil.isMarshMallowOrLater) {
            if (mSeekbar != null) {
                mSeekbar.setThumb(CodeUtils.scaleDrawable(this, R.drawable.cell_icon_play_line, 40));
                mSeekbar.setThumbOffset(50);
            }
        }
        rltPlayerOptions = findViewById(R.id.rlt_player_controls);
        rltplayerTopBar = findViewById(R.id.rlt_player_top_bar);
        rltplayerBottomBar = findViewById(R.id.rlt_player_bottom_bar);
        rltPlayerRoot = findViewById(R.id.rlt_parent_root);
        tvPlayBackSpeed = findViewById(R.id.tv_play_back_speed);
        tvTimeElapsed = findViewById(R.id.tv_time_elapsed);
        tvTimeLeft = findViewById(R.id.tv_time_left);
        tvMediaTitle = findViewById(R.id.tv_video_title);
        tvAudioTitle = findViewById(R.id.tv_audio_title);
        tvInfo = findViewById(R.id.tv_info);
        mPlayPause = findViewById(R.id.iv_play_pause);
        ivPlayerOptions = findViewById(R.id.iv_options);
        ivAspectRatio = findViewById(R.id.player_aspect_ratio);
        ivPopup = findViewById(R.id.iv_popup);
        ivIncPlayBackSpeed = findViewById(R.id.iv_inc_play_back_speed);
        ivDecPlayBackSpeed = findViewById(R.id.iv_dec_play_back_speed);
        ivPrevFrame = findViewById(R.id.iv_prev_frame);
        ivNextFrame = findViewById(R.id.iv_next_frame);
        ivJumpFwd = findViewById(R.id.player_overlay_forward);
        ivJumpBack = findViewById(R.id.player_overlay_rewind);
        ivNextTrack = findViewById(R.id.playlist_next);
        ivPrevTrack = findViewById(R.id.playlist_previous);
        ivScreenOrientation = findViewById(R.id.iv_screen_orientation);
        ivChromeCast = findViewById(R.id.iv_chrome_cast);
        ivPlayList = findViewById(R.id.iv_playlist);
        ivSettings = findViewById(R.id.iv_settings);
        ivSubtitleSettings = findViewById(R.id.iv_subtitles);
        ivClose = findViewById(R.id.iv_close);


        // Each of these buttons reports to this activity, whose onClick a concrete subclass must
        // provide because this class leaves it abstract.
        mPlayPause.setOnClickListener(this);
        ivAspectRatio.setOnClickListener(this);
        ivPopup.setOnClickListener(this);
        ivPlayerOptions.setOnClickListener(this);
        ivDecPlayBackSpeed.setOnClickListener(this);
        ivPrevFrame.setOnClickListener(this);
        ivNextFrame.setOnClickListener(this);
        ivJumpFwd.setOnClickListener(this);
        ivJumpBack.setOnClickListener(this);
        ivNextTrack.setOnClickListener(this);
        ivPrevTrack.setOnClickListener(this);
        ivScreenOrientation.setOnClickListener(this);
        ivChromeCast.setOnClickListener(this);
        ivPlayList.setOnClickListener(this);
        ivSubtitleSettings.setOnClickListener(this);
        ivSettings.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivIncPlayBackSpeed.setOnClickListener(this);
        ivDecPlayBackSpeed.setOnClickListener(this);
        root = findViewById(R.id.rearrangeable_layout);
        // Sends touches on the rearrangeable layout through the same gesture handler as the
        // activity; the returned value decides whether the layout consumes the event.
        root.setOnTouchListener((v, event) -> {

            boolean result = onTouchEvent(event);
            Log.i("result", result + "");
            return result;
        });

        ignoreConfigChanges = true;
        // Bars are placed for the current orientation first, then the system bars are shown.
        setBarMargin();
        showSystemUI();


    }

    /**
     * Only a landscape phone moves the bars: the top bar always gets a right margin equal to the
     * navigation bar height, the bottom bar only when hasNavBar is true; every other case uses
     * zero margins.
     */
    public void setBarMargin() {
        ViewGroup.MarginLayoutParams marginParamsBottom = (ViewGroup.MarginLayoutParams) rltplayerBottomBar.getLayoutParams();
        ViewGroup.MarginLayoutParams marginParamsTop = (ViewGroup.MarginLayoutParams) rltplayerTopBar.getLayoutParams();
        int bottomMargin = CodeUtils.getNavBarHeight(this);
        if (!LayoutUtils.isLandScape(this)) {
            if (hasNavBar(this)) {
                marginParamsBottom.setMargins(0, 0, 0, 0);
            } else {
                marginParamsBottom.setMargins(0, 0, 0, 0);
            }
            marginParamsTop.setMargins(0, 0, 0, 0);
        } else {
            if (LayoutUtils.isTablet(this)) {
                if (hasNavBar(this)) {
                    marginParamsBottom.setMargins(0, 0, 0, 0);
                } else {
                    marginParamsBottom.setMargins(0, 0, 0, 0);
                }
                marginParamsTop.setMargins(0, 0, 0, 0);
            } else {
                if (hasNavBar(this)) {
                    marginParamsBottom.setMargins(0, 0, bottomMargin, 0);
                } else {
                    marginParamsBottom.setMargins(0, 0, 0, 0);
                }
                marginParamsTop.setMargins(0, 0, bottomMargin, 0);
            }

        }
        // The bottom bar is laid out again only when AndroidDevices.hasNavBar is set, while the
        // top bar always is, so a new bottom margin shows on the next layout pass otherwise.
        if (AndroidDevices.hasNavBar)
            rltplayerBottomBar.requestLayout();
        rltplayerTopBar.requestLayout();

    }

    /**
     * Prefers the platform's config_showNavigationBar boolean resource; when that id is missing, a
     * bar is assumed exactly when the device has neither a permanent menu key nor a back key.
     */
    boolean hasNavBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        } else {    // Check for keys
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            return !hasMenuKey && !hasBackKey;
        }
    }

    /**
     * Builds one system UI flag set and applies it to the decor view; dim hides the status and
     * navigation bars, and not dim shows them and clears the window's fullscreen flag.
     */
    public void dimStatusBar(boolean dim) {
        int layout_flag = 0;
        int navbar = 0;
        // Stable and hide-navigation layout flags are only used on Jelly Bean MR2 and later when
        // the device has no combined bar, so the content stays laid out behind the system bars.
        if (!AndroidDevices.hasCombBar && AndroidUtil.isJellyBeanMR2OrLater) {
            layout_flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            navbar = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        layout_flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // On a combined-bar device dimming only adds low profile; elsewhere it also hides
        // navigation and goes fullscreen, with immersive mode from KitKat on.
        if (dim) {
            navbar |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            if (!AndroidDevices.hasCombBar) {
                navbar |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                if (AndroidUtil.isKitKatOrLater)
                    layout_flag |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                layout_flag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
        }

        if (!dim) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            layout_flag |= View.SYSTEM_UI_FLAG_VISIBLE;
        }

        int flag;

        // navigation bar flags only apply when the device has a navigation bar
        if (AndroidDevices.hasNavBar)
            flag = layout_flag | navbar;
        else
            flag = layout_flag;

        (getWindow().getDecorView()).setSystemUiVisibility(flag);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector gets the first look, so taps it consumes never reach the swipe
        // logic below.
        if (mDetector != null && mDetector.onTouchEvent(event))
            return true;

        DisplayMetrics screen = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(screen);

        if (mSurfaceYDisplayRange == 0)
            mSurfaceYDisplayRange = Math.min(screen.widthPixels, screen.heightPixels);

        float y_changed = 0, x_changed = 0;
        // With no prior touch point the deltas stay 0, so an ACTION_MOVE without a preceding
        // ACTION_DOWN does not count as a swipe.
        if (mTouchX != -1 && mTouchY != -1) {
            y_changed = event.getRawY() - mTouchY;
            x_changed = event.getRawX() - mTouchX;
        }

        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        // Ratio of vertical to horizontal movement: x 10 and y 30 gives 3. A purely vertical move
        // divides by zero, giving infinity, which counts as vertical; no movement at all gives
        // NaN, and NaN > 2 is false.
        float coef = Math.abs(y_changed / x_changed);
        Log.i("x_changed", x_changed+"");
        Log.i("y_changed", y_changed+"");

        /* Offset for Mouse Events */
        int[] offset = new int[2];
        mSurfaceView.getLocationOnScreen(offset);
        // Maps the raw screen point into video pixels: with the surface at x 0, 1080 px wide and a
        // 1920-px video, a touch at 540 becomes 960.
        int xTouch = Math.round((event.getRawX() - offset[0]) * mVideoWidth / mSurfaceView.getWidth());
        int yTouch = Math.round((event.getRawY() - offset[1]) * mVideoHeight / mSurfaceView.getHeight());

        switch (event.getAction()) {

            case MotionEvent.ACTION_MOVE:
                Log.i("Seek", "ACTION_Move");
                sendMouseEvent(MotionEvent.ACTION_MOVE, 0, xTouch, yTouch);
                Log.i("coef", coef+"");
                // Only moves more than twice as vertical as horizontal are treated as volume or
                // brightness swipes.
                if (coef > 2) {

                    // Needs at least 5% of the display range since the last stored point, e.g. 54
                    // px when the range is 1080. mTouchX and mTouchY are not updated on an early
                    // return, so small moves add up until they pass the threshold.
                    if (Math.abs(y_changed / mSurfaceYDisplayRange) < 0.05)
                        return false;
                    mTouchY = event.getRawY();
                    mTouchX = event.getRawX();
                    // Right edge is volume and left edge is brightness; a swipe in the middle band
                    // only forwards the mouse event.
                    if (isValidVolumeTouch((int) mTouchX)) {
                        subTitleXDelta = 0;
                        subTitleYDelta = 0;
                        subTitleRectXDelta = 0;
                        subTitleRectYDelta = 0;
                        doVolumeTouch(y_changed);
                        // Only volume swipes cancel the pending fade-out and progress messages.
                        hideOverlay(true);

                    } else if (isValidBrightnessTouch((int) mTouchX)) {
                        subTitleXDelta = 0;
                        subTitleYDelta = 0;
                        subTitleRectXDelta = 0;
                        subTitleRectYDelta = 0;
                        doBrightnessTouch(y_changed);
                    }

                }
                break;
            // Forwards the release and clears the stored point, so the next gesture starts fresh.
            case MotionEvent.ACTION_UP:
                Log.i("Seek", "ACTION_UP");
                sendMouseEvent(MotionEvent.ACTION_UP, 0, xTouch, yTouch);

            {
                mTouchX = -1;
                mTouchY = -1;
                break;
            }
            // Stores the start point and the current music stream volume, which volume swipes can
            // work from.
            case MotionEvent.ACTION_DOWN:
                Log.i("Seek", "ACTION_DOWN");
                mTouchX = event.getRawX();
                mTouchY = mInitTouchY = event.getRawY();
                mVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mTouchAction = TOUCH_NONE;

                sendMouseEvent(MotionEvent.ACTION_DOWN, 0, xTouch, yTouch);

                // Both layout params are cast to RelativeLayout.LayoutParams, so the subtitle
                // surface and rectangle must sit in a RelativeLayout, or the cast throws.
                RelativeLayout.LayoutParams lParamsSurface = (RelativeLayout.LayoutParams) mSubtitlesSurfaceView.getLayoutParams();
                subTitleXDelta = x - lParamsSurface.leftMargin;
                subTitleYDelta = y - lParamsSurface.topMargin;


                RelativeLayout.LayoutParams lParamsRect = (RelativeLayout.LayoutParams) ivSubtitleRect.getLayoutParams();
                subTitleRectXDelta = x - lParamsRect.leftMargin;
                subTitleRectYDelta = y - lParamsRect.topMargin;

                break;
        }
        return mTouchAction != TOUCH_NONE;
    }

    /**
     * True in the rightmost seventh of the screen: with width 1080 the bound is 3*1080/3.5, about
     * 925.7, so x must be 926 or more.
     */
    private boolean isValidVolumeTouch(int x) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        return (x > ((3 * width) / 3.5));
    }

    /**
     * Integer arithmetic: with width 1080 the bound is 2160/15 = 144, so x must be 143 or less.
     */
    private boolean isValidBrightnessTouch(int x) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        return (x < (2 * width) / 15);
    }

    abstract protected void doVolumeTouch(float y_changed);

    abstract protected void doBrightnessTouch(float y_changed);

    /**
     * Only drops queued FADE_OUT and SHOW_PROGRESS messages; subclasses can override it to hide
     * the overlay views themselves.
     */
    protected void hideOverlay(boolean fromTouch) {
        mHandler.removeMessages(FADE_OUT);
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {

        Log.i("Gesture", "onSingleTapConfirmed");
        // A second tap within 50 ms of the last accepted one returns true at once and changes
        // nothing.
        if (isTapAble) {
            isTapAble = false;
        } else
            return true;
        boolean isPlay = false;
        // A top bar at translation 0 means the bars are showing; they slide off by their own
        // height plus the status or navigation bar height, so they clear the system bars too.
        if (rltplayerTopBar.getTranslationY() == 0f && isPlayable) {
            rltplayerTopBar.animate().translationY(-rltplayerTopBar.getHeight() - CodeUtils.getStatusBarHeight(this));
            rltplayerBottomBar.animate().translationY(rltplayerBottomBar.getHeight() + CodeUtils.getNavBarHeight(this));
            hideSystemUI();
        } else {
            // When the bars are hidden, or isPlayable is false, the tap shows them again and
            // starts playback if the service is not playing.
            if (!mService.isPlaying()) {
                Log.i("Gesture", "!mService.isPlaying()");
                mService.play();
                isPlay = true;
            }
            rltplayerTopBar.animate().translationY(0);
            rltplayerBottomBar.animate().translationY(0);
            showSystemUI();
        }
        rltPlayerRoot.requestLayout();
        // If this tap started playback and the player is not buffering, it is paused again before
        // the method returns.
        if (isPlay && !isBuffering) {
            mService.pause();
            Log.i("Gesture", "pause");
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isTapAble = true;
            }
        }, 50);
        return true;
    }

    private void hideSystemUI() {
        dimStatusBar(true);
    }

    private void showSystemUI() {
        dimStatusBar(false);
    }

    /**
     * Seek bar progress is set from the raw time value; remaining time is length minus time, shown
     * with a leading minus sign.
     */
    public void updateUiOnPositionChanged() {
        if (!isFTP) {
            long progress = mediaPlayer.getTime();
            long duration = mediaPlayer.getLength();
            mSeekbar.setProgress((int) progress);
            String timeRemaining = CodeUtils.millisToString(duration - progress);
            tvTimeLeft.setText("-" + timeRemaining);
        }
        tvTimeElapsed.setText(CodeUtils.millisToString(mediaPlayer.getTime()));
    }

    /**
     * Called after a jump: plays when isPlayable, otherwise just refreshes the position labels.
     */
    public void managePlayerOnJump() {
        if (isPlayable)
            mediaPlayer.play();
        else
            updateUiOnPositionChanged();
    }

    protected abstract void sendMouseEvent(int action, int button, int xTouch, int yTouch);

    /**
     * Shows current time and total length, each formatted by CodeUtils.millisToString and joined
     * with a slash.
     */
    private void showFrameMoveToast() {
        long current = mediaPlayer.getTime();
        long total = mediaPlayer.getLength();
        showToast(CodeUtils.millisToString(current) + "/" + CodeUtils.millisToString(total));
    }

    /**
     * Each call schedules its own hide after 1000 ms, so a message can vanish sooner if an earlier
     * call's timer fires first.
     */
    public void showToast(String message) {
        tvInfo.setVisibility(View.VISIBLE);
        tvInfo.setText(message);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tvInfo.setVisibility(View.INVISIBLE);
            }
        }, 1000);
    }


    /**
     * currentPanelPosition picks the dialog's opening tab, e.g. AUDIO_TAB_POSITION or
     * SUBTITLE_TAB_POSITION.
     */
    public void showSettingsDialog(int currentPanelPosition) {
        Item media = null;
        if (mService.getCurrentMediaLocation() != null)
            media = DBHandler.getInstance().findMediaByPath(FileUtils.convertUriToLocal(mService.getCurrentMediaLocation()));
        // If the database has no entry for the current location, or that location is null, a new
        // MediaFile marked as network media is used instead.
        if (media == null) {
            media = new MediaFile(mService.getCurrentMediaLocation());
            ((MediaFile) media).setNetworkMedia(true);
        }
        ((MediaFile) media).setSubtitleName(selectedTrackName);
        SettingsDialog fragment = SettingsDialog.newInstance((MediaFile) media, currentPanelPosition);
        // Only the audio and video listeners are set on the dialog, so changes there come back
        // through onAudioTrackChanged, onVideoTrackChanged and onAudioDelayChanged.
        fragment.setAudioOptionsChanged(this);
        fragment.setVideoOptionsChanged(this);
        fragment.show(getSupportFragmentManager(), "settingsDialog");
    }


    @Override
    public void onAudioTrackChanged(int trackId) {
        mService.setAudioTrack(trackId);
    }

    @Override
    public void onVideoTrackChanged(int trackId) {

    }

    @Override
    public void onAudioDelayChanged() {
        // The stored delay is scaled by 10^6 before being cast to long, e.g. 1.5 becomes 1500000.
        if (mService != null)
            mService.setAudioDelay((long) (PreferenceBL.getInstance().getAudioDelay(this) * Math.pow(10, 6)));
    }

    @Override
    public void onSubtitleEncodingChanged() {

    }


    /**
     * Returns null when there is no player or no track list; otherwise one entry per track with
     * type 2 and the track id as value.
     */
    public ArrayList<KeyValuePair> getNativeAudioTracks() {
        if (mediaPlayer != null) {
            MediaPlayer.TrackDescription[] audioTracks = mService.getAudioTracks();
            if (audioTracks != null) {
                ArrayList<KeyValuePair> trackList = new ArrayList<>();
                for (int i = 0; i < audioTracks.length; i++) {
                    KeyValuePair keyValuePair = new KeyValuePair();
                    String name = audioTracks[i].name.trim();
                    // After trimming, a name equal to "audio" in any case is replaced by "Track "
                    // plus the array index, e.g. "Track 2" for the third entry.
                    if (!name.equalsIgnoreCase("audio")) {
                        keyValuePair.setKey(name);
                    } else
                        keyValuePair.setKey("Track " + i);
                    keyValuePair.setValue(String.valueOf(audioTracks[i].id));
                    keyValuePair.setType(2);
                    trackList.add(keyValuePair);
                }
                return trackList;
            }
        }
        return null;
    }


    /**
     * -1 when there is no service; otherwise the player's current audio track id.
     */
    public int getSelectedAudioTrack() {
        if (mService != null) {
            return mediaPlayer.getAudioTrack();
        }
        return -1;
    }


    /**
     * Returns the live shared list that getNativeSubtitleTracks fills, not a copy.
     */
    public ArrayList<Subtitle> getNativeSubtitles() {
        return subtitles;
    }


    /**
     * Appends to the shared subtitles list and never clears it, so each call adds the service's
     * tracks again.
     */
    public ArrayList<Subtitle> getNativeSubtitleTracks() {
        if (mService != null) {
            MediaPlayer.TrackDescription[] subtitleTracks = mService.getSpuTracks();
            if (subtitleTracks != null) {
                for (int i = 0; i < subtitleTracks.length; i++) {
                    // Id -1 entries are skipped and never appear in the list.
                    if (subtitleTracks[i].id != -1) {
                        Subtitle subtitle = new Subtitle();
                        subtitle.setSubtitleId(String.valueOf(subtitleTracks[i].id));
                        subtitle.setSubtitleName(subtitleTracks[i].name);
                        subtitle.setNative(true);
                        // startsWith also matches names such as "Track 10"; each match records its
                        // name and schedules a 1000 ms delayed selection, so with several matches
                        // the last name is kept and every matching id is set in turn.
                        if (subtitleTracks[i].name.startsWith("Track 1")) {
                            if (mService != null && mService.getCurrentMediaWrapper() != null) {
                                final int subTrackId = subtitleTracks[i].id;
                                selectedTrackName = subtitleTracks[i].name;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mService != null) {
                                            mService.setSpuTrack(subTrackId);
                                        }
                                    }
                                }, 1000);
                            }
                        }
                        subtitles.add(subtitle);
                    }

                }
            }
        }
        return subtitles;
    }


    /**
     * Adds the file as a subtitle track, then stores its path under the current media URI's path;
     * an IllegalStateException from either call is only printed.
     */
    public void loadSubtitles(String path) {
        if (mService != null && mService.getCurrentMediaWrapper() != null)
            try {
                mService.addSubtitleTrack(path, true);
                PreferenceUtils.getInstance().saveSubtitlePath(this, mService.getCurrentMediaWrapper().getUri().getPath(), path);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
    }

    public void setSelectedTrackName(String selectedTrackName) {
        this.selectedTrackName = selectedTrackName;
    }

    /**
     * Selects an existing subtitle track by id; does nothing without a service or current media,
     * and only prints an IllegalStateException.
     */
    public void loadSubtitles(final int subTrackId) {
        if (mService != null && mService.getCurrentMediaWrapper() != null)
            try {
                mService.setSpuTrack(subTrackId);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bars start hidden on resume, offset only by their own height, unlike the tap handler,
        // which also adds the system bar heights.
        if (rltplayerTopBar != null && rltplayerBottomBar != null) {
            rltplayerTopBar.animate().translationY(-rltplayerTopBar.getHeight());
            rltplayerBottomBar.animate().translationY(rltplayerBottomBar.getHeight());
        }
    }

    private void saveCurrentOrientation() {
        currentOrientation = LayoutUtils.getScreenOrientation(this);
        Log.i("Orientation", currentOrientation + "");
    }

    /**
     * A null title is ignored; otherwise both video and audio titles get the name with its
     * extension removed.
     */
    protected void setTopBarTitle(String title) {
        if (title != null) {
            tvMediaTitle.setText(CodeUtils.getTitleWithoutExtension(title));
            tvAudioTitle.setText(CodeUtils.getTitleWithoutExtension(title));
        }
    }

    @Override
    public void onPlayListClosed() {

    }

    /**
     * Passes the playlist position straight to the service, which switches to that entry.
     */
    @Override
    public void onPlayListItemSelected(int position) {
        Log.v("helloAbc", "Playlist is Pressed");
        mService.playIndex(position);
    }

    /**
     * Constant false in this class.
     */
    private boolean isAudio() {
        return false;
    }

    /**
     * Receives the video's full and visible sizes plus the sar numerator and denominator from
     * libvlc; the width and height fields above are what onTouchEvent uses to scale touches.
     */
    public abstract void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);


}
