/*
 * Fills StarView's injected bus field for Dagger. attach resolves the Bus binding through the
 * linker, getDependencies reports it as a members dependency, and injectMembers, valid only after
 * attach, assigns that binding's instance to the view.
 */
package com.braronor.spi.ui.view;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class StarView$$InjectAdapter extends Binding<StarView>
    implements MembersInjector<StarView> {

  private Binding<Bus> bus;

  public StarView$$InjectAdapter() {
    super(null, "members/com.braronor.spi.ui.view.StarView", false,
        StarView.class);
  }

  /**
   * Used internally to link bindings/providers together.
   */
  @Override public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus",
        StarView.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    injectMembers.add(bus);
  }

  /**
   * Each call overwrites the field with whatever the Bus binding returns.
   */
  @Override public void injectMembers(StarView object) {
    object.bus = bus.get();
  }

}
