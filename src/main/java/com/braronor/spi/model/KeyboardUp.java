package com.braronor.spi.model;

/**
 * Posted when the soft keyboard opens.
 */
public class KeyboardUp {
}
