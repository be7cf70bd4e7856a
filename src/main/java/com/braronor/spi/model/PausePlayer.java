package com.braronor.spi.model;

/**
 * Posted when a video starts, so the podcast pauses.
 */
public class PausePlayer {
}
