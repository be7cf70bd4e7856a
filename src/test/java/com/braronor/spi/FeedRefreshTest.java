/*
 * Checks the feed refresh against stub feed files served by a Host. Each test starts the feed
 * service, runs the started services and waits for the refresh to end. It then reads everything
 * stored through the FeedController, hidden items included. Tests that edit the feeds work on
 * copies in a temporary folder, and notices about new items are read from notification id 1.
 */
package com.braronor.spi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.braronor.spi.controller.FeedController;
import com.braronor.spi.core.DatabaseHelperProvider;
import com.braronor.spi.core.FeedControllerProvider;
import com.braronor.spi.model.FeedItem;
import com.braronor.spi.model.FeedSource;
import com.braronor.spi.service.FeedReceiver;
import com.braronor.spi.service.FeedService;
import com.braronor.spi.util.FileSysUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedRefreshTest {

    /**
     * Holds editable copies of the stub feeds, removed after each test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private Host host;

    @After
    public void tearDown() {
        host.stop();
    }

    private File copyFeeds(String... names) throws Exception {
        // Existing copies are replaced, so the same name can be copied again.
        for (String name : names) {
            Files.copy(new File("stubs/feeds", name).toPath(), folder.getRoot().toPath().resolve(name),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        return folder.getRoot();
    }

    private List<FeedItem> refresh(Intent intent) {
        // A null intent means something else already asked for the service, as FeedReceiver does
        // in the scheduled test.
        if (intent != null) host.app.startService(intent);
        host.runStartedServices();
        host.waitForFeeds();
        // Hidden items are included so every stored row is counted.
        return controller().getAllFeedItemsIncludingHidden();
    }

    private FeedController controller() {
        return FeedControllerProvider.getInstance(DatabaseHelperProvider.getInstance(host.app));
    }

    private Notification notification() {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void refreshStoresEveryItemOnceWithItsSource() throws Exception {
        host = new Host(RuntimeEnvironment.getApplication(), new File("stubs/feeds"));
        List<FeedItem> items = refresh(new Intent(host.app, FeedService.class));

        // The three stub feeds hold nine items between them.
        assertEquals(9, items.size());
        assertEquals(FeedSource.SPI_BLOG, controller().getFeedItem("http://www.blog-site.example/?p=303").getSource());
        assertEquals(FeedSource.SPI_PODCAST, controller().getFeedItem("http://www.blog-site.example/?p=302").getSource());
        assertEquals(FeedSource.AP_PODCAST, controller().getFeedItem("tag:podcast-host.example,2010:tracks/180000003").getSource());
        FeedItem video = controller().getFeedItem("yt:video:aBcDeFgHiJ1");
        assertEquals(FeedSource.SPITV, video.getSource());
        // A video item's URL is the watch-page address built from its id.
        assertEquals("http://www.youtube.com/watch?v=aBcDeFgHiJ1", video.getUrl());
        // The video's date is kept in the short month, day, year form.
        assertEquals("Dec 4, 2014", video.getPublishedDate());
        // newest first
        assertEquals("tag:podcast-host.example,2010:tracks/180000003", items.get(0).getGuid());
        // not scheduled: no notification
        assertNull(notification());
    }

    @Test
    public void secondRefreshAddsNewItemAndUpdatesKnownOne() throws Exception {
        // Only copies are edited, so the stub files stay the same for other tests.
        File feeds = copyFeeds("blog.rss", "podcast.rss", "videos.xml");
        host = new Host(RuntimeEnvironment.getApplication(), feeds);
        refresh(new Intent(host.app, FeedService.class));

        File podcast = new File(feeds, "podcast.rss");
        // Two edits: one known title is changed, and a new item dated later than any stub item is
        // put first in the channel.
        String xml = new String(Files.readAllBytes(podcast.toPath()), "UTF-8")
                .replace("AP 0210: Picking a Niche", "AP 0210: Picking a Profitable Niche")
                .replace("<channel>", "<channel><item><guid>new-episode</guid><title>AP 0213: New</title>"
                        + "<pubDate>Wed, 10 Dec 2014 07:00:00 +0000</pubDate>"
                        + "<enclosure url=\"http://podcast-host.example/stream/4.mp3\" length=\"1\"/></item>");
        Files.write(podcast.toPath(), xml.getBytes("UTF-8"));
        // the spice cache keeps a result for a minute: clear it as a later run would find it expired
        FileSysUtils.clearFolder(host.app.getCacheDir());

        List<FeedItem> items = refresh(new Intent(host.app, FeedService.class));
        // One item is added, and the changed title replaces the stored one under the same guid
        // instead of adding a row.
        assertEquals(10, items.size());
        assertEquals("AP 0213: New", items.get(0).getTitle());
        assertEquals("AP 0210: Picking a Profitable Niche",
                controller().getFeedItem("tag:podcast-host.example,2010:tracks/180000001").getTitle());

        // a change that keeps the count reaches the list too
        Files.write(podcast.toPath(), xml.replace("Profitable Niche", "Niche That Pays").getBytes("UTF-8"));
        FileSysUtils.clearFolder(host.app.getCacheDir());
        items = refresh(new Intent(host.app, FeedService.class));
        // The match is on the whole new title, showing that the third run rewrote the stored row.
        assertTrue(items.stream().anyMatch(item -> item.getTitle().equals("AP 0210: Picking a Niche That Pays")));
    }

    @Test
    public void missingFeedLeavesTheOthersStoredAndFinishes() throws Exception {
        // The video feed file is left out, so that source fails while the blog and podcast feeds
        // load.
        host = new Host(RuntimeEnvironment.getApplication(), copyFeeds("blog.rss", "podcast.rss"));
        // The scheduled extra makes the run announce its new items in a notification.
        host.app.startService(new Intent(host.app, FeedService.class).putExtra("com.braronor.spi.scheduled_feed", true));
        host.runStartedServices();
        // the run finishes: the service stops itself and the other feeds' new items are announced
        assertTrue(host.waitForFeeds());
        // Seven items remain: the nine of the full stubs less the two from the missing video feed.
        assertEquals(7, controller().getAllFeedItemsIncludingHidden().size());
        assertNull(controller().getFeedItem("yt:video:aBcDeFgHiJ1"));
        assertEquals("7 new items are waiting for you", shadowOf(notification()).getContentText().toString());
        // A finished run also clears the first-time-user flag.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("firstTimeUser", true));
    }

    @Test
    public void scheduledRefreshNotifiesCountGatedBySettings() throws Exception {
        host = new Host(RuntimeEnvironment.getApplication(), new File("stubs/feeds"));
        // The receiver starts the service itself, so refresh is called with no intent of its own.
        new FeedReceiver().onReceive(host.app, new Intent(host.app, FeedReceiver.class));
        refresh(null);

        Notification notification = notification();
        // The notice counts all nine items as new on this first run.
        assertEquals("9 new items are waiting for you", shadowOf(notification).getContentText().toString());
    }

    @Test
    public void scheduledRefreshWithNotificationsOffStaysQuiet() throws Exception {
        host = new Host(RuntimeEnvironment.getApplication(), new File("stubs/feeds"));
        // With both notification settings off, the scheduled run still stores every item but posts
        // nothing.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putBoolean("notificationSPI", false).putBoolean("notificationAP", false).commit();
        Intent intent = new Intent(host.app, FeedService.class).putExtra("com.braronor.spi.scheduled_feed", true);

        assertEquals(9, refresh(intent).size());
        assertNull(notification());
    }

    @Test
    public void feedReceiverStartsNothingWithBackgroundFeedOff() throws Exception {
        host = new Host(RuntimeEnvironment.getApplication(), null);
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("backgroundFeed", false).commit();
        // With background refresh off, the receiver starts no service at all.
        new FeedReceiver().onReceive(host.app, new Intent());
        assertNull(shadowOf(host.app).getNextStartedService());

        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("backgroundFeed", true).commit();
        new FeedReceiver().onReceive(host.app, new Intent());
        // With it on, the started intent carries the scheduled flag, which is what lets the run
        // notify.
        assertTrue(shadowOf(host.app).getNextStartedService().getBooleanExtra("com.braronor.spi.scheduled_feed", false));
    }
}
