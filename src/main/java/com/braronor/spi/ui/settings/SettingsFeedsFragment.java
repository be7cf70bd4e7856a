/*
 * Shows the feeds settings screen as three checkbox rows in the shared fragment_settings layout.
 * onActivityCreated sets the back arrow and title, binds the list, then fills it. The click
 * listener only runs a row's callable, and every row here has none, so taps on these rows do
 * nothing through this listener.
 */
package com.braronor.spi.ui.settings;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.Views;

import com.braronor.spi.R;
import com.braronor.spi.model.SettingsItem;
import com.braronor.spi.ui.MainActivity;
import com.braronor.spi.ui.adapter.SettingsItemAdapter;
import com.braronor.spi.util.ExceptionHandler;

public class SettingsFeedsFragment extends Fragment {

    /**
     * Set in onCreateView and read by the back button and the title call, so onCreateView must run
     * before them.
     */
    private MainActivity activity;

    private SettingsItemAdapter adapter;

    @InjectView(R.id.lv_settings)
    ListView lv_settings;

    public SettingsFeedsFragment() {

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

        setUpActionBar();
        activity.setActionBarTitle(getString(R.string.settings_feeds));

        // Must precede displayList, which uses lv_settings.
        Views.inject(this, getView());
        displayList();
    }

    protected void setUpActionBar() {
        ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
        // The custom action bar view must hold an ImageView with id leftButton.
        ImageView leftButton = (ImageView) ab.getCustomView().findViewById(R.id.leftButton);

        leftButton.setImageResource(R.drawable.ic_ab_back_mtrl_am_alpha);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow delegates to the activity's normal back handling.
                if(activity != null) activity.onBackPressed();
            }
        });
    }

    private void displayList() {
        // Builds a new adapter on each call; rows appear in the order added, and those positions
        // are what onItemClick receives.
        this.adapter = new SettingsItemAdapter(activity);

        this.adapter.add(new SettingsItem(SettingsItem.SettingsItemType.CHECKBOX,
                this.getResources().getString(R.string.settings_feeds_background), null, null));

        this.adapter.add(new SettingsItem(SettingsItem.SettingsItemType.CHECKBOX,
                this.getResources().getString(R.string.settings_notifications_spi), null, null));

        this.adapter.add(new SettingsItem(SettingsItem.SettingsItemType.CHECKBOX,
                this.getResources().getString(R.string.settings_notifications_ap), null, null));

        lv_settings.setAdapter(this.adapter);

        lv_settings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final SettingsItem item = (SettingsItem) adapter.getItem(position);

                if (item.callable != null) {
                    // A failing callable is passed to ExceptionHandler rather than thrown out of
                    // the click handler.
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
