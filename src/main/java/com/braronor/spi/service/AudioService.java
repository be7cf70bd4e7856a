/*
 * Bound and started Android service that plays one episode at a time from a list of FeedItems with
 * a single MediaPlayer. Screens call setItems and setTrack, then playTrack or queueTrack.
 * Preparation is asynchronous, so prepared, playWhenPrepared and seekWhenPrepared hold a request
 * until onPrepared applies it. State goes out on the event bus as AudioLoading, AudioLoaded,
 * Boolean playing flags, the Integer track index and CloseMiniPlayer, and the last track guid and
 * position are saved to SharedPreferences.
 */
package com.braronor.spi.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.braronor.spi.Injector;
import com.braronor.spi.R;
import com.braronor.spi.model.AudioLoaded;
import com.braronor.spi.model.AudioLoading;
import com.braronor.spi.model.CloseMiniPlayer;
import com.braronor.spi.model.FeedItem;
import com.braronor.spi.model.FeedSource;
import com.braronor.spi.ui.MainActivity;
import com.braronor.spi.util.ExceptionHandler;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Plays podcast episodes with the platform MediaPlayer. Bound by the screens, started so it
 * outlives them, and driven by AudioReceiver's actions while the app is in the background.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Actions dispatched in onStartCommand to the same methods the bound screens call.
     */
    public static final String ACTION_PLAY = "com.braronor.spi.action.PLAY";
    public static final String ACTION_PAUSE = "com.braronor.spi.action.PAUSE";
    public static final String ACTION_TOGGLE_PLAYBACK = "com.braronor.spi.action.TOGGLE_PLAYBACK";
    public static final String ACTION_STOP = "com.braronor.spi.action.STOP";
    public static final String ACTION_SKIP = "com.braronor.spi.action.SKIP";
    public static final String ACTION_REWIND = "com.braronor.spi.action.REWIND";
    public static final String ACTION_END_PLAYBACK = "com.braronor.spi.action.END_PLAYBACK";
    public static final String ACTION_PAUSE_CONTROL = "com.braronor.spi.action.PAUSE_CONTROL";

    private static final String PRESTO_PACKAGE = "com.falconware.prestissimo";
    private static final int NOTIFICATION_ID = 2;
    /**
     * ff and rew move by this many milliseconds.
     */
    private static final int SKIP_STEP = 30000;

    @Inject protected Bus eventBus;
    @Inject protected SharedPreferences preferences;

    private final IBinder binder = new AudioBinder();
    private MediaPlayer player;
    private List<FeedItem> items = new ArrayList<FeedItem>();
    private FeedItem item;
    /**
     * -1 means no current track, or a track not found in items. With -1, SKIP plays the first item
     * and REWIND does nothing.
     */
    private int trackPosition = -1;
    /**
     * prepared is true only between onPrepared and the next reset or error; calls that need a
     * prepared MediaPlayer check it first.
     */
    private boolean prepared = false;
    private boolean playWhenPrepared = false;
    /**
     * Milliseconds to seek to once prepared; getPosition also reports this value before
     * preparation finishes.
     */
    private int seekWhenPrepared = 0;
    private boolean notificationShown = false;
    private float speed = 1.0f;

    public class AudioBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before anything posts or reads settings, since eventBus and preferences are
        // null until then.
        Injector.inject(this);

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent yields a null action that no branch matches, so only the notification
        // refresh below can run.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            go();
        } else if (ACTION_PAUSE.equals(action)) {
            pausePlayer();
        } else if (ACTION_TOGGLE_PLAYBACK.equals(action)) {
            toggle();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_SKIP.equals(action)) {
            playAt(trackPosition + 1);
        } else if (ACTION_REWIND.equals(action)) {
            playAt(trackPosition - 1);
        } else if (ACTION_END_PLAYBACK.equals(action)) {
            stop();
            eventBus.post(new CloseMiniPlayer());
        } else if (ACTION_PAUSE_CONTROL.equals(action)) {
            pausePlayer();
            setNotification();
        }
        // A shown notification follows the new state.
        if (notificationShown && item != null) {
            setNotification();
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        removeNotification();
        player.release();
        super.onDestroy();
    }

    public void setItems(List<FeedItem> items) {
        // Copied, so later changes to the caller's list do not shift track positions.
        this.items = new ArrayList<FeedItem>(items);
    }

    /**
     * Makes the item the current track; its index in the items is the track position.
     */
    public void setTrack(FeedItem item) {
        this.item = item;
        trackPosition = -1;
        // There is no break, so with duplicate guids the last index wins. An item not in items
        // leaves -1 but still becomes the current track.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getGuid().equals(item.getGuid())) {
                trackPosition = i;
            }
        }
        // Posts the index, -1 included, as an Integer event.
        eventBus.post(trackPosition);
    }

    public void playTrack() {
        prepareTrack(true, 0);
    }

    /**
     * Prepares the current track at the position (ms) without starting it.
     */
    public void queueTrack(int position) {
        prepareTrack(false, position);
    }

    private void prepareTrack(boolean start, int position) {
        // Cleared first so go and seek calls made during preparation are deferred instead of
        // reaching an unprepared player.
        prepared = false;
        playWhenPrepared = start;
        seekWhenPrepared = position;
        try {
            // reset returns the player to idle, which setDataSource requires, whatever state it
            // was in.
            player.reset();
            player.setDataSource(item.getAudio_url());
            // Returns at once; onPrepared or onError follows later.
            player.prepareAsync();
            eventBus.post(new AudioLoading());
            // Saves the guid and start position so the track can be restored later; apply writes
            // in the background.
            preferences.edit().putString("lastPlayedTrack", item.getGuid())
                    .putInt("lastPlayedPosition", position).apply();
        } catch (Exception e) {
            // A null item or a bad URL lands here; prepared stays false, so go only sets
            // playWhenPrepared.
            ExceptionHandler.handleException(e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        eventBus.post(new AudioLoaded());
        // Zero means start from the beginning, so no seek is issued.
        if (seekWhenPrepared > 0) {
            player.seekTo(seekWhenPrepared);
        }
        if (playWhenPrepared) {
            go();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Advances only when the autoplay preference is on and a next item exists. Example: with 3
        // items at index 2, 3 < 3 fails and playback stops.
        if (preferences.getBoolean("autoplay", false) && trackPosition + 1 < items.size()) {
            playAt(trackPosition + 1);
            if (notificationShown) setNotification();
        } else {
            stop();
            eventBus.post(new CloseMiniPlayer());
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        prepared = false;
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    /**
     * Plays the episode at the index; an index outside the items does nothing.
     */
    private void playAt(int position) {
        // Example: with 3 items, SKIP from index 2 asks for 3 and REWIND from 0 asks for -1, and
        // both are ignored.
        if (position >= 0 && position < items.size()) {
            setTrack(items.get(position));
            playTrack();
        }
    }

    public void go() {
        // Before preparation this only records the request; onPrepared calls go again, which then
        // starts playback.
        if (!prepared) {
            playWhenPrepared = true;
            return;
        }
        player.start();
        // Reapplied on every start, because setSpeed applies a new speed at once only while
        // playing.
        applySpeed();
        // true means playing; pausePlayer posts false.
        eventBus.post(true);
    }

    public void pausePlayer() {
        if (prepared && player.isPlaying()) {
            player.pause();
            // The pause point is saved so a later start can resume there.
            preferences.edit().putInt("lastPlayedPosition", player.getCurrentPosition()).apply();
        }
        // Cleared even when not prepared, which cancels a pending start.
        playWhenPrepared = false;
        eventBus.post(false);
    }

    public void toggle() {
        // Before preparation isPlaying is false, so toggle records a start instead of pausing.
        if (isPlaying()) pausePlayer();
        else go();
    }

    /**
     * Ends playback and drops the current track. The last played track and position stay stored
     * for the next start.
     */
    public void stop() {
        // The current position is read only while prepared, and before reset clears it.
        if (prepared) {
            preferences.edit().putInt("lastPlayedPosition", player.getCurrentPosition()).apply();
        }
        player.reset();
        prepared = false;
        playWhenPrepared = false;
        item = null;
        trackPosition = -1;
        removeNotification();
    }

    public void ff() {
        seek(getPosition() + SKIP_STEP);
    }

    public void rew() {
        // Clamped at zero here, while ff is clamped to the duration by seek.
        seek(Math.max(getPosition() - SKIP_STEP, 0));
    }

    public void seek(int position) {
        if (prepared) {
            // Example: with a duration of 60000 at 45000, ff asks for 75000 and seeks to 60000.
            // Seeks made before preparation are dropped, unlike queueTrack's start position.
            player.seekTo(Math.min(position, getDuration()));
        }
    }

    public int getPosition() {
        // Before preparation this reports the queued start position, so a restored track shows
        // where it will resume.
        return prepared ? player.getCurrentPosition() : seekWhenPrepared;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public boolean isPrepared() {
        return prepared;
    }

    public FeedItem getItem() {
        return item;
    }

    public String getGuid() {
        return item != null ? item.getGuid() : null;
    }

    public String getTrackTitle() {
        return item != null ? item.getTitle() : null;
    }

    public FeedSource getTrackSource() {
        return item != null ? item.getSource() : null;
    }

    public int getTrackPosition() {
        return trackPosition;
    }

    /**
     * The speed control is offered only when the speed app is installed.
     */
    public boolean isPrestoLibraryInstalled() {
        try {
            // Any installed version counts; flag 0 requests no extra package details.
            getPackageManager().getPackageInfo(PRESTO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (isPlaying()) {
            applySpeed();
        }
    }

    private void applySpeed() {
        // PlaybackParams exists from API 23, so older devices always play at normal speed.
        if (Build.VERSION.SDK_INT >= 23) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    /**
     * Shows an ongoing notification with the title and play/pause and end actions, which reach
     * AudioReceiver as broadcasts.
     */
    public void setNotification() {
        if (item == null) {
            return;
        }
        // Request codes 1 and 2 keep the two broadcasts as separate PendingIntents, and both
        // target AudioReceiver explicitly.
        PendingIntent toggleIntent = PendingIntent.getBroadcast(this, 1,
                new Intent("com.braronor.spi.action.TOGGLE_PLAYBACK_CONTROL", null, this, AudioReceiver.class), 0);
        PendingIntent endIntent = PendingIntent.getBroadcast(this, 2,
                new Intent("com.braronor.spi.action.END_PLAYBACK_CONTROL", null, this, AudioReceiver.class), 0);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // Icon and label follow the current state, so callers rebuild the notification after each
        // state change.
        boolean playing = isPlaying();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.ic_stat_icon)
                .setContentTitle(item.getSourceString())
                .setContentText(item.getTitle())
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        getString(playing ? R.string.audio_pause : R.string.audio_play), toggleIntent)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.audio_end), endIntent);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The same id is used each time, so the notification is replaced rather than stacked.
        manager.notify(NOTIFICATION_ID, builder.build());
        notificationShown = true;
    }

    public void removeNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
        // onStartCommand and onCompletion check this flag so they refresh only a notification that
        // is showing.
        notificationShown = false;
    }
}
