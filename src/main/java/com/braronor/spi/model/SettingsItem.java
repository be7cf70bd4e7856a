/*
 * Immutable description of one settings row: its kind, its texts and the action attached to it.
 */
package com.braronor.spi.model;

import java.util.concurrent.Callable;

/**
 * One row of a settings list: a label with a value, a check row, or a call to action that runs
 * its callable when tapped.
 */
public class SettingsItem {

    public enum SettingsItemType {
        LABEL,
        CHECKBOX,
        CTA
    }

    public final SettingsItemType type;
    public final String title;
    public final String subtitle;
    /**
     * Typed to return Object so any row action fits; it is stored as given and not called here.
     */
    public final Callable<Object> callable;

    public SettingsItem(SettingsItemType type, String title, String subtitle, Callable<Object> callable) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.callable = callable;
    }
}
