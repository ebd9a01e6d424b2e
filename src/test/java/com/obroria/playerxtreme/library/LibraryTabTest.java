/*
 * Tests the Library tab by seeding the app's database and the device storage, starting the app
 * through AppHost, switching to the library and driving it with clicks, long presses, popup menus,
 * dialogs, the toolbar and the selection strip. Each test builds its own LibraryFolder and
 * MediaFile rows and files in setUp's fresh storage before openLibrary starts the app, so the
 * first screen already reads them. Clicks and saves only queue work, so settle and await run the
 * main looper and sleep between checks. Results are read back from visible texts, badges, toasts,
 * started intents and the saved rows.
 */
package com.obroria.playerxtreme.library;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.obroria.playerxtreme.AppHost;
import com.obroria.playerxtreme.Constants;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bo.Item;
import com.obroria.playerxtreme.model.bo.LibraryFolder;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.bo.MediaInfo;
import com.obroria.playerxtreme.presentation.activities.FileManagerActivity;
import com.obroria.playerxtreme.presentation.vlc.PlaybackService;
import com.obroria.playerxtreme.presentation.vlc.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** The Library tab, run from the main screen on library data and files that each test makes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTabTest {
    /**
     * A new temporary folder per test, so each test's storage and files start empty.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The real folder under the temporary one; the app never sees this path.
     */
    private File storage;
    /**
     * The storage path the app sees, linked to storage by AppHost.useStorage; files and MediaFile
     * paths are built on it so they match what the app reads and stores.
     */
    private File device;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Read before useStorage, which registers the media store on this application.
        app = RuntimeEnvironment.getApplication();
        storage = tmp.newFolder("storage");
        // The files are made under the storage path that the app sees.
        AppHost.useStorage(storage.getPath());
        // Read only after useStorage, which sets the shadowed external storage directory this
        // returns.
        device = Environment.getExternalStorageDirectory();
        // A device without network: the movie-details lookup of each file stays off.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The player's service, bound as the system would when the app asks for it.
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        // Any bindService call for PlaybackService is answered with this service's binder, so the
        // player can bind without a running system.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class), service.onBind(null));
    }

    @Test
    public void libraryShowsFoldersAndFilesWithPlaybackBadges() throws Exception {
        // A parent id of -1 puts a row on the library's root grid, as the top-level checks below
        // show.
        LibraryFolder shows = folder("Shows", -1);
        withThumbnail(file("Movies/pilot.mp4", shows.getId()));
        file("Movies/new.mp4", -1);
        MediaFile half = file("Movies/half.mp4", -1);
        MediaFile done = file("Movies/done.mp4", -1);
        // The positions the player saved (DBHandler.setCurrentPosition).
        app.getSharedPreferences("PlayerPosition", Context.MODE_PRIVATE).edit()
                .putLong(half.getPath() + "time", 30000).putLong(half.getPath() + "length", 120000)
                .putLong(done.getPath() + "time", 119000).putLong(done.getPath() + "length", 120000).commit();

        // Half's saved position is 30000 of 120000 ms and done's is 119000 of 120000 ms; new has
        // none.
        Activity a = openLibrary();
        await(() -> texts(a, R.id.rv_media_groups).containsAll(asList("Shows", "new.mp4", "half.mp4", "done.mp4")));
        // pilot.mp4 has Shows as its virtual parent, so it appears only inside that folder, not on
        // the root grid.
        assertFalse(texts(a, R.id.rv_media_groups).contains("pilot.mp4"));
        assertBadge(tile(a, R.id.rv_media_groups, "new.mp4"), R.drawable.lib_new_media_indicator);
        assertBadge(tile(a, R.id.rv_media_groups, "done.mp4"), R.drawable.library_complete_media_indicator);
        View halfTile = tile(a, R.id.rv_media_groups, "half.mp4");
        assertEquals(View.GONE, halfTile.findViewById(R.id.iv_media_state).getVisibility());
        // Written with its full package name because the class is not imported.
        lecho.lib.hellocharts.view.PieChartView pie = halfTile.findViewById(R.id.play_state_chart);
        assertEquals(View.VISIBLE, pie.getVisibility());
        // 30000 / 120000 = 0.25, so the pie's first slice is 25 of 100.
        assertEquals(25f, pie.getPieChartData().getValues().get(0).getValue(), 0.01f);
        // The folder tile cycles its children's pictures, blurred.
        ImageView folderImage = tile(a, R.id.rv_media_groups, "Shows").findViewById(R.id.folder_image);
        // The folder image becomes a TransitionDrawable once it starts cross-fading to a child's
        // picture, here pilot.mp4's red thumbnail.
        await(() -> folderImage.getDrawable() instanceof TransitionDrawable);
        assertTrue(((TransitionDrawable) folderImage.getDrawable()).getDrawable(1) instanceof BitmapDrawable);
        // Once a search leaves the folder out of the grid, its tile's picture changes no more.
        search(a, "new");
        await(() -> texts(a, R.id.rv_media_groups).equals(asList("new.mp4")));
        assertStill(folderImage);
    }

    /** Removing a file from a search's results brings the rest of the library back, every tile drawn. */
    @Test
    public void removingAFoundFileShowsTheRestOfTheLibrary() throws Exception {
        file("Movies/a.mp4", -1);
        file("Movies/b.mp4", -1);
        file("Movies/c.mp4", -1);
        Activity a = openLibrary();
        await(() -> texts(a, R.id.rv_media_groups).containsAll(asList("a.mp4", "b.mp4", "c.mp4")));
        search(a, "b");
        await(() -> texts(a, R.id.rv_media_groups).equals(asList("b.mp4")));
        // The long press opens the file's popup; choose then picks its remove item.
        tile(a, R.id.rv_media_groups, "b.mp4").performLongClick();
        choose(R.id.action_remove_from_library);
        // After the removal the grid is no longer filtered to the query: both other files come
        // back, and the exact list also shows that the removed one is gone.
        await(() -> texts(a, R.id.rv_media_groups).equals(asList("a.mp4", "c.mp4")));
    }

    /** Pressing the name strip shows a name whose % starts no escape as it is, in the library and in a folder. */
    @Test
    public void nameStripShowsANameWithAPercentSign() throws Exception {
        LibraryFolder box = folder("Box", -1);
        file("Movies/50% off.mp4", -1);
        file("Movies/100%.mp4", box.getId());
        Activity a = openLibrary();
        await(() -> tile(a, R.id.rv_media_groups, "50% off.mp4") != null);
        // pressName presses without lifting, so the name read back is what the strip shows during
        // the press.
        assertEquals("50% off.mp4", pressName(tile(a, R.id.rv_media_groups, "50% off.mp4")));
        // A tap on a folder tile opens its contents in the browse pane, read through browseTile.
        tile(a, R.id.rv_media_groups, "Box").performClick();
        await(() -> browseTile(a, "100%.mp4") != null);
        assertEquals("100%.mp4", pressName(browseTile(a, "100%.mp4")));
    }

    @Test
    public void emptyLibraryAddsTheSamples() throws Exception {
        // No rows are seeded, so the library is empty and shows its empty view.
        Activity a = openLibrary();
        View empty = a.findViewById(R.id.rlt_empty_lib);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(AppHost.visibleTexts(empty).containsAll(asList("Add folder", "Add samples")));
        a.findViewById(R.id.tv_add_sample).performClick();
        await(() -> texts(a, R.id.rv_media_groups).containsAll(asList("mechanic_resurrection.mp4", "the_fate_of_the_furious.mp4")));
        // The sample file is copied into the app's external files folder with content, not just
        // listed.
        assertTrue(new File(a.getExternalFilesDir(null), "the_fate_of_the_furious.mp4").length() > 0);
        // Exactly two rows are marked as library files, one per sample.
        assertEquals(2, MediaFile.find(MediaFile.class, "is_Library_File=?", "1").size());
    }

    @Test
    public void newFolderIsCreatedAndRefusedWhenItsNameExists() throws Exception {
        Activity a = openLibrary();
        // toolbarAction fails if the item is hidden, then runs it and lets the dialog appear.
        toolbarAction(a, R.id.action_new_folder);
        saveName("Movies");
        await(() -> texts(a, R.id.rv_media_groups).contains("Movies"));
        toolbarAction(a, R.id.action_new_folder);
        Dialog dialog = saveName("Movies");
        // A second folder with the same name is refused with a toast, the name dialog stays open
        // and the database keeps one folder.
        assertEquals("Folder Already Exists in Library", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(1, LibraryFolder.listAll(LibraryFolder.class).size());
    }

    @Test
    public void addFolderGoesToPhoneTabWhosePopupAddsFoldersAndFiles() throws Exception {
        // A real file two levels down, so the Phone tab lists Trips as a folder under Movies.
        put("Movies/Trips/a.mp4");
        Activity a = openLibrary();
        await(() -> a.findViewById(R.id.rlt_empty_lib).getVisibility() == View.VISIBLE);
        // The empty view's add button switches to the Phone tab rather than opening a dialog.
        a.findViewById(R.id.btn_add_folder).performClick();
        settle();
        // Page 0 of the main pager is the Phone tab's page.
        assertEquals(0, ((ViewPager) a.findViewById(R.id.vp_channel)).getCurrentItem());
        await(() -> tile(a, R.id.rv_media_folders, "Trips") != null);
        tile(a, R.id.rv_media_folders, "Trips").performLongClick();
        choose(R.id.action_add_to_library);
        assertEquals("Folder Added to Library", ShadowToast.getTextOfLatestToast());
        // Adding the same folder again is refused with its own toast text.
        tile(a, R.id.rv_media_folders, "Trips").performLongClick();
        choose(R.id.action_add_to_library);
        assertEquals("Folder Already exists in Library", ShadowToast.getTextOfLatestToast());
        tile(a, R.id.rv_media_folders, "Trips").performClick();
        settle();
        // The opened folder's files sit in their own rv_media_folders under rlt_videos_content;
        // the activity's first match would be the folder grid instead.
        RecyclerView group = ((ViewGroup) a.findViewById(R.id.rlt_videos_content)).findViewById(R.id.rv_media_folders);
        await(() -> tileIn(group, "a.mp4") != null);
        tileIn(group, "a.mp4").performLongClick();
        choose(R.id.action_add_to_library);
        a.findViewById(R.id.btn_library).performClick();
        await(() -> texts(a, R.id.rv_media_groups).containsAll(asList("Trips", "a.mp4")));
        // Adding a.mp4 adds a file, not a folder, so Trips stays the only library folder.
        assertEquals(1, LibraryFolder.listAll(LibraryFolder.class).size());
    }

    @Test
    public void browsesVirtualAndRealFoldersAndBacksOneLevelAtATime() throws Exception {
        // Movies and Action are virtual folders: their paths start with virtual/ and they exist
        // only in the database.
        LibraryFolder movies = folder("Movies", -1);
        LibraryFolder action = folder("Action", movies.getId());
        file("Movies/x.mp4", action.getId());
        File c1 = put("Clips/c1.mp4");
        // Clips points at a real directory, so its contents come from the files on storage, not
        // from virtual parents.
        new LibraryFolder("Clips", new File(device, "Clips").getPath()).save();
        Activity a = openLibrary();
        await(() -> texts(a, R.id.rv_media_groups).containsAll(asList("Movies", "Clips")));
        tile(a, R.id.rv_media_groups, "Movies").performClick();
        await(() -> browseTexts(a).equals(asList("Action")));
        browseTile(a, "Action").performClick();
        await(() -> browseTexts(a).equals(asList("x.mp4")));
        a.onBackPressed();
        await(() -> browseTexts(a).equals(asList("Action")));
        a.onBackPressed();
        // An empty browse pane means Back has left the folders and the root grid is in front.
        await(() -> browse(a).getChildCount() == 0);
        tile(a, R.id.rv_media_groups, "Clips").performClick();
        await(() -> browseTexts(a).equals(asList("c1.mp4")));
        // Once its file is parsed and its tile redrawn, the folder comes to rest: no tile is redrawn again.
        await(() -> ((MediaFile) DBHandler.getInstance().findMediaByPath(c1.getPath())).getMediaInfo() != null);
        // Lets the redraw from parsing finish before the observer is registered, so it is not
        // counted.
        settle();
        int[] redrawn = {0};
        browse(a).<RecyclerView>findViewById(R.id.lv_media_list).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                redrawn[0]++;
            }
        });
        // Two settles give the looper 2 × 500 ms with no tile change allowed.
        settle();
        settle();
        assertEquals(0, redrawn[0]);
        a.onBackPressed();
        await(() -> browse(a).getChildCount() == 0);
    }

    /** A folder's tile in a library folder cycles its files' pictures while it is shown, and no more once it is gone. */
    @Test
    public void browsedFolderTileStopsChangingItsPictureOffScreen() throws Exception {
        // The file is three levels below Clips, so Day and Night show as folder tiles in turn.
        File n = put("Clips/Day/Night/n.mp4");
        // The file gets a thumbnail but is not a library file; the Night tile cycles through it as
        // a file found on storage under Clips.
        withThumbnail(new MediaFile(n.getName(), n.getPath()));
        new LibraryFolder("Clips", new File(device, "Clips").getPath()).save();
        Activity a = openLibrary();
        await(() -> tile(a, R.id.rv_media_groups, "Clips") != null);
        tile(a, R.id.rv_media_groups, "Clips").performClick();
        await(() -> browseTile(a, "Day") != null);
        browseTile(a, "Day").performClick();
        await(() -> browseTile(a, "Night") != null);
        browseTile(a, "Night").performClick();
        await(() -> browseTexts(a).equals(asList("n.mp4")));
        a.onBackPressed();
        await(() -> browseTile(a, "Night") != null);
        ImageView image = browseTile(a, "Night").findViewById(R.id.folder_image);
        // Night's tile, back on screen, has started cycling its picture.
        await(() -> image.getDrawable() instanceof TransitionDrawable);
        browseTile(a, "Night").performClick();
        await(() -> browseTexts(a).equals(asList("n.mp4")));
        // Opening Night again takes its old tile off screen; the tile's picture must not change
        // from then on.
        assertStill(image);
    }

    @Test
    public void browsePopupPlaysOpensAndRemoves() throws Exception {
        LibraryFolder movies = folder("Movies", -1);
        LibraryFolder action = folder("Action", movies.getId());
        MediaFile y = file("Movies/y.mp4", action.getId());
        MediaFile x = file("Movies/x.mp4", movies.getId());
        Activity a = openLibrary();
        await(() -> tile(a, R.id.rv_media_groups, "Movies") != null);
        tile(a, R.id.rv_media_groups, "Movies").performClick();
        await(() -> browseTexts(a).containsAll(asList("Action", "x.mp4")));
        browseTile(a, "Action").performLongClick();
        // Play on a folder tile plays that folder's files, here only y.mp4 inside Action.
        choose(R.id.action_play);
        assertPlayerOpened(a, y);
        browseTile(a, "Action").performLongClick();
        // Open folder does the same as a tap: the pane then lists Action's contents.
        choose(R.id.action_open_folder);
        await(() -> browseTexts(a).equals(asList("y.mp4")));
        a.onBackPressed();
        await(() -> browseTexts(a).containsAll(asList("Action", "x.mp4")));
        browseTile(a, "x.mp4").performLongClick();
        choose(R.id.action_remove_from_library);
        await(() -> browseTexts(a).equals(asList("Action")));
        // Removing only clears the row's library flag; the row itself still exists.
        assertFalse(MediaFile.findById(MediaFile.class, x.getId()).isLibraryFile());
    }

    @Test
    public void selectionPlaysAndMovesIntoAVirtualFolder() throws Exception {
        LibraryFolder box = folder("Box", -1);
        folder("Inner", box.getId());
        MediaFile a1 = file("Movies/a.mp4", -1);
        MediaFile b = file("Movies/b.mp4", -1);
        Activity a = openLibrary();
        await(() -> texts(a, R.id.rv_media_groups).containsAll(asList("Box", "a.mp4", "b.mp4")));
        // The select action shows the selection strip; taps on tiles then select instead of
        // opening.
        toolbarAction(a, R.id.action_select);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_selection_strip).getVisibility());
        tile(a, R.id.rv_media_groups, "a.mp4").performClick();
        press(a.findViewById(R.id.btn_play));
        assertPlayerOpened(a, a1);
        // Starting playback ends selection mode and hides the strip.
        assertEquals(View.GONE, a.findViewById(R.id.ll_selection_strip).getVisibility());

        toolbarAction(a, R.id.action_select);
        tile(a, R.id.rv_media_groups, "b.mp4").performClick();
        press(a.findViewById(R.id.btn_move));
        // The move dialog is a platform fragment, found by its tag in the activity's platform
        // fragment manager.
        View move = a.getFragmentManager().findFragmentByTag("MOVE").getView();
        // A double tap opens Box in the dialog; its title and folder list then show Box's
        // contents.
        tapRow(move, "Box", true);
        assertEquals("Box", ((TextView) move.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(asList("Inner"), AppHost.visibleTexts(move.findViewById(R.id.lv_folders)));
        // The dialog's back button returns to the root folders.
        move.findViewById(R.id.btn_back_dialog).performClick();
        settle();
        assertEquals(asList("Box"), AppHost.visibleTexts(move.findViewById(R.id.lv_folders)));
        move.findViewById(R.id.btn_new_folder).performClick();
        settle();
        // The name dialog opened from the move dialog creates Later at the root, shown at once in
        // the move list.
        saveName("Later");
        assertEquals(asList("Box", "Later"), AppHost.visibleTexts(move.findViewById(R.id.lv_folders)));
        // A single tap only selects Later as the target, which the move button then uses.
        tapRow(move, "Later", false);
        move.findViewById(R.id.btn_move).performClick();
        await(() -> texts(a, R.id.rv_media_groups).containsAll(asList("Box", "Later", "a.mp4"))
                && !texts(a, R.id.rv_media_groups).contains("b.mp4"));
        LibraryFolder later = LibraryFolder.find(LibraryFolder.class, "Title=?", "Later").get(0);
        // The moved file's virtual parent is now Later's id; the cast matches the long getter to
        // the Long id.
        assertEquals((long) later.getId(), MediaFile.findById(MediaFile.class, b.getId()).getVirtualParentID());
    }

    @Test
    public void selectionRenamesAndDeletesAfterConfirmation() throws Exception {
        MediaFile a1 = file("Movies/a.mp4", -1);
        MediaFile c = file("Movies/c.mp4", -1);
        Activity a = openLibrary();
        await(() -> texts(a, R.id.rv_media_groups).containsAll(asList("a.mp4", "c.mp4")));
        toolbarAction(a, R.id.action_select);
        tile(a, R.id.rv_media_groups, "c.mp4").performClick();
        press(a.findViewById(R.id.btn_rename));
        // The rename dialog opens with the file's current name filled in.
        TextInputLayout input = ShadowDialog.getLatestDialog().findViewById(R.id.folder_name);
        assertEquals("c.mp4", input.getEditText().getText().toString());
        // Renaming changes the library name of the row, which the test reads back from the
        // database.
        saveName("Holiday");
        assertEquals("Holiday", MediaFile.findById(MediaFile.class, c.getId()).getLibraryName());

        toolbarAction(a, R.id.action_select);
        tile(a, R.id.rv_media_groups, "a.mp4").performClick();
        press(a.findViewById(R.id.btn_delete));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message counts the selected items, one here.
        assertEquals("Do you want to delete 1 items from Library?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // The positive button confirms; only then is the file taken out of the library.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> texts(a, R.id.rv_media_groups).equals(asList("c.mp4")));
        assertFalse(MediaFile.findById(MediaFile.class, a1.getId()).isLibraryFile());
        assertEquals(View.GONE, a.findViewById(R.id.ll_selection_strip).getVisibility());
    }

    /** A rename dialog rebuilt as after a rotation still renames its file. */
    @Test
    public void renameDialogKeepsItsFileWhenRotated() throws Exception {
        MediaFile c = file("Movies/c.mp4", -1);
        Activity a = openLibrary();
        await(() -> texts(a, R.id.rv_media_groups).contains("c.mp4"));
        toolbarAction(a, R.id.action_select);
        tile(a, R.id.rv_media_groups, "c.mp4").performClick();
        press(a.findViewById(R.id.btn_rename));
        // Recreating the activity with the dialog open rebuilds both, as after a rotation;
        // saveName then uses the rebuilt dialog.
        a.recreate();
        settle();
        saveName("Holiday");
        assertEquals("Holiday", MediaFile.findById(MediaFile.class, c.getId()).getLibraryName());
        // The same name dialog also creates folders, so no folder row shows the rebuilt dialog
        // renamed the file rather than made a folder.
        assertEquals(0, LibraryFolder.listAll(LibraryFolder.class).size());
    }

    /** Rebuilt as after a rotation: the open folder comes back, and Back and search reach the pages shown. */
    @Test
    public void afterARotationTheOpenFolderBackAndSearchStillWork() throws Exception {
        LibraryFolder movies = folder("Movies", -1);
        file("Movies/x.mp4", movies.getId());
        file("Movies/y.mp4", -1);
        Activity a = openLibrary();
        await(() -> tile(a, R.id.rv_media_groups, "Movies") != null);
        tile(a, R.id.rv_media_groups, "Movies").performClick();
        await(() -> browseTexts(a).equals(asList("x.mp4")));
        a.recreate();
        settle();
        // After recreate, a refers to the old activity; the test reads the rebuilt screen through
        // getInstance instead.
        FileManagerActivity b = FileManagerActivity.getInstance();
        await(() -> browseTexts(b).equals(asList("x.mp4")));
        b.onBackPressed();
        await(() -> browse(b).getChildCount() == 0);
        search(b, "y.mp");
        await(() -> texts(b, R.id.rv_media_groups).equals(asList("y.mp4")));
    }

    @Test
    public void popupRemovesFilesAndFoldersFromLibrary() throws Exception {
        LibraryFolder box = folder("Box", -1);
        MediaFile b = file("Movies/b.mp4", box.getId());
        MediaFile a1 = file("Movies/a.mp4", -1);
        Activity a = openLibrary();
        await(() -> texts(a, R.id.rv_media_groups).containsAll(asList("Box", "a.mp4")));
        tile(a, R.id.rv_media_groups, "a.mp4").performLongClick();
        // On a file that is already in the library, the popup hides Add to library.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_add_to_library).isVisible());
        choose(R.id.action_remove_from_library);
        await(() -> texts(a, R.id.rv_media_groups).equals(asList("Box")));
        assertFalse(MediaFile.findById(MediaFile.class, a1.getId()).isLibraryFile());
        tile(a, R.id.rv_media_groups, "Box").performLongClick();
        choose(R.id.action_remove_from_library);
        // Removing the last folder leaves the library empty, so the empty view shows again.
        await(() -> a.findViewById(R.id.rlt_empty_lib).getVisibility() == View.VISIBLE);
        assertEquals(0, LibraryFolder.listAll(LibraryFolder.class).size());
        // Removing a folder also clears the library flag of the file inside it.
        assertFalse(MediaFile.findById(MediaFile.class, b.getId()).isLibraryFile());
    }

    /** Rules of Move: a folder is never moved into itself (whatever its id), and with no folder there is none to move into. */
    @Test
    public void moveKeepsAFolderOutOfItselfAndNeedsAFolder() throws Exception {
        LibraryFolder box = new LibraryFolder("Box", "virtual/Box");
        // The id is set by hand to 200 so the check does not depend on the id the database would
        // assign.
        box.setId(200L);
        box.save();
        file("Movies/a.mp4", -1);
        Activity a = openLibrary();
        await(() -> texts(a, R.id.rv_media_groups).containsAll(asList("Box", "a.mp4")));
        toolbarAction(a, R.id.action_select);
        tile(a, R.id.rv_media_groups, "Box").performClick();
        press(a.findViewById(R.id.btn_move));
        View move = a.getFragmentManager().findFragmentByTag("MOVE").getView();
        // Box is selected both as the item to move and, with a single tap, as the target.
        tapRow(move, "Box", false);
        move.findViewById(R.id.btn_move).performClick();
        settle();
        // The parent stays -1: Box is not moved into itself.
        assertEquals(-1, LibraryFolder.findById(LibraryFolder.class, 200L).getVirtualParentID());
        // Box is still on the root grid after the refused move.
        assertTrue(texts(a, R.id.rv_media_groups).contains("Box"));

        tile(a, R.id.rv_media_groups, "Box").performLongClick();
        choose(R.id.action_remove_from_library);
        toolbarAction(a, R.id.action_select);
        tile(a, R.id.rv_media_groups, "a.mp4").performClick();
        press(a.findViewById(R.id.btn_move));
        // With Box removed there is no folder to move into: Move shows a toast and ends selection
        // mode.
        assertEquals("No folder found for moving this file", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.ll_selection_strip).getVisibility());
    }

    // --- helpers ---

    private File put(String path) throws Exception {
        // Built on device, so the path stored for the file is the one the app sees.
        File f = new File(device, path);
        f.getParentFile().mkdirs();
        // Five bytes, so the file is not empty.
        Files.write(f.toPath(), new byte[]{1, 2, 3, 4, 5});
        return f;
    }

    private MediaFile file(String path, long parentId) throws Exception {
        File f = put(path);
        MediaFile media = new MediaFile(f.getName(), f.getPath());
        // Type 1 is set as this test data's media type; the library flag and parent decide where
        // the tile appears.
        media.setType(1);
        media.setLibraryFile(true);
        media.setVirtualParentID(parentId);
        media.save();
        return media;
    }

    /** Gives the file a red picture as its thumbnail. */
    private void withThumbnail(MediaFile media) throws Exception {
        // The picture is stored under the device path, named after the media's title.
        File png = new File(device, media.getTitle() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The MediaInfo row is saved first so the media row can refer to it.
        MediaInfo info = new MediaInfo();
        info.setThumbnail(png.getPath());
        info.save();
        media.setMediaInfo(info);
        media.save();
    }

    private LibraryFolder folder(String name, long parentId) {
        // The virtual/ prefix gives a path that is not on storage, unlike Clips' real folder.
        LibraryFolder folder = new LibraryFolder(name, "virtual/" + name);
        folder.setVirtualParentID(parentId);
        folder.save();
        return folder;
    }

    private Activity openLibrary() throws Exception {
        // Starts from the launcher with media permissions granted, then taps the Library button.
        Activity a = AppHost.startGranted(storage.getPath());
        a.findViewById(R.id.btn_library).performClick();
        settle();
        return a;
    }

    /** Lets time pass on the main thread and in the background tasks. */
    private void settle() throws Exception {
        // Each call gives 10 × 20 ms of real time to background work and 10 × 50 ms = 500 ms of
        // looper time.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void await(Callable<Boolean> condition) throws Exception {
        // Up to 100 rounds of settle: about 20 s of real sleep and 50 s of looper time before the
        // final check.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            System.gc(); // Picasso holds its targets weakly: a picture that loads meanwhile must still show
            settle();
        }
        // The condition is checked once more so a timeout fails with an assertion.
        assertTrue(condition.call());
    }

    /** The picture stays as it is while the time of a few of the tiles' changes passes. */
    private void assertStill(ImageView image) throws Exception {
        settle();
        Drawable shown = image.getDrawable();
        // Twenty seconds of looper time, long enough for several picture changes to come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        settle();
        settle();
        // The same drawable object, not just an equal one, proves no new picture was set.
        assertSame(shown, image.getDrawable());
    }

    private void search(Activity a, String query) throws Exception {
        ((FileManagerActivity) a).mSearchView.setIconified(false);
        ((FileManagerActivity) a).mSearchView.setQuery(query, true);
        settle();
    }

    /** Puts a finger on the tile's name strip; the name the strip then shows. */
    private String pressName(View tile) {
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, so the press is still held when the name is read.
        tile.findViewById(R.id.rlt_file_name).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        return ((TextView) tile.findViewById(R.id.tv_media_orig_name)).getText().toString();
    }

    private List<String> texts(Activity a, int listId) {
        return AppHost.visibleTexts(a.findViewById(listId));
    }

    private ViewGroup browse(Activity a) {
        return a.findViewById(R.id.rlt_viewpager_content);
    }

    private List<String> browseTexts(Activity a) {
        return AppHost.visibleTexts(browse(a));
    }

    private View tile(Activity a, int listId, String text) {
        return tileIn(a.findViewById(listId), text);
    }

    private View browseTile(Activity a, String text) {
        return tileIn(browse(a).findViewById(R.id.lv_media_list), text);
    }

    private View tileIn(RecyclerView list, String text) {
        // Only laid-out children are checked, so tiles scrolled off screen are not found; a null
        // list gives null.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (AppHost.visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private void assertBadge(View tile, int drawable) {
        ImageView badge = tile.findViewById(R.id.iv_media_state);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Drawables from getDrawable are distinct objects, so their constant states are compared
        // to tell which resource is shown.
        assertEquals(app.getDrawable(drawable).getConstantState(), badge.getDrawable().getConstantState());
    }

    private void toolbarAction(Activity a, int itemId) throws Exception {
        MenuItem item = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(itemId);
        // Fails if the action is hidden in the current mode, as a user could not reach it.
        assertTrue(item.isVisible());
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    /** A tap on a button of the selection strip, which the user can tap only while it is enabled. */
    private void press(View button) throws Exception {
        assertTrue(button.isEnabled());
        button.performClick();
        settle();
    }

    private void choose(int itemId) throws Exception {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        assertTrue(item.isVisible());
        // Calls the popup's item listener directly, which is the code a tap on that item runs.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        settle();
    }

    private Dialog saveName(String name) throws Exception {
        // The newest dialog shown, whichever screen opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.folder_name)).getEditText().setText(name);
        dialog.findViewById(R.id.folder_save).performClick();
        settle();
        return dialog;
    }

    /** A tap (or a double tap) on the row of MoveItemsDialog's folder list with this title. */
    private void tapRow(View dialog, String title, boolean twice) throws Exception {
        ListView list = dialog.findViewById(R.id.lv_folders);
        View row = null;
        // If several rows hold the title, the last one found is used.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.visibleTexts(list.getChildAt(i)).contains(title)) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull(title, row);
        long t = SystemClock.uptimeMillis();
        // Taps start at t and t + 100 ms, each lifted 50 ms after it starts.
        for (int i = 0; i < (twice ? 2 : 1); i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i, MotionEvent.ACTION_DOWN, 5, 5, 0));
            row.dispatchTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        settle();
    }

    private void assertPlayerOpened(Activity a, MediaFile first) throws Exception {
        settle();
        // Takes the next started intent off the shadow's queue, so a later check sees only newer
        // ones.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The first item of the shared play list must be the expected file, showing which file
        // playback starts with.
        assertEquals(first.getPath(), ((Item) Constants.selectedPlayList.get(0)).getPath());
    }
}
