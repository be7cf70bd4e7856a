/*
 * Declares the app's main Dagger module. It lists the activities, fragments, services, receiver,
 * views and adapter that may receive injected members, and it provides the event bus handed to
 * anything that asks for a Bus. The module is marked incomplete and a library. Incomplete lets it
 * rely on bindings from other modules, and library lets it hold bindings that nothing uses.
 */
package com.braronor.spi;

import com.braronor.spi.core.PostFromAnyThreadBus;
import com.braronor.spi.service.AudioService;
import com.braronor.spi.service.FeedReceiver;
import com.braronor.spi.service.FeedService;
import com.braronor.spi.service.ProcessFeed;
import com.braronor.spi.ui.AboutFragment;
import com.braronor.spi.ui.BrowserFragment;
import com.braronor.spi.ui.EpisodeInfoActivity;
import com.braronor.spi.ui.EpisodeListActivity;
import com.braronor.spi.ui.FeedFragment;
import com.braronor.spi.ui.IntroActivity;
import com.braronor.spi.ui.ItemFragment;
import com.braronor.spi.ui.ItemTVFragment;
import com.braronor.spi.ui.MainActivity;
import com.braronor.spi.ui.PlayerActivity;
import com.braronor.spi.ui.ResourcesFragment;
import com.braronor.spi.ui.adapter.SettingsItemAdapter;
import com.braronor.spi.ui.settings.SettingsEmailSignupFragment;
import com.braronor.spi.ui.settings.SettingsFragment;
import com.braronor.spi.ui.tv.VideoPlayerFragment;
import com.braronor.spi.ui.view.FilterView;
import com.braronor.spi.ui.view.MiniPlayerView;
import com.braronor.spi.ui.view.StarView;
import com.squareup.otto.Bus;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module(
    injects = {
        SPIApplication.class,
        FeedFragment.class,
        FeedReceiver.class,
        FeedService.class,
        ProcessFeed.class,
        AudioService.class,
        IntroActivity.class,
        EpisodeInfoActivity.class,
        EpisodeListActivity.class,
        ItemFragment.class,
        ItemTVFragment.class,
        MainActivity.class,
        AboutFragment.class,
        PlayerActivity.class,
        ResourcesFragment.class,
        SettingsFragment.class,
        SettingsItemAdapter.class,
        SettingsEmailSignupFragment.class,
        BrowserFragment.class,
        FilterView.class,
        StarView.class,
        VideoPlayerFragment.class,
        MiniPlayerView.class
    },
    complete = false,
    library = true
)
public class SPIModule {

    // @Singleton makes the graph build this once and hand the same bus to every injection. Callers
    // see it only through the Bus type, so they need no change if a different Bus subclass is
    // returned here.
    @Provides @Singleton Bus provideOttoBus() {
        return new PostFromAnyThreadBus();
    }
}
