/*
 * Shows a fixed About screen with styled headers and body text, and scrolls it back to the top
 * when told to over the event bus. Injection runs in onActivityCreated, which the fragment
 * lifecycle calls before onResume, so eventBus is already set when onResume registers. The bus
 * registration lasts only from onResume to onPause, so scroll events arrive only while the screen
 * is in the foreground.
 */
package com.braronor.spi.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Views;

import com.braronor.spi.Injector;
import com.braronor.spi.R;
import com.braronor.spi.core.Constants;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class AboutFragment extends Fragment {

  @Inject
  protected Bus eventBus;

  ScrollView scrollView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_about, container, false);

    TextView tv_header1 = (TextView) view.findViewById(R.id.tv_header1);
    TextView tv_header2 = (TextView) view.findViewById(R.id.tv_header2);
    TextView tv_header3 = (TextView) view.findViewById(R.id.tv_header3);
    TextView tv_section1 = (TextView) view.findViewById(R.id.tv_section1);
    TextView tv_section2 = (TextView) view.findViewById(R.id.tv_section2);
    TextView tv_section3 = (TextView) view.findViewById(R.id.tv_section3);
    // Headers get the extra-bold face and sections get the regular one, each loaded with the
    // hosting activity as its context.
    tv_header1.setTypeface(Constants.Font.ProximaNovaExtraBold(getActivity()));
    tv_header2.setTypeface(Constants.Font.ProximaNovaExtraBold(getActivity()));
    tv_header3.setTypeface(Constants.Font.ProximaNovaExtraBold(getActivity()));
    tv_section1.setTypeface(Constants.Font.ProximaNovaRegular(getActivity()));
    tv_section2.setTypeface(Constants.Font.ProximaNovaRegular(getActivity()));
    tv_section3.setTypeface(Constants.Font.ProximaNovaRegular(getActivity()));

    // Kept in a field so that scrollToTop can reach it after the view has been built.
    scrollView = (ScrollView) view.findViewById(R.id.scrollView);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Injector.inject(this);
    Views.inject(this, getView());
  }

  @Override
  public void onResume() {
    super.onResume();
    setUpActionBar();
    // Paired with the unregister in onPause, because Otto rejects unregistering an object that was
    // never registered.
    eventBus.register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    eventBus.unregister(this);
  }
  
  protected void setUpActionBar() {
    ((MainActivity) getActivity()).setUpActionBar();
    ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.menu_about));
  }
  
  
  @Subscribe
  public void scrollToTop(Integer id) {
    // Only an Integer event equal to 1005 starts the scroll; any other value posted on the bus is
    // ignored.
    if (id == 1005) {
      scrollView.smoothScrollTo(0, 0);
    }
  }
  
}
