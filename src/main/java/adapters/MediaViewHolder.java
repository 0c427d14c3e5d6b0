/*
 * Looks up the views of one media panel cell once per inflated cell. selected mirrors the state
 * that MediaAdapter's showSelected last drew on it.
 */
package adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;

/** One cell of the media panel: thumbnail, selection background and check mark. */
public class MediaViewHolder extends RecyclerView.ViewHolder {
    /**
     * Written by MediaAdapter on bind and tap. The adapter decides from its own selection map, not
     * from this flag.
     */
    public boolean selected;
    public final View background;
    public final ImageView thumbnail;
    public final ImageView checkIcon;
    public final TextView videoLabel;

    public MediaViewHolder(View itemView) {
        super(itemView);
        background = itemView.findViewById(R.id.media_cell_background);
        thumbnail = itemView.findViewById(R.id.media_cell_image);
        checkIcon = itemView.findViewById(R.id.media_cell_check);
        videoLabel = itemView.findViewById(R.id.media_cell_video);
    }
}
