/*
 * Serves feed items from the database to the rest of the app. It offers five list queries: visible
 * items, all items including hidden ones, visible favorites by guid, visible items of the two
 * podcast sources, and visible items of one given source. It also offers a single lookup by guid
 * and four writes. Each list query builds its filter, orders newest published first, and then
 * either returns the cached list or streams rows into a fresh one. The three general lists share
 * one cache slot and the two audio lists share another, so alternating queries within a slot
 * refills it each time.
 */
package com.braronor.spi.controller;

import android.util.Log;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.QueryBuilder;
import com.braronor.spi.core.DatabaseHelper;
import com.braronor.spi.model.FeedItem;
import com.braronor.spi.model.FeedSource;
import com.braronor.spi.util.ExceptionHandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Reads and writes FeedItem rows through the helper's DAO. List results live in static fields, so
 * all instances share them. The list and write methods are synchronized, so one query's filling of
 * a cache never interleaves with another query or a write on the one controller that
 * FeedControllerProvider hands out. SQL errors go to ExceptionHandler and are not rethrown.
 */
public class FeedController {

    /**
     * Source of the DAO; every query and write goes through it.
     */
    private DatabaseHelper databaseHelper = null;
    /**
     * Last list built by getAllFeedItems, getAllFeedItemsIncludingHidden or
     * getAllFavoriteFeedItems; null until one of them runs.
     */
    private static List<FeedItem> feedItems = null;
    /**
     * Last list built by either getAllAudioFeedItems overload; null until one of them runs.
     */
    private static List<FeedItem> audioFeedItems = null;
    /**
     * The row query whose complete result feedItems holds, or null when a read failed or a write
     * may have changed the rows since.
     */
    private static String feedItemsQuery = null;
    /**
     * The same for audioFeedItems.
     */
    private static String audioFeedItemsQuery = null;

    public FeedController(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    /**
     * Returns items whose hidden column is not true, newest published first. If an SQLException
     * occurs before the refill starts, it returns whatever the cache already held, which is null
     * if no list was ever built.
     */
    public synchronized List<FeedItem> getAllFeedItems() {
        try {
            QueryBuilder<FeedItem, Integer> queryBuilder =
                    databaseHelper.getFeedItemDao().queryBuilder();

            queryBuilder.where().ne("hidden", true);
            queryBuilder.orderBy("published_at", false);

            Log.i("FeedController", "Query Statement: " +
                    queryBuilder.prepareStatementString());

            // Reuses the cache only when it holds this same query's complete result and its size
            // equals the current row count.
            if (FeedController.feedItems != null &&
                    queryBuilder.prepareStatementString().equals(FeedController.feedItemsQuery) &&
                    queryBuilder.countOf() == FeedController.feedItems.size()) {
                // Example: the cache holds 40 items from this same statement. If a 41st matching
                // row appears without forgetLists having run, countOf returns 41 and the list is
                // rebuilt.
                return FeedController.feedItems;
            }

            // Ensures that prepare() below builds the row-selecting statement rather than a COUNT.
            queryBuilder.setCountOf(false);

            // The cache is replaced before reading. If iteration fails partway, the partly filled
            // list is returned but not marked as the query's result, so the next call reads again.
            FeedController.feedItems = new ArrayList<FeedItem>();
            FeedController.feedItemsQuery = null;

            // If opening the iterator throws, the outer catch runs, and the newly emptied list is
            // returned with no cache key.
            CloseableIterator<FeedItem> iterator = databaseHelper.getFeedItemDao()
                    .iterator(queryBuilder.prepare());
            try {
                while (iterator.hasNext()) {
                    FeedItem feedItem = iterator.next();
                    FeedController.feedItems.add(feedItem);
                }
                // Reached only after every row was read, so the key always marks a complete list.
                FeedController.feedItemsQuery = queryBuilder.prepareStatementString();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            } finally {
                // Closes the cursor on both success and failure; closeQuietly does not throw.
                iterator.closeQuietly();
            }

        } catch (SQLException e) {
            ExceptionHandler.handleSQLException(e);
        }
        // The returned list is the cache itself, so a caller that modifies it changes what later
        // calls return. This class never appends to a list after returning it, because each refill
        // starts a new one.
        return FeedController.feedItems;
    }

    /**
     * Same as getAllFeedItems but without the hidden filter. Its statement text differs, so this
     * method and the other two that write feedItems push each other's result out of the cache.
     */
    public synchronized List<FeedItem> getAllFeedItemsIncludingHidden() {
        try {
            QueryBuilder<FeedItem, Integer> queryBuilder =
                    databaseHelper.getFeedItemDao().queryBuilder();

            queryBuilder.orderBy("published_at", false);

            Log.i("FeedController", "Query Statement: " +
                    queryBuilder.prepareStatementString());

            if (FeedController.feedItems != null &&
                    queryBuilder.prepareStatementString().equals(FeedController.feedItemsQuery) &&
                    queryBuilder.countOf() == FeedController.feedItems.size()) {
                return FeedController.feedItems;
            }

            queryBuilder.setCountOf(false);

            FeedController.feedItems = new ArrayList<FeedItem>();
            FeedController.feedItemsQuery = null;

            CloseableIterator<FeedItem> iterator = databaseHelper.getFeedItemDao()
                    .iterator(queryBuilder.prepare());
            try {
                while (iterator.hasNext()) {
                    FeedItem feedItem = iterator.next();
                    FeedController.feedItems.add(feedItem);
                }
                FeedController.feedItemsQuery = queryBuilder.prepareStatementString();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            } finally {
                iterator.closeQuietly();
            }

        } catch (SQLException e) {
            ExceptionHandler.handleSQLException(e);
        }
        return FeedController.feedItems;
    }

    /**
     * Returns visible items whose guid is among favoriteGuids, newest first. The result is stored
     * in the same slot as the two unfiltered lists.
     */
    public synchronized List<FeedItem> getAllFavoriteFeedItems(HashSet<String> favoriteGuids) {
        try {
            QueryBuilder<FeedItem, Integer> queryBuilder =
                    databaseHelper.getFeedItemDao().queryBuilder();

            queryBuilder.where()
                    .ne("hidden", true)
                    .and()
                    .in("guid", favoriteGuids);

            queryBuilder.orderBy("published_at", false);

            Log.i("FeedController", "Query Statement: " +
                    queryBuilder.prepareStatementString());

            if (FeedController.feedItems != null &&
                    queryBuilder.prepareStatementString().equals(FeedController.feedItemsQuery) &&
                    queryBuilder.countOf() == FeedController.feedItems.size()) {
                return FeedController.feedItems;
            }

            queryBuilder.setCountOf(false);

            FeedController.feedItems = new ArrayList<FeedItem>();
            FeedController.feedItemsQuery = null;

            CloseableIterator<FeedItem> iterator = databaseHelper.getFeedItemDao()
                    .iterator(queryBuilder.prepare());
            try {
                while (iterator.hasNext()) {
                    FeedItem feedItem = iterator.next();
                    FeedController.feedItems.add(feedItem);
                }
                FeedController.feedItemsQuery = queryBuilder.prepareStatementString();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            } finally {
                iterator.closeQuietly();
            }

        } catch (SQLException e) {
            ExceptionHandler.handleSQLException(e);
        }
        return FeedController.feedItems;
    }

    /**
     * Filters on the AP_PODCAST and SPI_PODCAST sources together with the not-hidden condition,
     * newest first. Unlike the other list queries, it does not log its statement.
     */
    public synchronized List<FeedItem> getAllAudioFeedItems() {
        try {
            QueryBuilder<FeedItem, Integer> queryBuilder =
                    databaseHelper.getFeedItemDao().queryBuilder();

            queryBuilder.where()
                    .eq("source", FeedSource.AP_PODCAST)
                    .or()
                    .eq("source", FeedSource.SPI_PODCAST)
                    .and()
                    .ne("hidden", true);

            queryBuilder.orderBy("published_at", false);

            if (FeedController.audioFeedItems != null &&
                    queryBuilder.prepareStatementString().equals(FeedController.audioFeedItemsQuery) &&
                    queryBuilder.countOf() == FeedController.audioFeedItems.size()) {
                return FeedController.audioFeedItems;
            }

            queryBuilder.setCountOf(false);

            FeedController.audioFeedItems = new ArrayList<FeedItem>();
            FeedController.audioFeedItemsQuery = null;

            CloseableIterator<FeedItem> iterator = databaseHelper.getFeedItemDao()
                    .iterator(queryBuilder.prepare());
            try {
                while (iterator.hasNext()) {
                    FeedItem feedItem = iterator.next();
                    FeedController.audioFeedItems.add(feedItem);
                }
                FeedController.audioFeedItemsQuery = queryBuilder.prepareStatementString();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            } finally {
                iterator.closeQuietly();
            }

        } catch (SQLException e) {
            ExceptionHandler.handleSQLException(e);
        }
        return FeedController.audioFeedItems;
    }

    /**
     * Uses the same cache as the no-argument overload, and returns it only when it holds this
     * source's complete episode list and the row count is unchanged.
     */
    public synchronized List<FeedItem> getAllAudioFeedItems(FeedSource feedSource) {
        // The one-source filter yields different statement text from the two-source query, so
        // switching between the overloads refills the audio cache.
        try {
            QueryBuilder<FeedItem, Integer> queryBuilder =
                    databaseHelper.getFeedItemDao().queryBuilder();

            queryBuilder.where()
                    .eq("source", feedSource)
                    .and()
                    .ne("hidden", true);

            queryBuilder.orderBy("published_at", false);

            if (FeedController.audioFeedItems != null &&
                    queryBuilder.prepareStatementString().equals(FeedController.audioFeedItemsQuery) &&
                    queryBuilder.countOf() == FeedController.audioFeedItems.size()) {
                return FeedController.audioFeedItems;
            }

            queryBuilder.setCountOf(false);

            FeedController.audioFeedItems = new ArrayList<FeedItem>();
            FeedController.audioFeedItemsQuery = null;

            CloseableIterator<FeedItem> iterator = databaseHelper.getFeedItemDao()
                    .iterator(queryBuilder.prepare());
            try {
                while (iterator.hasNext()) {
                    FeedItem feedItem = iterator.next();
                    FeedController.audioFeedItems.add(feedItem);
                }
                FeedController.audioFeedItemsQuery = queryBuilder.prepareStatementString();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            } finally {
                iterator.closeQuietly();
            }

        } catch (SQLException e) {
            ExceptionHandler.handleSQLException(e);
        }
        return FeedController.audioFeedItems;
    }

    /**
     * Not synchronized and not cached, so it reads straight from the DAO. Returns the first row
     * with this guid, or null when none matches or the query throws.
     */
    public FeedItem getFeedItem(String guid) {
        FeedItem feedItem = null;
        try {
            QueryBuilder<FeedItem, Integer> queryBuilder =
                    databaseHelper.getFeedItemDao().queryBuilder();

            queryBuilder.where().eq("guid", guid);

            feedItem = queryBuilder.queryForFirst();

        } catch (SQLException e) {
            ExceptionHandler.handleSQLException(e);
        }
        return feedItem;
    }

    /**
     * createOrUpdate inserts the item or updates the row with its id. The caches are cleared only
     * when the write returns normally; after an SQLException they stay as they were.
     */
    public synchronized void addFeedItem(FeedItem feedItem) {
        try {
            databaseHelper.getFeedItemDao().createOrUpdate(feedItem);
            forgetLists();
        } catch (SQLException e) {
            ExceptionHandler.handleSQLException(e);
        }
    }

    /**
     * Updates the row that matches the item's id; like every write here, it clears both cache keys
     * only on success.
     */
    public synchronized void updateFeedItem(FeedItem feedItem) {
        try {
            databaseHelper.getFeedItemDao().update(feedItem);
            forgetLists();
        } catch (SQLException e) {
            ExceptionHandler.handleSQLException(e);
        }
    }

    public synchronized void deleteFeedItem(FeedItem feedItem) {
        try {
            databaseHelper.getFeedItemDao().delete(feedItem);
            forgetLists();
        } catch (SQLException e) {
            ExceptionHandler.handleSQLException(e);
        }
    }

    /**
     * Deletes all the given items in one DAO call, then clears the cache keys.
     */
    public synchronized void deleteFeedItems(List<FeedItem> feedItems) {
        try {
            databaseHelper.getFeedItemDao().delete(feedItems);
            forgetLists();
        } catch (SQLException e) {
            ExceptionHandler.handleSQLException(e);
        }
    }

    /**
     * After a write, no cached list counts as current.
     */
    private static void forgetLists() {
        // Only the keys are cleared and the lists stay in memory. A null key never equals a
        // statement string, so the next read of each slot rebuilds its list.
        FeedController.feedItemsQuery = null;
        FeedController.audioFeedItemsQuery = null;
    }
}
