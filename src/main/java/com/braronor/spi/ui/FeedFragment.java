/*
 * Builds the list screen, then loads items in the background through a loader whose query depends
 * on two flags: favoritesFeed from the arguments and podcastsOnly from FilterView events. Loader
 * results go straight into the adapter. While resumed, the fragment listens on the event bus, and
 * new items, finished refreshes, favorite changes and filter changes all restart the loader. A
 * pull starts a refresh through the activity, and a Boolean event signals its end. A row tap hands
 * the item's guid to the activity and switches to a detail fragment chosen by the item's source.
 */
package com.braronor.spi.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braronor.spi.Injector;
import com.braronor.spi.R;
import com.braronor.spi.controller.FeedController;
import com.braronor.spi.model.FavoriteListUpdated;
import com.braronor.spi.model.FeedItem;
import com.braronor.spi.model.FeedSource;
import com.braronor.spi.ui.adapter.FeedListAdapter;
import com.braronor.spi.ui.pullrefresh.RecyclerViewDelegate;
import com.braronor.spi.ui.view.FilterView;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * The feed list, newest first: all items, podcasts only (FilterView), or the favorites when the
 * argument favoritesFeed is set. A pull at the top refreshes the feeds.
 */
public class FeedFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<FeedItem>>,
        OnRefreshListener, FeedListAdapter.OnItemClickListener {

    /**
     * Set in onActivityCreated, so it is still null inside onCreateView.
     */
    @Inject protected Bus eventBus;

    private MainActivity activity;
    private RecyclerView recyclerView;
    private FeedListAdapter adapter;
    private PullToRefreshLayout pullToRefreshLayout;
    private boolean favoritesFeed = false;
    /**
     * Read by the loader only when it runs, so a change shows only after reload restarts the
     * loader.
     */
    private boolean podcastsOnly = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        // The cast means the fragment only works inside MainActivity; the reference is kept for
        // the loader, refresh and navigation calls.
        activity = (MainActivity) getActivity();
        // With no arguments, or no such key, the fragment shows the full feed.
        favoritesFeed = getArguments() != null && getArguments().getBoolean("favoritesFeed", false);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_feed);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new FeedListAdapter(this);
        recyclerView.setAdapter(adapter);

        FilterView filterView = (FilterView) view.findViewById(R.id.filter_view);
        // The filter only applies to the full feed, so it is hidden on the favorites list.
        filterView.setVisibility(favoritesFeed ? View.GONE : View.VISIBLE);

        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
        ActionBarPullToRefresh.from(activity)
                .theseChildrenArePullable(recyclerView)
                .useViewDelegate(RecyclerView.class, new RecyclerViewDelegate())
                .listener(this)
                .setup(pullToRefreshLayout);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Injector.inject(this);
        // restartLoader makes a new loader through onCreateLoader, so the flags as they stand now
        // are used rather than a loader kept from an earlier view.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setUpActionBar();
        activity.setActionBarTitle(getString(favoritesFeed ? R.string.menu_favorites : R.string.menu_feed));
        // Registered only between onResume and onPause, so bus events posted while the fragment is
        // not resumed never reach it.
        eventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        eventBus.unregister(this);
    }

    @Override
    public Loader<List<FeedItem>> onCreateLoader(int id, Bundle args) {
        // A new loader is built on every restart; its loadData reads favoritesFeed and
        // podcastsOnly when it runs, so it always uses their current values.
        final FeedController feedController = activity.getFeedController();
        return new ThrowableLoader<List<FeedItem>>(activity, new ArrayList<FeedItem>()) {
            @Override
            public List<FeedItem> loadData() throws Exception {
                List<FeedItem> items;
                // Favorites take precedence: podcastsOnly is not consulted on the favorites list,
                // even if it is true.
                if (favoritesFeed) {
                    items = feedController.getAllFavoriteFeedItems(activity.getFavorites());
                } else if (podcastsOnly) {
                    items = feedController.getAllAudioFeedItems();
                } else {
                    items = feedController.getAllFeedItems();
                }
                // Copied into a new ArrayList, so the adapter holds its own list rather than the
                // one the controller returned.
                return new ArrayList<FeedItem>(items);
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<FeedItem>> loader, List<FeedItem> items) {
        adapter.setItems(items);
    }

    @Override
    public void onLoaderReset(Loader<List<FeedItem>> loader) {
        // An empty list instead of null keeps the adapter's getItemCount working after a reset.
        adapter.setItems(new ArrayList<FeedItem>());
    }

    private void reload() {
        // The restart is skipped when the fragment is not attached to an activity, since it needs
        // the fragment's LoaderManager.
        if (isAdded()) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // This only starts the refresh; the pull indicator stops in onFeedDone when the Boolean
        // event comes back.
        activity.updateFeed();
    }

    @Override
    public void onItemClick(FeedItem item) {
        // The chosen item reaches the detail fragment as a guid stored in the activity, not as
        // fragment arguments.
        activity.setCurrentItem(item.getGuid());
        if (item.getSource() == FeedSource.SPITV) {
            activity.changeFragmentSlide(new ItemTVFragment());
        } else {
            activity.changeFragmentSlide(new ItemFragment());
        }
    }

    /**
     * A new item stored by the refresh.
     */
    @Subscribe
    public void onNewItem(FeedItem item) {
        // Each stored item restarts the loader, so a refresh that stores five items reloads five
        // times.
        reload();
    }

    /**
     * A refresh that has ended.
     */
    @Subscribe
    public void onFeedDone(Boolean done) {
        // The Boolean's value is not read: any posted Boolean ends the pull indicator and reloads
        // the list.
        pullToRefreshLayout.setRefreshComplete();
        reload();
    }

    @Subscribe
    public void onFavoriteListUpdated(FavoriteListUpdated favoriteListUpdated) {
        // Only the favorites list depends on the favorites, so the full feed ignores this event.
        if (favoritesFeed) reload();
    }

    @Subscribe
    public void onFilterChanged(FilterView filterView) {
        // The filter view posts itself as the event; its current state replaces the flag before
        // the reload.
        podcastsOnly = filterView.isPodcastsOnly();
        reload();
    }

    @Subscribe
    public void scrollToTop(Integer id) {
        // Every Integer posted on the bus arrives here, and only 1005 scrolls the list.
        if (id == 1005) {
            recyclerView.smoothScrollToPosition(0);
        }
    }
}
