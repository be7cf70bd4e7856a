package com.braronor.spi.model;

/**
 * Posted by MainActivity once the stored favorites changed.
 */
public class FavoriteListUpdated {

    private final String id;
    private final boolean remove;

    public FavoriteListUpdated(String id, boolean remove) {
        this.id = id;
        this.remove = remove;
    }

    public String getId() {
        return id;
    }

    public boolean isRemove() {
        return remove;
    }
}
