/*
 * Tests the settings screen. Each test starts without a feed folder and opens the screen from menu
 * entry 4 in setUp. Rows are built through the ListView's adapter and clicked through
 * performItemClick. Results are read from shared preferences, the files dir, dialogs and started
 * intents. Subscreens such as notifications and storage replace the list's adapter, so helpers
 * look up the list and build rows again on every call.
 */
package com.braronor.spi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.braronor.spi.ui.IntroActivity;
import com.braronor.spi.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Host host;
    private MainActivity activity;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        // With a null folder, feeds point at a port where nothing listens, unless the property is
        // already set.
        host = new Host(RuntimeEnvironment.getApplication(), null);
        activity = host.startMain();
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Menu entry 4 opens settings.
        Host.menuItem(activity, 4).performClick();
        Host.idle(500);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.lv_settings);
    }

    private View row(int position) {
        // Builds a new row view with no convertView on every call, so it reflects current state. A
        // row fetched earlier does not update, which is why the browser checkbox is fetched again
        // further down.
        return list().getAdapter().getView(position, null, list());
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void open(int position) {
        // The position doubles as the item id.
        list().performItemClick(row(position), position, position);
        Host.idle(500);
    }

    @Test
    public void settingsListsRowsAndCheckRowsStoreTheirPreferences() {
        // The top level has 9 rows, and row 0 shows the value "1.0".
        assertEquals(9, list().getAdapter().getCount());
        assertEquals("1.0", text(row(0), R.id.tv_settings_value));

        CheckBox browser = (CheckBox) row(1).findViewById(R.id.cb_settings);
        assertTrue(browser.isChecked());
        // The in-app browser checkbox starts checked, and clicking it must write false straight to
        // preferences. openLink then has to leave the app.
        browser.performClick();
        assertFalse(preferences.getBoolean("inAppBrowser", true));
        activity.openLink("http://www.blog-site.example/");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(((CheckBox) row(1).findViewById(R.id.cb_settings)).isChecked());

        // Row 5 is autoplay, which is off by default and turns the preference true when clicked.
        CheckBox autoplay = (CheckBox) row(5).findViewById(R.id.cb_settings);
        assertFalse(autoplay.isChecked());
        autoplay.performClick();
        assertTrue(preferences.getBoolean("autoplay", false));

        open(2);
        // Row 2 opens a 3-row subscreen whose checkboxes all start checked. Each click must store
        // false under the key at the same index.
        assertEquals(3, list().getAdapter().getCount());
        String[] keys = { "backgroundFeed", "notificationSPI", "notificationAP" };
        for (int i = 0; i < 3; i++) {
            ((CheckBox) row(i).findViewById(R.id.cb_settings)).performClick();
            assertFalse(keys[i], preferences.getBoolean(keys[i], true));
        }
    }

    @Test
    public void storageShowsSizesAndClearsAfterConfirmation() throws Exception {
        File data = new File(activity.getFilesDir(), "stored.bin");
        FileOutputStream out = new FileOutputStream(data);
        // A 3 MiB file of zeros in the files dir makes the storage row show its size in MB.
        out.write(new byte[3 * 1024 * 1024]);
        out.close();

        open(3);
        assertTrue(text(row(0), R.id.tv_settings_value).endsWith("MB"));
        ViewGroup screen = (ViewGroup) activity.findViewById(R.id.rl_settings);
        // The clear button is taken to be the last child of rl_settings.
        View clear = screen.getChildAt(screen.getChildCount() - 1);

        clear.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(200);
        assertTrue(data.exists());

        clear.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(200);
        assertFalse(data.exists());
        assertFalse(text(row(0), R.id.tv_settings_value).endsWith("MB"));
    }

    @Test
    public void emailSignupAndIntroOpenFromSettings() {
        // Row 4 loads the newsletter page in a WebView titled "Email signup".
        open(4);
        WebView page = (WebView) activity.findViewById(R.id.webView);
        assertEquals("http://www.blog-site.example/newsletter/", shadowOf(page).getLastLoadedUrl());
        assertEquals("Email signup", text(activity.getSupportActionBar().getCustomView(), R.id.title));
        activity.onBackPressed();
        Host.idle(500);

        open(7);
        // Row 7 starts IntroActivity. Building it from that intent and clicking close must finish
        // it.
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        introActivity.findViewById(R.id.btn_intro_close).performClick();
        assertTrue(introActivity.isFinishing());
    }
}
