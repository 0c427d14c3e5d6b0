package adapters;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;

/**
 * Row of a picture or video message (view type 2): header line, thumbnail, a label for videos and
 * a progress bar while the media is being sent. mediaUri is the media shown in the row.
 */
public class MediaMessageHolder extends RecyclerView.ViewHolder {
    public final LinearLayout container;
    public final TextView header;
    public final ImageView image;
    public final TextView label;
    public final ProgressBar progress;
    public Uri mediaUri;

    public MediaMessageHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.media_message_container);
        header = itemView.findViewById(R.id.media_message_header);
        image = itemView.findViewById(R.id.media_message_image);
        label = itemView.findViewById(R.id.media_message_label);
        progress = itemView.findViewById(R.id.media_message_progress);
    }
}
