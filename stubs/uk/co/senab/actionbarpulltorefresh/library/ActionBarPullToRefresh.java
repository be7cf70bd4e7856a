package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

/**
 * Stand-in for ActionBar-PullToRefresh, which no registry serves: sets up a PullToRefreshLayout
 * with its pullable view, the delegate for that view's class and the listener.
 */
public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static class SetupWizard {
        private View pullable;
        private Class<?> delegateClass;
        private ViewDelegate delegate;
        private OnRefreshListener listener;

        public SetupWizard theseChildrenArePullable(View view) {
            pullable = view;
            return this;
        }

        public SetupWizard useViewDelegate(Class<?> viewClass, ViewDelegate delegate) {
            this.delegateClass = viewClass;
            this.delegate = delegate;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            // A pullable view that is not of delegateClass gets a null delegate and can never
            // start a refresh; the library instead falls back to its own delegates for common view
            // types.
            layout.setUp(pullable, delegateClass.isInstance(pullable) ? delegate : null, listener);
        }
    }
}
