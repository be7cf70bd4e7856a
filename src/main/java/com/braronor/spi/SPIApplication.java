/*
 * Application entry point that builds the object graph in onCreate, injects itself and registers
 * SPILifecycleHandler for activity callbacks. The ServiceConnection it owns stores the bound
 * AudioService in a static field and announces it on the event bus. start and pause forward to
 * that service only while it is bound.
 */
package com.braronor.spi;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.braronor.spi.service.AudioService;
import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * Sets up the object graph, tracks which activity is in the foreground and holds the bound
 * AudioService with the intent and connection used to bind it.
 */
public class SPIApplication extends Application {

    private static SPIApplication instance;

    /**
     * Static, so screens reach the bound service without a reference to this object.
     */
    private static AudioService audioService;

    private Intent playIntent;

    @Inject protected Bus eventBus;

    /**
     * One shared connection object, since unbinding has to pass the same ServiceConnection
     * instance that was used to bind.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = ((AudioService.AudioBinder) service).getService();
            // MainActivity restores the last played track once it hears of the service.
            eventBus.post(audioService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, start and pause become no-ops until the next connection arrives.
            audioService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // The graph must exist before inject(this) fills eventBus, which onServiceConnected posts
        // on.
        Injector.init(new RootModule(), new AndroidModule(this));
        Injector.inject(this);

        registerActivityLifecycleCallbacks(new SPILifecycleHandler());
    }

    public static SPIApplication getInstance() {
        return instance;
    }

    public static AudioService getAudioService() {
        return audioService;
    }

    public static void setAudioService(AudioService service) {
        audioService = service;
    }

    public Intent getPlayIntent() {
        return playIntent;
    }

    public void setPlayIntent(Intent playIntent) {
        this.playIntent = playIntent;
    }

    public ServiceConnection getAudioConnection() {
        return audioConnection;
    }

    /**
     * The mini player's play button.
     */
    public void start() {
        if (audioService != null) audioService.go();
    }

    /**
     * The mini player's pause button, and a video that starts.
     */
    public void pause() {
        if (audioService != null) audioService.pausePlayer();
    }
}
