/*
 * Full-screen audio player that shows and controls the state of the shared AudioService. onCreate
 * gets the service from the application, binding and starting it if it is missing, then builds the
 * speed tables and inflates the layout. From onResume a one-second poll refreshes the seek bar,
 * time labels and play icon, and reloads cover and title when the service's track index changes.
 * onPause stops that poll. Click handlers send play, seek, speed, share and navigation commands to
 * the service or to other screens. The activity finishes itself when it has no service or the
 * service has no current track.
 */
package com.braronor.spi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.InjectView;

import com.braronor.spi.R;
import com.braronor.spi.SPIApplication;
import com.braronor.spi.controller.SocialShareController;
import com.braronor.spi.core.Constants;
import com.braronor.spi.core.ImageUtils;
import com.braronor.spi.model.FeedItem;
import com.braronor.spi.model.FeedSource;
import com.braronor.spi.service.AudioService;
import com.braronor.spi.ui.view.VolumeSliderView;
import com.braronor.spi.util.UIUtils;

public class PlayerActivity extends SPIFragmentActivity {
	@InjectView(R.id.rl_player) RelativeLayout rl_player;
	@InjectView(R.id.tv_hide) TextView tv_hide;
	@InjectView(R.id.iv_cover) ImageView iv_cover;
	@InjectView(R.id.tv_source) TextView tv_source;
	@InjectView(R.id.tv_title) TextView tv_title;
	@InjectView(R.id.sb_progress) SeekBar sb_progress;
	@InjectView(R.id.tv_duration) TextView tv_duration;
	@InjectView(R.id.tv_remaining) TextView tv_remaining;
	@InjectView(R.id.iv_playback_speed) ImageView iv_playback_speed;
	@InjectView(R.id.iv_rew) ImageView iv_rew;
	@InjectView(R.id.iv_play_pause) ImageView iv_play_pause;
	@InjectView(R.id.iv_ff) ImageView iv_ff;
	@InjectView(R.id.iv_info) ImageView iv_info;
	@InjectView(R.id.iv_share) ImageView iv_share;
	@InjectView(R.id.iv_episodes) ImageView iv_episodes;
	@InjectView(R.id.iv_volume) ImageView iv_volume;
	@InjectView(R.id.vs_volume) VolumeSliderView vs_volume;
	/**
	 * Static, so every PlayerActivity instance reads the one reference taken in the latest
	 * onCreate.
	 */
	private static AudioService audioService = null;
	/**
	 * True while the user drags the seek bar, so the poll does not move the thumb under the
	 * finger.
	 */
	private boolean isScrubbing = false;
	/**
	 * Last progress reported by the seek bar, sent to the service when the drag ends.
	 */
	private int scrubPosition = 0;
	/**
	 * Whether onCreate bound the service, so that onDestroy releases that binding.
	 */
	private boolean bound = false;
	/**
	 * Service track index that the shown title and cover belong to; -1 until setPlayerContent
	 * first runs.
	 */
	private int trackPosition = -1;
	/**
	 * Indexed in parallel with availableSpeedDrawables, so both arrays must keep the same length
	 * and order.
	 */
	private float[] availableSpeedMultipliers;
	private int[] availableSpeedDrawables;
	/**
	 * Index into the speed arrays, not a multiplier; the start value 1 selects the 1.0x entry.
	 */
	private int speed = 1;
	Context context;
	private SPIApplication application;
	/**
	 * Opens the share dialog for the current item from the share button.
	 */
	SocialShareController shareController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hook up your application class so that you can get to your AudioService
        application = SPIApplication.getInstance();

        context = this;
        
        getSupportActionBar().hide(); // Hide action bar

        // When the application has no service, this binds and starts one so that playback can
        // outlive this activity.
        if (application.getAudioService() == null)
        {
            // start the service here in case there wasn't one already
            application.setPlayIntent(new Intent(getApplicationContext(),
                    AudioService.class));

            bound = bindService(application.getPlayIntent(),
                    application.getAudioConnection(), Context.BIND_AUTO_CREATE);
            // Starting as well as binding keeps the service running after unbindService in
            // onDestroy.
            startService(application.getPlayIntent());
        }

        audioService = application.getAudioService();
        
        isScrubbing = false;
        scrubPosition = 0;

        // These number of entries in this array are coupled with the 
        // number of entries in availableSpeedMultipliers.
        availableSpeedDrawables = new int[] {
        	R.drawable.playback_05x, 
        	R.drawable.playback_1x, 
        	R.drawable.playback_15x, 
        	R.drawable.playback_2x, 
        	R.drawable.playback_25x, 
        	R.drawable.playback_3x, 
        };
        
        // Each multiplier pairs with the drawable at the same index, for example index 2 with
        // 1.5x.
        availableSpeedMultipliers = new float[] {
        	0.5f, 1.0f, 1.5f, 2.0f, 2.5f, 3.0f	
        };
        
        shareController = new SocialShareController(this);
        
        // Must come after the speed tables are built, because setPlayerContent reads them through
        // setPlaybackSpeed.
        initializeViews();
    }
	
	@Override
	protected void onStart() {
        super.onStart();
        
        // Plays the slide-up entry animation; close plays the matching slide-down exit.
        overridePendingTransition(R.anim.slide_up_from_bottom, R.anim.stay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Starts the once-a-second refresh loop, which onPause stops.
        seekUpdate();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	
    	// Removing the pending runnable stops seekUpdate from posting itself again while the
    	// screen is hidden.
    	if (seekHandler != null) {
    		seekHandler.removeCallbacks(run);
    	}
    }

    @Override
    protected void onDestroy() {
    	// Unbinds only the binding made in this instance's onCreate.
    	if (bound) unbindService(application.getAudioConnection());
    	super.onDestroy();
    }

    private void initializeViews() {
    	// Calling setContentView also runs view injection, so the view fields are usable only
    	// after this line.
    	setContentView(R.layout.activity_player);
    	
    	tv_hide.setTypeface(Constants.Font.ProximaNovaRegular(this));
    	tv_title.setTypeface(Constants.Font.ProximaNovaSemiBold(this));

    	setPlayerContent();
    	
    	setClickListeners();
    }
    
    private void setPlayerContent() {
    	
    	// With no service there is nothing to show, so the screen closes at once.
    	if (audioService == null) {
    		this.finish();
    		return;
    	}
    	
    	// Recorded so that seekUpdate can tell when the service has moved to another track.
    	trackPosition = audioService.getTrackPosition();

        // update ui based on new position
    	if (audioService.getTrackSource() == FeedSource.AP_PODCAST) {
            // Only the two known sources change the background and cover; for any other source the
            // previous images stay.
            rl_player.setBackgroundResource(R.drawable.player_ap_background);
            iv_cover.setImageBitmap(ImageUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.player_ap));
        } else if (audioService.getTrackSource() == FeedSource.SPI_PODCAST) {
            rl_player.setBackgroundResource(R.drawable.player_spi_background);
            iv_cover.setImageBitmap(ImageUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.player_spi));
        }

        tv_title.setText(audioService.getTrackTitle());
        tv_title.setSelected(true); // this will allow the textview to scroll in the event of a long title...
        
        // The bar's maximum is the track duration, so progress and the service position share the
        // same units.
        sb_progress.setMax(audioService.getDuration());
        
        setPlayPauseStatus();

        // The speed button is shown only when the service reports that the speed library is
        // installed.
        if (audioService.isPrestoLibraryInstalled()) {
        	iv_playback_speed.setVisibility(View.VISIBLE);
        	setPlaybackSpeed();
     	} else {
     		iv_playback_speed.setVisibility(View.GONE);
     	}
    }
    
    private void setPlayPauseStatus() {
    	if (audioService.isPlaying()) {
            iv_play_pause.setImageResource(android.R.drawable.ic_media_pause);
        } else {
        	iv_play_pause.setImageResource(android.R.drawable.ic_media_play);
        }
    }
    
    private void setPlaybackSpeed() {
    	if (audioService.isPrestoLibraryInstalled()) {
			float speedMultipler = audioService.getSpeed();
			// Syncs the local index with the service so that the next tap steps on from the real
			// current speed.
			speed = getIndexOfSpeedMultipler(speedMultipler);
            iv_playback_speed.setImageResource(availableSpeedDrawables[speed]);        		 
    	}
    }
    
    // Falls back to the 1x entry when the multiplier is not in the list.
    private int getIndexOfSpeedMultipler(float multiplier) {
    	for (int i = 0; i < availableSpeedMultipliers.length; i++) {
    		// Compares with a 0.01 tolerance rather than exact float equality, so 1.5f matches
    		// index 2.
    		if (Math.abs(availableSpeedMultipliers[i] - multiplier) < 0.01) {
    			return i;
    		}
    	}
    	// For example, a multiplier of 1.25 matches no entry and returns 1, the 1.0x slot.
    	return 1;
    }
    
    Handler seekHandler = new Handler();
	/**
	 * Calls seekUpdate again each time it runs, which makes the once-a-second loop.
	 */
	Runnable run = new Runnable() {
		@Override
		public void run() {
			seekUpdate();
		}
	};
	
    private void seekUpdate() {
    	// A negative track index means no current track, so the player closes.
    	if (audioService == null || audioService.getTrackPosition() < 0) {
    		this.finish();
    		return;
    	}

    	// While the user is scrubbing, the display is left to the seek bar listener, but the loop
    	// still reschedules below.
    	if (!isScrubbing) {
            sb_progress.setMax(audioService.getDuration());
            sb_progress.setProgress(audioService.getPosition());

            String time = UIUtils.formatTime(audioService.getPosition());
            // Remaining time is duration minus position; for example, 300000 and 120000 give a
            // label of 180000 formatted.
            String remaining = UIUtils.formatTime(audioService.getDuration() - audioService.getPosition());

            tv_duration.setText(time);
            tv_remaining.setText(remaining);
            
            // A changed index means the service moved to another track, so title, cover, duration
            // and speed are reloaded.
            if (trackPosition != audioService.getTrackPosition()) {
            	setPlayerContent();
            }
            
            setPlayPauseStatus();
        }

        // Runs on every pass, including while scrubbing, so polling resumes without a new start.
        seekHandler.postDelayed(run, 1000);
    }

    /**
     * Shows elapsed and remaining time for a seek bar position during a drag, before any seek is
     * made.
     */
    private void updateTime(int progress) {
        String time = UIUtils.formatTime(progress);
        String remaining = UIUtils.formatTime(audioService.getDuration() - progress);

        tv_duration.setText(time);
        tv_remaining.setText(remaining);
    }

    private void setClickListeners() {
    	tv_hide.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			close();
    		}
    	});
    	
        iv_play_pause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the service is prepared are ignored.
                if (audioService.isPrepared())
                {
                    if (audioService.isPlaying())
                    {
                        // The icon is set to the opposite state before toggle, because toggle
                        // flips the playing state that was just read.
                        iv_play_pause.setImageResource(android.R.drawable.ic_media_play);
                    }
                    else
                    {
                        iv_play_pause.setImageResource(android.R.drawable.ic_media_pause);
                    }

                    audioService.toggle();
                }
            }
        });
        
        iv_play_pause.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press asks for confirmation before playback stops completely.
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setMessage(R.string.audio_end_playback);
	
				alert.setPositiveButton(R.string.audio_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						audioService.stop();
						Intent returnIntent = new Intent();
						// The returned extra tells the calling screen that playback was ended from
						// here.
						returnIntent.putExtra("result", true);
						setResult(Activity.RESULT_OK, returnIntent);
						close();
					}
				});
				
				alert.setNegativeButton(R.string.audio_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) { }
				});
				
				alert.show();
				// Returning true consumes the long press so that the normal click handler does not
				// also toggle playback.
				return true;
			}
        });

        iv_ff.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                audioService.ff();
            }
        });

        iv_rew.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                audioService.rew();
            }
        });

        iv_playback_speed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { 
            	// Cycles through the speeds and wraps; for example, index 5 (3.0x) goes to 6,
            	// which equals the length 6, so it becomes 0 (0.5x).
            	if (++speed >= availableSpeedDrawables.length) speed = 0;
            	iv_playback_speed.setImageResource(availableSpeedDrawables[speed]);
            	audioService.setSpeed(availableSpeedMultipliers[speed]);
            }
        });

	    sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	        @Override
	        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	            // Also fires for progress the poll sets, but scrubPosition is only used by the
	            // seek when a drag ends.
	            updateTime(progress);
	            scrubPosition = progress;
	        }

	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) {
	            isScrubbing = true;
	            // The highlighted thumb marks an active drag and is reset in onStopTrackingTouch.
	            seekBar.setThumb(getResources().getDrawable(R.drawable.player_scrubber_knob_highlighted));
	        }

	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar) {
	            // Clearing the flag first lets the next poll show the new position after the seek.
	            isScrubbing = false;
	            seekBar.setThumb(getResources().getDrawable(R.drawable.player_scrubber_knob));
	            // seek to specified scrubPosition here
	            audioService.seek(scrubPosition);
	        }
	    });
	    
	    iv_info.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		openEpisodeInfo();
        	}
        });
	    
	    iv_share.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		FeedItem item = audioService.getItem();
        		shareController.showShareDialog(item);
        	}
        });
	    
	    iv_volume.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleVolumeSlider();
			}
        });
	    
	    iv_episodes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openEpisodeList();
			}
        });
	    
	    // disable click listeners on volume slider
	    vs_volume.setOnClickListener(null);
	    iv_cover.setOnClickListener(null);
	    tv_title.setOnClickListener(null);
	    
	    // setOnClickListener on the platform View makes a view clickable even with a null
	    // listener, so clickability is turned off afterwards.
	    vs_volume.setClickable(false);
	    vs_volume.setVisibility(View.GONE);
    }
	
	/**
	 * This method will hide or show the volume slider. It also ensures that
	 * clicks anywhere other than the volume slider will collapse the slider.
	 */
	private void toggleVolumeSlider() {
		// The slider switches its own open state; the code below reads that new state.
		vs_volume.toggleVolumeSlider();
		
		// While the slider is open, a tap on the slider, cover or title closes it again.
		if (vs_volume.isOpen()) {
			iv_volume.setImageResource(R.drawable.player_volume_highlighted);
			// The slider becomes clickable only while open, so taps on it close it.
			vs_volume.setClickable(true);
		    vs_volume.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (vs_volume.isOpen()) toggleVolumeSlider();
				}
		    });
			iv_cover.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (vs_volume.isOpen()) toggleVolumeSlider();
				}
		    });
			tv_title.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (vs_volume.isOpen()) toggleVolumeSlider();
				}
		    });
		    
		} else {
			// On close, the outside-tap listeners are removed and the slider is no longer
			// clickable.
			iv_volume.setImageResource(R.drawable.player_volume);
			vs_volume.setOnClickListener(null);
			iv_cover.setOnClickListener(null);
		    tv_title.setOnClickListener(null);
		    vs_volume.setClickable(false);
		}
	}
	
	private void close() {
		this.finish();
		// Called right after finish so that the slide-down animation replaces the default exit.
		overridePendingTransition(R.anim.stay, R.anim.slide_down_to_bottom);
	}
	
	public void openEpisodeInfo() {
		// Opens the episode info screen; the intent carries no extras.
		Intent intent = new Intent(context, EpisodeInfoActivity.class);
        startActivity(intent);
    }

	public void openEpisodeList() {
		Intent intent = new Intent(context, EpisodeListActivity.class);
        startActivity(intent);
    }
	
}
