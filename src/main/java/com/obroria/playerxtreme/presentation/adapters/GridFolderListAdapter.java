package com.obroria.playerxtreme.presentation.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obroria.playerxtreme.Constants;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bl.PreferenceBL;
import com.obroria.playerxtreme.model.bo.Folder;
import com.obroria.playerxtreme.model.bo.Item;
import com.obroria.playerxtreme.model.bo.LibraryFolder;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.bo.MediaGroup;
import com.obroria.playerxtreme.model.util.DateUtils;
import com.obroria.playerxtreme.model.util.FileUtils;
import com.obroria.playerxtreme.model.util.MediaUtils;
import com.obroria.playerxtreme.presentation.activities.FileManagerActivity;
import com.obroria.playerxtreme.presentation.fragments.MediaListFragment;
import com.obroria.playerxtreme.presentation.interfaces.OnDataSetChanged;
import com.obroria.playerxtreme.presentation.interfaces.OnItemPopupMenuAction;
import com.obroria.playerxtreme.presentation.interfaces.OnItemTap;
import com.obroria.playerxtreme.presentation.interfaces.OnRecyclerItemClickListener;
import com.obroria.playerxtreme.presentation.views.ItemPopupMenu;

import java.util.ArrayList;
import java.util.List;

import org.videolan.medialibrary.media.MediaWrapper;

public class GridFolderListAdapter extends BlueIconGridAdapter implements OnRecyclerItemClickListener, OnDataSetChanged,
        OnItemPopupMenuAction {

    /** The child fragment manager. */
    FragmentManager childFragmentManager = null;

    /** The context. */
    private Context context = null;

    /** The layout inflater. */
    private LayoutInflater layoutInflater = null;

    /** The item tap. */
    private OnItemTap onItemTap = null;

    /** The play all visible. */
    private boolean playAllVisible = false;

    /** The media layout id. */
    private int mediaLayoutId = -1;

    /** The force sort by recent. */
    private boolean forceSortByRecent = false;

    /**
     * Instantiates a new grid folder list adapter.
     * 
     * @param context
     *            the context
     * @param itemList
     *            the item list
     * @param childFragmentManager
     *            the child fragment manager
     */
    public GridFolderListAdapter(Context context, List<Item> itemList, FragmentManager childFragmentManager) {
        super(context, R.layout.layout_videos_fragment, new Folder());
        this.context = context;
        this.itemList = itemList;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.childFragmentManager = childFragmentManager;
    }

    /**
     * Gets the video content uri from file path.
     * 
     * @param context
     *            the context
     * @param videoPath
     *            the video path
     * @return the video content uri from file path
     */
    public static String getVideoContentUriFromFilePath(Context context, String videoPath) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri videosUri = null;
        
        Log.d("first log", "Loading file " + videoPath);
        videosUri = MediaStore.Video.Media.getContentUri("external");
        Log.d("second log", "videosUri = " + videosUri.toString());
        
        String[] projection = new String[] { MediaStore.Video.VideoColumns._ID };
        
        // The DATA column must equal the path itself, so '%' or '_' in the path are no wildcards.
        Cursor cursor = contentResolver.query(videosUri, projection, MediaStore.Video.VideoColumns.DATA + " = ?",
                new String[] { videoPath }, null);
        // No matching item in the MediaStore
        if (cursor == null)
            return null;
        // An empty cursor means no MediaStore row matches the path; it is closed before returning
        // null so the query does not leak.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        
        int columnIndex = cursor.getColumnIndex(projection[0]);
        long videoID = cursor.getLong(columnIndex);
        Log.d("third log", "Video ID is " + videoID);
        cursor.close();
        
        // The result is the collection URI with the row id appended, e.g. ".../video/media" plus
        // id 42 gives ".../video/media/42". An id of -1 yields null.
        return videoID != -1 ? videosUri.toString() + "/" + videoID : null;
    }

    /**
     * Gets the on item tap.
     * 
     * @return the on item tap
     */
    @Override
    public OnItemTap getOnItemTap() {
        return onItemTap;
    }

    /**
     * Sets the on item tap.
     * 
     * @param onItemTap
     *            the new on item tap
     */
    @Override
    public void setOnItemTap(OnItemTap onItemTap) {
        this.onItemTap = onItemTap;
    }

    /**
     * Data set changed.
     */
    @Override
    public void DataSetChanged() {
        sortList();
    }

    /**
     * Sort list.
     */
    @Override
    public void sortList() {
        PreferenceBL preferenceBl = PreferenceBL.getInstance();
        if (!forceSortByRecent) {
            boolean isFolderFirst = preferenceBl.getFolderFirst(context);
            String sortType = preferenceBl.getSortType(context);
            boolean ascending = preferenceBl.getAscending(context);
            sort(isFolderFirst, sortType, ascending);
        } else {
            // Forced recent ordering ignores the user's preferences: no folder grouping, by access
            // date, newest first.
            sort(false, "access", false);
        }

        // Sorting may run off the main thread, but the RecyclerView must be notified on the UI
        // thread. This relies on FileManagerActivity.getInstance() being non-null.
        FileManagerActivity.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                notifyDataSetChanged();
            }

        });
    }

    /**
     * Sort.
     * 
     * @param prioritizeFolders
     *            the prioritize folders
     * @param sortType
     *            the sort type
     * @param ascending
     *            the ascending
     */
    protected void sort(boolean prioritizeFolders, String sortType, boolean ascending) {
        if (itemList == null)
            return;
        // Sorting rewrites the shared list in place, so it is locked against other code that
        // synchronizes on the same list object.
        synchronized (itemList) {
            if (prioritizeFolders) {
                List<Item> folders = new ArrayList<Item>();
                List<Item> files = new ArrayList<Item>();
                for (Item thisItem : itemList) {
                    if (thisItem instanceof MediaGroup)
                        folders.add(thisItem);
                    else
                        files.add(thisItem);
                }
                // With folders first, groups and files are sorted separately and then written back
                // groups first, so the two kinds never interleave.
                sort(folders, sortType, ascending);
                sort(files, sortType, ascending);
                // The list is cleared and refilled in place rather than replaced, so anyone
                // holding the same list reference sees the new order.
                itemList.clear();
                itemList.addAll(folders);
                itemList.addAll(files);
            } else
                sort(itemList, sortType, ascending);
        }
    }

    /**
     * On create view holder.
     * 
     * @param viewGroup
     *            the view group
     * @param viewType
     *            the view type
     * @return the recycler view. view holder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view = null;

        // View type 0 is a MediaGroup (folder tile) and 1 is anything else; this must match
        // getItemViewType().
        if (viewType == 0) {
            view = layoutInflater.inflate(R.layout.layout_folder_network_browser_grid, viewGroup, false);
            viewHolder = new FolderItemViewHolder(view);
            resizeItem(view, true);
        } else {
            view = layoutInflater.inflate(R.layout.layout_media_network_browser, viewGroup, false);
            viewHolder = new MediaItemViewHolder(view);
            resizeItem(view, true);
        }

        view.setBackgroundColor(Color.TRANSPARENT);
        return viewHolder;
    }

    /**
     * Gets the item view type.
     * 
     * @param position
     *            the position
     * @return the item view type
     */
    @Override
    public int getItemViewType(int position) {
        Item item = itemList.get(position);
        if (item instanceof MediaGroup)
            return 0;
        else
            return 1;
    }

    /**
     * On bind view holder.
     * 
     * @param holder
     *            the holder
     * @param position
     *            the position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on getItemViewType() having given folders a FolderItemViewHolder, so
        // every non-group item must be a MediaFile.
        if (holder instanceof FolderItemViewHolder)
            ((FolderItemViewHolder) holder).setContent((MediaGroup) itemList.get(position), position);
        else
            ((MediaItemViewHolder) holder).setContent((MediaFile) itemList.get(position), position);
    }

    /**
     * Gets the item count.
     * 
     * @return the item count
     */
    @Override
    public int getItemCount() {
        if (itemList != null)
            return itemList.size();
        else
            return 0;
    }

    /**
     * Refresh adapter.
     */
    @Override
    public void refreshAdapter() {
        ((FileManagerActivity) this.context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                sortList();
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Sort.
     * 
     * @param list
     *            the list
     * @param sortType
     *            the sort type
     * @param ascending
     *            the ascending
     */
    private void sort(List<Item> list, String sortType, boolean ascending) {
        // Exchange-style sort in O(n²) comparisons: each pass compares position iUnsorted with
        // every later position and swaps when the comparison says so. It is not stable, so items
        // that compare equal may change relative order between sorts.
        for (int iUnsorted = 0; iUnsorted < list.size(); iUnsorted++) {
            for (int iSorted = iUnsorted; iSorted < list.size(); iSorted++) {
                // Groups keep the order they come in: DBHandler puts "Recently Played" first, the
                // special folders next, then the rest newest first. Groups have no title to sort by.
                if (list.get(iUnsorted) instanceof MediaGroup && list.get(iSorted) instanceof MediaGroup)
                    continue;
                // When iSorted equals iUnsorted the item is compared with itself; for "name" this
                // returns false, so descending order swaps the item with itself, which leaves the
                // list unchanged.
                boolean isGreater = compare(list.get(iUnsorted), list.get(iSorted), sortType);
                // Ascending swaps when compare() is true (item at iUnsorted is "greater");
                // descending swaps when it is false, which also swaps equal items.
                if (ascending && isGreater)
                    swap(list, iUnsorted, iSorted);
                else if (!ascending && !isGreater)
                    swap(list, iUnsorted, iSorted);
            }
        }
    }

    /**
     * Swap.
     * 
     * @param list
     *            the list
     * @param index1
     *            the index1
     * @param index2
     *            the index2
     */
    private void swap(List<Item> list, int index1, int index2) {
        Item item = list.get(index1);
        list.set(index1, list.get(index2));
        list.set(index2, item);
    }

    /**
     * Compare.
     * 
     * @param item1
     *            the item1
     * @param item2
     *            the item2
     * @param sortType
     *            the sort type
     * @return true, if successful
     */
    private boolean compare(Item item1, Item item2, String sortType) {
        // getTitle() must not be null for either item under the name sort, and sortType must not
        // be null for any sort type.
        if (sortType.equalsIgnoreCase("name"))
            return item1.getTitle().compareToIgnoreCase(item2.getTitle()) > 0;
        else if (sortType.equalsIgnoreCase("date")) {
            // When neither item has a modified date (both zero) the order falls back to title so
            // the sort stays deterministic.
            if (item1.getModifiedDate() == 0 && item2.getModifiedDate() == 0)
                return compare(item1, item2, "name");
            return DateUtils.compareDates(item1.getModifiedDate(), item2.getModifiedDate());
        }
        else if (sortType.equalsIgnoreCase("access")) {

            // Items with a negative access date sort after items with a positive one, and when
            // both are negative the order falls back to modified date, then to name. An access
            // date of exactly zero matches none of these branches and goes straight to
            // compareDates.
            if (item1.getAccessDate() < 0 && item2.getAccessDate() < 0)
                return compare(item1, item2, "date");
            else if (item1.getAccessDate() > 0 && item2.getAccessDate() < 0)
                return true;
            else if (item1.getAccessDate() < 0 && item2.getAccessDate() > 0)
                return false;

            return DateUtils.compareDates(item1.getAccessDate(), item2.getAccessDate());
        }
        else {
            double size1, size2;
            // Any sort type other than name, date or access is treated as size. Groups have no
            // file size, so any pair involving a MediaGroup reports "not greater" and is never
            // swapped in ascending order.
            if (item1 instanceof MediaGroup || item2 instanceof MediaGroup) {
                return false;
            }

            size1 = ((MediaFile) item1).getFileSize();
            size2 = ((MediaFile) item2).getFileSize();
            return size1 > size2;
        }
    }

    @Override
    public boolean isForceSortByRecent() {
        return forceSortByRecent;
    }

    @Override
    public void setForceSortByRecent(boolean forceSortByRecent) {
        this.forceSortByRecent = forceSortByRecent;
    }

    /**
     * Notify super.
     */
    private void notifySuper() {
        super.notifyDataSetChanged();
    }

    /**
     * Folder scan complete.
     */
    @Override
    public void folderScanComplete() {
    }

    /**
     * Root scan complete.
     */
    @Override
    public void rootScanComplete() {
    }

    /**
     * Gets the item list.
     * 
     * @return the item list
     */
    @Override
    public List<Item> getItemList() {
        return this.itemList;
    }

    /**
     * Sets the item list.
     * 
     * @param list
     *            the new item list
     */
    @Override
    public void setItemList(List<Item> list) {
        // Takes a copy, so later changes to the caller's list do not affect the adapter and
        // sorting does not reorder the caller's list.
        this.itemList = new ArrayList<Item>(list);
    }

    /**
     * Sets the item list.
     * 
     * @param list
     *            the list
     * @param ignored
     *            not read
     */
    @Override
    public void setItemList(List<Item> list, boolean ignored) {
        // Unlike the one-argument overload, this keeps the caller's list itself, so sorting
        // reorders the caller's list too. The flag is not read.
        this.itemList = list;
    }

    /**
     * On recycler item click.
     * 
     * @param position
     *            the position
     */
    @Override
    public void onRecyclerItemClick(int position) {
        if (!isValidItemIndex(position))
            return;
        if (itemList.get(position) instanceof MediaGroup) {
            childFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.anim_fade_in_slide, R.anim.stay, R.anim.stay,
                            R.anim.anim_fade_out_slide)
                    .add(R.id.rlt_videos_content,
                            MediaListFragment.newInstance((MediaGroup) itemList.get(position), childFragmentManager),
                            "MediaList" + ((MediaGroup) itemList.get(position)).getGroupName())
                    .addToBackStack("MediaList" + ((MediaGroup) itemList.get(position)).getGroupName()).commit();
        }
        else
            playMediaFile(itemList.get(position));
    }

    /**
     * Checks if is valid item index.
     * 
     * @param index
     *            the index
     * @return true, if is valid item index
     */
    @Override
    public boolean isValidItemIndex(int index) {
        if (itemList == null)
            return false;
        // Negative indexes are not rejected here, and List.get() throws for them.
        return itemList.size() > index && itemList.get(index) != null;
    }

    /**
     * On recycler item long click.
     * 
     * @param view
     *            the view
     */
    @Override
    public void onRecyclerItemLongClick(View view) {
        Log.w("ItemListAdapter", "onRecyclerItemLongClick");

        ItemPopupMenu menu = ItemPopupMenu.getInstance();
        menu.initializePopupMenu(context, R.menu.item_popup_menu, view, Gravity.CENTER_HORIZONTAL);
        // The view's tag must hold the adapter position as text; a tag that does not parse as an
        // integer throws NumberFormatException.
        Item pressedItem = getPressedItem(view.getTag());
        boolean isFolder = pressedItem instanceof MediaGroup;

        if (isFolder) {
            menu.setPlayAllVisibility(isPlayAllVisible());
            menu.setAddToLibraryVisibility(true);
            menu.setRemoveFromLibraryVisibility(false);
            menu.setFolderPopupMenuItems();
            if (pressedItem != null && isFolder) {
                // The "Recently Played" group is virtual, so it cannot be added to the library;
                // the add entry is hidden only after setFolderPopupMenuItems() has built the menu.
                if (((MediaGroup) pressedItem).getGroupName().equalsIgnoreCase("Recently Played")) {
                    MenuItem item = ItemPopupMenu.getPopUpMenu().getMenu().findItem(R.id.action_add_to_library);
                    if (item != null)
                        item.setVisible(false);
                }
            }
        }

        if (pressedItem instanceof MediaFile) {
            menu.setPlayAllVisibility(true);
            menu.setAddToLibraryVisibility(true);
            menu.setOpenFolderVisibility(false);
            menu.setRemoveFromLibraryVisibility(false);
        }

        menu.showPopupMenu();
        // The action listener is set after the menu is shown; selections are routed back to this
        // adapter's onPlay, onShare and similar methods.
        menu.setOnItemPopupMenuAction(this);
    }

    /**
     * Gets the pressed item.
     * 
     * @param obj
     *            the obj
     * @return the pressed item
     */
    public Item getPressedItem(Object obj) {
        if (obj != null) {
            return itemList.get(Integer.parseInt(obj.toString()));
        }
        else
            return null;
    }

    /**
     * On folder open.
     * 
     * @param position
     *            the position
     */
    @Override
    public void onFolderOpen(int position) {
        onRecyclerItemClick(position);
    }

    /**
     * On open with.
     * 
     * @param position
     *            the position
     */
    @Override
    public void onOpenWith(int position) {
        super.onOpenWith(position);
    }

    /**
     * On play.
     * 
     * @param position
     *            the position
     */
    @Override
    public void onPlay(int position) {
        if (itemList.get(position) instanceof MediaGroup) {
            MediaGroup group = (MediaGroup) itemList.get(position);
            ArrayList<Item> items = new ArrayList<Item>(group.getAllMedia());
            // The global playlist is replaced, not appended to, so it holds exactly the MediaFile
            // entries of this group in the same order as the list handed to the player.
            Constants.selectedPlayList = new ArrayList<>();
            ArrayList<MediaWrapper> mediaList = new ArrayList<MediaWrapper>();
            for (Item rawItem : items) {
                if (rawItem instanceof MediaFile) {
                    com.obroria.playerxtreme.model.bl.MediaWrapper mediaWrapper =
                            new com.obroria.playerxtreme.model.bl.MediaWrapper(
                                    FileUtils.convertLocalUri(rawItem.getPath()));
                    MediaFile mediaFile = (MediaFile) rawItem;
                    mediaWrapper.setArtworkURL(mediaFile.getArtWorkUrl());
                    // If the file has no artwork URL, the media info thumbnail is used, when media
                    // info is present.
                    if (mediaWrapper.getArtworkURL() == null && mediaFile.getMediaInfo() != null) {
                        mediaWrapper.setArtworkURL(mediaFile.getMediaInfo().getThumbnail());
                    }
                    mediaWrapper.setDisplayTitle(mediaFile.getTitle());
                    mediaWrapper.setSize(mediaFile.getSize());

                    mediaList.add(mediaWrapper);
                    Constants.selectedPlayList.add(rawItem);
                }
            }
            MediaUtils.openList(context, mediaList, 0);
        }
        else
            playMediaFile(itemList.get(position));
    }

    /**
     * Play media file.
     * 
     * @param item
     *            the item
     */
    public void playMediaFile(Item item) {
        com.obroria.playerxtreme.model.bl.MediaWrapper mediaWrapper =
                new com.obroria.playerxtreme.model.bl.MediaWrapper(
                        FileUtils.convertLocalUri(item.getPath()));
        // Only MediaFile items can be played here; any other Item type throws ClassCastException.
        MediaFile mediaFile = (MediaFile) item;
        mediaWrapper.setArtworkURL(mediaFile.getArtWorkUrl());
        if (mediaWrapper.getArtworkURL() == null && mediaFile.getMediaInfo() != null) {
            mediaWrapper.setArtworkURL(mediaFile.getMediaInfo().getThumbnail());
        }
        mediaWrapper.setDisplayTitle(mediaFile.getTitle());
        mediaWrapper.setSize(mediaFile.getSize());
        MediaUtils.openMedia(context, mediaWrapper);
    }

    /**
     * On add to library.
     * 
     * @param position
     *            the position
     */
    @Override
    public void onAddToLibrary(int position) {
        if (!isValidItemIndex(position))
            return;
        if (itemList.get(position) instanceof MediaGroup) {
            LibraryFolder folder =
                    new LibraryFolder(((MediaGroup) itemList.get(position)).getGroupName(),
                            ((MediaGroup) itemList.get(position)).getPath());
            // saveLibraryFolder returns false when the folder is already stored, which is reported
            // to the user as a duplicate.
            if (DBHandler.getInstance().saveLibraryFolder(folder))
                Toast.makeText(context, "Folder Added to Library", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(context, "Folder Already exists in Library", Toast.LENGTH_SHORT).show();
        }
        else {
            MediaFile file = (MediaFile) itemList.get(position);
            file.setLibraryFile(true);
            file.save();
        }
    }

    /**
     * On remove from library.
     * 
     * @param position
     *            the position
     */
    @Override
    public void onRemoveFromLibrary(int position) {
    }

    /**
     * On play all.
     * 
     * @param position
     *            the position
     */
    @Override
    public void onPlayAll(int position) {
        super.onPlayAll(position);
    }

    /**
     * On share.
     * 
     * @param position
     *            the position
     */
    @Override
    public void onShare(int position) {
        // Sharing is only for files; a position holding a MediaGroup throws ClassCastException.
        MediaFile file = (MediaFile) itemList.get(position);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Network media is shared by its own URI, while local paths are converted to a
        // content-style URI first.
        Uri uri =
                file.isNetworkMedia() ? Uri.parse(file.getPath()) : FileUtils.convertLocalUri(file.getPath());
        shareIntent.setType("video/*");

        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(shareIntent, "Share file using"));
    }

    /**
     * Checks if is play all visible.
     * 
     * @return true, if is play all visible
     */
    @Override
    public boolean isPlayAllVisible() {
        return playAllVisible;
    }

    /**
     * Sets the play all visible.
     * 
     * @param visibility
     *            the new play all visible
     */
    @Override
    public void setPlayAllVisible(boolean visibility) {
        playAllVisible = visibility;
    }

    /**
     * Gets the media layout id.
     * 
     * @return the media layout id
     */
    public int getMediaLayoutId() {
        // -1 means no layout was set, and the library grid item layout is used instead.
        if (mediaLayoutId != -1)
            return mediaLayoutId;
        return R.layout.layout_library_media_grid_item;
    }

    /**
     * Sets the media layout id.
     * 
     * @param mediaLayoutId
     *            the new media layout id
     */
    public void setMediaLayoutId(int mediaLayoutId) {
        this.mediaLayoutId = mediaLayoutId;
    }
}
