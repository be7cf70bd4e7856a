/*
 * Bus event carrying whether the video player is now in full screen.
 */
package com.braronor.spi.model;

/**
 * Posted when the video player enters or leaves full screen.
 */
public class FullScreenToggle {

    private final boolean fullScreen;

    public FullScreenToggle(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }
}
