/*
 * Lazily creates one FeedController; the helper passed on the first call is kept, and later
 * arguments are ignored.
 */
package com.braronor.spi.core;

import com.braronor.spi.controller.FeedController;

/**
 * One FeedController for the whole app.
 */
public class FeedControllerProvider {

    private static FeedController instance = null;

    public static synchronized FeedController getInstance(DatabaseHelper databaseHelper) {
        if (instance == null) {
            instance = new FeedController(databaseHelper);
        }
        return instance;
    }
}
