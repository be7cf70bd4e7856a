/*
 * Caches the last delivered result, so a restarted loader hands it back at once and only loads
 * again when nothing is cached or the content has changed; a reset drops the cache.
 */
package com.braronor.spi.ui;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader that keeps the data it loaded and hands it again to a callback that attaches later.
 */
public abstract class AsyncLoader<D> extends AsyncTaskLoader<D> {

    private D data;

    public AsyncLoader(final Context context) {
        super(context);
    }

    @Override
    public void deliverResult(final D data) {
        // Results that arrive after a reset are dropped, so they neither fill the cache again nor
        // reach a callback.
        if (isReset()) {
            return;
        }
        this.data = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }
        // takeContentChanged also clears the flag, so one change leads to one reload.
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        data = null;
    }
}
