/*
 * Copies the list view and relative layout with ids lv_settings and rl_settings out of the
 * inflated source into a SettingsDataFragment, assigning its package-visible fields directly.
 */
package com.braronor.spi.ui.settings;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Views;

import com.braronor.spi.R;

public class SettingsDataFragment$$ViewInjector {
  public static void inject(Views.Finder finder, final com.braronor.spi.ui.settings.SettingsDataFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.lv_settings);
    target.lv_settings = (ListView) view;
    view = finder.findById(source, R.id.rl_settings);
    target.rl_settings = (RelativeLayout) view;
  }
}
