/*
 * Keeps the app's Sugar ORM tables (folders, media files, library folders, subtitles, network
 * favorites and logins) in line with the device and answers the app's listing, search and lookup
 * queries from them. Most local listings follow one path: read every MediaFile row, delete rows
 * whose local file is gone (network media is exempt), keep the wanted audio or video rows, let
 * retrieveMediaUpdate add and save MediaStore entries not yet listed, then drop paths under
 * Android/data through filterMediaList. Library folders form a tree through virtualParentID, with
 * -1 marking the root level and virtual folders recognised by a path starting with "virtual".
 * Playback positions live apart from the tables, in the "PlayerPosition" shared preferences, keyed
 * by media path.
 */
package com.obroria.playerxtreme.data;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.orm.SugarRecord;
import com.obroria.playerxtreme.Constants;
import com.obroria.playerxtreme.PlayerExtremeApp;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bl.CodeUtils;
import com.obroria.playerxtreme.model.bl.NetworkLoginManager;
import com.obroria.playerxtreme.model.bo.Folder;
import com.obroria.playerxtreme.model.bo.Item;
import com.obroria.playerxtreme.model.bo.LibraryFolder;
import com.obroria.playerxtreme.model.bo.Login;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.bo.MediaGroup;
import com.obroria.playerxtreme.model.bo.NetworkFav;
import com.obroria.playerxtreme.model.bo.Subtitle;
import com.obroria.playerxtreme.model.util.DateUtils;
import com.obroria.playerxtreme.model.util.Permissions;
import com.obroria.playerxtreme.presentation.interfaces.OnDataSetChanged;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.videolan.libvlc.Media;

/**
 * One eagerly built instance is shared through getInstance; besides it the class holds only a log
 * tag and the fixed specialFolders names, so every method works straight on the tables and the
 * MediaStore.
 */
public class DBHandler {


    public static final String TAG = "DBHandler.c";
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static DBHandler ourInstance = new DBHandler();
    /**
     * Group names that getAllMediaGroups puts at the top of its result and leaves out of the date
     * sort; "WhatsApp" is the name getGroupMapping gives to files under the WhatsApp video
     * directory.
     */
    private String[] specialFolders = {"WhatsApp", "Instagram"};
    private DBHandler() {

    }

    public static DBHandler getInstance() {
        return ourInstance;
    }



    /**
     * The four tables are cleared only when the Folder table has at least one row; if it is empty
     * nothing is deleted, even when the other tables hold rows. Subtitle, NetworkFav and Login
     * rows are never touched here.
     */
    public void dropDatabase() {

        try{
            if (Folder.listAll(Folder.class).size() > 0) {
                Folder.deleteAll(Folder.class);
                MediaFile.deleteAll(MediaFile.class);
                Item.deleteAll(Item.class);
                LibraryFolder.deleteAll(LibraryFolder.class);
            }
        }catch (ExceptionInInitializerError e){
            e.printStackTrace();
        }

    }


    /**
     * Returns an empty list without storage permission; otherwise it prunes stale rows as a side
     * effect and returns only local, non-audio files.
     */
    public List getAllVideos(Context context) {
        List<Item> mediaList = new ArrayList<>();
        if (!Permissions.canReadStorage()) {
            return mediaList;
        }
        List<MediaFile> tmpList = MediaFile.listAll(MediaFile.class);
        for (int i = 0; i < tmpList.size(); i++) {
            // A row is deleted only when its file is missing and it is not network media; network
            // rows pass this check and then fail the next one, so they are kept in the table but
            // never listed.
            if (!new File(tmpList.get(i).getPath()).exists() && !tmpList.get(i).isNetworkMedia()) {
                tmpList.get(i).delete();
            } else if (!tmpList.get(i).isNetworkMedia() && !tmpList.get(i).isAudio()) {
                mediaList.add(tmpList.get(i));
            }
        }

        // Runs before filtering so the MediaStore videos it appends and saves go through the same
        // Android/data filter.
        retrieveMediaUpdate(context, mediaList, false);
        return filterMediaList(mediaList);
    }

    /**
     * Like getAllVideos(Context), but keeps only videos whose parent directory is path or lies
     * below it.
     */
    public List getAllVideos(Context context, String path) {
        List<Item> mediaList = new ArrayList<>();
        if (!Permissions.canReadStorage()) {
            return mediaList;
        }
        List<MediaFile> tmpList = MediaFile.listAll(MediaFile.class);
        for (int i = 0; i < tmpList.size(); i++) {
            // As in getAllVideos(Context), network media has no local file, so it is never
            // deleted for failing the exists() check. It is still left out of the result.
            if (!new File(tmpList.get(i).getPath()).exists() && !tmpList.get(i).isNetworkMedia()) {
                tmpList.get(i).delete();
            } else if (!tmpList.get(i).isNetworkMedia() && !tmpList.get(i).isAudio()) {
                mediaList.add(tmpList.get(i));
            }
        }
        retrieveMediaUpdate(context, mediaList, false);

        //restrict to the current folder and the folders under it
        List<Item> folderMedia = new ArrayList<>();
        for (int i = 0; i < mediaList.size(); i++) {
            MediaFile df = (MediaFile) mediaList.get(i);
            // A "/" is appended to both sides so only whole directory names match: with path
            // "/a/b", files in "/a/b" and "/a/b/c" give "/a/b/" and "/a/b/c/" and pass, while
            // "/a/bc" gives "/a/bc/" and fails.
            if ((df.getParentDirectoryPath() + "/").startsWith(path + "/")) {
                folderMedia.add(df);
            }
        }
        return filterMediaList(folderMedia);
    }


    /**
     * Returns library media files whose virtual parent is id; the flag is compared with the string
     * "1" because the column stores the boolean as a number.
     */
    public List getAllLibraryMediaFiles(long id) {
        return SugarRecord.find(MediaFile.class, "is_Library_File=? AND virtual_Parent_ID=?", "1", id + "");
    }

    /*
     * For upnp paths the files are looked up by parent id,
     * otherwise the library files of the virtual parent are returned
     * together with the files located directly in parentPath.*/

    public List getAllMediaFiles(long parentID, String parentPath) {
        // For upnp paths only the parent_ID link is used; neither the library flag nor the parent
        // directory path is checked.
        if (parentPath.startsWith("upnp://")) {
            return SugarRecord.find(MediaFile.class, "parent_ID = ?", parentID + "");

        } else {
            List mediaFiles = new ArrayList();

            // Library files come first in the result, followed by every MediaFile whose parent
            // directory equals parentPath exactly, so files in subfolders are not included.
            List libraryFiles = SugarRecord.find(MediaFile.class, "is_Library_File=? AND virtual_Parent_ID=?", "1", parentID + "");

            List allFiles = MediaFile.listAll(MediaFile.class);

            //add all library files
            mediaFiles.addAll(libraryFiles);

            //add non Library files restricted to current location
            for (int i = 0; i < allFiles.size(); i++) {
                MediaFile df = (MediaFile) allFiles.get(i);
                if (df.getParentDirectoryPath().equals(parentPath)) {
                    mediaFiles.add(df);
                }

            }
            return mediaFiles;
        }
    }


    /**
     * Returns every LibraryFolder under the given virtual parent, virtual or not;
     * getAllContainedVirtualFolders narrows the same query.
     */
    public List getAllContainedFolders(long virtualParent) {
        return SugarRecord.find(LibraryFolder.class, "virtual_Parent_ID=?", String.valueOf(virtualParent));
    }

    /**
     * Removes, in place, the folders whose path does not start with "virtual".
     */
    public List getAllContainedVirtualFolders(long virtualParent) {
        List folders = SugarRecord.find(LibraryFolder.class, "virtual_Parent_ID=?", String.valueOf(virtualParent));
        for (int i = 0; i < folders.size(); i++) {
            if (!((LibraryFolder) folders.get(i)).getPath().startsWith("virtual")) {
                // Stepping i back makes the loop look again at the element that shifted into slot
                // i: with [real, virtual], i=0 removes real, i goes to -1 then 0, and the virtual
                // folder is checked.
                folders.remove(i);
                i--;
            }
        }
        return folders;

    }

    /**
     * This walks up virtual parents until it finds superParent or reaches a root (-1). It recurses
     * on getVirtualParent, which returns null for a missing id, so a dangling parent id ends the
     * walk as a root does.
     */
    public boolean isFolderSuperParent(long superParent, Folder folder) {
        if (folder == null || folder.getVirtualParentID() == -1) {
            return false;
        } else if (folder.getVirtualParentID() == superParent) {
            return true;
        } else {
            return isFolderSuperParent(superParent, getVirtualParent(folder.getVirtualParentID()));
        }


    }

    /**
     * Looks a LibraryFolder up by its id; the null for a missing id is what lets
     * isFolderSuperParent stop on a dangling parent.
     */
    public LibraryFolder getVirtualParent(long vParentId) {
        List folders = SugarRecord.find(LibraryFolder.class, "id=?", String.valueOf(vParentId));
        if (folders.size() > 0) {
            return (LibraryFolder) folders.get(0);
        }
        return null;
    }


    /**
     * Prunes every local row whose file is gone, not only library rows, and returns all remaining
     * library files at any depth.
     */
    public List getAllLibraryVideos() {
        List<MediaFile> tmpList = MediaFile.listAll(MediaFile.class);
        List<MediaFile> mediaFiles = new ArrayList<>();
        for (int i = 0; i < tmpList.size(); i++) {
            if (!new File(tmpList.get(i).getPath()).exists() && !tmpList.get(i).isNetworkMedia()) {
                tmpList.get(i).delete();
            } else if (tmpList.get(i).isLibraryFile()) {
                mediaFiles.add(tmpList.get(i));
            }
        }
        return mediaFiles;


    }
    /**
     * Same pruning as getAllLibraryVideos, but keeps only library files at the root level, marked
     * by virtual parent -1.
     */
    public List getAllLibraryRootVideos() {
        List<MediaFile> tmpList = MediaFile.listAll(MediaFile.class);
        List<MediaFile> mediaFiles = new ArrayList<>();
        for (int i = 0; i < tmpList.size(); i++) {
            if (!new File(tmpList.get(i).getPath()).exists() && !tmpList.get(i).isNetworkMedia()) {
                tmpList.get(i).delete();
            } else if (tmpList.get(i).isLibraryFile() && tmpList.get(i).getVirtualParentID() == -1) {
                mediaFiles.add(tmpList.get(i));
            }
        }

        return mediaFiles;


    }

    /**
     * Returns the root-level virtual folders. When the LibraryFolder table is empty the result is
     * null rather than an empty list, while a table with rows but no match gives an empty list, so
     * callers must handle both.
     */
    public List getAllLibraryVirtualFolders() {
        List<LibraryFolder> tmpList = LibraryFolder.listAll(LibraryFolder.class);
        List<LibraryFolder> folders = new ArrayList<>();
        if (tmpList.size() > 0) {
            for (int i = 0; i < tmpList.size(); i++) {
                if (tmpList.get(i).getPath().startsWith("virtual") && tmpList.get(i).getVirtualParentID() == -1) {
                    folders.add(tmpList.get(i));
                }
            }
            return folders;
        } else {
            return null;
        }
    }


    /**
     * Builds the top level of the library view: root-level LibraryFolders, virtual or not, each
     * given its files by getAllMediaFiles, followed by the root-level library videos.
     */
    public List getAllLibraryMedia() {
        List<Item> allMedia = new ArrayList<>();
        if (LibraryFolder.listAll(LibraryFolder.class).size() > 0) {
            List<LibraryFolder> virtualFolders = LibraryFolder.listAll(LibraryFolder.class);
            for (int i = 0; i < virtualFolders.size(); i++) {
                //root level folders.
                if (virtualFolders.get(i).getVirtualParentID() == -1) {
                    allMedia.add(virtualFolders.get(i));
                }

            }

        }
        //set children
        for (Item item : allMedia) {
            //set child for each item.
            ((LibraryFolder) item).setItemsList(getAllMediaFiles(item.getId(), item.getPath()));
        }

        allMedia.addAll(getAllLibraryRootVideos());

        return allMedia;
    }

    /**
     * Collects the direct children of library node id, folders first and then media files, matched
     * only on virtual parent id.
     */
    public List getLibraryItemReferences(long id) {
        List fileList = new ArrayList();
        //get folders
        fileList.addAll(SugarRecord.find(LibraryFolder.class, "virtual_Parent_ID=?", String.valueOf(id)));
        //get files
        fileList.addAll(SugarRecord.find(MediaFile.class, "virtual_Parent_ID=?", String.valueOf(id)));


        return fileList;
    }


    /**
     * Flips the selected flag of each LibraryFolder whose title equals libFolderName exactly and
     * saves it; saveLibraryFolder refuses duplicate titles, yet every match found here is toggled.
     */
    public void setLibraryFolderSelected(String libFolderName) {
        List<LibraryFolder> virtualFolders = LibraryFolder.listAll(LibraryFolder.class);
        if (virtualFolders.size() > 0) {
            for (int i = 0; i < virtualFolders.size(); i++) {
                LibraryFolder vfolder = virtualFolders.get(i);
                if (vfolder.getTitle().equals(libFolderName)) {

                    if (vfolder.isSelected()) {
                        vfolder.setSelected(false);
                    } else {
                        vfolder.setSelected(true);
                    }

                    vfolder.save();

                }
            }

        }


    }

    /**
     * Only the top-level items of getAllLibraryMedia are reset and saved; the children attached
     * through setItemsList are not visited.
     */
    public void clearAllLibrarySelections() {
        List<Item> allMedia = getAllLibraryMedia();
        if (allMedia.size() > 0) {

            for (int i = 0; i < allMedia.size(); i++) {
                Item item = allMedia.get(i);
                item.setSelected(false);
                item.save();

            }

        }


    }


    /**
     * Saves libraryFolder and returns true only when no stored folder has the same title, compared
     * case-sensitively; otherwise nothing is saved and false is returned. The empty-table branch
     * has the same effect as a loop that finds no match.
     */
    public boolean saveLibraryFolder(LibraryFolder libraryFolder) {
        List<LibraryFolder> virtualFolders = LibraryFolder.listAll(LibraryFolder.class);


        if (virtualFolders.size() == 0) {
            libraryFolder.save();
            return true;
        } else {
            for (int i = 0; i < virtualFolders.size(); i++) {
                LibraryFolder vfolder = virtualFolders.get(i);

                if (vfolder.getTitle().equals(libraryFolder.getTitle())) {
                    return false;
                }
            }
            libraryFolder.save();
            return true;
        }
    }


    /**
     * Keeps both audio and video rows, but retrieveMediaUpdate is called in video mode, so only
     * new videos come from the MediaStore. The result is restricted to files directly in path,
     * matched by exact equality, without subfolders.
     */
    public List getAllMedia(Context context, String path) {
        List<Item> mediaList = new ArrayList<>();
        if (!Permissions.canReadStorage()) {
            return mediaList;
        }
        List<MediaFile> tmpList = MediaFile.listAll(MediaFile.class);
        for (int i = 0; i < tmpList.size(); i++) {
            if (!new File(tmpList.get(i).getPath()).exists() && !tmpList.get(i).isNetworkMedia()) {
                tmpList.get(i).delete();
            } else if (!tmpList.get(i).isNetworkMedia()) {
                mediaList.add(tmpList.get(i));
            }
        }
        retrieveMediaUpdate(context, mediaList, false);

        //restrict for current folder
        List<Item> folderMedia = new ArrayList<>();
        for (int i = 0; i < mediaList.size(); i++) {
            MediaFile df = (MediaFile) mediaList.get(i);
            if (df.getParentDirectoryPath().equals(path)) {
                folderMedia.add(df);
            }
        }
        return filterMediaList(folderMedia);
    }

    /**
     * Needs no Context: it prunes and filters the table only, with no MediaStore scan and no
     * Android/data filter; queryVideos searches this list.
     */
    public List getAllVideos() {
        List tmpList = MediaFile.listAll(MediaFile.class);
        List mediaList = new ArrayList();
        for (int i = 0; i < tmpList.size(); i++) {
            if (!new File(((MediaFile) tmpList.get(i)).getPath()).exists() && !((MediaFile) tmpList.get(i)).isNetworkMedia()) {
                ((MediaFile) tmpList.get(i)).delete();
            } else if (!((MediaFile) tmpList.get(i)).isNetworkMedia() && !((MediaFile) tmpList.get(i)).isAudio()) {
                mediaList.add(tmpList.get(i));
            }
        }
        return mediaList;
    }


    /**
     * Adds MediaStore entries missing from mediaList to both the table and the list, which is
     * changed in place. With no permission or a null context it does nothing.
     */
    public void retrieveMediaUpdate(Context context, List<Item> mediaList, boolean isAudioOnly) {
        if (!Permissions.canReadStorage()) {
            return;
        }
        if (context != null) {
            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaStore.Files.getContentUri("external");
            String[] projection = new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE};
            Cursor cursor = null;
            try {
                // Null selection and sort order ask for every external file row; column 0 is the
                // file path and column 1 its size, in the order of the projection.
                cursor = cr.query(uri, projection, null, null, null);
                manageMediaFormats(context, mediaList, isAudioOnly, cursor);

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }


    }

    /**
     * True when the path contains the external storage root followed by "/Android/data/"; null and
     * empty paths give false.
     */
    private boolean isDataDirectory(String filePath) {
        return filePath != null && !filePath.isEmpty() && filePath.contains(Environment.getExternalStorageDirectory() + "/Android/data/");
    }

    /**
     * Walks the cursor once. Rows whose path is already in mediaList are skipped; the rest are
     * classified by CodeUtils, and in audio-only mode only audio files are added, otherwise only
     * video files. Each new entry is saved before it is appended.
     */
    private void manageMediaFormats(Context context, List<Item> mediaList, boolean isAudioOnly, Cursor cursor) {
        if (cursor == null) {
            return;
        }

        HashMap<String, String> pathsMapping = createPathMap(mediaList);

        while (cursor.moveToNext()) {
            // Lookup in the path map keeps the cost per row constant instead of scanning mediaList
            // for each cursor row.
            if (!pathsMapping.containsKey(cursor.getString(0))) {

                boolean isVideoFile = CodeUtils.isVideo(cursor.getString(0));
                boolean isAudioFile = CodeUtils.isAudio(cursor.getString(0));
                if (isAudioOnly && isAudioFile) {
                    MediaFile df;
                    df = new MediaFile(cursor.getString(0));
                    // Audio entries get type 2 and the audio flag; video entries below get type 1
                    // and keep the default flag.
                    df.setType(2);
                    df.setAudio(true);
                    File diskFile = new File(cursor.getString(0));
                    df.setModifiedDate(diskFile.lastModified());

                    if (cursor.getString(1) != null && !cursor.getString(1).isEmpty()) {
                        // The byte count is turned into megabytes rounded to one decimal: 5242880
                        // bytes / 1048576 = 5.0. A size that is not a number throws
                        // NumberFormatException, which retrieveMediaUpdate does not catch.
                        long fileSize = Long.parseLong(cursor.getString(1));
                        float mbSize = fileSize / 1048576f;
                        float showSize = CodeUtils.round(mbSize, 1);
                        df.setFileSize(showSize);

                    }

                    // Saving gives the row an id, so later getIDMap checks by callers see it as
                    // already present.
                    df.save();
                    mediaList.add(df);
                } else if (!isAudioOnly && isVideoFile) {
                    MediaFile mf;
                    mf = new MediaFile(cursor.getString(0));
                    mf.setType(1);
                    File diskFile = new File(cursor.getString(0));

                    mf.setModifiedDate(diskFile.lastModified());
                    if (cursor.getString(1) != null && !cursor.getString(1).isEmpty()) {
                        long fileSize = Long.parseLong(cursor.getString(1));
                        float mbSize = fileSize / 1048576f;
                        float showSize = CodeUtils.round(mbSize, 1);

                        mf.setFileSize(showSize);

                        Log.v("DBVideoName", "" + mf.getTitle());
                        Log.v("DBlibraryName", "" + mf.getLibraryName());
                    }
                    mf.save();

                    mediaList.add(mf);
                }

            }
        }


    }

    /**
     * The map is used as a set of the paths already listed; a path that occurs twice collapses to
     * one key.
     */
    private HashMap<String, String> createPathMap(List<Item> mediaList) {
        HashMap<String, String> pathsMap = new LinkedHashMap<>();
        for (Item item : mediaList) {
            pathsMap.put(item.getPath(), item.getPath());
        }
        return pathsMap;
    }


    /**
     * Deletes each subtitle row whose file is gone and returns the rest; a NoClassDefFoundError
     * from the ORM is printed and ends with the subtitles gathered up to that point.
     */
    public List getAllSubtitles() {
        List<Subtitle> subtitles = new ArrayList<>();

        try {

            List<Subtitle> tmpList = Subtitle.listAll(Subtitle.class);
            if (tmpList == null) {
                return subtitles;
            }
            for (Subtitle subtitle : tmpList) {
                if (!new File(subtitle.getFilePath()).exists()) {
                    subtitle.delete();
                } else {
                    subtitles.add(subtitle);
                }
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
        return subtitles;
    }

    /**
     * True when some subtitle row has exactly this file path.
     */
    public boolean subtitleFileExists(String subPath) {
        List subs = SugarRecord.find(Subtitle.class, "file_Path=?", subPath);
        return subs != null && subs.size() != 0;

    }


    /**
     * Merges into the caller's list in place and returns that same list. The synchronized block
     * covers pruning and merging only; the MediaStore scan after it runs outside the lock.
     */
    public List getAllVideos(Context context, List<Item> mediaList) {
        synchronized (this) {

            List tmpList = MediaFile.listAll(MediaFile.class);
            // Ids already in mediaList are recorded so a row is never appended twice; each
            // appended row is added to the map as well.
            HashMap<Long, Long> idMap = getIDMap(mediaList);
            for (int i = 0; i < tmpList.size(); i++) {
                if (!new File(((MediaFile) tmpList.get(i)).getPath()).exists() && !((MediaFile) tmpList.get(i)).isNetworkMedia()) {
                    ((MediaFile) tmpList.get(i)).delete();
                    // A deleted row is also taken out of the caller's list, which depends on Item
                    // equality matching the stored row.
                    if (mediaList.contains(tmpList.get(i))) {
                        mediaList.remove(tmpList.get(i));
                    }
                } else if (!((MediaFile) tmpList.get(i)).isNetworkMedia() && !((MediaFile) tmpList.get(i)).isAudio() && !idMap.containsKey(((MediaFile) tmpList.get(i)).getId())) {
                    idMap.put(((MediaFile) tmpList.get(i)).getId(), ((MediaFile) tmpList.get(i)).getId());
                    mediaList.add((MediaFile) tmpList.get(i));
                }

            }
        }
        retrieveMediaUpdate(context, mediaList, false);
        return mediaList;
    }

    /**
     * Maps each item's id to itself so membership can be tested by id.
     */
    public HashMap<Long, Long> getIDMap(List<Item> mediaList) {
        HashMap<Long, Long> idMap = new HashMap<>();
        for (Item item : mediaList) {
            idMap.put(item.getId(), item.getId());
        }
        return idMap;
    }

    /**
     * Audio counterpart of getAllVideos(Context, List): same in-place merge, but without the
     * synchronized block, and the MediaStore scan runs in audio-only mode.
     */
    public List getAllAudios(Context context, List<Item> mediaList) {

        List tmpList = MediaFile.listAll(MediaFile.class);
        HashMap<Long, Long> idMap = getIDMap(mediaList);
        for (int i = 0; i < tmpList.size(); i++) {
            if (!new File(((MediaFile) tmpList.get(i)).getPath()).exists() && !((MediaFile) tmpList.get(i)).isNetworkMedia()) {
                ((MediaFile) tmpList.get(i)).delete();
                if (mediaList.contains(tmpList.get(i))) {
                    mediaList.remove(tmpList.get(i));
                }
            } else if (!((MediaFile) tmpList.get(i)).isNetworkMedia() && ((MediaFile) tmpList.get(i)).isAudio() && !idMap.containsKey(((MediaFile) tmpList.get(i)).getId())) {
                idMap.put(((MediaFile) tmpList.get(i)).getId(), ((MediaFile) tmpList.get(i)).getId());
                mediaList.add((MediaFile) tmpList.get(i));
            }

        }

        retrieveMediaUpdate(context, mediaList, true);
        return mediaList;
    }

    /**
     * Returns an empty list without storage permission; otherwise it prunes stale rows and returns
     * local audio, including new MediaStore audio, filtered for Android/data.
     */
    public List getAllAudios(Context context) {
        List<Item> mediaList = new ArrayList<>();
        if (!Permissions.canReadStorage()) {
            return mediaList;
        }
        List<MediaFile> tmpList = MediaFile.listAll(MediaFile.class);
        for (int i = 0; i < tmpList.size(); i++) {
            if (!new File(tmpList.get(i).getPath()).exists() && !tmpList.get(i).isNetworkMedia()) {
                tmpList.get(i).delete();
            } else if (!tmpList.get(i).isNetworkMedia() && tmpList.get(i).isAudio()) {
                mediaList.add(tmpList.get(i));
            }
        }
        retrieveMediaUpdate(context, mediaList, true);
        return filterMediaList(mediaList);

    }

    /**
     * Returns a new list; the input list is left unchanged.
     */
    private ArrayList<Item> filterMediaList(List<Item> mediaList) {

        ArrayList<Item> filteredList = new ArrayList<>();
        for (Item item : mediaList) {
            if (isValidMediaFile(item)) {
                filteredList.add(item);
            }

        }
        return filteredList;

    }

    /**
     * Rejects items whose path starts with the public external directory followed by
     * "/Android/data/".
     */
    private boolean isValidMediaFile(Item item) {

        return !item.getPath().startsWith(Constants.EXTERNAL_PUBLIC_DIRECTORY + "/Android/data/");
    }

    /**
     * Context-free audio list with no MediaStore scan and no Android/data filter; queryAudio
     * searches it.
     */
    public List getAllAudios() {
        List tmpList = MediaFile.listAll(MediaFile.class);
        List mediaList = new ArrayList();
        for (int i = 0; i < tmpList.size(); i++) {
            if (!new File(((MediaFile) tmpList.get(i)).getPath()).exists() && !((MediaFile) tmpList.get(i)).isNetworkMedia()) {
                ((MediaFile) tmpList.get(i)).delete();
            } else if (!((MediaFile) tmpList.get(i)).isNetworkMedia() && ((MediaFile) tmpList.get(i)).isAudio()) {
                mediaList.add(tmpList.get(i));
            }
        }
        return mediaList;
    }


    /**
     * Returns every Item row below the folder at any depth, not just its direct children.
     */
    public List<Item> getChildList(Folder parentFolder) {
        List<Item> listOfChildren = new ArrayList<>();
        List<Item> folderitemsList = Item.listAll(Item.class);

        for (int i = 0; i < folderitemsList.size(); i++) {
            //return all items which start with this path
            Item item = folderitemsList.get(i);
            // The path must go on with "/", so a sibling such as "/a/bc" is no child of "/a/b".
            // The folder's own path is excluded.
            if (!item.getPath().equals(parentFolder.getPath())) {
                if (item.getPath().startsWith(parentFolder.getPath() + "/")) {

                    listOfChildren.add(item);
                }
            }
        }
        return listOfChildren;
    }

    /**
     * Tries Folder, then LibraryFolder, then MediaFile by exact path and stops at the first table
     * with a match. The item is returned only when its path exists on disk, so a virtual library
     * folder whose path is not a real file gives null.
     */
    public Item getItem(String path) {

        List matches = SugarRecord.find(Folder.class, "Path=?", path);
        if(matches.size()==0){
            matches = SugarRecord.find(LibraryFolder.class, "Path=?", path);
        }
        if(matches.size()==0){
            matches = SugarRecord.find(MediaFile.class, "Path=?", path);
        }
        if (matches.size() > 0 && new File(((Item) matches.get(0)).getPath()).exists()) {
            return (Item) matches.get(0);
        }
        return null;

    }

    /**
     * True when a LibraryFolder with this exact title is stored.
     */
    public boolean LibraryFolderExists(String title) {
        List<LibraryFolder> files = SugarRecord.find(LibraryFolder.class, "Title=?", title);

        if (files.size() > 0) {
            return true;
        }
        return false;

    }

    /**
     * True when a library MediaFile with this exact title is stored; non-library files with the
     * same title do not count.
     */
    public boolean LibraryMediaFileExists(String title) {
        List<MediaFile> files = SugarRecord.find(MediaFile.class, "Title=? AND is_Library_File=?", title, "1");

        if (files.size() > 0) {
            return true;
        }
        return false;

    }


    /**
     * Returns only direct children of parentFolder, comparing each row's parent directory with its
     * path, folders first and then media files; the callback is not used.
     */
    public List<Item> getDirectChildList(Folder parentFolder, OnDataSetChanged onDataSetChanged) {
        List<Item> folderItems = new ArrayList<>();
        List<Folder> folderList = Folder.listAll(Folder.class);

        for (Folder folder : folderList) {

            if (CodeUtils.getParentDirectoryPath(folder.getPath()).equals(parentFolder.getPath())) {
                folderItems.add(folder);

            }
        }

        List<Item> fileItems = new ArrayList<>();
        List<MediaFile> mediaFiles = MediaFile.listAll(MediaFile.class);
        for (MediaFile file : mediaFiles) {
            if (CodeUtils.getParentDirectoryPath(file.getPath()).equals(parentFolder.getPath())) {
                fileItems.add(file);

            }
        }
        List<Item> itemList = new ArrayList<>();
        itemList.addAll(folderItems);
        itemList.addAll(fileItems);
        return itemList;
    }

    /**
     * Gives the same direct children in the same folders-then-files order as getDirectChildList,
     * with the path comparison written the other way round.
     */
    public List<Item> getRootFolderChildList(Folder parentFolder, OnDataSetChanged onDataSetChanged) {

        List<Folder> folderList = Folder.listAll(Folder.class);
        List<MediaFile> mediaList = MediaFile.listAll(MediaFile.class);

        List<Item> itemList = new ArrayList<>();
        for (Item folder : folderList) {

            if (parentFolder.getPath().equals(CodeUtils.getParentDirectoryPath(folder.getPath()))) {
                itemList.add(folder);

            }
        }

        for (Item file : mediaList) {
            if (parentFolder.getPath().equals(CodeUtils.getParentDirectoryPath(file.getPath()))) {
                itemList.add(file);

            }
        }
        return itemList;
    }

    /**
     * Gives parentFolder's id to every folder and media file that is still unlinked (parent_ID -1)
     * and sits directly in its path, saving each. parentFolder must already be saved so that getId
     * returns its id.
     */
    public void linkFolderToChild(Folder parentFolder) {


        List<Folder> folderList = SugarRecord.find(Folder.class, "parent_ID=?", String.valueOf(-1));
        List<MediaFile> mediaList = SugarRecord.find(MediaFile.class, "parent_ID=?", String.valueOf(-1));

        for (Item folder : folderList) {

            if (parentFolder.getPath().equals(CodeUtils.getParentDirectoryPath(folder.getPath()))) {

                folder.setParentID(parentFolder.getId());
                folder.save();

            }
        }

        for (Item file : mediaList) {
            if (parentFolder.getPath().equals(CodeUtils.getParentDirectoryPath(file.getPath()))) {
                file.setParentID(parentFolder.getId());
                file.save();

            }
        }
        return;
    }


    /**
     * Returns stored audio files below parentFolder at any depth whose file still exists; missing
     * files are skipped but not deleted.
     */
    public List<MediaFile> getAudioList(Folder parentFolder, OnDataSetChanged onDataSetChanged) {

        List<MediaFile> tmpList = MediaFile.listAll(MediaFile.class);
        List<MediaFile> audio = new ArrayList<>();
        for (MediaFile file : tmpList) {
            //return all items which start with this path
            if (!file.getPath().equals(parentFolder.getPath())) {
                if (file.getPath().startsWith(parentFolder.getPath() + "/")) {
                    if (file.isAudio() && new File(file.getPath()).exists()) {

                        audio.add(file);
                    }

                }
            }
        }

        return audio;
    }

    /**
     * Same walk as getAudioList, keeping non-audio files.
     */
    public List<MediaFile> getVideoList(Folder parentFolder, OnDataSetChanged onDataSetChanged) {

        List<MediaFile> tmpList = MediaFile.listAll(MediaFile.class);
        List<MediaFile> video = new ArrayList<>();
        for (MediaFile file : tmpList) {
            //return all items which start with this path
            if (!file.getPath().equals(parentFolder.getPath())) {
                if (file.getPath().startsWith(parentFolder.getPath() + "/")) {
                    if (!file.isAudio() && new File(file.getPath()).exists()) {
                        video.add(file);
                    }

                }
            }
        }

        return video;
    }


    /**
     * Decides whether a scanned item needs processing. It looks for the path in Folder and then
     * MediaFile; no match, a stored modified date of 0 or a folder not yet scanned all count as
     * new.
     */
    public boolean isUpdatedOrNew(Item newItem) {
        //return true for new and updated Items.
        //get physical file
        File newFile = new File(newItem.getPath());
        //get item from Folder table through its path
        List files = SugarRecord.find(Folder.class, "Path=?", newItem.getPath());
        if (files.size() == 0) {
            files = SugarRecord.find(MediaFile.class, "Path=?", newItem.getPath());
        }
        if (files.size() > 0) {
            Item oldItem = (Item) files.get(0);
            //check date; a folder whose children no scan has read yet is new
            if (oldItem.getModifiedDate() == 0 || (oldItem instanceof Folder && !((Folder) oldItem).isInitialScan())) {
                return true;
            } else if (newFile.lastModified() == oldItem.getModifiedDate()) {
                return false;
            }
        }
        return true;
    }


    /**
     * Looks the row up by primary key through Sugar.
     */
    public MediaFile findMediaById(long id) {
        return MediaFile.findById(MediaFile.class, id);
    }


    /**
     * Searches only the Folder table or only the MediaFile table, as isFolder chooses. Query
     * errors from an unready ORM are printed and give null, as no match does.
     */
    public Item findMediaByPath(String path,boolean isFolder) {

        try {
            List files;
            if(isFolder) {
                files = SugarRecord.find(Folder.class, "Path=?", path);
            }else{
                files = SugarRecord.find(MediaFile.class, "Path=?", path);
            }

            if (files.size() > 0) {
                return (Item) files.get(0);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Exact path lookup in LibraryFolder, with the same error handling as findMediaByPath.
     */
    public Item findLibraryFolderByPath(String path) {
        try {
            List<LibraryFolder> files = SugarRecord.find(LibraryFolder.class, "Path=?", path);
            if (files.size() > 0) {
                return files.get(0);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Tries media files first and folders second, so a media row wins when both tables hold the
     * path.
     */
    public Item findMediaByPath(String path) {
        Item item = findMediaByPath(path,false);
        if(item==null){
            item = findMediaByPath(path,true);
        }
        return item;
    }

    /**
     * Searches the context-free video list, so videos not yet saved from the MediaStore are not
     * found.
     */
    public List<Item> queryVideos(String searchString) {
        List<Item> mediaList = DBHandler.getInstance().getAllVideos();
        return queryMedia(mediaList, searchString);
    }

    private List<Item> queryMedia(List<Item> mediaList, String queryString) {
        List<Item> resultList = new ArrayList<>();
        for (Item item : mediaList) {
            // Only the title is lowercased, so the query must already be lowercase: title
            // "Clip.mp4" becomes "clip.mp4", which contains "clip" but not "Clip".
            if (item.getTitle().toLowerCase().contains(queryString))
                resultList.add(item);
        }
        return resultList;
    }

    public List<Item> queryAudio(String searchString) {
        List<Item> mediaList = DBHandler.getInstance().getAllAudios();
        return queryMedia(mediaList, searchString);
    }


    /**
     * Children from getChildList are handled before the folder itself is deleted. Items of type 0
     * are treated as folders and deleted recursively; all others are deleted directly.
     */
    public void deleteFolder(Folder folder) {
        List<Item> tempItemList = getChildList(folder);
        for (Item item : tempItemList) {
            if (item.getType() == 0) {
                deleteFolder((Folder) item);
            } else {
                item.delete();
            }
        }
        folder.delete();
    }

    public List<NetworkFav> getNetworkFavoritesList() {
        return NetworkFav.listAll(NetworkFav.class);
    }

    /**
     * Counts stored favorites, giving 0 if the ORM returns null.
     */
    public int getNetworkFavoritesCount() {
        List<NetworkFav> list = NetworkFav.listAll(NetworkFav.class);
        return list != null ? list.size() : 0;
    }

    /**
     * Deletes every favorite whose server URI equals serverUri exactly; an empty or null table
     * returns at once.
     */
    public void deleteNetworkFavByUri(String serverUri) {
        List<NetworkFav> list = NetworkFav.listAll(NetworkFav.class);
        if (list == null || list.size() == 0)
            return;

        for (Iterator<NetworkFav> iterator = list.iterator(); iterator.hasNext(); ) {
            NetworkFav fav = iterator.next();
            if (fav.getServerURI().equals(serverUri)) {
                // Remove the current element from the database and the list.
                fav.delete();
                iterator.remove();
            }
        }
    }


    /**
     * Exact URI match first; when none is found it falls back to findNetworkFolderByUri, which
     * matches on the server part alone.
     */
    public NetworkFav findNetworkFavByUri(String serverUri) {
        if (serverUri == null)
            return null;

        List<NetworkFav> list = SugarRecord.find(NetworkFav.class, "server_URI=?", serverUri);
        if (list == null || list.size() == 0)
            return findNetworkFolderByUri(serverUri);

        return list.get(0);
    }

    /**
     * Returns the first stored login for this exact server URI, or null.
     */
    public Login findNetworkLoginUri(String serverUri) {
        if (serverUri == null)
            return null;
        List<Login> list = SugarRecord.find(Login.class, "server_URI=?", serverUri);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Finds the favorite stored for the server part of a URI, everything before the first "/"
     * after the scheme.
     */
    public NetworkFav findNetworkFolderByUri(String serverUri) {
        if (serverUri == null)
            return null;

        int start = serverUri.indexOf("://") + 3;
        int cut = serverUri.indexOf("/", start);
        if (cut < 3)
            return null;

        List<NetworkFav> list = SugarRecord.find(NetworkFav.class, "server_URI=?", serverUri.substring(0, cut));
        if (list == null || list.size() == 0)
            return null;

        return list.get(0);
    }

    /**
     * True when a favorite has exactly this server URI.
     */
    public boolean networkFavExists(String serverUri) {
        List<NetworkFav> favs = SugarRecord.find(NetworkFav.class, "server_URI=?", serverUri);
        return favs != null && favs.size() != 0;

    }

    /**
     * Returns the existing favorite when one is found, without changing it; otherwise it creates,
     * saves and returns a new one, or null when the media or its URI is null. networkPath must not
     * be null because isEmpty is called on it.
     */
    public NetworkFav storeFavoriteItem(Media networkMedia, String networkPath, String folderName) {

        if (networkMedia != null && networkMedia.getUri() != null) {
            // The lookup key is networkPath when given, but the new favorite always stores the
            // media URI.
            String uri = networkPath.isEmpty() ? networkMedia.getUri().toString() : networkPath;
            NetworkFav nf = findNetworkFavByUri(uri);
            if (nf != null)
                return nf;

            nf = new NetworkFav();
            nf.setServerURI(networkMedia.getUri().toString());
            nf.setServerName(folderName == null ? networkMedia.getUri().toString() : folderName);
            // Credentials are copied only when the login manager holds data for this URI with both
            // user name and password set.
            Object data = NetworkLoginManager.getData(networkMedia.getUri());
            if (data != null) {
                Login login = (Login) data;
                if (login.getUserName() != null && login.getPassword() != null) {
                    nf.setServerUserName(login.getUserName());
                    nf.setServerPassword(login.getPassword());
                }
            }
            nf.setFavorite(true);
            nf.save();
            return nf;
        } else {
            return null;
        }
    }


    /**
     * Groups device videos into named groups, by parent directory name or the special names from
     * getGroupMapping. Special folders come first, the rest are ordered by modified date, groups
     * are nested by parent directory name, and a "Recently Played" group is put at the very front.
     */
    public ArrayList<MediaGroup> getAllMediaGroups(Context context) {
        List<MediaFile> mediaList = getAllVideos(context);   //can be device media
        HashMap<String, MediaGroup> hmMediaGroups = new LinkedHashMap<>();

        //group mediaList by folder.
        for (MediaFile item : mediaList) {
            String group = getGroupMapping(item.getPath());
            if (hmMediaGroups.containsKey(group)) {
                //if contains // add to group

                MediaGroup mediaGroup = hmMediaGroups.get(group);
                mediaGroup.getMediaList().add(item);
                // When DateUtils.compareDates holds for the item's date against the group's, the
                // group takes the item's modified date; the first item of a group sets its
                // starting date.
                if (DateUtils.compareDates(item.getModifiedDate(), mediaGroup.getModifiedDate()))
                    mediaGroup.setModifiedDate(item.getModifiedDate());
            } else {
                //else create and register group
                MediaGroup newMediaGroup = new MediaGroup();
                newMediaGroup.setGroupName(group);
                newMediaGroup.getMediaList().add(item);
                // A group's path is the parent directory of its first item; getMediaGroupByPath
                // matches against this value.
                newMediaGroup.setPath(item.getParentDirectoryPath());
                hmMediaGroups.put(group, newMediaGroup);
                newMediaGroup.setModifiedDate(item.getModifiedDate());

            }

        }
        //get Recent Played
        MediaGroup groupRecentPlayed = getRecentPlayed(mediaList);

        //show special folder at top, without any other sorting
        ArrayList<MediaGroup> mediaGroups = new ArrayList<>();
        // atTop counts the special groups; each is inserted at index 0, so a special group found
        // later ends up before earlier ones.
        int atTop = 0;
        for (MediaGroup value : hmMediaGroups.values()) {
            boolean addedAtTop = false;
            for (int i = 0; i < specialFolders.length; i++) {
                if (value.getGroupName().equals(specialFolders[i])) {
                    mediaGroups.add(0, value);
                    addedAtTop = true;
                    atTop++;
                    break;
                }
            }
            if (!addedAtTop)
                mediaGroups.add(value);
        }

        //sort the rest by date

        ArrayList<MediaGroup> sortedGroups = new ArrayList<>(mediaGroups);
        // This is an in-place exchange sort on modified date. Each position i ends up holding the
        // group that DateUtils.compareDates ranks first among the remaining ones: item1 follows
        // each swap, so later groups are compared against the group now at i. The special folders
        // at the top are left out of it.
        for (int i = atTop; i < sortedGroups.size(); i++) {
            MediaGroup item1 = sortedGroups.get(i);
            for (int y = i; y < sortedGroups.size(); y++) {
                MediaGroup item2 = sortedGroups.get(y);
                if (DateUtils.compareDates(item2.getModifiedDate(), item1.getModifiedDate())) {

                    MediaGroup itemTemp = sortedGroups.get(i);
                    sortedGroups.set(i, sortedGroups.get(y));
                    sortedGroups.set(y, itemTemp);
                    item1 = item2;
                }
            }
        }


        // Each group is also added as a sub-folder of the group whose name equals its directory's
        // parent name; it stays in the top-level list as well.
        for (MediaGroup item : sortedGroups) {
            String parentDir = CodeUtils.getParentDirectoryName(item.getPath());
            if (!parentDir.isEmpty()) {
                if (hmMediaGroups.containsKey(parentDir)) {
                    hmMediaGroups.get(parentDir).addFolder(item);

                }

            }
        }
        // Inserted after sorting so the recently played group precedes even the special folders.
        if (groupRecentPlayed != null) {
            sortedGroups.add(0, groupRecentPlayed);
        }
        return sortedGroups;
    }

    /**
     * Same groups as getAllMediaGroups, typed as items.
     */
    public ArrayList<Item> getAllMediaGroupsAsItems(Context context) {
        return new ArrayList<Item>(getAllMediaGroups(context));
    }

    /**
     * Rebuilds all groups on each call and returns the first whose path equals path, or null.
     */
    public MediaGroup getMediaGroupByPath(Context context, String path) {
        List<MediaGroup> mediaGroups = getAllMediaGroups(context);
        for (int i = 0; i < mediaGroups.size(); i++) {
            if (mediaGroups.get(i).getPath().equals(path)) {
                return mediaGroups.get(i);
            }
        }
        return null;
    }

    /**
     * Collects videos with an access date above 0, sorted by CodeUtils.sortByAccessTime with
     * false; with none, null is returned and no group is shown.
     */
    private MediaGroup getRecentPlayed(List<MediaFile> mediaList) {
        MediaGroup rMediaGroup = new MediaGroup();
        rMediaGroup.setGroupName("Recently Played");
        for (MediaFile item : mediaList) {
            if (item.getAccessDate() > 0) {
                rMediaGroup.getMediaList().add(item);
            }
        }
        if (rMediaGroup.getMediaList().size() > 0) {
            CodeUtils.sortByAccessTime(rMediaGroup.getMediaList(), false);
            return rMediaGroup;
        } else {
            return null;
        }
    }

    /**
     * Files under the WhatsApp video directory map to "WhatsApp"; others use their parent
     * directory name.
     */
    private String getGroupMapping(String filePath) {
        if (filePath.startsWith(Constants.EXTERNAL_PUBLIC_DIRECTORY + "/WhatsApp/Media/WhatsApp Video")) {
            return "WhatsApp";
        } else {
            String groupName = CodeUtils.getParentDirectoryName(filePath);
            // A parent directory named "0" becomes "SdCard" when the file lies under the known
            // external storage path, and the home tab label otherwise or when that path is empty.
            if (groupName.equals("0")) {

                if (!Constants.externalStoragePath.isEmpty()) {
                    if (filePath.startsWith(Constants.externalStoragePath))
                        return "SdCard";
                    else
                        return PlayerExtremeApp.getAppContext().getString(R.string.home_tab);
                } else {

                    return PlayerExtremeApp.getAppContext().getString(R.string.home_tab);
                }
            }
            return groupName;


        }
    }

    /**
     * Stamps the current time in milliseconds on the media or folder row for path, which
     * getRecentPlayed reads; nothing happens when no row matches.
     */
    public void setLastAccessTime(String path) {
        Item file = findMediaByPath(path);
        if (file != null) {
            file.setAccessDate(new Date().getTime());
            file.save();
        }
    }

    /**
     * Marks the row for path as a library file, or does nothing when no row matches.
     */
    public void setIsLibraryFile(String path) {
        Item file = findMediaByPath(path);
        if (file != null) {
            file.setLibraryFile(true);
            file.save();
        }
    }




    /**
     * Stores position and duration under path + "time" and path + "length"; apply writes them in
     * the background.
     */
    public void setCurrentPosition(String path, long time, long duration) {

        SharedPreferences playerPref = PlayerExtremeApp.getAppContext().getSharedPreferences("PlayerPosition", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = playerPref.edit();
        editor.putLong(path + "time", time);
        editor.putLong(path + "length", duration);

        editor.apply();
        Log.i("timesaved", time+" , "+duration);
    }


    /**
     * Returns the saved position unless it has reached 98% of the duration: with length 1000, time
     * 900 gives 900, but time 990 gives 0 because 980 is not greater than 990. With nothing saved
     * both values are 0 and 0 is returned.
     */
    public long getCurrentPosition(String path) {

        SharedPreferences playerPref = PlayerExtremeApp.getAppContext().getSharedPreferences("PlayerPosition", Context.MODE_PRIVATE);
        long time = playerPref.getLong(path + "time", 0);
        long duration = playerPref.getLong(path + "length", 0);
        if (duration * 0.98 > time) {
            return time;
        } else {
            return 0;
        }
    }

    /**
     * True only for a positive position at or past 98% of the duration: length 1000 and time 980
     * gives true, and time 979 gives false. A path never saved gives false.
     */
    public boolean isComplete(String path){

        SharedPreferences playerPref = PlayerExtremeApp.getAppContext().getSharedPreferences("PlayerPosition", Context.MODE_PRIVATE);
        long time = playerPref.getLong(path + "time", 0);
        long duration = playerPref.getLong(path + "length", 0);
        if (time > 0 && duration * 0.98 <= time) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Returns the saved duration, or 0 when none has been stored.
     */
    public long getMediaLength(String path) {
        SharedPreferences playerPref = PlayerExtremeApp.getAppContext().getSharedPreferences("PlayerPosition", Context.MODE_PRIVATE);
        return playerPref.getLong(path + "length", 0);


    }
}
