/*
 * Two formatting helpers for views: dp to screen pixels, and playback times as clock-style
 * strings.
 */
package com.braronor.spi.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Locale;

public class UIUtils {

    /**
     * Converts density-independent pixels to pixels of this screen, e.g. 10dp at density 2 gives 20.
     */
    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Callers cast the result to int, dropping any fraction.
        return dp * metrics.density;
    }

    /**
     * Formats milliseconds as m:ss, or h:mm:ss from an hour on.
     */
    public static String formatTime(int millis) {
        // Negative input counts as zero; e.g. 3725000 ms is 3725 s, giving "1:02:05", while 65000
        // gives "1:05".
        int totalSeconds = Math.max(millis, 0) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device language.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
