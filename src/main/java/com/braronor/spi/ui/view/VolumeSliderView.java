/*
 * A pop-up slider bound to the music stream volume, shown and hidden by scaling it with a Rebound
 * spring. The spring value maps to a scale of 1 minus the value, floored at 0: 0 is full size, 1
 * is collapsed, and 2 is collapsed and then set GONE once the spring rests. toggleVolumeSlider
 * drives the spring toward 0 or 2. On opening, it also syncs the slider to the current volume and
 * attaches the listener that writes changes back.
 */
package com.braronor.spi.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.braronor.spi.Injector;
import com.braronor.spi.R;
import com.braronor.spi.util.UIUtils;

public class VolumeSliderView extends RelativeLayout {

	private Context context;
	private View view;
	private boolean isOpen = false;
	private SeekBar slider;
	private AudioManager audioManager;
	private int curVolume; 
	private int maxVolume;
	private boolean isScrubbing = false;
		
	/**
	 * One spring from its own system drives the scale; its listener is added once, in
	 * initializeView.
	 */
	SpringSystem springSystem;
    Spring spring;
										
	public VolumeSliderView(Context ctx) {
		super(ctx);
		context = ctx;
		initializeView();
		Injector.inject(this);
	}

	public VolumeSliderView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		context = ctx;
		initializeView();
	}

	private void initializeView() {
		setVisibility(GONE);
		springSystem = SpringSystem.create();
		spring = springSystem.createSpring();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.view_volumeslider, this);

		slider = (SeekBar) findViewById(R.id.sb_volume);
		if(!isInEditMode()){
			audioManager = (AudioManager)context.getSystemService(
	                Context.AUDIO_SERVICE);
			initializeSeekBar();
		}
		spring.addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				float value = (float) spring.getCurrentValue();

				// For example, a value of 0.25 gives a scale of 0.75, and a value of 1.5 gives
				// -0.5, which is floored to 0 so the view never mirrors.
				float scale = 1f - value;
				if (scale < 0) {
					scale = 0;
				}

				setScaleX(scale);
				setScaleY(scale);
				// Any spring update makes the view visible, including the initial placement at 1,
				// which keeps it at scale 0.
				setVisibility(VISIBLE);
			}

			@Override
			public void onSpringAtRest(Spring spring) {
				float end = (float) spring.getCurrentValue();
				// Only the close target 2 hides the view; resting at 0 after opening leaves it
				// visible.
				if (end == 2) {
					setVisibility(GONE);
				}
			}
		});

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// The pivot sits 55dp in from the screen's right edge and 70dp down, so the slider grows
		// from and shrinks into that point. The screen width is used here, not this view's width.
		setPivotX(size.x - UIUtils.convertDpToPixel(55, context));
		setPivotY(UIUtils.convertDpToPixel(70, context));
		setScaleX(0);
		// The spring is placed at rest at 1 (scale 0), so the slider starts collapsed without
		// animating there.
		spring.setCurrentValue(1);
	}

	public void toggleVolumeSlider() {
		// isOpen flips at once, before the spring finishes, so isOpen() reports the requested
		// state.
		if (isOpen) {
			isOpen = false;
			spring.setEndValue(2);
		} else {
			setVisibility(VISIBLE);
			isOpen = true;
			spring.setEndValue(0);
			slider.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			slider.setClickable(true);
			slider.setVisibility(VISIBLE);
			slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			    @Override
			    public void onProgressChanged(SeekBar seekBar, int progress,
			           boolean fromUser) {
			    	// Any change, whether from touch or from setProgress, sets the stream volume.
			    	// Progress equals the volume index because the slider's max was set to the
			    	// stream maximum, and flags 0 show no system volume UI.
			    	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			    }
			    @Override
			    public void onStartTrackingTouch(SeekBar seekBar) {
			    	isScrubbing = true;
			    	seekBar.setThumb(getResources().getDrawable(R.drawable.player_scrubber_knob_highlighted));
			    }
			    @Override
			    public void onStopTrackingTouch(SeekBar seekBar) {
			    	isScrubbing = false;
			    	seekBar.setThumb(getResources().getDrawable(R.drawable.player_scrubber_knob));
			    }
			});
		}
	}

	public boolean isOpen() {
		return isOpen;
	}

	private void initializeSeekBar() {
		// toggleVolumeSlider reads the volume again on each open. No listener exists yet, so
		// setProgress does not write the stream volume.
		maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
	    curVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
	    slider.setMax(maxVolume);
		slider.setProgress(curVolume);
		slider.setClickable(false);
		slider.setVisibility(GONE);
		slider.setOnSeekBarChangeListener(null);
    }
}
