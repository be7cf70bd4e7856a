/*
 * Lists, in a vertical RecyclerView, every audio episode from the same feed source as the item the
 * audio service currently holds. onCreate gets the audio service and feed controller, sets up the
 * action bar, and then builds the list; the adapter receives both the items and the audio service.
 * An Integer bus event redraws the whole list, and both the back key and the action-bar arrow
 * leave through close.
 */
package com.braronor.spi.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braronor.spi.R;
import com.braronor.spi.SPIApplication;
import com.braronor.spi.controller.FeedController;
import com.braronor.spi.model.FeedSource;
import com.braronor.spi.service.AudioService;
import com.braronor.spi.ui.adapter.EpisodeListAdapter;
import com.squareup.otto.Subscribe;

public class EpisodeListActivity extends SPIFragmentActivity {

    private RecyclerView recyclerView;
    private RelativeLayout rlEpisodeList;
    private EpisodeListAdapter listAdapter;

    private SPIApplication application;
    private static AudioService audioService;
    FeedController feedController;

    Context context;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.application = SPIApplication.getInstance();
        context = this;

        audioService = this.application.getAudioService();
        feedController = getFeedController();

        setUpActionBar();

        initializeViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.overridePendingTransition(R.animator.activity_transition_slide_in_from_right, R.animator.activity_transition_slide_out_to_left);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUpActionBar() {
        super.setUpActionBar();
        ImageView leftButton = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.leftButton);
        leftButton.setImageResource(R.drawable.ic_ab_back_mtrl_am_alpha);
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                close();
            }
        });
    }

    private void initializeViews() {
        setContentView(R.layout.activity_episodelist);

        recyclerView = (RecyclerView) findViewById(R.id.rv_episodelist);
        rlEpisodeList = (RelativeLayout) findViewById(R.id.rl_episodelist);

        // Declares that adapter changes cannot alter the RecyclerView's own size, which lets it
        // skip requesting a relayout when items change.
        recyclerView.setHasFixedSize(true);
        // The current item's source decides which feed's episodes are listed, and the same source
        // picks the background below.
        listAdapter = new EpisodeListAdapter(feedController.getAllAudioFeedItems(audioService.getItem().getSource()), audioService);
        // Only SPI podcasts get the SPI background; every other source, not just AP podcasts,
        // falls back to the AP one.
        if (audioService.getItem().getSource() == FeedSource.SPI_PODCAST) {
            rlEpisodeList.setBackgroundResource(R.drawable.player_spi_background);
        } else {
            rlEpisodeList.setBackgroundResource(R.drawable.player_ap_background);
        }
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(audioService.getItem().getSourceStringShort());
        recyclerView.setAdapter(listAdapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        // RecyclerView shows nothing until it has a layout manager; LinearLayoutManager stacks the
        // rows vertically by default.
        recyclerView.setLayoutManager(layoutManager);
    }

    public void close(){
        finish();
        // Applied just after finish so that the activity leaves by sliding out to the right,
        // mirroring the entry in onStart.
        this.overridePendingTransition(R.animator.activity_transition_slide_in_from_left, R.animator.activity_transition_slide_out_to_right);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Subscribe
    public void onTrackChange(Integer position) {
        listAdapter.notifyDataSetChanged();
    }
}
