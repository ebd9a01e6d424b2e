/*
 * Shows a library folder's children as a grid in a RecyclerView: folder tiles whose picture cycles
 * through their children's blurred artwork, and media tiles with a thumbnail, a subtitle marker
 * and a play-progress mark. The adapter keeps its own copy of the folder's items and reorders it
 * in place from the folder-first, sort-type and ascending preferences. Taps go through
 * onRecyclerItemClick, which records the access date and then plays audio at once or hands folders
 * and other media to the OnItemTap callback. Long presses open the shared ItemPopupMenu with this
 * adapter as its action handler, and the menu calls back with positions into the same list. Media
 * tiles start parses of their files, and onItemParsed redraws the matching tile when a result
 * comes back.
 */
package com.obroria.playerxtreme.presentation.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obroria.playerxtreme.Constants;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bl.CodeUtils;
import com.obroria.playerxtreme.model.bl.PreferenceBL;
import com.obroria.playerxtreme.model.bo.Folder;
import com.obroria.playerxtreme.model.bo.Item;
import com.obroria.playerxtreme.model.bo.LibraryFolder;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.bo.MediaInfo;
import com.obroria.playerxtreme.model.util.DateUtils;
import com.obroria.playerxtreme.model.util.FileUtils;
import com.obroria.playerxtreme.model.util.LayoutUtils;
import com.obroria.playerxtreme.model.util.MediaUtils;
import com.obroria.playerxtreme.presentation.activities.FileManagerActivity;
import com.obroria.playerxtreme.presentation.interfaces.ItemParseListener;
import com.obroria.playerxtreme.presentation.interfaces.OnDataSetChanged;
import com.obroria.playerxtreme.presentation.interfaces.OnItemPopupMenuAction;
import com.obroria.playerxtreme.presentation.interfaces.OnItemTap;
import com.obroria.playerxtreme.presentation.interfaces.OnRecyclerItemClickListener;
import com.obroria.playerxtreme.presentation.views.ItemPopupMenu;
import com.orm.SugarRecord;
import com.orm.util.NamingHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import jp.wasabeef.blurry.Blurry;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.videolan.medialibrary.media.MediaWrapper;

/**
 * The adapter is its own click, popup-menu, data-change and parse listener, so both view holders
 * and the popup menu call back into it with positions into itemList.
 */
public class LibraryBrowseAdapter extends BaseAdapter implements OnItemPopupMenuAction, OnRecyclerItemClickListener, OnDataSetChanged, ItemParseListener {
    /**
     * Two view types, matching getItemViewType: 0 for folder tiles and 1 for media tiles.
     */
    private final static int VIEW_TYPE_COUNT = 2;
    /**
     * The items in display order. sort reorders this list in place, and every position a tile or
     * the popup menu passes in indexes into it.
     */
    private List<Item> itemList = null;
    private Folder currentFolder = null;
    private OnItemTap onItemTap = null;
    private LayoutInflater layoutInflater = null;
    // The files whose parse has come back. onItemParsed redraws their tiles, which parse them no
    // more, so a video that no lookup matches is not looked up again on every redraw.
    private Set<MediaFile> parsedFiles = new HashSet<>();




    /**
     * Copies the folder's item list, so sort can reorder the adapter's list without reordering the
     * folder's own list. Nothing is sorted here; the order is set by a later sortList or
     * DataSetChanged.
     */
    public LibraryBrowseAdapter(Context context, Folder currentFolder) {
        this.context = context;
        this.itemList = new ArrayList<Item>(currentFolder.getItemsList());
        this.currentFolder = currentFolder;
        // The inflater is fetched once here and reused by every onCreateViewHolder call.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public OnItemTap getOnItemTap() {
        return onItemTap;
    }

    @Override
    public void setOnItemTap(OnItemTap onItemTap) {
        this.onItemTap = onItemTap;
    }

    @Override
    public void DataSetChanged() {
        // Copies the folder's items again to pick up additions and removals, then sortList orders
        // them and posts the redraw.
        this.itemList = new ArrayList<Item>(currentFolder.getItemsList());
        sortList();

    }

    @Override
    public void sortList() {
        // The three preferences are read on every call, so a changed sort setting takes effect at
        // the next sort.
        boolean folderFirst = PreferenceBL.getInstance().getFolderFirst(context);
        String sortType = PreferenceBL.getInstance().getSortType(context);
        boolean sortOrder = PreferenceBL.getInstance().getAscending(context);
        sort(folderFirst, sortType, sortOrder);
        // sort may run on the calling thread, but the RecyclerView must be notified on the main
        // thread, so the redraw is posted to the file manager activity's UI thread.
        FileManagerActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;

        if (viewType == 0) {
            view = layoutInflater.inflate(R.layout.layout_library_grid_folder_item, parent, false);
            viewHolder = new FolderItemViewHolder(view);
            resizeItem(view);
        } else {
            view = layoutInflater.inflate(R.layout.layout_library_grid_media_item, parent, false);
            viewHolder = new MediaItemViewHolder(view, context);
            resizeItem(view);
        }
        view.setBackgroundColor(Color.TRANSPARENT);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The holder's class follows from getItemViewType for the same position, which makes the
        // casts below hold. Selection mode is always off in this view.
        if (viewHolder instanceof FolderItemViewHolder) {
            ((FolderItemViewHolder) viewHolder).setContent((Folder) itemList.get(i), i, false);
        } else {
            ((MediaItemViewHolder) viewHolder).setContent((MediaFile) itemList.get(i), i, false);
        }
    }

    /**
     * Slides the view from its place to 100 pixels lower over 400 ms. Without fillAfter it returns
     * to its place when the animation ends.
     */
    private void setTranslateAnimation(View view) {
        TranslateAnimation animate = new TranslateAnimation(0,0, 0, 100);
        animate.setDuration(400);
        view.startAnimation(animate);
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end is reported as a folder instead of throwing. For example, with 5
        // items, position 5 gives 0.
        if (position >= itemList.size())
            return 0;
        Item item = itemList.get(position);
        if (item instanceof Folder)
            return 0;
        return 1;

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.itemList != null ? itemList.size() : 0;
    }

    @Override
    public void refreshAdapter() {
        ((FileManagerActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sortList();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void rootScanComplete() {
    }

    @Override
    public void folderScanComplete() {

    }

    /**
     * Switches to the new folder and empties the list in place without notifying, so the caller
     * must redraw. The next DataSetChanged reads from the new folder.
     */
    public void clearList(Folder newCurrentFolder) {
        this.currentFolder = newCurrentFolder;
        if (itemList != null)
            itemList.clear();

    }

    @Override
    public List<Item> getItemList() {
        return this.itemList;
    }

    @Override
    public void setItemList(List<Item> items) {
        // Stores a copy, so sorting never reorders the caller's list.
        this.itemList = new ArrayList<Item>(items);
    }

    @Override
    public void setItemList(List<Item> items, boolean ignored) {
        // Stores the caller's list itself, so sort reorders that list and later changes made by
        // either side show in both.
        this.itemList = items;
    }

    @Override
    public void onItemParsed(MediaFile item) {
        // The file is marked as parsed before the redraw, so the rebound tile finds it in
        // parsedFiles and starts no second parse.
        parsedFiles.add(item);
        // Uses the same lock as sort, so the list is not scanned while it is being reordered.
        // Matching is by id, and only the first matching tile is redrawn.
        synchronized (itemList) {
            for (int i = 0; i < itemList.size(); ++i) {
                if (Objects.equals(item.getId(), itemList.get(i).getId())) {
                    notifyItemChanged(i);
                    break;

                }
            }
        }
    }

    @Override
    public void onRecyclerItemClick(int position) {
        // Taps on positions the list no longer holds are ignored.
        if (!isValidItemIndex(position))
            return;

        // A null id means the item is not stored yet. Only stored items get their access time
        // saved, which the "access" sort reads. Only that column is written: the rest of the item
        // in memory may be older than its row (a match changed on the details screen).
        if (itemList.get(position).getId() != null)
        {
            itemList.get(position).setAccessDate(new Date().getTime());
            // The table name comes from the item's runtime class, so a Folder and a MediaFile each
            // update their own table.
            SugarRecord.executeQuery("UPDATE " + NamingHelper.toSQLName(itemList.get(position).getClass()) + " SET ACCESS_DATE = ? WHERE ID = ?",
                    String.valueOf(itemList.get(position).getAccessDate()), String.valueOf(itemList.get(position).getId()));
        }

        // Folders open through the callback. onItemTap must have been set before any tap reaches
        // this method.
        if (itemList.get(position) instanceof Folder) {
            onItemTap.onFolderTap((Folder) itemList.get(position));
        } else {
            // Audio plays straight away. It is not recorded as the last played file and never
            // reaches onMediaFileTap.
            if (((MediaFile) itemList.get(position)).isAudio()) {
                playAudioFile((MediaFile) itemList.get(position));
                return;
            }
            // Only stored local media is recorded as the last played file. Network media and items
            // without an id are not.
            if (itemList.get(position).getId() != null && !((MediaFile) itemList.get(position)).isNetworkMedia())
                PreferenceBL.getInstance().setLastPlayedFile(context, itemList.get(position).getId());
            onItemTap.onMediaFileTap((MediaFile) itemList.get(position));
        }
    }

    /**
     * Builds a one-entry playlist for the tapped file. Constants.selectedPlayList is replaced by a
     * new list holding the same file, so index 0 in both lists refers to it, and playback starts
     * at index 0.
     */
    public void playAudioFile(MediaFile clickedFile) {
        Constants.selectedPlayList = new ArrayList<>();
        ArrayList<MediaWrapper> playList = new ArrayList<MediaWrapper>();

        com.obroria.playerxtreme.model.bl.MediaWrapper wrapper;
        Constants.selectedPlayList.add(clickedFile);
        // A network path is parsed as a URI as it stands, while a local path is first converted by
        // FileUtils.convertLocalUri.
        if (clickedFile.isNetworkMedia())
            wrapper = new com.obroria.playerxtreme.model.bl.MediaWrapper(Uri.parse(clickedFile.getPath()));
        else
            wrapper = new com.obroria.playerxtreme.model.bl.MediaWrapper(FileUtils.convertLocalUri(clickedFile.getPath()));
        wrapper.setArtworkURL(clickedFile.getArtWorkUrl());
        // When the file has no artwork URL, the thumbnail from its media info is used instead, if
        // there is one.
        if (wrapper.getArtworkURL() == null && clickedFile.getMediaInfo() != null) {
            wrapper.setArtworkURL(clickedFile.getMediaInfo().getThumbnail());
        }
        wrapper.setDisplayTitle(clickedFile.getTitle());
        wrapper.setSize(clickedFile.getSize());
        playList.add(wrapper);
        MediaUtils.openList(context, playList, 0);
    }

    @Override
    public boolean isValidItemIndex(int index) {

        // An index is valid only when the list exists, the index is below its size and the item
        // stored there is not null.
        if (itemList == null)
            return false;
        if (!(itemList.size() > index))
            return false;
        Item item = itemList.get(index);
        if (item == null)
            return false;
        return true;
    }

    @Override
    public void onRecyclerItemLongClick(View view) {
        Log.w("LibraryBrowseAdapter", "onRecyclerItemLongClick");
        // The position comes from the view's tag. The holders' long-click listeners set that tag
        // just before calling this method: the root view for folders and the thumbnail view for
        // media.
        int position = Integer.parseInt(view.getTag().toString());
        Item item = itemList.get(position);
        ItemPopupMenu itemPopupMenu = ItemPopupMenu.getInstance();
        itemPopupMenu.initializePopupMenu(context, R.menu.item_popup_menu, view, Gravity.CENTER_HORIZONTAL);
        itemPopupMenu.setFolderPopupMenuItems();
        itemPopupMenu.setAddToLibraryVisibility(false);
        // A path starting with "virtual" marks a folder whose contents are looked up by id rather
        // than by path, as onPlay shows. A folder inside such a folder can always be removed.
        if (item instanceof Folder && ((Folder) item).getParentItem() != null &&
                ((Folder) item).getParentItem().getPath().startsWith("virtual")) {
            itemPopupMenu.setRemoveFromLibraryVisibility(true);
        } else {
            // -1 is the value onRemoveFromLibrary writes when it takes an item out of the library,
            // so items with that value get no remove entry.
            if (item.getVirtualParentID() == -1) {
                itemPopupMenu.setRemoveFromLibraryVisibility(false);
            } else {
                itemPopupMenu.setRemoveFromLibraryVisibility(true);
            }
        }

        itemPopupMenu.showPopupMenu();
        // From here on, the menu's choices call back into onPlay, onFolderOpen or
        // onRemoveFromLibrary with a position in itemList.
        itemPopupMenu.setOnItemPopupMenuAction(this);


    }

    @Override
    public void onAddToLibrary(int position) {

    }

    @Override
    public void onFolderOpen(int position) {

        // Opening a folder from the menu is handled exactly like tapping it, including the
        // access-date update.
        onRecyclerItemClick(position);
    }

    @Override
    public void onPlay(int position) {
        // Playing a folder queues all of its media. A folder with a "virtual" path is read by its
        // id, and any other folder by its path. An empty result starts nothing.
        if (itemList.get(position) instanceof Folder) {

            List<Item> list = new ArrayList<>();
            Folder folder = (Folder) itemList.get(position);
            if (folder.getPath().startsWith("virtual"))
            {
                list = DBHandler.getInstance().getAllLibraryMediaFiles(folder.getId());
            }
            else {
                list = DBHandler.getInstance().getAllMedia(context, folder.getPath());
            }
            if (list.size() == 0)
                return;

            Constants.selectedPlayList = new ArrayList<>();
            ArrayList<MediaWrapper> playList = new ArrayList<MediaWrapper>();
            com.obroria.playerxtreme.model.bl.MediaWrapper wrapper;
            for (Item media : list)
            {
                // Each entry is cast to MediaFile and its path goes through convertLocalUri, so
                // both DBHandler queries must return media files with local paths.
                wrapper = new com.obroria.playerxtreme.model.bl.MediaWrapper(FileUtils.convertLocalUri(media.getPath()));
                wrapper.setArtworkURL(((MediaFile)media).getArtWorkUrl());
                if (wrapper.getArtworkURL() == null &&((MediaFile)media).getMediaInfo() != null) {
                    wrapper.setArtworkURL(((MediaFile) media).getMediaInfo().getThumbnail());
                }
                wrapper.setDisplayTitle(((MediaFile)media).getTitle());
                wrapper.setSize(((MediaFile)media).getSize());

                playList.add(wrapper);
                // selectedPlayList is filled in the same order as playList, so index i in one list
                // matches index i in the other. Playback starts at the first entry.
                Constants.selectedPlayList.add(media);
            }
            MediaUtils.openList(context, playList, 0);

        } else {
            // A media item is played through the tap path, so audio plays directly and other media
            // go to onMediaFileTap.
            onRecyclerItemClick(position);
        }
    }

    @Override
    public void onPlayAll(int position) {

    }

    @Override
    public void onRemoveFromLibrary(int position) {
        // LibraryFolder rows are deleted, and a folder with a "virtual" path has its whole subtree
        // cleared first. Any other item stays on disk and in the database: it only loses its
        // library flag and its virtual parent. Every branch drops the item from the list and
        // redraws.
        if (itemList == null || itemList.get(position) == null){
            return;
        }
        Item item = itemList.get(position);
        if (item instanceof LibraryFolder) {
            if (item.getPath().startsWith("virtual")) {
                removeAllChildrenFromFolder((LibraryFolder) item);
                ((LibraryFolder) item).delete();
                itemList.remove(position);

            } else {
                ((LibraryFolder) item).delete();
                itemList.remove(position);
            }
        }
        else
        {
            item.setLibraryFile(false);
            item.setVirtualParentID(-1L);
            item.save();
            itemList.remove(position);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears a folder depth-first. Its media files are kept, but unflagged and saved. Subfolders
     * with a "virtual" path are cleared recursively, other subfolders are deleted, and the folder
     * itself is deleted last. For example, virtual A holds media m and virtual B, and B holds
     * folder C: m is unflagged, then C, B and A are deleted in that order.
     */
    public void removeAllChildrenFromFolder(LibraryFolder folder) {
        List<Item> folderItems = DBHandler.getInstance().getAllContainedFolders(folder.getId());
        List<Item> mediaFiles = DBHandler.getInstance().getAllLibraryMediaFiles(folder.getId());

        for (int i = 0; i < mediaFiles.size(); i++) {
            ((MediaFile) mediaFiles.get(i)).setLibraryFile(false);
            ((MediaFile) mediaFiles.get(i)).setVirtualParentID(-1L);
            ((MediaFile) mediaFiles.get(i)).save();
        }
        for( int i = 0 ; i < folderItems.size() ; i ++)
        {
            if (((LibraryFolder)folderItems.get(i)).getPath().startsWith("virtual"))
            {
                removeAllChildrenFromFolder((LibraryFolder)folderItems.get(i));
            }
            else{
                ((LibraryFolder)folderItems.get(i)).delete();
            }
        }
        folder.delete();

    }

    @Override
    public void onOpenWith(int position) {

    }

    @Override
    public void onShare(int position) {

    }

    /**
     * Every tile is one third of the device width wide and 1.5 times that high, with the height
     * rounded down. A width of 360.07 gives 360 by floor(540.1) = 540.
     */
    private void resizeItem(View view) {

        float width;
        double height;
        if (LayoutUtils.isTablet(context)) {
            width = LayoutUtils.getDeviceWidthInPercent(context, 33.34f);
            height = Math.floor(width * 1.5f);
        } else {
            width = LayoutUtils.getDeviceWidthInPercent(context, 33.34f);
            height = Math.floor(width * 1.5f);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Math.round(width), Math.round((float) height));
        view.setLayoutParams(layoutParams);

    }

    protected void sort(boolean folderFirst, String sortType, boolean isAscending) {
        // Holds the list's lock for the whole reorder, so onItemParsed never scans a half-sorted
        // list.
        synchronized (itemList) {
            if (folderFirst) {
                List<Item> folders = new ArrayList<>();
                List<Item> files = new ArrayList<>();

                for (Iterator<Item> iterator = itemList.iterator(); iterator.hasNext(); ) {
                    Item item = iterator.next();
                    // type 0 marks a folder
                    if (item.getType() == 0) {
                        folders.add(item);
                    } else {
                        files.add(item);
                    }
                }
                sort(folders, sortType, isAscending);
                sort(files, sortType, isAscending);
                // The list is rebuilt in place from the two sorted halves, so holders of a
                // reference to the same list see the new order.
                itemList.clear();
                itemList.addAll(folders);
                itemList.addAll(files);
            } else {
                sort(itemList, sortType, isAscending);
            }
        }
    }

    /**
     * For each i, compares the item at i with every later item and swaps when the pair is out of
     * order, so after pass i the first item of the remaining range sits at i. Ascending, with
     * names C, A, B: C and A swap to give A, C, B, then C and B swap to give A, B, C. Descending
     * swaps whenever the pair is not greater, equal pairs included.
     */
    private void sort(List<Item> list, String sortType, boolean isAscending) {
        boolean isGreater;
        for (int i = 0; i < list.size(); i++) {
            for (int j = i; j < list.size(); j++) {
                isGreater = compare(list.get(i), list.get(j), sortType);
                if (isAscending && isGreater) {
                    swap(list, i, j);
                } else if (!isAscending && !isGreater) {
                    swap(list, i, j);
                }

            }

        }
    }

    private void swap(List<Item> list, int i, int j) {
        Item tempItem = list.get(i);
        list.set(i, list.get(j));
        list.set(j, tempItem);
    }

    /**
     * Returns true when file1 belongs after file2 in ascending order. Any sort type other than
     * name, date or access sorts by size.
     */
    private boolean compare(Item file1, Item file2, String sortType) {
        if (sortType.equalsIgnoreCase("name")) {
            return (file1.getTitle().compareToIgnoreCase(file2.getTitle()) > 0);

        } else if (sortType.equalsIgnoreCase("date")) {
            // When neither item has a modified date, they are ordered by title.
            if (file1.getModifiedDate() == 0 && file2.getModifiedDate() == 0) {
                return compare(file1, file2, "name");
            } else
                return DateUtils.compareDates(file1.getModifiedDate(), file2.getModifiedDate());
        } else if (sortType.equalsIgnoreCase("access")) {
            // Negative access dates mean never accessed. When both are negative the items fall
            // back to date order. When only one is negative, the accessed item counts as greater,
            // so ascending puts never-accessed items first and descending puts them last.
            if (file1.getAccessDate() < 0 && file2.getAccessDate() < 0)
                return compare(file1, file2, "date");
            else if (file1.getAccessDate() > 0 && file2.getAccessDate() < 0)
                return true;
            else if (file1.getAccessDate() < 0 && file2.getAccessDate() > 0)
                return false;
            else
                return DateUtils.compareDates(file1.getAccessDate(), file2.getAccessDate());
        } else {
            // In size order a folder is never greater, so it is never swapped by an ascending
            // pass. For two media files, 10 against 5 returns true.
            if (file1 instanceof Folder || file2 instanceof Folder)
                return false;
            else {
                double file1Size = ((MediaFile) file1).getFileSize();
                double file2Size = ((MediaFile) file2).getFileSize();
                return file1Size > file2Size;
            }
        }
    }

    /**
     * Each folder tile owns its own Handler and rotation step, so cancelling one tile's rotation
     * leaves the others running.
     */
    class FolderItemViewHolder extends RecyclerView.ViewHolder {
        final float radius = 16f;
        private TextView tvFolderTitle = null;
        private RelativeLayout rltFolderThumbnail = null;
        private ImageView selectionBox = null;
        private int position = -1;
        /**
         * Milliseconds between two rotation steps, whether or not the previous image loaded.
         */
        private int THUMBNAIL_CHANGE_INTERVAL = 3000;
        private Folder folder = null;
        private View root;
        private Handler folderThumbHandler = new Handler();
        /**
         * Starts at -1, so the first step's increment lands on index 0.
         */
        private int currentIndex = -1;
        private ImageView ivFolderImage = null;
        // Picasso holds a Target only weakly: the tile keeps the one that is loading.
        private Target target = null;
        /**
         * Cycles the folder tile through its children's artwork. currentIndex advances modulo the
         * child count, so with 3 children it runs 0, 1, 2, 0… Each outcome below re-posts itself,
         * so at most one step is pending at a time. Landing on a subfolder returns without
         * re-posting, which stops the cycle until setContent runs again or the tile returns to a
         * window. An empty folder also stops it.
         */
        Runnable changeFolderThumbnail = new Runnable() {
            @Override
            public void run() {
                // The children are read again at each step, so changes to the folder are picked
                // up. If the list shrinks, the modulo keeps the index in range: from index 4 with
                // 3 children, the step goes to 5 % 3 = 2.
                if (folder.getItemsList().size() > 0) {
                    List<Item> items = folder.getItemsList();
                    ++currentIndex;
                    currentIndex = (currentIndex % items.size());
                    if (items.get(currentIndex) instanceof Folder)
                        return;
                    final MediaFile file = (MediaFile) items.get(currentIndex);
                    target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // The blur runs asynchronously and its result cross-fades in over the
                            // current picture.
                            blurImage(bitmap, new Blurry.ImageComposer.ImageComposerListener() {
                                @Override
                                public void onImageReady(BitmapDrawable drawable) {
                                    Drawable[] layers = null;
                                    TransitionDrawable transitionDrawable;
                                    Drawable currentDrawable = ivFolderImage.getDrawable();
                                    // When a cross-fade is already shown, only its newest layer
                                    // becomes the starting picture, so each new transition has
                                    // exactly two layers rather than nesting the old ones.
                                    if (currentDrawable instanceof TransitionDrawable)
                                        layers = new Drawable[]{((TransitionDrawable) currentDrawable).getDrawable(1),
                                                drawable};
                                    else
                                        layers = new Drawable[]{currentDrawable, drawable};


                                    transitionDrawable = new TransitionDrawable(layers);
                                    ivFolderImage.setImageDrawable(transitionDrawable);
                                    transitionDrawable.startTransition(300);
                                    System.gc();
                                }
                            });

                            // The next step is scheduled as soon as the bitmap arrives, without
                            // waiting for the blur to finish.
                            folderThumbHandler.postDelayed(changeFolderThumbnail, THUMBNAIL_CHANGE_INTERVAL);

                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            folderThumbHandler.postDelayed(changeFolderThumbnail, THUMBNAIL_CHANGE_INTERVAL);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    };
                    // Local media with media info use the info's thumbnail, loaded as a URL when
                    // it starts with "http" and as a file path otherwise. Network media use only
                    // an "http" artwork URL. Every other case skips to the next child after the
                    // usual interval.
                    if (file.getMediaInfo() != null && !file.isNetworkMedia()) {
                        if (file.getMediaInfo().getThumbnail() != null && !file.getMediaInfo().getThumbnail().isEmpty()) {
                            if (file.getMediaInfo().getThumbnail().startsWith("http"))
                                Picasso.with(context).load(file.getMediaInfo().getThumbnail()).into(target);
                            else
                                Picasso.with(context).load(new File(file.getMediaInfo().getThumbnail())).into(target);
                        } else {
                            folderThumbHandler.postDelayed(changeFolderThumbnail, THUMBNAIL_CHANGE_INTERVAL);
                        }
                    } else if (file.isNetworkMedia()) {
                        if (TextUtils.isEmpty(file.getArtWorkUrl()) || !file.getArtWorkUrl().startsWith("http")) {
                            folderThumbHandler.postDelayed(changeFolderThumbnail, THUMBNAIL_CHANGE_INTERVAL);
                        } else {

                            Picasso.with(context).load(file.getArtWorkUrl()).into(target);
                        }
                    } else {
                        folderThumbHandler.postDelayed(changeFolderThumbnail, THUMBNAIL_CHANGE_INTERVAL);
                    }
                }

            }
        };

        public FolderItemViewHolder(View view) {
            super(view);
            this.root = view;
            rltFolderThumbnail = view.findViewById(R.id.folder_thumbnail);
            tvFolderTitle = view.findViewById(R.id.tv_media_title);
            selectionBox = view.findViewById(R.id.selection_checkbox);
            ivFolderImage = view.findViewById(R.id.folder_image);
            // The rotation runs only while the tile is in a window: it stops when the tile leaves
            // it (recycled, or its screen closed) and starts again when it returns.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Any pending step is removed before posting, so repeated attaches never run
                    // two chains on one tile. The rotation restarts only once a folder has been
                    // bound.
                    folderThumbHandler.removeCallbacks(changeFolderThumbnail);
                    if (folder != null) {
                        folderThumbHandler.postDelayed(changeFolderThumbnail, 2000);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    folderThumbHandler.removeCallbacks(changeFolderThumbnail);
                }
            });
        }

        /**
         * Cancels the previous folder's chain and resets the index, so a recycled tile starts from
         * the new folder's first child. The step posted here runs only after setContent returns on
         * this handler's thread, by which time folder already holds the new value.
         */
        public void setContent(Folder folder, int position, boolean selectionModeOn) {
            folderThumbHandler.removeCallbacks(changeFolderThumbnail);
            currentIndex = -1;
            folderThumbHandler.postDelayed(changeFolderThumbnail, 2000);
            this.position = position;
            this.folder = folder;
            tvFolderTitle.setText(folder.getTitle());
            if (selectionModeOn)
                selectionBox.setVisibility(View.VISIBLE);
            else
                selectionBox.setVisibility(View.GONE);

            if (folder.isSelected()) {
                // Context.getDrawable exists only from API 21 on, so older systems load the icon
                // through Resources.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    selectionBox.setBackground(context.getDrawable(R.drawable.select_icon));
                else
                    selectionBox.setBackground(context.getResources().getDrawable(R.drawable.select_icon));
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    selectionBox.setBackground(context.getDrawable(R.drawable.unselect_icon));
                else
                    selectionBox.setBackground(context.getResources().getDrawable(R.drawable.unselect_icon));
            }
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at this bind; a later bind replaces the listener
                    // with a new one.
                    onRecyclerItemClick(position);
                }
            });
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // onRecyclerItemLongClick reads the position back from this tag. Returning
                    // true consumes the long press, so no click follows it.
                    v.setTag(position);
                    onRecyclerItemLongClick(v);
                    return true;
                }
            });
            root.requestLayout();
        }
    }

    /**
     * Media tile. Besides the thumbnail, it shows whether a subtitle exists and how far the file
     * has been played, and it reveals the file's name over a blurred thumbnail while the name
     * strip is pressed.
     */
    private class MediaItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivMediaThumbnail = null;
        private ImageView ivMediaPlaceHolder = null;
        private RelativeLayout rltThumbnail = null;
        private LinearLayout rltMain = null;
        private ImageView selectionBox = null;
        private int position = -1;
        private View root = null;
        private ProgressBar pbLoading = null;
        private ImageView ivPlayStatus = null;
        private ImageView ivSubtitleIndicator = null;
        private RelativeLayout rltFileName = null;
        private TextView tvMediaOrigName = null;
        private ImageView ivBlurImage = null;
        private GestureDetector gestureDetector = null;
        private RelativeLayout rltBlur = null;
        private PieChartData data;

        private PieChartView chart;

        public MediaItemViewHolder(View view, Context context) {
            super(view);
            this.root = view;
            ivPlayStatus = view.findViewById(R.id.iv_media_state);
            ivSubtitleIndicator = root.findViewById(R.id.iv_subtitle_indicator);
            chart = root.findViewById(R.id.play_state_chart);
            ivMediaThumbnail = view.findViewById(R.id.iv_media_thumbnail);
            ivMediaPlaceHolder = view.findViewById(R.id.iv_media_holder);
            rltThumbnail = view.findViewById(R.id.rlt_thumbnail);
            rltFileName = view.findViewById(R.id.rlt_file_name);
            rltMain = view.findViewById(R.id.rlt_item_main);
            pbLoading = view.findViewById(R.id.pb_image_loader);
            selectionBox = view.findViewById(R.id.selection_checkbox);
            ivBlurImage = view.findViewById(R.id.iv_blur_image);
            tvMediaOrigName = view.findViewById(R.id.tv_media_orig_name);
            // Turns touches on the name strip into taps on the tile; see TapGesture.
            gestureDetector = new GestureDetector(context, new TapGesture());
            rltBlur = root.findViewById(R.id.rlt_blur);

        }


        public void setContent(MediaFile mediaFile, int position, boolean selectionModeOn) {
            this.position = position;

            tvMediaOrigName.setText(CodeUtils.getFileNameFromPath(mediaFile.getPath()));

            // The spinner is tinted with the accent colour at every bind and is shown while the
            // thumbnail loads.
            pbLoading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            MediaInfo info = mediaFile.getMediaInfo();
            pbLoading.setVisibility(View.VISIBLE);
            setThumbnail(pbLoading, mediaFile, ivMediaThumbnail, R.drawable.library_video_placeholder);
            // Missing MediaInfo always triggers a parse. Video without OMDb data is also parsed, until
            // a parse of it has come back. Results come back through onItemParsed.
            if (info != null) {
                if (!mediaFile.isAudio() && mediaFile.getOmdbInfo() == null && !parsedFiles.contains(mediaFile)) {
                    mediaFile.parseItem(LibraryBrowseAdapter.this);
                }
            } else {
                pbLoading.setVisibility(View.VISIBLE);

                mediaFile.parseItem(LibraryBrowseAdapter.this);
            }
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onRecyclerItemClick(position);
                }
            });
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long press is reported with the thumbnail view, so the popup menu is
                    // anchored to the thumbnail and the position travels in its tag.
                    ivMediaThumbnail.setTag(position);
                    onRecyclerItemLongClick(ivMediaThumbnail);

                    return true;
                }
            });
            if (mediaFile.haveSubtitle(context)) {
                ivSubtitleIndicator.setVisibility(View.VISIBLE);
            } else
                ivSubtitleIndicator.setVisibility(View.GONE);
            // Play state comes from the stored position and length for this path. A finished file
            // shows the complete icon, a file with no stored position shows the new icon, and
            // anything in between shows a pie chart.
            long currentPos = DBHandler.getInstance().getCurrentPosition(mediaFile.getPath());
            long duration = DBHandler.getInstance().getMediaLength(mediaFile.getPath());
            if (DBHandler.getInstance().isComplete(mediaFile.getPath())) {
                chart.setVisibility(View.GONE);
                ivPlayStatus.setVisibility(View.VISIBLE);
                ivPlayStatus.setImageResource(R.drawable.library_complete_media_indicator);
            } else if (currentPos <= 0) {
                chart.setVisibility(View.GONE);
                ivPlayStatus.setVisibility(View.VISIBLE);
                ivPlayStatus.setImageResource(R.drawable.lib_new_media_indicator);
            } else {
                // For example, 1,800,000 of 3,600,000 gives 50, drawn as a white slice of 50 and a
                // blue slice of 50. With a stored length of 0, float division gives Infinity,
                // which is above 99, so the complete icon is shown.
                float percentage = (float)currentPos/duration*100;
                // More than 99 percent played counts as complete.
                if (percentage>99){
                    chart.setVisibility(View.GONE);
                    ivPlayStatus.setVisibility(View.VISIBLE);
                    ivPlayStatus.setImageResource(R.drawable.library_complete_media_indicator);
                }else {
                    chart.setVisibility(View.VISIBLE);
                    ivPlayStatus.setVisibility(View.GONE);
                    List<SliceValue> sliceValues = new ArrayList<>();
                    SliceValue completedSlice = new SliceValue(percentage, context.getResources().getColor(R.color.white));
                    SliceValue uncompletedSlice = new SliceValue(100-percentage, Color.parseColor("#2274e6"));
                    sliceValues.add(completedSlice);
                    sliceValues.add(uncompletedSlice);
                    data = new PieChartData(sliceValues);
                    chart.setPieChartData(data);
                }
            }
            // Outside selection mode, pressing the name strip shows the file's library name, or
            // its file name when the library name is empty, and releasing or cancelling hides it
            // again. Returning true keeps the rest of each gesture coming to this listener.
            if (!selectionModeOn) {
                rltFileName.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // The detector sees every event first, so taps on the strip still open the
                        // item through TapGesture.
                        gestureDetector.onTouchEvent(motionEvent);
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            if (mediaFile.getLibraryName().equals(""))
                                showOrigName(CodeUtils.getFileNameFromPath(mediaFile.getPath()));
                            else
                                showOrigName(mediaFile.getLibraryName());
                        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {

                            hideOrigName();
                        }
                        return true;

                    }
                });
            } else
                rltFileName.setOnTouchListener(null);

        }


        /**
         * After 200 ms, when the thumbnail is a cross-fade, it is reversed over 300 ms and the
         * blur layer fades out.
         */
        private void hideOrigName() {

            synchronized (rltFileName) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Drawable dr = ivMediaThumbnail.getDrawable();
                        if (dr instanceof TransitionDrawable) {


                            ((TransitionDrawable) ivMediaThumbnail.getDrawable()).reverseTransition(300);

                            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(rltBlur, "alpha", 1f, 0f);
                            fadeOut.setDuration(300);
                            fadeOut.start();
                        }
                    }
                }, 200);

            }
        }

        /**
         * Percent-encoded names are decoded for display, so "My%20Movie.mkv" reads "My Movie.mkv".
         * A malformed escape throws before the assignment, so the raw name is shown instead.
         */
        private void showOrigName(String fileName) {
            try {
                fileName = URLDecoder.decode(fileName, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            tvMediaOrigName.setText(fileName);
            // The blur layer fades in over 300 ms. When the thumbnail is a cross-fade, it runs
            // forward over 200 ms.
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(rltBlur, "alpha", 0f, 1f);
            fadeIn.setDuration(300);
            fadeIn.start();


            Drawable dr = ivMediaThumbnail.getDrawable();
            if (dr instanceof TransitionDrawable) {

                ((TransitionDrawable) ivMediaThumbnail.getDrawable()).startTransition(200);
                return;
            }
            BitmapDrawable bitDraw = (BitmapDrawable) ivMediaThumbnail.getDrawable();
            if (bitDraw == null)
                return;
            bitDraw.getBitmap();
            synchronized (rltFileName) {
            }

        }


        /**
         * Both a confirmed single tap and a double tap perform a click on the tile root, which
         * runs the same click listener as a tap on the rest of the tile.
         */
        class TapGesture extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return super.onDown(motionEvent);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return super.onSingleTapUp(motionEvent);
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                return root.performClick();

            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {

                return root.performClick();
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }
        }
    }

    /**
     * The blurred result arrives later on the listener. The blur uses radius 4 and a copy of the
     * bitmap scaled down by the sampling factor 8.
     */
    private void blurImage(Bitmap bmp, Blurry.ImageComposer.ImageComposerListener listener) {
        // With a listener, the blurred image goes to the listener instead of the target view.
        Blurry.with(context).radius(4).sampling(8).async(listener).from(bmp).into(new ImageView(context));
    }


    @Override
    public void loadImageWithPicasso(boolean useLocalPath, String url, int defaultImage, ImageView target, Callback callback) {
        // A local path is loaded as a File, anything else as a URL string. The placeholder is
        // shown while the image loads, and the callback reports success or failure.
        if (useLocalPath)
        {
            Picasso.with(context).load(new File(url)).placeholder(defaultImage).into(target, callback);
        }
        else
            Picasso.with(context).load(url).placeholder(defaultImage).into(target, callback);
    }
}
