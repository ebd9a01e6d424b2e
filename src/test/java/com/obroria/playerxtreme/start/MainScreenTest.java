/*
 * Tests that drive the file-manager main screen through taps on its tabs, the drawer, the
 * toolbar's search and sort menu, and the upgrade and review dialogs, checking the pager position,
 * the fragment on screen, titles and dialog contents. Each test calls start, which gives
 * AppHost.startGranted the temporary folder's path so the screen lists files there, and song puts
 * small .mp3 files with chosen modification times into that folder. The tab and drawer helpers
 * advance the main looper between taps and then run AppHost.idle, so posted work finishes before
 * any assertion. shown reads the .mp3 names off the current fragment's view, so order is compared
 * as plain text.
 */
package com.obroria.playerxtreme.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obroria.playerxtreme.AppHost;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.util.LayoutUtils;
import com.obroria.playerxtreme.model.util.PreferenceUtils;
import com.obroria.playerxtreme.presentation.activities.FileManagerActivity;
import com.obroria.playerxtreme.presentation.activities.SettingsActivity;
import com.obroria.playerxtreme.presentation.fragments.AudioFragment;
import com.obroria.playerxtreme.presentation.fragments.BrowseFragment;
import com.obroria.playerxtreme.presentation.fragments.DownloadFragment;
import com.obroria.playerxtreme.presentation.fragments.DriveFragment;
import com.obroria.playerxtreme.presentation.fragments.HomeFragment;
import com.obroria.playerxtreme.presentation.fragments.PhoneFragment;
import com.obroria.playerxtreme.presentation.fragments.VideoFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The main screen: its tabs, the toolbar's search and sort, the drawer's destinations, the review/upgrade offer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Each test gets a fresh empty directory, removed afterwards; start hands its root to the app
     * as the storage to browse, and song writes into it.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private FileManagerActivity start() throws Exception {
        // The cast holds because, with the permission already granted, startGranted opens
        // FileManagerActivity, as StartTest's last test checks.
        return (FileManagerActivity) AppHost.startGranted(storage.getRoot().getPath());
    }

    /** Lets time pass as between a person's taps (the tabs ignore taps within 200 ms of the last). */
    private static void pause() {
        // Advances the paused main looper's clock by 300 ms and runs whatever came due, which
        // clears the tabs' 200 ms window with room to spare.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private static void tapTab(Activity activity, int id) {
        // Pausing before the click, not after it, keeps two tapTab calls in a row 300 ms apart on
        // the looper's clock.
        pause();
        activity.findViewById(id).performClick();
        // Runs what the click posted, such as the page change and the underline and button
        // updates, before the caller asserts.
        AppHost.idle();
    }

    /** Opens the drawer with the toolbar's button and taps a row. */
    private static void openDrawerRow(FileManagerActivity activity, int row) {
        // The pause after the row lets the destination's delayed work run; calling tapDrawerRow
        // alone skips it, which eachDrawerRowOpensItsDestination relies on to leave Browse early.
        tapDrawerRow(activity, row);
        pause();
    }

    /** The same, with no time passing after the tap. */
    private static void tapDrawerRow(FileManagerActivity activity, int row) {
        // Clicking android.R.id.home reaches the activity's options-item handling the way the
        // toolbar's navigation button does, and that opens the drawer here.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        AppHost.idle();
        ListView list = activity.findViewById(R.id.lv_navigation);
        // performItemClick needs a row view; getView with a null convertView inflates a new one,
        // and the row index serves as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AppHost.idle();
    }

    private static int drawerTitleColor(FileManagerActivity activity, int row) {
        ListView list = activity.findViewById(R.id.lv_navigation);
        // Builds a fresh row view, so the colour reflects the adapter's current selection and not
        // a recycled view.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_title)).getCurrentTextColor();
    }

    private static Fragment mainFragment(FileManagerActivity activity) {
        // Drawer destinations are swapped into the rlt_chanel_content container, so the fragment
        // found there is the one on screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.rlt_chanel_content);
    }

    /** The file names the current screen shows, top to bottom. */
    private static String shown(FileManagerActivity activity) {
        StringBuilder names = new StringBuilder();
        for (String text : AppHost.visibleTexts(mainFragment(activity).getView())) {
            // Only texts ending in .mp3 count; with the two songs this gives "beta.mp3 alpha.mp3",
            // and callers count entries by splitting on a space.
            if (text.endsWith(".mp3")) {
                names.append(names.length() > 0 ? " " : "").append(text);
            }
        }
        return names.toString();
    }

    private void song(String name, long modified) throws Exception {
        File file = new File(storage.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        // Set after the stream is closed, because writing would refresh the time; alpha at
        // 1_600_000_000_000 ends up newer than beta at 1_500_000_000_000.
        file.setLastModified(modified);
    }

    /**
     * Returns the first direct child whose visible texts include the text, and otherwise fails
     * with every text the group showed.
     */
    private static View childWithText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (AppHost.visibleTexts(group.getChildAt(i)).contains(text)) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + AppHost.visibleTexts(group));
    }

    @Test
    public void theThreeTabsShowTheirPages() throws Exception {
        FileManagerActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.vp_channel);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Folders", activity.getSupportActionBar().getTitle().toString());
        assertNotNull(AppHost.findText(activity.getWindow().getDecorView(), "Menu"));

        tapTab(activity, R.id.btn_network);
        // Pages run Phone 0, Library 1, Network 2; the add button shows on Network and is hidden
        // again on Library.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.network_underline).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_add).getVisibility());

        tapTab(activity, R.id.btn_library);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.library_underline).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_add).getVisibility());

        tapTab(activity, R.id.btn_phone);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.phone_underline).getVisibility());

        // Rebuilt as after a rotation, on the Network page: Back there closes the app.
        tapTab(activity, R.id.btn_network);
        // recreate destroys and rebuilds the activity, so the old reference is stale and
        // getInstance fetches the new one.
        activity.recreate();
        AppHost.idle();
        activity = FileManagerActivity.getInstance();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchFiltersTheCurrentScreenAndClosingItRestoresTheList() throws Exception {
        song("alpha.mp3", 1_600_000_000_000L);
        song("beta.mp3", 1_500_000_000_000L);
        FileManagerActivity activity = start();
        // Row 3 is Music (AudioFragment in the destination table below), the screen that lists the
        // .mp3 files.
        openDrawerRow(activity, 3);
        assertEquals(2, shown(activity).split(" ").length);

        SearchView search = activity.mSearchView;
        // Expanding the view first lets setQuery with true submit the query to the current screen.
        search.setIconified(false);
        search.setQuery("alp", true);
        AppHost.idle();
        assertEquals("alpha.mp3", shown(activity));

        // The close button first clears the query, then closes the search.
        View close = search.findViewById(androidx.appcompat.R.id.search_close_btn);
        close.performClick();
        close.performClick();
        AppHost.idle();
        assertTrue(search.isIconified());
        // Both songs are back once the search has closed.
        assertEquals(2, shown(activity).split(" ").length);
    }

    @Test
    public void aSortChoiceReordersTheCurrentScreen() throws Exception {
        song("alpha.mp3", 1_600_000_000_000L);
        song("beta.mp3", 1_500_000_000_000L);
        FileManagerActivity activity = start();
        openDrawerRow(activity, 3);
        // By name, newest name first (the stored order is descending).
        assertEquals("beta.mp3 alpha.mp3", shown(activity));

        // The sort action opens a dialog fragment tagged "OptionMenuPopup" whose list holds the
        // sort choices.
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        AppHost.idle();
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("OptionMenuPopup");
        ListView rows = popup.getDialog().findViewById(R.id.lv_popup_menu);
        childWithText(rows, "Date").performClick();
        AppHost.idle();
        // Choosing a row dismisses the popup as well as applying the order.
        assertFalse(popup.isAdded());
        // Date order puts the newer alpha (1_600_000_000_000) ahead of beta (1_500_000_000_000),
        // the reverse of the name order.
        assertEquals("alpha.mp3 beta.mp3", shown(activity));
    }

    @Test
    public void eachDrawerRowOpensItsDestination() throws Exception {
        FileManagerActivity activity = start();
        assertTrue(mainFragment(activity) instanceof HomeFragment);
        Class<?>[] destinations = {VideoFragment.class, AudioFragment.class, BrowseFragment.class,
                DriveFragment.class, DownloadFragment.class, PhoneFragment.class};
        String[] titles = {"All videos", "Music", "Browse", "Sd card", "Downloads", "Phone"};
        // Row i + 2 opens destinations[i], so rows 2 to 7 are the six destinations, row 1 is
        // Folders and row 8 is settings.
        for (int i = 0; i < destinations.length; i++) {
            openDrawerRow(activity, i + 2);
            assertEquals(destinations[i], mainFragment(activity).getClass());
            assertEquals(titles[i], activity.getSupportActionBar().getTitle().toString());
            // the open destination's row is marked, and rows are as tall as their layout says
            assertNotEquals(drawerTitleColor(activity, 1), drawerTitleColor(activity, i + 2));
        }
        ListView list = activity.findViewById(R.id.lv_navigation);
        // pxFromDp converts 48 dp to pixels for this density, rounded to match the int layout
        // height.
        assertEquals(Math.round(LayoutUtils.pxFromDp(activity, 48)), list.getAdapter().getView(1, null, list).getLayoutParams().height);
        // Browse left at once, before its delayed menu set-up has run.
        tapDrawerRow(activity, 4);
        // Row 1 is tapped while Browse's delayed work is still pending, and the title must still
        // become Folders.
        openDrawerRow(activity, 1);
        assertEquals("Folders", activity.getSupportActionBar().getTitle().toString());
        // Row 8 starts SettingsActivity as a separate activity; getNextStartedActivity returns the
        // intent Robolectric recorded.
        openDrawerRow(activity, 8);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theUpgradeOfferShowsOnceItIsDue() throws Exception {
        // The threshold of seen counts after which the offer is due.
        PreferenceUtils.getInstance().saveStandardCount(RuntimeEnvironment.getApplication(), 2);
        FileManagerActivity activity = start();
        tapTab(activity, R.id.btn_library);
        // Nothing is shown on the Library tap; the due offer appears on returning to Phone.
        assertNull(ShadowDialog.getLatestDialog());

        tapTab(activity, R.id.btn_phone);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertTrue(AppHost.visibleTexts(offer.getWindow().getDecorView()).contains("Get PlayerXtreme Pro"));
        // On a dense screen the buttons' text is the dimension's size, scaled once.
        float size = activity.getResources().getDimension(R.dimen.dialog_btn_size);
        // getDimension already returns pixels; the 0.5 tolerance absorbs rounding in the button's
        // text size.
        assertEquals(size, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getTextSize(), 0.5f);
        // The positive button leads to a second dialog fragment tagged "LoyalityOfferDialog".
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        DialogFragment loyalty = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LoyalityOfferDialog");
        loyalty.getView().findViewById(R.id.btn_yes).performClick();
        AppHost.idle();
        assertTrue(PreferenceUtils.getInstance().isReviewPending(activity));
        // The started activity's intent carries the store intent in EXTRA_INTENT, and that inner
        // intent holds the link.
        Intent store = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=xmw.app.playerxtreme", store.getDataString());

        // With rating on, the review request comes next, its buttons sized alike.
        PreferenceUtils.getInstance().saveRatingOn(activity, 1);
        // A Library tap and then a Phone tap let the offer check run again, this time with rating
        // on.
        tapTab(activity, R.id.btn_library);
        tapTab(activity, R.id.btn_phone);
        AlertDialog review = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.visibleTexts(review.getWindow().getDecorView()).contains("Review"));
        assertEquals(size, review.getButton(DialogInterface.BUTTON_POSITIVE).getTextSize(), 0.5f);
    }
}
