/*
 * Keeps a meeting's chat messages in one list that the MessageRows adapter reads by position, so
 * every change to messages is followed by the matching adapter notification. On resume the
 * fragment publishes itself in the static instance and reloads the first page from
 * VideoMeetingsRepository; other code can reach it through instance to add live or older messages
 * or to show errors. Sending builds parameters with newMessage and posts them through
 * VolleyUtility with this fragment as every callback. A successful text send (request code 0) is
 * echoed into the list locally.
 */
package videochat;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.session.UserSession;
import app.video.VideoMeetingsRepository;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ChatMessage;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.StringCallback;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import logging.Logger2;

/**
 * Chat of the meeting in progress (argument "session_id"): the messages read by
 * VideoMeetingsRepository (older pages added on top), new messages from the meeting socket, and a
 * text box that sends to the meeting's chat session.
 */
public class ChatFragment extends Fragment implements StringCallback, ErrorCallback, ResponseCallback {
    /**
     * Set in onResume and cleared in onPause only while it still points at this fragment, so an
     * older fragment pausing after a newer one resumed does not clear the newer one.
     */
    public static ChatFragment instance;
    public static boolean isShowing = false;
    /**
     * Rows of host chat already read; the next host chat page starts here.
     */
    public static int hostChatOffset = 0;
    /**
     * Largest GIF, in bytes, that may be sent.
     */
    public static int maxGifSize = 5 * 1024 * 1024;

    public String sessionId;
    /**
     * Backing list of the adapter: index 0 is the oldest shown message and the last index the
     * newest.
     */
    public final ArrayList<ChatMessage> messages = new ArrayList<>();
    public MessageRows adapter;
    public RecyclerView list;
    public EditText input;

    /**
     * Does nothing while no chat fragment is resumed or the resumed one has no context, so callers
     * may call it at any time.
     */
    public static void showError(String message) {
        if (instance != null && instance.getContext() != null) {
            Toast.makeText(instance.getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments sessionId stays null, and then sendText and sendMediaToServer return
        // without sending.
        sessionId = getArguments() != null ? getArguments().getString("session_id") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meeting_chat, container, false);
        list = view.findViewById(R.id.meeting_chat_list);
        input = view.findViewById(R.id.meeting_chat_input);
        // The adapter must exist before onResume calls onMessagesLoaded; that method returns early
        // while it is null.
        adapter = new MessageRows();
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        view.findViewById(R.id.meeting_chat_send).setOnClickListener(v -> sendText());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
        isShowing = true;
        onMessagesLoaded();
    }

    @Override
    public void onPause() {
        isShowing = false;
        if (instance == this) {
            instance = null;
        }
        super.onPause();
    }

    public final void addMessage(ChatMessage message) {
        messages.add(message);
        // Reports just the one new last position, then scrolls so the newest message is visible;
        // adapter and list are used directly, so onCreateView must have run.
        adapter.notifyItemInserted(messages.size() - 1);
        list.scrollToPosition(messages.size() - 1);
    }

    /**
     * Adds a message of an older page on top; null means there are no older messages.
     */
    public final void addOlderMessage(ChatMessage message) {
        if (message == null) {
            Logger2.debug("ChatFragment", "No older meeting messages");
            return;
        }
        // Inserting at 0 shifts every existing position up by one, which notifyItemInserted(0)
        // reports; no scroll is requested here.
        messages.add(0, message);
        adapter.notifyItemInserted(0);
    }

    /**
     * Shows the first page the repository read.
     */
    public final void onMessagesLoaded() {
        VideoMeetingsRepository repository = VideoMeetingsRepository.instance;
        if (repository == null || adapter == null) {
            return;
        }
        // Only a List value replaces the shown messages; any other value, including null, leaves
        // the current list as it is.
        Object loaded = repository.chatMessagesLiveData.getValue();
        if (loaded instanceof List) {
            // Clearing first means a repeated resume shows the repository's page once rather than
            // appending it again.
            messages.clear();
            messages.addAll((List<ChatMessage>) loaded);
            adapter.notifyDataSetChanged();
            if (!messages.isEmpty()) {
                list.scrollToPosition(messages.size() - 1);
            }
        }
    }

    /** The parameters of a message of the given type created in this chat's session. */
    private HashMap<String, String> newMessage(String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "message");
        params.put("action", "create");
        params.put("domain", UserSession.getDomain());
        params.put("user", UserSession.getUser());
        params.put("session_id", sessionId);
        params.put("type", type);
        return params;
    }

    public final void sendText() {
        String text = input.getText().toString().trim();
        // Text is trimmed first, so a message of only spaces is not sent and the box keeps its
        // content.
        if (text.isEmpty() || sessionId == null) {
            return;
        }
        HashMap<String, String> params = newMessage("chat");
        params.put("message", text);
        // Request code 0 with the sent text as extra lets onResult recognise a text send and
        // rebuild the message from it.
        VolleyUtility.sendRequestWithData(requireContext(), UserSession.instance.baseUrl, params, this, this, this, 0, text);
        input.setText("");
    }

    /**
     * Sends a picked media file (Base64 data) to the meeting chat; "" means the file was too big
     * and null that it could not be read, and then nothing is sent.
     */
    public final void sendMediaToServer(Uri uri, String base64Data, String extension) {
        if (base64Data == null || base64Data.isEmpty() || sessionId == null || getContext() == null) {
            return;
        }
        HashMap<String, String> params = newMessage("chat-media");
        params.put("data", base64Data);
        params.put("mime_type", "image/" + extension);
        // Request code 1 with the uri as extra; onResult adds no row for this code.
        VolleyUtility.sendRequestWithData(getContext(), UserSession.instance.baseUrl, params, this, this, this, 1, uri);
    }

    @Override
    public void onResult(int requestCode, Object extra, String response) {
        // isAdded keeps an answer that arrives after the fragment left its activity from touching
        // the list or resources.
        if (requestCode == 0 && extra instanceof String && isAdded()) {
            // The row is built from the sent text, not from the server response; senderName is set
            // so the row shows the user's first name.
            ChatMessage sent = new ChatMessage(String.valueOf(System.currentTimeMillis()), "chat", (String) extra, UserSession.getUser(), "", sessionId, "");
            sent.senderName = UserSession.getFirstName();
            addMessage(sent);
        }
    }

    @Override
    public void onError(VolleyError volleyError, int requestCode, Object extra) {
        if (isAdded()) {
            // A failed request of either kind shows the same message.
            showError(getString(R.string.message_not_sent));
        }
    }

    @Override
    public void onResponse(NetworkResponse networkResponse, int requestCode, Object extra) {
    }

    /**
     * One row per message: sender and text.
     */
    public final class MessageRows extends RecyclerView.Adapter<MessageRows.Row> {
        @Override
        public Row onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meeting_chat, parent, false));
        }

        @Override
        public void onBindViewHolder(Row holder, int position) {
            ChatMessage message = messages.get(position);
            // Falls back to fromUid when no sender name was set.
            holder.sender.setText(message.senderName != null ? message.senderName : message.fromUid);
            holder.text.setText(message.text);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        public final class Row extends RecyclerView.ViewHolder {
            public final TextView sender;
            public final TextView text;

            public Row(View view) {
                super(view);
                sender = view.findViewById(R.id.meeting_chat_sender);
                text = view.findViewById(R.id.meeting_chat_text);
            }
        }
    }
}
