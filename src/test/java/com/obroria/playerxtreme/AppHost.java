package com.obroria.playerxtreme;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Runs the app under Robolectric as Android would: storage folder, launcher, the activities it starts. */
public final class AppHost {
    private AppHost() {
    }

    /** The device's storage path of this JVM: the app keeps it in static finals, so each test's folder is linked here. */
    private static final File DEVICE_STORAGE = new File(System.getProperty("java.io.tmpdir"),
            "playerxtreme-storage-" + ProcessHandle.current().pid());

    /**
     * Makes a folder the device's storage, and registers the media store that indexes it; call before the app starts.
     * The app sees it under one path for the whole JVM (a link to the folder), as a device keeps its storage path.
     */
    public static File useStorage(String path) {
        // Made absolute first, so a relative path such as "target/storage" is linked as meant, not
        // resolved from the temp directory where the link lives.
        File folder = new File(path).getAbsoluteFile();
        try {
            // The device path itself is never linked, since a link to itself would loop; it is
            // used as it is.
            if (!folder.toPath().normalize().equals(DEVICE_STORAGE.toPath())) {
                folder.mkdirs();
                // A real directory left at the device path is emptied first, since deleteIfExists
                // fails on a non-empty directory. An existing link is only removed, so the folder
                // of an earlier test keeps its files.
                if (!Files.isSymbolicLink(DEVICE_STORAGE.toPath())) {
                    deleteTree(DEVICE_STORAGE);
                }
                Files.deleteIfExists(DEVICE_STORAGE.toPath());
                Files.createSymbolicLink(DEVICE_STORAGE.toPath(), folder.toPath());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Creates the folder only when the device path is used directly; through the link the
        // target already exists.
        DEVICE_STORAGE.mkdirs();
        // Environment's storage paths now return the linked path, so the app sees one path for the
        // whole JVM.
        ShadowEnvironment.setExternalStorageDirectory(DEVICE_STORAGE.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(DEVICE_STORAGE.toPath());
        // The provider answers the "media" authority, so the app's MediaStore queries reach it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        return folder;
    }

    private static void deleteTree(File file) {
        // A link is deleted but never walked into, so the folder it points to keeps its files.
        File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /** Starts the app from its launcher with the media permissions granted, as on a device where they were given. */
    public static Activity startGranted(String storage) throws ClassNotFoundException {
        useStorage(storage);
        Application app = RuntimeEnvironment.getApplication();
        // Both the older read permission and the per-type media ones are granted, so whichever set
        // the app checks is there.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES);
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts an activity and then each activity it starts in turn, as the system would; returns the one in front. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component. setup() takes the activity through create,
        // start and resume to visible.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Runs posted work, so the activities started while it runs are recorded before they are
        // followed.
        idle();
        return follow(activity);
    }

    /** The activity that the given one started last, started itself, or the given one if it started none. */
    public static Activity follow(Activity activity) throws ClassNotFoundException {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only explicit intents for the app's own package are followed. getNextStartedActivity
        // takes each intent off the queue, so the one that ends the loop is gone for later
        // callers.
        while (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(activity.getPackageName())) {
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    public static void idle() {
        // Runs only the main-looper tasks already due; delayed ones wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a person sees on the screen, top to bottom. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, as on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed, and blank ones left out. findText compares the untrimmed text
            // instead.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The first visible TextView, top to bottom, whose text is the given one; null if there is none. */
    public static TextView findText(View root, String text) {
        return find(root, text, false);
    }

    /** The first visible TextView, top to bottom, whose text holds the given one; null if there is none. */
    public static TextView findTextContaining(View root, String text) {
        return find(root, text, true);
    }

    private static TextView find(View view, String text, boolean part) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            // Exact or contained match on the raw text, untrimmed, unlike visibleTexts.
            String shown = ((TextView) view).getText().toString();
            if (part ? shown.contains(text) : shown.equals(text)) {
                return (TextView) view;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text, part);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Draws the window into a PNG file. */
    public static void screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A window not yet laid out is 0 by 0, and createBitmap refuses a zero size, so the bitmap
        // is at least 1 by 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file's path must name a parent directory; a bare file name has none.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
