/*
 * End-to-end tests of the main feed screen, driven the way a user would drive it. Each test gets a
 * new Host that serves the files under stubs/feeds, and a MainActivity whose first refresh has
 * already run and been loaded into the list. Tests then click views, send touch events and tap
 * menu entries. They read results back from views, Robolectric shadows, preferences and the feed
 * controller. Host's idle helpers pump the main looper between steps, because loaders and
 * downloads finish asynchronously. setUp and tearDown pair each Host with stop, so the server and
 * the feed URL property never outlive a test.
 */
package com.braronor.spi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.braronor.spi.controller.FeedController;
import com.braronor.spi.core.DatabaseHelperProvider;
import com.braronor.spi.core.FeedControllerProvider;
import com.braronor.spi.model.FeedItem;
import com.braronor.spi.model.FeedSource;
import com.braronor.spi.ui.BrowserFragment;
import com.braronor.spi.ui.FeedFragment;
import com.braronor.spi.ui.ItemFragment;
import com.braronor.spi.ui.MainActivity;
import com.braronor.spi.ui.ResourcesFragment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

@RunWith(RobolectricTestRunner.class)
public class FeedScreenTest {

    private Host host;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Built before the activity, so that the app's static singletons are reset and the feed
        // URL property points at the local server before MainActivity starts its refresh. The
        // folder path is relative to the directory the tests run in.
        host = new Host(RuntimeEnvironment.getApplication(), new File("stubs/feeds"));
        // startMain returns only after the queued FeedServices have stopped themselves and the
        // list shows as many rows as the database stores, each within its time limit.
        activity = host.startMain();
    }

    @After
    public void tearDown() {
        // stop clears the feed URL property. Without this, the next Host built with a null folder
        // would keep this test's URL, because the constructor only sets the property when it is
        // absent.
        host.stop();
    }

    /**
     * Looked up on every call instead of cached, so it returns whichever rv_feed is in the
     * activity at that moment, for example the favorites list after the menu switch.
     */
    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.rv_feed);
    }

    /**
     * Positions are adapter positions read from the adapter's own item list, so they don't depend
     * on scrolling or on which rows currently have views.
     */
    private FeedItem row(int position) {
        return Host.rows(list()).get(position);
    }

    /**
     * The fragment in R.id.container tells which screen is on top.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String actionBarTitle() {
        return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void listFiltersAndOpensAnItem() {
        // The stub folder is expected to yield 9 rows in all, with the AP 0212 episode at position
        // 0.
        assertEquals(9, list().getAdapter().getItemCount());
        assertEquals("AP 0212: Should I Build a Course or a Book First?", row(0).getTitle());

        activity.findViewById(R.id.tv_filter_podcasts).performClick();
        // The filter reloads asynchronously, so the count is polled for up to 5000 ms instead of
        // being asserted right after the click.
        assertTrue(Host.idleUntil(() -> list().getAdapter().getItemCount() == 5, 5000));
        for (int i = 0; i < 5; i++) {
            // Only the two podcast sources may survive the filter, which leaves 4 of the 9 rows
            // out.
            assertTrue(row(i).getSource() == FeedSource.SPI_PODCAST || row(i).getSource() == FeedSource.AP_PODCAST);
        }
        activity.findViewById(R.id.tv_filter_all).performClick();
        // Going back to "all" must restore all 9 rows, so the filter hides items without dropping
        // them from storage.
        assertTrue(Host.idleUntil(() -> list().getAdapter().getItemCount() == 9, 5000));

        // tapRow scrolls the row into view, clicks it and waits 500 ms for the item screen.
        Host.tapRow(activity, "Three Lessons From My First Product Launch");
        assertTrue(shown() instanceof ItemFragment);
        assertEquals("SPI Blog", actionBarTitle());
        // The item screen shows its source as the title, and the date in the uppercase form this
        // assertion spells out.
        assertEquals("DEC 8, 2014", ((TextView) activity.findViewById(R.id.dateTextView)).getText().toString());
        WebView content = (WebView) activity.findViewById(R.id.contentWebView);
        // The shadow keeps the HTML last passed to loadDataWithBaseURL. The check needs a body tag
        // as well as the item's text, so the content reaches the WebView wrapped as a page.
        String html = shadowOf(content).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<body>") && html.contains("The launch taught me three things."));

        // a rotation on the item screen starts again from the feed
        host.main.recreate();
        // recreate replaces the activity instance, so the new one is read through host.main; the
        // activity field still holds the destroyed one.
        assertTrue(host.main.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof FeedFragment);
    }

    @Test
    public void pullStartsRefreshUntilItEnds() {
        PullToRefreshLayout layout = (PullToRefreshLayout) activity.findViewById(R.id.ptr_layout);
        // A DOWN at y=20 and a MOVE to y=400 10 ms later make a 380 px downward drag, enough for
        // the layout to start a refresh.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 20, 400, 0));
        // The layout's private refreshing flag is read by reflection.
        assertTrue(Host.<Boolean>field(layout, "refreshing"));
        // setUp's startMain already drained the launch's service starts, so the queue holds only
        // the pull's single FeedService start, which runStartedServices builds and runs.
        assertEquals(1, host.runStartedServices());
        host.waitForFeeds();
        // Once that service has stopped itself, the layout must have cleared its refreshing flag.
        assertFalse(Host.<Boolean>field(layout, "refreshing"));
    }

    @Test
    public void openLinkChoosesBrowserOutsideBrowserOrPlayer() {
        // The in-app browser preference has not been set to false yet, so the link opens inside
        // the app.
        activity.openLink("http://www.blog-site.example/resources/");
        Host.idle(500);
        assertTrue(shown() instanceof BrowserFragment);
        // The browser screen uses the URL itself as its title.
        assertEquals("http://www.blog-site.example/resources/", actionBarTitle());

        // commit writes synchronously, so the next openLink already reads the preference as false.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("inAppBrowser", false).commit();
        activity.openLink("http://www.blog-site.example/about/");
        // With the in-app browser off, the link must leave the app as an ACTION_VIEW intent
        // carrying the URL as its data.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.blog-site.example/about/", view.getDataString());

        activity.openLink("http://www.blog-site.example/podcast/session140.mp3");
        assertEquals("audio/*", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void starredItemsMakeTheFavoritesList() {
        Host.tapRow(activity, "My Monthly Income Report");
        // The star adds the item's guid to the activity's favorites set immediately.
        activity.findViewById(R.id.itemStarView).performClick();
        assertTrue(activity.getFavorites().contains("http://www.blog-site.example/?p=301"));
        activity.onBackPressed();
        Host.idle(500);

        // Menu entry 1 is expected to be Favorites, as the title check below confirms.
        Host.menuItem(activity, 1).performClick();
        Host.idle(500);
        assertEquals("Favorites", actionBarTitle());
        // One starred item gives a one-row favorites list.
        assertTrue(Host.idleUntil(() -> list().getAdapter().getItemCount() == 1, 5000));

        Host.tapRow(activity, "My Monthly Income Report");
        // A second click unstars the item. After going back, the favorites list must reload and
        // come up empty.
        activity.findViewById(R.id.itemStarView).performClick();
        activity.onBackPressed();
        Host.idle(1000);
        assertEquals(0, list().getAdapter().getItemCount());

        // another single star in place of the first lists that item
        FeedController feeds = FeedControllerProvider.getInstance(DatabaseHelperProvider.getInstance(activity));
        // This result is discarded. The call only primes the controller with one set of guids.
        feeds.getAllFavoriteFeedItems(new HashSet<String>(Arrays.asList("http://www.blog-site.example/?p=301")));
        // A call with a different single guid must return that item, so the result follows the set
        // passed in now, not the set passed before.
        assertEquals("http://www.blog-site.example/?p=300", feeds.getAllFavoriteFeedItems(
                new HashSet<String>(Arrays.asList("http://www.blog-site.example/?p=300"))).get(0).getGuid());
    }

    /**
     * Registers an app with the shadow package manager: an activity named after the package plus
     * ".Share", with this label and an ACTION_SEND filter for one MIME type. The checked
     * MalformedMimeTypeException is rethrown unchecked, so callers don't have to declare it.
     */
    private void install(String packageName, String label, String type) {
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        try {
            filter.addDataType(type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalArgumentException(e);
        }
        packageManager.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void shareDialogListsMailAndSocialAppsAndStartsTheChoice() {
        install("com.example.mail", "Mail", "message/rfc822");
        install("com.twitter.android", "Twitter", "image/*");
        install("com.example.gallery", "Gallery", "image/*");

        Host.tapRow(activity, "Three Lessons From My First Product Launch");
        activity.getSupportActionBar().getCustomView().findViewById(R.id.rightButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Of the three installed apps, the dialog is expected to offer only two: the mail app and
        // one image app.
        assertEquals(2, dialog.getListView().getAdapter().getCount());

        // Picking entry 1 must launch the second installed app's package. The shared text must be
        // the item title, a space and the item link.
        shadowOf(dialog).clickOnItem(1);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.twitter.android", share.getComponent().getPackageName());
        assertEquals("Three Lessons From My First Product Launch http://www.blog-site.example/product-launch-lessons/",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void resourcesOpensFromTheMenu() {
        // Menu entry 3 is expected to open the resources screen.
        Host.menuItem(activity, 3).performClick();
        Host.idle(500);
        assertTrue(shown() instanceof ResourcesFragment);
        assertEquals("Resources", actionBarTitle());
    }
}
