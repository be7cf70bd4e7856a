/*
 * Fills the eventBus and preferences fields of a ProcessFeed that its own constructor created, by
 * way of Injector.inject. attach must resolve both bindings before injectMembers reads them.
 */
package com.braronor.spi.service;

import android.content.SharedPreferences;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ProcessFeed$$InjectAdapter extends Binding<ProcessFeed> implements MembersInjector<ProcessFeed> {
    private Binding<Bus> eventBus;
    private Binding<SharedPreferences> preferences;

    public ProcessFeed$$InjectAdapter() {
        // The null provider key means the graph can only inject members into an existing
        // ProcessFeed and never construct one, which fits a constructor that takes a source and a
        // controller.
        super(null, "members/com.braronor.spi.service.ProcessFeed", false, ProcessFeed.class);
    }

    @Override
    public void attach(Linker linker) {
        eventBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ProcessFeed.class, getClass().getClassLoader());
        preferences = (Binding<SharedPreferences>) linker.requestBinding("android.content.SharedPreferences", ProcessFeed.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(eventBus);
        injectMembersBindings.add(preferences);
    }

    @Override
    public void injectMembers(ProcessFeed object) {
        object.eventBus = eventBus.get();
        object.preferences = preferences.get();
    }
}
