/*
 * Rows are appended through add and drawn fresh in getView from one shared layout, whose parts are
 * shown by item type. LABEL rows show their subtitle in the value view, other rows show it in the
 * subtitle view, CHECKBOX rows get a check box and CTA rows an arrow. A check row finds its
 * preference key by matching its title against the localized strings registered in the
 * constructor, so its title must be exactly one of those strings. Toggling a box writes the new
 * value to SharedPreferences at once.
 */
package com.braronor.spi.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.braronor.spi.Injector;
import com.braronor.spi.R;
import com.braronor.spi.core.Constants;
import com.braronor.spi.model.SettingsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * Rows of a settings list. A check row shows and stores the preference that its title stands for.
 */
public class SettingsItemAdapter extends BaseAdapter {

    @Inject protected SharedPreferences preferences;

    private final Context context;
    private final List<SettingsItem> items = new ArrayList<SettingsItem>();
    /**
     * Title of a check row to the preference it stores, and that preference's default.
     */
    private final HashMap<String, String> keys = new HashMap<String, String>();
    private final HashMap<String, Boolean> defaults = new HashMap<String, Boolean>();

    public SettingsItemAdapter(Context context) {
        this.context = context;
        // Injection must come before any getView call, because getView reads preferences.
        Injector.inject(this);
        // These defaults must match the ones other readers pass; FeedReceiver, for example, also
        // reads backgroundFeed with true.
        addKey(R.string.settings_browser, "inAppBrowser", true);
        addKey(R.string.settings_notifications_spi, "notificationSPI", true);
        addKey(R.string.settings_notifications_ap, "notificationAP", true);
        addKey(R.string.settings_feeds_background, "backgroundFeed", true);
        addKey(R.string.settings_autoplay, "autoplay", false);
    }

    private void addKey(int title, String key, boolean defaultValue) {
        // The key is the title text in the current locale, so two settings whose titles read the
        // same would overwrite each other here.
        keys.put(context.getString(title), key);
        defaults.put(key, defaultValue);
    }

    public void add(SettingsItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused; each call inflates a new row, so no listener from an
        // earlier row stays attached.
        View view = LayoutInflater.from(context).inflate(R.layout.row_settings, parent, false);
        SettingsItem item = items.get(position);

        TextView title = (TextView) view.findViewById(R.id.tv_settings_title);
        TextView subtitle = (TextView) view.findViewById(R.id.tv_settings_subtitle);
        TextView value = (TextView) view.findViewById(R.id.tv_settings_value);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_settings);
        title.setTypeface(Constants.Font.ProximaNovaSemiBold(context));
        subtitle.setTypeface(Constants.Font.ProximaNovaRegular(context));
        value.setTypeface(Constants.Font.ProximaNovaRegular(context));

        title.setText(item.title);
        // Because of the else, a LABEL row never shows the subtitle view, even when it has a
        // subtitle.
        if (item.type == SettingsItem.SettingsItemType.LABEL) {
            value.setText(item.subtitle);
            value.setVisibility(View.VISIBLE);
        } else if (item.subtitle != null) {
            subtitle.setText(item.subtitle);
            subtitle.setVisibility(View.VISIBLE);
        }

        if (item.type == SettingsItem.SettingsItemType.CHECKBOX) {
            // Looked up by title: the row titled with R.string.settings_autoplay, for example,
            // maps to autoplay and falls back to false when nothing is stored.
            final String key = keys.get(item.title);
            checkBox.setVisibility(View.VISIBLE);
            // setChecked runs before the listener is attached, so showing the stored value does
            // not write it back.
            checkBox.setChecked(preferences.getBoolean(key, defaults.get(key)));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // apply writes to disk in the background, while readers of the same
                    // SharedPreferences see the new value in memory at once.
                    preferences.edit().putBoolean(key, checked).apply();
                }
            });
        } else if (item.type == SettingsItem.SettingsItemType.CTA) {
            view.findViewById(R.id.tv_settings_arrow).setVisibility(View.VISIBLE);
        }
        return view;
    }
}
