/*
 * Lets the Dagger object graph build a FeedService and fill its eventBus and preferences fields.
 * attach must run before get or injectMembers, because it resolves the two Binding fields that
 * those methods read. get builds with the no-argument constructor and then injects the fields.
 */
package com.braronor.spi.service;

import android.content.SharedPreferences;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FeedService$$InjectAdapter extends Binding<FeedService> implements Provider<FeedService>, MembersInjector<FeedService> {
    private Binding<Bus> eventBus;
    private Binding<SharedPreferences> preferences;

    public FeedService$$InjectAdapter() {
        // Registers under both the provider key and the members key; false marks the binding as
        // not a singleton, so each get returns a new FeedService.
        super("com.braronor.spi.service.FeedService", "members/com.braronor.spi.service.FeedService", false, FeedService.class);
    }

    @Override
    public void attach(Linker linker) {
        eventBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", FeedService.class, getClass().getClassLoader());
        preferences = (Binding<SharedPreferences>) linker.requestBinding("android.content.SharedPreferences", FeedService.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(eventBus);
        injectMembersBindings.add(preferences);
    }

    @Override
    public FeedService get() {
        FeedService result = new FeedService();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(FeedService object) {
        object.eventBus = eventBus.get();
        object.preferences = preferences.get();
    }
}
