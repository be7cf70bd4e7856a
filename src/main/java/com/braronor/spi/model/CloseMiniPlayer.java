package com.braronor.spi.model;

/**
 * Posted when playback ends, so the mini player closes.
 */
public class CloseMiniPlayer {
}
