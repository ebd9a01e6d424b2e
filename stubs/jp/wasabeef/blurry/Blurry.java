// Stand-in for the called members of Blurry 2.x (jp.wasabeef:blurry; only 4.x, without
// ImageComposer.ImageComposerListener, is served). It blurs for real, with a box blur on the bitmap
// scaled down by the sampling factor, then scaled back: from(bitmap).into(imageView) sets the blurred
// image, or hands it to the listener given to async(listener); onto(viewGroup) lays a blurred copy
// of the group's drawing over it. async() blurs on a worker thread and delivers on the main looper.
package jp.wasabeef.blurry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Blurs bitmaps and view snapshots through a builder: Composer holds the radius, sampling and
 * async settings, from() fixes them into an ImageComposer, and into() and onto() both hand a Blur
 * and a Callback to run(), which either blurs on the calling thread or blurs on one shared worker
 * thread and posts the result to the main looper. The library blurs with RenderScript, falling
 * back to a stack blur; this stub uses two clamped box-blur passes instead, so its blurred pixels
 * differ from the library's.
 */
public class Blurry {
    private static final String TAG = Blurry.class.getSimpleName();
    private static final int DEFAULT_RADIUS = 25;
    private static final int DEFAULT_SAMPLING = 1;

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Composer with(Context context) {
        return new Composer(context);
    }

    public static class Composer {
        private final Context context;
        private int radius = DEFAULT_RADIUS;
        private int sampling = DEFAULT_SAMPLING;
        private boolean async = false;
        private ImageComposer.ImageComposerListener listener;

        public Composer(Context context) {
            this.context = context;
        }

        public Composer radius(int radius) {
            this.radius = radius;
            return this;
        }

        public Composer sampling(int sampling) {
            this.sampling = sampling;
            return this;
        }

        public Composer async() {
            async = true;
            return this;
        }

        /** Blurs off the main thread and gives the result to listener instead of the target view. */
        public Composer async(ImageComposer.ImageComposerListener listener) {
            async = true;
            this.listener = listener;
            return this;
        }

        public ImageComposer from(Bitmap bitmap) {
            return new ImageComposer(context, bitmap, radius, sampling, async, listener);
        }

        /** Lays a blurred copy of what target draws over it; target must have been laid out. */
        public void onto(final ViewGroup target) {
            final int width = target.getMeasuredWidth();
            final int height = target.getMeasuredHeight();
            if (width <= 0 || height <= 0)
                return;
            final Bitmap capture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            target.draw(new Canvas(capture));
            run(async, new Blur(capture, width, height, radius, sampling), new Callback() {
                @Override
                public void done(Bitmap blurred) {
                    View blurredView = new View(context);
                    blurredView.setTag(TAG);
                    blurredView.setBackground(new BitmapDrawable(context.getResources(), blurred));
                    target.addView(blurredView);
                }
            });
        }
    }

    public static class ImageComposer {
        private final Context context;
        private final Bitmap bitmap;
        private final int radius, sampling;
        private final boolean async;
        private final ImageComposerListener listener;

        ImageComposer(Context context, Bitmap bitmap, int radius, int sampling, boolean async,
                      ImageComposerListener listener) {
            this.context = context;
            this.bitmap = bitmap;
            this.radius = radius;
            this.sampling = sampling;
            this.async = async;
            this.listener = listener;
        }

        public void into(final ImageView target) {
            run(async, new Blur(bitmap, bitmap.getWidth(), bitmap.getHeight(), radius, sampling), new Callback() {
                @Override
                public void done(Bitmap blurred) {
                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), blurred);
                    if (listener == null)
                        target.setImageDrawable(drawable);
                    else
                        listener.onImageReady(drawable);
                }
            });
        }

        public interface ImageComposerListener {
            void onImageReady(BitmapDrawable drawable);
        }
    }

    private interface Callback {
        void done(Bitmap blurred);
    }

    private static void run(boolean async, final Blur blur, final Callback callback) {
        if (!async) {
            callback.done(blur.apply());
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap blurred = blur.apply();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.done(blurred);
                    }
                });
            }
        });
    }

    private static class Blur {
        private final Bitmap source;
        private final int width, height, radius, sampling;

        Blur(Bitmap source, int width, int height, int radius, int sampling) {
            this.source = source;
            this.width = width;
            this.height = height;
            this.radius = Math.max(0, radius);
            this.sampling = Math.max(1, sampling);
        }

        /** The source scaled down by sampling, box-blurred by radius, scaled back to its size. */
        Bitmap apply() {
            int w = Math.max(1, width / sampling);
            int h = Math.max(1, height / sampling);
            Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
            int[] pixels = new int[w * h];
            small.getPixels(pixels, 0, w, 0, 0, w, h);
            boxBlur(pixels, w, h, radius, true);
            boxBlur(pixels, w, h, radius, false);
            Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            blurred.setPixels(pixels, 0, w, 0, 0, w, h);
            if (w == width && h == height)
                return blurred;
            return Bitmap.createScaledBitmap(blurred, width, height, true);
        }

        /** One pass of a box blur along rows (horizontal) or columns, edges clamped. */
        private static void boxBlur(int[] pixels, int w, int h, int radius, boolean horizontal) {
            if (radius == 0)
                return;
            int lines = horizontal ? h : w;
            int length = horizontal ? w : h;
            int[] line = new int[length];
            int window = 2 * radius + 1;
            for (int l = 0; l < lines; l++) {
                for (int i = 0; i < length; i++)
                    line[i] = pixels[horizontal ? l * w + i : i * w + l];
                int a = 0, r = 0, g = 0, b = 0;
                for (int i = -radius; i <= radius; i++) {
                    int p = line[Math.min(length - 1, Math.max(0, i))];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                for (int i = 0; i < length; i++) {
                    pixels[horizontal ? l * w + i : i * w + l] =
                            ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                    int out = line[Math.max(0, i - radius)];
                    int in = line[Math.min(length - 1, i + radius + 1)];
                    a += (in >>> 24) - (out >>> 24);
                    r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                    g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                    b += (in & 0xff) - (out & 0xff);
                }
            }
        }
    }
}
