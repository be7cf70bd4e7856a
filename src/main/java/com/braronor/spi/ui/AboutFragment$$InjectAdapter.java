/*
 * Supplies AboutFragment instances to Dagger and fills in their event bus field. The linker calls
 * attach first to resolve the Bus binding, and getDependencies then reports that binding. After
 * that, get or injectMembers reads a bus from the binding and writes it straight into the
 * fragment's field.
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
public final class AboutFragment$$InjectAdapter extends Binding<AboutFragment> implements Provider<AboutFragment>, MembersInjector<AboutFragment> {
  private Binding<Bus> eventBus;

  public AboutFragment$$InjectAdapter() {
    // The first key is used for provision and the second for members injection. Passing false
    // leaves the binding unscoped, so each get builds a new fragment.
    super("com.braronor.spi.ui.AboutFragment", "members/com.braronor.spi.ui.AboutFragment", false,
        AboutFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    eventBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AboutFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(eventBus);
  }

  @Override
  public AboutFragment get() {
    AboutFragment result = new AboutFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AboutFragment object) {
    object.eventBus = eventBus.get();
  }

}
