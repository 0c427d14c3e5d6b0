/*
 * Reacts to observed value changes for the chat bubble screen; the type fixed at construction
 * decides what the value holds. Type 0 receives the media list and gives the media adapter a fresh
 * copy. The other types receive maps and redraw the message adapter only when containsParticipant
 * accepts the map's key set, so other changes cause no redraw.
 */
package app.chat;

import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;

import logging.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ChatObserver implements Observer {
    public final int type;
    public final ChatAndSmsDetailsBubbleActivity activity;

    public ChatObserver(ChatAndSmsDetailsBubbleActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object object) {
        switch (this.type) {
            case 0:
                List list = (List) object;
                StringBuilder sb = new StringBuilder();
                sb.append("media observer, size: ");
                // A null list is logged as size 0 and then skipped.
                sb.append(list != null ? list.size() : 0);
                Logger2.log("ChatAndSmsDetailsBubbleActivity", sb.toString());
                if (this.activity.mediaAdapter != null && list != null) {
                    // A new ArrayList is passed, so later changes to the observed list do not
                    // alter the adapter's items.
                    this.activity.mediaAdapter.setItems(new ArrayList<>(list));
                }
                break;
            case 1:
                HashMap typingMap = (HashMap) object;
                if (this.activity.adapter != null && ChatAndSmsDetailsBubbleActivity.containsParticipant(this.activity, typingMap.keySet())) {
                    this.activity.adapter.notifyDataSetChanged();
                }
                break;
            default:
                Map presenceMap = (Map) object;
                if (this.activity.adapter != null && ChatAndSmsDetailsBubbleActivity.containsParticipant(this.activity, presenceMap.keySet())) {
                    this.activity.adapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
