package com.braronor.spi.model;

/**
 * Posted when the soft keyboard closes.
 */
public class KeyboardDown {
}
