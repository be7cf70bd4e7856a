/*
 * Inflates the shared browser layout, checks connectivity once and, if a network is up, loads the
 * signup page into its WebView. Once the activity exists, it turns the action bar's left button
 * into a back arrow and sets the title. The activity reference taken in onCreateView is reused in
 * onActivityCreated, which the fragment lifecycle always calls afterwards.
 */
package com.braronor.spi.ui.settings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.braronor.spi.R;
import com.braronor.spi.ui.MainActivity;

/**
 * Settings sub-screen that shows the blog's newsletter signup page.
 */
public class SettingsEmailSignupFragment extends Fragment {

    private static final String SIGNUP_URL = "http://www.blog-site.example/newsletter/";

    private MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browser, container, false);
        // The host must be a MainActivity; any other activity makes this cast throw.
        activity = (MainActivity) getActivity();

        WebView webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The check runs only when the view is created: with no connection the toast shows, and
        // the WebView stays blank until the fragment's view is built again.
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
            // A WebViewClient keeps link taps loading inside this WebView instead of handing them
            // to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(SIGNUP_URL);
        } else {
            Toast.makeText(activity, R.string.error_network_connectivity, Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ActionBar ab = activity.getSupportActionBar();
        ImageView leftButton = (ImageView) ab.getCustomView().findViewById(R.id.leftButton);
        leftButton.setImageResource(R.drawable.ic_ab_back_mtrl_am_alpha);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        activity.setActionBarTitle(getString(R.string.settings_emailsignup));
    }
}
