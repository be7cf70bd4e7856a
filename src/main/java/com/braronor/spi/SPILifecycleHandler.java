/*
 * Lifecycle callbacks that keep app-wide counts of activity resumes and pauses; only those two
 * callbacks are counted, the rest do nothing.
 */
package com.braronor.spi;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts resumed and paused activities. An activity that stops after another of the app's
 * activities resumed leaves the app in the foreground; one that stops on its way out does not.
 */
public class SPILifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private static int resumed = 0;
    private static int paused = 0;

    public static boolean isApplicationInForeground() {
        // True while resumes outnumber pauses. Example: A resumes (1,0) true; A pauses (1,1)
        // false; B resumes (2,1) true. Between one activity pausing and the next resuming the
        // counts are equal, so the result is false for that moment.
        return resumed > paused;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
