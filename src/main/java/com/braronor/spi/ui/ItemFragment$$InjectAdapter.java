/*
 * Creates ItemFragment objects with the no-argument constructor and fills their eventBus field
 * from the Bus binding that the linker supplies. attach must run before get or injectMembers,
 * because eventBus stays null until then.
 */
package com.braronor.spi.ui;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates {@link ItemFragment} instances and injects
 * their {@code @Inject}-annotated fields.
 */
public final class ItemFragment$$InjectAdapter extends Binding<ItemFragment> implements Provider<ItemFragment>, MembersInjector<ItemFragment> {
  private Binding<com.squareup.otto.Bus> eventBus;

  public ItemFragment$$InjectAdapter() {
    // The arguments are the provide key, the members key, false for not singleton, and the class,
    // so every get call builds a new fragment.
    super("com.braronor.spi.ui.ItemFragment", "members/com.braronor.spi.ui.ItemFragment", false, ItemFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    eventBus = (Binding<com.squareup.otto.Bus>) linker.requestBinding("com.squareup.otto.Bus", ItemFragment.class, getClass().getClassLoader());
  }

  /**
   * Adds the bindings needed to inject the members of this class.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the members set is filled, because the constructor takes no parameters and getBindings
    // receives nothing.
    injectMembersBindings.add(eventBus);
  }

  /**
   * Returns an instance of the injectable class, with injectable members
   * supplied according to the contract described in {@link Provider}.
   */
  @Override
  public ItemFragment get() {
    ItemFragment result = new ItemFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract described in {@link Provider}.
   */
  @Override
  public void injectMembers(ItemFragment object) {
    // Each injection asks the Bus binding again, so the field gets whatever that binding provides
    // at that moment.
    object.eventBus = eventBus.get();
  }

}
