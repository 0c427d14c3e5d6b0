/*
 * Shows the conversation list as a ListAdapter, so row updates come from a background diff of
 * ChatSession lists and not from full refreshes. The constructor submits the first list. Each
 * created row gets the shared ChatAndSmsListener, and binding passes one session to the view
 * holder.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import app.adapters.ChatItemViewHolder;

import chatlist.ChatAndSmsListener;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ChatSession;

import java.util.ArrayList;
import java.util.Objects;

/** The rows of the conversation list tab. */
public class ChatListAdapter extends ListAdapter<ChatSession, ChatItemViewHolder> {
    /**
     * Rows are matched by session id, and a matched row is rebound only when one of five shown
     * fields changes. A session whose id stays the same but whose last message text changes is
     * redrawn in place, not removed and re-inserted.
     */
    private static final DiffUtil.ItemCallback<ChatSession> DIFF = new DiffUtil.ItemCallback<ChatSession>() {
        @Override
        public boolean areItemsTheSame(@NonNull ChatSession a, @NonNull ChatSession b) {
            return Objects.equals(a.id, b.id);
        }

        @Override
        public boolean areContentsTheSame(@NonNull ChatSession a, @NonNull ChatSession b) {
            // Fields left out of this check do not trigger a rebind on their own.
            return Objects.equals(a.lastTimestamp, b.lastTimestamp) && Objects.equals(a.lastMessage, b.lastMessage)
                    && Objects.equals(a.status, b.status) && Objects.equals(a.muted, b.muted)
                    && Objects.equals(a.sessionName, b.sessionName);
        }
    };

    public final ChatAndSmsListener listener;

    public ChatListAdapter(ArrayList<ChatSession> sessions, ChatAndSmsListener listener) {
        super(DIFF);
        this.listener = listener;
        // The first list is shown without a diff. Later updates are diffed against the list last
        // given, so they should come as a new list, not as edits to this one.
        submitList(sessions);
    }

    @NonNull
    @Override
    public ChatItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChatItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_session, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatItemViewHolder holder, int position) {
        holder.bind(getItem(position));
    }
}
