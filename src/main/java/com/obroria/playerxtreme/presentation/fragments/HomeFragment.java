/*
 * Hosts a three-page ViewPager (phone videos at position 0, library at 1, network at 2) driven by
 * its own strip of three buttons with underlines. The inner adapter caches each child page in a
 * field of this fragment. Search, sort, back, resume and selection calls are forwarded to the
 * child at the pager's current position or to a named cached child. Each page change recolours the
 * buttons, shows one underline, toggles the activity's add button and re-runs the newly selected
 * child's onResume. Tab clicks are throttled by a flag that a Handler resets after 200 ms, and
 * this fragment's own list refresh reloads every video from DBHandler.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obroria.playerxtreme.Constants;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bo.Folder;
import com.obroria.playerxtreme.model.util.PreferenceUtils;
import com.obroria.playerxtreme.presentation.activities.BaseActivity;
import com.obroria.playerxtreme.presentation.activities.FileManagerActivity;

/**
 * Home fragment will have three interactive buttons on top.
 */
public class HomeFragment extends FolderNavigationFragment{
    /**
     * Also used as the name of the root folder built in initializeRootFolder.
     */
    private static final String TAG = "HomeFragment";
    Button libraryButton,phoneButton,networkButton;
    ImageView libraryUnderline,phoneUnderline,networkUnderline;
    private VideosFragment phoneFragment=null;
    private LibraryFragment libraryFragment=null;
    private NetworkFragment networkFragment=null;
    /**
     * Both the pager and its adapter stay null until onCreateView, which is why the getters below
     * check them before use.
     */
    private ViewPager vpChannel=null;
    private ChannelPagerAdapter mAdapter=null;
    /**
     * Cleared for 200 ms after any strip button click, so that clicks landing in that window do
     * nothing; enableTabSelection sets it back.
     */
    private boolean tabEnabled = true;

    public static  HomeFragment newInstance()
    {
        return new HomeFragment();
    }

    /**
     * The overwrite argument is not used; the existing adapter is just refreshed.
     */
    @Override
    protected void refreshListViewAdapter(boolean overwrite) {
        itemListAdapter.refreshAdapter();
    }

    public void newItemInserted(){
        libraryFragment.createNewFolder();
    }

    /**
     * Does nothing until the pager has created the library page.
     */
    public void refreshLibrary()
    {
        if(libraryFragment!=null)
        {
            libraryFragment.refreshLibrary();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_channel_home,container,false);
        vpChannel = view.findViewById(R.id.vp_channel);
        // With three pages, a limit of 2 keeps every page alive from any position; from page 0,
        // for example, pages 1 and 2 are both retained, so the cached child fields stay attached.
        vpChannel.setOffscreenPageLimit(2);
        mAdapter  = new ChannelPagerAdapter(getChildFragmentManager());
        vpChannel.setAdapter(mAdapter);
        ((FileManagerActivity)context).setActionBarTitle("LIBRARY");
        // The buttons and underlines must be looked up here, before the page listener below can
        // use them.
        initTabStripButtons(view);
        vpChannel.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 1 is the library, 0 is the phone and anything else is the network page;
                // only the network page shows the add button. The selected child's onResume is
                // called directly so it runs its resume logic again, since moving between pages
                // that are already kept alive does not trigger a lifecycle resume.
                if(position==1){
                    networkButton.setTextColor(context.getResources().getColor(R.color.unselected_tab_color));
                    libraryButton.setTextColor(context.getResources().getColor(R.color.selected_tab_color));
                    phoneButton.setTextColor(context.getResources().getColor(R.color.unselected_tab_color));
                    libraryUnderline.setVisibility(View.VISIBLE);
                    phoneUnderline.setVisibility(View.GONE);
                    networkUnderline.setVisibility(View.GONE);
                    ((BaseActivity)context).hideAddButton();
                    if(libraryFragment!=null)
                    libraryFragment.onResume();
                }
                else if(position==0){
                    networkButton.setTextColor(context.getResources().getColor(R.color.unselected_tab_color));
                    libraryButton.setTextColor(context.getResources().getColor(R.color.unselected_tab_color));
                    phoneButton.setTextColor(context.getResources().getColor(R.color.selected_tab_color));
                    ((BaseActivity)context).hideAddButton();
                    libraryUnderline.setVisibility(View.GONE);
                    phoneUnderline.setVisibility(View.VISIBLE);
                    networkUnderline.setVisibility(View.GONE);
                    if(phoneFragment!=null)
                    phoneFragment.onResume();
                }
                else{
                    networkButton.setTextColor(context.getResources().getColor(R.color.selected_tab_color));
                    libraryButton.setTextColor(context.getResources().getColor(R.color.unselected_tab_color));
                    phoneButton.setTextColor(context.getResources().getColor(R.color.unselected_tab_color));
                    ((BaseActivity)context).showAddButton();
                    libraryUnderline.setVisibility(View.GONE);
                    phoneUnderline.setVisibility(View.GONE);
                    networkUnderline.setVisibility(View.VISIBLE);
                    if(networkFragment!=null)
                    networkFragment.onResume();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        return view;
    }

    /**
     * new Handler() binds to the calling thread's looper, which is the main thread here because
     * this is only called from click listeners.
     */
    private void delayTabSelection() {
        tabEnabled = false;
        new Handler().postDelayed(enableTabSelection,200);
    }

    private Runnable enableTabSelection = new Runnable() {
        @Override
        public void run() {
            tabEnabled = true;
        }
    };

    /**
     * Animates to the page, and onPageSelected then updates the strip; unlike the strip buttons,
     * this path ignores tabEnabled.
     */
    public void selectSection(int pos){
        vpChannel.setCurrentItem(pos,true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initializeRootFolder() {
        // The root folder sits at the external storage path, and browsing starts there.
        rootFolder = new Folder(TAG, Constants.externalStoragePath);
        currentFolder=rootFolder;
    }

    /**
     * Returns 0, the phone page, before the view exists.
     */
    public int getCurrentItemFromVp(){
        if(vpChannel!=null)
        return vpChannel.getCurrentItem();
        return 0;
    }

    /**
     * Each page is cast to AbstractFragment, so all three child types must extend it.
     */
    @Override
    public void onSearchSubmit(String query) {
        Fragment fragment = getCurrentFragment();
        if(fragment!=null)
        {
            ((AbstractFragment)fragment).onSearchSubmit(query);
        }
    }

    @Override
    public void onSearchClose() {
        Fragment fragment = getCurrentFragment();
        if(fragment!=null)
        {
            ((AbstractFragment)fragment).onSearchClose();
        }
    }

    /**
     * Pull-to-refresh replaces the list with every video from the database (the true flag is
     * passed on to setItemList). The spinner is then hidden on a fixed 500 ms delay, not when
     * loading finishes.
     */
    @Override
    protected void manageRefreshListener() {
        swipeContainer.setOnRefreshListener(() -> {
            itemListAdapter.notifyDataSetChanged();
            itemListAdapter.setItemList(DBHandler.getInstance().getAllVideos(context),true);
            itemListAdapter.refreshAdapter();
            new Handler().postDelayed(() -> {
                swipeContainer.setRefreshing(false);
            },500);
        });
    }

    /**
     * The title is set here and again in onCreateView.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((FileManagerActivity)activity).setActionBarTitle("LIBRARY");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The visible child is resumed again once the pager has laid out and resumed its pages,
        // so that it, not the last page to resume, names the toolbar.
        vpChannel.post(() -> {
            resumeCurrentFragment();
        });
    }

    /**
     * Only the network page holds a browser to release, and only once it has been created.
     */
    @Override
    public void releaseBrowser() {
        if(networkFragment!=null){
            networkFragment.releaseBrowser();
        }
    }

    /**
     * The page comes from the adapter's getItem, which hands back the cached instance for that
     * position.
     */
    @Override
    public Fragment getCurrentFragment() {
        if(mAdapter!=null&&vpChannel!=null){
            return mAdapter.getItem(vpChannel.getCurrentItem());
        }
        return null;
    }

    /**
     * Uses the same lookup as getCurrentFragment, but only for the purpose of calling the child's
     * onResume directly.
     */
    private void resumeCurrentFragment() {
        Fragment fragment=null;
        if(mAdapter!=null&&vpChannel!=null){
            fragment = mAdapter.getItem(vpChannel.getCurrentItem());
        }
        if(fragment!=null){
            fragment.onResume();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resumeCurrentFragment();
    }

    public void setSelectionFlag(boolean selectionFlag){
        if(libraryFragment!=null)
            libraryFragment.setSelectionFlag(selectionFlag);
    }

    /**
     * Returns true when back was consumed inside the pager, and false before the view exists. On
     * the library page, an active selection mode is cleared first and the list is redrawn, so a
     * second back press is needed to pop a folder. The other pages just pop their own child stack.
     */
    public boolean backButtonPressed() {
        boolean result = false;
        if(vpChannel!=null){
            if(vpChannel.getCurrentItem()==0){
                if(phoneFragment!=null){
                    result = phoneFragment.popChild();
                }
            }
            else if(vpChannel.getCurrentItem()==1){
                if(libraryFragment!=null && libraryFragment.isSelectionFlag()){
                    libraryFragment.setSelectionFlag(false);
                    libraryFragment.notifyAdapter();
                    result = true;
                }else {
                    result = libraryFragment.popChild();
                }
            }
            else{
                result = networkFragment.popChild();
            }
        }
        return result;
    }

    /**
     * Serves the three fixed pages; the position-to-type mapping here must match the one in
     * onPageSelected and backButtonPressed.
     */
    public class ChannelPagerAdapter extends FragmentStatePagerAdapter {
        public ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each page's instance is cached in a field of the outer fragment and reused while it is
         * still attached. It is rebuilt once its activity or host is gone.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0:
                    if (phoneFragment == null || phoneFragment.getActivity() == null || phoneFragment.getHost() == null) {
                        phoneFragment = VideosFragment.newInstance();
                    }
                    return phoneFragment;
                case 2:
                    if (networkFragment == null || networkFragment.getActivity() == null || networkFragment.getHost()==null) {
                        networkFragment = NetworkFragment.newInstance();
                    }
                    return networkFragment;
                case 1:
                    if (libraryFragment == null || libraryFragment.getActivity() == null || libraryFragment.getHost() == null) {
                        libraryFragment = LibraryFragment.newInstance();
                    }
                    return libraryFragment;
            }
            // Reached only for positions outside 0 to 2, which getCount keeps the pager from
            // requesting.
            return null;
        }

        /**
         * Every page the pager shows is cached too, since one that the child manager restored
         * from saved state does not come from getItem.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Super returns either a fragment restored by the child manager or one built by
            // getItem; the casts below rely on each position always holding the same type.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            switch (position){
                case 0:
                    phoneFragment = (VideosFragment) fragment;
                    break;
                case 2:
                    networkFragment = (NetworkFragment) fragment;
                    break;
                case 1:
                    libraryFragment = (LibraryFragment) fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Gives generic titles, so position 0 reads "OBJECT 1".
            return "OBJECT " + (position + 1);
        }

        @Override
        public int getCount() {
            // Fixed at three, one page for each strip button.
            return 3;
        }
    }

    /**
     * Each button works the same way: it is ignored while tabEnabled is false, then it increments
     * the seen-video count, asks the activity to show its upgrade dialog and moves the pager,
     * which fires onPageSelected to restyle the strip.
     */
    public void initTabStripButtons(View view){
        libraryButton = view.findViewById(R.id.btn_library);
        libraryUnderline = view.findViewById(R.id.library_underline);
        libraryButton.setOnClickListener(v -> {
            if (tabEnabled) {
                delayTabSelection();
                PreferenceUtils.getInstance().increaseSeenVideoCount(context);
                ((FileManagerActivity) context).showUpgradeDialog();
                vpChannel.setCurrentItem(1);
            }
        });
        phoneButton = view.findViewById(R.id.btn_phone);
        phoneUnderline = view.findViewById(R.id.phone_underline);
        phoneButton.setOnClickListener(v -> {
            if (tabEnabled) {
                delayTabSelection();
                PreferenceUtils.getInstance().increaseSeenVideoCount(context);
                ((FileManagerActivity) context).showUpgradeDialog();
                vpChannel.setCurrentItem(0);
            }
        });
        networkButton = view.findViewById(R.id.btn_network);
        networkUnderline = view.findViewById(R.id.network_underline);
        networkButton.setOnClickListener(v -> {
            if (tabEnabled) {
                delayTabSelection();
                PreferenceUtils.getInstance().increaseSeenVideoCount(context);
                ((FileManagerActivity) context).showUpgradeDialog();
                vpChannel.setCurrentItem(2);
            }
        });
    }

    /**
     * Runs this fragment's own sort refresh first, then that of the visible child.
     */
    @Override
    public void refreshOnSort() {
        super.refreshOnSort();
        AbstractFragment fragment = (AbstractFragment) getCurrentFragment();
        if(fragment != null)
        {
            fragment.refreshOnSort();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
