/*
 * Shared base for the RecyclerView adapters that list folders and media files: it holds itemList
 * and answers the popup-menu actions (open with, share, add to library, play all) by looking up
 * items by adapter position. Sorting reads folder-first, sort type and direction from
 * PreferenceBL. When forceSortByRecent is set it uses access order, descending, with no folder
 * grouping. It reorders itemList in place while holding a lock on the list, then posts
 * notifyDataSetChanged to the UI thread. onItemParsed takes the same lock and redraws only the row
 * whose id matches a parsed item. Thumbnails are loaded by Picasso at 100x70 dp with rounded
 * corners.
 */
package com.obroria.playerxtreme.presentation.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.obroria.playerxtreme.Constants;
import com.obroria.playerxtreme.model.bl.PreferenceBL;
import com.obroria.playerxtreme.model.bo.Folder;
import com.obroria.playerxtreme.model.bo.Item;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.util.DateUtils;
import com.obroria.playerxtreme.model.util.FileUtils;
import com.obroria.playerxtreme.model.util.LayoutUtils;
import com.obroria.playerxtreme.model.util.MediaUtils;
import com.obroria.playerxtreme.presentation.activities.FileManagerActivity;
import com.obroria.playerxtreme.presentation.interfaces.ItemParseListener;
import com.obroria.playerxtreme.presentation.interfaces.OnItemPopupMenuAction;
import com.obroria.playerxtreme.presentation.interfaces.OnItemTap;
import com.obroria.playerxtreme.presentation.views.RoundedCornersTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.videolan.medialibrary.media.MediaWrapper;

/**
 * Base for the file-list adapters. itemList holds Item objects; subclasses
 * bind it, and the sort, play-all and popup-menu actions below read it by adapter position.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemPopupMenuAction, ItemParseListener {
    /**
     * Both sort and onItemParsed synchronize on this object. It stays null until an overload of
     * setItemList or a subclass assigns it, and every action method reads it by adapter position.
     */
    protected List<Item> itemList = null;
    protected OnItemTap onItemTap = null;
    /**
     * When true, sortList ignores the stored preferences and calls sort(false, "access", false).
     */
    protected boolean forceSortByRecent = false;
    /**
     * Used for the content resolver, Picasso, starting activities and preferences. refreshAdapter
     * casts it to FileManagerActivity.
     */
    protected Context context = null;
    /**
     * Only stored and returned in this class.
     */
    private boolean playAllVisible = false;




    public OnItemTap getOnItemTap() {
        return onItemTap;
    }

    public void setOnItemTap(OnItemTap onItemTap) {
        this.onItemTap = onItemTap;
    }

    /**
     * True only when the list exists, position is below its size and the entry there is non-null.
     * For example, with 3 items, position 3 gives false.
     */
    public boolean isValidItemIndex(int position) {
        if (itemList == null)
            return false;

        if (itemList.size() <= position || itemList.get(position) == null)
            return false;

        return true;
    }

    /**
     * Finds the MediaStore video row whose DATA column equals path and builds a content URI string
     * from the external video collection and that row's _ID. It returns null when no row matches.
     */
    public static String getVideoContentUriFromFilePath(Context context, String path) {
        ContentResolver cr = context.getContentResolver();
        Log.d("first log", "Loading file " + path);

        Uri videosUri = MediaStore.Video.Media.getContentUri("external");
        Log.d("second log", "videosUri = " + videosUri.toString());

        String[] projection = {MediaStore.Video.VideoColumns._ID};

        // The DATA column must equal the path itself, so a % or _ in it is no wildcard.
        Cursor cursor = cr.query(videosUri,
                projection,
                MediaStore.Video.VideoColumns.DATA + " = ?",
                new String[]{path}, null);
        long videoId = -1;

        // Without a matching row the id stays -1
        if (cursor.moveToFirst()) {
            videoId = cursor.getLong(cursor.getColumnIndex(projection[0]));
        }
        Log.d("third log", "Video ID is " + videoId);
        // The cursor is closed before either return, so both the found and not-found paths release
        // it.
        cursor.close();

        if (videoId == -1)
            return null;

        // For example, a row id of 42 gives the collection URI followed by "/42".
        return videosUri.toString() + '/' + videoId;
    }

    @Override
    public void onOpenWith(int position) {
        if (itemList != null && itemList.get(position) != null) {
            Item item = itemList.get(position);
            File file = new File(item.getPath());
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            if (((MediaFile) item).isAudio()) {
                intent.setDataAndType(Uri.fromFile(file), "audio/*");
            } else
                intent.setDataAndType(Uri.fromFile(file), "video/*");

            context.startActivity(intent);
        }
    }

    /**
     * Redraws only the first row whose id equals the parsed item's id. Objects.equals is used, so
     * two null ids also count as a match. The lock keeps sort from reordering the list during the
     * scan.
     */
    @Override
    public void onItemParsed(MediaFile item) {
        synchronized (itemList) {
            for (int i = 0; i < this.itemList.size(); i++) {
                final Item listItem = itemList.get(i);
                if (Objects.equals(item.getId(), listItem.getId())) {
                    this.notifyItemChanged(i);
                    return;
                }
            }
        }

    }

    /**
     * Returns the live list, not a copy, as a raw List.
     */
    public List getItemList() {
        return itemList;
    }

    public void setItemList(List<Item> itemList) {
        // Keeps its own copy, so sort's clear and addAll never touch the caller's list.
        this.itemList = new ArrayList<>(itemList);
    }

    /**
     * Keeps the caller's list itself, and every later sort reorders that list too. The boolean is
     * not read; it only selects this overload.
     */
    public void setItemList(List<Item> items, boolean ignored) {
        this.itemList = items;
    }

    public boolean isForceSortByRecent() {
        return forceSortByRecent;
    }

    public void setForceSortByRecent(boolean forceSortByRecent) {
        this.forceSortByRecent = forceSortByRecent;
    }

    /**
     * Marks the item as a library file and persists it through save.
     */
    @Override
    public void onAddToLibrary(int position) {
        if (itemList != null && itemList.get(position) != null) {
            Item item = itemList.get(position);
            item.setLibraryFile(true);
            item.save();
        }
    }

    /**
     * Picks the image source in this order. Network media use the OMDb poster link, then an
     * artwork URL starting with http, then the default image. Local media with no media info get
     * the default. Media info with a null or empty thumbnail gives the default. Otherwise the
     * thumbnail is loaded as a URL when it starts with http, or as a local file when it does not.
     * pbLoading may be null.
     */
    protected void setThumbnail(final ProgressBar pbLoading, MediaFile item, ImageView imageView, final int defaultImageRes) {

        // Hides the spinner whether Picasso succeeds or fails.
        final Callback imageLoadCallback = new Callback() {
            @Override
            public void onSuccess() {
                if (pbLoading != null)
                    pbLoading.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                if (pbLoading != null)
                    pbLoading.setVisibility(View.GONE);
            }
        };

        if (item.getMediaInfo() == null || item.isNetworkMedia()) {
            if (item.isNetworkMedia()) {
                if (item.getOmdbInfo() != null && item.getOmdbInfo().getPosterLink().isEmpty() == false)
                    loadImageWithPicasso(false, item.getOmdbInfo().getPosterLink(), defaultImageRes, imageView, imageLoadCallback);
                else if (!TextUtils.isEmpty(item.getArtWorkUrl()) && item.getArtWorkUrl().startsWith("http")) {
                    loadImageWithPicasso(false, item.getArtWorkUrl(), defaultImageRes, imageView, imageLoadCallback);

                } else
                    imageView.setImageResource(defaultImageRes);

                // For network media the spinner is hidden at once, before any Picasso load has
                // finished.
                if (pbLoading != null)
                    pbLoading.setVisibility(View.GONE);
            } else {
                imageView.setImageResource(defaultImageRes);

                if (pbLoading != null)
                    pbLoading.setVisibility(View.GONE);
            }

        } else if (item.getMediaInfo() != null && (item.getMediaInfo().getThumbnail() == null || item.getMediaInfo().getThumbnail().isEmpty())) {
            if (pbLoading != null)
                pbLoading.setVisibility(View.GONE);
            imageView.setImageResource(defaultImageRes);
        } else if (item.getMediaInfo() != null && (item.getMediaInfo().getThumbnail() != null)) {
            if (item.getMediaInfo().getThumbnail().startsWith("http"))
                loadImageWithPicasso(false, item.getMediaInfo().getThumbnail(), defaultImageRes, imageView, imageLoadCallback);
            else
                loadImageWithPicasso(true, item.getMediaInfo().getThumbnail(), defaultImageRes, imageView, imageLoadCallback);
        }
    }

    /**
     * isLocal picks load(File) or load(String). Both paths centre-crop to 100x70 dp converted to
     * pixels, show defaultImgRes while loading, round the corners and report to callback.
     */
    public void loadImageWithPicasso(boolean isLocal, String imageUrl, int defaultImgRes, ImageView imageView, Callback callback) {
        if (isLocal) {
            Picasso.with(context).load(new File(imageUrl))
                    .centerCrop()
                    .resize(Math.round(LayoutUtils.pxFromDp(context, 100)), Math.round(LayoutUtils.pxFromDp(context, 70)))
                    .placeholder(defaultImgRes)
                    .transform(new RoundedCornersTransformation(15, 0)).into(imageView, callback);
        } else
        {
            Picasso.with(context).load(imageUrl)
                    .centerCrop()
                    .resize(Math.round(LayoutUtils.pxFromDp(context, 100)), Math.round(LayoutUtils.pxFromDp(context, 70)))
                    .placeholder(defaultImgRes)
                    .transform(new RoundedCornersTransformation(15, 0)).into(imageView, callback);
        }
    }


    /**
     * Sorts and notifies on the UI thread. sortList posts one more notify of its own.
     */
    public void refreshAdapter() {
        ((FileManagerActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sortList();
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Network media share their path parsed as a URI; local media share the URI from
     * FileUtils.convertLocalUri.
     */
    @Override
    public void onShare(int position) {
        Item item = itemList.get(position);
        Intent share = new Intent(Intent.ACTION_SEND);

        Uri uri = null;
        if (((MediaFile) item).isNetworkMedia()) {
            uri = Uri.parse(item.getPath());
        } else
            uri = FileUtils.convertLocalUri(item.getPath());

        share.setType("video/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(share, "Share file using"));

    }

    /**
     * Builds a playlist of every MediaFile in itemList of the same kind as the tapped item (audio
     * or not audio), kept in list order, and starts playback at the tapped item's place in it.
     * Constants.selectedPlayList is replaced and filled in step with mediaList. For example, with
     * [video A, audio B, video C] and a tap on C, the playlist is A, C and startIndex is 1,
     * because B is skipped.
     */
    @Override
    public void onPlayAll(int position) {
        Log.v("helloAbc","PlayAllSelected");

        if (!isValidItemIndex(position))
            return;

        Constants.selectedPlayList = new ArrayList<>();

        ArrayList<MediaWrapper> mediaList = new ArrayList<>();
        MediaFile item = (MediaFile) itemList.get(position);
        int index = 0;
        int startIndex = -1; // because item can be skipped
        boolean fileTypeAudio = item.isAudio();


        for (final Object itemObj : itemList) {
            if (itemObj instanceof MediaFile) {
                MediaFile mediaFile = (MediaFile) itemObj;

                if (mediaFile.isAudio() == fileTypeAudio) {

                    // Matches by path. With duplicate paths, only the first same-kind match sets
                    // startIndex.
                    if (startIndex == -1 && mediaFile.getPath().equals(item.getPath())) {
                        startIndex = index;
                    }
                    index++;
                    com.obroria.playerxtreme.model.bl.MediaWrapper mediaWrapper;

                    if (mediaFile.isNetworkMedia()) {
                        mediaWrapper = new com.obroria.playerxtreme.model.bl.MediaWrapper(Uri.parse(mediaFile.getPath()));
                    } else
                        mediaWrapper = new com.obroria.playerxtreme.model.bl.MediaWrapper(FileUtils.convertLocalUri(mediaFile.getPath()));

                    mediaWrapper.setArtworkURL(mediaFile.getArtWorkUrl());

                    // Falls back to the media-info thumbnail only when no artwork URL was set.
                    if(mediaWrapper.getArtworkURL() == null &&  mediaFile.getMediaInfo() != null)
                        mediaWrapper.setArtworkURL(mediaFile.getMediaInfo().getThumbnail());
                    mediaWrapper.setDisplayTitle(mediaFile.getTitle());
                    mediaWrapper.setSize(mediaFile.getSize());

                    mediaList.add(mediaWrapper);
                    Constants.selectedPlayList.add(itemObj);
                }
            }
        }

        MediaUtils.playAll(context, mediaList, startIndex);
    }


    public boolean isPlayAllVisible() {
        return playAllVisible;
    }

    public void setPlayAllVisible(boolean playAllVisible) {
        this.playAllVisible = playAllVisible;
    }


    /**
     * Sorts itemList, then posts notifyDataSetChanged through FileManagerActivity.getInstance(),
     * so that activity instance must exist.
     */
    public void sortList() {
        PreferenceBL preferenceBL = PreferenceBL.getInstance();

        if (!forceSortByRecent)
            sort(preferenceBL.getFolderFirst(context), preferenceBL.getSortType(context), preferenceBL.getAscending(context));
        else
            sort(false, "access", false);

        FileManagerActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });

    }

    /**
     * With folder-first, items whose getType() is 0 form one group and the rest form another. Each
     * group is sorted on its own, then itemList is refilled with folders followed by files, so the
     * list must be modifiable. The whole step holds the itemList lock.
     */
    private void sort(boolean isFolderFirst, String sortType, boolean ascending){

        if(itemList == null) {
            return;
        }

        synchronized (itemList) {
            if (isFolderFirst) {
                ArrayList<Item> folderList = new ArrayList<>(), fileList = new ArrayList<>();
                Iterator iterator = itemList.iterator();

                while (iterator.hasNext()) {

                    Item item = (Item) iterator.next();
                    if (item.getType() == 0)
                        folderList.add(item);
                    else
                        fileList.add(item);
                }

                sort(folderList, sortType, ascending);
                sort(fileList, sortType, ascending);

                this.itemList.clear();
                this.itemList.addAll(folderList);
                this.itemList.addAll(fileList);
            } else {
                sort(itemList, sortType, ascending);
            }

        }
    }


    /**
     * For each i, every later j is compared and swapped when the pair is out of order. Position i
     * ends with the smallest of the rest when ascending, or the largest when descending. For
     * example, ascending by name on [c, a, b]: i=0 swaps c and a, giving [a, c, b]; i=1 swaps c
     * and b, giving [a, b, c].
     */
    private void sort(List<Item> list, String sortType, boolean ascending){


        for (int i = 0; i < list.size(); i++) {
            for (int j = i; j < list.size(); j++) {
                boolean compResult = compare(list.get(i), list.get(j), sortType);
                if (ascending) {
                    if (compResult) {
                        swap(list, i, j);
                    }
                } else {
                    if (!compResult) {
                        swap(list, i, j);
                    }
                }
            }

        }
    }

    private void swap(List<Item> list, int i, int j)
    {
        Item temp = list.get(i);
        list.set(i, list.get(j));
        list.set(j, temp);
    }

    /**
     * Returns true when item1 ranks above item2. Name compares titles ignoring case. Date falls
     * back to name when both modified dates are 0. Access falls back to date when both access
     * dates are negative, and ranks a positive access date above a negative one. Any other sort
     * type compares file sizes, returning false when either item is a Folder.
     */
    private boolean compare(Item item1, Item item2, String sortType){
        if(sortType.equalsIgnoreCase("name"))
            return (item1.getTitle().compareToIgnoreCase(item2.getTitle()) > 0);
        else if(sortType.equalsIgnoreCase("date"))
        {
            if(item1.getModifiedDate() == 0 && item2.getModifiedDate() == 0)
                return compare(item1, item2, "name");

            return DateUtils.compareDates(item1.getModifiedDate(), item2.getModifiedDate());
        } else if(sortType.equalsIgnoreCase("access"))
        {
            if(item1.getAccessDate() < 0 && item2.getAccessDate() < 0) {
                return compare(item1, item2, "date");
            }
            else if(item1.getAccessDate() > 0 && item2.getAccessDate() < 0) {
                return true;
            }
            else if(item1.getAccessDate() < 0 && item2.getAccessDate() > 0) {
                return false;
            }
            return DateUtils.compareDates(item1.getAccessDate(), item2.getAccessDate());
        }

        if(item1 instanceof Folder || item2 instanceof Folder)
            return false;
        else
            return ((MediaFile)item1).getFileSize() > ((MediaFile)item2).getFileSize();
    }

}
