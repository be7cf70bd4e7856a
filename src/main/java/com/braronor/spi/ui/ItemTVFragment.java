/*
 * Shows one feed item in a fragment: a video player above a scroll view holding the date, the
 * title, a favorite star and the item's HTML, which is rendered through a mustache template in a
 * WebView. onCreateView reads the current item from the activity's feed controller, builds the
 * content and puts a VideoPlayerFragment into the player frame. Otto injection comes later, in
 * onActivityCreated, and the bus is registered only between onResume and onPause. Bus events then
 * scroll the content, hide or show the player around the soft keyboard, and switch the screen to
 * and from full-screen video while remembering whether the mini player was open.
 */
package com.braronor.spi.ui;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Views;

import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;
import com.braronor.spi.Injector;
import com.braronor.spi.R;
import com.braronor.spi.SPIApplication;
import com.braronor.spi.controller.SocialShareController;
import com.braronor.spi.core.Constants;
import com.braronor.spi.model.FeedItem;
import com.braronor.spi.model.FullScreenToggle;
import com.braronor.spi.model.KeyboardDown;
import com.braronor.spi.model.KeyboardUp;
import com.braronor.spi.ui.tv.VideoPlayerFragment;
import com.braronor.spi.ui.view.StarView;
import com.braronor.spi.util.ExceptionHandler;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

public class ItemTVFragment extends Fragment
{
    //Fields
    private FeedItem item = null;
    private ScrollView scrollView;
    private MainActivity activity;
    private SPIApplication application;
    VideoPlayerFragment playerFragment;
    SocialShareController shareController;
    /**
     * Set when full screen starts, so the exit from full screen knows whether to reopen the mini
     * player.
     */
    private boolean wasMiniPlayerOpen = false;
    /**
     * Replaced on every setContent call; onResume and onPause register and unregister it on the
     * bus together with this fragment.
     */
    private StarView starView;
    private View view;
    private FrameLayout playerView;

    //Otto
    @Inject
    protected Bus eventBus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Kept in a field because setContent looks up its views from it, both here and on
        // configuration changes.
        view = inflater.inflate(R.layout.fragment_itemtv, container, false);

        // The click listeners set here read activity and item only when clicked, so this call can
        // run before those fields are assigned.
        setUpActionBar();

        activity = (MainActivity) getActivity();

        //Get the application object
        this.application = SPIApplication.getInstance();

        //Retrive the feed item
        item = activity.getFeedController().getFeedItem(activity.getCurrentItem());

        playerView = (FrameLayout)view.findViewById(R.id.itemtv_player);

        //Set the action bar title
        if (activity != null && item != null)
        {
            activity.setActionBarTitle(item.getSourceString());
        }

        // Needs item and activity to be set first, because it reads the favorites and fills the
        // views from the item.
        setContent();

        //Initialize the shareController
        shareController = new SocialShareController(activity);

        //Setup the player

        if (item != null)
        {
            // The video id is the v query parameter of the item URL; for example, a URL ending in
            // ?v=abc gives the id abc.
            String youtubeId = new UrlQuerySanitizer(item.getUrl()).getValue("v");
            playerFragment = VideoPlayerFragment.newInstance(youtubeId);
            // replace swaps out any player fragment already in itemtv_player instead of adding a
            // second one on top.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.itemtv_player, playerFragment).commit();
        }

        activity.getBasementMenu().addIgnoredView(playerView);


        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the text, star and WebView content for the new configuration; the player
        // fragment is not recreated here.
        setContent();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Injection happens here, after onCreateView, so eventBus is still null during
        // onCreateView and setContent; it is first used in onResume.
        Injector.inject(this);
        Views.inject(this, getView());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Paired with onPause, so this fragment gets bus events only while it is resumed.
        eventBus.register(this);
        if(starView != null)
        {
            // starView is assigned by setContent during onCreateView, so normally it already
            // exists at this point.
            eventBus.register(starView);
        }

        // Run again on resume so the activity's custom action bar shows this fragment's back and
        // share buttons once more.
        setUpActionBar();

    }

    @Override
    public void onPause()
    {
        super.onPause();
        eventBus.unregister(this);
        if(starView != null)
        {
            eventBus.unregister(starView);
        }

    }

    protected void setUpActionBar()
    {
        // Expects the host to be an ActionBarActivity whose custom action bar view contains
        // leftButton and rightButton.
        ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();

        ImageView leftButton = (ImageView) ab.getCustomView().findViewById(R.id.leftButton);
        leftButton.setImageResource(R.drawable.ic_ab_back_mtrl_am_alpha);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity != null)
                {
                    activity.onBackPressed();
                }
            }
        });

        //Setup the share button
        ImageView rightButton = (ImageView) ab.getCustomView().findViewById(R.id.rightButton);
        rightButton.setImageResource(R.drawable.ic_menu_share_mtrl_alpha);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares whatever item holds at the moment of the click.
                shareController.showShareDialog(item);
            }
        });
    }

    /**
     * Renders the item details and adds
     * event handlers.
     */
    private void setContent()
    {
        // Called from onCreateView and from onConfigurationChanged; each call finds the views
        // again under the stored root view.
        TextView dateTextView = (TextView) view.findViewById(R.id.itemtv_dateTextView);

        TextView titleTextView = (TextView) view.findViewById(R.id.itemtv_titleTextView);

        /**  Star Button view    */
        starView = (StarView) view.findViewById(R.id.itemtv_itemStarView);
        if (item != null) starView.setGuId(item.getGuid());

        //Check if this item is one of the favorites
        if(item != null && activity.getFavorites().contains(item.getGuid()))
        {
            starView.setActive();
        }
        else
        {
            // A null item also ends up here, so the star shows as inactive.
            starView.setInactive();
        }

        WebView contentWebView = (WebView) view.findViewById(R.id.itemtv_contentWebView);
        contentWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.getSettings().setLoadWithOverviewMode(true);
        contentWebView.getSettings().setSaveFormData(false);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            contentWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            contentWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // The text autosizing layout algorithm is available only from KitKat.
            contentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        contentWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                String localURL = url;

                //Links without an http(s) scheme get the asset base removed and http:// prefixed;
                //mail, phone and other app links go to the app that takes them
                if (!localURL.startsWith("http://") && !localURL.startsWith("https://"))
                {
                    if (!localURL.startsWith("file:"))
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(localURL)));
                        return true;
                    }
                    //remove file string
                    localURL = "http://" + url.replace("file:///android_asset/", "");
                }

                //open the link
                activity.openLink(localURL);
                // Returning true means the WebView never loads a link itself; every link is handed
                // to the activity or to another app.
                return true;
            }
        });


        scrollView = (ScrollView) view.findViewById(R.id.itemtv_scrollView);

        //Use software rendering for the ScrollView
        scrollView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        //Set the typefaces
        dateTextView.setTypeface(Constants.Font.ProximaNovaBold(getActivity()));
        titleTextView.setTypeface(Constants.Font.ProximaNovaExtraBold(getActivity()));

        //Fill in the data
        if (item != null)
        {
            // The published date is shown in upper case.
            dateTextView.setText(item.getPublishedDate().toUpperCase());
            titleTextView.setText(item.getTitle());

            String html = item.getContent();

            //Without content, linkify the summary text; then apply a mustache template
            if(html == null)
            {
                html = "<p>" + linkifyText(lineBreaktoHTML(TextUtils.htmlEncode(item.getSummary()))) + "</p>";
            }

            // The asset base URL is what relative links resolve against, and
            // shouldOverrideUrlLoading removes it again.
            contentWebView.loadDataWithBaseURL("file:///android_asset/", applyTemplate(html), "text/html", "utf-8", null);
        }


    }

    /**
     * Applies content to a mustache template file
     *
     * @param content
     *     The content to apply
     *
     * @return The new html content with the template applied
     */
    private String applyTemplate(String content)
    {
        // Starts out as the raw content, so if the template cannot be read or compiled, the
        // untemplated HTML is returned.
        String output = content;

        try
        {
            //Open the mustache template file in assets
            InputStream input = getActivity().getAssets().open("Blog-template.mustache");
            Reader template = new InputStreamReader(input, "UTF-8");

            //Ativate the compiler
            Template tmpl = Mustache.compiler().escapeHTML(false).compile(template);
            template.close();

            Map<String, String> data = new HashMap<String, String>();
            // content is the only key given to the template.
            data.put("content", content);

            //Execute the mustache template
            output = tmpl.execute(data);

        }
        catch (IOException e)
        {
            // The error goes to ExceptionHandler, and output stays as the raw content.
            ExceptionHandler.handleException(e);
        }

        return output;
    }

    private String linkifyText(String text)
    {
        try
        {
            String patt = "(?i)\\b((?:https?://|www\\d{0,3}[.]|[a-z0-9.\\-]+[.][a-z]{2,4}/)(?:[^\\s()<>]+|\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\))+(?:\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\)|[^\\s`!()\\[\\]{};:'\".,<>???“”‘’]))";
            Pattern pattern = Pattern.compile(patt);
            Matcher matcher = pattern.matcher(text);
            // With no match the text comes back unchanged; otherwise every match is wrapped in an
            // anchor that uses group 1 as both the href and the label.
            if (matcher.find())
            {
                String urlStr = matcher.replaceAll("<a href=\"$1\">$1</a>");
                text = urlStr;
            }
        }
        catch (Exception e)
        {
            // The error goes to ExceptionHandler, and the text as it stood is returned.
            ExceptionHandler.handleException(e);
        }
        return text;
    }

    private String lineBreaktoHTML(String text)
    {
        // Both CRLF and LF become <br />, while a lone CR is left as it is; for example, "a\r\nb"
        // becomes "a<br />b".
        return text.replaceAll("(\r\n|\n)", "<br />");
    }

    /**
     * Scrolls the scrollView to the top.
     *
     * @param id Scrolls only when this is the scroll-to-top code, 1005
     */
    @Subscribe
    public void scrollToTop(Integer id)
    {
        // Integer events are compared by value; any id other than 1005 is ignored.
        if (id == 1005)
        {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    @Subscribe
    public void onKeyboardUp(KeyboardUp keyboardUp)
    {
        Log.i("ItemFragment", "scroll to bottom");
        scrollView.fullScroll(View.FOCUS_DOWN);
        // The player is hidden while the keyboard is up, which leaves the content scrolled to its
        // end.
        playerView.setVisibility(View.GONE);
    }

    @Subscribe
    public void onKeyboardDown(KeyboardDown keyboardDown)
    {
        playerView.setVisibility(View.VISIBLE);
        // The scroll runs 100 ms later so it happens after the player frame is visible again and
        // the layout has changed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }, 100);
    }

    @Subscribe
    public void onFullScreenChange(FullScreenToggle fullScreenToggle)
    {
        if(fullScreenToggle.isFullScreen())
        {
            // Entering full screen hides the action bar and the content, leaving only the player
            // frame.
            activity.setActionBarVisible(false);
            scrollView.setVisibility(View.GONE);
            // Recorded only when full screen starts; the exit branch reopens the mini player only
            // if it was open at that moment.
            wasMiniPlayerOpen = activity.isMiniPlayerOpen();
            if (wasMiniPlayerOpen)
            {
                activity.closeMiniPlayer();
            }

        }
        else
        {
            // Leaving full screen brings back the action bar and the content.
            activity.setActionBarVisible(true);
            scrollView.setVisibility(View.VISIBLE);
            if (wasMiniPlayerOpen)
            {
                activity.openMiniPlayer();
            }
        }
    }
}
