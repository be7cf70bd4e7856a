/*
 * Dagger module built around a Context that supplies the application context under the
 * ForApplication qualifier and the default SharedPreferences derived from it.
 */
package com.braronor.spi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Provides the application context and the default shared preferences.
 */
@Module(
    complete = false,
    library = true
)
public class AndroidModule {

    private final Context context;

    public AndroidModule(Context context) {
        // Keeping only the application context means an activity passed in is not held by the
        // graph.
        this.context = context.getApplicationContext();
    }

    @Provides @Singleton @ForApplication Context provideApplicationContext() {
        return context;
    }

    @Provides @Singleton SharedPreferences provideSharedPreferences(@ForApplication Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
