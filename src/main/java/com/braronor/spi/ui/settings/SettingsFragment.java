/*
 * Shows the main settings menu: the installed version, checkbox options, rows that open
 * sub-screens, a store rating link, the intro, and another app's store page. Each row is a
 * SettingsItem whose optional Callable runs when the row is tapped, and rows with a null callable
 * do nothing through the click listener. onActivityCreated injects dependencies, binds the list
 * and builds it once. onResume restores the shared action bar each time the screen comes back.
 */
package com.braronor.spi.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.Views;

import com.braronor.spi.Injector;
import com.braronor.spi.R;
import com.braronor.spi.model.SettingsItem;
import com.braronor.spi.ui.IntroActivity;
import com.braronor.spi.ui.MainActivity;
import com.braronor.spi.ui.adapter.SettingsItemAdapter;
import com.braronor.spi.util.ExceptionHandler;

import java.util.concurrent.Callable;

public class SettingsFragment extends Fragment {

    private MainActivity activity;

    private SettingsItemAdapter adapter;

    @InjectView(R.id.lv_settings)
    ListView lv_settings;

    public SettingsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container,
                false);

        activity = (MainActivity) getActivity();

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Injector.inject runs first, then Views.inject binds lv_settings, which displayList
        // needs.
        Injector.inject(this);
        Views.inject(this, getView());
        displayList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done on every resume rather than once, because the sub-screens opened from here set
        // their own back arrow and title on the shared action bar.
        setUpActionBar();
    }

    protected void setUpActionBar() {
        activity.setUpActionBar();
        activity.setActionBarTitle(getString(R.string.menu_settings));
    }

    private void displayList() {
        this.adapter = new SettingsItemAdapter(activity);

        // Stays null when the package lookup fails, so the version row is then built with a null
        // subtitle.
        String versionName = null;

        try {
            // Flags of 0 request only the basic PackageInfo for this app's own package.
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionHandler.handleException(e);
        }

        this.adapter.add(new SettingsItem(SettingsItem.SettingsItemType.LABEL,
                this.getResources().getString(R.string.settings_version), versionName, null));

        this.adapter.add(new SettingsItem(SettingsItem.SettingsItemType.CHECKBOX,
                this.getResources().getString(R.string.settings_browser),
                this.getResources().getString(R.string.settings_browser_subtitle), null));

        // Each sub-screen row creates a new fragment per tap and hands it to the activity's
        // changeFragmentSlide.
        this.adapter.add(new SettingsItem(SettingsItem.SettingsItemType.CTA,
                this.getResources().getString(R.string.settings_feeds),
                this.getResources().getString(R.string.settings_feeds_subtitle),
                new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        activity.changeFragmentSlide(new SettingsFeedsFragment());
                        return null;
                    }
                }));

        this.adapter.add(new SettingsItem(SettingsItem.SettingsItemType.CTA,
                this.getResources().getString(R.string.settings_storage),
                null,
                new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        activity.changeFragmentSlide(new SettingsDataFragment());
                        return null;
                    }
                }));

        this.adapter.add(new SettingsItem(SettingsItem.SettingsItemType.CTA,
                this.getResources().getString(R.string.settings_emailsignup),
                null,
                new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {

                        activity.changeFragmentSlide(new SettingsEmailSignupFragment());
                        return null;
                    }
                }));

        // Checkbox rows here have a null callable, so onItemClick skips them.
        this.adapter.add(new SettingsItem(SettingsItem.SettingsItemType.CHECKBOX,
                this.getResources().getString(R.string.settings_autoplay),
                null,
                null));

        this.adapter.add(new SettingsItem(SettingsItem.SettingsItemType.CTA,
                this.getResources().getString(R.string.settings_rate),
                this.getResources().getString(R.string.settings_rate_subtitle),
                new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        final String appPackageName = activity.getPackageName();

                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            activity.openLink("http://play.google.com/store/apps/details?id=" + appPackageName);
                        }

                        return null;
                    }
                }));

        this.adapter.add(new SettingsItem(SettingsItem.SettingsItemType.CTA,
                this.getResources().getString(R.string.settings_intro),
                null,
                new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        // Launches the intro as a separate activity on top, not as a fragment.
                        final Intent introIntent = new Intent(activity, IntroActivity.class);
                        startActivity(introIntent);

                        return null;
                    }
                }));

        this.adapter.add(new SettingsItem(SettingsItem.SettingsItemType.CTA,
                this.getResources().getString(R.string.settings_speed),
                this.getResources().getString(R.string.settings_speed_subtitle),
                new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        try {
                            // Uses the same store-intent-then-web fallback as the rate row, but
                            // for another app's fixed package id.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.falconware.prestissimo")));
                        } catch (ActivityNotFoundException anfe) {
                            activity.openLink("http://play.google.com/store/apps/details?id=com.falconware.prestissimo");
                        }

                        return null;
                    }
                }));

        // The order in which rows are added here fixes the positions passed to onItemClick.
        lv_settings.setAdapter(this.adapter);

        lv_settings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final SettingsItem item = (SettingsItem) adapter.getItem(position);

                // Any exception from a callable, including a failed startActivity not caught
                // inside it, goes to ExceptionHandler instead of escaping the click.
                if (item.callable != null) {
                    try {
                        item.callable.call();
                    } catch (Exception e) {
                        ExceptionHandler.handleException(e);
                    }
                }
            }
        });
    }

}
