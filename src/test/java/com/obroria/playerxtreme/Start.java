package com.obroria.playerxtreme;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app: `mvn -q test -Dtest=Start -Dstorage=FOLDER` launches the launcher activity under Robolectric,
 * with FOLDER as the device's storage, prints the texts on the screen and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Without -Dstorage, target/storage is used, relative to the working directory.
        AppHost.useStorage(System.getProperty("storage", "target/storage"));
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The printed screen is the last one in the chain the launcher started, not always the
        // launcher activity.
        Activity activity = AppHost.launch(launcher);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : AppHost.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        File png = new File("target/start.png");
        // The NATIVE graphics mode of this class makes draw() paint real pixels into the picture.
        AppHost.screenshot(activity, png);
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
