/*
 * Shows the items of one Folder in a RecyclerView with two view types, folder cards (type 0) and
 * media-file cards (type 1), and turns taps into navigation or playback. The constructor and
 * DataSetChanged copy the folder's item list into itemList, and refreshAdapter sorts that copy and
 * redraws it on the UI thread. Each bind stores the item's position in listeners and in view tags,
 * so clicks go back through onRecyclerItemClick, and long clicks go through
 * onRecyclerItemLongClick, which opens the shared ItemPopupMenu. The popup's actions then come
 * back to onPlay, onFolderOpen and onAddToLibrary by position. Playback fills
 * Constants.selectedPlayList alongside a MediaWrapper list that is handed to MediaUtils.openList.
 */
package com.obroria.playerxtreme.presentation.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.obroria.playerxtreme.Constants;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bl.PreferenceBL;
import com.obroria.playerxtreme.model.bo.Folder;
import com.obroria.playerxtreme.model.bo.Item;
import com.obroria.playerxtreme.model.bo.LibraryFolder;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.util.FileUtils;
import com.obroria.playerxtreme.model.util.LayoutUtils;
import com.obroria.playerxtreme.model.util.MediaUtils;
import com.obroria.playerxtreme.presentation.activities.FileManagerActivity;
import com.obroria.playerxtreme.presentation.interfaces.OnDataSetChanged;
import com.obroria.playerxtreme.presentation.interfaces.OnRecyclerItemClickListener;
import com.obroria.playerxtreme.presentation.views.ItemPopupMenu;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.videolan.medialibrary.media.MediaWrapper;

/**
 * Responsible to display media items (folder, music files and media files).
 */
public class ItemListAdapter extends BaseAdapter
        implements OnRecyclerItemClickListener, OnDataSetChanged
{

    // Member variables
    protected LayoutInflater layoutInflater = null;
    /**
     * Source of itemList; DataSetChanged re-reads this folder's items, and clearList swaps in a
     * new folder.
     */
    private Folder currentFolder = null;
    private static final int VIEW_TYPE_COUNT = 2;
    /**
     * Rounded-corner transformation with a 5dp radius, no border and no oval shape, built once per
     * adapter.
     */
    private Transformation transformation = null;


    /**
     * The item list is copied into a new ArrayList, so clearing or re-sorting itemList leaves the
     * folder's own list alone; unlike DataSetChanged, this first copy is not sorted.
     */
    public ItemListAdapter(Context context, int layoutId, Folder currentFolder)
    {
        this.context = context;
        this.itemList = new ArrayList<>(currentFolder.getItemsList());
        this.currentFolder = currentFolder;
        layoutInflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        transformation = new RoundedTransformationBuilder()
                .borderColor(Color.BLACK)
                .borderWidthDp(0)
                .cornerRadiusDp(5)
                .oval(false)
                .build();
    }

    @Override
    public void DataSetChanged()
    {
        // Rebuilds from currentFolder and sorts, but does not notify the RecyclerView; a redraw
        // (for example refreshAdapter) must follow before bound positions match the new order.
        this.itemList = new ArrayList<>(currentFolder.getItemsList());
        sortList();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;

        // Type 0 comes from getItemViewType for folders and out-of-range positions; any other type
        // gets the media layout.
        if (viewType == 0)
        {
            view = layoutInflater.inflate(R.layout
                    .layout_folder_grid_item, parent, false);

            viewHolder = new FolderItemViewHolder(view);
            resizeItem(view, true);
        } else
        {
            view = layoutInflater.inflate(R.layout
                    .layout_media_browse_item, parent, false);

            viewHolder = new MediaItemViewHolder(view);
            resizeItem(view, true);
        }

        // Clears whatever background the inflated layout set, so the list background shows
        // through.
        view.setBackgroundColor(Color.TRANSPARENT);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast follows the holder class, which was chosen from getItemViewType, so a Folder is
        // always paired with FolderItemViewHolder and anything else is cast to MediaFile.
        if (holder instanceof FolderItemViewHolder)
            ((FolderItemViewHolder) holder).setContent((Folder) itemList.get(position), position);
        else
            ((MediaItemViewHolder) holder).setContent((MediaFile) itemList.get(position), position);
    }

    /**
     * Apply animation to the specified view.
     *
     * @param view The view on which to apply animation.
     */
    private void setTranslateAnimation(View view)
    {
        // Slides the view from 100 pixels below its place back to rest is not what happens: the
        // offset runs from 0 to 100 pixels on the Y axis over 400 ms, with no fill-after, so the
        // view snaps back when it ends.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 100);
        translateAnimation.setDuration(400);
        view.startAnimation(translateAnimation);
    }


    @Override
    public void onFolderOpen(int position)
    {
        // Same path as a plain tap, so a folder is opened through onItemTap.
        onRecyclerItemClick(position);
    }

    @Override
    public void onPlay(int position)
    {
        // For a folder, plays every media item the database holds under the folder's path; any
        // other item is handled as a plain tap.
        if (itemList.get(position) instanceof Folder)
        {
            Folder folder = (Folder) itemList.get(position);

            List<Item> mediaItems = DBHandler.getInstance().getAllMedia(context, folder.getPath());
            // An empty result starts nothing and leaves the previous Constants.selectedPlayList as
            // it was.
            if (mediaItems.size() != 0)
            {
                // Initializing the mediaList
                Constants.selectedPlayList = new ArrayList<>();

                // Initializing the media wrapper
                ArrayList<MediaWrapper> mediaWrapperList = new ArrayList<>();

                com.obroria.playerxtreme.model.bl.MediaWrapper mediaWrapper = null;
                // Each returned item is cast to MediaFile, so getAllMedia must return only
                // MediaFile items here.
                for (Item item : mediaItems)
                {
                    mediaWrapper = new com.obroria.playerxtreme.model.bl
                            .MediaWrapper(FileUtils.convertLocalUri(item.getPath()));
                    mediaWrapper.setArtworkURL(((MediaFile) item).getArtWorkUrl());

                    // Artwork falls back to the media-info thumbnail only when the item has no
                    // artwork URL of its own.
                    if (mediaWrapper.getArtworkURL() == null && ((MediaFile) item)
                            .getMediaInfo() != null)
                        mediaWrapper.setArtworkURL(((MediaFile) item).getMediaInfo().getThumbnail());

                    mediaWrapper.setDisplayTitle(((MediaFile) item).getTitle());
                    mediaWrapper.setSize(((MediaFile) item).getSize());

                    mediaWrapperList.add(mediaWrapper);
                    // Constants.selectedPlayList is filled in the same order as mediaWrapperList,
                    // so index i names the same file in both.
                    Constants.selectedPlayList.add(item);
                }

                // Playback starts at the first file of the folder.
                MediaUtils.openList(context, mediaWrapperList, 0);
            }
        } else
            onRecyclerItemClick(position);
    }


    @Override
    public int getItemViewType(int position)
    {
        // Positions past the end report the folder type instead of throwing.
        if (position >= itemList.size()) return 0;

        if (itemList.get(position) instanceof Folder) return 0;
        else return 1;
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty.
        return itemList != null ? itemList.size() : 0;
    }

    /**
     * Reload the list with new values and update the screen.
     */
    @Override
    public void refreshAdapter()
    {
        ((FileManagerActivity) context).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Sorting comes before notifyDataSetChanged so that rebinding captures positions
                // in the sorted order; the Runnable is posted through FileManagerActivity, so
                // context must be that activity.
                sortList();
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Clear the list containing files and folders and set the new parent folder.
     */
    public void clearList(Folder newParentFolder)
    {
        // Only the adapter's copy is cleared and nothing is notified, so the caller must refresh
        // once the new folder's items are loaded.
        this.currentFolder = newParentFolder;

        if (itemList != null)
            itemList.clear();
    }


    /**
     * Receive click operation from any item and take necessary action
     * on that event
     *
     * @param position The position of the item in the list whose click event occured.
     */
    @Override
    public void onRecyclerItemClick(int position)
    {
        // Stale or out-of-range positions from old listeners are ignored.
        if (!isValidItemIndex(position)) return;

        Item item = itemList.get(position);

        // Items with an id are stored in the database
        if (item.getId() != null)
        {
            // Stores the access time in epoch milliseconds, only for items that already have a
            // database id.
            item.setAccessDate(new Date().getTime());
            item.save();
        }

        if (item instanceof Folder)
        {
            // Folders are handed to the tap listener held by the base adapter for navigation.
            onItemTap.onFolderTap((Folder) item);
        } else
        {
            MediaFile mediaFile = (MediaFile) item;

            // Audio plays at once through playAudioFile, while video and other files go to
            // onItemTap.
            if (mediaFile.isAudio())
                playAudioFile(mediaFile);
            else
            {
                // The last-played preference is written only for local files with a database id;
                // network media never replaces it.
                if (item.getId() != null && !mediaFile.isNetworkMedia())
                    PreferenceBL.getInstance().setLastPlayedFile(context, item.getId());

                onItemTap.onMediaFileTap(mediaFile);
            }
        }
    }

    /**
     * Replaces the global selection with a one-file playlist holding only this file, then opens
     * it.
     */
    public void playAudioFile(MediaFile mediaFile)
    {
        // Initializing the mediaList
        Constants.selectedPlayList = new ArrayList<>();

        // Initializing the media wrapper
        ArrayList<MediaWrapper> mediaWrapperList = new ArrayList<>();
        Constants.selectedPlayList.add(mediaFile);

        com.obroria.playerxtreme.model.bl.MediaWrapper mediaWrapper = null;
        Uri uri = mediaFile.isNetworkMedia() ? Uri.parse(mediaFile.getPath().replaceAll(" ", "%20"))
                : FileUtils.convertLocalUri
                (mediaFile.getPath());

        mediaWrapper = new com.obroria.playerxtreme.model.bl.MediaWrapper(uri);
        mediaWrapper.setArtworkURL(mediaFile.getArtWorkUrl());


        // Same artwork fallback as onPlay: the media-info thumbnail is used when no artwork URL is
        // set.
        if (mediaWrapper.getArtworkURL() == null && mediaFile.getMediaInfo() != null)
            mediaWrapper.setArtworkURL(mediaFile.getMediaInfo().getThumbnail());

        mediaWrapper.setDisplayTitle(mediaFile.getTitle());
        mediaWrapper.setSize(mediaFile.getSize());

        mediaWrapperList.add(mediaWrapper);

        MediaUtils.openList(context, mediaWrapperList, 0);
    }

    /**
     * Receive the long click event from any item and take necessary action
     * on that event
     *
     * @param view The view from which the long click event has come.
     */
    @Override
    public void onRecyclerItemLongClick(View view)
    {
        // The position comes from the view's tag, which setContent sets on ivOptions or
        // ivMediaThumbnail, so a view without that tag cannot open the menu.
        Log.w("ItemListAdapter", "onRecyclerItemLongClick");
        // One shared popup instance is re-initialized on every call and anchored to the given
        // view.
        ItemPopupMenu itemPopupMenu = ItemPopupMenu.getInstance();
        itemPopupMenu.initializePopupMenu(context, R.menu.item_popup_menu, view,
                Gravity.CENTER_HORIZONTAL);

        int position = Integer.parseInt(view.getTag().toString());

        // Folders get the folder menu; network files hide Share, and local files show it.
        if (itemList.get(position) instanceof Folder)
            itemPopupMenu.setFolderPopupMenuItems();
        else if (((MediaFile) itemList.get(position)).isNetworkMedia())
        {
            itemPopupMenu.setOpenFolderVisibility(false);
            itemPopupMenu.setPlayAllVisibility(true);
            itemPopupMenu.setShareVisibility(false);
        } else
        {
            itemPopupMenu.setOpenFolderVisibility(false);
            itemPopupMenu.setPlayAllVisibility(true);
            itemPopupMenu.setShareVisibility(true);
        }


        // These two settings apply to every item type, so Add to library is always offered and
        // Remove is always hidden.
        itemPopupMenu.setAddToLibraryVisibility(true);
        itemPopupMenu.setRemoveFromLibraryVisibility(false);

        itemPopupMenu.showPopupMenu();
        // This adapter receives the menu's actions by position, as in onPlay, onFolderOpen and
        // onAddToLibrary.
        itemPopupMenu.setOnItemPopupMenuAction(this);
    }

    @Override
    public void folderScanComplete()
    {

    }

    @Override
    public void rootScanComplete()
    {

    }

    /**
     * Add an item from itemList to the library folder.
     */
    @Override
    public void onAddToLibrary(int position)
    {
        // Handles a null list or a null entry only; position must still be in range, or get
        // throws.
        if (itemList == null || itemList.get(position) == null)
            return;

        Item item = itemList.get(position);

        if (item instanceof Folder)
        {
            // A folder becomes a LibraryFolder built from its title and path, and a false result
            // from saveLibraryFolder is shown as already being in the library.
            LibraryFolder libraryFolder = new LibraryFolder(itemList.get(position).getTitle(),
                    itemList.get(position).getPath());
            boolean result = DBHandler.getInstance().saveLibraryFolder(libraryFolder);
            if (result)
                Toast.makeText(context, "Folder Added to Library", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(context, "Folder Already exists in Library", Toast.LENGTH_SHORT)
                        .show();
        } else
        {
            // A file is only flagged as a library file and saved in place.
            item.setLibraryFile(true);
            item.save();
        }


    }

    @Override
    public void onRemoveFromLibrary(int position)
    {
    }


    /**
     * Resize the item depending upon its view type i.e.
     * for folder item and for media item
     */
    protected void resizeItem(View view, boolean isFolder)
    {
        // Programmatically setting the size of list view items depending upon the
        // layout of screen (Portrait or landscape)
        double height;
        // Width is a share of the device width chosen by device class and orientation, and height
        // is a fixed multiple of it. For example, if getDeviceWidthInPercent returns 346.7, a
        // folder card is floor(346.7 * 1.8) = floor(624.06) = 624 high and Math.round(346.7) = 347
        // wide.
        float width;
        // Folder cards use 32.8% on a tablet in portrait, 32.1% on a phone in portrait and 19% in
        // landscape on either, with height at 1.8 times the width.
        if (isFolder)
        {
            if (LayoutUtils.isTablet(context))
            {
                if (!LayoutUtils.isLandScape(context))
                    width = LayoutUtils.getDeviceWidthInPercent(context, 32.8f);
                else
                    width = LayoutUtils.getDeviceWidthInPercent(context, 19f);

                height = Math.floor(width * 1.8f);

            } else
            {
                if (!LayoutUtils.isLandScape(context))
                    width = LayoutUtils.getDeviceWidthInPercent(context, 32.1f);
                else
                    width = LayoutUtils.getDeviceWidthInPercent(context, 19f);

                height = Math.floor(width * 1.8f);
            }
        } else
        {
            // Media cards use 19.5% on a phone and 19.8% on a tablet in landscape, and 32.8% on a
            // tablet and 32.5% on a phone in portrait, with the shorter 1.65 height ratio.
            if (LayoutUtils.isLandScape(context))
            {
                if (!LayoutUtils.isTablet(context))
                    width = LayoutUtils.getDeviceWidthInPercent(context, 19.5f);
                else
                    width = LayoutUtils.getDeviceWidthInPercent(context, 19.8f);

                height = Math.floor(width * 1.65f);
            } else
            {
                if (LayoutUtils.isTablet(context))
                    width = LayoutUtils.getDeviceWidthInPercent(context, 32.8f);
                else
                    width = LayoutUtils.getDeviceWidthInPercent(context, 32.5f);

                height = Math.floor(width * 1.65f);
            }

        }

        // Height is already floored, so rounding it only converts it to int, while width is
        // rounded to the nearest pixel.
        view.setLayoutParams(new FrameLayout.LayoutParams(Math.round(width), Math.round((float) height)));
    }

    // InnerClass
    private class FolderItemViewHolder extends RecyclerView.ViewHolder
    {
        private TextView tvMediaTitle = null;
        private TextView tvMediaDetails = null;
        private ImageView ivMediaThumbnail = null;
        private ImageView ivOptions = null;

        /**
         * The whole item view, which carries the tap and long-press listeners.
         */
        private View root = null;

        public FolderItemViewHolder(View itemView)
        {
            super(itemView);
            root = itemView;

            tvMediaTitle = itemView.findViewById(R.id.tv_media_title);
            tvMediaDetails = itemView.findViewById(R.id.tv_media_details);
            ivMediaThumbnail = itemView.findViewById(R.id.iv_media_thumbnail);
            ivOptions = itemView.findViewById(R.id.iv_options);
        }

        /**
         * Listeners are rebuilt on every bind and capture this position, so they are only correct
         * until the list order changes and the items are rebound.
         */
        public void setContent(Folder item, final int position)
        {
            //Updating the tag so it can be used to associate the click to be traced back to the
            // original item's position from the adapter
            ivOptions.setTag(position);
            // The options icon opens the same popup as a long press, anchored on the icon itself
            // through the tag set above.
            ivOptions.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onRecyclerItemLongClick(view);
                }
            });

            tvMediaTitle.setText(item.getTitle());
            ivMediaThumbnail.setVisibility(View.VISIBLE);

            // Shows the direct child count, e.g. 3 children gives "3 Items"; an empty folder shows
            // no text.
            if (item.getItemsList().size() > 0)
                tvMediaDetails.setText(item.getItemsList().size() + " Items");
            else
                tvMediaDetails.setText("");


            root.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onRecyclerItemClick(position);
                }
            });

            // Tags the thumbnail with the position and anchors the popup there; returning true
            // consumes the press, so no click follows it.
            root.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View view)
                {
                    ivMediaThumbnail.setTag(position);
                    onRecyclerItemLongClick(ivMediaThumbnail);
                    return true;
                }
            });
        }

    }

    // InnerClass
    protected class MediaItemViewHolder extends RecyclerView.ViewHolder
    {
        private TextView tvMediaTitle = null;
        private TextView tvMediaDetails = null;
        private TextView tvMediaSize = null;
        private TextView tvMediaPath = null;
        private TextView tvMediaResolution = null;
        private ImageView ivMediaThumbnail = null;
        private ImageView ivMediaPlaceHolder = null;
        private ImageView ivOptions = null;
        private RelativeLayout rltThumbnail = null;
        private LinearLayout rltMain = null;
        /**
         * Position from the latest bind, -1 until the first setContent.
         */
        private int position = -1;
        private View root = null;
        private ProgressBar progressBar = null;
        private ProgressBar pbLoading = null;


        /**
         * Constructor to initialize UI elements and to set properties of UI elements.
         */
        private MediaItemViewHolder(View root)
        {
            super(root);
            this.root = root;

            tvMediaTitle = root.findViewById(R.id.tv_media_title);
            tvMediaDetails = root.findViewById(R.id.tv_media_details);
            tvMediaSize = root.findViewById(R.id.tv_media_size);
            tvMediaResolution = root.findViewById(R.id.tv_media_resolution);
            ivMediaThumbnail = root.findViewById(R.id.iv_media_thumbnail);
            ivOptions = root.findViewById(R.id.iv_options);
            tvMediaPath = root.findViewById(R.id.tv_media_path);
            ivMediaPlaceHolder = root.findViewById(R.id.iv_media_holder);
            rltThumbnail = root.findViewById(R.id.rlt_thumbnail);
            rltMain = root.findViewById(R.id.rlt_item_main);
            progressBar = root.findViewById(R.id.progressBar);
            pbLoading = root.findViewById(R.id.pb_image_loader);
        }

        /**
         * Update the UI elements to set the specified values to items.
         *
         * @param item     Media item to update.
         * @param position Position of item.
         */
        public void setContent(final MediaFile item, final int position)
        {
            // Kept on the holder as well as captured by the listeners below.
            this.position = position;

            //Updating the tag so it can be used to associate the click to be traced back to the
            // original item's position from the adapter
            ivOptions.setTag(position);
            // The options icon opens the popup, anchored on the icon, with the position taken from
            // its tag.
            ivOptions.setOnClickListener(view -> onRecyclerItemLongClick(view));

            tvMediaTitle.setText(item.getTitle());
            tvMediaPath.setText(item.getParentDirectoryPath());

            // Tints the loading spinner with the accent color on every bind.
            pbLoading.getIndeterminateDrawable()
                    .setColorFilter(context.getResources()
                            .getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);

            // Items that already have media info load a thumbnail, and setThumbnail or its Picasso
            // callback hides the spinner.
            if (item.getMediaInfo() != null)
            {
                pbLoading.setVisibility(View.VISIBLE);
                setThumbnail(item);
            } else
            {
                // Clears any image left from a recycled row while the item is parsed; this adapter
                // is passed to parseItem, and its text fields stay blank until then.
                ivMediaThumbnail.setImageDrawable(null);
                pbLoading.setVisibility(View.VISIBLE);

                // Network items get their list position as their id before parsing.
                if (item.isNetworkMedia())
                    item.setId(position);

                // Parse the selected media and retrieving the data.
                item.parseItem(ItemListAdapter.this);
                tvMediaDetails.setText("");
                tvMediaResolution.setText("");
            }

            ivMediaThumbnail.setVisibility(View.VISIBLE);

            // Type 3 marks a file of unknown type
            if (item.getType() == 3)
            {
                // The unknown-file icon is placed behind the thumbnail image view.
                ivMediaPlaceHolder.setImageResource(R.drawable.ic_unknown_file);
            } else
            {
                // Known types get an audio or a video placeholder icon, chosen by isAudio.
                if (item.isAudio())
                    ivMediaPlaceHolder.setImageResource(R.drawable.audio_icon);
                else
                    ivMediaPlaceHolder.setImageResource(R.drawable.video_icon);
            }

            // A tap and a long press work as in the folder holder: a tap goes to
            // onRecyclerItemClick, and a long press tags and anchors on the thumbnail.
            root.setOnClickListener(view -> onRecyclerItemClick(position));
            root.setOnLongClickListener(view -> {
                ivMediaThumbnail.setTag(position);
                onRecyclerItemLongClick(ivMediaThumbnail);
                return true;
            });
        }

        /**
         * Set thumbnail on the image view to display.
         *
         * @param item The media item containing data.
         */
        private void setThumbnail(MediaFile item)
        {
            // The spinner is hidden whether Picasso loads the image or fails, so a bad path never
            // leaves it spinning.
            Callback imageLoaderCallback = new Callback()
            {
                @Override
                public void onSuccess()
                {
                    pbLoading.setVisibility(View.GONE);
                }

                @Override
                public void onError()
                {
                    pbLoading.setVisibility(View.GONE);
                }
            };

            // Local files with media info load their thumbnail as a URL when it starts with
            // "http", otherwise as a file path; a null or empty thumbnail just hides the spinner.
            if (item.getMediaInfo() != null && !item.isNetworkMedia())
            {
                ivMediaThumbnail.setImageDrawable(null);

                if (item.getMediaInfo().getThumbnail() != null && !item.getMediaInfo()
                        .getThumbnail().isEmpty())
                {
                    if (item.getMediaInfo().getThumbnail().startsWith("http"))
                    {
                        Picasso.with(context).load(item.getMediaInfo().getThumbnail())
                                .into(ivMediaThumbnail, imageLoaderCallback);
                    } else
                    {
                        Picasso.with(context).load(new File(item.getMediaInfo().getThumbnail()))
                                .into(ivMediaThumbnail, imageLoaderCallback);
                    }
                } else
                    pbLoading.setVisibility(View.GONE);
            } else if (item.isNetworkMedia())
            {
                // Network media prefers a non-empty poster link, then an artwork URL only if it
                // starts with "http", and otherwise clears the image.
                if (item.getOmdbInfo() != null && item.getOmdbInfo().getPosterLink() != null && !item.getOmdbInfo()
                        .getPosterLink().isEmpty())
                    Picasso.with(context).load(item.getOmdbInfo().getPosterLink())
                            .into(ivMediaThumbnail, imageLoaderCallback);
                else if (!TextUtils.isEmpty(item.getArtWorkUrl()) && item.getArtWorkUrl()
                        .startsWith("http"))
                    Picasso.with(context).load(item.getArtWorkUrl())
                            .into(ivMediaThumbnail, imageLoaderCallback);
                else
                    ivMediaThumbnail.setImageDrawable(null);

                // The spinner is hidden right after starting the request, without waiting for the
                // callback.
                pbLoading.setVisibility(View.GONE);
            } else
            {
                // With no usable source, both the image and the thumbnail container's background
                // are cleared.
                ivMediaThumbnail.setImageDrawable(null);
                rltThumbnail.setBackground(null);
                pbLoading.setVisibility(View.GONE);
            }
        }
    }

}
