/*
 * Shows the media library as a grid of folder tiles and media tiles, each a third of the screen
 * wide and one and a half times as tall. A tap either opens the item (a browse fragment for a
 * folder, a detail activity for a file) or, in selection mode, flips that position's flag in
 * selections and updates the counters that invokeMultipleFilesCallBack reports. A long press opens
 * a popup menu, and its actions come back to onFolderOpen, onPlay and onRemoveFromLibrary. Media
 * tiles start parseItem with this adapter as the listener, and parsedFiles records which files
 * have answered. Folder tiles run a blurred slideshow through a Handler while they are attached to
 * a window. selections must stay as long as itemList, so every method that replaces the list
 * rebuilds it.
 */
package com.obroria.playerxtreme.presentation.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obroria.playerxtreme.Constants;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bl.CodeUtils;
import com.obroria.playerxtreme.model.bo.Folder;
import com.obroria.playerxtreme.model.bo.Item;
import com.obroria.playerxtreme.model.bo.LibraryFolder;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.util.FileUtils;
import com.obroria.playerxtreme.model.util.LayoutUtils;
import com.obroria.playerxtreme.model.util.MediaUtils;
import com.obroria.playerxtreme.model.util.PreferenceUtils;
import com.obroria.playerxtreme.presentation.activities.FileManagerActivity;
import com.obroria.playerxtreme.presentation.activities.MovieDetailActivity;
import com.obroria.playerxtreme.presentation.fragments.LibraryBrowseFragment;
import com.obroria.playerxtreme.presentation.fragments.LibraryFragment;
import com.obroria.playerxtreme.presentation.interfaces.ItemParseListener;
import com.obroria.playerxtreme.presentation.interfaces.MultipleFilesSelected;
import com.obroria.playerxtreme.presentation.interfaces.OnRecyclerItemClickListener;
import com.obroria.playerxtreme.presentation.views.ItemPopupMenu;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import jp.wasabeef.blurry.Blurry;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.videolan.medialibrary.media.MediaWrapper;

/**
 * Adapter for the library grid of folders and media files.
 *
 */
@SuppressWarnings("ALL")
public class LibraryAdapter extends BaseAdapter implements ItemParseListener, OnRecyclerItemClickListener {

    /**
     * The holder most recently built by onCreateViewHolder; it is overwritten on each call.
     */
    RecyclerView.ViewHolder viewHolder = null;

    /**
     * Used to push LibraryBrowseFragment when a folder tile is tapped outside selection mode.
     */
    FragmentManager childFragmentManager = null;
    /**
     * Told after a removal so it can switch to its empty-library view when nothing is left.
     */
    LibraryFragment libraryFragment = null;

    private LayoutInflater layoutInflater = null;
    private static final int VIEW_TYPE_COUNT = 2;
    /**
     * One flag per itemList position, read by both holders when binding and by
     * getSelectedItemsList. It is replaced with an all-false array whenever the list or the
     * selection mode changes.
     */
    private boolean[] selections = null;

    /**
     * -1 means no custom layout, so getMediaLayoutId falls back to the default media tile.
     */
    private int mediaLayoutId = -1;
    /**
     * True while the grid is in multi-select mode: taps toggle selections instead of opening
     * items, and tiles show their checkbox.
     */
    private boolean selectionFlag = false;

    /**
     * Number of selected media tiles, split by isAudio; updated only by taps in selection mode.
     */
    private int videoFilesCount = 0,audioFilesCount=0;
    /**
     * count is every selected tile and folderCount is the selected folders. Together with the
     * audio and video counts they drive the callbacks in invokeMultipleFilesCallBack.
     */
    private int count = 0, folderCount = 0;
    /**
     * Must be set before selection mode is used, because invokeMultipleFilesCallBack calls it
     * without a null check.
     */
    MultipleFilesSelected multipleFilesCallback;
    // The files whose parse has come back. onItemParsed redraws their tiles, which parse them no
    // more, so a video that no lookup matches is not looked up again on every redraw.
    private Set<MediaFile> parsedFiles = new HashSet<>();

    /**
     * The list is kept as given, not copied, so filterResults and onRemoveFromLibrary change the
     * caller's list as well. selections starts all false at the list's size.
     */
    public LibraryAdapter(Context context, List<Item> itemList, boolean selectionFlag, FragmentManager childFragmentManager, LibraryFragment libraryFragment) {
        super();
        this.context = context;
        this.itemList = itemList;
        selections = new boolean[itemList.size()];
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectionFlag = selectionFlag;
        this.childFragmentManager = childFragmentManager;
        this.libraryFragment = libraryFragment;
    }

    /**
     * The file is recorded before the base class runs, so the redraw that the base triggers
     * already finds it in parsedFiles and skips a second parse.
     */
    @Override
    public void onItemParsed(MediaFile item) {
        parsedFiles.add(item);
        super.onItemParsed(item);
    }

    /**
     * Type 0 is a folder tile and type 1 is a media tile; onCreateViewHolder and onBindViewHolder
     * depend on this mapping. A position past the end of the list falls back to the folder type.
     */
    @Override
    public int getItemViewType(int position) {
        if(position >= itemList.size())
            return 0;
        if(itemList.get(position) instanceof LibraryFolder) {
            return 0;
        }else{
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // Both tile kinds are resized before use, so they share the same grid cell size.
        if (viewType == 0){
            view = layoutInflater.inflate(R.layout.layout_library_grid_folder_item, parent, false);
            resizeItem(view);
            viewHolder = new FolderItemViewHolder(view);
        }
        else{
            view = layoutInflater.inflate(getMediaLayoutId(), parent, false);
            resizeItem(view);
            // The media holder gets the context to build its GestureDetector.
            viewHolder = new MediaItemViewHolder(view, context);
        }
        view.setBackgroundColor(Color.TRANSPARENT);
        return viewHolder;
    }

    /**
     * Returns the live array, not a copy, so changes the caller makes show up on the next bind.
     */
    public boolean[] getSelections(){
        return selections;
    }

    /**
     * The caller must pass an array at least as long as itemList, because binding indexes it by
     * adapter position.
     */
    public void setSelections(boolean[] selections){
        this.selections=selections;
    }

    public MultipleFilesSelected getOnMultipleFilesSelected(){
        return  multipleFilesCallback;
    }

    public void setOnMultipleFilesSelected(MultipleFilesSelected multipleFilesCallback){
        this.multipleFilesCallback=multipleFilesCallback;
    }

    /**
     * Tablets and phones take the same branch values: about a third of the device width, with the
     * height floored at 1.5 times that width. For a width of 360 the tile becomes 360 by 540.
     */
    private void resizeItem(View view) {
        float width,height;
        if(LayoutUtils.isTablet(context)){
            width = LayoutUtils.getDeviceWidthInPercent(context, 33.34f);
            height = (float) Math.floor(width * 1.5f);
        }else{
            width = LayoutUtils.getDeviceWidthInPercent(context, 33.34f);
            height = (float) Math.floor(width * 1.5f);
        }
        // FrameLayout params are set directly, so the inflated layout's own size is replaced.
        view.setLayoutParams(new FrameLayout.LayoutParams(Math.round(width), Math.round(height)));
    }

    /**
     * Counters from a previous selection are left as they were; only the flags are reset for the
     * new list length.
     */
    public void filterResults(List<Item> itemList){
        // The list is copied into the existing instance instead of replacing it. The caller's list
        // may be that same instance, so its items are taken before the clear.
        if (this.itemList != null) {
            List<Item> items = new ArrayList<>(itemList);
            this.itemList.clear();
            this.itemList.addAll(items);
            selections = new boolean[itemList.size()];
            // A full refresh is needed because positions may have shifted and every tile's type
            // can change.
            notifyDataSetChanged();
        }
    }

    /**
     * fromLocal treats fileURL as a file path on the device; otherwise Picasso loads it as a URI
     * string. The placeholder shows until the load finishes, and picassoCallBack is told of
     * success or failure.
     */
    @Override
    public void loadImageWithPicasso(boolean fromLocal, String fileURL, int placeHolderID, ImageView ivThumbnail, Callback picassoCallBack) {
        if(fromLocal) {
            Picasso.with(context).load(new File(fileURL)).placeholder(placeHolderID).into(ivThumbnail, picassoCallBack);
        } else{
            Picasso.with(context).load(fileURL).placeholder(placeHolderID).into(ivThumbnail, picassoCallBack);
        }
    }

    /**
     * The holder type tells which cast applies, so the item at this position must match the view
     * type that getItemViewType gave when the holder was created.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof FolderItemViewHolder) {
            LibraryFolder folder = (LibraryFolder) itemList.get(position);
            ((FolderItemViewHolder) holder).setContent(folder, position,selectionFlag);
        } else {
            ((MediaItemViewHolder) holder).setContent((MediaFile) itemList.get(position), position,selectionFlag);
        }
    }

    /**
     * A layout id other than -1 replaces the default media tile layout for every media holder
     * created afterwards.
     */
    public int getMediaLayoutId() {
        if(this.mediaLayoutId != -1)
            return mediaLayoutId;
        else{
            return R.layout.layout_library_grid_media_item;
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty grid instead of failing.
        return (null != itemList ? itemList.size() : 0);
    }

    /**
     * Shared by tile clicks, taps on the name strip and the popup's open and play actions. Outside
     * selection mode it navigates; inside it toggles the flag and the counters and then redraws
     * only that tile.
     */
    @Override
    public void onRecyclerItemClick(int position) {

        // Clicks can arrive after the list has shrunk, so stale positions are dropped here.
        if(!isValidItemIndex(position)){
            return;
        }
        if (itemList.get(position) instanceof LibraryFolder) {

            LibraryFolder folder = (LibraryFolder) itemList.get(position);
            if(!isSelectionFlag()) {
                // Opening a folder needs the file-manager screen; under any other context the tap
                // goes on to the selection callback without navigating.
                if (context != null && context instanceof FileManagerActivity) {

                    if (folder != null) {

                        // The browse fragment is added over the grid's content area and put on the
                        // back stack, so Back returns to this grid with its state kept.
                        childFragmentManager.beginTransaction()
                                .setCustomAnimations(R.anim.anim_fade_in_slide, R.anim.stay, R.anim.stay, R.anim.anim_fade_out_slide)
                                .add(R.id.rlt_viewpager_content, LibraryBrowseFragment.getInstance(folder), "LibraryBrowse")
                                .addToBackStack("LibraryBrowse")
                                .commit();
                        // Returning here skips the selection callback, which only matters in
                        // selection mode.
                        return;
                    }
                }
            }else{
                // Each toggle moves folderCount and count together in the same direction, so count
                // is never smaller than folderCount.
                if (selections[position]) {
                    folderCount -= 1;
                    count -= 1;
                } else {
                    folderCount += 1;
                    count += 1;
                }
                selections[position] = !selections[position];
                notifyItemChanged(position);
            }



            // Reached in selection mode, or when the context could not open the folder.
            invokeMultipleFilesCallBack();
        } else {
            // Counted on every media tap, including taps that only toggle a selection.
            PreferenceUtils.getInstance().increaseSeenVideoCount(context);
            final MediaFile mediaFile= (MediaFile) itemList.get(position);
            if(!isSelectionFlag()) {
                Bundle bundle=new Bundle();
                // The whole MediaFile is passed as a Serializable extra under the key mediaFile.
                bundle.putSerializable("mediaFile",mediaFile);
                Intent intent=new Intent(context, MovieDetailActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
                ((FragmentActivity)context).overridePendingTransition(R.anim.stay_zoom_in, R.anim.stay_zoom_out);
            }else{
                // Audio and video are counted apart because a mix of both is reported like a
                // folder in invokeMultipleFilesCallBack.
                if (selections[position]) {
                    if(mediaFile.isAudio()){
                        audioFilesCount--;
                    }else {
                        videoFilesCount--;
                    }
                    count -= 1;
                } else {
                    if(mediaFile.isAudio()){
                        audioFilesCount++;
                    }else {
                        videoFilesCount++;
                    }
                    count += 1;
                }
                selections[position] = !selections[position];
                notifyItemChanged(position);
            }
            invokeMultipleFilesCallBack();
        }
    }

    /**
     * Turns the counters into calls on multipleFilesCallback. A count of zero reports only
     * onNoFileSelected(true). Otherwise it reports whether more than one tile is selected and
     * whether any is a folder. For example, with two videos selected it calls
     * onNoFileSelected(false), then onMultipleFilesSelected(true, false), then
     * onSelectionContainsFolder(false), and then onMultipleFilesSelected(true, false) again
     * because videoFilesCount is above 1.
     */
    public void invokeMultipleFilesCallBack() {

        Log.v("SelectionDone", "Selection Count : " + count + " : " + folderCount+" : "+videoFilesCount);
        if (count == 0) {
            multipleFilesCallback.onNoFileSelected(true);
        } else {
            multipleFilesCallback.onNoFileSelected(false);
            if (count > 1) {
                if (folderCount>0){
                    multipleFilesCallback.onMultipleFilesSelected(true, true);
                }else {
                    multipleFilesCallback.onMultipleFilesSelected(true, false);
                }
            } else {
                if (folderCount>0) {
                    multipleFilesCallback.onMultipleFilesSelected(false, true);
                } else {
                    multipleFilesCallback.onMultipleFilesSelected(false, false);
                }
            }
            // One audio file plus one video file gives true here, the same as selecting a folder.
            if (folderCount>0||(audioFilesCount>0&&videoFilesCount>0)){
                multipleFilesCallback.onSelectionContainsFolder(true );
            }else {
                multipleFilesCallback.onSelectionContainsFolder(false);
            }
            // With a single folder selected, this follows the earlier (false, true) call with a
            // (true, false) call.
            if (videoFilesCount >1 || folderCount > 0){
                multipleFilesCallback.onMultipleFilesSelected(true,false);
            }
        }
    }

    /**
     * Ignored in selection mode. The view's tag carries the position, and the holders set it just
     * before calling this.
     */
    @Override
    public void onRecyclerItemLongClick(View view) {

        if (selectionFlag){
            return;
        }
        Log.w("ItemListAdapter", "onRecyclerItemLongClick");
        int position = Integer.parseInt(view.getTag().toString());

        ItemPopupMenu popupMenu = ItemPopupMenu.getInstance();
        // The menu is a shared instance and is set up again on every long press, anchored on the
        // given view.
        popupMenu.initializePopupMenu(context, R.menu.item_popup_menu, view, Gravity.CENTER_HORIZONTAL);

        if (itemList.get(position) instanceof LibraryFolder) {
            popupMenu.setFolderPopupMenuItems();
        } else {
            // Media tiles hide Open Folder and show Play All; folder tiles take the folder set of
            // items. Both offer Remove From Library and never Add To Library.
            popupMenu.setOpenFolderVisibility(false);
            popupMenu.setPlayAllVisibility(true);
        }
        popupMenu.setAddToLibraryVisibility(false);
        popupMenu.setRemoveFromLibraryVisibility(true);
        popupMenu.showPopupMenu();
        // This adapter receives the menu's actions, which arrive as the onFolderOpen, onPlay and
        // onRemoveFromLibrary calls below.
        popupMenu.setOnItemPopupMenuAction(this);
    }

    @Override
    public void onFolderOpen(int position) {
        onRecyclerItemClick(position);
    }

    /**
     * Playing a folder builds a playlist from all its media and starts at the first entry. Playing
     * a file goes through the normal tap path instead.
     */
    @Override
    public void onPlay(int position) {

        if (itemList.get(position) instanceof LibraryFolder) {

            List<Item> mediaItems = new ArrayList<>();
            Folder folder = (Folder) itemList.get(position);

            // Paths that start with "virtual" are folders made inside the library, so their media
            // is looked up by folder id. Other folders are read from their disk path.
            if (folder.getPath().startsWith("virtual")) {
                mediaItems = DBHandler.getInstance().getAllLibraryMediaFiles(folder.getId());
            } else {
                mediaItems = DBHandler.getInstance().getAllMedia(context, folder.getPath());
            }

            // An empty folder does nothing, so no empty playlist is started.
            if (mediaItems.size() == 0) {
                return;
            }

            // Constants.selectedPlayList is replaced and filled in the same order as the wrapper
            // list, so index i in one matches index i in the other.
            Constants.selectedPlayList = new ArrayList<>();
            ArrayList<MediaWrapper> mediaWrapperArrayList = new ArrayList<>();

            for (Item item : mediaItems) {
                // This is the app's own wrapper type, which fits into the medialibrary
                // MediaWrapper list. Each item is cast to MediaFile, so both database lookups must
                // return media files only.
                com.obroria.playerxtreme.model.bl.MediaWrapper wrapper = new com.obroria.playerxtreme.model.bl.MediaWrapper(FileUtils.convertLocalUri(item.getPath()));
                MediaFile mediaFile = (MediaFile) item;

                wrapper.setArtworkURL(mediaFile.getArtWorkUrl());

                // The media info thumbnail is used only when the file has no artwork URL.
                if (wrapper.getArtworkURL() == null) {
                    if (mediaFile.getMediaInfo() != null) {
                        wrapper.setArtworkURL(mediaFile.getMediaInfo().getThumbnail());
                    }
                }

                wrapper.setDisplayTitle(mediaFile.getTitle());
                wrapper.setSize(mediaFile.getSize());

                mediaWrapperArrayList.add(wrapper);
                Constants.selectedPlayList.add(item);
            }
            // Index 0 starts playback at the first file of the folder.
            MediaUtils.openList(context, mediaWrapperArrayList, 0);
        } else {
            onRecyclerItemClick(position);
        }
    }

    /**
     * Removes the item from the library in the database, then reloads the whole grid.
     */
    @Override
    public void onRemoveFromLibrary(int position) {

        if(itemList == null || itemList.get(position) == null ) {
            return;
        }

        Item item = itemList.get(position);

        if (item instanceof LibraryFolder) {

            // A folder that only points at a disk path is deleted alone. A virtual folder first
            // releases everything filed under it.
            if(!item.getPath().startsWith("virtual")) {
                ((LibraryFolder) item).delete();
            } else {
                removeAllChildrenFromFolder((LibraryFolder) item);
                ((LibraryFolder) item).delete();
            }

        } else {
            // A media file stays in the database but loses its library flag and parent folder; -1
            // means no virtual parent.
            item.setLibraryFile(false);
            item.setVirtualParentID(-1);
            item.save();
        }
        // The grid is reloaded from the database after a removal and not edited in place, so other
        // entries removed along with a virtual folder vanish too. selections is rebuilt for the
        // new list, which may be longer than a filtered one.
        itemList.clear();
        // The reload takes every library entry, so a filter applied before is dropped.
        itemList.addAll(DBHandler.getInstance().getAllLibraryMedia());
        selections = new boolean[itemList.size()];
        notifyDataSetChanged();
        // Lets the fragment show its empty state once the last entry is gone.
        libraryFragment.checkAndSetEmptyLibView(itemList);
    }

    @Override
    public void onAddToLibrary(int position) {

    }

    /**
     * Works depth first through a virtual folder. Its media files are unflagged and saved, virtual
     * subfolders are handled by this same method (which deletes each one at its end), plain
     * subfolders are deleted, and finally the folder itself is deleted.
     */
    public void removeAllChildrenFromFolder(LibraryFolder libraryFolder) {

        List<Item> folderItems = DBHandler.getInstance().getAllContainedFolders(libraryFolder.getId());
        List<Item> mediaItems = DBHandler.getInstance().getAllLibraryMediaFiles(libraryFolder.getId());

        for (int i = 0; i < mediaItems.size(); i++) {
            ((MediaFile) mediaItems.get(i)).setLibraryFile(false);
            ((MediaFile) mediaItems.get(i)).setVirtualParentID(-1);
            ((MediaFile) mediaItems.get(i)).save();
        }

        // Nesting depth sets the depth of the recursion.
        for (int i = 0; i < folderItems.size(); i++) {
            if (((LibraryFolder) folderItems.get(i)).getPath().startsWith("virtual")) {
                removeAllChildrenFromFolder((LibraryFolder) folderItems.get(i));
            } else {
                ((LibraryFolder) folderItems.get(i)).delete();
            }
        }
        libraryFolder.delete();
    }

    private void blurImage(int position, final RelativeLayout rltFolderThumbnail) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Blurry.with(context).radius(4).sampling(8).async().onto(rltFolderThumbnail);
            }
        }, 100);
    }

    /**
     * The throwaway ImageView only satisfies Blurry's into call; the result reaches the slideshow
     * through imgListener.
     */
    private void blurImage(final Bitmap bm, final Blurry.ImageComposer.ImageComposerListener imgListener) {
        // With a listener, the blurred image goes to the listener instead of the target view.
        Blurry.with(context).radius(4).sampling(8).async(imgListener).from(bm).into(new ImageView(context));
    }

    /**
     * A media tile: thumbnail, selection checkbox, subtitle and playback-progress indicators, and
     * a name strip that shows the original file name over a blur while it is held down.
     */
    private class MediaItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivMediaThumbnail = null, ivMediaPlaceHolder = null;
        private RelativeLayout rltThumbnail = null;
        private LinearLayout rltMain = null;
        private ImageView selectionBox = null;
        /**
         * The adapter position from the last bind; the click listeners capture their own copy when
         * they are set.
         */
        private int position = -1;
        private View root = null;
        private ProgressBar pbLoading = null;
        private ImageView ivPlayStatus = null;
        private ImageView ivSubtitleIndicator = null;
        private RelativeLayout rltFileName = null;
        private TextView tvMediaOrigName = null;
        private ImageView ivBlurImage = null;
        /**
         * Fed by the name strip's touch listener, which consumes every touch, so taps on the strip
         * reach the tile's click only through TapGesture.
         */
        private GestureDetector gestureDetector = null;
        private RelativeLayout rltBlur = null;
        private PieChartView chart;
        /**
         * Rebuilt on every bind that shows partial progress.
         */
        private PieChartData data;

        public MediaItemViewHolder(View itemView, Context context) {
            super(itemView);
            this.root = itemView;

            ivPlayStatus = root.findViewById(R.id.iv_media_state);
            ivSubtitleIndicator = this.root.findViewById(R.id.iv_subtitle_indicator);
            chart = this.root.findViewById(R.id.play_state_chart);
            ivMediaThumbnail = itemView.findViewById(R.id.iv_media_thumbnail);
            ivMediaPlaceHolder = itemView.findViewById(R.id.iv_media_holder);
            rltThumbnail = itemView.findViewById(R.id.rlt_thumbnail);
            rltFileName = itemView.findViewById(R.id.rlt_file_name);
            rltMain = itemView.findViewById(R.id.rlt_item_main);
            pbLoading = itemView.findViewById(R.id.pb_image_loader);
            selectionBox = itemView.findViewById(R.id.selection_checkbox);
            ivBlurImage = itemView.findViewById(R.id.iv_blur_image);
            tvMediaOrigName = itemView.findViewById(R.id.tv_media_orig_name);
            gestureDetector = new GestureDetector(context, new TapGesture());
            rltBlur = this.root.findViewById(R.id.rlt_blur);

        }

        /**
         * Binds a file to the tile. The thumbnail and the parse start here, and listeners are
         * replaced on each bind, so a recycled tile never keeps the previous file's position.
         */
        public void setContent(final MediaFile mediaFile, final int position, boolean selectionFlag) {

            this.position = position;

            if (selectionFlag) {
                selectionBox.setVisibility(View.VISIBLE);
            } else selectionBox.setVisibility(View.GONE);

            // selections is indexed by position, so it must be at least as long as the list being
            // shown.
            if (selections[position]) {
                setCheckboxDrawable(selectionBox, R.drawable.select_icon);
            } else {
                setCheckboxDrawable(selectionBox, R.drawable.unselect_icon);
            }

            tvMediaOrigName.setText(CodeUtils.getFileNameFromPath(mediaFile.getPath()));
            // Tints the loading spinner with the accent colour.
            pbLoading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);

            // Items with media info show their thumbnail at once and fetch extra info only when it
            // is missing and the network is up, until a parse of it has come back; items without
            // media info are always parsed, with this adapter as the listener.
            if (mediaFile.getMediaInfo() != null) {

                pbLoading.setVisibility(View.VISIBLE);
                setThumbnail(pbLoading, mediaFile, ivMediaThumbnail, R.drawable.library_video_placeholder);

                // Even with media info, a file with no online info is parsed again while the
                // network is up, until its parse has come back once.
                if (mediaFile.getOmdbInfo() == null && CodeUtils.isNetworkConnected(context) && !parsedFiles.contains(mediaFile)) {
                    mediaFile.parseItem(LibraryAdapter.this);
                }

            } else {
                pbLoading.setVisibility(View.VISIBLE);
                if (mediaFile.isNetworkMedia()) {
                    // A network file without media info takes its grid position as its id before
                    // the parse.
                    mediaFile.setId(position);
                }
                mediaFile.parseItem(LibraryAdapter.this);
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
                    // The position goes on the thumbnail, and that thumbnail becomes the view the
                    // popup menu is anchored to.
                    ivMediaThumbnail.setTag(position);
                    onRecyclerItemLongClick(ivMediaThumbnail);
                    return true;
                }
            });

            if (mediaFile.haveSubtitle(context)) {
                ivSubtitleIndicator.setVisibility(View.VISIBLE);
            } else {
                ivSubtitleIndicator.setVisibility(View.GONE);

            }
            // Playback state is looked up by file path, and the isComplete flag wins over any
            // stored position.
            long currentPos = DBHandler.getInstance().getCurrentPosition(mediaFile.getPath());
            long mediaLength = DBHandler.getInstance().getMediaLength(mediaFile.getPath());
            if (DBHandler.getInstance().isComplete(mediaFile.getPath())) {
                chart.setVisibility(View.GONE);
                ivPlayStatus.setVisibility(View.VISIBLE);
                ivPlayStatus.setImageResource(R.drawable.library_complete_media_indicator);
            } else if (currentPos <= 0) {
                chart.setVisibility(View.GONE);
                ivPlayStatus.setVisibility(View.VISIBLE);
                ivPlayStatus.setImageResource(R.drawable.lib_new_media_indicator);
            } else {
                // A position of 30 in a length of 120 gives 25, shown as a white slice of 25 and a
                // blue slice of 75. With a stored length of 0 the float division gives infinity,
                // which is above 99 and shows the complete indicator.
                float percentage = ((float) currentPos / mediaLength) * 100;
                // Anything past 99 percent counts as complete.
                if (percentage > 99) {
                    chart.setVisibility(View.GONE);
                    ivPlayStatus.setVisibility(View.VISIBLE);
                    ivPlayStatus.setImageResource(R.drawable.library_complete_media_indicator);
                } else {
                    chart.setVisibility(View.VISIBLE);
                    ivPlayStatus.setVisibility(View.GONE);
                    List<SliceValue> values = new ArrayList<>();
                    SliceValue completedSlice = new SliceValue(percentage, context.getResources().getColor(R.color.white));
                    SliceValue uncompletedSlice = new SliceValue(100 - percentage, Color.parseColor("#2274e6"));
                    values.add(completedSlice);
                    values.add(uncompletedSlice);

                    data = new PieChartData(values);
                    chart.setPieChartData(data);

                }
            }
            // The hold-to-see-name gesture is only active outside selection mode; in selection
            // mode the listener is removed so taps reach the tile.
            if (!selectionFlag) {

                rltFileName.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        gestureDetector.onTouchEvent(event);

                        // A press shows the library name, or the file name when the library name
                        // is empty. Release or cancel hides it again.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (mediaFile.getLibraryName().equals("")) {
                                showOrigName(CodeUtils.getFileNameFromPath(mediaFile.getPath()));
                            } else {
                                showOrigName(mediaFile.getLibraryName());
                            }

                        } else if (event.getAction() == MotionEvent.ACTION_UP
                                || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            hideOrigName();
                        }
                        // Returning true keeps the rest of the gesture on this strip, so the hide
                        // on ACTION_UP is always seen.
                        return true;
                    }
                });

            } else {
                rltFileName.setOnTouchListener(null);
            }

        }

        /**
         * The hide waits 200 ms and then undoes the show: it reverses the thumbnail transition and
         * fades the blur layer out over 300 ms. It does nothing unless the thumbnail holds a
         * TransitionDrawable.
         */
        private void hideOrigName() {
            synchronized (rltFileName) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ivMediaThumbnail.getDrawable() instanceof TransitionDrawable) {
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
         * Names may be URL-encoded, as paths of network files can be; if decoding fails, the raw
         * name is shown.
         */
        private void showOrigName(String name) {
            try {
                name = URLDecoder.decode(name, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }

            tvMediaOrigName.setText(name);

            // The blur layer always fades in; the thumbnail only animates when it holds a
            // two-layer TransitionDrawable.
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(rltBlur, "alpha", 0f, 1f);
            fadeIn.setDuration(300);
            fadeIn.start();
            if (ivMediaThumbnail.getDrawable() instanceof TransitionDrawable) {
                ((TransitionDrawable) ivMediaThumbnail.getDrawable()).startTransition(200);

            } else {
                BitmapDrawable drawable = (BitmapDrawable) ivMediaThumbnail.getDrawable();
                if (drawable == null) {
                    return;
                }
                drawable.getBitmap();
            }
        }

        /**
         * Maps a confirmed single tap or a double tap on the name strip to a click on the whole
         * tile, so the tile still opens or toggles. A long press on the strip does nothing.
         */
        class TapGesture extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return root.performClick();
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return super.onDown(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return root.performClick();
            }
        }

    }



    /**
     * Read by onRecyclerItemClick at tap time, so a mode change applies to the very next tap.
     */
    public boolean isSelectionFlag() {
        return selectionFlag;
    }

    /**
     * Entering or leaving selection mode clears all flags and counters, then reports the empty
     * selection so the host can reset its actions. Tiles show the new checkbox state on their next
     * bind.
     */
    public void setSelectionFlag(boolean selectionFlag) {
        this.selectionFlag=selectionFlag;
        selections=new boolean[itemList.size()];
        count=0;folderCount=0;audioFilesCount=0;videoFilesCount=0;
        invokeMultipleFilesCallBack();
    }

    /**
     * Walks selections in order and collects matching items, so the result follows grid order.
     * selections must not be longer than itemList.
     */
    public List getSelectedItemsList(){
        List<Item>selectedItemsList=new ArrayList<>();
        for (int i=0;i<selections.length;i++){
            if (selections[i]){
                selectedItemsList.add(itemList.get(i));
            }
        }
        return selectedItemsList;
    }

    /**
     * Only the flags are cleared; the array keeps its length.
     */
    public void clearSelectedItemsList(){

        Arrays.fill(selections,false);

    }

    /**
     * API 21 and later read the drawable through Context.getDrawable, and older versions fall back
     * to Resources.getDrawable.
     */
    public void setCheckboxDrawable(ImageView selectionBox, int selectDrawableId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            selectionBox.setBackground(context.getDrawable(selectDrawableId));
        } else {
            selectionBox.setBackground(context.getResources().getDrawable(selectDrawableId));
        }
    }

    /**
     * A folder tile whose image cycles through blurred thumbnails of the folder's items.
     */
    class FolderItemViewHolder extends RecyclerView.ViewHolder {

        final float radius = 16.0f;
        Random random = new Random();

        private TextView tvFolderTitle = null;
        private RelativeLayout rltFolderThumbnail = null;
        private ImageView selectionBox = null;
        private int position = -1;
        private View root = null;
        /**
         * Recomputed at the start of each slideshow step, so the delay before the next step
         * changes every time.
         */
        private int thumbnailChangeInterval = 5000;
        private Folder folder = null;

        /**
         * Created when the holder is built on the UI thread, so slideshow steps and view updates
         * run on that thread.
         */
        private Handler folderThumbHandler = new Handler();

        Runnable changeFolderThumbnail;
        /**
         * -1 means the tile was just bound; the first step moves it to 0.
         */
        private int currentIndex = -1;
        private ImageView ivFolderImage = null;
        // Picasso holds a Target only weakly: the tile keeps the one that is loading.
        private Target target = null;

        /**
         * The slideshow runnable and the attach listener are built once per holder and reused
         * across binds, and they read the folder from the field that setContent sets.
         */
        public FolderItemViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            rltFolderThumbnail = itemView.findViewById(R.id.folder_thumbnail);
            tvFolderTitle = itemView.findViewById(R.id.tv_media_title);
            selectionBox = itemView.findViewById(R.id.selection_checkbox);
            ivFolderImage = itemView.findViewById(R.id.folder_image);

            // Cycles through the folder's items as a slideshow, one step per run, with a new
            // random delay of 5 to 9 seconds. Each path reposts itself, except the early return on
            // a subfolder, which ends the cycle until the next bind or the tile's return to a
            // window.
            changeFolderThumbnail = new Runnable() {
                @Override
                public void run() {
                    // nextInt(5) gives 0 to 4, so the delay is 5000 to 9000 ms.
                    thumbnailChangeInterval = (random.nextInt(5) + 5) * 1000;
                    if (folder.getItemsList().size() > 0) {
                        final List<Item> itemList = folder.getItemsList();
                        // The index moves on by one and wraps; with 3 items it goes 0, 1, 2, 0,
                        // starting from -1.
                        currentIndex = ++currentIndex;
                        currentIndex = currentIndex % itemList.size();

                        if (itemList.get(currentIndex) instanceof Folder) {
                            return;
                        }

                        final MediaFile mediaFile = (MediaFile) itemList.get(currentIndex);

                        // The target chains the next step itself, after a load or a failure, so
                        // only one step is ever pending.
                        target = new Target() {
                            @Override
                            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

                                blurImage(bitmap, new Blurry.ImageComposer.ImageComposerListener() {
                                    @Override
                                    public void onImageReady(BitmapDrawable drawable) {

                                        // setContent resets the index to -1 when the tile is bound
                                        // again, so a blur that finishes before the new folder's
                                        // first step is dropped.
                                        if(currentIndex == -1) {
                                            return;
                                        }

                                        Drawable currentDrawable = ivFolderImage.getDrawable();

                                        Drawable layers[] = null;
                                        // When a transition is already showing, only its final
                                        // layer is kept as the new start, so layers do not nest
                                        // deeper on each step.
                                        if (currentDrawable instanceof TransitionDrawable) {
                                            layers = new Drawable[]{((TransitionDrawable) currentDrawable).getDrawable(1), drawable};
                                        } else {
                                            layers = new Drawable[]{currentDrawable, drawable};
                                        }

                                        TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                                        ivFolderImage.setImageDrawable(transitionDrawable);
                                        transitionDrawable.startTransition(300);

                                        System.gc();
                                    }
                                });

                                // The next step is scheduled as soon as the bitmap arrives,
                                // without waiting for the blur to finish.
                                folderThumbHandler.postDelayed(changeFolderThumbnail, thumbnailChangeInterval);
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                folderThumbHandler.postDelayed(changeFolderThumbnail, thumbnailChangeInterval);
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }
                        };

                        // Local files use their media info thumbnail, from a URL when it starts
                        // with "http" and from a file path otherwise. Network files use the online
                        // poster first and then an http artwork URL. A file with no usable image
                        // is skipped, and the next step is scheduled straight away.
                        if (mediaFile.getMediaInfo() != null && !mediaFile.isNetworkMedia()) {

                            if (mediaFile.getMediaInfo().getThumbnail() != null && !mediaFile.getMediaInfo().getThumbnail().isEmpty()) {

                                if(mediaFile.getMediaInfo().getThumbnail().startsWith("http")) {
                                    Picasso.with(context).load((mediaFile.getMediaInfo().getThumbnail())).into(target);
                                } else {
                                    Picasso.with(context).load(new File(mediaFile.getMediaInfo().getThumbnail())).into(target);
                                }

                            } else {
                                folderThumbHandler.postDelayed(changeFolderThumbnail, thumbnailChangeInterval);
                            }

                        } else if (mediaFile.isNetworkMedia()){
                            if(mediaFile.getOmdbInfo() != null && !mediaFile.getOmdbInfo().getPosterLink().isEmpty()) {
                                Picasso.with(context).load((mediaFile.getOmdbInfo().getPosterLink())).into(target);
                            } else if(!TextUtils.isEmpty(mediaFile.getArtWorkUrl()) && mediaFile.getArtWorkUrl().startsWith("http")) {
                                Picasso.with(context).load(mediaFile.getArtWorkUrl()).into(target);
                            } else {
                                folderThumbHandler.postDelayed(changeFolderThumbnail, thumbnailChangeInterval);
                            }
                        } else {
                            folderThumbHandler.postDelayed(changeFolderThumbnail, thumbnailChangeInterval);
                        }
                    }
                }
            };

            // The slideshow runs only while the tile is in a window: it stops when the tile leaves
            // it (recycled, filtered out, or its screen closed) and starts again when it returns.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    folderThumbHandler.removeCallbacks(changeFolderThumbnail);
                    if (folder != null && folder.getItemsList().size() > 0) {
                        // currentIndex is not reset here, so the slideshow continues from where it
                        // stopped.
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
         * Binding stops the previous folder's pending step before anything else, so a recycled
         * tile never shows images from the folder it held before.
         */
        public void setContent(LibraryFolder folder, int position, boolean selectionFlag) {

            folderThumbHandler.removeCallbacks(changeFolderThumbnail);

            currentIndex = -1;
            // The first image appears 2 seconds after binding; an empty folder shows the
            // placeholder and starts no slideshow.
            if (folder.getItemsList().size() > 0) {
                folderThumbHandler.postDelayed(changeFolderThumbnail, 2000);
            } else {
                ivFolderImage.setImageResource(R.drawable.library_folder_placeholder);
            }

            this.position = position;
            this.folder = folder;

            tvFolderTitle.setText(folder.getTitle());

            if (selectionFlag) {
                selectionBox.setVisibility(View.VISIBLE);
            } else selectionBox.setVisibility(View.GONE);

            // Same rule as media tiles: selections must cover this position.
            if (selections[position]) {
                setCheckboxDrawable(selectionBox, R.drawable.select_icon);
            } else {
                setCheckboxDrawable(selectionBox, R.drawable.unselect_icon);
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

                    // The folder tile puts its position on the root, so the popup is anchored to
                    // the whole tile.
                    v.setTag(position);
                    onRecyclerItemLongClick(v);
                    return true;
                }
            });
            // Asks for a new layout pass after the title and checkbox may have changed.
            root.requestLayout();
        }
    }
}
