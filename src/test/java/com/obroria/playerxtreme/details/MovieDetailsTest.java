package com.obroria.playerxtreme.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obroria.playerxtreme.AppHost;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.presentation.activities.MovieDetailActivity;
import com.obroria.playerxtreme.presentation.views.ItemPopupMenu;
import com.obroria.playerxtreme.stubs.metadata.MetadataServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

/**
 * Movie details: a video in a library folder tapped, its metadata looked up on the metadata
 * stand-in server (stubs/.../metadata), shown, changed; and the lookup of the library scan.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieDetailsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MetadataServer server;
    private Activity main;
    /**
     * Taken when JUnit creates the instance, which it does for each test, so stopServer puts back
     * what was set before the test.
     */
    private final java.util.Properties before = (java.util.Properties) System.getProperties().clone();

    @Before
    public void startServer() throws Exception {
        // Relative to the working directory, which must be the project root.
        server = new MetadataServer(new File("stubs/com/obroria/playerxtreme/stubs/metadata/movies.json"));
        // All three service URLs go to the one local server, which serves the movies.json data.
        for (String host : new String[]{"omdb.url", "tmdb.url", "tmdb.image.url"}) {
            System.setProperty(host, server.url());
        }
    }

    @After
    public void stopServer() {
        for (String host : new String[]{"omdb.url", "tmdb.url", "tmdb.image.url"}) {
            System.setProperty(host, before.getProperty(host, ""));
        }
        server.stop();
    }

    @Test
    public void knownTitleShowsItsDetailsAndPoster() throws Exception {
        // OMDb out of reach while the library scans the file: the screen shows the file's own details, then finds the movie
        System.setProperty("omdb.url", "http://127.0.0.1:1");
        File video = library("The Matrix 1999.mp4");
        waitFor(() -> scanned(video));
        // Put back before opening the screen, so the lookup the details screen makes reaches the
        // server.
        System.setProperty("omdb.url", server.url());
        Activity details = openDetails(video);
        waitFor(() -> texts(details).contains("The Matrix (1999)"));
        assertTrue(texts(details).contains("A hacker learns that the world he lives in is a simulation."));
        assertTrue(texts(details).contains("Keanu Reeves, Laurence Fishburne, Carrie-Anne Moss"));
        // The texts are given as the failure message, to show what the screen held. "Location:"
        // appears only without a match.
        assertTrue(texts(details).toString(), texts(details).containsAll(List.of("Director:", "Writer:", "Cast:"))
                && !texts(details).contains("Location:"));
        assertEquals(View.GONE, details.findViewById(R.id.iv_sec_seprator_0).getVisibility());
        // the poster view shows the backdrop the server drew for TMDB's backdrop_path (w1000: 100 px wide),
        // the thumbnail the poster that the app asks for over https (w300: 30 px wide)
        ImageView poster = details.findViewById(R.id.iv_poster);
        // 100 px tells the backdrop from the 30 px poster, which may load first.
        waitFor(() -> width(poster) == 100);
        ImageView thumbnail = details.findViewById(R.id.iv_video_thumbnail);
        waitFor(() -> width(thumbnail) == 30);
        details.findViewById(R.id.rlt_imdb_vote).performClick();
        // The vote row opens the title page of the stored IMDb id.
        Intent page = shadowOf(details).getNextStartedActivity();
        assertEquals("http://www.imdb.com/title/tt0133093", page.getDataString());
    }

    @Test
    public void unknownTitleKeepsTheFilesOwnDetails() throws Exception {
        File video = library("Holiday Clip 2019.mp4");
        waitFor(() -> scanned(video));
        Activity details = openDetails(video);
        // The loader is hidden once the lookup is over, whatever it found.
        waitFor(() -> details.findViewById(R.id.pb_content_loader).getVisibility() == View.GONE);
        List<String> texts = texts(details);
        // 2048 bytes written by library(): 2048 / 1024 = "2.0KB".
        assertTrue(texts.toString(), texts.contains("Holiday Clip 2019") && texts.contains("File Size : 2.0KB")
                && texts.contains("Location:") && texts.contains(video.getPath()));
        // "no match" is no metadata: nothing is attached, so the next opening looks again
        assertNull(((MediaFile) DBHandler.getInstance().findMediaByPath(video.getPath())).getOmdbInfo());
        // the vote row has no title page to open
        details.findViewById(R.id.rlt_imdb_vote).performClick();
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void changeMetadataToAnotherMatchIsSaved() throws Exception {
        File video = library("Dune.mp4");
        waitFor(() -> scanned(video));
        Activity details = openDetails(video);
        // the newest match is taken first
        waitFor(() -> texts(details).contains("Dune (2021)"));
        View change = details.findViewById(R.id.iv_change_metadata);
        assertEquals(View.VISIBLE, change.getVisibility());
        change.performClick();
        waitFor(() -> dialog(details) != null);
        ListView matches = dialog(details).getView().findViewById(R.id.lv_playlist);
        // The dialog's rows arrive after the lookup, not when it opens.
        waitFor(() -> find(matches, "1984") != null);
        View row = find(matches, "1984");
        // Climbs from the text to the list's direct child, the row whose position performItemClick
        // needs.
        while (row.getParent() != matches) {
            row = (View) row.getParent();
        }
        matches.performItemClick(row, matches.getPositionForView(row), 0);
        waitFor(() -> texts(details).contains("Dune (1984)"));
        // Dune (1984) has no backdrop: the poster view shows its poster (w300: 30 px wide) instead of the 2021 backdrop
        ImageView poster = details.findViewById(R.id.iv_poster);
        waitFor(() -> width(poster) == 30);
        // tt0087182 is the 1984 match chosen in the dialog, now stored in place of the 2021 one.
        assertEquals("tt0087182", ((MediaFile) DBHandler.getInstance().findMediaByPath(video.getPath())).getOmdbInfo().getImdbId());
        // tapped again in its library folder, the file keeps the new match
        Activity again = openDetails(video);
        waitFor(() -> texts(again).contains("Dune (1984)"));
        assertEquals("tt0087182", ((MediaFile) DBHandler.getInstance().findMediaByPath(video.getPath())).getOmdbInfo().getImdbId());
    }

    @Test
    public void libraryScanAttachesMetadata() throws Exception {
        File video = library("The Matrix 1999.mp4");
        waitFor(() -> scanned(video));
        MediaFile stored = (MediaFile) DBHandler.getInstance().findMediaByPath(video.getPath());
        assertEquals("tt0133093", stored.getOmdbInfo().getImdbId());
        assertEquals("The Matrix", stored.getTitle());
        // The backdrop URL is built on the server's base URL with the w1000 size.
        assertEquals(server.url() + "/t/p/w1000/matrix-backdrop.png", stored.getOmdbInfo().getBackdrop());
        // the file's tile in the library folder shows the poster, over https (w300: 30 px wide)
        waitFor(() -> {
            View tile = find(list(main, "LibraryBrowseAdapter"), video.getName());
            while (!(tile.getParent() instanceof RecyclerView)) {
                tile = (View) tile.getParent();
            }
            return width(tile.findViewById(R.id.iv_media_thumbnail)) == 30;
        });
    }

    @Test
    public void libraryRootFileWithoutMatchIsLookedUpOnce() throws Exception {
        // newFolder fails if "storage" already exists, so this test does not call library() too.
        File storage = tmp.newFolder("storage");
        String[] names = {"Grandma Birthday 2018.mp4", "The Matrix 1999.mp4"};
        for (String name : names) {
            File video = new File(storage, "Downloads3/" + name);
            video.getParentFile().mkdirs();
            java.nio.file.Files.write(video.toPath(), new byte[2048]);
        }
        // each file added to the library's root from the Phone tab's folder (long press, "Add to library")
        Activity main = AppHost.startGranted(storage.getPath());
        waitFor(() -> find(list(main, "GridFolderListAdapter"), "Downloads3") != null);
        tap(find(list(main, "GridFolderListAdapter"), "Downloads3"));
        View folder = main.findViewById(R.id.rlt_videos_content);
        for (String name : names) {
            waitFor(() -> find(list(folder, "GridFolderListAdapter"), name) != null);
            View file = find(list(folder, "GridFolderListAdapter"), name);
            // Climbs to the view that carries the long-click listener, the tile itself.
            while (!file.hasOnLongClickListeners()) {
                file = (View) file.getParent();
            }
            file.performLongClick();
            // Runs the "Add to library" item of the menu the long press opened.
            ItemPopupMenu.getPopUpMenu().getMenu().performIdentifierAction(R.id.action_add_to_library, 0);
        }
        main.findViewById(R.id.btn_library).performClick();
        // The path under the device storage, as the app stores it, not the temporary folder's
        // path.
        File matrix = new File(Environment.getExternalStorageDirectory(), "Downloads3/" + names[1]);
        // Waits for the list to show the root file and for both files to be scanned.
        // findTextContaining also matches names shown without ".mp4".
        waitFor(() -> find(list(main, "LibraryAdapter"), "Grandma Birthday 2018") != null && scanned(matrix)
                && scanned(new File(matrix.getParent(), names[0])));
        // "The Matrix" appears once the lookup has attached its metadata.
        waitFor(() -> find(list(main, "LibraryAdapter"), "The Matrix") != null);
        // once both are parsed, the root list comes to rest: no tile is redrawn (and looked up) again
        RecyclerView root = (RecyclerView) list(main, "LibraryAdapter");
        // An array, so the anonymous observer can change the count.
        int[] redrawn = {0};
        root.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                redrawn[0]++;
            }
        });
        // the lookups still under way when the tiles were first drawn come back first
        for (int round = 0; round < 2; round++) {
            redrawn[0] = 0;
            for (int i = 0; i < 6; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            }
        }
        assertEquals(0, redrawn[0]);
        assertEquals("tt0133093", ((MediaFile) DBHandler.getInstance().findMediaByPath(matrix.getPath())).getOmdbInfo().getImdbId());
    }

    @Test
    public void tmdbDownKeepsTheOmdbDetails() throws Exception {
        // TMDB unreachable; the writers still come from the OMDb answer.
        System.setProperty("tmdb.url", "http://127.0.0.1:1");
        Activity details = openDetails(library("The Matrix 1999.mp4"));
        waitFor(() -> texts(details).contains("The Matrix (1999)"));
        assertTrue(texts(details).contains("Lana Wachowski, Lilly Wachowski"));
    }

    @Test
    public void aHashInTheNameIsSearchedAsAWord() throws Exception {
        // "#" is sent encoded, not as the start of a fragment that drops the rest and the year: Dune (1984), not the newest
        Activity details = openDetails(library("Dune #1 1984.mp4"));
        waitFor(() -> texts(details).contains("Dune (1984)"));
    }

    /** The width of the picture an image view shows; -1 when it shows none. */
    private static int width(ImageView view) {
        // -1 also when a drawable that is not a bitmap, such as a placeholder, is shown.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
    }

    /** The list of matches (MetaDataListDialog). */
    private static DialogFragment dialog(Activity details) {
        // The app's fragment tag, matched exactly as spelled.
        return (DialogFragment) ((FragmentActivity) details).getSupportFragmentManager().findFragmentByTag("MedtDetaList");
    }

    /**
     * The app started with Movies/NAME in storage; the Movies folder added to the library from the
     * Phone tab (long press, "Add to library") and opened in the Library tab. Returns the video.
     */
    private File library(String name) throws Exception {
        // TemporaryFolder refuses a second "storage" folder, so library() runs at most once per
        // test.
        File storage = tmp.newFolder("storage");
        File video = new File(storage, "Movies/" + name);
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 2048 bytes give the "2.0KB" size shown on the details screen.
            out.write(new byte[2048]);
        }
        Activity main = AppHost.startGranted(storage.getPath());
        waitFor(() -> find(list(main, "GridFolderListAdapter"), "Movies") != null);
        View group = find(list(main, "GridFolderListAdapter"), "Movies");
        while (!group.hasOnLongClickListeners()) {
            group = (View) group.getParent();
        }
        group.performLongClick();
        ItemPopupMenu.getPopUpMenu().getMenu().performIdentifierAction(R.id.action_add_to_library, 0);
        main.findViewById(R.id.btn_library).performClick();
        waitFor(() -> find(list(main, "LibraryAdapter"), "Movies") != null);
        tap(find(list(main, "LibraryAdapter"), "Movies"));
        waitFor(() -> find(list(main, "LibraryBrowseAdapter"), name) != null);
        // Kept for openDetails, which taps in this screen's library folder.
        this.main = main;
        // the path the app knows it by: the device's storage
        return new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
    }

    /** Taps the video in the library folder; returns the screen it opens. */
    private Activity openDetails(File video) throws Exception {
        tap(find(list(main, "LibraryBrowseAdapter"), video.getName()));
        // Follows the tap's started activity to the details screen.
        Activity details = AppHost.follow(main);
        assertTrue(details instanceof MovieDetailActivity);
        return details;
    }

    /** The library scan of the video is over: its media info is stored. */
    private static boolean scanned(File video) {
        MediaFile stored = (MediaFile) DBHandler.getInstance().findMediaByPath(video.getPath());
        // Media info is stored only once the scan has parsed the file.
        return stored != null && stored.getMediaInfo() != null;
    }

    private static void tap(View view) {
        // Climbs to the nearest view with a click listener; some ancestor must have one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs the posted work, so an activity the tap starts is recorded.
        AppHost.idle();
    }

    private static List<String> texts(Activity activity) {
        return AppHost.visibleTexts(activity.getWindow().getDecorView());
    }

    /** Waits up to 20 s, letting the UI thread and time run. */
    private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        // 400 × 50 ms of sleep gives the 20 s; each try also runs 50 ms of main-looper time, and
        // background threads get real time.
        for (int i = 0; i < 400 && !condition.get(); i++) {
            System.gc(); // Picasso holds its targets weakly: a poster that loads meanwhile must still show
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checked once more, so a condition met on the last try still passes.
        assertTrue("timed out", condition.get());
    }

    private static View list(Activity activity, String adapter) {
        return list(activity.getWindow().getDecorView(), adapter);
    }

    private static View list(View view, String adapter) {
        // Matched by the adapter's simple class name; the first match in depth-first order is
        // returned.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getClass().getSimpleName().equals(adapter)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = list(((ViewGroup) view).getChildAt(i), adapter);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first visible text that holds the given one, under a view that may not be there yet. */
    private static View find(View view, String text) {
        return view == null ? null : AppHost.findTextContaining(view, text);
    }
}
