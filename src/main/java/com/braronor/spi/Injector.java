/*
 * Static holder of one object graph: init builds it from module instances, then inject fills
 * targets' fields from it.
 */
package com.braronor.spi;

import dagger.ObjectGraph;

/**
 * Holds the application's object graph and fills the @Inject fields of the objects handed to it.
 */
public final class Injector {

    /**
     * Null until init runs, so inject before init throws NullPointerException; a second init
     * replaces the graph.
     */
    private static ObjectGraph objectGraph = null;

    private Injector() {
    }

    public static synchronized void init(Object... modules) {
        objectGraph = ObjectGraph.create(modules);
    }

    public static void inject(Object target) {
        objectGraph.inject(target);
    }
}
