/*
 * Drives the app under Robolectric from a tap on a file to playback in the playback service, then
 * checks the player's controls, dialogs and saved positions against the service and its media
 * player. Each test calls startApp first, because it writes the files, builds the service,
 * registers its binder for the app's bind and sets the shared fields service and movies that later
 * helpers read. playFromPhoneTab or playAllFromGroup then tap through the phone tab, and
 * awaitPlayer follows started activities until the player shows the expected title. tap and tapRow
 * idle the app after each click, and advance moves the main looper's clock so that timed playback
 * and animations run.
 */
package com.obroria.playerxtreme.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obroria.playerxtreme.AppHost;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bl.CodeUtils;
import com.obroria.playerxtreme.model.bl.PreferenceBL;
import com.obroria.playerxtreme.model.bo.SubtitleEncoding;
import com.obroria.playerxtreme.presentation.fragments.AudioSettingsFragment;
import com.obroria.playerxtreme.presentation.fragments.SubtitlesSettingsFragment;
import com.obroria.playerxtreme.presentation.fragments.VideoSettingsFragment;
import com.obroria.playerxtreme.presentation.vlc.PlaybackService;
import com.obroria.playerxtreme.presentation.vlc.VideoPlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The player, from a tap on a file in the app to the service playing it, and its controls. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * A fresh folder for each test; startApp creates "storage" in it, and JUnit's newFolder throws
     * if that name already exists, so startApp runs at most once per test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Built in startApp and bound to the app there; tests read playback state (time, track ids,
     * rate, list position) from it directly rather than from the screen.
     */
    private PlaybackService service;
    /**
     * Set in startApp; used to build the paths the app reports and to key the metadata that
     * setDuration registers.
     */
    private File movies;

    @Test
    public void playsTappedFileAndPauses() throws Exception {
        VideoPlayerActivity player = playFromPhoneTab(startApp("alpha.mp4"), "alpha");
        assertEquals(new File(movies, "alpha.mp4").getPath(), service.getCurrentMediaWrapper().getUri().getPath());
        assertTrue(service.isPlaying());
        View controls = player.findViewById(R.id.rlt_player_controls);
        // containsAll, so the controls may show more labels than these, but none of these may be
        // missing.
        assertTrue(AppHost.visibleTexts(controls).containsAll(Arrays.asList("Close", "Subtitles", "Settings", "Playlist", "Cast",
                "Aspect ratio", "Slower", "Faster", "Lock orientation", "Previous", "-10 s", "Pause", "+10 s", "Next")));
        // The same button toggles play and pause; afterwards its content description switches from
        // "Pause" to "Play".
        tap(player.findViewById(R.id.iv_play_pause));
        assertFalse(service.isPlaying());
        assertEquals("Play", player.findViewById(R.id.iv_play_pause).getContentDescription());
        assertNotNull(AppHost.findText(controls, "Play"));
    }

    @Test
    public void playAllGoesNextAndPrevious() throws Exception {
        // Play all loads both files into the service's list, starting at position 0 with the first
        // ".mp4" row found.
        VideoPlayerActivity player = playAllFromGroup(startApp("alpha.mp4", "beta.mp4"));
        assertEquals(2, service.getMedias().size());
        String first = title(player);
        tap(player.findViewById(R.id.playlist_next));
        String second = title(player);
        assertNotEquals(first, second);
        assertEquals(1, service.getCurrentMediaPosition());
        // At position 1 of two items there is no next item; the player stays put and reports it in
        // tv_info.
        tap(player.findViewById(R.id.playlist_next));
        assertEquals("Last item of the list", text(player, R.id.tv_info));
        tap(player.findViewById(R.id.playlist_previous));
        assertEquals(first, title(player));
    }

    @Test
    public void listPlaysOnAtEndAndClosesAfterLast() throws Exception {
        Activity main = startApp("alpha.mp4", "beta.mp4");
        // setDuration needs movies, which startApp sets, and it is called before the group is
        // opened.
        setDuration("alpha.mp4", 5000);
        setDuration("beta.mp4", 5000);
        VideoPlayerActivity player = playAllFromGroup(main);
        String first = title(player);
        // 6000 ms passes the first item's 5000 ms, so playback moves to the other file and the
        // first one is recorded as complete.
        advance(6000);
        // first is whichever file came first in the group; after it ends, the title must be the
        // other one.
        assertEquals(first.equals("alpha") ? "beta" : "alpha", title(player));
        assertTrue(DBHandler.getInstance().isComplete(new File(movies, first + ".mp4").getPath()));
        assertFalse(player.isFinishing());
        // Another 6000 ms passes the end of the last item, and the player closes instead of
        // wrapping around.
        advance(6000);
        assertTrue(player.isFinishing());
    }

    @Test
    public void playsStreamUrlFromNetworkTab() throws Exception {
        Activity main = startApp();
        tap(AppHost.findTextContaining(main.getWindow().getDecorView(), "Via URL"));
        EditText url = main.findViewById(R.id.et_stream_url);
        url.setText("http://127.0.0.1:8099/live/news.mp4");
        tap(main.findViewById(R.id.btn_stream_play));
        // The player's title is expected to be "news", the URL's last path segment without its
        // extension.
        VideoPlayerActivity player = awaitPlayer(main, "news");
        // The service keeps the URL exactly as typed, scheme and port included.
        assertEquals("http://127.0.0.1:8099/live/news.mp4", service.getCurrentMediaLocation());
        assertTrue(service.isPlaying());
    }

    @Test
    public void tapShowsAndHidesBars() throws Exception {
        VideoPlayerActivity player = playFromPhoneTab(startApp("alpha.mp4"), "alpha");
        View top = player.findViewById(R.id.rlt_player_top_bar);
        View bottom = player.findViewById(R.id.rlt_player_bottom_bar);
        // The first tap slides the bars away: the top bar moves up (negative translation) and the
        // bottom bar moves down; tapScreen runs 1000 ms so the animation finishes.
        tapScreen(player);
        assertTrue(top.getTranslationY() < 0 && bottom.getTranslationY() > 0);
        tapScreen(player);
        assertEquals(0f, top.getTranslationY(), 0f);
        assertEquals(0f, bottom.getTranslationY(), 0f);
        // Showing and hiding the bars does not pause playback.
        assertTrue(service.isPlaying());
    }

    @Test
    public void seekJumpsAndSpeed() throws Exception {
        Activity main = startApp("alpha.mp4");
        setDuration("alpha.mp4", 600000);
        VideoPlayerActivity player = playFromPhoneTab(main, "alpha");
        SeekBar seekBar = player.findViewById(R.id.player_overlay_seekbar);
        // The bar's maximum is the duration in milliseconds, here 600000 for ten minutes.
        assertEquals(600000, seekBar.getMax());
        // A press and release at the bar's middle should seek to about 300000 ms; the accepted
        // range of 200000 to 400000 leaves room for the bar's padding.
        touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2f, seekBar.getHeight() / 2f);
        touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() / 2f, seekBar.getHeight() / 2f);
        long time = service.getTime();
        assertTrue("seek to " + time, time > 200000 && time < 400000);
        assertEquals(time, seekBar.getProgress(), 100);
        tap(player.findViewById(R.id.player_overlay_forward));
        // Forward adds 10000 ms; the two rewinds then take time + 10000 back to time - 10000.
        assertEquals(time + 10000, service.getTime(), 100);
        tap(player.findViewById(R.id.player_overlay_rewind));
        tap(player.findViewById(R.id.player_overlay_rewind));
        assertEquals(time - 10000, service.getTime(), 100);
        tap(player.findViewById(R.id.iv_inc_play_back_speed));
        // After one tap on faster the label reads 1.4x, and the media player's rate matches it.
        assertEquals("1.4x", text(player, R.id.tv_play_back_speed));
        assertEquals(1.4f, service.getMediaPlayer().getRate(), 0.001f);
        for (int i = 0; i < 6; i++)
            tap(player.findViewById(R.id.iv_inc_play_back_speed));
        // After six more taps the label reads 3.0x, and after eight taps on slower it reads 0.2x.
        assertEquals("3.0x", text(player, R.id.tv_play_back_speed));
        for (int i = 0; i < 8; i++)
            tap(player.findViewById(R.id.iv_dec_play_back_speed));
        assertEquals("0.2x", text(player, R.id.tv_play_back_speed));
        assertEquals(0.2f, service.getMediaPlayer().getRate(), 0.001f);
    }

    @Test
    public void settingsVideoAndAudioTabs() throws Exception {
        VideoPlayerActivity player = playFromPhoneTab(startApp("alpha.mp4"), "alpha");
        tap(player.findViewById(R.id.iv_settings));
        DialogFragment dialog = dialog(player, "settingsDialog");
        tap(dialog.getView().findViewById(R.id.ll_video_tab));
        View video = page(dialog, VideoSettingsFragment.class);
        // For these few-byte files the video page shows its rlt_no_audio_track row.
        assertEquals(View.VISIBLE, video.findViewById(R.id.rlt_no_audio_track).getVisibility());

        tap(dialog.getView().findViewById(R.id.ll_audio_tab));
        View audio = page(dialog, AudioSettingsFragment.class);
        ListView tracks = audio.findViewById(R.id.lv_tracks);
        tapRow(tracks, "Disable");
        // "Disable" sets the media player's audio track to -1, and "Track 1" sets it to something
        // else.
        assertEquals(-1, service.getMediaPlayer().getAudioTrack());
        tapRow(tracks, "Track 1");
        assertNotEquals(-1, service.getMediaPlayer().getAudioTrack());

        for (int i = 0; i < 3; i++)
            tap(audio.findViewById(R.id.btn_plus));
        // Three taps on plus give 00.30, so each tap adds 0.1 s. The preference stores seconds
        // (0.3), and the media player takes microseconds (300000).
        assertEquals("00.30", text(audio, R.id.tv_audio_delay_val));
        assertEquals(0.3f, PreferenceBL.getInstance().getAudioDelay(player), 0.001f);
        assertEquals(300000, service.getMediaPlayer().getAudioDelay());
        for (int i = 0; i < 110; i++)
            tap(audio.findViewById(R.id.btn_minus));
        // 110 taps on minus from 0.30 would give -10.70, but the value stops at -10.00, which is
        // -10000000 µs in the media player.
        assertEquals("-10.00", text(audio, R.id.tv_audio_delay_val));
        assertEquals(-10000000, service.getMediaPlayer().getAudioDelay());
    }

    @Test
    public void subtitlesTabFileFontSizeAndEncoding() throws Exception {
        Activity main = startApp("alpha.mp4", "english.srt");
        VideoPlayerActivity player = playFromPhoneTab(main, "alpha");
        // The subtitles button opens the same settingsDialog, with the subtitles page among its
        // child fragments.
        tap(player.findViewById(R.id.iv_subtitles));
        DialogFragment dialog = dialog(player, "settingsDialog");
        View tab = page(dialog, SubtitlesSettingsFragment.class);

        tap(tab.findViewById(R.id.ll_subtitle_tracks));
        // Picking the file loads it as a subtitle track and records it in the static
        // VideoPlayerActivity.selectedSubtitle, which startApp clears.
        tapRow(tab.findViewById(R.id.lv_options), "english.srt");
        assertNotEquals(-1, service.getMediaPlayer().getSpuTrack());
        assertEquals(new File(movies, "english.srt").getPath(), VideoPlayerActivity.selectedSubtitle.getFilePath());
        // the back button shows its word over it, and takes the list away
        assertSame(tab.findViewById(R.id.iv_back).getParent(), AppHost.findText(tab, "Back").getParent());
        tap(tab.findViewById(R.id.iv_back));
        assertNull(AppHost.findText(tab, "Back"));
        // Back closes the options list, and the track row then names the chosen file.
        assertEquals("english.srt", text(tab, R.id.tv_subtitle_track_value));

        tap(tab.findViewById(R.id.ll_font_size));
        tapRow(tab.findViewById(R.id.lv_options), "Small");
        assertEquals("Small", PreferenceBL.getInstance().getSubtitleSizeString(player));
        // "Small" is saved as a preference and passed to the media as the option
        // :sub-text-scale=40, without losing the chosen subtitle track.
        assertTrue(service.getMediaPlayer().getMedia().getOptions().contains(":sub-text-scale=40"));
        assertNotEquals(-1, service.getMediaPlayer().getSpuTrack());
        tap(tab.findViewById(R.id.iv_back));

        tap(tab.findViewById(R.id.ll_encoding));
        tapRow(tab.findViewById(R.id.lv_options), "Cyrillic (Windows-1251)");
        // 500 ms of device time run before the saved key and the row's label are read.
        advance(500);
        assertEquals("Cyrillic (Windows-1251)", SubtitleEncoding.getSelectedEncodingKey(player));
        assertEquals("Cyrillic (Windows-1251)", text(tab, R.id.tv_encoding_value));
    }

    @Test
    public void subtitleNamedLikeTheVideoIsATrack() throws Exception {
        // alpha.srt has the video's own name, and alpha.en.srt does not.
        VideoPlayerActivity player = playFromPhoneTab(startApp("alpha.mp4", "alpha.srt", "alpha.en.srt"), "alpha");
        tap(player.findViewById(R.id.iv_subtitles));
        View tab = page(dialog(player, "settingsDialog"), SubtitlesSettingsFragment.class);
        tap(tab.findViewById(R.id.ll_subtitle_tracks));
        ListView options = tab.findViewById(R.id.lv_options);
        // The subtitle named exactly like the video is not offered as a file; the other one is.
        assertNull(AppHost.findText(options, "alpha.srt"));
        assertNotNull(AppHost.findText(options, "alpha.en.srt"));
        tapRow(options, "Track 1");
        // The row "Track 1" selects the entry at index 1 of the service's subtitle track array.
        assertEquals(service.getSpuTracks()[1].id, service.getMediaPlayer().getSpuTrack());
    }

    @Test
    public void playlistPicksAnotherItem() throws Exception {
        VideoPlayerActivity player = playAllFromGroup(startApp("alpha.mp4", "beta.mp4"));
        // The playlist is opened at whichever file started, so the other name is the one to pick.
        String other = title(player).equals("beta") ? "alpha" : "beta";
        tap(player.findViewById(R.id.iv_playlist));
        DialogFragment dialog = dialog(player, "playListDialog");
        tapRow(dialog.getView().findViewById(R.id.lv_playlist), other);
        // Picking the other item moves the service to position 1 and closes the playlist dialog.
        assertEquals(1, service.getCurrentMediaPosition());
        assertEquals(other, title(player));
        assertNull(player.getSupportFragmentManager().findFragmentByTag("playListDialog"));
    }

    @Test
    public void castDialogOpensAndCloses() throws Exception {
        VideoPlayerActivity player = playFromPhoneTab(startApp("alpha.mp4"), "alpha");
        tap(player.findViewById(R.id.iv_chrome_cast));
        DialogFragment dialog = dialog(player, "chromeCastDialog");
        assertTrue(dialog.getDialog().isShowing());
        // The device list has four entries here.
        assertEquals(4, ((RecyclerView) dialog.getView().findViewById(R.id.rv_devices)).getAdapter().getItemCount());
        assertSame(dialog.getView().findViewById(R.id.iv_cancel).getParent(), AppHost.findText(dialog.getView(), "Cancel").getParent());
        tap(dialog.getView().findViewById(R.id.iv_cancel));
        assertNull(player.getSupportFragmentManager().findFragmentByTag("chromeCastDialog"));
    }

    @Test
    public void secondsToStringRoundsTheWholeDurationBeforeSplittingIt() {
        // 1800 s gives 30:00, and 3599 s gives 59:59, with no hour part under an hour.
        assertEquals("30:00", CodeUtils.secondsToString(1800));
        assertEquals("59:59", CodeUtils.secondsToString(3599));
        // 3599.6 s rounds to 3600 before it is split, giving 01:00:00 rather than 59:60.
        assertEquals("01:00:00", CodeUtils.secondsToString(3599.6));
    }

    @Test
    public void pausedPositionIsSavedAndResumed() throws Exception {
        Activity main = startApp("alpha.mp4");
        setDuration("alpha.mp4", 600000);
        VideoPlayerActivity player = playFromPhoneTab(main, "alpha");
        // Plays 30 s of device time, so the paused position is at least 30000 ms.
        advance(30000);
        tap(player.findViewById(R.id.iv_play_pause));
        long paused = service.getTime();
        assertTrue(paused >= 30000);
        String path = new File(movies, "alpha.mp4").getPath();
        // Pausing writes the position to the database under the file's path, along with the 600000
        // ms length from setDuration.
        assertEquals(paused, DBHandler.getInstance().getCurrentPosition(path));
        assertEquals(600000, DBHandler.getInstance().getMediaLength(path));

        // The main screen still holds the list under the player; tapping the file again resumes it
        // within 1000 ms of where it paused.
        tap(AppHost.findTextContaining(main.getWindow().getDecorView(), "alpha"));
        awaitPlayer(main, "alpha");
        assertEquals(paused, service.getTime(), 1000);
    }

    /** Device storage with Movies/ holding the named files (a few bytes each); the app started on its main screen. */
    private Activity startApp(String... names) throws Exception {
        // Every test's storage holds a Movies folder, even when no names are given.
        File storage = tmp.newFolder("storage");
        File folder = new File(storage, "Movies");
        folder.mkdirs();
        for (String name : names)
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                // Each file gets the same eight bytes, so it exists with a nonzero size.
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            }
        // What the system does for the app's bindService: it creates the service and hands back its binder.
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not create bound services by itself; this instance is the one every
        // test later reads.
        service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class), service.onBind(null));
        // A static field, cleared so that a subtitle picked in one test does not carry into the
        // next.
        VideoPlayerActivity.selectedSubtitle = null;
        Activity main = AppHost.startGranted(storage.getPath());
        // The folder as the app sees it, under the device's storage path.
        movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        // Waits for the Movies group to be listed; with no names the condition holds at once, so
        // the network test doesn't wait 10 s.
        waitFor(() -> AppHost.findTextContaining(main.getWindow().getDecorView(), "Movies") != null || names.length == 0);
        return main;
    }

    private void setDuration(String name, long ms) {
        // Keyed by the path under the device storage, which is the path the app itself reads.
        ShadowMediaMetadataRetriever.addMetadata(new File(movies, name).getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
    }

    /** Phone tab: the Movies group, then the file. */
    private VideoPlayerActivity playFromPhoneTab(Activity main, String file) throws Exception {
        tap(AppHost.findTextContaining(main.getWindow().getDecorView(), "Movies"));
        // The group opens its file list asynchronously, so the file row is waited for before it is
        // tapped.
        waitFor(() -> AppHost.findTextContaining(main.getWindow().getDecorView(), file) != null);
        tap(AppHost.findTextContaining(main.getWindow().getDecorView(), file));
        return awaitPlayer(main, file);
    }

    /** Phone tab: the Movies group, a long press on its first file → Play all; the list starts there. */
    private VideoPlayerActivity playAllFromGroup(Activity main) throws Exception {
        tap(AppHost.findTextContaining(main.getWindow().getDecorView(), "Movies"));
        waitFor(() -> AppHost.findTextContaining(main.getWindow().getDecorView(), "alpha") != null && AppHost.findTextContaining(main.getWindow().getDecorView(), "beta") != null);
        // Takes the first TextView containing ".mp4" in view order; its name becomes the expected
        // first title.
        TextView first = AppHost.findTextContaining(main.getWindow().getDecorView(), ".mp4");
        View row = first;
        // The text itself does not take long presses, so the loop climbs to the row that does.
        while (!row.isLongClickable())
            row = (View) row.getParent();
        row.performLongClick();
        AppHost.idle();
        // The long press shows a popup menu, and Play all is invoked on it directly.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_play_all, 0);
        VideoPlayerActivity player = awaitPlayer(main, first.getText().toString().replace(".mp4", ""));
        assertEquals(0, service.getCurrentMediaPosition());
        return player;
    }

    private VideoPlayerActivity awaitPlayer(Activity main, String title) throws Exception {
        // A one-element array, because the lambda cannot assign to a local variable.
        Activity[] front = {main};
        waitFor(() -> {
            try {
                // Can throw a checked ClassNotFoundException, which BooleanSupplier cannot
                // declare, so it is rethrown as an AssertionError.
                front[0] = AppHost.follow(main);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // The title is filled in after the player starts, so an empty title still counts as
            // not ready.
            return front[0] instanceof VideoPlayerActivity && title((VideoPlayerActivity) front[0]).length() > 0;
        });
        // waitFor returns quietly on timeout, so this is where a player that never opened is
        // reported.
        assertTrue("player opened", front[0] instanceof VideoPlayerActivity);
        VideoPlayerActivity player = (VideoPlayerActivity) front[0];
        assertEquals(title, title(player));
        return player;
    }

    private static String title(VideoPlayerActivity player) {
        return text(player, R.id.tv_video_title);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static DialogFragment dialog(VideoPlayerActivity player, String tag) {
        // Dialogs are looked up by the tag they were shown with (settingsDialog, playListDialog,
        // chromeCastDialog).
        DialogFragment dialog = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog;
    }

    private static View page(DialogFragment dialog, Class<? extends Fragment> type) {
        // The dialog's tabs are child fragments; the first one of the requested type supplies its
        // view.
        for (Fragment f : dialog.getChildFragmentManager().getFragments())
            if (type.isInstance(f))
                return f.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Moves the device clock on, running what falls due (playback time, animations, delayed taps). */
    private static void advance(long ms) {
        // Robolectric's paused main looper runs every task due within the given time, moving
        // SystemClock forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Polls every 50 ms for at most 10 s of wall time, idling the app between checks; a
        // timeout is not an error here, so callers assert afterwards.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            AppHost.idle();
        }
    }

    /** A tap: the view, or the row holding it, is clicked. */
    private static void tap(View v) {
        // Climbs from the view to the nearest clickable ancestor and fails if there is none.
        while (v != null && !v.isClickable())
            v = (View) v.getParent();
        assertNotNull(v);
        v.performClick();
        AppHost.idle();
    }

    /** A tap on the list row showing the text. */
    private static void tapRow(ListView list, String text) {
        // Only rows currently laid out are searched, so the wanted row must be on screen; the
        // failure message lists what was visible.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppHost.findTextContaining(row, text) != null) {
                // Child index and adapter position differ once the list scrolls, so the position
                // is asked of the list.
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + AppHost.visibleTexts(list));
    }

    /** A finger put down and lifted in the middle of the player. */
    private static void tapScreen(VideoPlayerActivity player) {
        // Touches the middle of rearrangeable_layout and then runs 1000 ms so the bar animation
        // completes.
        View root = player.findViewById(R.id.rearrangeable_layout);
        touch(root, MotionEvent.ACTION_DOWN, root.getWidth() / 2f, root.getHeight() / 2f);
        touch(root, MotionEvent.ACTION_UP, root.getWidth() / 2f, root.getHeight() / 2f);
        advance(1000);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, with no meta keys; the event is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
