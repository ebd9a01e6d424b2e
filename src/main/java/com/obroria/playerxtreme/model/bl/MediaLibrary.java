/*
 * Scans folders on disk into the database and parses single media files for technical details,
 * poster info and thumbnails through LibVLC, behind one lazily created shared instance. Folder
 * scans run one at a time: startFolderScan queues a MediaFolderScanTask, managePendingQueue starts
 * it, and the task's onPostExecute calls managePendingQueue(true) to drop it and start the next.
 * Media parse requests go onto a stack, and a new task starts only while fewer than
 * MEDIA_SCAN_THREAD_LIMIT tasks are in the running queue; each finished task removes itself and
 * pulls the newest waiting request. Registered observers hear when folders finish and when a
 * recursive root scan ends, while one onDataSetChanged callback is kept from the latest
 * startFolderScan call.
 */
package com.obroria.playerxtreme.model.bl;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.obroria.playerxtreme.Constants;
import com.obroria.playerxtreme.PlayerExtremeApp;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bo.Folder;
import com.obroria.playerxtreme.model.bo.Item;
import com.obroria.playerxtreme.model.bo.Login;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.bo.MediaInfo;
import com.obroria.playerxtreme.model.bo.OmdbInfo;
import com.obroria.playerxtreme.model.util.PXThumbnailUtils;
import com.obroria.playerxtreme.model.util.VLCInstance;
import com.obroria.playerxtreme.presentation.fragments.network.NetworkBrowserFragment;
import com.obroria.playerxtreme.presentation.interfaces.ItemParseListener;
import com.obroria.playerxtreme.presentation.interfaces.OnDataSetChanged;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Queue;
import java.util.Stack;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.util.Extensions;

public class MediaLibrary {

    /**
     * Cap on entries in runningMediaScanQueue; managePendingMediaScanQueue starts nothing while
     * two tasks are listed there.
     */
    public static final int MEDIA_SCAN_THREAD_LIMIT = 2;
    public static final HashSet<String> FOLDER_BLACKLIST = new HashSet<String>();
    public static final HashSet<String> MEDIA_BLACKLIST = new HashSet<String>();
    static {
        String[] postfixes = new String[] {
                "/whatsapp/media/whatsapp voice notes",
                "/.estrongs",
                "/android/data"
        };

        // Each suffix is added under two roots, so three suffixes give up to six entries, or fewer
        // if both roots are the same string, since the HashSet drops duplicates.
        for (int i = 0; i < postfixes.length; i++) {
            FOLDER_BLACKLIST.add(Constants.EXTERNAL_PUBLIC_DIRECTORY + postfixes[i]);
            FOLDER_BLACKLIST.add("/storage/emulated/0" + postfixes[i]);
        }
        String[] mediaBlackList = new String[] {
                "/android"
        };
        for (int i = 0; i < mediaBlackList.length; i++) {
            MEDIA_BLACKLIST.add(Constants.EXTERNAL_PUBLIC_DIRECTORY + mediaBlackList[i]);
            MEDIA_BLACKLIST.add("/storage/emulated/0" + mediaBlackList[i]);
        }
    }
    /**
     * Observers told about folderScanComplete and rootScanComplete; callers register and
     * unregister them with addObserver and removeObserver.
     */
    private ArrayList<OnDataSetChanged> observerList = new ArrayList<>();
    private static MediaLibrary ourInstance = null;
    private Queue<MediaFolderScanTask> pendingFolderScanQueue = null;
    /**
     * A stack, so the most recently requested file is parsed first, ahead of older requests that
     * are still waiting.
     */
    private Stack<MediaItemsScanTask> pendingMediaScanQueue = null;
    private Queue<MediaItemsScanTask> runningMediaScanQueue = null;
    private OnDataSetChanged onDataSetChanged = null;
    /**
     * Static, set again by each call of the constructor, and shared by every scan task, which lock
     * on it while reading covers.
     */
    private static MediaMetadataRetriever metaRetriever = null;

    private MediaLibrary() {
        metaRetriever = new MediaMetadataRetriever();
        pendingFolderScanQueue = new LinkedList<>();
        pendingMediaScanQueue = new Stack<>();
        runningMediaScanQueue = new LinkedList<>();
    }

    /**
     * Created on the first call; every later call returns that same object and its queues.
     */
    public static MediaLibrary getInstance() {
        if (ourInstance == null) {
            ourInstance = new MediaLibrary();
        }
        return ourInstance;
    }

    /**
     * Each stored video is parsed with flag true, and a video that still has no OMDb info
     * afterwards is parsed a second time with flag false and no listener, but only while the
     * network is connected.
     */
    public void parseThumbnails(final Context context) {
        List<MediaFile> videos = DBHandler.getInstance().getAllVideos(context);
        for(MediaFile media : videos) {
            media.parseItem(true, new ItemParseListener() {
                @Override
                public void onItemParsed(MediaFile mediaFile) {
                    if(mediaFile.getOmdbInfo() == null && CodeUtils.isNetworkConnected(context))
                        mediaFile.parseItem(false, null);
                }
            });
        }
    }

    public void addObserver(OnDataSetChanged observer) {
        this.observerList.add(observer);
    }

    public void removeObserver(OnDataSetChanged observer) {
        this.observerList.remove(observer);
    }

    /**
     * Replaces the shared callback, and tasks read that field when they run, so a scan queued
     * earlier reports to the callback of the latest call.
     */
    public void startFolderScan(Folder folder, OnDataSetChanged onDataSetChanged, boolean recursive) {
        this.onDataSetChanged = onDataSetChanged;
        MediaFolderScanTask folderScanTask = new MediaFolderScanTask(folder, recursive);
        pendingFolderScanQueue.add(folderScanTask);
        managePendingQueue(false);
    }

    // Runs the next folder scan once the previous one completes, or right away if it is the only one queued
    public void managePendingQueue(boolean complete) {
        // The running scan stays at the head of the queue until it calls back with true, which
        // removes it and starts the next; a new request starts only when it is alone in the queue,
        // so with more entries it waits for the running scan.
        if(complete) {
            // Called with true only from a finished task, which is still the head entry;
            // Queue.remove on an empty LinkedList would throw NoSuchElementException.
            pendingFolderScanQueue.remove();
        }
        // Example: A runs while B and C wait (size 3); A finishes, the size drops to 2 and B
        // starts; C starts only when B calls back.
        if(complete && pendingFolderScanQueue.size() > 0) {
            pendingFolderScanQueue.peek().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if(pendingFolderScanQueue.size() == 1) {
            pendingFolderScanQueue.peek().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Starts at most one task per call. Example: with two tasks running, a third request stays on
     * the stack until one of them finishes and calls here again.
     */
    public void managePendingMediaScanQueue(boolean complete) {
        if(runningMediaScanQueue.size() < MEDIA_SCAN_THREAD_LIMIT && pendingMediaScanQueue.size() > 0) {
            MediaItemsScanTask task = pendingMediaScanQueue.pop();
            runningMediaScanQueue.add(task);
            task.execute();
        }
    }

    public void parseMedia(MediaFile mediaFile, ItemParseListener itemParseListener, boolean audioFile) {
        // Holds the stack's lock while checking for duplicates and adding, so two callers cannot
        // queue the same file together.
        synchronized (pendingMediaScanQueue) {
            // Only waiting tasks are checked, not running ones, and ids are compared with
            // Objects.equals, so while one file with a null id waits, another file with a null id
            // is dropped.
            for (MediaItemsScanTask task : pendingMediaScanQueue) {
                if (Objects.equals(task.mediaFile.getId(), mediaFile.getId())) {
                    return;
                }
            }

            // Copies the stored media and OMDb info onto the caller's object, so the scan task
            // skips the LibVLC parse and the OMDb lookup for a file that already has them.
            MediaFile media = null;
            if (mediaFile.getId() != null) {
                media = DBHandler.getInstance().findMediaById(mediaFile.getId());
            }

            if (media != null) {
                mediaFile.setMediaInfo(media.getMediaInfo());
                mediaFile.setOmdbInfo(media.getOmdbInfo());
            }

            pendingMediaScanQueue.add(new MediaItemsScanTask(mediaFile, audioFile, itemParseListener));
        }

        managePendingMediaScanQueue(false);
    }

    /**
     * Bypasses both the stack and the two-task limit, so thumbnail requests never wait behind
     * parse requests.
     */
    public void parseThumbnail(MediaFile mediaFile, ItemParseListener itemParseListener) {
        // executing task without adding to queue.
        new MediaItemsThumbnailTask(mediaFile, itemParseListener).execute();
    }


    public void haltFolderScan() {
    }

    /**
     * The AsyncTask parameters are ignored; the file and the listener come from the constructor
     * fields.
     */
    private class MediaItemsThumbnailTask extends AsyncTask<MediaFile, Void, Void> {

        MediaFile mediaFile = null;
        ItemParseListener itemParseListener = null;

        MediaItemsThumbnailTask(MediaFile mediaFile, ItemParseListener itemParseListener) {
            this.mediaFile = mediaFile;
            this.itemParseListener = itemParseListener;
        }

        @Override
        protected Void doInBackground(MediaFile... params) {
            LibVLC libVLC = VLCInstance.get();
            return parseThumbnail(libVLC, mediaFile);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(itemParseListener != null) {
                itemParseListener.onItemParsed(mediaFile);
            }
        }

        /**
         * Wraps the path in a LibVLC Media, attaches it to the file and lets the native thumbnail
         * helper read from it.
         */
        private Void parseThumbnail(LibVLC libVLC, MediaFile mediaFile) {
            Media media = new Media(libVLC, mediaFile.getPath());
            mediaFile.setMedia(media);
            PXThumbnailUtils.createVideoThumbnailFromNative(PlayerExtremeApp.getAppContext(), mediaFile);
            return null;
        }
    }

    /**
     * One parse request; it sits on the stack, then in the running queue until onPostExecute
     * removes it.
     */
    private class MediaItemsScanTask extends AsyncTask<String, Void, Void> {

        MediaFile mediaFile = null;
        ItemParseListener itemParseListener = null;
        boolean audioFile = false;

        MediaItemsScanTask(MediaFile mediaFile, boolean audioFile, ItemParseListener itemParseListener) {
            this.audioFile = audioFile;
            this.mediaFile = mediaFile;
            this.itemParseListener = itemParseListener;
        }

        @Override
        protected Void doInBackground(String... params) {
            LibVLC libVLC = VLCInstance.get();
            // Audio goes straight to parsing the technical details, and video first goes through
            // the OMDb lookup, which then parses as well.
            if(mediaFile.isAudio() || audioFile) {
                return parseMediaFile(libVLC, mediaFile);
            } else {
                return parseThumbnail(libVLC, mediaFile);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(itemParseListener != null) {
                itemParseListener.onItemParsed(mediaFile);
            }
            // Frees this slot before asking for the next task, otherwise the size check would
            // still count this finished task.
            runningMediaScanQueue.remove(this);
            managePendingMediaScanQueue(true);
        }


        /**
         * Everything runs only when the file has no media info yet or the network is up; offline
         * with stored info the method returns at once and nothing is saved.
         */
        private Void parseThumbnail(LibVLC libVLC, MediaFile mediaFile) {
            OmdbInfo omdbInfo = mediaFile.getOmdbInfo();
            if(mediaFile.getMediaInfo() == null || CodeUtils.isNetworkConnected(PlayerExtremeApp.getAppContext())) {
                // A blacklisted path gets an empty OmdbInfo, which is saved and blocks later
                // lookups; other files are looked up by title without its extension, only when
                // none is stored and the device is online.
                if (CodeUtils.isIMDBBlacklistedVideo(mediaFile.getPath())) {
                    omdbInfo = new OmdbInfo();
                } else if (omdbInfo == null && CodeUtils.isNetworkConnected(PlayerExtremeApp.getAppContext())) {
                    omdbInfo = IMDBBL.getInstance().findDetail(CodeUtils.getTitleWithoutExtension(mediaFile.getTitle()));
                }
                mediaFile.setOmdbInfo(omdbInfo);
                if (omdbInfo != null) {
                    omdbInfo.save();
                }
                // A file without an id is not saved here; parseMediaFile saves it later in any
                // case.
                if (mediaFile.getId() != null)
                    mediaFile.save();

                parseMediaFile(libVLC, mediaFile);
            }
            return null;
        }

        /**
         * When media info is already present, LibVLC parsing is skipped and only the thumbnail is
         * made again (if a Media is attached) before everything is saved.
         */
        private Void parseMediaFile(LibVLC libVLC, MediaFile mediaFile) {
            MediaInfo mediaInfo = mediaFile.getMediaInfo();
            if (mediaInfo == null) {
                // Network files get their size filled in first, because their local size cannot be
                // read from disk.
                if(mediaFile.isNetworkMedia()) {
                    parseLocalNetworkMedia(mediaFile);
                }
                Media media = new Media(libVLC, mediaFile.getPath());
                if (!media.isParsed() && mediaFile.getMediaInfo() == null) {
                    media.parse();
                    mediaFile.setMedia(media);
                }

                mediaInfo = new MediaInfo();
                if (!mediaFile.isAudio()) {
                    Media.VideoTrack videoTrack = mediaFile.getVideoTrack();
                    if (videoTrack != null) {
                        mediaInfo.setWidth(videoTrack.width);
                        mediaInfo.setHeight(videoTrack.height);
                        if (videoTrack.codec != null)
                            mediaInfo.setCodec(videoTrack.codec);
                        else
                            mediaInfo.setCodec(" ");
                        mediaInfo.setFrameRate(videoTrack.frameRateNum);
                    }
                }
                Media.AudioTrack audioTrack = mediaFile.getAudioTrack();
                if (audioTrack != null) {
                    mediaInfo.setChannel(audioTrack.channels);
                    mediaInfo.setBitRate(audioTrack.bitrate);
                    mediaInfo.setSampleRate(audioTrack.rate);
                }
                mediaFile.setAudioCodec(mediaFile.getAudioTracks());
                mediaInfo.setDuration(media.getDuration());
                mediaFile.detectNativeSubtitle();
            }

            Bitmap thumbnail = null;
            if(mediaFile.getMedia() != null) {
                thumbnail = generateThumbnail(mediaFile);
            }

            if (mediaFile.getOmdbInfo() != null && mediaFile.getOmdbInfo().getPosterLink() != null && !mediaFile.getOmdbInfo().getPosterLink().isEmpty() && !mediaFile.getOmdbInfo().getPosterLink().equalsIgnoreCase("n/a")) {
                mediaInfo.setThumbnail(mediaFile.getOmdbInfo().getPosterLink().replace("http:", "https:").replace("SX300", "SX600"));
                mediaFile.setTitle(mediaFile.getOmdbInfo().getTitle());
            } else if (thumbnail != null) {
                // The bitmap is written under the title followed by the id; the bitmap is made
                // even when a poster wins, which costs time but is simply discarded.
                mediaInfo.setThumbnail(CodeUtils.storeImage(PlayerExtremeApp.getAppContext(), thumbnail, mediaFile.getTitle() + mediaFile.getId()));
            }
            // The info is saved before it is attached, and the file is saved last.
            mediaInfo.save();
            mediaFile.setMediaInfo(mediaInfo);
            mediaFile.save();
            return null;
        }

        private Bitmap generateThumbnail(MediaFile mediaFile) {
            return mediaFile.isAudio() ? getAudioCover(mediaFile) : getThumbnailForVideo(mediaFile);
        }

        private Bitmap getThumbnailForVideo(MediaFile mediaFile) {
            return PXThumbnailUtils.createVideoThumbnail(PlayerExtremeApp.getAppContext(), mediaFile);
        }

        /**
         * The embedded picture is tried first; without one, a frame from the file is used. An
         * empty path gives null, and any Exception or OutOfMemoryError is printed and leaves the
         * result null or partial.
         */
        private Bitmap getAudioCover(MediaFile mediaFile) {
            Bitmap coverBitmap = null;
            try {
                if (mediaFile.getPath().isEmpty())
                    return null;
                // metaRetriever is a single static instance shared by every scan task, and up to
                // two tasks can run at once, so one file is read from it at a time.
                synchronized (metaRetriever) {
                    metaRetriever.setDataSource(mediaFile.getPath());
                    byte[] data = metaRetriever.getEmbeddedPicture();
                    if (data != null && data.length > 0) {
                        coverBitmap = BitmapManager.getInstance().decodeByteArray(PlayerExtremeApp.getAppContext(), data);
                    } else {
                        coverBitmap = metaRetriever.getFrameAtTime();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return coverBitmap;
        }

        public void parseLocalNetworkMedia(MediaFile mediaFile) {
            try {
                // Only smb paths use the saved login, which is read under ROOT_URI; ftp paths get
                // no size, and every other network path is sized by ServerDetailsBL.
                if (mediaFile.getPath().startsWith("smb")) {
                    Object data = NetworkLoginManager.getData(NetworkBrowserFragment.ROOT_URI);
                    if (data != null) {
                        Login login = (Login) data;
                        NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(login.getDomainName(), login.getUsernameWithoutDomain(), login.getPassword());
                        SmbFile smbFile = null;
                        // Encoded spaces are turned back into real spaces before jcifs opens the
                        // path.
                        smbFile = new SmbFile(mediaFile.getPath().replaceAll("%20", " "), auth);
                        if (smbFile != null) {
                            if (smbFile.exists() && smbFile.isFile()) {
                                long size = smbFile.length();
                                if (size != -1) {
                                    float fileSize = (float) size;
                                    // Bytes to megabytes, rounded to one decimal: 5,242,880 bytes
                                    // gives 5.0.
                                    mediaFile.setFileSize(CodeUtils.round(fileSize / (1024 * 1024), 1));
                                }
                            }
                        }
                    }
                } else if (!mediaFile.getPath().startsWith("ftp")) {
                    ServerDetailsBL.getInstance().getNetworkFileSize(mediaFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Scans one folder, or the folders listed in it, on the thread pool; only one runs at a time
     * because of the pending queue.
     */
    private class MediaFolderScanTask extends AsyncTask<Folder, String, Void> {
        private boolean recursive;
        private Folder folder;

        MediaFolderScanTask(Folder folder, boolean recursive) {
            this.recursive = recursive;
            this.folder = folder;
        }

        @Override
        protected Void doInBackground(Folder... params) {
            // Non-recursive: a changed or new folder is read again from disk; otherwise its loaded
            // items stand, or its children are loaded from the database when none are loaded.
            if (!recursive) {
                if (DBHandler.getInstance().isUpdatedOrNew(folder)) {
                    folder.getItemsList().clear();
                    getChildItems(folder, recursive);
                } else {
                    if (folder.getItemsList() != null && folder.getItemsList().size() > 0) {
                        return null;
                    }
                    DBHandler.getInstance().linkFolderToChild(folder);
                    List<Item> childList = DBHandler.getInstance().getDirectChildList(folder, onDataSetChanged);
                    folder.setItemsList(new ArrayList<Item>(childList));
                }
            } else {
                // Every entry in the list is cast to Folder, so a recursive scan needs a list that
                // holds only folders, or the cast throws.
                for (int i = 0; i < folder.getItemsList().size(); i++) {
                    Folder internalFolder = (Folder) folder.getItemsList().get(i);
                    if (DBHandler.getInstance().isUpdatedOrNew(internalFolder)) {
                        // Cleared as in the non-recursive scan, because getChildItems only appends.
                        internalFolder.getItemsList().clear();
                        getChildItems(internalFolder, recursive);
                    } else {
                        // Unchanged subfolders are not read again, but observers are still told
                        // each one is done.
                        notifyObservers();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // rootScanComplete goes out only for recursive scans; DataSetChanged goes to the
            // shared callback in both cases.
            if (folder != null && recursive) {
                for (OnDataSetChanged observer : observerList) {
                    observer.rootScanComplete();
                }
            }

            if (onDataSetChanged != null) {
                onDataSetChanged.DataSetChanged();
            }

            // File.lastModified gives 0 for a missing path, so the current time is used instead;
            // an empty path skips the save and link.
            if (!folder.getPath().isEmpty()) {
                synchronized (folder) {
                    folder.setModifiedDate(new File(folder.getPath()).lastModified());
                    if (folder.getModifiedDate() == 0) {
                        folder.setModifiedDate(new Date().getTime());
                    }
                    folder.save();
                    DBHandler.getInstance().linkFolderToChild(folder);
                }
            }
            // This is the call that lets the next queued scan start, so it must stay the last
            // step; an early return in doInBackground still reaches it.
            managePendingQueue(true);
        }

        /**
         * Appends the folder's disk children to its item list, going depth first into subfolders
         * when recursive, and each subfolder is saved and linked by its own call.
         */
        private void getChildItems(Folder folder, Boolean recursive) {
            File[] childFiles = new File(folder.getPath()).listFiles();
            if (childFiles == null || childFiles.length == 0)
                return;

            for (File childFile : childFiles) {
                if (!CodeUtils.isScanable(childFile, this.recursive))
                    continue;
                Item item = DBHandler.getInstance().getItem(childFile.getPath());
                // Items already known and unchanged are only re-added to the folder
                if (item == null || DBHandler.getInstance().isUpdatedOrNew(item)) {
                    // Cancellation is checked only before new or changed items, so a scan that
                    // meets only unchanged items runs to the end.
                    if (isCancelled())
                        return;

                    boolean isAudio, isVideo, isMedia, isFolder;
                    String title = childFile.getName().toLowerCase(Locale.ENGLISH);
                    isFolder = childFile.isDirectory();
                    isAudio = isVideo = false;
                    // The extension keeps its dot and is lower case, so "Movie.MKV" is checked as
                    // ".mkv". A name without a dot is kept only if it is a directory, and a
                    // directory with a dot is kept whatever its extension.
                    final int lastDotIndex = title.lastIndexOf(".");
                    if (lastDotIndex != -1) {
                        final String fileExt = title.substring(lastDotIndex);
                        isAudio = Extensions.AUDIO.contains(fileExt);
                        isVideo = Extensions.VIDEO.contains(fileExt);
                        isMedia = isAudio || isVideo;
                        if (!isMedia && !isFolder)
                            continue;
                    } else {
                        if (!isFolder)
                            continue;
                    }

                    // Type codes used here: 0 folder, 1 video, 2 audio.
                    if (isFolder) {
                        if (item == null) {
                            item = new Folder(childFile.getName(), childFile.getPath());
                        }
                        // folder
                        item.setType(0);
                        item.setModifiedDate(childFile.lastModified());
                        if (recursive) {
                            getChildItems((Folder) item, recursive);
                        }

                    } else {
                        if (item == null) {
                            item = new MediaFile(childFile.getPath());
                        }
                        // Counts grow only for new or changed files, so unchanged files found
                        // again do not add to them.
                        if (isAudio && !isFolder) {
                            folder.setAudioFilesCount(folder.getAudioFilesCount() + 1);
                            ((MediaFile) item).setAudio(true);
                            // audio
                            item.setType(2);
                        }
                        if (isVideo && !isFolder) {
                            // video
                            item.setType(1);
                        }

                        // Same megabyte rounding as for smb files: length divided by 1024 × 1024,
                        // one decimal.
                        float fileSize = childFile.length();
                        ((MediaFile) item).setFileSize(CodeUtils.round(fileSize / (1024 * 1024), 1));
                        item.setModifiedDate(childFile.lastModified());
                        item.save();
                    }
                    if (!isFolder) {
                        folder.setMediaFilesCount(folder.getMediaFilesCount() + 1);
                    }
                }
                // Every scannable item, changed or not, is saved and added here, so an unchanged
                // item is still put back into the folder.
                synchronized (item) {
                    item.save();
                    folder.addItem(item);
                }
            }
            notifyObservers();
            // Its children are read from the disk: isUpdatedOrNew takes it as new until then.
            folder.setInitialScan(true);
            folder.save();
            DBHandler.getInstance().linkFolderToChild(folder);
        }

        /**
         * Loops over a copy, so an observer may add or remove observers from its callback without
         * a ConcurrentModificationException.
         */
        private void notifyObservers() {
            ArrayList<OnDataSetChanged> observers = new ArrayList<>(observerList);
            for (OnDataSetChanged observer : observers) {
                observer.folderScanComplete();
            }
        }

        /**
         * Collects the folder's direct children of type 0 whose path still exists on disk.
         */
        private ArrayList<File> populateChildFiles(Folder folder) {
            ArrayList<File> files = new ArrayList();
            for (Item item : folder.getItemsList())
                if (item.getType() == 0) {
                    File fileItem = new File(item.getPath());
                    if (fileItem.exists())
                        files.add(fileItem);
                }
            return files;
        }
    }
}
