/*
 * Base RoboSpice service for XML feeds. It swaps Retrofit's converter for SimpleXML and backs the
 * cache with a file persister that uses that same converter. The endpoint comes from a system
 * property or from the subclass's server URL.
 */
package com.braronor.spi.network;

import android.app.Application;

import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.retrofit.RetrofitObjectPersisterFactory;
import com.octo.android.robospice.retrofit.RetrofitSpiceService;

import retrofit.RestAdapter;
import retrofit.converter.Converter;
import retrofit.converter.SimpleXMLConverter;

/**
 * Spice service for XML feeds: Retrofit reads them with SimpleXML and results are kept in a file
 * cache. The system property spi.feed.url, when set, replaces every feed host's base URL.
 */
public abstract class RetrofitXMLSpiceService extends RetrofitSpiceService {

    public static final String FEED_URL_PROPERTY = "spi.feed.url";

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        CacheManager cacheManager = new CacheManager();
        // Cached results are written and read with the same converter, so they come back as the
        // same DTO classes.
        cacheManager.addPersister(new RetrofitObjectPersisterFactory(application, getConverter()));
        return cacheManager;
    }

    @Override
    protected Converter createConverter() {
        return new SimpleXMLConverter();
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        // getProperty returns getServerUrl() when spi.feed.url is unset.
        return super.createRestAdapterBuilder()
                .setEndpoint(System.getProperty(FEED_URL_PROPERTY, getServerUrl()));
    }
}
