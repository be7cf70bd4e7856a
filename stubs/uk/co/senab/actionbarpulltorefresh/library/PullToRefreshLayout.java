package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

/**
 * Stand-in for ActionBar-PullToRefresh, which no registry serves: a layout that starts a refresh
 * when its pullable view, ready for a pull, is dragged down far enough, and shows a progress bar
 * at its top until the refresh is complete.
 */
public class PullToRefreshLayout extends FrameLayout {

    private final ProgressBar progressBar;
    private final float pullDistance;
    private View pullable;
    private ViewDelegate delegate;
    private OnRefreshListener listener;
    private boolean refreshing = false;
    private float downY = -1;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = 80 * context.getResources().getDisplayMetrics().density;
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
    }

    void setUp(View pullable, ViewDelegate delegate, OnRefreshListener listener) {
        this.pullable = pullable;
        this.delegate = delegate;
        this.listener = listener;
        // The progress bar sits inside this layout at its top, whereas the library shows its
        // header and progress bar over the action bar.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = !refreshing && delegate != null && delegate.isReadyForPull(pullable, ev.getX(), ev.getY())
                        ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && ev.getY() - downY > pullDistance) {
                    downY = -1;
                    setRefreshing(true);
                    if (listener != null) listener.onRefreshStarted(pullable);
                }
                break;
            default:
                downY = -1;
                break;
        }
        // Always returns false, so the gesture is never taken from the pullable view; the library
        // intercepts it once a pull begins.
        return false;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        progressBar.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }
}
