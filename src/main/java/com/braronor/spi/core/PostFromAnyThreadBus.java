/*
 * Otto bus whose post checks the calling thread: on the main looper it delivers at once, elsewhere
 * it queues the delivery on a main-thread Handler.
 */
package com.braronor.spi.core;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Bus that accepts posts from any thread and delivers them on the main thread, so background work
 * such as ProcessFeed can post to subscribers that touch views.
 */
public class PostFromAnyThreadBus extends Bus {

    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public PostFromAnyThreadBus() {
        // MAIN makes Otto reject calls made off the main thread, which is why post moves them
        // there first.
        super(ThreadEnforcer.MAIN);
    }

    @Override
    public void post(final Object event) {
        // myLooper is null on threads without a looper, and those also take the Handler path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    PostFromAnyThreadBus.super.post(event);
                }
            });
        }
    }
}
