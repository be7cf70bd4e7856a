/*
 * Declares a memberless qualifier annotation that stays readable at runtime.
 */
package com.braronor.spi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ForApplication {
}
