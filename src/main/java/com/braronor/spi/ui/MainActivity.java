/*
 * Hosts the main screen: a slide-out menu that swaps content fragments, a mini audio player docked
 * under the content, and a set of favorite ids kept in preferences. onCreate wires the menu, the
 * action bar and a soft-keyboard detector, then shows the feed. It also starts a feed fetch and a
 * repeating alarm, and binds and starts the audio service when the application holds no service
 * reference. When the bus reports the connected service, the last played track is restored, and
 * while the activity is resumed a handler polls the service every second to keep the player's
 * state and item current. Favorites are read on create and start, changed through bus events, and
 * written back as a JSON array.
 */
package com.braronor.spi.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.braronor.spi.R;
import com.braronor.spi.SPIApplication;
import com.braronor.spi.model.CloseMiniPlayer;
import com.braronor.spi.model.FavoriteListUpdated;
import com.braronor.spi.model.FeedItem;
import com.braronor.spi.model.KeyboardDown;
import com.braronor.spi.model.KeyboardUp;
import com.braronor.spi.model.PausePlayer;
import com.braronor.spi.model.UpdateFavorite;
import com.braronor.spi.service.AudioService;
import com.braronor.spi.service.FeedReceiver;
import com.braronor.spi.service.FeedService;
import com.braronor.spi.ui.basement.BasementMenu;
import com.braronor.spi.ui.basement.BasementMenuItem;
import com.braronor.spi.ui.basement.BasementMenuLink;
import com.braronor.spi.ui.settings.SettingsFragment;
import com.braronor.spi.ui.view.MiniPlayerView;
import com.braronor.spi.util.ExceptionHandler;
import com.braronor.spi.util.UIUtils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as the click listener for every menu item and link, and as the listener for the mini
 * player's close, play and pause buttons.
 */
public class MainActivity extends SPIFragmentActivity implements View.OnClickListener, MiniPlayerView.MiniPlayerListener {
	private SPIApplication application;
	private BasementMenu basementMenu;

	private BasementMenuItem itemFeed;
	private BasementMenuItem itemFavorites;
	private BasementMenuItem itemAbout;
	private BasementMenuItem itemResources;
	private BasementMenuItem itemSettings;

	private BasementMenuLink linkSpi;
	private BasementMenuLink linkAp;
	private BasementMenuLink linkTwitter;
	private BasementMenuLink linkFb;
	private BasementMenuLink linkGplus;

	private String currentItem;
	/**
	 * Set before BrowserFragment is shown and exposed through getCurrentLink; for a PDF it holds
	 * the embedded-viewer form rather than the raw URL.
	 */
	private String currentLink;

    protected Activity activity;

	@Inject
	protected SharedPreferences preferences;

	@Inject
	Bus eventBus;

	private MiniPlayerView miniPlayer;
	/**
	 * Captured when the audio service connects. While it is still -1, any position the service
	 * reports differs from it, so the poll resets the shown item on every tick.
	 */
	private int trackPosition = -1;
	
	/**
	 * Created with the activity, so it posts to the main thread; it drives the one-second poll,
	 * and onPause removes pending posts.
	 */
	Handler miniPlayerHandler = new Handler();

	/**
	 * Mirrors the "isMiniPlayerOpen" preference and changes only inside the callbacks handed to
	 * the mini player view.
	 */
	private boolean isMiniPlayerOpen = false;
    private boolean isKeyboardOpen = false;

	/**
	 * Replaced by a fresh set on each readFavorites, so changes must go through updateFavorite to
	 * reach preferences.
	 */
	private HashSet<String> favorites;

    /**
     * Dims the status bar while the menu is open and restores it when the menu closes.
     */
    private BasementMenu.OnMenuListener menuListener = new BasementMenu.OnMenuListener() {
        @Override
        public void openMenu() {
            hideStatusBar();
        }

        @Override
        public void closeMenu() {
            showStatusBar();
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which is why this runs ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		activity = this;

		this.application = SPIApplication.getInstance();
		
		isMiniPlayerOpen = false;
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);  
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		miniPlayer = (MiniPlayerView) findViewById(R.id.mini_player);
		miniPlayer.setEventListener(this);

        // Detect the soft keyboard by comparing the root view height with the layout height
        final View activityRootView = findViewById(R.id.main_layout);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                // A root-to-layout height difference above 100dp is treated as the keyboard being
                // up. The flag makes KeyboardUp and KeyboardDown post once per change, not on
                // every layout pass.
                if (heightDiff > UIUtils.convertDpToPixel(100, activity)) {
                    if (!isKeyboardOpen) {
                        eventBus.post(new KeyboardUp());
                    }
                    isKeyboardOpen = true;
                } else {
                    if (isKeyboardOpen) {
                        eventBus.post(new KeyboardDown());
                    }

                    isKeyboardOpen = false;
                }
            }
        });

		// The menu must exist before changeFragment, because changeFragment clears the menu's
		// ignored-view list.
		setUpMenu();
		setUpActionBar();

		changeFragment(new FeedFragment());
		
		// Fetches the feed now; the alarm repeats the fetch every two hours after that.
		updateFeed();
		startFeedAlarm();

        // Allow WebView debugging on debuggable builds
        if (Build.VERSION.SDK_INT >= 19) {
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) { WebView.setWebContentsDebuggingEnabled(true); }
        }

		// Binding with BIND_AUTO_CREATE creates the service, and startService keeps it running
		// apart from the binding until stopService is called in onDestroy.
		if(application.getAudioService() == null){      
			application.setPlayIntent(new Intent(getApplicationContext(), AudioService.class)); 

			bindService(application.getPlayIntent(), application.getAudioConnection(), Context.BIND_AUTO_CREATE);
			startService(application.getPlayIntent());  
		}

		readFavorites();
	}

    @Override
    public void onResume() {
        super.onResume();

        if (SPIApplication.getAudioService() != null) SPIApplication.getAudioService().removeNotification();

        // Starts the one-second poll, which reposts itself until onPause removes it.
        updateMiniPlayerStatus();
    }

	@Override
	public void onPause(){
		super.onPause();

		if (miniPlayerHandler != null) miniPlayerHandler.removeCallbacks(run);
	}

	@Override
	protected void onStart(){
		super.onStart();

		// Reloads favorites whenever the activity becomes visible, discarding the in-memory set.
		readFavorites();
	}

	@Override
	protected void onDestroy(){
		// Stops playback, stops and unbinds the service, and clears the application's reference so
		// the next onCreate binds again. stop and unbind are wrapped, so a failure goes to
		// ExceptionHandler without skipping the rest of the teardown.
		if(application != null){

			try {
				application.getAudioService().stop();
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}

			stopService(application.getPlayIntent());
			application.setAudioService(null);

			try {
				unbindService(application.getAudioConnection());
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
		super.onDestroy();
	}

	//Menu stuff
	private void setUpMenu() {
		// Every item and link is added to direction 0, and direction 1 swipes are disabled, so the
		// menu opens from one side only. Feed is marked active to match the fragment shown in
		// onCreate.
		basementMenu = new BasementMenu(this);
		basementMenu.setBackground(R.drawable.basement_background);
		basementMenu.attachToActivity(this);

        basementMenu.setMenuListener(menuListener);

		basementMenu.setScaleValue(0.6f);

		itemFeed = new BasementMenuItem(this, R.drawable.basement_feed, getString(R.string.menu_feed));
		itemFavorites = new BasementMenuItem(this, R.drawable.basement_favorites, getString(R.string.menu_favorites));
		itemAbout = new BasementMenuItem(this, R.drawable.basement_user, getString(R.string.menu_about));
		itemResources = new BasementMenuItem(this, R.drawable.basement_portfolio, getString(R.string.menu_resources));
		itemSettings = new BasementMenuItem(this, R.drawable.basement_settings, getString(R.string.menu_settings));

		linkSpi = new BasementMenuLink(this, getString(R.string.menu_link_spi));
		linkAp = new BasementMenuLink(this, getString(R.string.menu_link_ap));
		linkTwitter = new BasementMenuLink(this, getString(R.string.menu_link_twitter));
		linkFb = new BasementMenuLink(this, getString(R.string.menu_link_facebook));
		linkGplus = new BasementMenuLink(this, getString(R.string.menu_link_gplus));

		itemFeed.setOnClickListener(this);
		itemFavorites.setOnClickListener(this);
		itemAbout.setOnClickListener(this);
		itemResources.setOnClickListener(this);
		itemSettings.setOnClickListener(this);

		linkSpi.setOnClickListener(this);
		linkAp.setOnClickListener(this);
		linkTwitter.setOnClickListener(this);
		linkFb.setOnClickListener(this);
		linkGplus.setOnClickListener(this);

		basementMenu.addMenuItem(itemFeed, 0);
		basementMenu.addMenuItem(itemFavorites, 0);
		basementMenu.addMenuItem(itemAbout, 0);
		basementMenu.addMenuItem(itemResources, 0);
		basementMenu.addMenuItem(itemSettings, 0);

		basementMenu.addMenuLink(linkSpi, 0);
		basementMenu.addMenuLink(linkAp, 0);
		basementMenu.addMenuLink(linkTwitter, 0);
		basementMenu.addMenuLink(linkFb, 0);
		basementMenu.addMenuLink(linkGplus, 0);
		basementMenu.setLinkHeader(getString(R.string.menu_link_header).toUpperCase(), 0);

		basementMenu.setSwipeDirectionDisable(1);

		basementMenu.setActiveMenuItem(itemFeed);

	}

	@Override
	public void setUpActionBar(){
		super.setUpActionBar();

		// The left button opens the menu, and tapping the title asks the current screen to scroll
		// to the top.
		ImageView leftActionButton = (ImageView) findViewById(R.id.leftButton);
		leftActionButton.setImageResource(R.drawable.burger);
		leftActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				basementMenu.openMenu(0);
			}
		});

		TextView title = (TextView) findViewById(R.id.title);

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToTop();
            }
        });
	}

    public void setActionBarVisible(boolean visible){
        if (visible) getSupportActionBar().show();
        else getSupportActionBar().hide();
    }
    
    public void scrollToTop(){
        // Posts a bare Integer; the bus delivers it only to subscribers whose parameter type is
        // Integer.
        eventBus.post(1005);
    }

	//Feed stuff
	public void startFeedAlarm(){
		// Sets a repeating wake-up broadcast to FeedReceiver that first fires two hours from now
		// and repeats every two hours (2*60*60*1000 = 7,200,000 ms). Request code 1002 with flags
		// 0 yields a matching PendingIntent on each call, so running this from every onCreate
		// replaces the existing alarm instead of adding a second one.
		Intent intent = new Intent(this, FeedReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1002, intent, 0);

		AlarmManager alarmManager = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);

		long start = System.currentTimeMillis() + 2 * 60 * 60 * 1000;
		long interval = 2 * 60 * 60 * 1000;

		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, start, interval, pendingIntent);
	}

	public void updateFeed(){
		Intent service = new Intent(this, FeedService.class);
		startService(service);
	}

	public void reloadAudioToLastPlayed(){
		// Restores only when a last-played guid exists and the player was open when last saved.
		// The playlist is every audio item from that track's source, the saved position is queued,
		// and then the player opens.
		String guid = preferences.getString("lastPlayedTrack", null);

		if(guid != null && preferences.getBoolean("isMiniPlayerOpen", false)){
			FeedItem item = getFeedController().getFeedItem(guid);
			int position = preferences.getInt("lastPlayedPosition", 0);

			List<FeedItem> items = getFeedController().getAllAudioFeedItems(item.getSource());

			application.getAudioService().setItems(items);
			application.getAudioService().setTrack(item);
			application.getAudioService().queueTrack(position);

			openMiniPlayer();
		}
	}

	// Fragmentstuff
	public void changeFragment(Fragment targetFragment){
		basementMenu.clearIgnoredViewList();

		// Uses replace without the back stack, so switching screens from the menu leaves nothing
		// for Back to pop.
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.container, targetFragment, "fragment")
		.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
		.commit();
	}

	public void changeFragmentSlide(Fragment targetFragment){
		basementMenu.clearIgnoredViewList();

		// Unlike changeFragment, this pushes the transaction on the back stack, so Back returns to
		// the previous screen with the reverse slide animations.
		getSupportFragmentManager()
		.beginTransaction()
		.setCustomAnimations(R.animator.activity_transition_slide_in_from_right,
				R.animator.activity_transition_slide_out_to_left,
				R.animator.activity_transition_slide_in_from_left,
				R.animator.activity_transition_slide_out_to_right )
				.replace(R.id.container, targetFragment, "fragment")
				.addToBackStack(null)
				.commit();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the menu's dispatcher, and its return value is what the activity
		// reports.
		return basementMenu.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View view) {
		// Matches by view identity against the fields built in setUpMenu. The menu closes after
		// every branch, link clicks included.
		if(view == itemFeed){
			goToFeedFragment();
		} else if(view == itemFavorites){
			basementMenu.setActiveMenuItem(itemFavorites);
			Bundle bundle = new Bundle();

			bundle.putBoolean("favoritesFeed", true);

			FeedFragment feedFragment = new FeedFragment();
			feedFragment.setArguments(bundle);
			
			changeFragment(feedFragment);
		} else if(view == itemAbout){
			basementMenu.setActiveMenuItem(itemAbout);
			changeFragment(new AboutFragment());
		} else if(view == itemResources){
			basementMenu.setActiveMenuItem(itemResources);
			changeFragment(new ResourcesFragment());
		} else if(view == itemSettings){
			basementMenu.setActiveMenuItem(itemSettings);
			changeFragment(new SettingsFragment());
		} else if(view == linkSpi){
			openLink("http://www.blog-site.example/");
		} else if (view == linkAp){
			openLink("http://www.blog-site.example/questions/");
		} else if(view == linkTwitter){
			openLink("https://twitter.com/sample_author");
		} else if(view == linkFb){
			openLink("http://www.facebook.com/sample_blog");
		} else if(view == linkGplus){
			openLink("https://www.google.com/+SampleAuthor");
		}
		basementMenu.closeMenu();
	}

	public void goToFeedFragment(){		
		basementMenu.setActiveMenuItem(itemFeed);
		
		Bundle bundle = new Bundle();
		// With favoritesFeed false, the same FeedFragment that the favorites item opens with true.
		bundle.putBoolean("favoritesFeed", false);
		
		FeedFragment feedFragment = new FeedFragment();
		feedFragment.setArguments(bundle);
		
		changeFragment(feedFragment);
	}

	/**
	 * Routes by URL ending. .mp3 goes to an external audio handler, and .mp4 or .3gp to a video
	 * handler. Anything else opens BrowserFragment when "inAppBrowser" is true (the default),
	 * otherwise an external viewer. A URL with the checked prefix does nothing beyond setting
	 * currentLink.
	 */
	public void openLink(String url){
		currentLink = url;

		if(!url.startsWith("http://file://www.youtube.com")){
			// For example, ".../paper.pdf" with the in-app browser on sets currentLink to the
			// viewer prefix plus that URL, and BrowserFragment slides in. With the in-app browser
			// off, the external intent still receives the raw URL.
			if(url.endsWith(".pdf")){
				currentLink = "http://docs.google.com/gview?embedded=true&url=" + url;
			}

			if(url.endsWith(".mp3")){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "audio/*");
				startActivity(intent);
			} else if(url.endsWith(".mp4") || url.endsWith(".3gp")){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "video/*");
				startActivity(intent);
			} else {

				if(preferences.getBoolean("inAppBrowser", true)){
					changeFragmentSlide(new BrowserFragment());
				} else {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				}
			}
		}
	}

	public BasementMenu getBasementMenu(){
		return basementMenu;
	}

	public void setCurrentItem(String guid){
		this.currentItem = guid;
	}
	
	public String getCurrentItem(){
		return this.currentItem;
	}

	public String getCurrentLink(){
		return this.currentLink;
	}

	private void hideStatusBar(){
		// Below API 16, the fullscreen window flag hides the bar; from API 16 on, low-profile mode
		// dims the system bars instead.
		if(Build.VERSION.SDK_INT < 16){
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);		
		} else {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	private void showStatusBar(){

		// Reverses hideStatusBar by clearing the fullscreen flag or resetting system UI
		// visibility.
		if(Build.VERSION.SDK_INT < 16){
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
		} else {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	// Audio service stuff
	public void openMiniPlayer(){
		// Does nothing until a service is bound. The callback pads the content 60dp at the bottom
		// so the player does not cover it, and saves the open state that reloadAudioToLastPlayed
		// checks.
		if(application.getAudioService() != null){
			miniPlayer.setItem(feedController.getFeedItem(application.getAudioService().getGuid()));

			miniPlayer.openMiniPlayer(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					findViewById(R.id.container).setPadding(0, 0, 0, (int) UIUtils.convertDpToPixel(60, activity));
					isMiniPlayerOpen = true;

					preferences.edit().putBoolean("isMiniPlayerOpen", true).apply();
					return null;
				}
			});
		}
	}

	public void closeMiniPlayer(){
		// Undoes openMiniPlayer's padding and clears both the field and the saved open state.
		miniPlayer.closeMiniPlayer(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				findViewById(R.id.container).setPadding(0, 0, 0, 0);
				isMiniPlayerOpen = false;

				preferences.edit().putBoolean("isMiniPlayerOpen", false).apply();
				return null;
			}
		});
	}
	
	public boolean isMiniPlayerOpen(){
		return isMiniPlayerOpen;
	}
	
	public void pauseMiniPlayer(){
		miniPlayer.setPaused();
	}
	
	public void playMiniPlayer(){
		miniPlayer.setPlaying();
	}


	@Override
	public void closeCalled() {
		// The close button stops playback as well as hiding the player.
		application.getAudioService().stop();
		closeMiniPlayer();
	}


	@Override
	public void playClicked() {
		application.start();
	}


	@Override
	public void pauseClicked() {
		application.pause();
	}
	
	@Subscribe
	public void audioServiceConnected(AudioService audioService) {
		// Runs when the bus reports the connected service. It restores the last track first, then
		// records the position the poll compares against.
		reloadAudioToLastPlayed();
		
		if(miniPlayer != null){
			trackPosition = application.getAudioService().getTrackPosition();
		}
	}
	
	@Subscribe
	public void pausePlayer(PausePlayer pausePlayer){
		application.pause();
	}
	
	Runnable run = new Runnable() {
		
		@Override
		public void run() {
			updateMiniPlayerStatus();
		}
	};
	
	/**
	 * Acts only while the player is open and a service exists, but always reposts itself a second
	 * later. A service that is neither prepared nor holding a track source closes the player. Only
	 * a prepared service that is not playing shows paused; an unprepared one shows the playing
	 * state.
	 */
	public void updateMiniPlayerStatus(){
		if(isMiniPlayerOpen && miniPlayer != null){
			if(application.getAudioService() != null){
				if(!application.getAudioService().isPrepared()){
					if(application.getAudioService().getTrackSource() == null){
						closeMiniPlayer();
					}
				}
				
				if(application.getAudioService().isPlaying()){
					miniPlayer.setPlaying();
				} else {
					if(application.getAudioService().isPrepared()){
						miniPlayer.setPaused();	
					} else {
						miniPlayer.setPlaying();
					}
				}
				
				if(trackPosition != application.getAudioService().getTrackPosition()){
					miniPlayer.setItem(feedController.getFeedItem(application.getAudioService().getGuid()));
				}
			} 
		} 
		miniPlayerHandler.postDelayed(run, 1000);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only a RESULT_OK result for request code 1004 is read; a true "result" extra closes the
	    // player.
	    if (requestCode == 1004) { 
	        if(resultCode == RESULT_OK){      
	            boolean close = data.getBooleanExtra("result", false);
	            if(close) closeMiniPlayer();
	        }
	    }
	}
	
	@Subscribe
	public void closeMiniPlayerCalled(CloseMiniPlayer closeMiniPlayer){
		closeMiniPlayer();
	}
	
	@Subscribe
	public void updateFavorite(UpdateFavorite updateFavorite){
		// Adding an id that is already present, or removing one that is absent, leaves the set
		// unchanged, but the set is still written and FavoriteListUpdated is still posted.
		if(updateFavorite.isRemove()) favorites.remove(updateFavorite.getId());
		else favorites.add(updateFavorite.getId());
		
		writeFavorites();
		
		eventBus.post(new FavoriteListUpdated(updateFavorite.getId(), updateFavorite.isRemove()));
	}
	
	private void writeFavorites(){	
		// Gson writes the set as a JSON array of strings, the format readFavorites parses. commit
		// writes synchronously, unlike the apply calls used for the player flag.
		Gson gson = new Gson();
		String serializedMap = gson.toJson(favorites);
	    preferences.edit().putString("favorites", serializedMap).commit();
	}
	
	private void readFavorites(){
		Gson gson = new Gson();
		String json = preferences.getString("favorites", "");
		
		// A fresh set each time, so a parse failure leaves no favorites. optString turns
		// non-string entries into their string form.
		favorites = new HashSet<String>();

		if(json != null) {
			try {

				JSONArray jsonArray = new JSONArray(json);
				for (int i = 0; i < jsonArray.length(); i++) {
						String url = jsonArray.optString(i);
						favorites.add(url);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	public class MapWrapper {

	    /**
	     * Holds a map of string keys to boolean values, reached only through the getter and setter
	     * below.
	     */
	    private HashMap<String, Boolean> myMap;

	    public HashMap<String, Boolean> getMap() {
	        return myMap;
	    }

	    public void setMap(HashMap<String, Boolean> map) {
	        myMap = map;
	    }
	}
	
	/**
	 * Returns the set object itself, not a copy. readFavorites swaps in a new set, so a reference
	 * held across onStart goes stale.
	 */
	public HashSet<String> getFavorites(){
		return this.favorites;
	}

	@Override
	public void onBackPressed() {
		// With nothing on the back stack, Back moves the task to the background instead of
		// finishing the activity, so onDestroy does not run and the service keeps going.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			super.onBackPressed();
		}
        else {
            moveTaskToBack(true);
        }
	}
}
