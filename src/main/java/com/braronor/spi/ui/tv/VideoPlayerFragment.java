/*
 * Hosts a WebView that plays one video with autoplay, taking the video id from the fragment
 * arguments. When the page asks for full screen, the WebChromeClient callbacks route to
 * showFullScreen and hideFullScreen. These swap the page's custom view in and out of the root
 * FrameLayout, stretch or restore the parent frame's height, and announce each change on the event
 * bus. Injection in onCreate must happen before onCreateView, which posts on the bus.
 */
package com.braronor.spi.ui.tv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.braronor.spi.Injector;
import com.braronor.spi.model.FullScreenToggle;
import com.braronor.spi.model.PausePlayer;
import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * Plays one video through the video site's embed page in a WebView. The page's full-screen view
 * takes the fragment's place while it is shown.
 */
public class VideoPlayerFragment extends Fragment {

    private static final String ARG_VIDEO_ID = "videoId";
    private static final String EMBED_URL = "https://www.youtube.com/embed/";

    @Inject protected Bus eventBus;

    private FrameLayout root;
    private WebView webView;
    private View fullScreenView;
    /**
     * Held so hideFullScreen can tell the WebView its custom view is gone.
     */
    private WebChromeClient.CustomViewCallback fullScreenCallback;
    /**
     * The parent frame's height from before full screen, restored on exit.
     */
    private int playerHeight;

    public static VideoPlayerFragment newInstance(String videoId) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_ID, videoId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = new FrameLayout(getActivity());
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // Without this, the autoplay request in the URL would wait for a tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                showFullScreen(view, callback);
            }

            @Override
            public void onHideCustomView() {
                hideFullScreen();
            }
        });
        root.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The id comes only from the arguments newInstance sets; without them getArguments() is
        // null and this line throws.
        webView.loadUrl(EMBED_URL + getArguments().getString(ARG_VIDEO_ID) + "?autoplay=1");
        // The video starts with the page, so a playing podcast pauses.
        eventBus.post(new PausePlayer());
        return root;
    }

    void showFullScreen(View view, WebChromeClient.CustomViewCallback callback) {
        fullScreenView = view;
        fullScreenCallback = callback;
        webView.setVisibility(View.GONE);
        root.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The player's frame grows to the whole screen while the text beside it is hidden.
        View frame = (View) root.getParent();
        // Saved before the height is overwritten, so hideFullScreen can put it back.
        playerHeight = frame.getLayoutParams().height;
        frame.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        frame.requestLayout();
        eventBus.post(new FullScreenToggle(true));
    }

    void hideFullScreen() {
        // The null check makes a hide with no full-screen view shown, or a second hide, do
        // nothing.
        if (fullScreenView == null) {
            return;
        }
        root.removeView(fullScreenView);
        fullScreenView = null;
        // Tells the WebView the custom view is gone, so the page leaves its full-screen state.
        if (fullScreenCallback != null) fullScreenCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
        View frame = (View) root.getParent();
        frame.getLayoutParams().height = playerHeight;
        frame.requestLayout();
        eventBus.post(new FullScreenToggle(false));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the fragment's pause to the WebView, and onResume below undoes it.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before the view hierarchy goes, and a new one is built in the
        // next onCreateView.
        webView.destroy();
        super.onDestroyView();
    }
}
