/*
 * Runs the media panel's grid. items is the shown list, and selectedItems maps each picked item to
 * its adapter position in picking order. Clicks toggle membership in that map and tell the
 * listener. setItems drops picks that are no longer present and updates the stored positions of
 * those kept. showSelected keeps a cell's look and its selected flag in step with the map.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.MediaItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device pictures and videos of the media panel. A tap selects or unselects an item; the
 * selection (item to adapter position, in picking order) goes to the listener.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaViewHolder> {
    public final MediaSelectionListener listener;
    public ArrayList<MediaItem> items = new ArrayList<>();
    public final LinkedHashMap<MediaItem, Integer> selectedItems = new LinkedHashMap<>();

    public MediaAdapter(MediaSelectionListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<MediaItem> items) {
        this.items = items != null ? items : new ArrayList<>();
        // Selection is kept by equality. Picks missing from the new list are dropped, and kept
        // ones get their new index. For example, a pick stored at 5 that is now third in the list
        // becomes 2.
        selectedItems.keySet().retainAll(this.items);
        for (Map.Entry<MediaItem, Integer> kept : selectedItems.entrySet()) {
            kept.setValue(this.items.indexOf(kept.getKey()));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
        MediaItem item = items.get(position);
        // Drawn state comes from the map, not the holder's flag, so a recycled cell shows the
        // right state.
        showSelected(holder, selectedItems.containsKey(item));
        holder.videoLabel.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
        try {
            Glide.with(holder.itemView.getContext()).load(item.uri).centerCrop()
                    .placeholder(R.drawable.chat_media_placeholder).into(holder.thumbnail);
        } catch (Exception e) {
            holder.thumbnail.setImageResource(R.drawable.chat_media_placeholder);
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time because the bound position may be stale.
            // NO_POSITION means the cell is no longer tied to an item.
            int at = holder.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            MediaItem clicked = items.get(at);
            if (selectedItems.containsKey(clicked)) {
                selectedItems.remove(clicked);
                showSelected(holder, false);
            } else {
                // A new pick goes last in the map, keeping picking order.
                selectedItems.put(clicked, at);
                showSelected(holder, true);
            }
            if (listener != null) {
                // The listener gets the adapter's own map, so later taps change the map it holds.
                listener.onSelectionChanged(selectedItems);
            }
        });
    }

    private static void showSelected(MediaViewHolder holder, boolean selected) {
        holder.selected = selected;
        holder.background.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(),
                selected ? R.color.chat_media_cell_selected : R.color.control_button_off_tint));
        // INVISIBLE keeps the check's space, so the cell's layout does not shift on toggle.
        holder.checkIcon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }
}
