/*
 * Shows details of the episode the audio service currently holds: its title, its date with
 * duration, its summary, and a background chosen by feed source. onCreate gets the application's
 * audio service, sets up the action bar, and then inflates and fills the layout. Both the back key
 * and the action-bar arrow go through close, so leaving uses the slide that mirrors the entry.
 */
package com.braronor.spi.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;

import com.braronor.spi.R;
import com.braronor.spi.SPIApplication;
import com.braronor.spi.core.Constants;
import com.braronor.spi.model.FeedItem;
import com.braronor.spi.model.FeedSource;
import com.braronor.spi.service.AudioService;

public class EpisodeInfoActivity extends SPIFragmentActivity {

    @InjectView(R.id.tv_episodeinfo_title) TextView tv_episodeinfo_title;
    @InjectView(R.id.tv_episodeinfo_date) TextView tv_episodeinfo_date;
    @InjectView(R.id.tv_episodeinfo_description) TextView tv_episodeinfo_description;
    @InjectView(R.id.rl_episodeinfo) RelativeLayout rl_episodeinfo;

    private SPIApplication application;
    Context context;
    /**
     * Static, so it is shared by all instances and overwritten by each onCreate.
     */
    private static AudioService audioService;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.application = SPIApplication.getInstance();
        context = this;

        audioService = this.application.getAudioService();

        setUpActionBar();

        initializeViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Slides in from the right. onStart also runs when the activity returns to the foreground,
        // so the transition is requested then as well.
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
        // The @InjectView fields are read right after the layout is set, so they must already be
        // bound at this point.
        setContentView(R.layout.activity_episodeinfo);
        tv_episodeinfo_title.setTypeface(Constants.Font.ProximaNovaSemiBold(this));
        tv_episodeinfo_date.setTypeface(Constants.Font.ProximaNovaRegular(this));
        tv_episodeinfo_description.setTypeface(Constants.Font.ProximaNovaRegular(this));

        setEpisodeContent();
    }

    private void setEpisodeContent() {
        // Expects the audio service to hold an item. AP and SPI podcasts get their own background
        // drawables; any other source keeps the layout's default.
        FeedItem item = audioService.getItem();
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(item.getSourceStringShort());
        if(item.getSource() == FeedSource.AP_PODCAST) {
            rl_episodeinfo.setBackgroundResource(R.drawable.player_ap_background);
        } else if (item.getSource() == FeedSource.SPI_PODCAST) {
            rl_episodeinfo.setBackgroundResource(R.drawable.player_spi_background);
        }
        tv_episodeinfo_title.setText(item.getTitle());
        // Joins the two values with a spaced dash, so a date text D and a duration of 45:00 show
        // as "D - 45:00".
        tv_episodeinfo_date.setText(item.getPublishedDateFullMonth()+" - "+item.getIt_duration());
        tv_episodeinfo_description.setText(item.getSummary());
    }

    private void close(){
        finish();
        // Requested right after finish so that the exit slides out to the right, reversing the
        // entry.
        this.overridePendingTransition(R.animator.activity_transition_slide_in_from_left, R.animator.activity_transition_slide_out_to_right);
    }

    @Override
    public void onBackPressed() {
        close();
    }
}
