package com.braronor.spi.model;

/**
 * Posted while the audio service prepares a track.
 */
public class AudioLoading {
}
