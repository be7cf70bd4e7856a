/*
 * Sets up and drives one test's app world. The constructor resets the app's static singletons,
 * serves a feed folder over a local server and registers ready-made binders for the app's
 * services. startMain launches MainActivity, runs the service starts it queued and waits for the
 * list. Queued service starts never run on their own: tests call runStartedServices, which builds
 * a new FeedService for each start and sends AudioService starts to the one instance created here.
 * idleUntil and waitForFeeds pump the main looper while background threads work, and reflection
 * helpers read private fields and clear statics. The expected order is construct, startMain, then
 * stop at teardown.
 */
package com.braronor.spi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.braronor.spi.controller.FeedController;
import com.braronor.spi.core.DatabaseHelperProvider;
import com.braronor.spi.core.FeedControllerProvider;
import com.braronor.spi.model.FeedItem;
import com.braronor.spi.network.RetrofitXMLSpiceService;
import com.braronor.spi.network.SPIService;
import com.braronor.spi.network.SPITVService;
import com.braronor.spi.network.SoundCloudService;
import com.braronor.spi.service.AudioService;
import com.braronor.spi.service.FeedService;
import com.braronor.spi.ui.MainActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import feedserver.FeedServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part that a device does and Robolectric doesn't: binds the app's services with their
 * own binders, runs the services the app starts, gives MediaPlayer media info and serves feeds.
 */
public class Host {

    /**
     * Bind and start requests go through this Application, and its shadow records every started
     * service.
     */
    public final Application app;
    /**
     * The one AudioService that is both bound and handed start commands, so tests can inspect what
     * the app asked of it.
     */
    public AudioService audioService;
    /**
     * Null when no feed folder was given.
     */
    public FeedServer feedServer;
    /**
     * Kept so tests can recreate the activity and then reach the new instance.
     */
    public ActivityController<MainActivity> main;
    /**
     * Every FeedService built by runStartedServices, in start order. waitForFeeds needs all of
     * them to have stopped themselves. The list is never cleared.
     */
    public final List<FeedService> feedServices = new ArrayList<FeedService>();

    /**
     * With a feed folder, serves it through the stand-in server and points the app at it before
     * the spice services build their clients.
     */
    public Host(Application app, File feeds) throws Exception {
        this.app = app;
        // Robolectric resets Android state between tests but not the app's own statics, so
        // singletons from an earlier test would otherwise carry over.
        resetStatics();
        // Only the folder case overwrites the property. With no folder, a URL that is already set
        // is kept.
        if (feeds != null) {
            feedServer = new FeedServer(feeds);
            System.setProperty(RetrofitXMLSpiceService.FEED_URL_PROPERTY, feedServer.getUrl());
        } else if (System.getProperty(RetrofitXMLSpiceService.FEED_URL_PROPERTY) == null) {
            // no feeds: a port where nothing listens, so no request leaves this machine
            System.setProperty(RetrofitXMLSpiceService.FEED_URL_PROPERTY, "http://127.0.0.1:1");
        }
        // Every data source reports a 600000 ms duration and no preparation delay. Without a
        // provider, the shadow player rejects data sources it has no info for.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Created once here, so the instance that is bound and the instance that receives start
        // commands are the same.
        audioService = Robolectric.buildService(AudioService.class).create().get();
        // Services are created through Robolectric first, so onBind runs after onCreate.
        bind(AudioService.class, audioService);
        bind(SPIService.class, Robolectric.buildService(SPIService.class).create().get());
        bind(SoundCloudService.class, Robolectric.buildService(SoundCloudService.class).create().get());
        bind(SPITVService.class, Robolectric.buildService(SPITVService.class).create().get());
    }

    public void stop() {
        // The server is stopped only if there is one, but the property is cleared either way.
        if (feedServer != null) feedServer.stop();
        System.clearProperty(RetrofitXMLSpiceService.FEED_URL_PROPERTY);
    }

    private void bind(Class<? extends Service> serviceClass, Service service) {
        // This explicit intent is what the app's own bindService intent must match for the
        // registered binder to be handed back.
        Intent intent = new Intent(app, serviceClass);
        // onBind is called once here, and the same binder is returned for every later bind.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, serviceClass), service.onBind(intent));
    }

    /**
     * Runs every service start the app asked for: a new FeedService each time, the one
     * AudioService for its actions.
     */
    public int runStartedServices() {
        int feedRuns = 0;
        Intent intent;
        // getNextStartedService removes each start from the queue, so the loop drains it. Starts
        // for other service classes are dropped without running.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(FeedService.class.getName())) {
                // Each start gets a new instance with flags 0 and startId 1, so earlier runs don't
                // affect it.
                feedServices.add(Robolectric.buildService(FeedService.class, intent).create().startCommand(0, 1).get());
                feedRuns++;
            } else if (name.equals(AudioService.class.getName())) {
                audioService.onStartCommand(intent, 0, 1);
            }
        }
        // Counts FeedService runs only; the pull test expects exactly 1.
        return feedRuns;
    }

    /**
     * Starts MainActivity as a launcher does, runs the refresh it asks for and waits for the list.
     */
    public MainActivity startMain() {
        // setup takes the activity through create, start, postCreate, resume and visible, as a
        // launch does.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        // Runs the refresh that MainActivity queued on launch.
        runStartedServices();
        // Without a feed server there is nothing to load, so only the short final idle follows.
        if (feedServer != null) {
            waitForFeeds();
            final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_feed);
            // The count is read from the database after the refresh. The list is then polled for
            // up to 10000 ms until it shows that many rows; a timeout is ignored and startup
            // simply continues.
            final int stored = FeedControllerProvider.getInstance(DatabaseHelperProvider.getInstance(app))
                    .getAllFeedItems().size();
            idleUntil(() -> list.getAdapter().getItemCount() == stored, 10000);
        }
        // Lets layout and pending posts settle before the test starts acting.
        idle(300);
        return activity;
    }

    /**
     * Taps the feed list's row with this title, as a user does, and lets the item screen open.
     */
    public static void tapRow(MainActivity activity, String title) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_feed);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (rows(list).get(i).getTitle().equals(title)) {
                // scrollToPosition makes sure the row gets a view holder even if it was off
                // screen. The 100 ms idle lets layout run, because
                // findViewHolderForAdapterPosition returns null for rows that are not laid out.
                list.scrollToPosition(i);
                idle(100);
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                idle(500);
                return;
            }
        }
        // Reached only if no row has exactly this title. It fails the test like an assertion.
        throw new AssertionError("no row " + title);
    }

    /**
     * The feed list's items, as its adapter holds them.
     */
    public static List<FeedItem> rows(RecyclerView list) {
        // getDeclaredField only sees fields declared by the adapter's own class, so "items" must
        // live there and not in a superclass.
        return field(list.getAdapter(), "items");
    }

    /**
     * The basement menu's entry view at this index.
     */
    public static View menuItem(MainActivity activity, int index) {
        // Child order fixes the indexes the tests use: 1 Favorites, 2 About, 3 Resources, 4
        // settings, out of 5 entries.
        return Host.<ViewGroup>field(activity.getBasementMenu(), "itemsLayout").getChildAt(index);
    }

    /**
     * Waits until every refresh run so far has stopped itself, then lets the lists reload.
     */
    public boolean waitForFeeds() {
        // allMatch is true on an empty list, so with no runs it returns at once. Otherwise it
        // polls for up to 15000 ms, then idles 300 ms so loaders can show the new rows. The result
        // says whether every run stopped in time.
        boolean done = idleUntil(() -> feedServices.stream().allMatch(s -> shadowOf(s).isStoppedBySelf()), 15000);
        idle(300);
        return done;
    }

    /**
     * Lets the main looper run until the condition holds, while downloads and loaders finish on
     * their own threads.
     */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        // The deadline is wall-clock time. Each pass advances the looper clock 50 ms, runs what
        // fell due, tests the condition and then sleeps 10 ms of real time so background threads
        // can progress. Even a condition that is already true needs one pass. An interrupt returns
        // false.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public static void idle(long millis) {
        // The condition is never true, so this always runs the full time. For example, idle(500)
        // advances the looper about 50 ms for each roughly 10 ms real pass until 500 ms of wall
        // time have gone by.
        idleUntil(() -> false, millis);
    }

    /**
     * Statics a new process would start without: the database helper, the list caches and the
     * activity counts.
     */
    private static void resetStatics() {
        set(OpenHelperManager.class, "helper", null);
        set(OpenHelperManager.class, "instanceCount", 0);
        set(DatabaseHelperProvider.class, "instance", null);
        set(FeedControllerProvider.class, "instance", null);
        set(FeedController.class, "feedItems", null);
        set(FeedController.class, "audioFeedItems", null);
        set(SPILifecycleHandler.class, "resumed", 0);
        set(SPILifecycleHandler.class, "paused", 0);
        // StartTest expects the app to be handed the audio service again after launch, so it is
        // cleared here.
        SPIApplication.setAudioService(null);
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, String name) {
        try {
            // Looks only in the target's runtime class, so an inherited field throws
            // IllegalStateException. The cast is unchecked: a wrong T fails with
            // ClassCastException where the caller uses the result.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // The target is null because the field is static. Reflection unboxes 0 into int
            // fields.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
