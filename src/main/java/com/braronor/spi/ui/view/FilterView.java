/*
 * Inflates two text tabs and marks one selected according to podcastsOnly. On a tap that changes
 * the choice, it updates the marks and posts itself on the bus, so subscribers can read
 * isPodcastsOnly.
 */
package com.braronor.spi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braronor.spi.Injector;
import com.braronor.spi.R;
import com.braronor.spi.core.Constants;
import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * Bar over the feed list with two choices, all items or podcasts only. A change of choice posts
 * this view on the bus.
 */
public class FilterView extends LinearLayout implements View.OnClickListener {

    @Inject protected Bus eventBus;

    private TextView allView;
    private TextView podcastsView;
    private boolean podcastsOnly = false;

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Injection is skipped in the layout editor's preview, where eventBus stays null.
        if (!isInEditMode()) {
            Injector.inject(this);
        }
        LayoutInflater.from(context).inflate(R.layout.view_filter, this);
        allView = (TextView) findViewById(R.id.tv_filter_all);
        podcastsView = (TextView) findViewById(R.id.tv_filter_podcasts);
        allView.setTypeface(Constants.Font.ProximaNovaSemiBold(context));
        podcastsView.setTypeface(Constants.Font.ProximaNovaSemiBold(context));
        allView.setOnClickListener(this);
        podcastsView.setOnClickListener(this);
        showSelection();
    }

    @Override
    public void onClick(View view) {
        // A tap on any view other than the podcasts tab counts as choosing all items.
        boolean choice = view == podcastsView;
        // Tapping the tab that is already selected posts nothing.
        if (choice != podcastsOnly) {
            podcastsOnly = choice;
            showSelection();
            eventBus.post(this);
        }
    }

    private void showSelection() {
        // Exactly one of the two tabs is selected at any time.
        allView.setSelected(!podcastsOnly);
        podcastsView.setSelected(podcastsOnly);
    }

    public boolean isPodcastsOnly() {
        return podcastsOnly;
    }
}
