/*
 * Loads the activity's current link in a WebView and keeps the action bar title set to the link,
 * or to the page title once the page has loaded. onCreateView stores the activity and starts
 * loading, and onActivityCreated injects the bus, which onResume registers and onPause
 * unregisters. The transitioningBack flag is set by the back button and cleared on resume; it
 * stops a late page-finished callback from retitling the action bar after the user has left.
 */
package com.braronor.spi.ui;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.nineoldandroids.animation.ObjectAnimator;
import com.braronor.spi.Injector;
import com.braronor.spi.R;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class BrowserFragment extends Fragment {

  @Inject
  protected Bus eventBus;
  
  private MainActivity activity;

  WebView webView;

  private boolean transitioningBack = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_browser, container, false);
    webView = (WebView) view.findViewById(R.id.webView);

    // This runs before activity is assigned below, which is why the back listener checks activity
    // for null when it is clicked.
    setUpActionBar();
    activity = (MainActivity) getActivity();
    loadLink();

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    setUpActionBar();
    transitioningBack = false;
    eventBus.register(this);

  }

  @Override
  public void onPause() {
    super.onPause();
    eventBus.unregister(this);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    activity.setActionBarTitle(activity.getCurrentLink());
    Injector.inject(this);
  }

  protected void setUpActionBar() {
    ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
    ImageView leftButton = (ImageView) ab.getCustomView().findViewById(R.id.leftButton);
    leftButton.setImageResource(R.drawable.ic_ab_back_mtrl_am_alpha);
    leftButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (activity != null) {
          transitioningBack = true;
          activity.onBackPressed();
        }
      }

    });

    ImageView rightButton = (ImageView) ab.getCustomView().findViewById(R.id.rightButton);
    // Blanks the right action-bar button and drops its listener, so nothing another screen
    // attached to it stays clickable here.
    rightButton.setImageResource(android.R.color.transparent);
    rightButton.setOnClickListener(null);
  }

  void loadLink() {
    WebSettings settings = webView.getSettings();
    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);

    String url = activity.getCurrentLink();

    activity.setActionBarTitle(url);

    // When offline, nothing is loaded and no client is attached; a short toast is shown and the
    // title stays as the raw URL.
    if (isInternetConnectionAvailable()) {
      webView.loadUrl(url);
      webView.setWebViewClient(new CSWebViewClient());

    }
    else {
      Toast.makeText(activity, R.string.error_network_connectivity, Toast.LENGTH_SHORT).show();
    }
  }

  private class CSWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
      // Once back has been pressed, the title belongs to the screen being returned to, so it is
      // left alone.
      if (!transitioningBack) {
        super.onPageFinished(webView, url);

        activity.setActionBarTitle(view.getTitle());

      }
    }

  }

  private boolean isInternetConnectionAvailable() {
   ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
   // Returns false when there is no active network or it is not connected; the network info is
   // queried once for each check.
   return cm.getActiveNetworkInfo() != null &&
          cm.getActiveNetworkInfo().isConnected();
  }
  
  @Subscribe
  public void scrollToTop(Integer id) {
    if (id == 1005) {
      // Animates scrollY from the current offset down to 0 over 400 ms rather than jumping
      // straight to the top.
      ObjectAnimator anim = ObjectAnimator.ofInt(webView,"scrollY", webView.getScrollY(), 0);
      anim.setDuration(400);
      anim.start();
    }
  }

}
