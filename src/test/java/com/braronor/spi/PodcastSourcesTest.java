/*
 * Checks playback when the AP podcast feed has as many episodes as the blog feed. The test first
 * writes a copy of the stub feeds into a temporary folder with one podcast item removed, then
 * starts Host on that copy. It plays a session and then an AP episode from their item screens.
 * Finally it checks AudioService's track, that PlayerActivity stays open, and the episode list's
 * length and first entry.
 */
package com.braronor.spi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.braronor.spi.service.AudioService;
import com.braronor.spi.ui.EpisodeListActivity;
import com.braronor.spi.ui.MainActivity;
import com.braronor.spi.ui.PlayerActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PodcastSourcesTest {

    /**
     * TemporaryFolder creates the folder before each test and deletes it afterwards.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private Host host;
    private MainActivity activity;

    @After
    public void tearDown() {
        host.stop();
    }

    private void playFromItemScreen(String title) {
        Host.tapRow(activity, title);
        activity.findViewById(R.id.button_play).performClick();
        Host.idle(500);
    }

    @Test
    public void secondPodcastPlaysWithItsOwnEpisodesWhenCountsMatchTheBlogs() throws Exception {
        // podcast.rss cut to two episodes, as many as the blog has
        for (String name : new String[] {"blog.rss", "podcast.rss", "videos.xml"}) {
            String xml = new String(Files.readAllBytes(Paths.get("stubs/feeds", name)), "UTF-8");
            // (?s) lets the dot match newlines, and the lazy .*? stops at the first closing tag,
            // so replaceFirst removes exactly one item.
            if (name.equals("podcast.rss")) xml = xml.replaceFirst("(?s)<item>.*?</item>", "");
            // Files keep their names and are written as UTF-8, matching how they were read.
            Files.write(folder.getRoot().toPath().resolve(name), xml.getBytes("UTF-8"));
        }
        host = new Host(RuntimeEnvironment.getApplication(), folder.getRoot());
        activity = host.startMain();
        AudioService audio = host.audioService;

        playFromItemScreen("Session 140: Building an Audience Before the Product");
        activity.onBackPressed();
        Host.idle(500);
        playFromItemScreen("AP 0210: Picking a Niche");

        assertEquals("AP 0210: Picking a Niche", audio.getTrackTitle());
        // The AP episode must sit at index 1 of the loaded track list.
        assertEquals(1, audio.getTrackPosition());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        Host.idle(1500);
        // Checked 1500 ms after setup, so the player has had time to finish itself if it were
        // going to.
        assertFalse(player.isFinishing());

        EpisodeListActivity episodes = Robolectric.buildActivity(EpisodeListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) episodes.findViewById(R.id.rv_episodelist);
        Host.idle(200);
        // The list must show the two AP episodes left after the cut, the first of them being AP
        // 0211.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("AP 0211: How Often Should I Post?",
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString());
    }
}
