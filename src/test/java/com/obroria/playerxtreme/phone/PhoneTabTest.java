/*
 * These Robolectric tests drive the file-manager activity the way a user does and check what the
 * screens list, in what order, and what gets played or started. Each test writes files under a
 * temporary folder that the app sees as its external storage, starts the activity, then navigates
 * through the drawer, the phone tab, folder tiles, popups and the toolbar. Scans and parses run on
 * AsyncTask's thread pool while the main looper is paused, so the waitFor and idle helpers
 * alternate real sleeps with advancing the main looper. The fields root, main and player are
 * shared by the helpers, and put or start must run before any helper that reads root or main.
 */
package com.obroria.playerxtreme.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.providers.media.MediaProvider;
import com.obroria.playerxtreme.AppHost;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bl.MediaLibrary;
import com.obroria.playerxtreme.model.bo.Folder;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.util.LayoutUtils;
import com.obroria.playerxtreme.presentation.activities.FileManagerActivity;
import com.obroria.playerxtreme.presentation.activities.MovieDetailActivity;
import com.obroria.playerxtreme.presentation.adapters.BaseAdapter;
import com.obroria.playerxtreme.presentation.adapters.GridFolderListAdapter;
import com.obroria.playerxtreme.presentation.fragments.FolderNavigationFragment;
import com.obroria.playerxtreme.presentation.fragments.HomeFragment;
import com.obroria.playerxtreme.presentation.vlc.PlaybackService;
import com.obroria.playerxtreme.presentation.vlc.VideoPlayerActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Phone tab, media groups, the folder browsers, the media lists, search, sort, the item popup and tile thumbnails. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTabTest {
    /**
     * Gives every test its own directory, removed after it; storage() makes its "storage"
     * subfolder here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Null until the first put or start of a test, which is what lets storage() run its setup
     * exactly once per test.
     */
    private File root;
    /**
     * Reassigned after recreate(), because the destroyed activity no longer holds the live views.
     */
    private FileManagerActivity main;
    /**
     * Handed to any bindService call for PlaybackService, so played() can read the queue the app
     * built.
     */
    private PlaybackService player;

    @Test
    public void phoneTabGroupsTheDevicesMediaByFolder() throws Exception {
        // Expected: the nested Sent folder's video is grouped under its top folder's name, the
        // folder holding .nomedia is left out, and a folder with only a text file makes no group.
        put("Movies/Trip/a.mp4", "Movies/Trip/b.mkv", "WhatsApp/Media/WhatsApp Video/Sent/w.mp4",
                "Hidden/h.mp4", "Hidden/.nomedia", "Notes/n.txt");
        start();
        View phone = phoneTab();
        // Grouping runs in the background, so the first group is awaited before the absent names
        // are checked.
        waitFor(() -> AppHost.findText(phone, "Trip") != null);
        assertNotNull(AppHost.findText(phone, "WhatsApp"));
        assertNull(AppHost.findText(phone, "Sent"));
        assertNull(AppHost.findText(phone, "Hidden"));
        assertNull(AppHost.findText(phone, "Notes"));
        // start() grants the permissions, so the permission panel stays hidden.
        assertEquals(View.GONE, phone.findViewById(R.id.layoutPermission).getVisibility());
    }

    @Test
    public void phoneTabShowsTheNewestGroupFirstAndClosesTheMediaStoreCursors() throws Exception {
        put("Old/o.mp4");
        // Modification times are set in days before now: Old 3, and in the loop below Mid 2 and
        // New 1.
        age("Old/o.mp4", 3);
        start();
        waitFind(phoneTab(), "Old");
        // Registered after the first load, so it records only the queries made by the Home reloads
        // in the loop.
        Robolectric.setupContentProvider(KeptCursors.class, "media");
        for (String group : List.of("New", "Mid")) {
            put(group + "/v.mp4");
            age(group + "/v.mp4", group.equals("New") ? 1 : 2);
            // Going Home again reloads the phone tab and picks up the newly written group.
            drawer("Home");
            waitFind(phoneTab(), group);
        }
        // Newest modification first: New at 1 day, Mid at 2, Old at 3.
        assertEquals(List.of("New", "Mid", "Old"), texts(phoneTab()));
        // Without this, an empty list would make the closed-cursor check below pass with nothing
        // checked.
        assertFalse(KeptCursors.cursors.isEmpty());
        KeptCursors.cursors.forEach(cursor -> assertTrue(cursor.isClosed()));
    }

    /** The media store, keeping each cursor it hands out. */
    public static class KeptCursors extends MediaProvider {
        /**
         * Static, so the test can read it without a handle to the provider instance Robolectric
         * created.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        /**
         * Returns the very cursor it stored, so a close by the app shows up in cursors.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Cursor cursor = super.query(uri, projection, selection, args, order);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void phoneTabWithoutPermissionOffersGrantAndThenLoads() throws Exception {
        put("Movies/Trip/a.mp4");
        // Launches through the launcher intent without granted permissions; the two btnNext clicks
        // step past the first screen to reach the main activity.
        Activity first = AppHost.launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        first.findViewById(R.id.btnNext).performClick();
        first.findViewById(R.id.btnNext).performClick();
        main = (FileManagerActivity) AppHost.follow(first);
        View phone = phoneTab();
        View grant = phone.findViewById(R.id.btnGrantPermission);
        waitFor(() -> grant.isShown());
        assertTrue(((TextView) phone.findViewById(R.id.tvDetail)).getText().toString()
                .startsWith(main.getString(R.string.permission_not_allow)));
        grant.performClick();
        // The permissions the app asked for, read back from the shadow activity.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertTrue(List.of(asked).contains(Manifest.permission.READ_MEDIA_VIDEO));
        // Granted in the shadow app first, so permission checks made from the result callback
        // succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Grant results of 0, the value of PackageManager.PERMISSION_GRANTED.
        main.onRequestPermissionsResult(143, asked, new int[]{0, 0, 0});
        waitFor(() -> AppHost.findText(phone, "Trip") != null);
        assertFalse(grant.isShown());
    }

    /**
     * A tapped group opens a child fragment tagged "MediaList" plus the group's title; tapping a
     * file in it starts the player directly.
     */
    @Test
    public void openingAGroupListsItsSubgroupsAndFilesAndAFilePlays() throws Exception {
        put("Movies/Trip/a.mp4", "Movies/Trip/b.mkv", "Movies/Trip/Day2/c.mp4");
        start();
        click(waitFind(phoneTab(), "Trip"));
        View group = groupView("Trip");
        waitFor(() -> AppHost.findText(group, "a.mp4") != null);
        assertNotNull(AppHost.findText(group, "b.mkv"));
        assertNotNull(AppHost.findText(group, "Day2"));
        assertEquals("Trip", main.getSupportActionBar().getTitle().toString());
        click(AppHost.findText(group, "a.mp4"));
        assertEquals(List.of("a.mp4"), played());

        // Rebuilt as after a rotation: the group is open again, and its sub-group opens.
        main.recreate();
        idle();
        main = FileManagerActivity.getInstance();
        // groupView waits for the restored child fragment, which shows the group was reopened
        // after recreation.
        View again = groupView("Trip");
        click(waitFind(again, "Day2"));
        waitFind(groupView("Day2"), "c.mp4");
        assertEquals("Day2", main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void recentlyPlayedGroupShowsTheLastPlayedFirst() throws Exception {
        // b.mp4 is opened before a.mp4 in the card browser, so a.mp4 is the last played.
        put("Movies/Trip/a.mp4", "Movies/Trip/b.mp4", "Camera/c.mp4", "Download/d.mp4", "Clips/e.mp4",
                "WhatsApp/Media/WhatsApp Video/Sent/w.mp4");
        start();
        drawer("SD card");
        click(waitFind(screen(), "Movies"));
        click(waitFind(screen(), "Trip"));
        click(waitFind(screen(), "b.mp4"));
        click(waitFind(screen(), "a.mp4"));
        // In the SD card browser a tapped file opens the detail screen, not the player.
        assertEquals(MovieDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawer("Home");
        waitFind(phoneTab(), "Recently Played");
        // Only the first two groups are checked: Recently Played must precede every folder group.
        assertEquals(List.of("Recently Played", "WhatsApp"), texts(phoneTab()).subList(0, 2));
        click(AppHost.findText(phoneTab(), "Recently Played"));
        View group = groupView("Recently Played");
        waitFor(() -> AppHost.findText(group, "a.mp4") != null);
        // Last opened first: a.mp4 was tapped after b.mp4.
        assertEquals(List.of("a.mp4", "b.mp4"), texts(group));
    }

    @Test
    public void browseSdCardAndDownloadsListFoldersAndMediaAndStepThroughThem() throws Exception {
        // Expected: hidden is left out for its .nomedia, Android lists obb but not data, and Notes
        // contributes no media.
        put("Movies/Trip/Day2/c.mp4", "Movies/Trip/a.mp4", "hidden/h.mp4", "hidden/.nomedia",
                "Android/data/x.mp4", "Android/obb/o.mp4", "top.mp4", "Download/dl.mp4", "Notes/n.txt");
        start();
        drawer("Browse");
        waitFind(screen(), "Movies");
        assertNull(AppHost.findText(screen(), "hidden"));
        click(AppHost.findText(screen(), "Android"));
        waitFind(screen(), "obb");
        assertNull(AppHost.findText(screen(), "data"));
        // Back steps up one folder; the title assertions below check it follows the folder shown.
        main.onBackPressed();
        click(waitFind(screen(), "Movies"));
        click(waitFind(screen(), "Trip"));
        waitFor(() -> AppHost.findText(screen(), "a.mp4") != null);
        assertEquals("Trip", main.getSupportActionBar().getTitle().toString());
        main.onBackPressed();
        waitFind(screen(), "Trip");
        assertEquals("Movies", main.getSupportActionBar().getTitle().toString());
        // Tapping the BROWSE entry of the navigation bar returns to the top folder, where top.mp4
        // sits.
        click(AppHost.findText(main.findViewById(R.id.ll_navigation_bar), "BROWSE"));
        click(waitFind(screen(), "top.mp4"));
        assertEquals(List.of("top.mp4"), played());

        drawer("SD card");
        click(waitFind(screen(), "Movies"));
        click(waitFind(screen(), "Trip"));
        click(waitFind(screen(), "Day2"));
        waitFind(screen(), "c.mp4");
        main.onBackPressed();
        assertEquals("Trip", main.getSupportActionBar().getTitle().toString());
        put("Movies/Trip/new.mp4");
        // Moves the folder's time 5 s past now, later than anything an earlier scan could have
        // seen.
        new File(root, "Movies/Trip").setLastModified(System.currentTimeMillis() + 5000);
        // A refresh on the reopened Trip folder must bring in the file written after its first
        // scan.
        pullToRefresh();
        click(waitFind(screen(), "new.mp4"));
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), details.getComponent().getClassName());
        // The detail screen receives the tapped media as the "mediaFile" extra.
        assertEquals("new.mp4", ((MediaFile) details.getSerializableExtra("mediaFile")).getTitle());

        drawer("Downloads");
        waitFind(screen(), "dl.mp4");
    }

    /** A folder opened while a refresh's scan has not reported back is scanned only after it. */
    @Test
    public void aFolderOpenedDuringARefreshIsScannedAfterIt() throws Exception {
        put("Movies/Trip/a.mp4");
        start();
        drawer("Browse");
        TextView movies = waitFind(screen(), "Movies");
        pullToRefresh();
        // The title text is not clickable itself; the loop climbs to the tile that is.
        View tile = movies;
        while (!tile.isClickable()) tile = (View) tile.getParent();
        // Clicked without idling the main looper, so the refresh's result stays queued behind this
        // open.
        tile.performClick();
        // currentFolder is private, so it is read by reflection to get the Folder object being
        // opened.
        Field current = FolderNavigationFragment.class.getDeclaredField("currentFolder");
        current.setAccessible(true);
        Folder opened = (Folder) current.get(main.getAbstractFragment());
        assertEquals("Movies", opened.getTitle());
        // Time for a scan started now to run, while the refresh's scan cannot report back.
        Thread.sleep(1000);
        // Waits until no scan runs or waits in the pool; the main looper is still not advanced.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty())
            Thread.sleep(20);
        // Empty items show the opened folder was not filled while the refresh's result was still
        // undelivered.
        assertTrue(opened.getItemsList().isEmpty());
        // waitFind advances the main looper, delivering the refresh and then the folder's own
        // scan.
        waitFind(screen(), "Trip");
    }

    @Test
    public void allVideosAndMusicFromTheDrawerAndThePhonePageListTheirMediaAndPlay() throws Exception {
        put("top.mp4", "clip.mkv", "Movies/Trip/a.mp4", "Music/song.mp3", "Music/Old/tune.ogg");
        // A network entry on the loopback address, saved to the database so All videos has a
        // reason to exclude it.
        MediaFile shared = new MediaFile("net.mp4", "smb://127.0.0.1/share/net.mp4");
        shared.setNetworkMedia(true);
        shared.save();
        start();
        drawer("All videos");
        waitFind(screen(), "top.mp4");
        // The entry exists in the database, so its absence from the list comes from the list's own
        // filter.
        assertNotNull(DBHandler.getInstance().findMediaByPath(shared.getPath()));
        assertNull(AppHost.findText(screen(), "net.mp4"));
        // Rebuilt as after a rotation, the list is the same.
        main.recreate();
        idle();
        main = FileManagerActivity.getInstance();
        waitFind(screen(), "top.mp4");
        assertNotNull(AppHost.findText(screen(), "clip.mkv"));
        assertNotNull(AppHost.findText(screen(), "a.mp4"));
        popup(AppHost.findText(screen(), "top.mp4"), "Play all");
        // Sorted before comparing, since the order handed to the player is not asserted.
        assertEquals(List.of("a.mp4", "clip.mkv", "top.mp4"), sorted(played()));

        drawer("Phone");
        // The Phone page lists a Music entry holding media from the Music folder and its Old
        // subfolder.
        click(waitFind(screen(), "Music"));
        waitFind(screen(), "song.mp3");
        assertNotNull(AppHost.findText(screen(), "tune.ogg"));
        click(AppHost.findText(screen(), "tune.ogg"));
        assertEquals(List.of("tune.ogg"), played());
        drawer("Home");
        waitFind(phoneTab(), "Trip");
        // The Old subfolder holds only audio and is not listed as a group on the phone tab.
        assertNull(AppHost.findText(phoneTab(), "Old"));
    }

    @Test
    public void toolbarSearchFiltersEachListAndClosingRestoresIt() throws Exception {
        put("top.mp4", "clip.mkv", "Music/song.mp3", "Music/tune.mp3", "Movies/Trip/alpha.mp4", "Movies/Trip/beta.mp4");
        start();
        drawer("SD card");
        waitFind(screen(), "top.mp4");
        // Each call checks a matching title stays, a non-matching one disappears, and Back
        // restores the full list.
        search(screen(), "cli", "clip.mkv", "top.mp4");
        drawer("All videos");
        waitFind(screen(), "top.mp4");
        search(screen(), "top", "top.mp4", "clip.mkv");
        drawer("Music");
        waitFind(screen(), "song.mp3");
        search(screen(), "tune", "tune.mp3", "song.mp3");
        drawer("Home");
        click(waitFind(phoneTab(), "Trip"));
        View group = groupView("Trip");
        waitFind(group, "alpha.mp4");
        search(group, "bet", "beta.mp4", "alpha.mp4");
    }

    @Test
    public void sortMenuReordersTheList() throws Exception {
        put("Music/a.mp3", "Music/b.mp3", "Music/c.mp3", "Music/Zed/z.mp3");
        // 3 << 20 is 3,145,728 bytes (3 MiB); 2 << 20 below is 2,097,152; a.mp3 keeps the 8 bytes
        // put wrote.
        size("Music/b.mp3", 3 << 20);
        size("Music/c.mp3", 2 << 20);
        // Called after size(), since rewriting a file would reset its modification time.
        age("Music/a.mp3", 1);
        age("Music/b.mp3", 3);
        age("Music/c.mp3", 2);
        start();
        drawer("SD card");
        click(waitFind(screen(), "Music"));
        waitFind(screen(), "c.mp3");
        // Default order: folders first, then names descending (c, b, a).
        assertEquals(List.of("Zed", "c.mp3", "b.mp3", "a.mp3"), titles());
        sortBy("Size");
        // Size descending: b at 3 MiB, c at 2 MiB, a at 8 bytes.
        assertEquals(List.of("Zed", "b.mp3", "c.mp3", "a.mp3"), titles());
        sortBy("Date");
        // Date descending, newest first: a at 1 day, c at 2, b at 3.
        assertEquals(List.of("Zed", "a.mp3", "c.mp3", "b.mp3"), titles());
        sortBy("Ascending");
        // Ascending flips the date order to oldest first: b, c, a.
        assertEquals(List.of("Zed", "b.mp3", "c.mp3", "a.mp3"), titles());
        sortBy("Name");
        // Name keeps the ascending direction chosen above.
        assertEquals(List.of("Zed", "a.mp3", "b.mp3", "c.mp3"), titles());
        sortBy("Folders first");
        // Folders first is toggled off, so Zed moves after the files.
        assertEquals(List.of("a.mp3", "b.mp3", "c.mp3", "Zed"), titles());
        sortBy("Date");
        // Date ascending still applies, with the folder kept last.
        assertEquals(List.of("b.mp3", "c.mp3", "a.mp3", "Zed"), titles());
    }

    @Test
    public void itemPopupPlaysOpensSharesAndAddsToLibrary() throws Exception {
        put("Movies/Trip/a.mp4", "Movies/Trip/b.mp4", "Movies/Trip/s.mp3");
        start();
        // Folder popups come from a long press on the group tile on the phone tab.
        popup(waitFind(phoneTab(), "Trip"), "Add to library");
        assertEquals("Folder Added to Library", ShadowToast.getTextOfLatestToast());
        drawer("SD card");
        popup(waitFind(screen(), "Movies"), "Open folder");
        popup(waitFind(screen(), "Trip"), "Play");
        // Play on the folder queues its two videos; s.mp3 is not among them.
        assertEquals(List.of("a.mp4", "b.mp4"), sorted(played()));
        click(waitFind(screen(), "Trip"));
        popup(waitFind(screen(), "b.mp4"), "Play all");
        assertEquals(List.of("a.mp4", "b.mp4"), sorted(played()));
        popup(AppHost.findText(screen(), "b.mp4"), "Play");
        // Play on a single file opens its detail screen rather than the player.
        assertEquals(MovieDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        popup(AppHost.findText(screen(), "s.mp3"), "Open with");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/*", view.getType());
        // The view intent's data points at the file's own path on storage.
        assertEquals(new File(root, "Movies/Trip/s.mp3").getPath(), view.getData().getPath());
        popup(AppHost.findText(screen(), "a.mp4"), "Share");
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser intent does.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Movies/Trip/a.mp4"));
        popup(AppHost.findText(screen(), "a.mp4"), "Add to library");
        // The count is read from the library table after adding a.mp4 by itself.
        assertEquals(1, DBHandler.getInstance().getAllLibraryVideos().size());
    }

    @Test
    public void tileShowsTheThumbnailOnceTheFileIsParsed() throws Exception {
        put("Movies/Trip/a.mp4");
        // A 64 by 48 PNG is written beside the video in the same folder.
        try (FileOutputStream out = new FileOutputStream(new File(root, "Movies/Trip/cover.png"))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start();
        click(waitFind(phoneTab(), "Trip"));
        View group = groupView("Trip");
        // The layout's placeholder first, then the parsed file's thumbnail, drawn 100 dp wide.
        int width = Math.round(LayoutUtils.pxFromDp(main, 100));
        waitFor(() -> {
            TextView title = AppHost.findText(group, "a.mp4");
            // A missing title yields null, so the wait simply tries again.
            Drawable shown = title == null ? null : ((ImageView) ((View) title.getParent()).findViewById(R.id.iv_media_thumbnail)).getDrawable();
            return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == width;
        });
        // The stored record for the video must point at a thumbnail file that exists.
        MediaFile parsed = (MediaFile) DBHandler.getInstance().findMediaByPath(new File(root, "Movies/Trip/a.mp4").getPath());
        assertTrue(new File(parsed.getMediaInfo().getThumbnail()).isFile());
    }

    /** A video's media-store address is that of its own row, not of one that a % or _ in its path would match. */
    @Test
    public void videoContentUriIsThatOfTheVideoItself() throws Exception {
        // The names differ only in _ and %, both wildcards in an SQL LIKE pattern, so a LIKE
        // lookup for one path would also match the other.
        put("Movies/1_2.mp4", "Movies/1%2.mp4");
        String one = new File(root, "Movies/1_2.mp4").getPath(), other = new File(root, "Movies/1%2.mp4").getPath();
        Context app = RuntimeEnvironment.getApplication();
        String uri = BaseAdapter.getVideoContentUriFromFilePath(app, one);
        assertNotNull(uri);
        assertNotEquals(uri, BaseAdapter.getVideoContentUriFromFilePath(app, other));
        // Both adapters must return the same address for one path and a different one for the
        // other.
        assertEquals(uri, GridFolderListAdapter.getVideoContentUriFromFilePath(app, one));
        assertNotEquals(uri, GridFolderListAdapter.getVideoContentUriFromFilePath(app, other));
    }

    // --- the app as a person uses it ---

    private void put(String... paths) throws Exception {
        // Sets up storage first, so root is known before any file is written.
        storage();
        for (String path : paths) {
            File file = new File(root, path);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Every file, including .nomedia and .txt, gets these same eight bytes.
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            }
        }
    }

    /** A fresh storage folder, seen by the app under the device's storage path. */
    private void storage() throws Exception {
        // Later calls in the same test keep the folder and the service already set up.
        if (root != null) return;
        AppHost.useStorage(tmp.newFolder("storage").getPath());
        // Read back from Environment, so root is exactly the path the app sees.
        root = Environment.getExternalStorageDirectory();
        // A fresh app process: no scan queue left by an earlier test, and no network (no OMDb look-ups).
        Field instance = MediaLibrary.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // No active network, so the app sees itself as offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The service built here is returned to any bindService call for PlaybackService.
        player = Robolectric.setupService(PlaybackService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlaybackService.class), player.onBind(null));
    }

    /**
     * Must follow put: the stream truncates the file and writes that many zero bytes.
     */
    private void size(String path, int bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(root, path))) {
            out.write(new byte[bytes]);
        }
    }

    private void age(String path, int days) {
        // The long literal keeps days × 86,400,000 ms from overflowing int; 3 days is 259,200,000
        // ms.
        new File(root, path).setLastModified(System.currentTimeMillis() - days * 86400000L);
    }

    private void start() throws Exception {
        storage();
        // storage() does nothing here if put already ran; the activity starts with permissions
        // granted.
        main = (FileManagerActivity) AppHost.startGranted(root.getPath());
    }

    private View phoneTab() {
        HomeFragment home = (HomeFragment) main.getAbstractFragment();
        // Selects the first section on every call, so it also brings the tab back after other
        // screens.
        home.selectSection(0);
        return home.getCurrentFragment().getView();
    }

    private View groupView(String name) throws Exception {
        Fragment phone = ((HomeFragment) main.getAbstractFragment()).getCurrentFragment();
        // The child fragment is added by a fragment transaction, so it is awaited before its view
        // is read.
        waitFor(() -> phone.getChildFragmentManager().findFragmentByTag("MediaList" + name) != null);
        return phone.getChildFragmentManager().findFragmentByTag("MediaList" + name).getView();
    }

    private View screen() {
        return main.getAbstractFragment().getView();
    }

    private void drawer(String entry) throws Exception {
        // The home button opens the navigation drawer.
        shadowOf(main).clickMenuItem(android.R.id.home);
        idle();
        ListView list = main.findViewById(R.id.lv_navigation);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter, since rows off screen have no view in the list.
            View row = list.getAdapter().getView(i, null, list);
            if (AppHost.findText(row, entry) != null) {
                // Position and id are both i; the first row whose text matches wins.
                list.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        // Fails the test when no drawer row shows the entry.
        throw new AssertionError("no " + entry + " in the drawer");
    }

    /** Searches from the toolbar, then closes the search with Back: the list must be as it was. */
    private void search(View list, String query, String found, String hidden) throws Exception {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The search action must be available on this screen before searching.
        assertTrue(toolbar.getMenu().findItem(R.id.action_search).isVisible());
        List<String> before = texts(list);
        // Expands the search view and submits the query at once.
        main.mSearchView.setIconified(false);
        main.mSearchView.setQuery(query, true);
        waitFor(() -> AppHost.findText(list, hidden) == null && AppHost.findText(list, found) != null);
        main.onBackPressed();
        waitFor(() -> AppHost.findText(list, hidden) != null && AppHost.findText(list, found) != null);
        // Extra idling lets the whole list rebind before comparing it with the list taken before
        // searching.
        idle();
        assertEquals(before, texts(list));
    }

    private void sortBy(String row) throws Exception {
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_sort).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_sort);
        idle();
        // The sort options appear in a fragment tagged OptionMenuPopup.
        Fragment popup = main.getSupportFragmentManager().findFragmentByTag("OptionMenuPopup");
        click(AppHost.findText(popup.getView(), row));
        idle();
    }

    /** The tiles' titles in list order. */
    private List<String> titles() {
        RecyclerView list = screen().findViewById(R.id.lv_media_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Needs a bound holder for every position; one not laid out would come back null.
            View tile = list.findViewHolderForAdapterPosition(i).itemView;
            titles.add(((TextView) tile.findViewById(R.id.tv_media_title)).getText().toString());
        }
        return titles;
    }

    private void popup(View tile, String action) throws Exception {
        while (!tile.isLongClickable()) tile = (View) tile.getParent();
        tile.performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (item.isVisible() && item.getTitle().toString().equals(action)) {
                // Calls the menu's listener directly with the matched, visible item.
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
                idle();
                return;
            }
        }
        // Fails the test when no visible item has that exact title.
        throw new AssertionError("no " + action + " in the popup");
    }

    private void pullToRefresh() throws Exception {
        SwipeRefreshLayout swipe = screen().findViewById(R.id.swipeContainer);
        // setRefreshing(true) only shows the spinner and does not notify, so the listener is read
        // by reflection and called.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // No idle follows, so callers choose when queued main-thread work runs.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The player screen was opened; the titles of the media handed to the player. */
    private List<String> played() throws Exception {
        // Pops the started intent and requires it to be the player screen.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        List<String> titles = new ArrayList<>();
        for (Object media : player.getMedias()) {
            // File names come from each queued media's URI path, in the service's order.
            titles.add(new File(((org.videolan.medialibrary.media.MediaWrapper) media).getUri().getPath()).getName());
        }
        return titles;
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        // A null comparator sorts in natural order; the copy leaves the caller's list untouched.
        copy.sort(null);
        return copy;
    }

    private TextView waitFind(View root, String text) throws Exception {
        waitFor(() -> AppHost.findText(root, text) != null);
        // Returns the view found after the wait; the wait fails first if none ever appears.
        return AppHost.findText(root, text);
    }

    private static List<String> texts(View view) {
        return AppHost.visibleTexts(view);
    }

    private void click(View view) throws Exception {
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private static void idle() throws InterruptedException {
        // Four rounds of a 20 ms real sleep, for background threads to post, then 100 ms of
        // main-looper time, so delayed posts up to 400 ms run.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Twenty seconds of real time; each pass sleeps 50 ms and advances the main looper 50 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Fails with "timed out" once the deadline passes with the condition still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Lets the scans and parses still running finish, so no later test inherits them. */
    @After
    public void tearDown() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The pool counts as idle when no task runs and none waits; main-thread results are then
        // run by idle().
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        idle();
    }
}
