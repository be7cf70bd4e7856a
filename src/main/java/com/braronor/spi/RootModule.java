/*
 * An empty Dagger module whose only job is including two others.
 */
package com.braronor.spi;

import dagger.Module;

@Module(
    includes = {
        AndroidModule.class,
        SPIModule.class
    }
)
public class RootModule {
}
