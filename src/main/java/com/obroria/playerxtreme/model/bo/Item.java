package com.obroria.playerxtreme.model.bo;

import com.orm.SugarRecord;
import com.obroria.playerxtreme.presentation.interfaces.OnDataSetChanged;

import java.io.Serializable;

/**
 * Base of every browsable entry (folder, library folder, media file, media group). Sugar names the
 * columns from the field names (Title -> TITLE, isLibraryFile -> IS_LIBRARY_FILE,
 * VirtualParentID -> VIRTUAL_PARENT_ID, ParentID -> PARENT_ID), which the raw queries in DBHandler
 * rely on, so the names must not change.
 */
public class Item extends SugarRecord implements Serializable {
    /**
     * Title, Path, LibraryName and the numbers start at these values, so a new row holds them
     * until set.
     */
    protected String Title = "";
    /**
     * Never null: groups such as "Recently Played" get no path and are still compared by path.
     */
    protected String Path = "";
    /**
     * 0 = folder, 1 = video, 2 = audio, 3 = other.
     */
    protected int Type = 0;
    /**
     * 0 = not recorded yet.
     */
    protected long ModifiedDate = 0;
    /**
     * -1 = never played; a positive time puts the item into "Recently Played".
     */
    protected long AccessDate = -1;
    protected boolean isLibraryFile = false;
    protected String LibraryName = "";
    /**
     * Id of the library folder holding the item; -1 = library root.
     */
    protected long VirtualParentID = -1;
    /**
     * Id of the folder holding the item on disk or in a browse; -1 = none.
     */
    protected long ParentID = -1;
    protected boolean Selected = false;

    /**
     * No-argument constructor, used by Sugar to build instances when loading rows.
     */
    public Item() {
        super();
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getPath() {
        return Path;
    }

    public void setPath(String path) {
        Path = path;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public long getModifiedDate() {
        return ModifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        ModifiedDate = modifiedDate;
    }

    public long getAccessDate() {
        return AccessDate;
    }

    public void setAccessDate(long accessDate) {
        AccessDate = accessDate;
    }

    public boolean isLibraryFile() {
        return isLibraryFile;
    }

    public void setLibraryFile(boolean libraryFile) {
        isLibraryFile = libraryFile;
    }

    public String getLibraryName() {
        return LibraryName;
    }

    public void setLibraryName(String libraryName) {
        LibraryName = libraryName;
    }

    public long getVirtualParentID() {
        return VirtualParentID;
    }

    public void setVirtualParentID(long virtualParentID) {
        VirtualParentID = virtualParentID;
    }

    public void setParentID(long parentID) {
        ParentID = parentID;
    }

    public boolean isSelected() {
        return Selected;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }

    /**
     * Lets callers pass an int position as the id.
     */
    public void setId(long id) {
        // Boxing picks SugarRecord's setId(Long); passing id unboxed would pick this overload
        // again and recurse.
        setId(Long.valueOf(id));
    }

    /**
     * Scans the item's content; only folders have any, so the base does nothing.
     */
    public void parseItem(OnDataSetChanged onDataSetChanged, boolean parseRecursive) {
    }
}
