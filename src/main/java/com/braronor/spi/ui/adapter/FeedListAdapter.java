/*
 * Holds a list that the owner replaces as a whole through setItems, and every replacement redraws
 * all rows. Fonts are set once per view holder, when a row view is created, while text and the
 * click handler are set on every bind. A row tap passes its FeedItem to the listener given in the
 * constructor, which decides what to open.
 */
package com.braronor.spi.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braronor.spi.R;
import com.braronor.spi.core.Constants;
import com.braronor.spi.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the feed list: source, title and date of each item.
 */
public class FeedListAdapter extends RecyclerView.Adapter<FeedListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(FeedItem item);
    }

    /**
     * Starts empty, so the list can be drawn before the first load finishes.
     */
    private List<FeedItem> items = new ArrayList<FeedItem>();
    private final OnItemClickListener listener;

    public FeedListAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The list is stored as given, not copied; FeedFragment passes a new ArrayList from its loader
     * each time.
     */
    public void setItems(List<FeedItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feed, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FeedItem item = items.get(position);
        // toUpperCase without a Locale uses the device's default locale.
        holder.source.setText(item.getSourceString().toUpperCase());
        holder.title.setText(item.getTitle());
        holder.date.setText(item.getPublishedDate());
        // A new listener on each bind captures the row's current item, so a recycled view opens
        // the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView source;
        final TextView title;
        final TextView date;

        ViewHolder(View view) {
            super(view);
            source = (TextView) view.findViewById(R.id.tv_source);
            title = (TextView) view.findViewById(R.id.tv_title);
            date = (TextView) view.findViewById(R.id.tv_date);
            // Fonts are the same for every row, so they are set here once per created view and not
            // on each bind.
            source.setTypeface(Constants.Font.ProximaNovaBold(view.getContext()));
            title.setTypeface(Constants.Font.ProximaNovaSemiBold(view.getContext()));
            date.setTypeface(Constants.Font.ProximaNovaRegular(view.getContext()));
        }
    }
}
