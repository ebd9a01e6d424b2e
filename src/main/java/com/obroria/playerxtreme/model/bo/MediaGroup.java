/*
 * Groups media files with nested subgroups into a tree, which getAllMedia flattens into one list.
 */
package com.obroria.playerxtreme.model.bo;

import java.util.ArrayList;
import java.util.List;

public class MediaGroup extends Item {
    private List<MediaFile> mediaList = new ArrayList<>();
    private List<MediaGroup> folderList = new ArrayList<>();
    private String groupName;

    public List<MediaFile> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<MediaFile> mediaList) {
        this.mediaList = mediaList;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void addFolder(MediaGroup mediaGroup){
        folderList.add(mediaGroup);
    }

    public List<MediaGroup> getFolderList() {
        return folderList;
    }

    public void setFolderList(List<MediaGroup> folderList) {
        this.folderList = folderList;
    }

    /**
     * Depth-first: the group's own files come first, then each subgroup's files in order. For
     * example, files [a] with a subgroup holding [b] give [a, b]. Returns a new list and leaves
     * the groups unchanged.
     */
    private List<MediaFile> getAllMedia(MediaGroup mediaGroup){
        List<MediaFile> allMedia = new ArrayList<>();
        allMedia.addAll(mediaGroup.getMediaList());
        for (MediaGroup subgroup : mediaGroup.getFolderList()){
            allMedia.addAll(getAllMedia(subgroup));
        }
        return allMedia;
    }

    public List<MediaFile> getAllMedia(){
        return getAllMedia(this);
    }
}
