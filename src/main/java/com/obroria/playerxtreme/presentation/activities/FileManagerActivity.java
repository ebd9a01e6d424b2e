package com.obroria.playerxtreme.presentation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obroria.playerxtreme.Constants;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bl.CodeUtils;
import com.obroria.playerxtreme.model.bl.PreferenceBL;
import com.obroria.playerxtreme.model.bo.Folder;
import com.obroria.playerxtreme.model.bo.NavItem;
import com.obroria.playerxtreme.model.bo.PopupMenuItem;
import com.obroria.playerxtreme.presentation.OptionMenuPopup;
import com.obroria.playerxtreme.presentation.adapters.NavigationListAdapter;
import com.obroria.playerxtreme.presentation.fragments.AbstractFragment;
import com.obroria.playerxtreme.presentation.fragments.AudioFragment;
import com.obroria.playerxtreme.presentation.fragments.BlueIconGridFragment;
import com.obroria.playerxtreme.presentation.fragments.BrowseFragment;
import com.obroria.playerxtreme.presentation.fragments.DownloadFragment;
import com.obroria.playerxtreme.presentation.fragments.DriveFragment;
import com.obroria.playerxtreme.presentation.fragments.HomeFragment;
import com.obroria.playerxtreme.presentation.fragments.LibraryFragment;
import com.obroria.playerxtreme.presentation.fragments.PhoneFragment;
import com.obroria.playerxtreme.presentation.fragments.VideoFragment;
import com.obroria.playerxtreme.presentation.interfaces.PopupMenuItemInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a toolbar with search and sort, a navigation drawer and one main fragment
 * (HomeFragment first). Screens put over the main fragment ("view all", stream, USB) go on the
 * back stack with the entry name equal to their tag.
 */
public class FileManagerActivity extends BaseActivity implements PopupMenuItemInterface, AdapterView.OnItemClickListener {
    private static final String TAG = "FileManagerActivity";
    /**
     * Every main fragment is added with this tag; onCreate finds it again by this tag after a
     * restore.
     */
    private static final String MAIN_FRAGMENT_TAG = "MainFragment";

    // Drawer rows; row 0 is the header.
    private static final int NAV_HOME = 1;
    private static final int NAV_VIDEOS = 2;
    private static final int NAV_MUSIC = 3;
    private static final int NAV_BROWSE = 4;
    private static final int NAV_SD_CARD = 5;
    private static final int NAV_DOWNLOADS = 6;
    private static final int NAV_PHONE = 7;
    private static final int NAV_SETTINGS = 8;

    /**
     * The latest created main screen. It is kept after the activity is destroyed, because adapters
     * reach it from background callbacks only to run on the UI thread.
     */
    private static FileManagerActivity instance = null;

    /**
     * Null until the first onCreateOptionsMenu, so the checks below treat null as no open search.
     */
    public SearchView mSearchView = null;

    private DrawerLayout drawerLayout = null;
    private ListView lvNavigation = null;
    private NavigationListAdapter navigationListAdapter = null;

    // Toolbar menu flags, set by the fragments and applied in onPrepareOptionsMenu.
    private boolean hideAllMenu = false;
    private boolean menuEnabled = true;
    private boolean libraryMenuEnabled = false;
    private boolean libraryMenuShown = false;

    /**
     * Null before the first onCreate; after that, the latest screen, even once it is destroyed.
     */
    public static FileManagerActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_file_manager);
        initToolbar();
        hideAddButton();
        initNavigationDrawer();

        if (savedInstanceState == null) {
            // Only on a fresh start. After a restore the fragment manager has already put the main
            // fragment back, and adding another would stack two.
            showMainFragment(HomeFragment.newInstance(), NAV_HOME);
        } else {
            // The fragment manager restored the main fragment; only the back-press target is lost.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG);
            if (fragment instanceof AbstractFragment) {
                setAbstractFragment((AbstractFragment) fragment);
            }
        }
    }

    private void initNavigationDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        lvNavigation = findViewById(R.id.lv_navigation);

        // Rows are added in NAV_* order. openNavItem switches on the row position, so changing the
        // order changes which screen each row opens.
        List<NavItem> navItems = new ArrayList<>();
        // Row 0 is the header, which shows its item's title.
        navItems.add(new NavItem(-1, getString(R.string.app_name), false));
        navItems.add(new NavItem(R.drawable.menu_icon, "Home", false));
        navItems.add(new NavItem(R.drawable.ic_video, "All videos", false));
        navItems.add(new NavItem(R.drawable.ic_audio, "Music", false));
        navItems.add(new NavItem(R.drawable.arrow_icon, "Browse", false));
        navItems.add(new NavItem(R.drawable.ic_usb, "SD card", false));
        navItems.add(new NavItem(R.drawable.ic_download_sub, "Downloads", false));
        navItems.add(new NavItem(R.drawable.cell_icon_play_line, "Phone", false));
        navItems.add(new NavItem(R.drawable.cell_wheel, "Settings", false));

        navigationListAdapter = new NavigationListAdapter(this, R.layout.layout_nav_menu_item, navItems);
        navigationListAdapter.setSelectedPosition(NAV_HOME);
        lvNavigation.setAdapter(navigationListAdapter);
        lvNavigation.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        drawerLayout.closeDrawer(GravityCompat.START);
        openNavItem(position);
    }

    /**
     * Positions with no case, such as the header row 0, do nothing.
     */
    private void openNavItem(int position) {
        switch (position) {
            case NAV_HOME:
                showMainFragment(HomeFragment.newInstance(), NAV_HOME);
                break;
            case NAV_VIDEOS:
                // VideoFragment lists every video under the given path: here the device storage.
                showMainFragment(VideoFragment.newInstance("All videos", Constants.EXTERNAL_PUBLIC_DIRECTORY), NAV_VIDEOS);
                break;
            case NAV_MUSIC:
                showMainFragment(AudioFragment.newInstance(), NAV_MUSIC);
                break;
            case NAV_BROWSE:
                showMainFragment(BrowseFragment.newInstance(), NAV_BROWSE);
                break;
            case NAV_SD_CARD:
                showMainFragment(DriveFragment.newInstance(), NAV_SD_CARD);
                break;
            case NAV_DOWNLOADS:
                showMainFragment(DownloadFragment.newInstance(), NAV_DOWNLOADS);
                break;
            case NAV_PHONE:
                showMainFragment(PhoneFragment.newInstance(), NAV_PHONE);
                break;
            case NAV_SETTINGS:
                // Settings opens as its own activity; the main fragment and the drawer selection
                // stay as they were.
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }

    /**
     * Puts the fragment in place of the current main fragment and makes it the back-press target.
     * Screens put over the old one are dropped first, and the menu flags start from their defaults
     * until the new fragment sets its own.
     */
    private void showMainFragment(AbstractFragment fragment, int navPosition) {
        Log.v(TAG, "showMainFragment " + fragment.getClass().getSimpleName());
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Runs before the pop, so the screen the search was on still gets onSearchClose.
        resetActionBar();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // Drops every screen put over the main fragment at once. Immediate, so the replace
            // below starts from the bare main fragment.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // The outgoing home screen frees its browser before it is replaced.
        if (abstractFragment instanceof HomeFragment) {
            ((HomeFragment) abstractFragment).releaseBrowser();
        }
        hideAllMenu = false;
        menuEnabled = true;
        libraryMenuEnabled = false;
        libraryMenuShown = false;
        hideAddButton();

        fragmentManager.beginTransaction().replace(R.id.rlt_chanel_content, fragment, MAIN_FRAGMENT_TAG).commit();
        // Set right away although the commit runs later, so back and toolbar actions already reach
        // the new fragment.
        setAbstractFragment(fragment);

        navigationListAdapter.setSelectedPosition(navPosition);
        navigationListAdapter.notifyDataSetChanged();
        // Rebuilds the toolbar with the flags just reset.
        invalidateOptionsMenu();
    }

    /**
     * The fragment that search and sort act on: the top screen put over the main fragment when
     * there is one (its back-stack entry name is its tag), else the main fragment.
     */
    private AbstractFragment getCurrentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            // A screen pushed under an entry name other than its tag is not found here, so search
            // and sort fall back to the main fragment.
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(count - 1).getName());
            if (fragment instanceof AbstractFragment) {
                return (AbstractFragment) fragment;
            }
        }
        return abstractFragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.appbar, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (mSearchView == null) {
            mSearchView = (SearchView) searchItem.getActionView();
            initSearchView();
        } else {
            // The menu is rebuilt on every invalidate; the same search view is kept so an open
            // search and its query survive.
            searchItem.setActionView(mSearchView);
        }
        return true;
    }

    private void initSearchView() {
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                AbstractFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    fragment.onSearchSubmit(query);
                }
                // A submit clears focus, so the keyboard closes and the query stays shown.
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // False leaves typing to the view: only a submit reaches the fragment.
                return false;
            }
        });
        mSearchView.setOnCloseListener(() -> {
            AbstractFragment fragment = getCurrentFragment();
            if (fragment != null) {
                fragment.onSearchClose();
            }
            // False lets the search view collapse as usual.
            return false;
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // hideAllMenu overrides the other flags. The library actions need both libraryMenuEnabled
        // and libraryMenuShown.
        boolean showMenu = !hideAllMenu && menuEnabled;
        boolean showLibrary = !hideAllMenu && libraryMenuEnabled && libraryMenuShown;
        menu.findItem(R.id.action_search).setVisible(showMenu);
        menu.findItem(R.id.action_sort).setVisible(showMenu);
        menu.findItem(R.id.action_select).setVisible(showLibrary);
        menu.findItem(R.id.action_new_folder).setVisible(showLibrary);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onHomeButtonPressed();
            return true;
        } else if (id == R.id.action_sort) {
            showSortPopup();
            return true;
        } else if (id == R.id.action_select) {
            // Select and new folder act only on the home screen; elsewhere the tap is still
            // consumed.
            if (abstractFragment instanceof HomeFragment) {
                HomeFragment homeFragment = (HomeFragment) abstractFragment;
                Fragment page = homeFragment.getCurrentFragment();
                // A second tap leaves selection mode.
                boolean selecting = page instanceof LibraryFragment && ((LibraryFragment) page).isSelectionFlag();
                // Any page other than a LibraryFragment counts as not selecting, so the tap turns
                // selection on.
                homeFragment.setSelectionFlag(!selecting);
            }
            return true;
        } else if (id == R.id.action_new_folder) {
            if (abstractFragment instanceof HomeFragment) {
                ((HomeFragment) abstractFragment).newItemInserted();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the sort popup with the stored choices checked; a change ends in the current
     * fragment's refreshOnSort (onSortOptionsChanged).
     */
    private void showSortPopup() {
        String sortType = PreferenceBL.getInstance().getSortType(this);
        boolean ascending = PreferenceBL.getInstance().getAscending(this);
        List<PopupMenuItem> items = new ArrayList<>();
        // The titles must equal the sort keys, ignoring case: the popup checks the rows by title.
        items.add(new PopupMenuItem(R.id.action_sort_name, "Name", View.VISIBLE, "name".equalsIgnoreCase(sortType)));
        items.add(new PopupMenuItem(R.id.action_sort_date, "Date", View.VISIBLE, "date".equalsIgnoreCase(sortType)));
        items.add(new PopupMenuItem(R.id.action_sort_size, "Size", View.VISIBLE, "size".equalsIgnoreCase(sortType)));
        // Ascending and Descending are built from one flag, so exactly one of them is checked.
        items.add(new PopupMenuItem(R.id.action_sort_folder_ascending, "Ascending", View.VISIBLE, ascending));
        items.add(new PopupMenuItem(R.id.action_sort_folder_descending, "Descending", View.VISIBLE, !ascending));
        items.add(new PopupMenuItem(R.id.action_sort_folder_first, "Folders first", View.VISIBLE,
                PreferenceBL.getInstance().getFolderFirst(this)));
        OptionMenuPopup.getInstance(items, this).show(getSupportFragmentManager(), "OptionMenuPopup");
    }

    @Override
    public void onSortOptionsChanged() {
        AbstractFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.refreshOnSort();
        }
    }

    @Override
    public void onViewSelected() {
        // The sort popup built here has no view row, so nothing calls this.
    }

    @Override
    void onHomeButtonPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Back closes, in turn: the drawer, an open search, a screen put over the main fragment, then
     * whatever the main fragment steps back through. At its root the main fragment closes the app.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        // An open search is closed first, and the screen and its back stack are left as they are.
        if (mSearchView != null && !mSearchView.isIconified()) {
            resetActionBar();
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // Immediate, so the count read next already reflects the pop.
            fragmentManager.popBackStackImmediate();
            // The main fragment was not paused under the popped screen, so its title and menu are
            // put back by hand, as the fragments do for their own children.
            if (fragmentManager.getBackStackEntryCount() == 0 && abstractFragment != null && abstractFragment.isAdded()) {
                abstractFragment.onResume();
            }
            return;
        }
        // True means the fragment stepped back one level itself. False falls through to super,
        // which leaves the screen.
        if (abstractFragment instanceof HomeFragment) {
            if (((HomeFragment) abstractFragment).backButtonPressed()) {
                return;
            }
        } else if (abstractFragment instanceof BlueIconGridFragment) {
            if (((BlueIconGridFragment) abstractFragment).populateParentData()) {
                return;
            }
        } else if (abstractFragment instanceof PhoneFragment) {
            // Both outcomes end the press here: a popped child stays on this screen, and at the
            // root the activity finishes.
            if (!((PhoneFragment) abstractFragment).popChild()) {
                finish();
            }
            return;
        }
        super.onBackPressed();
    }

    public void setHideAllMenu(boolean hideAllMenu) {
        // These flags take effect at the next invalidateOptionsMenu, through onPrepareOptionsMenu.
        this.hideAllMenu = hideAllMenu;
    }

    public void enableMenu(boolean enable) {
        this.menuEnabled = enable;
    }

    public void enableLibraryMenu(boolean enable) {
        this.libraryMenuEnabled = enable;
    }

    public void showLibraryMenu(boolean show) {
        this.libraryMenuShown = show;
    }

    /**
     * Closes an open search (its fragment gets onSearchClose) and puts the drawer button back.
     */
    public void resetActionBar() {
        // Only an expanded search is cleared. The query is emptied without being submitted.
        if (mSearchView != null && !mSearchView.isIconified()) {
            mSearchView.setQuery("", false);
            mSearchView.setIconified(true);
        }
        displayHomeButton(true);
        invalidateOptionsMenu();
    }

    /**
     * Shows the Phone page of the home screen, where folders and files can be added to the
     * library.
     */
    public void showVideosFragment() {
        // Home is made the main screen first when another screen is shown.
        // executePendingTransactions runs the replace now, so the home fragment is attached before
        // selectSection.
        if (!(abstractFragment instanceof HomeFragment)) {
            showMainFragment(HomeFragment.newInstance(), NAV_HOME);
            getSupportFragmentManager().executePendingTransactions();
        }
        ((HomeFragment) abstractFragment).selectSection(0);
    }

    /**
     * "Open folder" on a media file: browses the folder that holds it.
     */
    public void onFolderOpen(String mediaPath) {
        String folderPath = CodeUtils.getParentDirectoryPath(mediaPath);
        Folder folder = CodeUtils.getFolderFromPath(CodeUtils.getFileNameFromPath(folderPath), folderPath);
        BrowseFragment browseFragment = BrowseFragment.newInstance(folder);
        browseFragment.populateFolderNavigation(folder);
        // Shown as the Browse main screen, so the drawer marks Browse and any screens on top are
        // dropped.
        showMainFragment(browseFragment, NAV_BROWSE);
    }

    /**
     * The Phone page's entries: 1 videos, 2 music, 3 browse.
     */
    public void changeFragmentForPhoneSelection(int selection) {
        // Any other value does nothing.
        switch (selection) {
            case 1:
                openNavItem(NAV_VIDEOS);
                break;
            case 2:
                openNavItem(NAV_MUSIC);
                break;
            case 3:
                openNavItem(NAV_BROWSE);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 143 is the media read request of the Phone page's Grant button; the shown screen reloads
        // now that it may read.
        if (requestCode == 143 && abstractFragment != null && abstractFragment.isAdded()) {
            abstractFragment.onResume();
        }
    }
}
