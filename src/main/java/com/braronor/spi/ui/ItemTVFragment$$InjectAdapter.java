/*
 * Creates and fills ItemTVFragment instances for the Dagger 1 object graph. attach looks up the
 * Bus binding through the linker. get and injectMembers then copy that binding's Bus into the
 * fragment's eventBus field, so attach has to run before either of them.
 */
package com.braronor.spi.ui;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ItemTVFragment$$InjectAdapter extends Binding<ItemTVFragment> implements Provider<ItemTVFragment>, MembersInjector<ItemTVFragment> {
  private Binding<Bus> eventBus;

  public ItemTVFragment$$InjectAdapter() {
    // The first key is for providing new fragments and the second is for injecting existing ones;
    // false means the binding is not a singleton.
    super("com.braronor.spi.ui.ItemTVFragment", "members/com.braronor.spi.ui.ItemTVFragment", false, ItemTVFragment.class);
  }

  @Override public void attach(Linker linker) {
    eventBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ItemTVFragment.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(eventBus);
  }

  @Override public ItemTVFragment get() {
    ItemTVFragment result = new ItemTVFragment();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ItemTVFragment object) {
    object.eventBus = eventBus.get();
  }

}
