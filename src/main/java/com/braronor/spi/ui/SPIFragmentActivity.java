/*
 * Base activity for the app's screens that wires shared services into each screen. onCreate starts
 * crash reporting, runs dependency injection and view injection, and stores a FeedController in a
 * static field that all screens share. onStart and onStop open and close an analytics session and
 * register or unregister the screen with the event bus. When the application leaves the
 * foreground, onStop also shows or removes the playback notification depending on whether audio is
 * playing. setContentView repeats view injection so that subclasses which set their layout after
 * super.onCreate still get their fields.
 */
package com.braronor.spi.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import butterknife.Views;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.braronor.spi.Injector;
import com.braronor.spi.R;
import com.braronor.spi.SPIApplication;
import com.braronor.spi.SPILifecycleHandler;
import com.braronor.spi.controller.FeedController;
import com.braronor.spi.core.Constants;
import com.braronor.spi.core.DatabaseHelper;
import com.braronor.spi.core.DatabaseHelperProvider;
import com.braronor.spi.core.FeedControllerProvider;
import com.braronor.spi.service.AudioService;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class SPIFragmentActivity extends ActionBarActivity {
	/**
	 * {@link Bus} instance this activity registers with while started.
	 */
	@Inject protected Bus eventBus;

	/**
	 * Database connection manager.
	 */
	protected DatabaseHelper databaseHelper = null;
	
	/**
	 * Static, so it holds whichever controller the most recent onCreate fetched.
	 */
	protected static FeedController feedController = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Crashlytics.start(this);

		// Must run before onStart, which calls eventBus.register.
		Injector.inject(this);
		
		// hook up injected views
		Views.inject(this);
		
		feedController = getFeedController();
	}



	@Override
	protected void onDestroy() {
		if (databaseHelper != null) {
			// Runs only if a subclass stored a helper in databaseHelper, and nulls the field so
			// the release happens once.
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		// Injecting again after the layout is set fills view fields that the earlier injection in
		// onCreate could not find.
		Views.inject(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		eventBus.register(this);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		eventBus.unregister(this);
		// Notification handling runs only when the whole application is in the background, not
		// when switching between screens.
		if (!SPILifecycleHandler.isApplicationInForeground()) {
			AudioService audioService = SPIApplication.getAudioService();
			if (audioService != null) {
				if (audioService.isPlaying()) {
					audioService.setNotification();		
				} else {
					audioService.removeNotification();
				}
			}
		}
		super.onStop();
	}
	
	protected DatabaseHelper getHelper() {
		return DatabaseHelperProvider.getInstance(this);
	}
	
	protected FeedController getFeedController() {
		return FeedControllerProvider.getInstance(getHelper());
	}
	
	protected void setUpActionBar() {
		getSupportActionBar().setCustomView(R.layout.actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// Looks the title up in the activity's view tree after the custom action bar layout is
		// set.
		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(Constants.Font.ProximaNovaSemiBold(this));
	}

	public void setActionBarTitle(String title) {
		// Needs setUpActionBar first, since the title text view comes from the custom view it
		// installs.
		getSupportActionBar().setTitle(title);
		((TextView)getSupportActionBar().getCustomView().findViewById(R.id.title)).setText(title);
	}
}
