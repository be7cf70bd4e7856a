/*
 * Binds the four view fields of EpisodeInfoActivity. It looks up each id in the given source
 * through the finder and assigns the result to the target.
 */
package com.braronor.spi.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Views;

import com.braronor.spi.R;

public class EpisodeInfoActivity$$ViewInjector {
  public static void inject(Views.Finder finder, final EpisodeInfoActivity target, Object source) {
    View view;
    // Each cast throws ClassCastException if the layout holds a different view type under that id.
    view = finder.findById(source, R.id.rl_episodeinfo);
    target.rl_episodeinfo = (RelativeLayout) view;
    view = finder.findById(source, R.id.tv_episodeinfo_title);
    target.tv_episodeinfo_title = (TextView) view;
    view = finder.findById(source, R.id.tv_episodeinfo_date);
    target.tv_episodeinfo_date = (TextView) view;
    view = finder.findById(source, R.id.tv_episodeinfo_description);
    target.tv_episodeinfo_description = (TextView) view;
  }
}
