/*
 * Both methods log at error level under one tag and pass the exception along, so its stack trace
 * appears in the log; nothing is rethrown.
 */
package com.braronor.spi.util;

import android.util.Log;

import java.sql.SQLException;

/**
 * Reports caught exceptions to the log, so a failure in one step doesn't end the app.
 */
public class ExceptionHandler {

    private static final String TAG = "SPI";

    public static void handleException(Exception e) {
        Log.e(TAG, "Caught exception", e);
    }

    public static void handleSQLException(SQLException e) {
        Log.e(TAG, "Database error", e);
    }
}
