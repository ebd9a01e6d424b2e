/*
 * Builds and serves the list of storage roots that media can live on: the public external
 * directory first, then removable or extra volumes picked from the kernel mount table in
 * /proc/mounts. The list is computed once, when the eagerly created singleton is constructed, and
 * is then read by getRelativePath, which finds which root holds a file, and by
 * getExternalStoragePath, which picks a second volume. Calling getStorageDirectories again rescans
 * the mounts but does not update the stored list.
 */
package com.obroria.playerxtreme.model.bl;

import com.obroria.playerxtreme.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class DirectoryManager {
    /**
     * Created at class load, so the mount scan runs on the first use of this class and its result
     * is kept for the life of the process.
     */
    private static DirectoryManager ourInstance = new DirectoryManager();
    private ArrayList<String> directoryList;

    public static DirectoryManager getInstance() {
        return ourInstance;
    }

    private DirectoryManager() {
        this.directoryList = getStorageDirectories();
    }

    public ArrayList<String> getDirectoryList() {
        return directoryList;
    }

    /**
     * Roots are tried in list order, public directory first, and the first existing match wins; ""
     * means no root has it. The argument is appended with no separator, so it must start with one:
     * "/Music/a.mp3" becomes "<root>/Music/a.mp3".
     */
    public String getRelativePath(String relativePath) {
        File file;
        for (String path : this.directoryList) {
            file = new File(path + relativePath);
            if (file.exists()) {
                return file.getPath();
            }
        }
        return "";
    }

    public ArrayList<String> getStorageDirectories() {
        // The public directory is added before scanning so a mount line for that same path is
        // skipped as a duplicate.
        ArrayList<String> pathList = new ArrayList();
        pathList.add(Constants.EXTERNAL_PUBLIC_DIRECTORY);
        List<String> TYPE_WHITELIST = Arrays.asList("vfat", "exfat", "sdcardfs", "fuse", "ntfs",
                "fat32", "ext3", "ext4", "esdfs");
        List<String> TYPE_BLACKLIST = Arrays.asList("tmpfs");
        String[] DIR_WHITELIST = new String[]{"/mnt", "/Removable", "/storage"};
        String[] DIR_BLACKLIST = new String[]{"/mnt/secure", "/mnt/shell", "/mnt/asec", "/mnt/obb", "/mnt/media_rw/extSdCard", "/mnt/media_rw/sdcard", "/storage/emulated"};
        String[] DEV_WHITELIST = new String[]{"/dev/block/vold", "/dev/fuse", "/mnt/media_rw"};

        BufferedReader bufReader = null;
        try {
            bufReader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            while ((line = bufReader.readLine()) != null) {
                // Each /proc/mounts line starts with device, mount point and filesystem type,
                // separated by spaces; only those first three fields are read.
                StringTokenizer tokens = new StringTokenizer(line, " ");

                String device = tokens.nextToken();
                String mountpoint = tokens.nextToken();
                String type = tokens.nextToken();

                if (pathList.contains(mountpoint)) {
                    continue;
                }

                // The filters run in order and any failure drops the line: a tmpfs mount is
                // rejected here whatever its device or path.
                if (TYPE_BLACKLIST.contains(type)) {
                    continue;
                }

                if (CodeUtils.startsWith(DIR_BLACKLIST, mountpoint)) {
                    continue;
                }

                if (!CodeUtils.startsWith(DEV_WHITELIST, device)) {
                    continue;
                }

                // The filesystem type or the mount point's directory is enough here, but the
                // device check above has already had to pass.
                if (!(TYPE_WHITELIST.contains(type) || CodeUtils.startsWith(DIR_WHITELIST, mountpoint))) {
                    continue;
                }

                // A root already listed under the same final path name is removed so the later
                // mount replaces it rather than adding a second entry for one volume.
                int index = CodeUtils.containsName(pathList, CodeUtils.getFileNameFromPath(mountpoint));
                if (index > -1)
                    pathList.remove(index);
                pathList.add(mountpoint);
            }
        } catch (IOException e) {
            // return the directories collected so far
        } finally {
            CodeUtils.close(bufReader);
        }
        return pathList;
    }

    /**
     * With only the public directory listed there is no second volume, so "" is returned;
     * otherwise the first listed path other than the public directory that has child files wins.
     */
    public String getExternalStoragePath() {
        String extPath = "";
        if (directoryList.size() > 1) {
            for (String path : directoryList) {
                if (!path.equals(Constants.EXTERNAL_PUBLIC_DIRECTORY)) {
                    if (CodeUtils.doesHaveChildFiles(path))
                        return path;
                }
            }
        }
        return extPath;
    }
}
