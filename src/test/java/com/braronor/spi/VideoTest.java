/*
 * Plays a podcast episode in the mini player, then opens the first video row of the feed and
 * checks that the video screen shows its title, loads the embed URL and pauses the audio. A
 * full-screen request from the web view must hide the action bar, the item's scroll view and the
 * mini player, and leaving full screen must bring all three back. The Host is built over the
 * stubs/feeds folder and stopped in tearDown.
 */
package com.braronor.spi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.braronor.spi.core.DatabaseHelperProvider;
import com.braronor.spi.core.FeedControllerProvider;
import com.braronor.spi.model.FeedItem;
import com.braronor.spi.model.FeedSource;
import com.braronor.spi.service.AudioService;
import com.braronor.spi.ui.FeedFragment;
import com.braronor.spi.ui.ItemTVFragment;
import com.braronor.spi.ui.MainActivity;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private Host host;

    @After
    public void tearDown() {
        // Runs after each test, even a failing one, so the Host that the test started is stopped.
        host.stop();
    }

    @Test
    public void videoItemPlaysEmbedPausesPodcastAndTogglesFullScreen() throws Exception {
        host = new Host(RuntimeEnvironment.getApplication(), new File("stubs/feeds"));
        MainActivity activity = host.startMain();
        AudioService audio = host.audioService;
        List<FeedItem> episodes = FeedControllerProvider.getInstance(DatabaseHelperProvider.getInstance(host.app))
                .getAllAudioFeedItems(FeedSource.AP_PODCAST);
        audio.setItems(episodes);
        audio.setTrack(episodes.get(0));
        audio.playTrack();
        activity.openMiniPlayer();
        // Playback must already be running before the video opens, or the later isPlaying false
        // check would prove nothing.
        Host.idle(1000);
        assertTrue(audio.isPlaying());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_feed);
        List<FeedItem> rows = Host.rows(list);
        int position = 0;
        while (rows.get(position).getSource() != FeedSource.SPITV) position++;
        // Scrolling first lets the RecyclerView bind a holder for the row, because
        // findViewHolderForAdapterPosition gives null for an unbound position.
        list.scrollToPosition(position);
        Host.idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.idle(1000);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ItemTVFragment);
        assertEquals("How to Record Your First Podcast",
                ((TextView) activity.findViewById(R.id.itemtv_titleTextView)).getText().toString());
        WebView player = (WebView) ((ViewGroup) activity.getSupportFragmentManager()
                .findFragmentById(R.id.itemtv_player).getView()).getChildAt(0);
        // Robolectric's shadow records the last URL given to loadUrl, so the embed address is
        // checked without any network.
        assertEquals("https://www.youtube.com/embed/aBcDeFgHiJ1?autoplay=1", shadowOf(player).getLastLoadedUrl());
        assertFalse(audio.isPlaying());

        WebChromeClient chrome = shadowOf(player).getWebChromeClient();
        // Acts as the web view would on a full-screen video request, passing a callback that does
        // nothing.
        chrome.onShowCustomView(new View(activity), () -> { });
        Host.idle(1000);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.itemtv_scrollView).getVisibility());
        assertFalse(activity.isMiniPlayerOpen());

        chrome.onHideCustomView();
        Host.idle(1000);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.itemtv_scrollView).getVisibility());
        assertTrue(activity.isMiniPlayerOpen());

        // a rotation on the video screen starts again from the feed
        host.main.recreate();
        assertTrue(host.main.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof FeedFragment);
    }
}
