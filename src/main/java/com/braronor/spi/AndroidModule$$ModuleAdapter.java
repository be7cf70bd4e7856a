/*
 * Dagger 1 module adapter that registers AndroidModule's two provider methods with an object graph
 * without reflection. getBindings puts one binding per key into the graph's map, and each binding
 * holds the module instance it was given, so both call into the same AndroidModule. The
 * SharedPreferences binding asks the linker for the qualified Context binding in attach and lists
 * it in getDependencies so the graph sees that edge. Only after that does its get call the module
 * with the resolved context.
 */
package com.braronor.spi;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * Adapter that loads AndroidModule at runtime and exposes its Context and SharedPreferences
 * bindings to the graph.
 */
public final class AndroidModule$$ModuleAdapter extends ModuleAdapter<AndroidModule> {
  /**
   * Empty: the module names no injection entry points, no classes needing static injection and no
   * included modules.
   */
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public AndroidModule$$ModuleAdapter() {
    // Flags after INCLUDES: complete is false and library is true, matching the @Module annotation
    // on AndroidModule.
    super(com.braronor.spi.AndroidModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override
  public com.braronor.spi.AndroidModule newModule() {
    // AndroidModule needs the application context, so the instance is always handed in.
    throw new UnsupportedOperationException("AndroidModule has no no-argument constructor");
  }

  @Override
  public void getBindings(BindingsGroup map, com.braronor.spi.AndroidModule module) {
    // Keys are strings of the form qualifier annotation, slash, type name; the Context key carries
    // ForApplication, so only requests with that qualifier match it, while SharedPreferences is
    // unqualified.
    map.contributeProvidesBinding("@com.braronor.spi.ForApplication()/android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
    map.contributeProvidesBinding("android.content.SharedPreferences", new ProvideSharedPreferencesProvidesAdapter(module));
  }

  /**
   * Binding that calls AndroidModule.provideApplicationContext for the qualified Context key.
   */
  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context>
      implements Provider<Context> {
    private final com.braronor.spi.AndroidModule module;

    public ProvideApplicationContextProvidesAdapter(com.braronor.spi.AndroidModule module) {
      // The true flag marks the binding as a singleton, in line with @Singleton on the provider
      // method; the last two arguments identify the module class and the provider method.
      super("@com.braronor.spi.ForApplication()/android.content.Context", true, "com.braronor.spi.AndroidModule", "provideApplicationContext");
      this.module = module;
      // Marks the binding as coming from a library module, like the adapter's own library flag.
      setLibrary(true);
    }

    @Override
    public Context get() {
      return module.provideApplicationContext();
    }
  }

  /**
   * Binding that calls AndroidModule.provideSharedPreferences with the application context.
   */
  public static final class ProvideSharedPreferencesProvidesAdapter extends ProvidesBinding<SharedPreferences>
      implements Provider<SharedPreferences> {
    private final com.braronor.spi.AndroidModule module;
    private Binding<Context> context;

    public ProvideSharedPreferencesProvidesAdapter(com.braronor.spi.AndroidModule module) {
      super("android.content.SharedPreferences", true, "com.braronor.spi.AndroidModule", "provideSharedPreferences");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Resolved at link time rather than in the constructor, since the Context binding need not
      // exist yet when this adapter is built; the key string must match the one contributed in
      // getBindings exactly.
      context = (Binding<Context>) linker.requestBinding("@com.braronor.spi.ForApplication()/android.content.Context", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting the Context binding lets the graph check that it exists before this binding is
      // used.
      getBindings.add(context);
    }

    @Override
    public SharedPreferences get() {
      // context stays null until attach has run, so get is only valid on a linked graph.
      return module.provideSharedPreferences(context.get());
    }
  }
}
