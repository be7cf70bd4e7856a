/*
 * Runs a subclass's loadData in the background and returns its result. If loadData throws, the
 * exception is kept and the fallback data given to the constructor is returned instead. Callers
 * read the stored failure with getException, or take and reset it with clearException.
 */
package com.braronor.spi.ui;

import android.content.Context;

public abstract class ThrowableLoader<D> extends AsyncLoader<D> {

    private final D data;

    private Exception exception;

    public ThrowableLoader(final Context context, final D data) {
        super(context);

        this.data = data;
    }

    @Override
    public D loadInBackground() {
        // Resets any earlier failure so the stored exception only describes the latest load.
        exception = null;
        try {
            return loadData();
        } catch (Exception e) {
            exception = e;
            // A failed load returns the fallback instead of throwing, so callers must check
            // getException.
            return data;
        }
    }

    public abstract D loadData() throws Exception;

    /**
     * Get exception
     *
     * @return exception
     */
    public Exception getException() {
        return exception;
    }

    /**
     * Clear current exception
     *
     * @return current exception
     */
    public Exception clearException() {
        // Returns the stored exception and clears it, so a later call returns null until the next
        // failure.
        final Exception throwable = exception;
        exception = null;
        return throwable;
    }
}
