/*
 * Holds a folder's child items in a list alongside a map from each child's path to its index, so a
 * path can be looked up without scanning the list. setItemsList and addItem keep the map in step
 * with the list, while getItemsList and getHashtable hand out the live objects. Scanning is handed
 * to the MediaLibrary singleton together with this folder, and the file counts and initialScan
 * flag are plain values set through setters. The list and map are not stored by Sugar ORM, and the
 * Parcel constructor restores title, path, both counts and the scan flag.
 */
package com.obroria.playerxtreme.model.bo;

import android.os.Parcel;

import com.orm.dsl.Ignore;
import com.obroria.playerxtreme.model.bl.MediaLibrary;
import com.obroria.playerxtreme.presentation.interfaces.OnDataSetChanged;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class Folder extends Item {
    /**
     * Excluded from Sugar ORM storage; the index of each item here is what the map below records
     * for its path.
     */
    @Ignore
    protected ArrayList<Item> itemsList = new ArrayList<>();

    protected Item parentItem = null;
    private int mediaFilesCount = 0, audioFilesCount = 0;
    private boolean initialScan = false;
    /**
     * Maps each child path to its index in itemsList and is not stored either. When two items
     * share a path, the later index wins: paths [a, b, a] map a to 2.
     */
    @Ignore
    private Hashtable<String, Integer> hashtable=new Hashtable<>();

    /**
     * Reads fields in a fixed order: title, path, media count, audio count, then a byte where any
     * nonzero value means initialScan is true.
     */
    protected Folder(Parcel in) {
        Title = in.readString();
        Path = in.readString();
        mediaFilesCount = in.readInt();
        audioFilesCount = in.readInt();
        initialScan = in.readByte() != 0;
    }

    public Folder() {

    }

    public Folder(String folderName, String folderPath) {
        this.Title = folderName;
        this.Path = folderPath;
    }

    /**
     * The path-to-index map is rebuilt for the new list, so it tells of the new items only.
     */
    public void setItemsList(ArrayList<Item> itemsList) {
        this.itemsList = itemsList;
        // Cleared first so that stale paths from the previous list cannot point into the new one.
        hashtable.clear();
        for (int i = 0; i < itemsList.size(); i++)
            if (itemsList.get(i).getPath() != null) hashtable.put(itemsList.get(i).getPath(), i);
    }

    public void setItemsList(List<MediaFile> mediaFiles) {
        // Copies the media files into a new ArrayList of Item, so later changes to the caller's
        // list do not reach this folder.
        setItemsList(new ArrayList<Item>(mediaFiles));
    }

    @Override
    public void parseItem(OnDataSetChanged onDataSetChanged, boolean parseRecursive) {
        // Passes this folder, the listener and the recursive flag to the MediaLibrary singleton
        // unchanged.
        MediaLibrary.getInstance().startFolderScan(this, onDataSetChanged, parseRecursive);
    }

    public void addItem(Item item){
        itemsList.add(item);
        // After the add the item sits at size-1, so that is its index; a path already in the map
        // is pointed at this newer item.
        hashtable.put(item.getPath(),itemsList.size()-1);
    }

    public int getMediaFilesCount() {
        return mediaFilesCount;
    }

    public int getAudioFilesCount() {
        return audioFilesCount;
    }

    public void setAudioFilesCount(int audioFilesCount) {
        this.audioFilesCount = audioFilesCount;
    }

    public Item getParentItem() {
        return parentItem;
    }

    public void setParentItem(Item parentItem) {
        this.parentItem = parentItem;
    }

    public boolean isInitialScan() {
        return initialScan;
    }

    public void setInitialScan(boolean initialScan) {
        this.initialScan = initialScan;
    }

    public void setMediaFilesCount(int mediaFilesCount) {
        this.mediaFilesCount = mediaFilesCount;
    }

    /**
     * Returns the live list, not a copy; changing it directly skips the map update, which
     * checkIfItemExists tolerates by re-checking the path at the index.
     */
    public ArrayList<Item> getItemsList() {
        return itemsList;
    }

    /**
     * Builds a new list on each call and keeps the order of itemsList.
     */
    public ArrayList<Item> getAudioList(){
        ArrayList<Item> audioList = new ArrayList<>();
        for (Item item :itemsList){
            // type 2 = audio
            if (item.getType() == 2) {
                audioList.add(item);
            }
        }
        return audioList;
    }

    public ArrayList<Item> getVideoList(){
        ArrayList<Item> videoList = new ArrayList<>();
        for (Item item : itemsList) {
            // type 1 = video
            if (item.getType() == 1) {
                videoList.add(item);
            }
        }
        return videoList;
    }

    public Hashtable<String, Integer> getHashtable() {
        return hashtable;
    }

    /**
     * Returns a new list of the items whose lowercased title contains text, in list order; an
     * empty text matches every item.
     */
    public ArrayList<Item> queryItems(String text){
        ArrayList<Item> queryItems = new ArrayList<>();
        for (Item item:itemsList){
            if(item.getTitle().toLowerCase().contains(text)){
                queryItems.add(item);
            }
        }
        return queryItems;
    }

    /**
     * An index is trusted only if it still falls inside the current list and the item there has
     * the path, which guards against a list cleared or changed after indexing.
     */
    public boolean checkIfItemExists(String filePath, OnDataSetChanged onDataSetChanged){
        Integer index = getHashtable().get(filePath);
        return index !=null &&  itemsList !=null && itemsList.size()>index && filePath.equals(itemsList.get(index).getPath());
    }

    /**
     * Matches by prefix only, so "https" is covered by "http".
     */
    public boolean isNetworkFolder(){
        String folderPath = getPath();
        if (!folderPath.isEmpty()){
            return (folderPath.startsWith("smb") || folderPath.startsWith("ftp")
                    || folderPath.startsWith("sftp")|| folderPath.startsWith("http")|| folderPath.startsWith("upnp"));
        }
        return false;
    }
}
