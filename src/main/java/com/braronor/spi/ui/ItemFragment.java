/*
 * Shows the feed item that the host MainActivity marks as current. It fills a title, a date, a
 * star, a featured image and a WebView whose HTML is wrapped in an asset template. For podcast
 * sources it drives a play button that mirrors the application's audio service. It checks that
 * state again every second through a self-posting Runnable, and through Otto events received
 * between onResume and onPause. eventBus is filled in onActivityCreated, and setContent needs
 * view, activity and item to be set first.
 */
package com.braronor.spi.ui;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.braronor.spi.model.AudioLoaded;
import com.braronor.spi.model.AudioLoading;
import com.braronor.spi.model.FeedItem;
import com.braronor.spi.model.FeedSource;
import com.braronor.spi.model.KeyboardUp;
import com.braronor.spi.ui.view.StarView;
import com.braronor.spi.util.ExceptionHandler;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

public class ItemFragment extends Fragment{

    private View view;
    private MainActivity activity;
    private FeedItem item = null;
    private ScrollView scrollView;
    private StarView starView;
    private RelativeLayout playButton;
    private SPIApplication application;
    /**
     * Set only by setButtonPlaying and setButtonPlay, so it follows what the button shows;
     * togglePlayButton reads it to choose between play and pause.
     */
    private boolean isPlaying = false;

    /**
     * Stays null until Injector.inject runs in onActivityCreated, which comes before onResume
     * registers with it.
     */
    @Inject protected Bus eventBus;

    SocialShareController shareController;
    private ProgressBar loading;
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_item, container, false);

        setUpActionBar();

        activity = (MainActivity)getActivity();
        application = SPIApplication.getInstance();

        // Feed Item
        item = activity.getFeedController().getFeedItem(activity.getCurrentItem());

        // The action bar title is set only when a current item was found.
        if (activity != null && item != null) {
            activity.setActionBarTitle(item.getSourceString());
        }

        // Runs after activity and item are assigned, because setContent reads both.
        setContent();

        // The share button listener reads shareController when clicked, so it has to be created
        // before any click can happen.
        shareController = new SocialShareController(activity);

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the content so the featured image is scaled again to the new display width and
        // the star is looked up again.
        setContent();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Must come before onResume, which registers with eventBus.
        Injector.inject(this);
        Views.inject(this, getView());
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registering this fragment and the current starView means their @Subscribe methods get
        // events only while the fragment is resumed; onPause unregisters both.
        eventBus.register(this);
        if (starView != null) {
            eventBus.register(starView);
        }

        // Starts the one-second polling loop, because setPlayButtonState reposts run each time it
        // runs.
        setPlayButtonState();
        setUpActionBar();
        updatePlayPauseState();
    }
    @Override
    public void onPause() {
        super.onPause();
        eventBus.unregister(this);
        if (starView != null) {
            eventBus.unregister(starView);
        }
        // Removing the pending Runnable ends the loop; otherwise it keeps reposting itself while
        // the fragment is paused.
        if (playPauseHandler != null) playPauseHandler.removeCallbacks(run);
    }

    // Set up Action Bar
    protected void setUpActionBar() {
        // The host must be an ActionBarActivity whose action bar custom view contains leftButton
        // and rightButton.
        ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();

        // Back
        ImageView leftButton = (ImageView)ab.getCustomView().findViewById(R.id.leftButton);
        leftButton.setImageResource(R.drawable.ic_ab_back_mtrl_am_alpha);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        ImageView rightButton = (ImageView)ab.getCustomView().findViewById(R.id.rightButton);
        rightButton.setImageResource(R.drawable.ic_menu_share_mtrl_alpha);
        rightButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                shareController.showShareDialog(item);
            }
        });
    }

    private void setContent(){
        ImageView featuredImageView = (ImageView) view.findViewById(R.id.featuredImageView);
        TextView dateTextView = (TextView) view.findViewById(R.id.dateTextView);
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        // A fresh StarView is looked up on every setContent call, and onResume registers whichever
        // one is current at that time.
        starView = (StarView) view.findViewById(R.id.itemStarView);
        loading = (ProgressBar) view.findViewById(R.id.iv_play_loading);

        if(item != null) starView.setGuId(item.getGuid());
        // The star is active only when the item's guid is in the activity's favorites; with no
        // item it is always inactive.
        if(item != null && activity.getFavorites().contains(item.getGuid())){
            starView.setActive();
        }else{
            starView.setInactive();
        }

        WebView contentWebView = (WebView) view.findViewById(R.id.contentWebView);
        contentWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.getSettings().setLoadWithOverviewMode(true);
        // JavaScript and plugins are enabled for the content, while file access and file-URL cross
        // access are turned off.
        contentWebView.getSettings().setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contentWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            contentWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        contentWebView.setWebChromeClient(new WebChromeClient() {
            /** Shows JavaScript alerts as a native dialog */
            public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
                // The dialog cannot be cancelled, so the OK button, which calls result.confirm, is
                // the only way to release the page script; returning true tells the WebView the
                // alert was handled.
                new AlertDialog.Builder(activity).setTitle(null).setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                }).setCancelable(false).create().show();
                return true;
            }
        });

        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String finalUrl = url;

                // links resolved against the asset base are turned into http links; mail, phone
                // and other app links go to the app that takes them
                String appPrefix = "file:///android_asset/";
                String httpPrefix = "http://";
                String httpsPrefix = "https://";
                if(!finalUrl.startsWith(httpPrefix) && !finalUrl.startsWith(httpsPrefix)){
                    if(!finalUrl.startsWith("file:")){
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl)));
                        return true;
                    }
                    finalUrl = finalUrl.replace(appPrefix, "");
                    finalUrl = httpPrefix + finalUrl;
                }

                // Returning true keeps the WebView on the article, and the activity opens the link
                // instead.
                activity.openLink(finalUrl);
                return true;
            }
        });

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        scrollView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        playButton = (RelativeLayout) view.findViewById(R.id.button_play);

        // Typefaces
        dateTextView.setTypeface(Constants.Font.ProximaNovaBold(getActivity()));
        titleTextView.setTypeface(Constants.Font.ProximaNovaExtraBold(getActivity()));

        if(item != null){
            dateTextView.setText(item.getPublishedDate().toUpperCase());
            titleTextView.setText(item.getTitle());
            
            String content = item.getContent();
            // When the item has no HTML content, the summary is used: line breaks become <br />
            // tags, URLs become anchors, and the result is wrapped in a paragraph.
            if(content == null){
                String summary = lineBreaktoHTML(item.getSummary());
                summary = linkifyText(summary);
                content = "<p>" + summary + "</p>";
            }
            
            contentWebView.loadDataWithBaseURL("file:///android_asset/", applyTemplate(content), "text/html", "utf-8", null);
            // The image is searched for in the raw content, not in the templated output.
            String featuredImage = getFeaturedImageUrl(content);

            // The view stays hidden unless a featured image URL was found; the transform scales
            // the image to the full display width.
            featuredImageView.setVisibility(View.GONE);

            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int targetWidth = size.x;
            
            ScaleToFitWidhtHeigthTransform transformation = new ScaleToFitWidhtHeigthTransform(targetWidth);
            if(featuredImage != null){
                Picasso.with(getActivity()).load(featuredImage).transform(transformation).into(featuredImageView);
                featuredImageView.setVisibility(View.VISIBLE);
            }

            // Only the two podcast sources get a play button; for every other source it is hidden.
            if(item.getSource() == FeedSource.AP_PODCAST || item.getSource() == FeedSource.SPI_PODCAST){
                TextView tv = (TextView) playButton.findViewById(R.id.tv_play);
                tv.setTypeface(Constants.Font.ProximaNovaSemiBold(getActivity()));

                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        togglePlayButton(v);
                    }
                });

                setPlayButtonState();
            }else{
                playButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The button shows the playing look only when the service exists, is playing or not yet
     * prepared, and holds this item's guid. For example, a service still preparing another item's
     * track leaves the play look. The method then schedules itself again after 1000 ms.
     */
    private void setPlayButtonState() {
        if(application.getAudioService() != null) {
            if (application.getAudioService().isPlaying()
                || !application.getAudioService().isPrepared()) {

                if (item != null && item.getGuid().equals(application.getAudioService().getGuid())) {
                    setButtonPlaying(playButton);
                } else {
                    setButtonPlay(playButton);
                }
            } else {
                setButtonPlay(playButton);
            }
        } else {
            setButtonPlay(playButton);
        }

        playPauseHandler.postDelayed(run, 1000);
    }

    /**
     * run calls setPlayButtonState, which posts run again, so the two form a loop until onPause
     * removes the callback.
     */
    Handler playPauseHandler = new Handler();
    Runnable run = new Runnable() {
        @Override
        public void run() {
            setPlayButtonState();
        }
    };

    private void togglePlayButton(View v) {

        // The choice depends on the button's last drawn state, not on querying the audio service.
        if(!isPlaying) {
            setButtonPlaying(v);
            setTrackPlaying();
            activity.playMiniPlayer();
        } else {
            setButtonPlay(v);
            setTrackPaused();
            activity.pauseMiniPlayer();
        }
    }

    private void setButtonPlaying(View v) {
        ImageView iv = (ImageView) v.findViewById(R.id.iv_play_icon);
        iv.setImageResource(android.R.drawable.ic_media_pause);
        TextView tv = (TextView) v.findViewById(R.id.tv_play);
        tv.setText(R.string.audio_currently_playing);
        v.setBackgroundResource(R.drawable.button_background_playing);
        isPlaying = true;
    }

    @Subscribe
    public void setLoading(AudioLoading audioLoading) {
        playButton.findViewById(R.id.iv_play_icon).setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void setLoaded(AudioLoaded audioLoaded) {
        playButton.findViewById(R.id.iv_play_icon).setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
    }

    /**
     * If the service already holds this item's track, it resumes with go. Otherwise every audio
     * item of the same source becomes the playlist, with this item as the track, before playing.
     * When the service is null, only the mini player is opened.
     */
    private void setTrackPlaying() {
        if(application.getAudioService() != null) {
            if(application.getAudioService() != null
                    && application.getAudioService().getGuid() != null
                    && application.getAudioService().getGuid().equals(item.getGuid())) {
                application.getAudioService().go();
                activity.openMiniPlayer();
                return;
            } else {
                List<FeedItem> items = activity.getFeedController().getAllAudioFeedItems(item.getSource());
                application.getAudioService().setItems(items);
                application.getAudioService().setTrack(item);
                application.getAudioService().playTrack();
            }
        }

        activity.openMiniPlayer();
    }

    private void setButtonPlay(View v) {
        ImageView iv = (ImageView) v.findViewById(R.id.iv_play_icon);
        iv.setImageResource(android.R.drawable.ic_media_play);
        TextView tv = (TextView) v.findViewById(R.id.tv_play);
        tv.setText(R.string.audio_play_episode);
        v.setBackgroundResource(R.drawable.button_background_play);
        isPlaying = false;
    }

    private void setTrackPaused() {
        if(application.getAudioService() != null) {
            application.getAudioService().pausePlayer();
        }
    }

    /**
     * escapeHTML(false) inserts the content HTML unescaped under the key content. If reading the
     * asset fails, the content is returned without the template.
     */
    private String applyTemplate(String content){
        String output = content;
        
        try {
            InputStream input = getActivity().getAssets().open("Blog-template.mustache");
            
            Reader template = new InputStreamReader(input, "UTF-8");
            
            Template tmpl = Mustache.compiler().escapeHTML(false).compile(template);
            template.close();
            
            Map<String, String> data = new HashMap<String, String>();
            data.put("content", content);
            
            output = tmpl.execute(data);
        } catch (IOException e) {
            ExceptionHandler.handleException(e);
        }
        
        return output;
    }
    
    private String getFeaturedImageUrl(String content){
        String imageUrl = null;
        // The lazy quantifiers keep each match inside a single featured_image_link anchor; group 1
        // is the img src.
        String regex = "<a class=\"featured_image_link\".*?><img.*?src=\"(.*?)\".*?></a>";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        
        // the last match wins
        while (m.find()) {
            imageUrl = m.group(1);
        }
        
        // Null when no match is found, which keeps the featured image hidden.
        return imageUrl;
    }

    private String linkifyText(String text){
        Pattern pattern;
        String update = text;

        try {
            pattern = Pattern
                    .compile("(?i)\\b((?:https?://|www\\d{0,3}[.]|[a-z0-9.\\-]+[.][a-z]{2,4}/)(?:[^\\s()<>]+|\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\))+(?:\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\)|[^\\s`!()\\[\\]{};:'\".,<>???“”‘’]))");
            Matcher matcher = pattern.matcher(update);
            // replaceAll wraps every match in an anchor whose href and text are both the URL; if
            // anything throws, the text is returned unchanged.
            if (matcher.find())
                update = matcher.replaceAll("<a href=\"$1\">$1</a>");
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        return update;
    }

    private String lineBreaktoHTML(String text){
        // \r\n is tried before \n, so a CRLF pair becomes a single <br />.
        return text.replaceAll("(\r\n|\n)", "<br />");
    }

    public static class ScaleToFitWidhtHeigthTransform implements Transformation{
        private int targetWidth;

        public ScaleToFitWidhtHeigthTransform(int targetWidth){
            this.targetWidth = targetWidth;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            // The height keeps the source proportions: an 800x600 source with targetWidth 1080
            // gives a ratio of 0.75 and a height of 810.
            int targetHeight = (int) (targetWidth * aspectRatio);

            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);

            // The source is recycled only when a new bitmap was actually created.
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }

            return result;
        }

        @Override
        public String key() {
            // The width is part of the key so that images scaled to different widths are cached
            // separately.
            String key = "scaleRespectRatio" + targetWidth;
            Log.i("ItemFragment", "Key: " + key);
            return key;
        }
    }

    @Subscribe
    public void playPauseClicked(Boolean play) {
        // Any Boolean posted on the bus triggers a refresh; its value is ignored.
        updatePlayPauseState();
    }

    /**
     * Unlike setPlayButtonState, this ignores isPrepared and does not schedule another check.
     */
    private void updatePlayPauseState() {
        if(application.getAudioService() != null) {
            if (item != null && item.getGuid().equals(application.getAudioService().getGuid())) {
                if (application.getAudioService().isPlaying()) {
                    setButtonPlaying(playButton);
                } else {
                    setButtonPlay(playButton);
                }
            } else {
                setButtonPlay(playButton);
            }
        } else {
            setButtonPlay(playButton);
        }
    }

    @Subscribe
    public void scrollToTop(Integer id) {
        // Only the Integer 1005 scrolls the view back to the top; any other value is ignored.
        if(id == 1005) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    // Scroll to the bottom when the keyboard comes up
    @Subscribe
    public void onKeyboardUp(KeyboardUp keyboardUp) {
        Log.i("ItemFragment", "scroll to bottom");
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
