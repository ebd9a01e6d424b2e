/*
 * File and URI helpers for the player. They check write access for file and content URIs, convert
 * between paths and URIs, delete through both MediaStore and the file system, copy asset trees,
 * and store gzip subtitle data. For subtitles, writeFile saves the compressed bytes under the
 * app's files directory, then unzipGzipFile decompresses them next to the original and deletes the
 * compressed copy. Errors are mostly printed and reported as false or "". The singleton is created
 * eagerly, and its instance methods keep no fields.
 */
package com.obroria.playerxtreme.model.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.obroria.playerxtreme.PlayerExtremeApp;
import com.obroria.playerxtreme.model.bl.CodeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import org.videolan.libvlc.util.AndroidUtil;

public class FileUtils {

    private static FileUtils ourInstance = new FileUtils();

    public static FileUtils getInstance() {
        return ourInstance;
    }

    private FileUtils() {
    }


    /**
     * "file" URIs are checked as strings. "content" URIs are first resolved to a path through a
     * MediaStore query, and every other scheme returns false.
     */
    public static boolean canWrite(Uri uri) {
        if (uri == null)
            return false;
        if (TextUtils.equals("file", uri.getScheme()))
            return canWrite(uri.toString());
        else if (TextUtils.equals("content", uri.getScheme()))
            return canWrite(getPathFromURI(uri));
        else
            return false;
    }

    public static boolean canWrite(String uri) {
        if (uri == null)
            return false;
        if (uri.startsWith("file://"))
            uri = uri.substring(7);
        if (!uri.startsWith("/"))
            return false;
        if (uri.startsWith(AndroidDevices.EXTERNAL_PUBLIC_DIRECTORY))
            return true;
        if (AndroidUtil.isKitKatOrLater)
            return false;
        final File f = new File(uri);
        return f.exists() && f.canWrite();
    }

    /**
     * String.replace swaps every "/sdcard" in the whole URI string, not only the leading one. A
     * null uri throws NullPointerException.
     */
    public static Uri convertLocalUri(Uri uri){
        if (TextUtils.equals(uri.getScheme(), "file") && uri.getPath().startsWith("/sdcard"))
            return Uri.parse(uri.toString().replace("/sdcard", AndroidDevices.EXTERNAL_PUBLIC_DIRECTORY));
        else
            return uri;
    }

    public static Uri convertLocalUri(String path) {
        return Uri.fromFile(new File(path));
    }

    public static String convertUriToLocal(String uri) {
        return Uri.parse(uri).getPath();
    }

    /**
     * Both deletions are attempted. The MediaStore row whose DATA column equals the decoded path
     * is removed, then the file itself, and the result is true if either one removed something.
     */
    public static boolean deleteFile(String filePath) {
        boolean result;
        final String fullPath = Uri.decode(Strings.removeFileProtocole(filePath));
        ContentResolver cr = PlayerExtremeApp.getAppContext().getContentResolver();
        result = cr.delete(MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns.DATA + "=?", new String[]{fullPath}) > 0;
        File f = new File(fullPath);
        if (f.exists())
            result |= f.delete();
        return result;
    }

    /**
     * Entries containing a dot are copied as files and all others are recursed into as folders. An
     * empty listing returns false, so a dot-less file or an empty folder counts as a failure.
     * Failures are ANDed into the result, but copying continues with the remaining entries.
     */
    public static boolean copyAssetFolder(AssetManager assetManager, String source, String dest){
        boolean result = true;
        try {
            String[] files = assetManager.list(source);
            if(files.length==0) {
                return false;
            } else {
                new File(dest).mkdirs();
                for(String file : files)
                    if(file.contains("."))
                        result &= copyAsset(assetManager, source + "/" + file, dest + "/" + file);
                    else
                        result &= copyAssetFolder(assetManager, source + "/" + file, dest + "/" + file);
            }
            return result;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean copyAsset(AssetManager assetManager, String from, String to) {
        boolean result;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(from);
            File outFile = new File(to);
            // createNewFile returns false when the file already exists; that is ignored because
            // FileOutputStream truncates it anyway.
            outFile.createNewFile();
            out = new FileOutputStream(to);
            copyFile(in, out);
            out.flush();
            result = true;
        } catch(Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            CodeUtils.close(in);
            CodeUtils.close(out);
        }
        return result;
    }

    /**
     * Copies 1024 bytes at a time until read returns -1. Neither stream is flushed or closed here;
     * the caller owns both.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    public static boolean isExist(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the DATA column of the first row. If the query returns no rows, getString throws.
     * The cursor is closed in finally even when an exception escapes.
     */
    public static String getPathFromURI(Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = PlayerExtremeApp.getAppContext().getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            Util.close(cursor);
        }
    }

    /**
     * Returns the text after the last '/', so "/a/b.srt" gives "b.srt". A path with no slash comes
     * back unchanged, a trailing slash gives "", and null gives "".
     */
    public static String getFileNameFromPath(String path) {
        if (path == null)
            return "";
        int slashIndex = path.lastIndexOf('/');
        if (slashIndex > -1)
            path = path.substring(slashIndex + 1);
        return path;
    }

    /**
     * Decompresses source into destination and returns destination on success, or "" after an
     * IOException.
     */
    public String unzipGzipFile(String source, String destination) {
        byte[] buffer = new byte[1024];
        FileInputStream in = null;
        GZIPInputStream gzis = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(source);
            gzis = new GZIPInputStream(in);
            out = new FileOutputStream(destination);
            int len;
            while ((len = gzis.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            // Closing here, before the return, completes the output file.
            gzis.close();
            out.close();
            Log.i("filePath", "Done");
            return destination;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed here too, so a broken file or a failed write leaves no stream open.
            CodeUtils.close(gzis);
            CodeUtils.close(in);
            CodeUtils.close(out);
            // The compressed source is deleted whether or not decompression succeeded.
            deleteFile(source);
        }
        return "";
    }

    /**
     * For file_name "movie.srt" and extension ".gz", the bytes go to ".../Subtitles/movie.srt.gz"
     * and the returned path is ".../Subtitles/movie.srt". An existing decompressed file is
     * returned at once without writing anything. "" means failure.
     */
    public String writeFile(Context context, String file_name, byte[] content, String extension) {
        String filepath = "";
        try {
            File unzippedFile = null;
            FileOutputStream fOut;
            String subDir = context.getFilesDir() + "/" + "PlayerXtreme/Subtitles";
            File fdir = new File(subDir);
            if (!fdir.exists()) {
                // mkdir creates only the last level, so it fails when the "PlayerXtreme" parent is
                // missing.
                if (fdir.mkdir()) {
                    Log.v("SaveSubtitle", "Directory Created");
                } else {
                    Log.v("SaveSubtitle", "Directory Not Created");
                }
            }

            // mkdirs creates any missing parents, covering the case where the mkdir call above
            // failed.
            createExternalStorageDirectory(subDir);
            filepath = subDir + "/" + file_name;

            String gzFilePath = filepath + extension;
            Log.i("SaveSubtitle", gzFilePath);
            unzippedFile = new File(filepath);
            if (unzippedFile.exists())
                return filepath;
            fOut = new FileOutputStream(gzFilePath);
            fOut.write(content);
            fOut.flush();
            fOut.close();
            return unzipGzipFile(gzFilePath, filepath);
        } catch (FileNotFoundException e) {
            Log.v("SaveSubtitle", "" + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("SaveSubtitle", "" + e.getMessage());
        }
        return "";
    }

    public void createExternalStorageDirectory(String subDirectory) {
        File file = new File(subDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Copies the asset into the app-specific external files directory, overwriting any earlier
     * copy, and returns its absolute path. An IOException returns "".
     */
    public String readFileFromAssetsAndWriteToLocal(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();
        try {
            InputStream inputStream = assetManager.open(fileName);
            File localFile = new File(context.getExternalFilesDir(null), fileName);
            OutputStream myOutput = new FileOutputStream(localFile);
            copyFile(inputStream, myOutput);
            inputStream.close();
            myOutput.flush();
            myOutput.close();
            return context.getExternalFilesDir(null).getAbsolutePath() + "/" + fileName;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * File.getName returns the part after the last separator, or the whole string when there is
     * none.
     */
    public static String getFileName(String path) {
        File file = new File(path);
        return file.getName();
    }
}
