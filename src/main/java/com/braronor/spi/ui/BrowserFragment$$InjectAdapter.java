/*
 * Lets Dagger create BrowserFragment objects and set their bus field. Once attach has asked the
 * linker for the Bus binding, getDependencies lists that binding as a members-injection
 * dependency. get then builds a fragment and passes it through injectMembers, which copies in a
 * bus from the binding.
 */
package com.braronor.spi.ui;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that's both a Binding and a MembersInjector. This implementation is optimized for field injections, writing the values directly to
 * the underlying field.
 */
public final class BrowserFragment$$InjectAdapter extends Binding<BrowserFragment> implements Provider<BrowserFragment>, MembersInjector<BrowserFragment> {
  private Binding<Bus> eventBus;

  public BrowserFragment$$InjectAdapter() {
    // The boolean false marks this binding as unscoped, so every call to get returns a fresh
    // fragment instead of a shared one.
    super("com.braronor.spi.ui.BrowserFragment", "members/com.braronor.spi.ui.BrowserFragment", false,
        BrowserFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    eventBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", BrowserFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(eventBus);
  }

  @Override
  public BrowserFragment get() {
    BrowserFragment result = new BrowserFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BrowserFragment object) {
    object.eventBus = eventBus.get();
  }

}
