/*
 * Decodes image files and byte arrays into ARGB_8888 bitmaps scaled down toward a target size.
 * Each decode first reads only the image bounds, then calculateInSampleSize turns them into a
 * power-of-two factor, and a second decode applies that factor. Both decode methods reuse the one
 * static options object, so the bounds pass must finish before the sample size is set.
 */
package com.obroria.playerxtreme.model.bl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obroria.playerxtreme.R;

public class BitmapManager {

    private static BitmapManager ourInstance = new BitmapManager();
    /**
     * Shared by every call, it carries outWidth and outHeight from the last bounds-only decode
     * into calculateInSampleSize.
     */
    public static BitmapFactory.Options options;

    static {
        options=new BitmapFactory.Options();
        options.inPreferredConfig=Bitmap.Config.ARGB_8888;

    }

    public static BitmapManager getInstance() {
        return ourInstance;
    }
    private BitmapManager() {
    }
    public Bitmap decodeFile(String file,int width,int height){
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills in outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return  BitmapFactory.decodeFile(file, options);
    }
    public Bitmap decodeByteArray(Context context,byte[] bytes){
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes,0, bytes.length, options);
        // The target size is the bitmap_width and bitmap_height dimensions, which getDimension
        // already gives in pixels.
        int w = (int) context.getResources().getDimension(R.dimen.bitmap_width);
        int h = (int) context.getResources().getDimension(R.dimen.bitmap_height);
        options.inSampleSize = calculateInSampleSize(options,w,h);
        options.inJustDecodeBounds = false;
        return  BitmapFactory.decodeByteArray(bytes,0, bytes.length, options);
    }
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images already within the requested size keep a factor of 1. Example: a 2000x1000 image
        // requested at 200x200 gives halves of 1000 and 500, and the loop goes from 1 to 2 to 4.
        // It then stops because 500/4 is 125, so the result is 4 and the decode is 500x250.
        if (height > reqHeight || width > reqWidth) {

            int halfHeight = height/2;
            int halfWidth = width/2;

            // Largest power of two that keeps both halved dimensions above
            // the requested height and width.
            while((halfHeight/inSampleSize)>reqHeight && (halfWidth/inSampleSize)>reqWidth){
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
