/*
 * Inflates a static text screen and sets its fonts, then listens on the injected bus for the
 * scroll-to-top event between onResume and onPause. Injection runs in onActivityCreated, after the
 * view exists, so eventBus is first used in onResume. Each resume also has MainActivity reset its
 * action bar and title.
 */
package com.braronor.spi.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braronor.spi.Injector;
import com.braronor.spi.R;
import com.braronor.spi.core.Constants;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

/**
 * Resources screen: the tools and links the author recommends. A posted Integer of 1005 scrolls
 * it back to the top.
 */
public class ResourcesFragment extends Fragment {

  @Inject
  protected Bus eventBus;

  /**
   * Kept from onCreateView so the bus handler can scroll it.
   */
  ScrollView scrollView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_resources, container, false);

    TextView tv_header1 = (TextView) view.findViewById(R.id.tv_header1);
    TextView tv_section1 = (TextView) view.findViewById(R.id.tv_section1);
    tv_header1.setTypeface(Constants.Font.ProximaNovaExtraBold(getActivity()));
    tv_section1.setTypeface(Constants.Font.ProximaNovaRegular(getActivity()));

    scrollView = (ScrollView) view.findViewById(R.id.scrollView);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Injector.inject(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    ((MainActivity) getActivity()).setUpActionBar();
    ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.menu_resources));
    // Unregistered in onPause, so the handler only runs while the fragment is resumed.
    eventBus.register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    eventBus.unregister(this);
  }

  @Subscribe
  public void scrollToTop(Integer id) {
    // FeedFragment also reacts to 1005 on the same bus; any other Integer is ignored here.
    if (id == 1005) {
      scrollView.smoothScrollTo(0, 0);
    }
  }
}
