package com.braronor.spi.model;

/**
 * Posted when the audio service has prepared a track.
 */
public class AudioLoaded {
}
