/*
 * Tests for what happens when the app is started from the launcher. launch points the app at the
 * temporary folder and starts the launcher activity, which without the permission is
 * PermissionActivity with a two-page pager; the tests press Next and Grant, or Skip twice, and
 * hand the permission result to the activity themselves. AppHost.follow then moves to the activity
 * that was started next, which must be the main screen. The last test starts with the permission
 * granted and expects the main screen at once.
 */
package com.obroria.playerxtreme.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import androidx.viewpager2.widget.ViewPager2;

import com.obroria.playerxtreme.AppHost;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.presentation.activities.FileManagerActivity;
import com.obroria.playerxtreme.presentation.activities.PermissionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** First run: the permission pages, then the main screen; with the permission granted, straight to it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The order matters: assertArrayEquals compares the requested array element by element.
     */
    private static final String[] MEDIA = {Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES};

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private Activity launch() throws Exception {
        // Must come before the launch so the main screen lists the temporary folder.
        AppHost.useStorage(storage.getRoot().getPath());
        Application app = RuntimeEnvironment.getApplication();
        // Taking the launcher intent from the package manager starts whichever activity the
        // manifest marks as the launcher, instead of naming one.
        return AppHost.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static String texts(Activity activity) {
        // Joins the visible texts into one string, which also serves as the failure message in the
        // assertions below.
        return AppHost.visibleTexts(activity.getWindow().getDecorView()).toString();
    }

    @Test
    public void nextThenGrantAsksForTheMediaPermissionsThenOpensTheMainScreen() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof PermissionActivity);
        assertTrue(texts(activity), texts(activity).contains("Photos and videos"));
        ViewPager2 pager = activity.findViewById(R.id.vpPermission);

        activity.findViewById(R.id.btnNext).performClick();
        AppHost.idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(texts(activity), texts(activity).contains("Grant permission"));

        activity.findViewById(R.id.btnGrantPermission).performClick();
        // Robolectric records requestPermissions without showing a system dialog, so the test
        // reads the request back and answers it itself.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The activity must receive the same code back, so the callback below passes 143 as well.
        assertEquals(143, request.requestCode);
        assertArrayEquals(MEDIA, request.requestedPermissions);

        // The system's answer: the user allowed all three.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        // Granting in the shadow application makes later permission checks succeed, and this call
        // delivers the result the activity reacts to; both steps are needed.
        activity.onRequestPermissionsResult(143, MEDIA, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // With all three granted, the activity finishes itself after starting the main screen.
        assertTrue(activity.isFinishing());
        Activity main = AppHost.follow(activity);
        assertTrue(main instanceof FileManagerActivity);
        assertTrue(texts(main), texts(main).contains("PHONE"));
    }

    @Test
    public void skipTwiceOpensTheMainScreenWithoutAsking() throws Exception {
        Activity activity = launch();
        ViewPager2 pager = activity.findViewById(R.id.vpPermission);
        // The first Skip only turns to page 1; the second Skip leaves without any permission
        // request.
        activity.findViewById(R.id.btnSkip).performClick();
        AppHost.idle();
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.btnSkip).performClick();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(AppHost.follow(activity) instanceof FileManagerActivity);
    }

    @Test
    public void withThePermissionGrantedTheLauncherGoesStraightToTheMainScreen() throws Exception {
        // startGranted goes past the permission pages, so the launcher opens the main screen
        // directly.
        Activity main = AppHost.startGranted(storage.getRoot().getPath());
        assertTrue(main instanceof FileManagerActivity);
        String texts = texts(main);
        // The tab labels are shown in capitals.
        assertTrue(texts, texts.contains("PHONE") && texts.contains("LIBRARY") && texts.contains("NETWORK"));
    }
}
