package adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;

/** Row of a text message (view type 0): header line (sender and time) and the message bubble. */
public class TextMessageHolder extends RecyclerView.ViewHolder {
    public final LinearLayout container;
    public final TextView header;
    public final TextView body;
    public final TextView status;

    public TextMessageHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.message_container);
        header = itemView.findViewById(R.id.message_header_text);
        body = itemView.findViewById(R.id.message_body_text);
        status = itemView.findViewById(R.id.message_status_text);
    }
}
