/*
 * Binds a fixed list of episodes to rows and asks the AudioService which guid is playing, drawing
 * that row in extra-bold and marking it selected. A tap hands the whole list and the tapped item
 * to the service, starts playback, then rebinds every row so the highlight moves. The constructor
 * keeps the list it is given rather than a copy, so changes the caller makes show on the next
 * bind.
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
import com.braronor.spi.service.AudioService;

import java.util.List;

/**
 * Episodes of one source with title and date; the playing one is marked, and a tap plays another.
 */
public class EpisodeListAdapter extends RecyclerView.Adapter<EpisodeListAdapter.ViewHolder> {

    private final List<FeedItem> items;
    private final AudioService audioService;

    public EpisodeListAdapter(List<FeedItem> items, AudioService audioService) {
        this.items = items;
        this.audioService = audioService;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_episode, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FeedItem item = items.get(position);
        // equals is called on the item's guid, so the test is false when the service returns no
        // guid.
        boolean current = item.getGuid().equals(audioService.getGuid());
        holder.title.setText(item.getTitle());
        holder.title.setTypeface(current ? Constants.Font.ProximaNovaExtraBold(holder.itemView.getContext())
                : Constants.Font.ProximaNovaRegular(holder.itemView.getContext()));
        holder.date.setText(item.getPublishedDate());
        holder.itemView.setSelected(current);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service gets the whole list first, then the track, and only then is play
                // called; the row highlight changes on the notify below.
                audioService.setItems(items);
                audioService.setTrack(item);
                audioService.playTrack();
                // All rows are rebound, not just two, so both the old and the new current row
                // update without tracking their positions.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView date;

        ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_title);
            date = (TextView) view.findViewById(R.id.tv_date);
        }
    }
}
