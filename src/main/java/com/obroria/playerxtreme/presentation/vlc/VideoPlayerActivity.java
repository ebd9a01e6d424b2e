/*
 * Runs the player screen on top of PlaybackService. onStart binds the service; onServiceConnected
 * then takes its MediaPlayer, registers this screen for player events and attaches the video and
 * subtitle surfaces. From then on the bars, gestures and seek bar drive the service, while player
 * events and a one-second PlayerHandler loop update the title, play/pause button and position.
 * Service calls wait for that connection, so handlers return early while mService is null. onStop
 * detaches and unbinds, and also stops the service when the screen is finishing. Video size
 * reports from libVLC feed changeSurfaceLayout, which sizes both surfaces for the chosen size
 * mode.
 */
package com.obroria.playerxtreme.presentation.vlc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import com.obroria.playerxtreme.Constants;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bl.PreferenceBL;
import com.obroria.playerxtreme.model.bo.Subtitle;
import com.obroria.playerxtreme.model.util.LayoutUtils;
import com.obroria.playerxtreme.model.util.PlayerXExtensions;
import com.obroria.playerxtreme.model.util.PreferenceUtils;
import com.obroria.playerxtreme.presentation.activities.PXVideoPlayerActivity;
import com.obroria.playerxtreme.presentation.fragments.ChromeCastDialog;
import com.obroria.playerxtreme.presentation.fragments.PlayListDialog;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.medialibrary.media.MediaWrapper;

/**
 * The player screen: binds PlaybackService, shows its video on the surfaces and drives it from
 * the bars, the gestures and the settings dialog that PXVideoPlayerActivity sets up.
 */
public class VideoPlayerActivity extends PXVideoPlayerActivity implements IVLCVout.OnNewVideoLayoutListener, MediaPlayer.EventListener {

    private static final String TAG = "VideoPlayerActivity";

    /**
     * The subtitle picked for the current media; the subtitle lists tick it.
     */
    public static Subtitle selectedSubtitle = null;

    /**
     * Forward and rewind step in milliseconds, the unit setTime takes: 10 seconds.
     */
    private static final long JUMP_TIME = 10000;

    /**
     * The mode values are indexes into SURFACE_SIZE_NAMES, so the aspect button can cycle through
     * them with a modulo and show the matching name.
     */
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FILL = 1;
    private static final int SURFACE_16_9 = 2;
    private static final int SURFACE_4_3 = 3;
    private static final int SURFACE_ORIGINAL = 4;
    private static final String[] SURFACE_SIZE_NAMES = {"Best fit", "Fill", "16:9", "4:3", "Original"};
    private int mCurrentSize = SURFACE_BEST_FIT;

    private boolean mOrientationLocked = false;
    /**
     * List index of the media the UI was last set up for; -1 makes the first media always count as
     * new.
     */
    private int mPlayingIndex = -1;
    /**
     * Records whether bindService succeeded, so unbindService is called only for a live binding
     * and only once.
     */
    private boolean mBound = false;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A binder from anything other than PlaybackService leaves the screen unbound.
            if (!(binder instanceof PlaybackService.LocalBinder))
                return;
            mService = ((PlaybackService.LocalBinder) binder).getService();
            mediaPlayer = mService.getMediaPlayer();
            mService.addEventListener(VideoPlayerActivity.this);
            IVLCVout vlcVout = mediaPlayer.getVLCVout();
            // The service's player can already hold views, so views are attached only when none
            // are.
            if (!vlcVout.areViewsAttached()) {
                vlcVout.setVideoView(mSurfaceView);
                vlcVout.setSubtitlesView(mSubtitlesSurfaceView);
                vlcVout.attachViews(VideoPlayerActivity.this);
            }
            // The service may have started the media before this binding, so the UI is brought up
            // to date here instead of waiting for the next Playing event.
            onMediaChanged();
            updatePlayPause();
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            releaseService();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The seek bar must be set before initLayout, which restyles its thumb.
        mSeekbar = findViewById(R.id.player_overlay_seekbar);
        initLayout();
        mRootView = findViewById(R.id.rlt_parent_root);
        mSurfaceFrame = findViewById(R.id.player_surface_frame);
        mSurfaceView = findViewById(R.id.player_surface);
        mSubtitlesSurfaceView = findViewById(R.id.subtitles_surface);
        // Puts the subtitle surface above the video surface, so subtitles draw over the picture.
        mSubtitlesSurfaceView.setZOrderMediaOverlay(true);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Upper bound for the volume gesture, which scales finger travel to this range.
        mAudioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        mHandler = new PlayerHandler();
        GestureListener gestureListener = new GestureListener();
        mDetector = new GestureDetectorCompat(this, gestureListener);
        // The same listener receives tap events; it overrides only onSingleTapConfirmed.
        mDetector.setOnDoubleTapListener(gestureListener);

        mSeekbar.setOnSeekBarChangeListener(mSeekListener);
        tvPlayBackSpeed.setText(formatSpeed(currentPlayBackSpeed));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if it is not running yet.
        mBound = bindService(new Intent(this, PlaybackService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the player ends playback; leaving it for another screen keeps the service.
        if (isFinishing() && mService != null)
            mService.stop();
        // Runs before unbinding, so the listener is removed and the surfaces are detached while
        // the player is still reachable.
        releaseService();
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    private void releaseService() {
        // Removing the pending message ends the progress loop; PlayerHandler also stops resending
        // once mService is null.
        mHandler.removeMessages(SHOW_PROGRESS);
        if (mService != null) {
            mService.removeEventListener(this);
            // Detaching keeps the service's player from drawing into this screen's surfaces once
            // the screen is gone.
            if (mediaPlayer != null && mediaPlayer.getVLCVout().areViewsAttached())
                mediaPlayer.getVLCVout().detachViews();
        }
        mService = null;
        mediaPlayer = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setBarMargin();
        changeSurfaceLayout();
    }

    @Override
    public void onClick(View v) {
        // Controls do nothing until the service is connected.
        if (mService == null)
            return;
        int id = v.getId();
        if (id == R.id.iv_play_pause) {
            if (mService.isPlaying())
                mService.pause();
            else
                mService.play();
            updatePlayPause();
        } else if (id == R.id.player_overlay_forward) {
            jump(JUMP_TIME);
        } else if (id == R.id.player_overlay_rewind) {
            jump(-JUMP_TIME);
        } else if (id == R.id.playlist_next) {
            if (mService.hasNext())
                mService.next();
            else
                showToast("Last item of the list");
        } else if (id == R.id.playlist_previous) {
            if (mService.hasPrevious())
                mService.previous();
            else
                showToast("First item of the list");
        } else if (id == R.id.iv_inc_play_back_speed) {
            changePlaybackSpeed(PLAYBACK_SPEED_INTERVAL);
        } else if (id == R.id.iv_dec_play_back_speed) {
            changePlaybackSpeed(-PLAYBACK_SPEED_INTERVAL);
        } else if (id == R.id.player_aspect_ratio) {
            // Cycles through the modes, e.g. from 4 (Original) to (4 + 1) % 5 = 0 (Best fit).
            mCurrentSize = (mCurrentSize + 1) % SURFACE_SIZE_NAMES.length;
            changeSurfaceLayout();
            showToast(SURFACE_SIZE_NAMES[mCurrentSize]);
        } else if (id == R.id.iv_screen_orientation) {
            toggleOrientationLock();
        } else if (id == R.id.iv_subtitles) {
            showSettingsDialog(SUBTITLE_TAB_POSITION);
        } else if (id == R.id.iv_settings) {
            showSettingsDialog(AUDIO_TAB_POSITION);
        } else if (id == R.id.iv_playlist) {
            showPlayList();
        } else if (id == R.id.iv_chrome_cast) {
            new ChromeCastDialog().show(getSupportFragmentManager(), "chromeCastDialog");
        } else if (id == R.id.iv_close) {
            finish();
        }
    }

    private void jump(long delta) {
        long length = mService.getLength();
        // Clamps to the media, e.g. 5000 - 10000 gives 0, and 55000 + 10000 with length 60000
        // gives 60000; with an unknown length (0) there is no upper limit.
        long time = Math.max(0, mService.getTime() + delta);
        if (length > 0)
            time = Math.min(time, length);
        mService.setTime(time);
        managePlayerOnJump();
        updateUiOnPositionChanged();
    }

    /**
     * Speed moves by PLAYBACK_SPEED_INTERVAL within MIN_PLAYBACK_SPEED..MAX_PLAYBACK_SPEED
     * (1.0 → 1.4 … 3.0, and 0.6, 0.2 going down).
     */
    private void changePlaybackSpeed(float delta) {
        // Rounding to one decimal keeps float drift out of the range check and the label, e.g.
        // 1.2000001 becomes 1.2. A speed outside the limits is ignored, so the speed stays
        // unchanged.
        float speed = Math.round((currentPlayBackSpeed + delta) * 10) / 10f;
        if (speed > MAX_PLAYBACK_SPEED || speed < MIN_PLAYBACK_SPEED)
            return;
        currentPlayBackSpeed = speed;
        mService.setRate(currentPlayBackSpeed);
        tvPlayBackSpeed.setText(formatSpeed(currentPlayBackSpeed));
        showToast("Speed " + formatSpeed(currentPlayBackSpeed));
    }

    private static String formatSpeed(float speed) {
        // Locale.US keeps a decimal point whatever the device locale, e.g. 1.5 shows as "1.5x".
        return String.format(Locale.US, "%.1fx", speed);
    }

    private void toggleOrientationLock() {
        if (mOrientationLocked) {
            // SENSOR lets the screen follow device rotation again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            showToast("Orientation unlocked");
        } else {
            // Fixes the screen in the orientation LayoutUtils reports for it now.
            setRequestedOrientation(LayoutUtils.getScreenOrientation(this));
            showToast("Orientation locked");
        }
        mOrientationLocked = !mOrientationLocked;
        ivScreenOrientation.setSelected(mOrientationLocked);
    }

    /**
     * The playlist shows the library's files when the caller built Constants.selectedPlayList in
     * step with the list being played, else the played media themselves.
     */
    private void showPlayList() {
        // Raw type because the list may hold the played MediaWrappers or the caller's library
        // items.
        List list = mService.getMedias();
        if (Constants.selectedPlayList != null && Constants.selectedPlayList.size() == list.size())
            list = Constants.selectedPlayList;
        PlayListDialog.newInstance(list, mService.getCurrentMediaPosition(), this)
                .show(getSupportFragmentManager(), "playListDialog");
    }

    private void updatePlayPause() {
        boolean playing = mService != null && mService.isPlaying();
        mPlayPause.setImageResource(playing ? R.drawable.ic_player_pause : R.drawable.ic_player_play);
        mPlayPause.setContentDescription(getString(playing ? R.string.player_pause : R.string.player_play));
        ((TextView) findViewById(R.id.tv_play_pause)).setText(playing ? R.string.player_pause : R.string.player_play);
    }

    /**
     * A new media is current: title, audio view, selected subtitle and its subtitle tracks.
     */
    private void onMediaChanged() {
        MediaWrapper mw = mService.getCurrentMediaWrapper();
        // Playing events repeat after every pause and resume; comparing list indexes limits this
        // setup to once per media.
        if (mw == null || mService.getCurrentMediaPosition() == mPlayingIndex)
            return;
        mPlayingIndex = mService.getCurrentMediaPosition();
        setTopBarTitle(mw.getTitle());
        llAudioContainer.setVisibility(isAudio(mw.getLocation()) ? View.VISIBLE : View.GONE);
        // Length in milliseconds, so seek bar progress maps directly to setTime.
        mSeekbar.setMax((int) mService.getLength());

        String subtitlePath = PreferenceUtils.getInstance().getSubtitlePath(this, mw.getUri().getPath());
        if (!subtitlePath.isEmpty()) {
            selectedSubtitle = new Subtitle();
            selectedSubtitle.setFilePath(subtitlePath);
            selectedSubtitle.setSubtitleName(new File(subtitlePath).getName());
        } else
            selectedSubtitle = null;
        // The list is rebuilt for each media instead of growing with every call.
        subtitles.clear();
        getNativeSubtitleTracks();
    }

    private static boolean isAudio(String location) {
        int dot = location == null ? -1 : location.lastIndexOf('.');
        // The extension includes the dot and is lowercased with a fixed locale, e.g. "song.MP3" is
        // checked as ".mp3"; a location without a dot is not audio.
        return dot != -1 && PlayerXExtensions.AUDIO.contains(location.substring(dot).toLowerCase(Locale.ENGLISH));
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        switch (event.type) {
            // Also fires when the service moves on to the next item after EndReached, which makes
            // onMediaChanged refresh the title and subtitles.
            case MediaPlayer.Event.Playing:
                onMediaChanged();
                updatePlayPause();
                mHandler.removeMessages(SHOW_PROGRESS);
                // Removing before sending keeps only one SHOW_PROGRESS in the queue, so the loop
                // never runs twice.
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
                break;
            case MediaPlayer.Event.Paused:
            case MediaPlayer.Event.Stopped:
                updatePlayPause();
                break;
            case MediaPlayer.Event.LengthChanged:
                // The length is often unknown when playback starts and arrives later through this
                // event.
                mSeekbar.setMax((int) mService.getLength());
                break;
            case MediaPlayer.Event.EndReached:
                // The service goes on with the next item; after the last one the player closes.
                if (!mService.hasNext())
                    finish();
                break;
        }
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags seek; changes made from code report fromUser false and are ignored, so
            // they cause no seek.
            if (fromUser && mService != null) {
                mService.setTime(progress);
                updateUiOnPositionChanged();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Refreshes the seek bar and the times every second while the service is bound.
     */
    private class PlayerHandler extends Handler {
        PlayerHandler() {
            // Bound to the main looper, so the UI updates run on the UI thread.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the service is released, no message is sent again and the loop ends.
            if (msg.what == SHOW_PROGRESS && mService != null && mediaPlayer != null) {
                mSeekbar.setMax((int) mService.getLength());
                updateUiOnPositionChanged();
                sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
            }
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The tap is consumed but ignored until the service is connected.
            if (mService == null)
                return true;
            boolean result = VideoPlayerActivity.this.onSingleTapConfirmed(e);
            // A swipe's hideOverlay stopped the progress updates; a tap starts them again.
            mHandler.removeMessages(SHOW_PROGRESS);
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
            return result;
        }
    }

    @Override
    protected void doVolumeTouch(float y_changed) {
        mTouchAction = TOUCH_VOLUME;
        // The fraction of the surface height travelled, times the maximum volume; a negative
        // y_changed raises the volume. E.g. -100 over a 1000 range with a maximum of 15 adds 1.5.
        float delta = -((y_changed / mSurfaceYDisplayRange) * mAudioMax);
        // mVol keeps the fractional part, so small moves add up to whole volume steps over several
        // calls.
        mVol += delta;
        int vol = (int) Math.min(Math.max(mVol, 0), mAudioMax);
        // A zero move neither changes the volume nor shows a toast.
        if (delta != 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
            showToast("Volume " + Math.round(vol * 100f / mAudioMax) + "%");
        }
    }

    @Override
    protected void doBrightnessTouch(float y_changed) {
        mTouchAction = TOUCH_BRIGHTNESS;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // A negative value means the window has no brightness of its own.
        float brightness = lp.screenBrightness;
        // Until the player sets its own, the window follows the system brightness (0..255).
        if (brightness < 0)
            brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
        // Same scaling as volume on a 0..1 range, e.g. 0.5 with y_changed -200 over 1000 becomes
        // 0.7.
        brightness += -y_changed / mSurfaceYDisplayRange;
        // The lower bound of 0.01 keeps the window's brightness above zero.
        brightness = Math.min(Math.max(brightness, 0.01f), 1f);
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);
        showToast("Brightness " + Math.round(brightness * 100) + "%");
    }

    @Override
    protected void sendMouseEvent(int action, int button, int xTouch, int yTouch) {
        // Mouse events go to libVLC only while the surfaces are attached.
        if (mediaPlayer != null && mediaPlayer.getVLCVout().areViewsAttached())
            mediaPlayer.getVLCVout().sendMouseEvent(action, button, xTouch, yTouch);
    }

    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // Stores the geometry that changeSurfaceLayout reads; it runs again on rotation and on
        // size mode changes.
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoVisibleWidth = visibleWidth;
        mVideoVisibleHeight = visibleHeight;
        mSarNum = sarNum;
        mSarDen = sarDen;
        changeSurfaceLayout();
    }

    /**
     * Sizes both surfaces for the video and the chosen size mode within the screen.
     */
    private void changeSurfaceLayout() {
        // Both sizes are 0 before the first layout pass.
        int sw = getWindow().getDecorView().getWidth();
        int sh = getWindow().getDecorView().getHeight();
        // The vout is told the window size whenever it is known, even when the video size is not
        // known yet.
        if (mediaPlayer != null && sw * sh != 0)
            mediaPlayer.getVLCVout().setWindowSize(sw, sh);
        // Nothing is sized until both the screen size and the video size are known.
        if (sw * sh == 0 || mVideoWidth * mVideoHeight == 0 || mVideoVisibleWidth * mVideoVisibleHeight == 0)
            return;

        double visibleWidth = mVideoVisibleWidth;
        if (mSarNum > 0 && mSarDen > 0)
            visibleWidth = visibleWidth * mSarNum / mSarDen;
        double ar = visibleWidth / mVideoVisibleHeight;
        double dw = sw, dh = sh;
        double dar = dw / dh;

        switch (mCurrentSize) {
            // Fill keeps the full screen size and stretches the picture.
            case SURFACE_FILL:
                break;
            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar) dh = dw / ar; else dw = dh * ar;
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar) dh = dw / ar; else dw = dh * ar;
                break;
            case SURFACE_ORIGINAL:
                dh = mVideoVisibleHeight;
                dw = visibleWidth;
                break;
            default:
                // Best fit letterboxes, e.g. a 1920x1080 screen (1.778) with a 1.333 video gives
                // dw = 1080 × 1.333 = 1440 at full height.
                if (dar < ar) dh = dw / ar; else dw = dh * ar;
                break;
        }

        // The surfaces hold the whole decoded frame, so they are scaled up until the visible part
        // fills dw × dh, e.g. a 1088-line frame with 1080 visible lines and dh 1080 gives height
        // 1088.
        int width = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
        int height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
        setSize(mSurfaceView, width, height);
        // The subtitle surface gets the same size, so subtitles line up with the picture.
        setSize(mSubtitlesSurfaceView, width, height);
    }

    private static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        lp.height = height;
        // Setting the layout params again triggers a new layout with the new size.
        view.setLayoutParams(lp);
        view.invalidate();
    }

    /**
     * The new size is a media option, so the media is opened again at the same time.
     */
    @Override
    public void onFontSizeChanged() {
        if (mService != null) {
            // reload keeps the current time and paused state while the media is reopened.
            mService.reload();
            showToast("Subtitle size " + PreferenceBL.getInstance().getSubtitleSizeString(this));
        }
    }
}
