/*
 * Builds and shows a chooser dialog for sharing one feed item. It asks the package manager for
 * activities that handle email sends and image sends. It keeps all email handlers, plus those
 * image handlers whose package name contains one of three channel markers. Each kept handler is
 * wrapped in an explicit send intent, and all but MMS-only targets carry the item's title and URL
 * as text. Picking a row starts that row's intent, and cancelling clears the remembered item.
 */
package com.braronor.spi.controller;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.braronor.spi.R;
import com.braronor.spi.model.FeedItem;
import com.braronor.spi.ui.adapter.SocialShareListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SocialShareController {

    /**
     * The first two types go on the intents actually sent; the image type is used only to find
     * candidate apps.
     */
    public static final String SHARE_EMAIL_INTENT_TYPE = "message/rfc822";
    public static final String SHARE_TEXT_INTENT_TYPE = "text/plain";
    public static final String SHARE_IMAGE_INTENT_TYPE = "image/jpg";

    public static final String SHARE_CHANNEL_EMAIL = "android.email";
    public static final String SHARE_CHANNEL_GMAIL = "android.gm";
    /**
     * These three markers are checked with contains(), so any package with, say, "mms" anywhere in
     * its name counts as an MMS target.
     */
    public static final String SHARE_CHANNEL_TWITTER = "twitter";
    public static final String SHARE_CHANNEL_FACEBOOK = "facebook";
    public static final String SHARE_CHANNEL_MMS = "mms";

    private final static String LOG_TAG = "SocialShareController";

    private Context mContext;
    private Uri mImageShareUri;
    /**
     * The item of the dialog now shown; set by showShareDialog and cleared when that dialog is
     * cancelled.
     */
    private FeedItem item;

    public SocialShareController(Context context) {
        mContext = context;
    }

    /**
     * Each call queries installed apps afresh and builds a new dialog; if no app matches, the
     * dialog shows no rows.
     */
    public void showShareDialog(FeedItem item) {
        this.item = item;
        List<SocialShareInfo> shareChannels = getShareChannels(item);
        AlertDialog.Builder dialog = createShareDialog(shareChannels);
        dialog.show();
    }


    private AlertDialog.Builder createShareDialog(
            final List<SocialShareInfo> shareChannels) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(R.string.share_chooser_title);

        final SocialShareListAdapter adapter = new SocialShareListAdapter(mContext);

        adapter.setShareChannels(shareChannels);

        // The intent at the clicked position is started as it is, and AlertDialog dismisses itself
        // after an adapter row is clicked.
        dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int clickIndex) {
                SocialShareInfo shareChannel = adapter.getItem(clickIndex);
                mContext.startActivity(shareChannel.getIntent());
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Runs only on cancel, not after a row is chosen, so a completed share leaves item
                // set.
                SocialShareController.this.item = null;
            }
        });

        return dialog;
    }

    private List<SocialShareInfo> getShareChannels(FeedItem item) {
        // Serves only as a query template; the intents actually sent are built per target below.
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.setType(SocialShareController.SHARE_EMAIL_INTENT_TYPE);

        PackageManager pm = mContext.getPackageManager();

        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType(SocialShareController.SHARE_IMAGE_INTENT_TYPE);

        List<SocialShareInfo> infoList = new ArrayList<SocialShareInfo>();

        List<ResolveInfo> emailInfo = pm.queryIntentActivities(emailIntent, 0);

        // Every email handler is kept. Example: the title "Episode 12" and a URL U give the text
        // "Episode 12 U".
        for (ResolveInfo ri : emailInfo) {
            Intent shareIntent = new Intent();
            shareIntent.setComponent(new ComponentName(ri.activityInfo.packageName,
                    ri.activityInfo.name));
            shareIntent.setAction(Intent.ACTION_SEND);
            String emailText = item.getTitle() + " " + item.getUrl();
            shareIntent.putExtra(Intent.EXTRA_TEXT, emailText);
            shareIntent.setType(SocialShareController.SHARE_EMAIL_INTENT_TYPE);
            SocialShareInfo info = new SocialShareInfo(mContext, ri, shareIntent);
            infoList.add(info);
        }

        // Candidates come from the image/jpg query, but the intents built for them are typed
        // text/plain.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        for (int i = 0; i < resInfo.size(); i++) {
            // Keep only Twitter, Facebook and MMS targets
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // A package whose name contains "mms" passes this check; a package containing none of
            // the three markers is skipped.
            if (packageName.contains(SocialShareController.SHARE_CHANNEL_TWITTER)
                    || packageName.contains(SocialShareController.SHARE_CHANNEL_FACEBOOK)
                    || packageName.contains(SocialShareController.SHARE_CHANNEL_MMS)) {
                Intent shareIntent = new Intent();
                shareIntent.setComponent(new ComponentName(
                        packageName,
                        ri.activityInfo.name));
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType(SocialShareController.SHARE_TEXT_INTENT_TYPE);

                // Twitter and Facebook matches get the title and URL, while a package matching
                // only "mms" gets no text extra at all.
                if (packageName.contains(SocialShareController.SHARE_CHANNEL_TWITTER)) {
                    String twitterText = item.getTitle() + " " + item.getUrl();
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            twitterText);
                } else if (packageName.contains(SocialShareController.SHARE_CHANNEL_FACEBOOK)) {
                    String fbText = item.getTitle() + " " + item.getUrl();
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            fbText);
                }
                SocialShareInfo info = new SocialShareInfo(mContext, ri, shareIntent);
                infoList.add(info);
            }
        }
        // Email targets come first, then the channel targets in package-manager order; an activity
        // matched by both queries appears twice.
        return infoList;
    }

    /**
     * One dialog row: the target activity and the intent to start. As a non-static inner class,
     * each instance keeps a reference to its controller.
     */
    public class SocialShareInfo {
        private ResolveInfo resolveInfo;
        private Intent intent;
        private boolean isSharingPhoto;
        private boolean isSharingSingleColor;
        private Context context;

        public SocialShareInfo(Context context, ResolveInfo resolveInfo, Intent intent) {
            this.context = context;
            this.resolveInfo = resolveInfo;
            this.intent = intent;
        }

        public ResolveInfo getResolveInfo() {
            return this.resolveInfo;
        }

        public Intent getIntent() {
            return this.intent;
        }

        public CharSequence getNameLabel()
        {
            // The label, like the icon below, is loaded from the package manager on every call and
            // not cached.
            return this.resolveInfo.loadLabel(this.context.getPackageManager());
        }

        public Drawable getIcon()
        {
            return this.resolveInfo.loadIcon(this.context.getPackageManager());
        }

        public boolean isSharingPhoto()
        {
            return isSharingPhoto;
        }

        public boolean isSharingSingleColor()
        {
            return isSharingSingleColor;
        }
    }
}
