/*
 * Checks the settings screen reached from the main screen's drawer: moving between the list and
 * its pages, the dialogs those pages open, and the choices kept in preferences when the activity
 * is rebuilt. openSettings starts the app, taps the drawer's last row and builds SettingsActivity
 * from the intent the main screen started. tap finds a visible TextView whose trimmed text equals
 * the given words and clicks it either as a list item or through its nearest ancestor with a click
 * listener. Dialogs are read with ShadowDialog.getLatestDialog, so each check applies to the one
 * shown most recently, and native graphics let the theme preview be drawn and its pixels read.
 */
package com.obroria.playerxtreme.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.obroria.playerxtreme.AppHost;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bl.PreferenceBL;
import com.obroria.playerxtreme.presentation.activities.SettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Settings, opened from the main screen's drawer: the list, its pages, their dialogs and the kept choices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * Holds the storage folder passed to the app; each test gets a new one.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so that a test can check the main screen is still running after settings finishes.
     */
    private Activity main;

    /** Starts the app and taps Settings in the main screen's drawer. */
    private ActivityController<SettingsActivity> openSettings() throws Exception {
        main = AppHost.startGranted(tmp.newFolder("storage").getPath());
        // The drawer's rows (the drawer itself is the start's test).
        ViewGroup drawer = main.findViewById(R.id.lv_navigation);
        // The Settings row is taken to be the drawer's last child, and tap still requires it to
        // show the word "Settings".
        tap(drawer.getChildAt(drawer.getChildCount() - 1), "Settings");
        // Robolectric records a started activity without launching it, so the intent is taken from
        // the main screen's shadow and built through setup.
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        AppHost.idle();
        return c;
    }

    /** Taps the row or button that shows the text, as a finger would. */
    private static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull(text + " not shown", v);
        // List rows carry no click listener of their own, so the climb also stops at a child of an
        // AdapterView, which is clicked as an item instead.
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        AppHost.idle();
    }

    private static View find(View v, String text) {
        // Skips INVISIBLE and GONE subtrees, so a page hidden under another page cannot match; the
        // search is depth first and returns the first match in child order.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String title(Activity a) {
        return ((AppCompatActivity) a).getSupportActionBar().getTitle().toString();
    }

    private static View screen(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The dialog in front, after checking it shows its title. */
    private static View dialog(String titleText) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails unless the most recent dialog is showing and contains the title text.
        assertTrue(d.isShowing());
        View root = d.getWindow().getDecorView();
        assertNotNull(find(root, titleText));
        return root;
    }

    /** Taps a circle of the theme picker in front; the grid holds the colours of assets/options.json. */
    private static void pickTheme(int position) {
        AdapterView<?> grid = dialog("Theme").findViewById(R.id.gv_theme);
        // The grid must hold eight colours; the item id passed is the position itself.
        assertEquals(8, grid.getCount());
        grid.performItemClick(grid.getChildAt(position), position, position);
        AppHost.idle();
    }

    @Test
    public void listOpensEachPageWithItsTitleAndBackReturns() throws Exception {
        ActivityController<SettingsActivity> c = openSettings();
        SettingsActivity s = c.get();
        View list = s.findViewById(R.id.lv_settings);
        assertEquals("Settings", title(s));
        // Each page replaces the list's title and hides the list as INVISIBLE rather than GONE;
        // back restores both.
        for (String page : new String[]{"List", "Player", "Decoder", "Audio", "Subtitle", "General"}) {
            tap(list, page);
            assertEquals(page, title(s));
            assertEquals(View.INVISIBLE, list.getVisibility());
            s.onBackPressed();
            AppHost.idle();
            assertEquals("Settings", title(s));
            assertEquals(View.VISIBLE, list.getVisibility());
        }
        tap(list, "Player");
        // The action bar's home button also returns from a page to the list.
        shadowOf(s).clickMenuItem(android.R.id.home);
        AppHost.idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        // Back from the list itself finishes settings but leaves the main screen running.
        s.onBackPressed();
        assertTrue(s.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void listPageFoldersExtensionsAndTheme() throws Exception {
        SettingsActivity s = openSettings().get();
        tap(s.findViewById(R.id.lv_settings), "List");
        tap(screen(s), "Folders");
        assertEquals("Folders", title(s));
        // The Folders page and the File extensions page each show eight rows here.
        assertEquals(8, ((AdapterView<?>) s.findViewById(R.id.lv_media_list)).getCount());
        s.onBackPressed();
        AppHost.idle();
        assertEquals("List", title(s));
        tap(screen(s), "File extensions");
        assertEquals("File extensions", title(s));
        assertEquals(8, ((AdapterView<?>) s.findViewById(R.id.lv_media_list)).getCount());
        s.onBackPressed();
        AppHost.idle();
        assertEquals("List", title(s));

        tap(screen(s), "List theme");
        pickTheme(0);
        // The row's preview now shows the picked gradient, #FF9800 to #F44336.
        View rect = s.findViewById(R.id.color_rect);
        // The preview is drawn into a bitmap so that its colours can be sampled at the left and
        // right edges of its middle row.
        Bitmap bitmap = Bitmap.createBitmap(rect.getWidth(), rect.getHeight(), Bitmap.Config.ARGB_8888);
        rect.draw(new Canvas(bitmap));
        int left = bitmap.getPixel(0, rect.getHeight() / 2);
        int right = bitmap.getPixel(rect.getWidth() - 1, rect.getHeight() / 2);
        // The left edge must be near #FF9800 (green within 8 of 0x98, red above 0xF0), and the
        // right edge near #F44336 (green near 0x43, red above 0xE0).
        assertTrue(Integer.toHexString(left), Math.abs(Color.green(left) - 0x98) < 8 && Color.red(left) > 0xF0);
        assertTrue(Integer.toHexString(right), Math.abs(Color.green(right) - 0x43) < 8 && Color.red(right) > 0xE0);
    }

    @Test
    public void playerPageThemeSavedAndDialogsOpen() throws Exception {
        SettingsActivity s = openSettings().get();
        tap(s.findViewById(R.id.lv_settings), "Player");
        assertEquals("Player", title(s));
        tap(screen(s), "Player theme");
        pickTheme(1);
        // Position 1 is saved under theme_player as its two colours joined by a comma.
        assertEquals("#2196F3,#3F51B5",
                PreferenceManager.getDefaultSharedPreferences(s).getString("theme_player", null));
        // The picker is cancelled so that it is not left open under the dialogs that follow.
        ShadowDialog.getLatestDialog().cancel();
        AppHost.idle();

        String[] rows = {"Navigation", "Controls", "Screen", "Subtitle style"};
        for (int i = 0; i < rows.length; i++) {
            tap(screen(s), rows[i]);
            Dialog d = ShadowDialog.getLatestDialog();
            // Even rows are closed with OK and odd rows with Cancel, so Navigation and Screen use
            // OK while Controls and Subtitle style use Cancel; both buttons must close the dialog.
            tap(dialog(rows[i]), i % 2 == 0 ? "OK" : "Cancel");
            assertFalse(rows[i], d.isShowing());
        }
    }

    @Test
    public void choicesSurviveRestart() throws Exception {
        ActivityController<SettingsActivity> c = openSettings();
        tap(c.get().findViewById(R.id.lv_settings), "List");
        tap(screen(c.get()), "Sort by");
        tap(dialog("Sort by"), "Date");
        // One tap on Folders first leaves it false, as read back after the rebuild.
        tap(screen(c.get()), "Folders first");
        c.get().onBackPressed();
        tap(c.get().findViewById(R.id.lv_settings), "Subtitle");
        tap(screen(c.get()), "Subtitle language");
        tap(dialog("Subtitle language"), "French");
        c.get().onBackPressed();
        tap(c.get().findViewById(R.id.lv_settings), "List");
        tap(screen(c.get()), "List theme");

        // Rebuilt as after a rotation, with the List page open; the theme picker, which has lost
        // the row it reports to, closes.
        c.recreate();
        // The rebuild keeps the open List page, and the list stays INVISIBLE under it.
        AppHost.idle();
        SettingsActivity s = c.get();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("List", title(s));
        assertEquals(View.INVISIBLE, s.findViewById(R.id.lv_settings).getVisibility());
        // The Sort by row shows the chosen Date, while the preference stores the lower-case key
        // "date".
        assertNotNull(find(screen(s), "Date"));
        assertEquals("date", PreferenceBL.getInstance().getSortType(s));
        assertFalse(PreferenceBL.getInstance().getFolderFirst(s));
        // The subtitle language is stored as its name and code joined by a comma.
        assertEquals("French,fre", PreferenceBL.getInstance().getSubtitleLanguageId(s));
    }
}
