/*
 * Backs a list with the SocialShareInfo entries given to setShareChannels, which replaces the list
 * and redraws it. Each row reuses convertView when one is given and fills an icon and a label from
 * the entry at that position.
 */
package com.braronor.spi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braronor.spi.R;
import com.braronor.spi.controller.SocialShareController.SocialShareInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the share dialog: each app's icon and label.
 */
public class SocialShareListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty, so getCount is zero until channels are set; setShareChannels stores the list
     * it receives as is.
     */
    private List<SocialShareInfo> shareChannels = new ArrayList<SocialShareInfo>();

    public SocialShareListAdapter(Context context) {
        this.context = context;
    }

    public void setShareChannels(List<SocialShareInfo> shareChannels) {
        this.shareChannels = shareChannels;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shareChannels.size();
    }

    /**
     * Returns the typed entry, so a click handler can use getItem without a cast.
     */
    @Override
    public SocialShareInfo getItem(int position) {
        return shareChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every recycled row comes from row_share, so overwriting the icon and label is enough to
        // reuse it.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_share, parent, false);
        SocialShareInfo info = getItem(position);
        ((ImageView) view.findViewById(R.id.iv_share_icon)).setImageDrawable(info.getIcon());
        ((TextView) view.findViewById(R.id.tv_share_label)).setText(info.getNameLabel());
        return view;
    }
}
