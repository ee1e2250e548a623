package com.sylero.evidence.base;

import android.app.Application;
import android.content.Context;

import org.litepal.LitePal;

/**
 * The application. Keeps the process-wide context that Constant, the database helper and the
 * utilities reach through getContext().
 */
public class EApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything touches Constant, whose static initializer reads the version name.
        context = getApplicationContext();
        LitePal.initialize(this);
    }

    public static Context getContext() {
        return context;
    }
}
