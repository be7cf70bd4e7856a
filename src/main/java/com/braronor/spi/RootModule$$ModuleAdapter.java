/*
 * Gives Dagger a runtime adapter for the root module. It declares no injection targets and lists
 * the two included modules, marks the module complete and not a library, and creates it with its
 * no-argument constructor.
 */
package com.braronor.spi;

import dagger.internal.ModuleAdapter;

public final class RootModule$$ModuleAdapter extends ModuleAdapter<RootModule> {
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = {
      com.braronor.spi.AndroidModule.class,
      com.braronor.spi.SPIModule.class,
  };

  public RootModule$$ModuleAdapter() {
    super(com.braronor.spi.RootModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override
  public com.braronor.spi.RootModule newModule() {
    return new com.braronor.spi.RootModule();
  }
}
