/*
 * Immutable bus event pairing a feed item guid with whether to remove it from the favorites or add
 * it.
 */
package com.braronor.spi.model;

/**
 * Posted by a star: add the guid to the favorites, or remove it.
 */
public class UpdateFavorite {

    private final String id;
    private final boolean remove;

    public UpdateFavorite(String id, boolean remove) {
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
