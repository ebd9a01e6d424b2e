/*
 * Keeps bitmaps as PNG files in the app's cache directory, keyed by file name. storeItemToCache
 * writes a file only when none exists under that name, and bitmapExists checks for it.
 * getBitmapFromCache decodes it back through BitmapManager at the bitmap_width and bitmap_height
 * size.
 */
package com.obroria.playerxtreme.model.bl;

import android.content.Context;
import android.graphics.Bitmap;

import com.obroria.playerxtreme.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CacheManager {

    private static CacheManager ourInstance = new CacheManager();

    public static CacheManager getInstance() {
        return ourInstance;
    }

    private CacheManager() {
    }
    public String getCacheDirRelativePath(Context context,String filename){
        // The name is appended as it is, so a name that contains slashes points into a
        // subdirectory.
        return context.getCacheDir().getPath()+"/"+filename;
    }

    public void storeItemToCache(Bitmap bitmap,String filename,Context context){

        String filePathName=getCacheDirRelativePath(context,filename);
        File file=new File(filePathName);
        // An existing file is never overwritten, so a later bitmap stored under the same name is
        // dropped.
        if(file.exists())
        {
            return;
        }

        try {
            file.createNewFile();
            // The bytes go into that file, which is the one bitmapExists checks and
            // getBitmapFromCache reads from.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch ( IOException e) {
        }
    }
    public boolean bitmapExists(String filename,Context context){
        String filePathName=getCacheDirRelativePath(context,filename);
        File file=new File(filePathName);
        if(file.exists()){
            return true;
        }else
        {
            return false;
        }
    }
    /**
     * Returns whatever decodeFile returns, so a missing or unreadable file gives no bitmap rather
     * than an exception.
     */
    public Bitmap getBitmapFromCache(Context context,String filename){

        // The file is decoded from the cache directory and downsampled toward the bitmap_width
        // and bitmap_height dimensions.
        File file = new File(getCacheDirRelativePath(context, filename));
        String filePath= file.getAbsolutePath();
        int w = (int) context.getResources().getDimension(R.dimen.bitmap_width);
        int h = (int) context.getResources().getDimension(R.dimen.bitmap_height);
        return BitmapManager.getInstance().decodeFile(filePath,w,h);
    }

}
