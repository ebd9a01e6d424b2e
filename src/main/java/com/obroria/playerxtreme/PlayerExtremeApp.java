package com.obroria.playerxtreme;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.orm.SugarContext;

/**
 * The application. Keeps the application context for the static helpers and starts Sugar ORM,
 * which every SugarRecord model and DBHandler use.
 */
public class PlayerExtremeApp extends Application {

    private static PlayerExtremeApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before Sugar starts, so code reached from here on can already use getAppContext.
        instance = this;
        SugarContext.init(this);
    }

    @Override
    public void onTerminate() {
        SugarContext.terminate();
        super.onTerminate();
    }

    public static Context getAppContext() {
        // Null until onCreate has run, so the static helpers need the application to exist first.
        return instance;
    }

    public static Resources getAppResources() {
        return instance.getResources();
    }
}
