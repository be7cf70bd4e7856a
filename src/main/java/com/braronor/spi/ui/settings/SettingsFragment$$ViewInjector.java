/*
 * Binds the view with id lv_settings from the inflated source into the SettingsFragment's
 * package-visible list field.
 */
package com.braronor.spi.ui.settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Views;

import com.braronor.spi.R;

public class SettingsFragment$$ViewInjector {
  public static void inject(Views.Finder finder, final com.braronor.spi.ui.settings.SettingsFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.lv_settings);
    target.lv_settings = (ListView) view;
  }
}
