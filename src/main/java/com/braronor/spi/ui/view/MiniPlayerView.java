/*
 * A bottom mini-player bar hosted in MainActivity that shows the current FeedItem's source, title
 * and cover, a play/pause button and a loading spinner. It slides in and out with view animations,
 * and isOpen and isAnimating let toggleMiniPlayer ignore calls during a slide. The open callable
 * runs after the slide-in ends, while the close callable runs when the slide-out starts. A button
 * press flips the local play state and then notifies the single MiniPlayerListener, a tap opens
 * PlayerActivity, and a confirmed long press asks the listener to close. AudioLoading and
 * AudioLoaded events from the bus swap the button for the spinner and back.
 */
package com.braronor.spi.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braronor.spi.Injector;
import com.braronor.spi.R;
import com.braronor.spi.core.Constants;
import com.braronor.spi.model.AudioLoaded;
import com.braronor.spi.model.AudioLoading;
import com.braronor.spi.model.FeedItem;
import com.braronor.spi.model.FeedSource;
import com.braronor.spi.ui.MainActivity;
import com.braronor.spi.ui.PlayerActivity;
import com.braronor.spi.util.ExceptionHandler;
import com.braronor.spi.util.UIUtils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.concurrent.Callable;

import javax.inject.Inject;

public class MiniPlayerView extends RelativeLayout {

	/**
	 * Set by the inject adapter during Injector.inject, which must run before any use of this
	 * field.
	 */
	@Inject protected Bus eventBus;
    private Context context;
    private View view;
    private MainActivity activity;
    private FeedItem item;
    private ImageView iv_cover;
    private ImageView iv_playpaused;
    private ProgressBar iv_loading;
    private TextView tv_source;
    private TextView tv_title;
    private RelativeLayout rl_miniplayer;
    private boolean isAnimating = false;
    private boolean isOpen = false;
    private boolean isPlaying = false;
    private MiniPlayerListener listener;

    public MiniPlayerView(Context ctx) {
        super(ctx);
        context = ctx;
        // The context must be a MainActivity, or this cast throws ClassCastException; openPlayer
        // needs it to start PlayerActivity for a result.
        activity = (MainActivity) context;
        initializeView();
    }

    public MiniPlayerView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        context = ctx;
        activity = (MainActivity) context;
        initializeView();
    }

    private void initializeView() {
        // Injection comes first because register and onDetachedFromWindow both use eventBus.
        Injector.inject(this);
        // Registered on the bus from construction until the window goes, so setLoading and
        // setLoaded receive AudioLoading and AudioLoaded events.
        eventBus.register(this);
        
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as root, the layout is attached as children and inflate returns this view, so
        // view and this are the same object. Its layout params come from the parent and are cast
        // to RelativeLayout.LayoutParams, so the parent must be a RelativeLayout.
        view = inflater.inflate(R.layout.view_miniplayer, this);
        tv_source = (TextView) findViewById(R.id.tv_source);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_cover = (ImageView) findViewById(R.id.iv_cover);
        iv_playpaused = (ImageView) findViewById(R.id.iv_play_pause);
        iv_loading = (ProgressBar) findViewById(R.id.iv_loading);
        rl_miniplayer = (RelativeLayout) findViewById(R.id.rl_miniplayer);
        setClickListeners();
        setFonts();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The view leaves the bus with its window, so a destroyed activity's view gets no more
        // events.
        eventBus.unregister(this);
        super.onDetachedFromWindow();
    }

    public void toggleMiniPlayer() {
    	// isAnimating is true only between an animation's start and end callbacks, so a toggle
    	// during a slide is dropped.
    	if(!isAnimating) {
	        if(!isOpen)
	            openMiniPlayer(null);
	        else
	            closeMiniPlayer(null);
    	}
    }

    public void openMiniPlayer(final Callable<Boolean> callable) {
        if(!isOpen) {
            Animation slide = AnimationUtils.loadAnimation(view.getContext().getApplicationContext(),
                    R.anim.slide_up_from_bottom);
            slide.setAnimationListener(new Animation.AnimationListener() { 
                      public void onAnimationStart(Animation anim) { 
                    	  isAnimating = true;
                      } 
                      public void onAnimationRepeat(Animation anim) { 

                      } 
                      public void onAnimationEnd(Animation anim) { 
                          isAnimating = false;
                          isOpen = true;
                          view.clearAnimation();
                          // View animations move only the drawing. Clearing the animation and
                          // zeroing the bottom margin leaves the laid-out bar fully shown once
                          // fillAfter false drops the animated position.
                          RelativeLayout.LayoutParams lp = (LayoutParams) view.getLayoutParams();
                          lp.setMargins(0, 0, 0, 0);
                          view.setLayoutParams(lp);
                          // Failures in the callable go to ExceptionHandler and are not rethrown,
                          // and its Boolean result is ignored.
                          try {
                        	  if(callable != null)
                        		  callable.call();
                          } catch (Exception e) {
                              ExceptionHandler.handleException(e);
                          }
                      } 
            }); 
            slide.setFillEnabled(true);
            slide.setFillAfter(false);
            startAnimation(slide);
        }
    }

    public void closeMiniPlayer(final Callable<Boolean> callable) {
        if(isOpen) {
            RelativeLayout.LayoutParams lp = (LayoutParams) view.getLayoutParams();
            // The -75dp bottom margin is applied before the slide starts, so when the animation
            // ends without fillAfter the bar stays at that hidden layout position. Math.round
            // turns the converted float into whole pixels.
            lp.setMargins(0, 0, 0, Math.round(UIUtils.convertDpToPixel(-75, getContext())));
            view.setLayoutParams(lp); 
            Animation slide = AnimationUtils.loadAnimation(view.getContext().getApplicationContext(),
                    R.anim.slide_down_to_bottom);
            slide.setAnimationListener(new Animation.AnimationListener() {   
                      // Unlike in openMiniPlayer, the callable runs as the slide begins, not after
                      // it.
                      public void onAnimationStart(Animation anim) {
                    	  isAnimating = true;
	                      try {
	                    	  if(callable != null)
	                    		  callable.call();
	                      } catch (Exception e) {
	                          ExceptionHandler.handleException(e);
	                      }
                      } 
                      public void onAnimationRepeat(Animation anim) { 

                      } 
                      public void onAnimationEnd(Animation anim) { 
                          isAnimating = false;
                          isOpen = false;
                      } 
            }); 
            slide.setFillEnabled(true);
            slide.setFillAfter(false);
            startAnimation(slide);  
        }
    }
  
    private void setClickListeners() {
    	iv_playpaused.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The icon and isPlaying flip before the listener is told, so the button shows the
            	// new state even when no listener is set.
            	if(isPlaying) {
                    setPaused();
                    if(listener != null)
                    	listener.pauseClicked();
            	} else  {
                	setPlaying();
                	if(listener != null)
                		listener.playClicked();
            	}
            }
        });
    	
        rl_miniplayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayer();
            }
        });
        
        rl_miniplayer.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setMessage(R.string.audio_end_playback);
	
				alert.setPositiveButton(R.string.audio_ok, new 
				                        DialogInterface.OnClickListener() {
				            // Only confirming notifies the listener; the dialog closes itself
				            // after either button.
				            public void onClick(DialogInterface dialog, int whichButton) {
				                if(listener != null)
				                	listener.closeCalled();
				            }
				});
	
				alert.setNegativeButton(R.string.audio_cancel, new 
				                        DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int whichButton) {
				              // Canceled.
				            }
				});
	
				alert.show(); 
				return true;
			}
        });
    }
    
    public void openPlayer() {
		Intent intent = new Intent(context, PlayerActivity.class);
		// The result comes back to MainActivity's onActivityResult with request code 1004.
		activity.startActivityForResult(intent,
				1004);
    }

    private void setFonts() {
        tv_source.setTypeface(Constants.Font.ProximaNovaSemiBold(getContext()));
        tv_title.setTypeface(Constants.Font.ProximaNovaRegular(getContext()));
    }

    public void setItem(FeedItem item) {
        this.item = item;
        setAttributes();
    }

    private void setAttributes() {
        // A null item leaves the previous text and cover in place. Any source other than
        // SPI_PODCAST gets the player_ap cover.
        if(item != null){
            tv_source.setText(item.getSourceString());
            tv_title.setText(item.getTitle());
            tv_title.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            if(item.getSource() == FeedSource.SPI_PODCAST)
                iv_cover.setImageResource(R.drawable.player_spi);
            else
                iv_cover.setImageResource(R.drawable.player_ap);
        } 
    }

    /**
     * Only the icon and flag change here; unlike a button press, the listener is not called.
     */
    public void setPaused() {
        iv_playpaused.setImageResource(android.R.drawable.ic_media_play);
        isPlaying = false;
    }
    
    public void setPlaying() {
        iv_playpaused.setImageResource(android.R.drawable.ic_media_pause);
        isPlaying = true;
    }
	
	@Subscribe
	public void setLoading(AudioLoading audioLoading){
	    // Hiding the button while loading means play or pause cannot be pressed until AudioLoaded
	    // arrives. The event contents are unused.
	    iv_playpaused.setVisibility(View.GONE);
	    iv_loading.setVisibility(View.VISIBLE);
	}
	
	@Subscribe
	public void setLoaded(AudioLoaded audioLoaded){
	    iv_playpaused.setVisibility(View.VISIBLE);
	    iv_loading.setVisibility(View.GONE);
	}
    
    /**
     * Holds one listener at a time: a later call replaces it, and null turns the callbacks off.
     */
    public void setEventListener(MiniPlayerListener miniPlayerListener)
    {
    	this.listener = miniPlayerListener;
    }
    
    public interface MiniPlayerListener
    {
		public void closeCalled();
		public void playClicked();
		public void pauseClicked();
    }
}
