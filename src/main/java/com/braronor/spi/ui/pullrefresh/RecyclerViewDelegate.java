/*
 * Decides for the pull-to-refresh library whether a RecyclerView may start a pull. An adapter with
 * no items always may. Otherwise it may only when adapter position 0 is the first visible item and
 * its view has not scrolled above the list's top padding.
 */
package com.braronor.spi.ui.pullrefresh;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class RecyclerViewDelegate implements ViewDelegate {

    public final static Class[] SUPPORTED_VIEW_CLASSES = new Class[] {
            RecyclerView.class
    };

    @Override
    public boolean isReadyForPull(View view, float x, float y) {
        RecyclerView recyclerView = (RecyclerView) view;
        boolean isAtTop = false;
        // Requires an adapter and a LinearLayoutManager, or a subclass of it, to be set, or the
        // calls and cast below fail.
        boolean isEmpty = recyclerView.getAdapter().getItemCount() == 0;
        if (isEmpty) {
            // an empty list can always be pulled
            isAtTop = true;
        } else if (((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
            final View firstVisibleChild = recyclerView.getChildAt(0);
            if (firstVisibleChild != null) {
                isAtTop = firstVisibleChild.getTop() >= recyclerView.getPaddingTop();
            }
        }

        return isAtTop;
    }
}
