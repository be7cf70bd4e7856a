/*
 * Lets Dagger fill MiniPlayerView's injected Bus field. attach must run first to resolve the Bus
 * binding by its key, and injectMembers then copies that binding's instance into the view. The
 * binding has no provider key and is not a singleton, so it only injects members.
 */
package com.braronor.spi.ui.view;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class MiniPlayerView$$InjectAdapter extends Binding<MiniPlayerView>
    implements MembersInjector<MiniPlayerView> {

  private Binding<Bus> eventBus;

  public MiniPlayerView$$InjectAdapter() {
    super(null, "members/com.braronor.spi.ui.view.MiniPlayerView", false,
        MiniPlayerView.class);
  }

  /**
   * Used internally to link bindings/providers together.
   */
  @Override public void attach(Linker linker) {
    eventBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus",
        MiniPlayerView.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    injectMembers.add(eventBus);
  }

  @Override public void injectMembers(MiniPlayerView object) {
    object.eventBus = eventBus.get();
  }

}
