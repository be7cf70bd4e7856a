/*
 * Dagger binding that builds MainActivity instances and fills their injected fields. attach
 * resolves bindings for the bus, the preferences and the superclass's members through the linker.
 * get and injectMembers then copy the resolved values into the activity.
 */
package com.braronor.spi.ui;

import android.content.SharedPreferences;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MainActivity$$InjectAdapter extends Binding<MainActivity> implements Provider<MainActivity>, MembersInjector<MainActivity> {
  private Binding<Bus> eventBus;
  private Binding<SharedPreferences> preferences;
  private Binding<SPIFragmentActivity> supertype;

  public MainActivity$$InjectAdapter() {
    // Registered under both the provider key and the members key. The false flag marks it as not a
    // singleton, so each get call constructs a new activity.
    super("com.braronor.spi.ui.MainActivity", "members/com.braronor.spi.ui.MainActivity", false, MainActivity.class);
  }

  @Override public void attach(Linker linker) {
    eventBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", MainActivity.class, getClass().getClassLoader());
    preferences = (Binding<SharedPreferences>) linker.requestBinding("android.content.SharedPreferences", MainActivity.class, getClass().getClassLoader());
    // Uses a members key, so this binding only fills fields declared on SPIFragmentActivity and
    // never constructs anything.
    supertype = (Binding<SPIFragmentActivity>) linker.requestBinding("members/com.braronor.spi.ui.SPIFragmentActivity", MainActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(eventBus);
    injectMembersBindings.add(preferences);
    injectMembersBindings.add(supertype);
  }

  @Override public MainActivity get() {
    MainActivity result = new MainActivity();
    injectMembers(result);
    return result;
  }

  /**
   * attach must have run first, or all three bindings are still null. The superclass binding runs
   * last, so inherited fields are filled as well as this class's own.
   */
  @Override public void injectMembers(MainActivity object) {
    object.eventBus = eventBus.get();
    object.preferences = preferences.get();
    supertype.injectMembers(object);
  }
}
