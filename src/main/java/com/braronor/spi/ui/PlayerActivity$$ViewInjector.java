/*
 * Copies the player screen's views from a view source into the matching fields of a
 * PlayerActivity. Each view is looked up by its resource id and cast to its field's type, in a
 * fixed order that leaves the target ready for use.
 */
package com.braronor.spi.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Views;

import com.braronor.spi.R;
import com.braronor.spi.ui.view.VolumeSliderView;

public class PlayerActivity$$ViewInjector {
  /**
   * Assigns directly to the target's fields, so they must stay non-private and in this package. A
   * view whose layout class does not match the field type throws ClassCastException at its cast.
   */
  public static void inject(Views.Finder finder, final PlayerActivity target, Object source) {
    View view;
    // The same local is reused for each lookup; only the cast on the next line decides the type.
    view = finder.findById(source, R.id.rl_player);
    target.rl_player = (RelativeLayout) view;
    view = finder.findById(source, R.id.tv_hide);
    target.tv_hide = (TextView) view;
    view = finder.findById(source, R.id.iv_cover);
    target.iv_cover = (ImageView) view;
    view = finder.findById(source, R.id.tv_source);
    target.tv_source = (TextView) view;
    view = finder.findById(source, R.id.tv_title);
    target.tv_title = (TextView) view;
    view = finder.findById(source, R.id.sb_progress);
    target.sb_progress = (SeekBar) view;
    view = finder.findById(source, R.id.tv_duration);
    target.tv_duration = (TextView) view;
    view = finder.findById(source, R.id.tv_remaining);
    target.tv_remaining = (TextView) view;
    view = finder.findById(source, R.id.iv_playback_speed);
    target.iv_playback_speed = (ImageView) view;
    view = finder.findById(source, R.id.iv_rew);
    target.iv_rew = (ImageView) view;
    view = finder.findById(source, R.id.iv_play_pause);
    target.iv_play_pause = (ImageView) view;
    view = finder.findById(source, R.id.iv_ff);
    target.iv_ff = (ImageView) view;
    view = finder.findById(source, R.id.iv_info);
    target.iv_info = (ImageView) view;
    view = finder.findById(source, R.id.iv_share);
    target.iv_share = (ImageView) view;
    view = finder.findById(source, R.id.iv_episodes);
    target.iv_episodes = (ImageView) view;
    view = finder.findById(source, R.id.iv_volume);
    target.iv_volume = (ImageView) view;
    view = finder.findById(source, R.id.vs_volume);
    target.vs_volume = (VolumeSliderView) view;
  }
}
