/*
 * Downloads three feeds in parallel, stores their items through ProcessFeed tasks, and notifies
 * the user when a scheduled run finds new items. onCreate starts one SpiceManager per feed source,
 * and onStartCommand resets the run counters and fires one request per source. Each
 * FeedRequestListener then either starts a ProcessFeed on success or counts the feed as done on
 * failure. ProcessFeed reports back over the bus with a ProcessFeedResultEvent. Once
 * onProcessFeedResult has counted NUMBER_OF_FEEDS results, it shows a notification if needed,
 * clears the first-time flag and stops the service, which leads to onDestroy.
 */
package com.braronor.spi.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.braronor.spi.Injector;
import com.braronor.spi.R;
import com.braronor.spi.controller.FeedController;
import com.braronor.spi.core.DatabaseHelper;
import com.braronor.spi.core.DatabaseHelperProvider;
import com.braronor.spi.core.FeedControllerProvider;
import com.braronor.spi.core.ImageUtils;
import com.braronor.spi.model.FeedItem;
import com.braronor.spi.model.FeedSource;
import com.braronor.spi.network.SPIRequest;
import com.braronor.spi.network.SPIService;
import com.braronor.spi.network.SPITVRequest;
import com.braronor.spi.network.SPITVService;
import com.braronor.spi.network.SoundCloudRequest;
import com.braronor.spi.network.SoundCloudService;
import com.braronor.spi.network.dto.RSS;
import com.braronor.spi.ui.MainActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/*
 * A service class for downloading all feeds for Smart Passive Income
 */
public class FeedService extends Service {

    @Inject protected SharedPreferences preferences;

    // updates pass through the eventBus
    @Inject protected Bus eventBus;

    private SPIRequest spiRequest;
    private SoundCloudRequest soundCloudRequest;
    private SPITVRequest spiTVRequest;

    /**
     * Each SpiceManager runs requests against its own network service, and each must be started in
     * onCreate before onStartCommand executes requests on it.
     */
    private SpiceManager SPISpiceManager = new SpiceManager(SPIService.class);
    private SpiceManager SoundCloudSpiceManager = new SpiceManager(SoundCloudService.class);
    private SpiceManager SPITVSpiceManager = new SpiceManager(SPITVService.class);

    private DatabaseHelper databaseHelper = null;
    private FeedController feedController = null;

    // resulting lists from processing the FeedSource
    private List<FeedItem> newItems = new ArrayList<FeedItem>();
    /**
     * Sum of the per-feed counts reported by ProcessFeed, that is, new items whose source has
     * notifications enabled.
     */
    private int newItemsNotifyCount = 0;
    private List<FeedItem> deletedItems = new ArrayList<FeedItem>();
    private HashMap<String,FeedItem> allItems = new HashMap<String,FeedItem>();

    // wait for the feeds to be processed
    private int completedFeeds = 0;
    /**
     * Must equal the number of requests issued in onStartCommand: a higher value would never reach
     * finishFeedProcessing, and a lower one would finish before every feed reports.
     */
    private static final int NUMBER_OF_FEEDS = 3;

    /**
     * Set from the start intent's extra; only a scheduled run shows a notification.
     */
    private boolean scheduledFeed = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {

        spiRequest = new SPIRequest();
        soundCloudRequest = new SoundCloudRequest();
        spiTVRequest = new SPITVRequest();

        SPISpiceManager.start(this);
        SoundCloudSpiceManager.start(this);
        SPITVSpiceManager.start(this);

        feedController = FeedControllerProvider.getInstance(getHelper());

        // Injection has to come before register, because eventBus is null until Injector fills it.
        Injector.inject(this);
        eventBus.register(this);

        super.onCreate();
    }

    public void onDestroy() {

        SPISpiceManager.shouldStop();
        SoundCloudSpiceManager.shouldStop();
        SPITVSpiceManager.shouldStop();

        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
        feedController = null;
        eventBus.unregister(this);

        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        // Resets the per-run state so that counting for this start command begins from zero.
        newItems.clear();
        deletedItems.clear();
        allItems.clear();
        completedFeeds = 0;
        newItemsNotifyCount = 0;

        Bundle extras = null;
        if (intent != null && intent.getExtras() != null) {
            extras = intent.getExtras();
            // Without extras, the flag keeps the value from the previous start, or false on a
            // fresh instance.
            scheduledFeed = extras.getBoolean("com.braronor.spi.scheduled_feed");
        }


        FeedRequestListener SPIListener = new FeedRequestListener();
        SPIListener.setType(FeedSource.SPI);
        // The string is the RoboSpice cache key; a cached result under that key that is younger
        // than one minute is returned instead of a new download.
        SPISpiceManager.execute(spiRequest, "spi", DurationInMillis.ONE_MINUTE, SPIListener);

        FeedRequestListener AskPatListener = new FeedRequestListener();
        AskPatListener.setType(FeedSource.AP_PODCAST);
        SoundCloudSpiceManager.execute(soundCloudRequest, "soundcloud", DurationInMillis.ONE_MINUTE, AskPatListener);

        FeedRequestListener SPITVListener = new FeedRequestListener();
        SPITVListener.setType(FeedSource.SPITV);
        SPITVSpiceManager.execute(spiTVRequest, "spitv", DurationInMillis.ONE_MINUTE, SPITVListener);

        return super.onStartCommand(intent, flags, startId);
    }


    // make sure each feed is done processing by counting
    @Subscribe
    public void onProcessFeedResult(ProcessFeedResultEvent event) {

        // Example: results of 2, 0 and 1 give newItemsNotifyCount 3 when completedFeeds reaches 3.
        newItemsNotifyCount += event.getResult();
        completedFeeds++;

        // make sure all feeds are processed
        if (completedFeeds == NUMBER_OF_FEEDS) {
            finishFeedProcessing();
        }
    }

    // manage actions when the feeds have been processed
    private void finishFeedProcessing() {

        // If a scheduled feed found new items,
        // popup a notification to let the user know there are new feed items
        if (newItemsNotifyCount > 0 && scheduledFeed)
            sendNotification(newItemsNotifyCount);

        // Update preferences, the user is no longer a first time user
        if (preferences.getBoolean("firstTimeUser", true))
            preferences.edit().putBoolean("firstTimeUser", false).commit();

        // Posts a Boolean to tell Boolean subscribers the run is complete; stopSelf then ends the
        // service and triggers onDestroy.
        eventBus.post(true);
        stopSelf();
    }

    // request listener that hands the downloaded feed to ProcessFeed
    public final class FeedRequestListener implements RequestListener<RSS> {

        /**
         * Set before execute is called, because onRequestSuccess passes it to ProcessFeed to tag
         * the items.
         */
        private FeedSource type;

        public void setType(FeedSource type) {
            this.type = type;
        }


        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failed feed counts as a finished feed with no new items, so the run still ends.
            eventBus.post(true);
            // Calls the handler directly instead of posting, which runs the same counting as a bus
            // delivery of the event.
            onProcessFeedResult(new ProcessFeedResultEvent(0));
        }

        @Override
        public void onRequestSuccess(RSS response) {
            // ProcessFeed stores the items on a background thread and reports its count through a
            // ProcessFeedResultEvent when it is done.
            new ProcessFeed(type, feedController).execute(response);
        }
    }

    private DatabaseHelper getHelper() {
        // Obtained from DatabaseHelperProvider for this context, and used in onCreate to get the
        // FeedController.
        return DatabaseHelperProvider.getInstance(this);
    }

    private void sendNotification(int numberOfNewItems) {

        int descriptionId = R.string.notification_description;
        // Picks the singular text for exactly one item; the chosen string is then formatted with
        // the count, so 4 new items puts 4 into the text.
        if (numberOfNewItems == 1) {
            descriptionId = R.string.notification_description_one_item;
        }

        String stringDescription = getResources().getString(descriptionId);
        String content = String.format(stringDescription, numberOfNewItems);

        Resources res = getResources();
        // size the large icon for the notification
        int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
        int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
        Bitmap thumb = ImageUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.icon, width, height);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
            .setSmallIcon(R.drawable.ic_stat_icon)
            .setLargeIcon(thumb)
            .setContentTitle(getResources().getString(R.string.notification_title))
            .setContentInfo(String.valueOf(numberOfNewItems))
            .setContentText(content)
            .setAutoCancel(true);

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, MainActivity.class);

        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with request code 0; tapping the
        // notification opens MainActivity.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        // sets an ID for the notification
        int mNotificationId = 1;
        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }
}
