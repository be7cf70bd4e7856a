/*
 * Checks what a bare launch sets up: the feed screen and title, the closed mini player, the
 * five-entry menu, the queued FeedService start, the refresh alarm and the audio service handed to
 * the app. It also covers opening and closing the menu with the burger button, taps and swipes.
 * Host is built without feeds, and MainActivity is built directly instead of through startMain, so
 * queued service starts stay unrun and can be inspected.
 */
package com.braronor.spi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braronor.spi.service.FeedService;
import com.braronor.spi.ui.AboutFragment;
import com.braronor.spi.ui.FeedFragment;
import com.braronor.spi.ui.MainActivity;
import com.braronor.spi.ui.basement.BasementMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(RuntimeEnvironment.getApplication(), null);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void startShowsFeedMenuAndStartsRefreshAlarmAndAudio() {
        // Built directly, so the FeedService start stays in the queue for the check below.
        MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle(200);

        TextView title = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.title);
        assertEquals("Feed", title.getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FeedFragment);
        assertFalse(activity.isMiniPlayerOpen());

        BasementMenu menu = activity.getBasementMenu();
        // The menu layout has five entries.
        assertEquals(5, Host.<ViewGroup>field(menu, "itemsLayout").getChildCount());

        assertEquals(FeedService.class.getName(),
                shadowOf(host.app).getNextStartedService().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertNotNull(alarm);
        // The refresh alarm repeats every 2 * 60 * 60 * 1000 = 7200000 ms.
        assertEquals(2 * 60 * 60 * 1000, alarm.interval);
        // the audio service is bound and handed to the app
        assertEquals(host.audioService, SPIApplication.getAudioService());
    }

    private static void swipe(MainActivity activity, float fromX, float toX) {
        // Sends DOWN, MOVE and UP 10 ms apart at y=300, then idles 400 ms so the menu animation
        // can finish.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 300, 0));
        Host.idle(400);
    }

    @Test
    public void burgerOpensMenuAndAboutItemShowsAboutScreen() {
        MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle(200);
        BasementMenu menu = activity.getBasementMenu();

        // The left action bar button opens the menu.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.leftButton).performClick();
        assertTrue(Host.<Boolean>field(menu, "opened"));

        // a tap on the shrunk content closes the menu; a swipe to the right opens it, one to the left
        // (the disabled side) does not
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth();
        // DOWN and UP at the same x near the right edge make a tap.
        swipe(activity, width - 10, width - 10);
        assertFalse(Host.<Boolean>field(menu, "opened"));
        swipe(activity, width - 20, 20);
        assertFalse(Host.<Boolean>field(menu, "opened"));
        swipe(activity, 20, width - 20);
        assertTrue(Host.<Boolean>field(menu, "opened"));

        // Menu entry 2 must close the menu and show the About screen.
        Host.menuItem(activity, 2).performClick();
        Host.idle(500);
        assertFalse(Host.<Boolean>field(menu, "opened"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AboutFragment);
        TextView title = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.title);
        assertEquals("About", title.getText().toString());
    }
}
