/*
 * Exercises the audio service and its screens against the stub feeds. Each test starts the main
 * screen through a Host and drives playback through the UI, the service's own methods or intents.
 * It then asserts on the service's state, the mini player, notifications and saved preferences.
 * The test registers itself on the application's event bus so CloseMiniPlayer events can be
 * counted, and every test stops the Host afterwards.
 */
package com.braronor.spi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.braronor.spi.controller.FeedController;
import com.braronor.spi.core.DatabaseHelperProvider;
import com.braronor.spi.core.FeedControllerProvider;
import com.braronor.spi.model.AudioLoading;
import com.braronor.spi.model.CloseMiniPlayer;
import com.braronor.spi.model.FeedItem;
import com.braronor.spi.model.FeedSource;
import com.braronor.spi.service.AudioReceiver;
import com.braronor.spi.service.AudioService;
import com.braronor.spi.ui.EpisodeInfoActivity;
import com.braronor.spi.ui.EpisodeListActivity;
import com.braronor.spi.ui.MainActivity;
import com.braronor.spi.ui.PlayerActivity;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    private Host host;
    private MainActivity activity;
    private AudioService audio;
    /**
     * Collects every CloseMiniPlayer posted while a test runs; a test that ends playback once
     * expects exactly one.
     */
    private final List<Object> closed = new ArrayList<Object>();

    @Before
    public void setUp() throws Exception {
        host = new Host(RuntimeEnvironment.getApplication(), new File("stubs/feeds"));
        activity = host.startMain();
        audio = host.audioService;
        ((SPIApplication) host.app).eventBus.register(this);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Subscribe
    public void onClose(CloseMiniPlayer closeMiniPlayer) {
        closed.add(closeMiniPlayer);
    }

    private FeedController controller() {
        // Reads the same database the refresh filled.
        return FeedControllerProvider.getInstance(DatabaseHelperProvider.getInstance(host.app));
    }

    /** Plays the episode at the index of that source's episodes, as the episode list does. */
    private void play(FeedSource source, int index) {
        // The full source list goes in before the track so that skip and end-of-episode have a
        // list to move through; the 300 ms idle lets playback start.
        List<FeedItem> items = controller().getAllAudioFeedItems(source);
        audio.setItems(items);
        audio.setTrack(items.get(index));
        audio.playTrack();
        Host.idle(300);
    }

    private void action(String action) {
        // Calls onStartCommand directly, with flags 0 and start id 1, so the action runs at once
        // without the system starting the service.
        audio.onStartCommand(new Intent(action), 0, 1);
        Host.idle(300);
    }

    @Test
    public void playButtonPlaysEpisodeInMiniPlayer() {
        // The tap on this row must bring the play button used below into the activity's views.
        Host.tapRow(activity, "Session 140: Building an Audience Before the Product");

        activity.findViewById(R.id.button_play).performClick();
        Host.idle(1000);
        assertTrue(audio.isPlaying());
        assertEquals("Session 140: Building an Audience Before the Product", audio.getTrackTitle());
        assertTrue(activity.isMiniPlayerOpen());
        View mini = activity.findViewById(R.id.mini_player);
        assertEquals(audio.getTrackTitle(), ((TextView) mini.findViewById(R.id.tv_title)).getText().toString());
        // The play label switches once this episode is the one playing.
        assertEquals("Currently playing", ((TextView) activity.findViewById(R.id.tv_play)).getText().toString());

        mini.findViewById(R.id.iv_play_pause).performClick();
        assertFalse(audio.isPlaying());
        mini.findViewById(R.id.iv_play_pause).performClick();
        assertTrue(audio.isPlaying());

        // A long press on the mini player asks for confirmation; accepting closes it and leaves
        // the service with no item.
        mini.findViewById(R.id.rl_miniplayer).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(1000);
        assertFalse(activity.isMiniPlayerOpen());
        assertNull(audio.getItem());
    }

    @Test
    public void actionsPlayPauseAndMoveWithinTheList() {
        play(FeedSource.AP_PODCAST, 0);
        assertTrue(audio.isPlaying());
        action(AudioService.ACTION_PAUSE);
        assertFalse(audio.isPlaying());
        action(AudioService.ACTION_PLAY);
        assertTrue(audio.isPlaying());
        action(AudioService.ACTION_TOGGLE_PLAYBACK);
        assertFalse(audio.isPlaying());

        // Positions are indexes into the playlist: rewinding at index 0 leaves the index at 0.
        action(AudioService.ACTION_REWIND);
        assertEquals(0, audio.getTrackPosition());
        action(AudioService.ACTION_SKIP);
        action(AudioService.ACTION_SKIP);
        assertEquals(2, audio.getTrackPosition());
        assertEquals("AP 0210: Picking a Niche", audio.getTrackTitle());
        // A skip at the last index, 2, keeps the same track and keeps playback going.
        action(AudioService.ACTION_SKIP);
        assertEquals(2, audio.getTrackPosition());
        assertTrue(audio.isPlaying());

        action(AudioService.ACTION_END_PLAYBACK);
        // Ending playback leaves no track, position -1, and closes the mini player exactly once.
        assertEquals(-1, audio.getTrackPosition());
        assertEquals(1, closed.size());
    }

    @Test
    public void endOfEpisodePlaysNextOnlyWithAutoplay() {
        play(FeedSource.AP_PODCAST, 0);
        // With autoplay not set, finishing the first episode ends playback rather than moving on.
        audio.onCompletion(null);
        assertEquals(-1, audio.getTrackPosition());
        assertEquals(1, closed.size());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("autoplay", true).commit();
        play(FeedSource.AP_PODCAST, 1);
        // The main screen is stopped so the service shows its notification, id 2, which must name
        // the episode it moved on to.
        host.main.pause().stop();
        audio.onCompletion(null);
        Host.idle(300);
        assertEquals(2, audio.getTrackPosition());
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(audio.getTrackTitle(), shadowOf(shadowOf(notifications).getNotification(2)).getContentText().toString());
        assertTrue(audio.isPlaying());
        // the last episode has no next one
        audio.onCompletion(null);
        assertEquals(-1, audio.getTrackPosition());
    }

    @Test
    public void restartRestoresLastTrackAtItsPositionPaused() throws Exception {
        play(FeedSource.SPI_PODCAST, 1);
        // 120000 ms is two minutes in; the saved position may be later, since playback continues
        // until the screen is destroyed.
        audio.seek(120000);
        activity.openMiniPlayer();
        Host.idle(1000);
        View mini = activity.findViewById(R.id.mini_player);
        host.main.pause().stop().destroy();
        // the destroyed screen's mini player hears no more of the bus
        ((SPIApplication) host.app).eventBus.post(new AudioLoading());
        assertEquals(View.GONE, mini.findViewById(R.id.iv_loading).getVisibility());

        // The second Host gets no feed folder; the assertions below check the preferences the
        // first run left and what the new service restores from them.
        Host restarted = new Host(RuntimeEnvironment.getApplication(), null);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(host.app);
        assertEquals("http://www.blog-site.example/?p=300", preferences.getString("lastPlayedTrack", null));
        int position = preferences.getInt("lastPlayedPosition", 0);
        assertTrue(position >= 120000);
        MainActivity again = restarted.startMain();
        Host.idle(1000);
        AudioService service = restarted.audioService;
        assertEquals("Session 139: Email Lists That Work", service.getTrackTitle());
        // The restored position equals the saved one exactly, and the track is prepared but
        // paused.
        assertEquals(position, service.getPosition());
        assertTrue(service.isPrepared());
        assertFalse(service.isPlaying());
        assertTrue(again.isMiniPlayerOpen());
    }

    @Test
    public void playerShowsTrackAndSpeedOnlyWithTheSpeedApp() {
        play(FeedSource.SPI_PODCAST, 0);
        // the volume slider starts collapsed, before its first frame
        View slider = Robolectric.buildActivity(PlayerActivity.class).create().get().findViewById(R.id.vs_volume);
        assertEquals(0f, slider.getScaleY(), 0f);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        assertEquals(audio.getTrackTitle(), ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        // Without the speed app installed, the speed button is hidden.
        assertEquals(View.GONE, player.findViewById(R.id.iv_playback_speed).getVisibility());
        int before = audio.getPosition();
        player.findViewById(R.id.iv_ff).performClick();
        Host.idle(100);
        // Fast-forward moves at least 30 s, 30000 ms, from where playback was.
        assertTrue(audio.getPosition() >= before + 30000);
        player.findViewById(R.id.iv_volume).performClick();
        assertTrue(((com.braronor.spi.ui.view.VolumeSliderView) player.findViewById(R.id.vs_volume)).isOpen());

        PackageInfo presto = new PackageInfo();
        // Installing a package with this name on the shadow package manager is what makes the
        // speed button show in the next player screen.
        presto.packageName = "com.falconware.prestissimo";
        shadowOf(host.app.getPackageManager()).installPackage(presto);
        player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        View speed = player.findViewById(R.id.iv_playback_speed);
        assertEquals(View.VISIBLE, speed.getVisibility());
        speed.performClick();
        // One tap sets the speed to 1.5.
        assertEquals(1.5f, audio.getSpeed(), 0.001f);
    }

    @Test
    public void episodeInfoAndListShowTheSourcesEpisodes() {
        play(FeedSource.SPI_PODCAST, 0);
        EpisodeInfoActivity info = Robolectric.buildActivity(EpisodeInfoActivity.class).setup().get();
        // The date line joins the published date and the duration with " - ".
        assertEquals("December 3, 2014 - 52:14",
                ((TextView) info.findViewById(R.id.tv_episodeinfo_date)).getText().toString());
        assertEquals("SPI", ((TextView) info.getSupportActionBar().getCustomView().findViewById(R.id.title)).getText().toString());

        EpisodeListActivity episodes = Robolectric.buildActivity(EpisodeListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) episodes.findViewById(R.id.rv_episodelist);
        Host.idle(200);
        // Two episodes belong to this source, and the one playing, index 0, is marked selected.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.isSelected());
        // Tapping another row plays it and moves the selection mark.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.idle(300);
        assertEquals("Session 139: Email Lists That Work", audio.getTrackTitle());
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.isSelected());
    }

    @Test
    public void backgroundPlaybackShowsNotificationAndTakesReceiverActions() {
        play(FeedSource.AP_PODCAST, 0);
        // Stopping the main screen while audio plays brings up the player's notification, id 2.
        host.main.pause().stop();
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(2));

        AudioReceiver receiver = new AudioReceiver();
        // The receiver's work reaches the service as a started service, so each broadcast is
        // followed by runStartedServices before asserting.
        receiver.onReceive(host.app, new Intent("com.braronor.spi.action.TOGGLE_PLAYBACK_CONTROL"));
        host.runStartedServices();
        assertFalse(audio.isPlaying());
        receiver.onReceive(host.app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        host.runStartedServices();
        Host.idle(300);
        assertEquals(1, audio.getTrackPosition());
        assertTrue(audio.isPlaying());
        // Audio becoming noisy, as when headphones are unplugged, pauses playback.
        receiver.onReceive(host.app, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        host.runStartedServices();
        assertFalse(audio.isPlaying());

        // Ending from the notification control clears the item and removes notification 2.
        receiver.onReceive(host.app, new Intent("com.braronor.spi.action.END_PLAYBACK_CONTROL"));
        host.runStartedServices();
        assertNull(audio.getItem());
        assertNull(shadowOf(notifications).getNotification(2));
    }
}
