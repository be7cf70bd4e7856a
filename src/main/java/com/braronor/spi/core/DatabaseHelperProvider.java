/*
 * Lazily creates one DatabaseHelper through OrmLite's OpenHelperManager and returns that same
 * helper on every later call.
 */
package com.braronor.spi.core;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * One DatabaseHelper for the whole app, opened on the application context.
 */
public class DatabaseHelperProvider {

    private static DatabaseHelper instance = null;

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the helper does not hold an activity.
            instance = OpenHelperManager.getHelper(context.getApplicationContext(), DatabaseHelper.class);
        }
        return instance;
    }
}
