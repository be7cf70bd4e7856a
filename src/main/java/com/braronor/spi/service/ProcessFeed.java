/*
 * Runs on a background thread to turn one downloaded RSS response into stored FeedItems for a
 * single source. doInBackground compares each item's guid against every item already in the
 * database, including hidden ones. It adds new items, updates known ones, and counts the new items
 * that should trigger a notification. onPostExecute hands that count to FeedService as a
 * ProcessFeedResultEvent on the bus.
 */
package com.braronor.spi.service;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.braronor.spi.Injector;
import com.braronor.spi.controller.FeedController;
import com.braronor.spi.model.FeedItem;
import com.braronor.spi.model.FeedSource;
import com.braronor.spi.network.dto.Entry;
import com.braronor.spi.network.dto.Item;
import com.braronor.spi.network.dto.RSS;
import com.braronor.spi.util.ExceptionHandler;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class ProcessFeed extends AsyncTask<RSS, Void, Integer> {

    @Inject protected SharedPreferences preferences;

    // updates pass through the eventBus
    @Inject protected Bus eventBus;

    private FeedController feedController = null;
    private FeedSource type = null;

    // resulting lists from processing the FeedSource
    private List<FeedItem> newItems = new ArrayList<FeedItem>();
    private HashMap<String,FeedItem> allItems = new HashMap<String,FeedItem>();
    int newItemsNotifyCount = 0;

    public ProcessFeed(FeedSource type, FeedController feedController) {
        this.type = type;
        this.feedController = feedController;

        // Injection has to happen before register, since eventBus is filled by Injector.inject.
        Injector.inject(this);
        eventBus.register(this);
    }

    @Override
    protected Integer doInBackground(RSS... params) {

        RSS feed = params[0];

        // Hidden items are included so that an item the user hid is updated rather than treated as
        // new again.
        List<FeedItem> allFeedItems = feedController.getAllFeedItemsIncludingHidden();

        HashMap<String,FeedItem> existingItems = new HashMap<String,FeedItem>();
        if (allFeedItems != null && allFeedItems.size() > 0) {
            for (FeedItem item : allFeedItems) {
                existingItems.put(item.getGuid(), item);
            }
        }

        // A response with results carries Item entries; otherwise its Entry list is used instead.
        if (feed.getResults() != null) {

            for (Item entry : feed.getResults().getItems()) {

                try {
                    FeedSource itemType = type;
                    // SPI items are split by whether they carry an audio URL: with one they become
                    // SPI_PODCAST, without one SPI_BLOG.
                    if (type == FeedSource.SPI) {
                        if (entry.getAudio_url() != null) {
                            itemType = FeedSource.SPI_PODCAST;
                        }
                        else
                            itemType = FeedSource.SPI_BLOG;
                    }

                    FeedItem item = new FeedItem(entry, itemType);

                    // keep track of all items for later
                    allItems.put(item.getGuid(), item);

                    // new item that wasn't in the db
                    if (!existingItems.containsKey(item.getGuid())) {
                        newItems.add(item);
                        // Only SPI and AP_PODCAST feeds add to the count, each gated by its own
                        // preference that defaults to true; SPITV items are stored but never
                        // counted.
                        if ((type == FeedSource.SPI && preferences.getBoolean("notificationSPI", true)) ||
                                (type == FeedSource.AP_PODCAST && preferences.getBoolean("notificationAP", true))) {
                            newItemsNotifyCount++;
                        }
                        feedController.addFeedItem(item);
                        // Each new item is also posted on the bus as soon as it is stored.
                        eventBus.post(item);
                    } else {
                        feedController.updateFeedItem(item);
                    }
                } catch (Exception e) {
                    // Failures are caught per item, so one bad entry skips only itself and the
                    // loop goes on.
                    ExceptionHandler.handleException(e);
                }
            }

        } else {

            for (Entry entry : feed.getEntries()) {

                try {
                    FeedItem item = new FeedItem(entry, type);

                    // keep track of all items for later
                    allItems.put(item.getGuid(), item);

                    // new item that wasn't in the db
                    if (!existingItems.containsKey(item.getGuid())) {
                        newItems.add(item);
                        // Items from the Entry list are counted against the SPI notification
                        // preference, whatever the source type.
                        if (preferences.getBoolean("notificationSPI", true)) {
                            newItemsNotifyCount++;
                        }
                        feedController.addFeedItem(item);
                        eventBus.post(item);
                    } else {
                        feedController.updateFeedItem(item);
                    }
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
            }
        }

        // Example: 5 items, of which 2 are new, with notifications on, returns 2.
        return newItemsNotifyCount;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // send the number of new items
        eventBus.post(new ProcessFeedResultEvent(result));
        // Unregisters after posting, ending the bus registration made in the constructor.
        eventBus.unregister(this);
    }
}
