/*
 * Gives Dagger a description of SPIModule that it can use at runtime without reflection: the
 * classes it may inject, its module flags, and one binding that supplies the event bus.
 * getBindings registers that binding under the Bus type's key. Each lookup through the binding
 * calls back into the module instance that was passed to getBindings.
 */
package com.braronor.spi;

import com.squareup.otto.Bus;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class SPIModule$$ModuleAdapter extends ModuleAdapter<SPIModule> {
  /**
   * Each entry is a members-injection key: "members/" followed by the name of a class listed in
   * the module's injects.
   */
  private static final String[] INJECTS = { "members/com.braronor.spi.SPIApplication", "members/com.braronor.spi.ui.FeedFragment", "members/com.braronor.spi.service.FeedReceiver", "members/com.braronor.spi.service.FeedService", "members/com.braronor.spi.service.ProcessFeed", "members/com.braronor.spi.service.AudioService", "members/com.braronor.spi.ui.IntroActivity", "members/com.braronor.spi.ui.EpisodeInfoActivity", "members/com.braronor.spi.ui.EpisodeListActivity", "members/com.braronor.spi.ui.ItemFragment", "members/com.braronor.spi.ui.ItemTVFragment", "members/com.braronor.spi.ui.MainActivity", "members/com.braronor.spi.ui.AboutFragment", "members/com.braronor.spi.ui.PlayerActivity", "members/com.braronor.spi.ui.ResourcesFragment", "members/com.braronor.spi.ui.settings.SettingsFragment", "members/com.braronor.spi.ui.adapter.SettingsItemAdapter", "members/com.braronor.spi.ui.settings.SettingsEmailSignupFragment", "members/com.braronor.spi.ui.BrowserFragment", "members/com.braronor.spi.ui.view.FilterView", "members/com.braronor.spi.ui.view.StarView", "members/com.braronor.spi.ui.tv.VideoPlayerFragment", "members/com.braronor.spi.ui.view.MiniPlayerView" };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public SPIModule$$ModuleAdapter() {
    // Arguments in order are the module class, injects, static injections, overrides false,
    // includes, complete false and library true, matching the @Module attributes.
    super(com.braronor.spi.SPIModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override
  public com.braronor.spi.SPIModule newModule() {
    return new com.braronor.spi.SPIModule();
  }

  @Override
  public void getBindings(BindingsGroup map,
      com.braronor.spi.SPIModule module) {
    map.contributeProvidesBinding("com.squareup.otto.Bus", new ProvideOttoBusProvidesAdapter(module));
  }
  public static final class ProvideOttoBusProvidesAdapter extends ProvidesBinding<Bus>
      implements Provider<Bus> {
    private final com.braronor.spi.SPIModule module;

    public ProvideOttoBusProvidesAdapter(com.braronor.spi.SPIModule module) {
      // Passes the key, a singleton flag set to match @Singleton on the provider method, and then
      // the module and method names that describe the binding.
      super("com.squareup.otto.Bus", true, "com.braronor.spi.SPIModule", "provideOttoBus");
      this.module = module;
      // Marks the binding as a library binding, so Dagger does not report it when nothing in the
      // graph uses it.
      setLibrary(true);
    }

    @Override
    public Bus get() {
      return module.provideOttoBus();
    }
  }
}
