/*
 * Event with no state; subscribers react to its type alone.
 */
package com.braronor.spi.model;

/**
 * Posted by MainActivity once the stored favorites changed; a favorites list reloads in full.
 */
public class FavoriteListUpdated {

    public FavoriteListUpdated(String id, boolean remove) {
    }
}
