/*
 * Reads the injected preferences on each broadcast and, when the background-feed flag allows it,
 * starts FeedService with an extra that marks the run as scheduled.
 */
package com.braronor.spi.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.braronor.spi.Injector;

import javax.inject.Inject;

/**
 * Receives the two-hourly alarm and starts a scheduled feed refresh, unless background feeds are
 * turned off in the settings.
 */
public class FeedReceiver extends BroadcastReceiver {

    @Inject protected SharedPreferences preferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The preferences field is only set by this call, so it must run before the flag is read
        // below.
        Injector.inject(this);

        // A missing flag counts as on, which matches the true default that SettingsItemAdapter
        // shows for backgroundFeed.
        if (preferences.getBoolean("backgroundFeed", true)) {
            Intent service = new Intent(context, FeedService.class);
            service.putExtra("com.braronor.spi.scheduled_feed", true);
            context.startService(service);
        }
    }
}
