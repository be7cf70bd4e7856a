package com.braronor.spi.ui;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.braronor.spi.ui.SPIFragmentActivity} which can be
 * used to inject members of {@code com.braronor.spi.ui.SPIFragmentActivity}.
 */
public final class SPIFragmentActivity$$InjectAdapter extends Binding<com.braronor.spi.ui.SPIFragmentActivity>
        implements Provider<com.braronor.spi.ui.SPIFragmentActivity>, MembersInjector<com.braronor.spi.ui.SPIFragmentActivity> {
    /**
     * Resolved in attach. It stays null until then.
     */
    private Binding<Bus> eventBus;

    public SPIFragmentActivity$$InjectAdapter() {
        super("com.braronor.spi.ui.SPIFragmentActivity", "members/com.braronor.spi.ui.SPIFragmentActivity", false, com.braronor.spi.ui.SPIFragmentActivity.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    public void attach(Linker linker) {
        // Looks up the Bus binding by its key. This must run before get or injectMembers can
        // supply eventBus.
        eventBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", com.braronor.spi.ui.SPIFragmentActivity.class, getClass().getClassLoader());
    }

    /**
     * Used internally to collect dependencies for the Provider.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Bus is needed only for field injection. No constructor dependencies exist, so
        // getBindings is left untouched.
        injectMembersBindings.add(eventBus);
    }

    /**
     * Returns the fully injected instance.
     */
    @Override
    public com.braronor.spi.ui.SPIFragmentActivity get() {
        // Builds with the no-argument constructor, then fills the injected fields.
        com.braronor.spi.ui.SPIFragmentActivity result = new com.braronor.spi.ui.SPIFragmentActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(com.braronor.spi.ui.SPIFragmentActivity object) {
        // Whether every activity receives the same Bus depends on how the Bus binding is scoped.
        object.eventBus = eventBus.get();
    }
}
