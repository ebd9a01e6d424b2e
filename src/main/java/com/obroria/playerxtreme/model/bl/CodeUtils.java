/*
 * Static helpers for a media player. They parse paths and file names, decide which files count as
 * video or audio and which folders to scan, and format durations. They also convert and round
 * bitmaps, store images under the app's external Files directory, sort media by access time and
 * build small navigation-bar views. isVideo and isAudio look the extension up in libVLC's
 * Extensions sets and then call isNonBlockedFile, which reads the filesystem for a ".nomedia"
 * marker. The bitmap helpers chain: drawableToBitmap feeds getRoundedCornerBitmap, and storeImage
 * writes to the File that getOutputMediaFile builds. Only the two navigation-view builders are
 * instance methods, reached through the singleton from getInstance.
 */
package com.obroria.playerxtreme.model.bl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bo.Folder;
import com.obroria.playerxtreme.model.bo.Item;
import com.obroria.playerxtreme.model.bo.LibraryFolder;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.util.DateUtils;
import com.obroria.playerxtreme.presentation.fragments.DriveFragment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.videolan.libvlc.util.Extensions;

@SuppressWarnings({"ResultOfMethodCallIgnored", "ForLoopReplaceableByForEach", "ConstantConditions"})
public class CodeUtils {

    // Created eagerly when the class loads; an instance is needed only for getNavigationTextView
    // and getNavigationImageView.
    private static CodeUtils ourInstance = new CodeUtils();
    // Lowercase substrings that isIMDBBlacklistedVideo searches for inside a lowercased title.
    private static String OMDB_BLACKLIST[] = {"camera", "whatsapp"};

    public static CodeUtils getInstance() {
        return ourInstance;
    }

    private CodeUtils() {
    }

    // Looks up the platform's "navigation_bar_height" dimen by name; getIdentifier returns 0 when
    // the name is not defined, so the result falls back to 0 px.
    public static int getNavBarHeight(Context c) {
        int result = 0;
        int resourceId = c.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = c.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    // Same lookup as getNavBarHeight, but for the "status_bar_height" dimen, with the same 0 px
    // fallback.
    public static int getStatusBarHeight(Context c) {
        int result = 0;
        int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = c.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    // True as soon as str begins with any entry of list; an empty list gives false, and a null str
    // throws once there is an entry to test.
    public static boolean startsWith(String[] list, String str) {
        for (String item : list) {
            if (str.startsWith(item)) {
                return true;
            }
        }
        return false;
    }

    // Paths starting with "virtual" are first looked up as a LibraryFolder row by its Path column,
    // and the first match wins. Otherwise, or when no row matches, the DBHandler item for the path
    // is used if it is a Folder. In every other case a new Folder is built from the given name and
    // path.
    public static Folder getFolderFromPath(String folderName, String folderPath) {
        if (folderPath.startsWith("virtual")) {
            List<LibraryFolder> list = LibraryFolder.find(LibraryFolder.class, "Path=?", folderPath);
            if (list.size() > 0) {
                return list.get(0);
            }
        }
        Item folder = DBHandler.getInstance().getItem(folderPath);
        if (folder == null || !(folder instanceof Folder)) {
            return new Folder(folderName, folderPath);
        } else {
            return (Folder) folder;
        }
    }

    // Cuts at the last slash: "/sdcard/Movies/a.mp4" gives "/sdcard/Movies", "/a.mp4" gives "",
    // and a path with no slash gives "".
    public static String getParentDirectoryPath(String path) {
        int lastSlash = path.lastIndexOf("/");
        if (lastSlash != -1) {
            return path.substring(0, lastSlash);
        } else {
            return "";
        }
    }

    // The extension is removed before splitting, and the second-to-last segment is returned. For
    // "/sdcard/Movies/a.mp4", the text "/sdcard/Movies/a" splits into "", "sdcard", "Movies", "a",
    // so the result is "Movies".
    public static String getParentDirectoryName(String path) {
        String pathWithoutExt = getTitleWithoutExtension(path);
        String segmentedPath[] = pathWithoutExt.split("/");
        if (segmentedPath.length > 1) {
            return segmentedPath[segmentedPath.length - 2];
        } else {
            return "";
        }
    }

    // The returned segment keeps its leading slash: "/sdcard/Movies" gives "/Movies".
    public static String getFolderNameFromPath(String filePath) {
        int lastSlash = filePath.lastIndexOf("/");
        if (lastSlash != -1) {
            return filePath.substring(lastSlash);
        } else {
            return "";
        }
    }

    // The extension is taken from the last dot with the dot kept (".mkv") and lowercased before
    // the set lookup. The parent folder is passed in its original case, so the ".nomedia" probe
    // hits the real directory.
    public static boolean isVideo(String path) {
        if (path == null) {
            return false;
        }

        String p = path.toLowerCase();
        int dot = p.lastIndexOf(".");
        if (dot != -1) {
            String ext = p.substring(dot);
            if (Extensions.VIDEO.contains(ext) && isNonBlockedFile(getParentDirectoryPath(path))) {
                return true;
            }
        }
        return false;
    }

    // Exact matches in MediaLibrary's blacklists are compared against the lowercased path;
    // MEDIA_BLACKLIST applies only when scanMedia is set.
    public static boolean isScanable(File file, boolean scanMedia) {
        if (MediaLibrary.FOLDER_BLACKLIST.contains(file.getPath().toLowerCase(Locale.ENGLISH)))
            return false;

        if (scanMedia && MediaLibrary.MEDIA_BLACKLIST.contains(file.getPath().toLowerCase(Locale.ENGLISH)))
            return false;

        String path = file.getPath();
        // Kernel and device trees are never scanned. The scanMedia prefixes that follow are
        // case-sensitive and match only at the very start of the raw path.
        if (!path.startsWith("/proc/") && !path.startsWith("/sys/") && !path.startsWith("/dev/")) {
            if (scanMedia) {
                if (path.startsWith("/.chartboost")) {
                    return false;
                }
                if (path.startsWith("/.sds/")) {
                    return false;
                }
                if (path.startsWith("/.estrong")) {
                    return false;
                }
                if (path.startsWith("/.fseventsd")) {
                    return false;
                }
                if (path.startsWith("/.trashes")) {
                    return false;
                }
                if (path.startsWith("/lost.dir")) {
                    return false;
                }
                if (path.startsWith("/System Volume information")) {
                    return false;
                }
            }
            // The path is resolved through symlinks so the ".nomedia" probe looks in the real
            // directory; if resolution fails, the raw path is kept.
            try {
                path = file.getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A folder holding a ".nomedia" file is excluded from scanning.
            return !(new File(path + "/.nomedia").exists());
        }
        return false;
    }

    // Unlike isScanable, most entries here match anywhere in the lowercased path, and "/proc/" is
    // matched anywhere too. Each entry needs its trailing slash, so a path that ends exactly at a
    // blocked folder name does not match that entry. The ".nomedia" probe uses the path as given.
    public static boolean isNonBlockedFile(String folderPath) {
        String path = folderPath.toLowerCase();
        if (!path.contains("/proc/") && !path.startsWith("/sys/") && !path.startsWith("/dev/")) {
            if (path.contains("/.chartboost/")) {
                return false;
            }
            if (path.contains("/.sds/")) {
                return false;
            }
            if (path.contains("/.estrongs/")) {
                return false;
            }
            if (path.contains("/.estrong/")) {
                return false;
            }
            if (path.contains("/.fseventsd/")) {
                return false;
            }
            if (path.contains("/.trashes/")) {
                return false;
            }
            if (path.contains("/lost.dir/")) {
                return false;
            }
            if (path.contains("/System Volume information/")) {
                return false;
            }

            return !(new File(folderPath + "/.nomedia").exists());
        }
        return false;
    }

    // Same steps as isVideo, but the extension is looked up in libVLC's AUDIO set.
    public static boolean isAudio(String path) {
        if (path == null) {
            return false;
        }

        String p = path.toLowerCase();
        int dot = p.lastIndexOf(".");
        if (dot != -1) {
            String ext = p.substring(dot);
            if (Extensions.AUDIO.contains(ext) && isNonBlockedFile(getParentDirectoryPath(path))) {
                return true;
            }
        }
        return false;
    }

    // Scans from the end, so when several entries end with fileName the highest index is returned;
    // the result is -1 when none match.
    public static int containsName(List<String> list, String fileName) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).endsWith(fileName)) {
                return i;
            }
        }
        return -1;
    }

    // "a/b/c.mp4" gives "c.mp4", a path ending in "/" gives "", and a string with no slash is
    // returned unchanged.
    public static String getFileNameFromPath(String url) {
        if (url == null) {
            return "";
        }

        int index = url.lastIndexOf('/');
        if (index > -1) {
            url = url.substring(index + 1);
        }
        return url;
    }

    public static String getNetworkFileNameFromPath(String url) {
        if (url == null) {
            return "";
        }

        if (url.contains("[")) {
            // The string needs a "]" after the first "["; without one, indexOf gives -1 and
            // substring throws.
            return url.substring(url.indexOf("[") + 1, url.indexOf("]"));
        } else if (url.contains("http://")) {
            return url.substring(url.indexOf("http://") + 7).split("[:/]", 2)[0];
        } else {
            return url;
        }
    }

    // Only the last extension is removed: "movie.part1.mkv" gives "movie.part1". A null or empty
    // title is returned as is.
    public static String getTitleWithoutExtension(String title) {
        if (title != null && !title.isEmpty()) {
            String fileName = title;
            int extPosition = fileName.lastIndexOf(".");
            if (extPosition != -1) {
                fileName = title.substring(0, extPosition);
            }
            return fileName;
        } else {
            return title;
        }
    }

    // Returns the text after the last dot, without the dot and in its original case: "clip.MP4"
    // gives "MP4". Null, empty or dotless input gives "".
    public static String getExtension(String title) {
        String ext = "";
        if (title != null && !title.isEmpty()) {
            int extPosition = title.lastIndexOf(".");
            if (extPosition != -1) {
                ext = title.substring(extPosition + 1, title.length());
            }
        }
        return ext;
    }

    // Only the first character is uppercased and the rest lowercased, so "hELLO wORLD" gives
    // "Hello world".
    public static String convertToTitleCase(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }

        if (text.length() == 1) {
            return text.toUpperCase();
        }

        text = String.valueOf(text.charAt(0)).toUpperCase() + text.substring(1, text.length()).toLowerCase();
        return text;
    }

    // Class.forName also initializes the class when it is found, so its static initializers run as
    // a side effect.
    public static boolean isClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    // Each character must appear in the allowed set of letters, digits and the listed punctuation,
    // so a space or non-ASCII letter gives false. An empty string gives true.
    public static boolean isValidUri(String uri) {
        Log.v("isvalidUri", "" + uri);
        char[] allowed = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~:/?#[]@!$&'()*+,;=".toCharArray();
        char[] uriChars = uri.toCharArray();
        for (int i = 0; i < uriChars.length; i++) {
            if (!new String(allowed).contains(String.valueOf(uriChars[i]))) {
                return false;
            }
        }

        return true;
    }

    // Scales, rounds and divides back: round(3.14159, 2) computes Math.round(314.159) = 314, then
    // 314 / 100 = 3.14.
    public static float round(double d, int decimalPlace) {
        int decimals = (int) Math.pow(10, decimalPlace);
        return (float) Math.round(d * decimals) / decimals;
    }

    // Milliseconds below a full second are truncated. 3725000 ms gives "01:02:05", and 65000 ms
    // gives "01:05" because the hour field is dropped at zero hours.
    public static String millisToString(long millis) {
        if (millis <= 0) {
            return "--:--";
        }

        long totalSeconds = millis / 1000;
        int seconds = Math.round(totalSeconds % 60);
        long totalMinutes = totalSeconds / 60;
        int minutes = Math.round(totalMinutes % 60);
        int hours = Math.round(totalMinutes / 60);

        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        df.applyPattern("00");

        if (hours > 0) {
            return df.format(hours) + ":" + df.format(minutes) + ":" + df.format(seconds);
        } else {
            return df.format(minutes) + ":" + df.format(seconds);
        }
    }

    // The total is rounded to whole seconds before it is split into fields, so 3725 s gives
    // "01:02:05", 1800 s gives "30:00" and 3599.6 s gives "01:00:00".
    public static String secondsToString(double seconds) {
        if (seconds <= 0) {
            return "--:--";
        }

        long totalSeconds = Math.round(seconds);
        int s = (int) (totalSeconds % 60);
        int minutes = (int) (totalSeconds / 60 % 60);
        int hours = (int) (totalSeconds / 3600);

        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        df.applyPattern("00");

        if (hours > 0) {
            return df.format(hours) + ":" + df.format(minutes) + ":" + df.format(s);
        } else {
            return df.format(minutes) + ":" + df.format(s);
        }
    }

    // Zero fields are left out and each field keeps a trailing space: 3725000 ms gives "1 h 2 m 5
    // s ", and 3600000 ms gives "1 h ". Under 1000 ms the result is "".
    public static String millisToTimeString(long millis) {
        if (millis <= 0) {
            return "--:--";
        }

        String time = "";

        long totalSeconds = millis / 1000;
        int seconds = Math.round(totalSeconds % 60);
        long totalMinutes = totalSeconds / 60;
        int minutes = Math.round(totalMinutes % 60);
        int hours = Math.round(totalMinutes / 60);

        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        df.applyPattern("0");

        if (hours > 0) {
            time += (df.format(hours) + " h ");
        }

        if (minutes > 0) {
            time += (df.format(minutes) + " m ");
        }

        if (seconds > 0) {
            time += (df.format(seconds) + " s ");
        }

        return time;
    }

    /*
     * return time in 0h 0min 0s format
     * */
    public static String millisToTimeString2(long millis) {
        // Same field rules as millisToTimeString with shorter units: 65000 ms gives "1min 5s ".
        if (millis <= 0) {
            return "--:--";
        }

        String time = "";

        long totalSeconds = millis / 1000;
        int seconds = Math.round(totalSeconds % 60);
        long totalMinutes = totalSeconds / 60;
        int minutes = Math.round(totalMinutes % 60);
        int hours = Math.round(totalMinutes / 60);

        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        df.applyPattern("0");

        if (hours > 0) {
            time += (df.format(hours) + "h ");
        }

        if (minutes > 0) {
            time += (df.format(minutes) + "min ");
        }

        if (seconds > 0) {
            time += (df.format(seconds) + "s ");
        }

        return time;
    }

    // At least two integer digits and exactly two decimals: 5.5 gives "05.50". The decimal
    // separator follows the default locale.
    public static String formatTwoDecimalPlace(double number) {
        DecimalFormat df = new DecimalFormat("00.00");
        return df.format(number);
    }

    // True only when a non-null stream closes without an IOException.
    public static boolean close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        return false;
    }

    // listFiles returns null for a non-directory or on an I/O error, which gives false; hidden
    // entries and subfolders count as children.
    public static boolean doesHaveChildFiles(String parentPath) {
        File parentFolder = new File(parentPath);
        File[] list = parentFolder.listFiles();
        return list != null && list.length >= 1;
    }

    public static Bitmap getRoundedCornerBitmap(Drawable drawable, int cornerRadius) {
        return getRoundedCornerBitmap(drawableToBitmap(drawable), cornerRadius);
    }

    // On OutOfMemoryError the result is null when allocation failed.
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int cornerRadius) {
        if (bitmap == null) {
            return null;
        }

        Bitmap output = null;
        try {
            output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = cornerRadius;

            paint.setAntiAlias(true);
            // The target is cleared to transparent first, so everything outside the rounded
            // rectangle stays transparent.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // SRC_IN keeps source pixels only where the rounded rectangle was drawn, so just the
            // rectangle's alpha matters, not its grey colour.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        return output;
    }

    // A BitmapDrawable's own bitmap is returned directly when it has one. Anything else is drawn
    // onto a new ARGB_8888 bitmap.
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables without an intrinsic size, such as plain colours, are drawn into a 1x1 bitmap.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable
                    .getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // Width stays in source pixels while height is converted from dp. A 200x100 bitmap with height
    // 24 dp at density 2.0 becomes 200x48. The resource must be bitmap-backed or the cast throws.
    public static Drawable scaleDrawable(Context context, int drawableId, int height) {
        BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(context, drawableId);
        Bitmap bitmap = drawable.getBitmap();
        int scaledWidth = bitmap.getWidth();
        int scaledHeight = convertDPToPx(context, height);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        return new BitmapDrawable(context.getResources(), scaledBitmap);
    }

    public static int convertDPToPx(Context context, float dp) {
        // At a density of 2.0, 10 dp gives 20 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /*
     * Convert and store image to byte array
     * */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so transparent areas do not survive the round trip through
        // getImage.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /*
     * Convert and retrieve image from byte array
     * */
    public static Bitmap getImage(byte[] image) {
        // Null when the bytes cannot be decoded or memory runs out.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        }
        return bitmap;
    }

    /*
       * Generate a full file path for a given name
       * */
    public static File getOutputMediaFile(Context context, String fileName) {
        // To be safe, you should check that the SDCard is mounted using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
                + context.getApplicationContext().getPackageName()
                + "/Files");

        // Create app specific storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // Returns null only when the directory is missing and cannot be created; the file
            // itself is not created here.
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create file name
        String name = fileName + ".png";
        File mediaFile;
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + name);
        return mediaFile;
    }

    /**
     * Get app file dir path
     *
     * @param context context
     * @return Returns app file dir path
     */
    public static String getAppFileDirPath(Context context) {
        // Same directory string that getOutputMediaFile uses, but nothing is checked or created.
        return Environment.getExternalStorageDirectory() + "/Android/data/"
                + context.getApplicationContext().getPackageName()
                + "/Files";
    }

    /*
    * Trim the blank borders from bitmap and return the result.
    * */
    public static Bitmap cropBorders(Bitmap bmp, int bmpWidth, int bmpHeight) {
        // Scans rows from the top and bottom at once along the centre column, and stops at the
        // first pair that is not both transparent or black. startHeight keeps the last all-blank
        // index: if rows 0 to 4 are blank at both ends it is 4, and 4 rows are cut from each end.
        int startHeight = 0;
        for (int y = 0; y < bmpHeight / 2; y++) {
            int color = bmp.getPixel(bmpWidth / 2, y);
            int colorY = bmp.getPixel(bmpWidth / 2, bmpHeight - y - 1);
            if ((color == Color.TRANSPARENT || color == Color.BLACK) && (colorY == Color.TRANSPARENT || colorY == Color.BLACK)) {
                startHeight = y;
            } else {
                break;
            }
        }
        int startWidth = 0;
        // Same scan for columns along the centre row, trimming the same count from left and right.
        for (int x = 0; x < bmpWidth / 2; x++) {
            int color = bmp.getPixel(x, bmpHeight / 2);
            int colorX = bmp.getPixel(bmpWidth - x - 1, bmpHeight / 2);
            if ((color == Color.TRANSPARENT || color == Color.BLACK) && (colorX == Color.TRANSPARENT || colorX == Color.BLACK)) {
                startWidth = x;
            } else {
                break;
            }
        }
         /*
         * Crop only if the blank border leaves more than 10 pixels on each side of the center
         * */
        if (startWidth < (bmpWidth / 2 - 10) && startHeight < (bmpHeight / 2 - 10))
            return Bitmap.createBitmap(bmp, startWidth, startHeight, bmpWidth - (startWidth * 2), bmpHeight - (startHeight * 2));
        else
            return bmp;
    }

    /*
    * Store bitmap image and return the filePath
    * */
    public static String storeImage(Context context, Bitmap bitmap, String fileName) {
        // Writes a PNG to the path getOutputMediaFile builds; PNG is lossless, so the quality
        // argument has no effect. It returns "" only when that path cannot be produced.
        String filePath = "";
        File pictureFile = getOutputMediaFile(context, fileName);
        if (pictureFile == null) return filePath;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pictureFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
        }
        filePath = pictureFile.getAbsolutePath();
        return filePath;
    }

    // True when the path begins with the path returned by DriveFragment.getDrivePath().
    public static boolean isDrivePath(String path) {
        if (path.startsWith(DriveFragment.getDrivePath()))
            return true;
        else
            return false;
    }

    // Swap-based ordering. Each later element that compare() ranks ahead of position i in the
    // asked direction is swapped into it, which costs O(n^2) comparisons.
    public static void sortByAccessTime(List<MediaFile> mediaFiles, boolean isAscending) {
        for (int i = 0; i < mediaFiles.size(); i++) {
            for (int j = i; j < mediaFiles.size(); j++) {
                // compare returns true when the first item ranks after the second. When that
                // matches isAscending the pair is swapped, so ascending pulls the lowest-ranked
                // remaining item into position i.
                if (compare(mediaFiles.get(i), mediaFiles.get(j), "access") == isAscending) {
                    swap(mediaFiles, i, j);
                }
            }
        }
    }

    // True means item1 ranks after item2. "date" falls back to title order when both modified
    // dates are 0. Any key other than "name", "date" or "access" compares file size, and returns
    // false whenever a Folder is involved.
    private static boolean compare(Item item1, Item item2, String sortBy) {
        if (sortBy.equalsIgnoreCase("name")) {
            return item1.getTitle().compareToIgnoreCase(item2.getTitle()) > 0;
        } else if (sortBy.equalsIgnoreCase("date")) {
            if (item1.getModifiedDate() == 0 && item2.getModifiedDate() == 0) {
                return compare(item1, item2, "name");
            } else {
                return DateUtils.compareDates(item1.getModifiedDate(), item2.getModifiedDate());
            }
        } else if (sortBy.equalsIgnoreCase("access")) {
            // Items with a negative access date rank below items with a positive one, and two
            // negative dates fall back to "date". A date of exactly 0 reaches
            // DateUtils.compareDates.
            if (item1.getAccessDate() < 0 && item2.getAccessDate() < 0) {
                return compare(item1, item2, "date");
            }else if (item1.getAccessDate() > 0 && item2.getAccessDate() < 0) {
                return true;
            } else if (item1.getAccessDate() < 0 && item2.getAccessDate() > 0) {
                return false;
            } else {
                return DateUtils.compareDates(item1.getAccessDate(), item2.getAccessDate());
            }
        } else {
            if (item1 instanceof Folder || item2 instanceof Folder) {
                return false;
            } else {
                return ((MediaFile) item1).getFileSize() > ((MediaFile) item2).getFileSize();
            }
        }
    }

    private static void swap(List<MediaFile> items, int i, int j) {
        MediaFile temp = items.get(i);
        items.set(i, items.get(j));
        items.set(j, temp);
    }

    // Checks only the currently active network; no active network gives false.
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        return isConnected;
    }


    // Case-insensitive substring match: "WhatsApp Video.mp4" matches "whatsapp".
    public static boolean isIMDBBlacklistedVideo(String videoTitle) {
        for (String s : OMDB_BLACKLIST) {
            if (videoTitle.toLowerCase().contains(s)) {
                return true;
            }
        }
        return false;
    }

    /*
     * Build a text view used as an item of the navigation path bar
     * */
    public TextView getNavigationTextView(Context context, String name) {
        TextView tvNavigate = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        tvNavigate.setLayoutParams(params);
        // Padding is in raw pixels, and the text size is 5 points.
        tvNavigate.setPadding(25, 0, 10, 0);
        tvNavigate.setText(name);
        tvNavigate.setTextSize(TypedValue.COMPLEX_UNIT_PT, 5);
        tvNavigate.setTextColor(ContextCompat.getColor(context, R.color.colorNavigationBarText));
        tvNavigate.setGravity(Gravity.CENTER);
        tvNavigate.setBackgroundResource(R.drawable.textview_state);
        return tvNavigate;
    }

    public ImageView getNavigationImageView(Context context) {
        ImageView img = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 20 px right margin spaces the arrow from the next text item.
        params.setMargins(0, 0, 20, 0);
        img.setPadding(0, 5, 0, 0);
        img.setImageResource(R.drawable.arrow_icon);
        img.setLayoutParams(params);
        return img;
    }

    // Lollipop and later load through Context.getDrawable; older versions use the Resources call.
    // A null result throws IllegalArgumentException.
    public static Drawable getMaskDrawable(final @NonNull Context context, @DrawableRes int maskId) {
        Drawable maskDrawable = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            maskDrawable = context.getDrawable(maskId);
        } else {
            maskDrawable = context.getResources().getDrawable(maskId);
        }

        if (maskDrawable == null) throw new IllegalArgumentException("maskId is invalid");
            return maskDrawable;
    }

    // Returns position as thousandths of the total: 30000 of 60000 gives 500. A totalDuration of 0
    // divides by float zero, and the cast then gives Long.MAX_VALUE.
    public static long getSingleFrameDuration(long libvlcTime, long totalDuration) {

        return (long) ((libvlcTime / (float) totalDuration) * 1000);
    }

}
