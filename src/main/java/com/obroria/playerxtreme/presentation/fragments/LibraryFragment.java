/*
 * Shows the user's media library as a grid of items read from the database, and lets the user
 * select items to play, move into a library folder, remove from the library, or rename.
 * refreshLibrary is the single reload path: an AsyncTask fills itemsList off the main thread, then
 * on the main thread the empty view is toggled, loadLibraryMedia builds or updates the adapter,
 * and any open search is reapplied. selectionFlag, the selection strip and the adapter's own flag
 * are kept in step through setSelectionFlag. That method acts only once an adapter exists. The
 * adapter reports selection changes back through the MultipleFilesSelected callbacks, which enable
 * or disable the strip's buttons. onResume and each edit trigger a reload, and onStop cancels a
 * pending one.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obroria.playerxtreme.Constants;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bo.Folder;
import com.obroria.playerxtreme.model.bo.Item;
import com.obroria.playerxtreme.model.bo.LibraryFolder;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.util.DialogUtils;
import com.obroria.playerxtreme.model.util.FileUtils;
import com.obroria.playerxtreme.model.util.LayoutUtils;
import com.obroria.playerxtreme.model.util.MediaUtils;
import com.obroria.playerxtreme.presentation.activities.FileManagerActivity;
import com.obroria.playerxtreme.presentation.adapters.LibraryAdapter;
import com.obroria.playerxtreme.presentation.interfaces.FolderListItemSelected;
import com.obroria.playerxtreme.presentation.interfaces.LibraryFolderAdded;
import com.obroria.playerxtreme.presentation.interfaces.MultipleFilesSelected;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.videolan.medialibrary.media.MediaWrapper;

/**
 * Hosts a child browse fragment tagged "LibraryBrowse" on its child back stack; onResume and
 * popChild look it up by that tag.
 */
public class LibraryFragment extends AbstractFragment implements MultipleFilesSelected, View.OnClickListener {
    /**
     * Keeps the running load so that a new refreshLibrary call or onStop can cancel it; only the
     * latest task is referenced.
     */
    AsyncTask dataloaderTask = null;
    ProgressBar loadingIndicator = null;
    Button btnAddFolder;
    TextView addSamples;
    ImageView playButton;
    ImageView moveButton;
    ImageView deleteButton;
    ImageView renameButton;
    /**
     * Full, unfiltered result of the last completed load. Search filters read from it and
     * onSearchClose restores it. It stays null until the first load finishes.
     */
    private List<Item> itemsList;
    private LibraryAdapter libraryAdapter;
    private RecyclerView libraryList;
    private RelativeLayout rltEmpty;
    private LinearLayout selectionStrip = null;
    /**
     * True while the grid is in multi-select mode. It is only changed through setSelectionFlag, so
     * the strip and the adapter follow it.
     */
    private boolean selectionFlag = false;
    private MultipleFilesSelected onMultipleFilesSelected = null;
    private Handler handler = new Handler();

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("Detach", "Library Detached");
    }

    public MultipleFilesSelected getOnMultipleFilesSelected() {
        return onMultipleFilesSelected;
    }

    public void setOnMultipleFilesSelected(MultipleFilesSelected onMultipleFilesSelected) {
        this.onMultipleFilesSelected = onMultipleFilesSelected;
    }

    @Override
    public void refreshOnSort() {
        if (libraryAdapter != null)
            libraryAdapter.refreshAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ((FileManagerActivity) getActivity()).enableMenu(true);
        ((FileManagerActivity) getActivity()).enableLibraryMenu(true);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.layout_library_fragment, container, false);

        loadingIndicator = view.findViewById(R.id.loading_indicator);
        // Tints the spinner with the accent colour; this relies on the inherited context field
        // being set before the view is created.
        loadingIndicator.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        selectionStrip = view.findViewById(R.id.ll_selection_strip);

        rltEmpty = view.findViewById(R.id.rlt_empty_lib);
        btnAddFolder = view.findViewById(R.id.btn_add_folder);
        btnAddFolder.setOnClickListener(this);
        addSamples = view.findViewById(R.id.tv_add_sample);
        addSamples.setOnClickListener(this);
        initSelectionStripButtons(view);

        libraryList = view.findViewById(R.id.rv_media_groups);

        libraryList.setHasFixedSize(true);
        // loadLibraryMedia replaces this linear manager with a grid once the first load completes.
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(context);

        libraryList.setLayoutManager(layoutManager);


        return view;
    }

    private void initSelectionStripButtons(View view) {
        playButton = view.findViewById(R.id.btn_play);
        playButton.setOnClickListener(view1 -> {

            final List<Item> selectedItemsList = getSelectedItemsList();

            // With nothing selected the tap is ignored and selection mode stays on.
            if (selectedItemsList.size() == 0) {

                return;
            }

            // Constants.selectedPlayList is rebuilt in step with mediaWrapperList. Only MediaFile items
            // enter either list, so selected folders are skipped. Playback starts at index 0.
            Constants.selectedPlayList = new ArrayList<>();

            ArrayList<MediaWrapper> mediaWrapperList = new ArrayList<>();

            for (Item item : selectedItemsList) {
                if (item instanceof MediaFile) {
                    MediaFile mediaItem = (MediaFile) item;
                    com.obroria.playerxtreme.model.bl.MediaWrapper wrapper;
                    // Network items use their stored path directly as a URI; local paths go
                    // through FileUtils.convertLocalUri to become a playable URI.
                    if (mediaItem.isNetworkMedia()) {
                        wrapper = new com.obroria.playerxtreme.model.bl.MediaWrapper(Uri.parse(item.getPath()));
                    } else {
                        wrapper = new com.obroria.playerxtreme.model.bl.MediaWrapper(FileUtils.convertLocalUri(item.getPath()));
                    }
                    wrapper.setArtworkURL(mediaItem.getArtWorkUrl());
                    // Artwork falls back to the media info thumbnail only when the item's own
                    // artwork URL is null and media info exists.
                    if(wrapper.getArtworkURL()==null && mediaItem.getMediaInfo()!=null) {
                        wrapper.setArtworkURL(mediaItem.getMediaInfo().getThumbnail());
                    }
                    wrapper.setDisplayTitle(mediaItem.getTitle());
                    wrapper.setSize(mediaItem.getSize());
                    mediaWrapperList.add(wrapper);
                    Constants.selectedPlayList.add(item);
                }
            }
            // The whole selection opens as one playlist; the order follows the adapter's selected
            // list.
            MediaUtils.openList(context, mediaWrapperList, 0);

           setSelectionFlag(false);
        });

        moveButton = view.findViewById(R.id.btn_move);
        moveButton.setOnClickListener(view1 -> {

            final List<Item> selectedItems = getSelectedItemsList();

            if (selectedItems.size() == 0) {

                return;
            }

            // Move targets are the library's virtual folders. A null result ends selection and
            // shows a toast instead of opening the dialog.
            List<LibraryFolder> folders = DBHandler.getInstance().getAllLibraryVirtualFolders();
            if (folders == null) {
                setSelectionFlag(false);
                Toast.makeText(context, "No folder found for moving this file", Toast.LENGTH_SHORT).show();

            } else {
                MoveItemsDialog dialogFragment = MoveItemsDialog.newInstance(folders, new FolderListItemSelected() {

                    @Override
                    public void onFolderListItemSelected(LibraryFolder selectedFolder) {

                        for (int i = 0; i < selectedItems.size(); i++) {
                            final Item item = selectedItems.get(i);
                            // a folder cannot be moved into itself or into one of its own descendants
                            if (item instanceof Folder && (item.getId().equals(selectedFolder.getId()) || DBHandler.getInstance().isFolderSuperParent(item.getId(), selectedFolder))) {
                                continue;
                            }
                            // Moving is only re-parenting: the item's virtualParentID becomes the
                            // target folder's id, and the item is saved.
                            item.setVirtualParentID(selectedFolder.getId());
                            item.save();
                        }

                        // Selection ends once every item is processed; skipped folders stay where
                        // they were.
                        setSelectionFlag(false);


                    }

                    @Override
                    public void onFolderListClosed() {
                        // The grid reloads when the dialog closes, not after each item, so all
                        // moves appear together.
                        refreshLibrary();


                    }
                });
                // The dialog is shown through the activity's platform fragment manager, so the
                // inherited context must be the FileManagerActivity.
                dialogFragment.show(((FileManagerActivity) context).getFragmentManager(), "MOVE");
            }
        });

        deleteButton = view.findViewById(R.id.btn_delete);

        deleteButton.setOnClickListener(view1 -> {

            final List<Item> selectedItems = getSelectedItemsList();

            if (selectedItems.size() == 0) {

                return;
            }

            // The prompt counts selected entries, so a folder counts as one item whatever it
            // contains.
            DialogUtils.showConfirmationDialog(context, "Do you want to delete " + selectedItems.size() + " items from Library?", (dialogInterface, i) -> {

                for (int j = 0; j < selectedItems.size(); j++) {
                    Item item = selectedItems.get(j);
                    // Media files are not erased from disk. They are unmarked as library files and
                    // detached from any folder by setting the parent id to -1.
                    if (item instanceof MediaFile) {
                        item.setLibraryFile(false);
                        item.setVirtualParentID(-1);
                        item.save();
                    } else {

                        // Folders whose path does not start with "virtual" are deleted as records
                        // only. Virtual folders first have their contents released recursively.
                        if (!item.getPath().startsWith("virtual")) {
                            ((LibraryFolder) item).delete();

                        } else {
                            removeAllChildrenFromFolder((LibraryFolder) item);
                            ((LibraryFolder) item).delete();
                        }


                    }


                }
                // Leaves selection mode before reloading so the rebuilt grid starts unselected.
                setSelectionFlag(false);
                refreshLibrary();


            }, (dialogInterface, i) -> dialogInterface.dismiss());


        });

        renameButton = view.findViewById(R.id.btn_rename);
        renameButton.setOnClickListener(view1 -> {

            final List<Item> selectedItems = getSelectedItemsList();

            if (selectedItems.size() == 0) {

                return;
            }

            // Only the first selected item goes to the dialog; its callback simply leaves
            // selection mode.
            AddFolderDialog.getInstance(selectedItems.get(0), new LibraryFolderAdded() {

                @Override
                public void onFolderAdded(Item libraryFolder) {
                    setSelectionFlag(false);
                }
            }).show(getFragmentManager(), "AddFolderDialog");
        });
    }


    /**
     * Empties a virtual folder depth first. Media files directly inside are unmarked and detached
     * with parent id -1. Nested virtual folders are emptied by recursion, nested non-virtual
     * folders are deleted, and finally the folder itself is deleted. Example: virtual A holding
     * file f and virtual B, with B holding file g, ends with f and g detached, B deleted, then A
     * deleted.
     */
    public void removeAllChildrenFromFolder(LibraryFolder item) {
        List<LibraryFolder> containedFolders = DBHandler.getInstance().getAllContainedFolders(item.getId());
        List<MediaFile> mediaFiles = DBHandler.getInstance().getAllLibraryMediaFiles(item.getId());
        for (int i = 0; i < mediaFiles.size(); i++) {
            mediaFiles.get(i).setLibraryFile(false);
            mediaFiles.get(i).setVirtualParentID(-1);
            mediaFiles.get(i).save();
        }
        for (int i = 0; i < containedFolders.size(); i++) {
            if (containedFolders.get(i).getPath().startsWith("virtual")) {
                removeAllChildrenFromFolder(containedFolders.get(i));
            } else {
                containedFolders.get(i).delete();
            }
        }
        item.delete();

    }

    public void notifyAdapter() {

        if (libraryAdapter != null) {

            libraryAdapter.refreshAdapter();

        }


    }

    /**
     * The guard matters because this runs from AsyncTask callbacks that may fire after the
     * fragment has detached or before the view exists.
     */
    public void setProgressBarVisibility(int visibility) {
        if(getActivity() == null || loadingIndicator == null) return;
        loadingIndicator.setVisibility(visibility);
    }

    public void refreshLibrary() {

        // A cancelled AsyncTask receives onCancelled instead of onPostExecute, so only the newest
        // load updates the views.
        if (dataloaderTask != null) {
            dataloaderTask.cancel(true);
        }

        dataloaderTask = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setProgressBarVisibility(View.VISIBLE);
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                // Runs off the main thread and writes the shared itemsList field directly. The
                // main-thread steps read it only after this returns.
                itemsList = DBHandler.getInstance().getAllLibraryMedia();
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Runs before the activity check and only needs rltEmpty to be non-null; an empty
                // result here also ends selection mode.
                checkAndSetEmptyLibView();
                if(getActivity() == null)return;

                // May return early without hiding the spinner when the context is null.
                loadLibraryMedia();
                setProgressBarVisibility(View.GONE);


                if (libraryAdapter != null) {
                    SearchView mSearchView = ((FileManagerActivity) context).mSearchView;
                    // The search view exists only once the activity has built its menu, which a
                    // load finishing right after a rotation may come before.
                    if (mSearchView != null && !mSearchView.isIconified()) {


                        // The query is read first. The empty search then gives the adapter every
                        // item, because contains("") is true for any title. Finally the saved
                        // query is reapplied to the fresh data.
                        String query = mSearchView.getQuery().toString();
                          onSearchSubmit(""); //just to make adapter fetch lates list and update search list.
                        onSearchSubmit(query); //just to make adapter fetch lates list and update search list.

                    }

                    libraryAdapter.refreshAdapter();
                }
                // Restores the sample link's listener, which onClick removes on each tap.
                if (addSamples != null) {
                    addSamples.setOnClickListener(LibraryFragment.this);
                }
            }
        }.execute();

    }

    /**
     * Same visibility switch as the no-argument version, but it uses the caller's list and leaves
     * selection mode alone. A null list or a missing empty view changes nothing.
     */
    public void checkAndSetEmptyLibView(List<Item> itemsList) {
        if (itemsList != null && rltEmpty != null) {

            if (itemsList.size() > 0) {

                libraryList.setVisibility(View.VISIBLE);

                rltEmpty.setVisibility(View.GONE);


            } else {

                libraryList.setVisibility(View.GONE);

                rltEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * An empty library also ends selection mode, since nothing remains to select.
     */
    public void checkAndSetEmptyLibView() {
        if (itemsList != null && rltEmpty != null) {

            if (itemsList.size() > 0) {

                libraryList.setVisibility(View.VISIBLE);

                rltEmpty.setVisibility(View.GONE);


            } else {
                setSelectionFlag(false);
                libraryList.setVisibility(View.GONE);

                rltEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("MenuIssues", "Library Called Pmresume");
        // Skips everything when the fragment is not attached, since the casts and child manager
        // below need an activity.
        if(!isAdded())return;

        // With a browse child on the back stack, the child is resumed by hand and the data
        // reloaded. The library title and menu setup below are skipped.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().findFragmentByTag("LibraryBrowse").onResume();
            refreshLibrary();
            return;
        }
        if (context != null) {
            ((FileManagerActivity) context).setActionBarTitle("Library");
            ((FileManagerActivity) context).enableMenu(true);
            ((FileManagerActivity) context).enableLibraryMenu(true);
            ((FileManagerActivity) context).setHideAllMenu(false);
            ((FileManagerActivity) context).showLibraryMenu(true);
            ((FileManagerActivity) context).invalidateOptionsMenu();
        }


        // If the adapter's list size differs from the last loaded list, the adapter is emptied
        // first so old rows are not shown while the reload runs.
        if (libraryAdapter != null && libraryAdapter.getItemList() != null && itemsList != null && libraryAdapter.getItemList().size() != itemsList.size()) {
            libraryAdapter.getItemList().clear();
            libraryAdapter.notifyDataSetChanged();
        }

        refreshLibrary();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((FileManagerActivity) getActivity()).enableMenu(true);
        ((FileManagerActivity) getActivity()).enableLibraryMenu(true);
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Returns true when a child browse fragment handles back. The child first tries to move up
     * within its own folders, and only when that returns false is the child popped. Returns false
     * when no child is stacked.
     */
    public boolean popChild() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            boolean movedToParent = ((LibraryBrowseFragment) getChildFragmentManager().findFragmentByTag("LibraryBrowse")).populateParentData();

            if (!movedToParent) {
                getChildFragmentManager().popBackStack();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void loadLibraryMedia() {
        if(context == null)return;

        // Outside selection mode a new adapter gets a copy of itemsList, so filtering the
        // adapter's list never changes itemsList. The grid has 5 columns in landscape and 3
        // otherwise.
        if (!selectionFlag) {

            libraryAdapter = new LibraryAdapter(context, new ArrayList<>(itemsList), selectionFlag, getChildFragmentManager(), this);
            libraryAdapter.setOnMultipleFilesSelected(this);
            int  gridSize = LayoutUtils.isLandScape(context)? 5 : 3;
            GridLayoutManager layoutManager = new GridLayoutManager(context, gridSize) {
                @Override
                public boolean canScrollVertically() {
                    return true;
                }
            };

            libraryList.setLayoutManager(layoutManager);
            libraryList.setAdapter(libraryAdapter);
        } else {
            // In selection mode the adapter is kept so the user's selections survive. Its list is
            // replaced only when there is at least one selection entry and the count differs.
            // Example: 4 entries and 4 loaded items return early, while 4 entries and 5 items
            // replace the list.
            boolean[] selectionList = libraryAdapter.getSelections();
            if (selectionList.length == 0 || itemsList.size() == selectionList.length) return;

            libraryAdapter.setItemList(itemsList);
            setSelectionFlag(true);
        }


    }

    public boolean isSelectionFlag() {
        return selectionFlag;
    }

    /**
     * Does nothing before an adapter exists, so calls made before the first load finishes leave
     * selectionFlag false.
     */
    public void setSelectionFlag(boolean selectionFlag) {

        if (libraryAdapter != null) {
            if (selectionFlag) {
                selectionStrip.setVisibility(View.VISIBLE);
            } else {
                selectionStrip.setVisibility(View.GONE);
            }
            this.selectionFlag = selectionFlag;
            libraryAdapter.setSelectionFlag(selectionFlag);
            notifyAdapter();


        }
    }

    public void createNewFolder() {
        AddFolderDialog.getInstance(null, new LibraryFolderAdded() {

            @Override
            public void onFolderAdded(Item folder) {

                // The new folder is appended to both itemsList and the adapter's separate list,
                // since the adapter holds its own copy. Selection is then cleared and the empty
                // view rechecked.
                itemsList.add(folder);
                libraryAdapter.getItemList().add(folder);
                libraryAdapter.setSelectionFlag(false);
                libraryAdapter.refreshAdapter();

                checkAndSetEmptyLibView();

            }
        }).show(getFragmentManager(), "AddFolderDialog");
    }

    @Override
    public void onMultipleFilesSelected(boolean selection, boolean hasFolder) {

        Log.v("helloAbcTest", "status : " + selection + " : Fodler Contain : " + hasFolder);

        if (selection) {

            renameButton.setEnabled(false);


        } else {
            renameButton.setEnabled(true);

        }

    }

    @Override
    public void onSelectionContainsFolder(boolean selection) {
        if (selection) {


            playButton.setEnabled(true);

            renameButton.setEnabled(true);


            moveButton.setEnabled(true);

            deleteButton.setEnabled(true);

        } else {


            playButton.setEnabled(true);

            renameButton.setEnabled(true);


            moveButton.setEnabled(true);

            deleteButton.setEnabled(true);

        }
    }

    @Override
    public void onNoFileSelected(boolean selection) {
        if (selection) {
            playButton.setEnabled(false);
            moveButton.setEnabled(false);
            renameButton.setEnabled(false);
            deleteButton.setEnabled(false);
        } else {
            playButton.setEnabled(true);
            moveButton.setEnabled(true);
            renameButton.setEnabled(true);
            deleteButton.setEnabled(true);

        }
    }

    /**
     * Reads from the adapter, so libraryAdapter must already be set.
     */
    public List<Item> getSelectedItemsList() {
        return libraryAdapter.getSelectedItemsList();
    }

    public void clearSelectedItemsList() {
        libraryAdapter.clearSelectedItemsList();
    }


    @Override
    public void onBackButtonPressed() {
        if (selectionFlag) {
            setSelectionFlag(false);
        }
    }

    @Override
    public void onSearchSubmit(String s) {
        if (itemsList == null) return;
        List<Item> filterList = new ArrayList<>();

        for (Item item : itemsList) {

            if (item.getTitle().toLowerCase().contains(s.toLowerCase())) {
                filterList.add(item);
            }

        }

        if (libraryAdapter != null && libraryAdapter.getItemList() != null) {
            libraryAdapter.filterResults(filterList);
        }


    }

    @Override
    public void onSearchClose() {
        if (libraryAdapter != null && libraryAdapter.getItemList() != null) {
            libraryAdapter.filterResults(itemsList);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The empty-library button opens the activity's videos screen, where folders can be
            // added.
            case R.id.btn_add_folder:
                ((FileManagerActivity) getActivity()).showVideosFragment();
                break;
            case R.id.tv_add_sample:
                // The listener stays removed until refreshLibrary's load completes and restores
                // it, so the samples are not added again in the meantime.
                addSamples.setOnClickListener(null);
                rltEmpty.setVisibility(View.GONE);
                loadSamplesFromAssets();

        }
    }

    /**
     * Copies two bundled sample videos from the app assets into the app's external files directory
     * unless they are already there. It then saves a MediaFile for each, marked as a local library
     * file, and reloads. This runs on the main thread.
     */
    private void loadSamplesFromAssets() {
        String mechanicPath = context.getExternalFilesDir(null).getAbsolutePath() + "/" + "mechanic_resurrection.mp4";
        String furiousPath = context.getExternalFilesDir(null).getAbsolutePath() + "/" + "the_fate_of_the_furious.mp4";
        String fromMechanic = null;

        String fromFurious = null;
        File file = new File(context.getExternalFilesDir(null), "mechanic_resurrection.mp4");
        // When the file is missing, the path comes from the FileUtils copy result; otherwise the
        // existing file's path is reused.
        if (!file.exists()) {
            fromMechanic = FileUtils.getInstance().readFileFromAssetsAndWriteToLocal(context, "mechanic_resurrection.mp4");

        } else {
            fromMechanic = mechanicPath;
        }

        File file2 = new File(context.getExternalFilesDir(null), "the_fate_of_the_furious.mp4");
        if (!file2.exists()) {
            fromFurious = FileUtils.getInstance().readFileFromAssetsAndWriteToLocal(context, "the_fate_of_the_furious.mp4");

        } else {
            fromFurious = furiousPath;
        }


        MediaFile libraryFile = new MediaFile();
        libraryFile.setTitle("Mechanic: Resurrection");
        libraryFile.setLibraryName("Mechanic: Resurrection");
        libraryFile.setPath(Uri.parse(fromMechanic).toString());
        libraryFile.setNetworkMedia(false);
        libraryFile.setLibraryFile(true);
        libraryFile.setType(1);
        libraryFile.save();

        MediaFile secondLibraryFile = new MediaFile();
        secondLibraryFile.setTitle("The Fate of The Furious");
        secondLibraryFile.setLibraryName("The Fate of The Furious");
        secondLibraryFile.setPath(Uri.parse(fromFurious).toString());
        secondLibraryFile.setNetworkMedia(false);
        secondLibraryFile.setLibraryFile(true);
        secondLibraryFile.setType(1);
        secondLibraryFile.save();

        refreshLibrary();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(dataloaderTask != null){
            dataloaderTask.cancel(true);
        }
    }


    private static final String LOGTAG = "CHILD MANAGER FIX";
    /**
     * Filled once at class load by looking up Fragment's private mChildFragmentManager field by
     * reflection. If the field is absent, the error is logged and this stays null.
     */
    private static final Field sChildFragmentManagerField;

    static {
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.e(LOGTAG, "Error getting mChildFragmentManager field", e);
        }
        sChildFragmentManagerField = f;
    }
}
