/*
 * Tests that play a small video file through the app's own screens up to the player's subtitle
 * settings dialog, then use its language and encoding lists, search and download against a local
 * SubtitleServer. setUp copies the shipped subtitle folder into a temporary folder for the server,
 * points NetworkConstants and three system properties at local addresses, clears static state left
 * by other tests and opens the tab; tearDown stops the server and restores the properties.
 * Searches and downloads finish off the main thread, so the helpers poll with waitFor, which
 * sleeps and idles the looper for up to 15 s, and read results from freshly inflated list rows.
 * One test calls the XML-RPC encoder and parser directly.
 */
package com.obroria.playerxtreme.subtitles;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.obroria.playerxtreme.AppHost;
import com.obroria.playerxtreme.NetworkConstants;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bl.PreferenceBL;
import com.obroria.playerxtreme.model.bl.XmlParser;
import com.obroria.playerxtreme.model.bl.XmlRpcEncoder;
import com.obroria.playerxtreme.model.bo.Subtitle;
import com.obroria.playerxtreme.model.util.PreferenceUtils;
import com.obroria.playerxtreme.presentation.interfaces.HttpResponseInterface;
import com.obroria.playerxtreme.presentation.vlc.PlaybackService;
import com.obroria.playerxtreme.presentation.vlc.VideoPlayerActivity;
import com.obroria.playerxtreme.stubs.SubtitleServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** The player's Subtitles tab against the subtitle server stand-in, playing Movies/Sintel.2010.mp4. */
@RunWith(RobolectricTestRunner.class)
public class SubtitlesTabTest {
    /**
     * Relative path, resolved against the directory the tests run in; the eng subfolder holds the
     * English files the download test compares against.
     */
    private static final Path SHIPPED = Paths.get("stubs/com/obroria/playerxtreme/stubs/subtitles");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Served from the copied folder, so deleting or adding files there changes what later requests
     * find.
     */
    private SubtitleServer server;
    private File served;
    /**
     * Set by bindPlaybackService; it gives the subtitle track list and the playing video's path.
     */
    private PlaybackService service;
    private VideoPlayerActivity player;
    /**
     * The settings dialog's decor view, reassigned after a rotation since the old dialog's views
     * are gone.
     */
    private View tab;
    /**
     * Property name to its value before setUp, null if it was unset, so tearDown can put it back.
     */
    private final Map<String, String> hosts = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // The server serves a copy of the folder shipped with it, so a test may change what it holds.
        served = tmp.newFolder("server");
        // try-with-resources closes the stream Files.walk opens; relativize keeps subfolders, e.g.
        // SHIPPED/eng/x.srt is copied to served/eng/x.srt.
        try (Stream<Path> paths = Files.walk(SHIPPED)) {
            for (Path p : (Iterable<Path>) paths::iterator)
                if (Files.isRegularFile(p)) {
                    Path to = served.toPath().resolve(SHIPPED.relativize(p));
                    Files.createDirectories(to.getParent());
                    Files.copy(p, to);
                }
        }
        server = new SubtitleServer(served);
        // The setting that points the app at the server; another test's session and pick are gone.
        NetworkConstants.SUBTITLE_BASE_URL = server.url();
        // Static fields outlive a test within the same JVM, so the token and the chosen subtitle
        // are reset.
        NetworkConstants.DOWNLOAD_SUBTITLE_TOKEN = null;
        VideoPlayerActivity.selectedSubtitle = null;
        // Film lookups the app may start meet a closed local port.
        for (String host : new String[]{"omdb.url", "tmdb.url", "tmdb.image.url"})
            hosts.put(host, System.setProperty(host, "http://127.0.0.1:9"));
        openSubtitlesTab();
    }

    @After
    public void tearDown() {
        // Stopped here as well as in unreachableServerIsReported.
        server.stop();
        // A property that was unset is cleared, because setProperty does not accept null values.
        for (Map.Entry<String, String> host : hosts.entrySet())
            if (host.getValue() == null)
                System.clearProperty(host.getKey());
            else
                System.setProperty(host.getKey(), host.getValue());
    }

    @Test
    public void languageListIsPickedAndSaved() throws Exception {
        tap(tab.findViewById(R.id.ll_language));
        ListView languages = tab.findViewById(R.id.lv_options);
        // waitFor does not fail on timeout, so the assertion below reports the outcome if the
        // three rows never arrive.
        waitFor(() -> rows(languages).size() == 3);
        assertEquals(Arrays.asList("English", "French", "German"), rows(languages));
        assertEquals(Arrays.asList("English"), ticked(languages));

        tapRow(languages, "French");
        waitFor(() -> ticked(languages).equals(Arrays.asList("French")));
        assertEquals(Arrays.asList("French"), ticked(languages));
        // The setting is stored as the language's name and code joined by a comma.
        assertEquals("French,fre", PreferenceBL.getInstance().getSubtitleLanguageId(player));
        // Going back to the tab's first page shows the new choice as its value.
        tap(tab.findViewById(R.id.iv_back));
        assertEquals("French", ((TextView) tab.findViewById(R.id.tv_language_value)).getText().toString());
        // The search now asks for French subtitles.
        assertEquals(Arrays.asList("Sintel.2010.fr.srt"), search("Sintel.2010"));
    }

    @Test
    public void encodingListIsKeptWhenRotated() throws Exception {
        tap(tab.findViewById(R.id.ll_encoding));
        // recreate rebuilds the player and its settings dialog, so the resumed VideoPlayerActivity
        // is found and tab is taken from its re-created "settingsDialog".
        player.recreate();
        AppHost.idle();
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))
            if (a instanceof VideoPlayerActivity)
                tab = ((DialogFragment) ((VideoPlayerActivity) a).getSupportFragmentManager().findFragmentByTag("settingsDialog"))
                        .getDialog().getWindow().getDecorView();
        // The rebuilt dialog still shows the encoding list, whose first row is UTF-8.
        assertEquals("Universal (UTF-8)", rows(tab.findViewById(R.id.lv_options)).get(0));
    }

    @Test
    public void searchFindsTheVideosSubtitles() throws Exception {
        // The field holds the playing video's name.
        assertEquals("Sintel.2010", ((EditText) tab.findViewById(R.id.et_subtitle_search)).getText().toString());
        // null keeps the field's text, so this searches for "Sintel.2010" in the default language,
        // English.
        assertEquals(Arrays.asList("Sintel.2010.720p.srt"), search(null));
        // A stored language setting without an id searches in English.
        PreferenceBL.getInstance().setSubtitleLanguageId(player, "");
        assertEquals(Arrays.asList("Sintel.2010.720p.srt"), search(null));
    }

    /** A request's map is kept for the next one, and each reply calls back once, with what it holds. */
    @Test
    public void requestsKeepTheirMapAndEachReplyIsAnsweredOnce() {
        HashMap<String, String> query = new HashMap<>();
        query.put("query", "Sintel");
        // Encoding a second time with the same map must give an identical string.
        String request = XmlRpcEncoder.getInstance().encode("SearchSubtitles", new Object[]{"token", query});
        assertEquals(request, XmlRpcEncoder.getInstance().encode("SearchSubtitles", new Object[]{"token", query}));

        String hit = "<member><name>data</name><value><array><data><value><struct><member><name>MatchedBy</name><value><string>fulltext</string></value></member>"
                + "<member><name>IDSubtitleFile</name><value><string>7</string></value></member><member><name>SubFileName</name><value><string>a.srt</string></value></member>"
                + "</struct></value></data></array></value></member></struct></value></param></params></methodResponse>";
        String reply = "<methodResponse><params><param><value><struct><member><name>status</name><value><string>%s</string></value></member>";
        String parameters = "<member><name>QueryParameters</name><value><struct><member><name>query</name><value><string>a</string></value></member>"
                + "<member><name>sublanguageid</name><value><string>eng</string></value></member></struct></value></member>";
        // A 200 status with query parameters and one hit yields the hit's name; a non-200 status
        // gives "status not 200 ok"; a 200 reply without data gives "subtitle search failed".
        assertEquals(Arrays.asList("a.srt"), answers(String.format(reply, "200 OK") + parameters + hit));
        assertEquals(Arrays.asList("status not 200 ok"), answers(String.format(reply, "401 Unauthorized") + hit));
        assertEquals(Arrays.asList("subtitle search failed"), answers(String.format(reply, "200 OK")));
    }

    /** What the search's callback is handed for a reply: the names found, or the failure. */
    private static List<Object> answers(String reply) {
        List<Object> answers = new ArrayList<>();
        // answers is returned right after this call, so an outcome is collected only if the
        // callback runs before getSubtitleList returns.
        XmlParser.getInstance().getSubtitleList(reply, new HttpResponseInterface() {
            @Override
            public void onSuccess(Object result) {
                // The cast is unchecked; onSuccess receives the parsed list of Subtitle objects.
                for (Subtitle subtitle : (List<Subtitle>) result)
                    answers.add(subtitle.getSubtitleName());
            }

            @Override
            public void onFailure(String message) {
                answers.add(message);
            }
        });
        return answers;
    }

    @Test
    public void searchFindsNone() throws Exception {
        // No shipped file matches this title, so the list is empty and the message explains why.
        assertEquals(new ArrayList<String>(), search("Elephants Dream"));
        assertEquals("No subtitles found", message());
    }

    @Test
    public void downloadLoadsTheSubtitleIntoThePlayer() throws Exception {
        search(null);
        tapRow(tab.findViewById(R.id.lv_subtitle_results), "Sintel.2010.720p.srt");
        // The download runs off the main thread, so the test polls until the message ends in
        // "loaded".
        waitFor(() -> message().endsWith("loaded"));
        assertEquals("Sintel.2010.720p.srt loaded", message());
        assertEquals(Arrays.asList("Sintel.2010.720p.srt"), ticked(tab.findViewById(R.id.lv_subtitle_results)));

        File saved = new File(player.getFilesDir(), "PlayerXtreme/Subtitles/Sintel.2010.720p.srt");
        // The saved file must hold exactly the shipped file's bytes.
        assertArrayEquals(Files.readAllBytes(SHIPPED.resolve("eng/Sintel.2010.720p.srt")), Files.readAllBytes(saved.toPath()));
        // The player shows it as its subtitle track and keeps it for the video.
        int added = service.getSpuTracks()[service.getSpuTracks().length - 1].id;
        assertEquals(added, service.getMediaPlayer().getSpuTrack());
        // The saved path is stored against the playing video's path, so it can be found again for
        // that video.
        assertEquals(saved.getPath(), PreferenceUtils.getInstance().getSubtitlePath(player, playing()));
        assertEquals("Sintel.2010.720p.srt", ((TextView) tab.findViewById(R.id.tv_subtitle_track_value)).getText().toString());
    }

    /** Each search's downloaded subtitle comes under the "Downloaded subtitles" header. */
    @Test
    public void aLaterSearchsDownloadGetsItsHeaderToo() throws Exception {
        ListView results = tab.findViewById(R.id.lv_subtitle_results);
        for (String name : new String[]{"Sintel.2010.720p.srt", "Big.Buck.Bunny.2008.srt"}) {
            assertEquals(Arrays.asList(name), search(name.replace(".srt", "")));
            tapRow(results, name);
            waitFor(() -> message().endsWith("loaded"));
            // Row 0 is the header, which has no tv_option; rows() skips it, so only the downloaded
            // name remains listed.
            assertNull(row(results, 0).findViewById(R.id.tv_option));
            assertEquals(Arrays.asList(name), rows(results));
        }
    }

    @Test
    public void unreachableServerIsReported() throws Exception {
        // With the server stopped the request cannot connect, and that failure is shown as a
        // missing connection.
        server.stop();
        search(null);
        waitFor(() -> !message().isEmpty());
        assertEquals("No internet Connection", message());
    }

    /** A subtitle taken off the server after the search, and one whose file is broken, are not saved. */
    @Test
    public void failedDownloadsAreReported() throws Exception {
        // Bytes that are not gzip data under a .srt.gz name; the search lists it as
        // Sintel.2010.broken.srt.
        Files.write(served.toPath().resolve("eng/Sintel.2010.broken.srt.gz"), new byte[]{'n', 'o', 't', ' ', 'g', 'z'});
        assertEquals(Arrays.asList("Sintel.2010.720p.srt", "Sintel.2010.broken.srt"), search(null));
        ListView results = tab.findViewById(R.id.lv_subtitle_results);

        // Deleted after the search, so the result row is still there but its download gets a
        // failed response.
        Files.delete(served.toPath().resolve("eng/Sintel.2010.720p.srt"));
        tapRow(results, "Sintel.2010.720p.srt");
        waitFor(() -> message().equals("response failed"));
        assertEquals("response failed", message());

        tapRow(results, "Sintel.2010.broken.srt");
        waitFor(() -> message().equals("subtitle not saved"));
        assertEquals("subtitle not saved", message());
        // The broken file was closed, not left open.
        for (File fd : new File("/proc/self/fd").listFiles())
            try {
                assertFalse(Files.readSymbolicLink(fd.toPath()).toString().contains("PlayerXtreme/Subtitles"));
            } catch (java.nio.file.NoSuchFileException closedMeanwhile) {
            }
        // No Subtitle record is stored and no path is saved for the video after either failure.
        assertTrue(Subtitle.listAll(Subtitle.class).isEmpty());
        assertEquals("", PreferenceUtils.getInstance().getSubtitlePath(player, playing()));
    }

    /** Plays Movies/Sintel.2010.mp4 from the main screen and opens the player's Subtitles tab. */
    private void openSubtitlesTab() throws Exception {
        // The storage folder holds only the video, so the main screen shows a single Movies folder
        // to open.
        File storage = tmp.newFolder("storage");
        File video = new File(storage, "Movies/Sintel.2010.mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            // A short header is enough: the test only needs the file to exist and be opened by the
            // player.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        Activity main = AppHost.startGranted(storage.getPath());
        // Bound before the video is tapped, so the player's bindService receives this service's
        // binder.
        bindPlaybackService();
        waitFor(() -> AppHost.findTextContaining(main.getWindow().getDecorView(), "Movies") != null);
        tap(AppHost.findTextContaining(main.getWindow().getDecorView(), "Movies"));
        waitFor(() -> AppHost.findTextContaining(main.getWindow().getDecorView(), "Sintel") != null);
        tap(AppHost.findTextContaining(main.getWindow().getDecorView(), "Sintel"));
        // A one-element array lets the lambda replace the activity while it follows each newly
        // started one until the player is reached.
        Activity[] front = {main};
        waitFor(() -> {
            try {
                return (front[0] = AppHost.follow(front[0])) instanceof VideoPlayerActivity;
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        player = (VideoPlayerActivity) front[0];
        // The title shows once the player has its playback service.
        waitFor(() -> ((TextView) player.findViewById(R.id.tv_video_title)).getText().toString().equals("Sintel.2010"));
        tap(player.findViewById(R.id.iv_subtitles));
        // Tapping the subtitles icon adds the settings dialog fragment under the tag
        // "settingsDialog".
        DialogFragment dialog = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("settingsDialog");
        tab = dialog.getDialog().getWindow().getDecorView();
        assertNotNull(tab.findViewById(R.id.et_subtitle_search));
    }

    /** The path of the video the player plays. */
    private String playing() {
        return service.getCurrentMediaWrapper().getUri().getPath();
    }

    /** As Android does on bindService, the player's PlaybackService is created and its binder handed over. */
    private void bindPlaybackService() {
        Application app = RuntimeEnvironment.getApplication();
        // setupService creates the service and runs onCreate; the binder is then registered for
        // bindService calls naming PlaybackService.
        service = Robolectric.setupService(PlaybackService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlaybackService.class), service.onBind(null));
    }

    /** Types the text (null: keeps the field's), taps Search and returns the names found. */
    private List<String> search(String text) throws Exception {
        if (text != null)
            ((EditText) tab.findViewById(R.id.et_subtitle_search)).setText(text);
        tap(tab.findViewById(R.id.tv_search_subtitle));
        View progress = tab.findViewById(R.id.pb_subtitle_search);
        // The progress bar hides once the reply has been handled, with results or a message.
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
        return rows(tab.findViewById(R.id.lv_subtitle_results));
    }

    private String message() {
        TextView message = tab.findViewById(R.id.tv_search_message);
        // A hidden message counts as empty, which the waits on message() rely on.
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : "";
    }

    /** The texts of a list's rows, as drawn when scrolled to. */
    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Every position is inflated, including rows off screen; header rows without a
            // tv_option text are skipped.
            TextView text = row(list, i).findViewById(R.id.tv_option);
            if (text != null && text.getText().length() > 0)
                texts.add(text.getText().toString());
        }
        return texts;
    }

    private static List<String> ticked(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            ImageView icon = row(list, i).findViewById(R.id.iv_sub_opt);
            // Drawables loaded from the same resource share one constant state, so this tells the
            // tick icon apart from other icons.
            if (icon != null && icon.getDrawable() != null && icon.getDrawable().getConstantState()
                    == list.getContext().getDrawable(R.drawable.tick).getConstantState())
                texts.add(((TextView) row(list, i).findViewById(R.id.tv_option)).getText().toString());
        }
        return texts;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void tapRow(ListView list, String text) {
        int position = rows(list).indexOf(text);
        assertTrue(text, position >= 0);
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        AppHost.idle();
    }

    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // The deadline is 15000 ms of real time; on timeout the loop simply ends and the caller's
        // assertion reports.
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            // Sleeping in real time lets the server and download threads progress; idling then
            // runs their callbacks on the main looper.
            Thread.sleep(50);
            AppHost.idle();
        }
    }

    /** A tap: the view, or the row holding it, is clicked. */
    private static void tap(View v) {
        // Climbs from the view to the nearest ancestor with a click listener; if there is none,
        // the assertion fails.
        while (v != null && !v.hasOnClickListeners())
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        assertNotNull(v);
        v.performClick();
        AppHost.idle();
    }
}
