package uk.co.senab.actionbarpulltorefresh.library.viewdelegates;

import android.view.View;

/**
 * Stand-in for ActionBar-PullToRefresh, which no registry serves: tells whether a view is at a
 * point where a pull may start.
 */
public interface ViewDelegate {

    boolean isReadyForPull(View view, float x, float y);
}
