/*
 * Shows a conversation's messages and keeps per-message UI state across rebinds. Messages arrive
 * by setMessages (whole list), addMessage (append) or updateMessage (replace in place). The maps
 * record pending own texts, media still being sent and opened headers, and binding reads them to
 * choose alignment, the pending status and the progress bar. getItemViewType picks the holder.
 * After each bind, the read-status listener is posted to hide repeated headers, if it implements
 * ReadStatusListener.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.ContactUtils;
import app.session.Contact;
import app.session.UserSession;

import com.bumptech.glide.Glide;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.MMSFullscreenView;
import com.lanralin.snapmobileandroid.objects.AddParticipantListener;
import com.lanralin.snapmobileandroid.objects.ChatMessage;
import com.lanralin.snapmobileandroid.objects.MediaPreviewListener;
import com.lanralin.snapmobileandroid.objects.ReadStatusListener;
import com.lanralin.snapmobileandroid.utilities.ContactLookup;
import com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The message bubbles of a conversation. Text and notices use view type 0
 * ({@link TextMessageHolder}), pictures and videos view type 2 ({@link MediaMessageHolder}). Own
 * messages sit on the right. Tapping a media message being sent asks the screen for its preview
 * sheet; tapping a sent or received one opens {@link MMSFullscreenView}.
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_MEDIA = 2;

    public ArrayList<ChatMessage> items;
    public final Context context;
    public final boolean isGroup;
    public final boolean isSms;
    /** Ids of the messages whose header the user opened by tapping the bubble. */
    public HashMap<String, Boolean> selectionState = new HashMap<>();
    /** Own text messages shown before the server listed them, by session and text. */
    public HashMap<String, ChatMessage> textMessagesMap = new HashMap<>();
    /** Media messages and whether they are still being sent. */
    public HashMap<ChatMessage, Boolean> mediaStates = new HashMap<>();
    /**
     * The three listeners are held as Object and used only after instanceof checks. One that does
     * not implement the expected interface just leaves that tap or callback inactive.
     */
    private final Object previewListener;
    private final Object readStatusListener;
    private final Object participantListener;

    public MessageAdapter(ArrayList items, Context context, Object previewListener, Object readStatusListener,
                          Object participantListener, boolean isGroup, boolean isSms) {
        this.items = items != null ? items : new ArrayList<>();
        this.context = context;
        this.previewListener = previewListener;
        this.readStatusListener = readStatusListener;
        this.participantListener = participantListener;
        this.isGroup = isGroup;
        this.isSms = isSms;
    }

    /**
     * Name shown for a sender: the name the server gave, else the matching contact's name, else the
     * formatted number.
     */
    public static String senderDisplayName(Context context, String sender, String senderName) {
        // The literal text "null" counts as no name, like null or empty.
        if (senderName != null && senderName.length() > 0 && !senderName.equals("null")) {
            return senderName;
        }
        if (sender == null) {
            return "";
        }
        // Everything from the first '@' on is cut off before the contact lookup. For example,
        // "15551234@host" becomes "15551234".
        String number = sender.contains("@") ? sender.substring(0, sender.indexOf('@')) : sender;
        Contact contact = ContactLookup.findContact(number);
        if (contact != null && contact.getDisplayName(context) != null) {
            return contact.getDisplayName(context);
        }
        return DisplayNameFormatter.format(number);
    }

    private static boolean isOwn(ChatMessage message) {
        String user = UserSession.getUser();
        // The length check matters because any string contains the empty string. Without it, an
        // empty user id would make every message count as own.
        return "sent".equals(message.type)
                || (message.fromUid != null && user != null && user.length() > 0 && message.fromUid.contains(user));
    }

    private static boolean isNotice(ChatMessage message) {
        // Participant events and name changes are centred notices. getItemViewType keeps them as
        // text even when media flags are set.
        return message.type != null && (message.type.startsWith("chat-participant") || message.type.equals("chat-name-change"));
    }

    private static String key(ChatMessage message) {
        // Session id and text joined by "|". For example, session "s1" with text "hi" gives
        // "s1|hi". Two equal texts in one session share a key.
        return message.sessionId + "|" + message.text;
    }

    public ChatMessage getMessage(int position) {
        // Out-of-range positions give null instead of an exception.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /** Shows the given list (a copy is kept). Own texts the server now lists stop being pending. */
    public void setMessages(ArrayList<ChatMessage> messages, boolean scroll) {
        items = new ArrayList<>(messages);
        // Goes through an iterator so keys can be removed while looping. A pending key is cleared
        // once the new list holds a message that is not of type "sent" with the same session and
        // text, taken as the server's copy of the own text.
        Iterator<String> pending = textMessagesMap.keySet().iterator();
        while (pending.hasNext()) {
            String k = pending.next();
            for (ChatMessage message : items) {
                if (!"sent".equals(message.type) && k.equals(key(message))) {
                    pending.remove();
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void addMessage(ChatMessage message) {
        // Duplicates are found by equals, so the same message added twice shows once.
        if (message == null || items.contains(message)) {
            return;
        }
        if ("sent".equals(message.type)) {
            // An own text stays pending, with its status shown, until setMessages clears its key.
            textMessagesMap.put(key(message), message);
        }
        if (message.isMedia) {
            // New media starts as sending, so its progress bar shows.
            mediaStates.put(message, Boolean.TRUE);
        }
        items.add(message);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Replaces the shown copy of message: the same id, or the pending media message with the same
     * local Uri. An unknown message is added.
     */
    public void updateMessage(ChatMessage message) {
        for (int i = 0; i < items.size(); i++) {
            ChatMessage shown = items.get(i);
            // A text is matched by id. Media is matched by local Uri, because the same media can
            // come back under a different id than the one it was added with.
            boolean sameId = shown.id != null && shown.id.equals(message.id) && !shown.isMedia;
            boolean samePending = shown.isMedia && shown.mediaUri != null && shown.mediaUri.equals(message.mediaUri);
            if (sameId || samePending || shown == message) {
                if (shown.isMedia) {
                    // Only the replaced object is marked as no longer sending.
                    mediaStates.put(shown, Boolean.FALSE);
                }
                items.set(i, message);
                notifyItemChanged(i);
                return;
            }
        }
        // An unmatched message is appended under addMessage's rules, duplicates and pending marks
        // included.
        addMessage(message);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage message = items.get(position);
        // Any media flag, or the type "chat-media" or "mms", makes a media row, unless the message
        // is a notice.
        if (!isNotice(message) && (message.isImage || message.isVideo || message.isGif || message.isMedia
                || "chat-media".equals(message.type) || "mms".equals(message.type))) {
            return TYPE_MEDIA;
        }
        return TYPE_TEXT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_MEDIA) {
            return new MediaMessageHolder(inflater.inflate(R.layout.item_chat_message_media, parent, false));
        }
        return new TextMessageHolder(inflater.inflate(R.layout.item_chat_message_text, parent, false));
    }

    private String headerText(ChatMessage message, boolean own) {
        String time = message.timestamp == null ? "" : ContactUtils.formatTimestamp(context, message.timestamp);
        if (isGroup && !own) {
            // Only other people's messages in a group get a bold sender name. The name is escaped
            // because the header goes through Html.fromHtml.
            return "<b>" + Html.escapeHtml(senderDisplayName(context, message.fromUid, message.senderName)) + "</b> · " + time;
        }
        return time;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatMessage message = items.get(position);
        boolean own = isOwn(message);
        if (holder instanceof MediaMessageHolder) {
            bindMedia((MediaMessageHolder) holder, message, own);
        } else {
            bindText((TextMessageHolder) holder, message, own);
        }
        if (readStatusListener instanceof ReadStatusListener) {
            // Posting delays the header pass until after the current layout, so it sees the rows
            // just bound.
            holder.itemView.post(((ReadStatusListener) readStatusListener)::hideRepeatedHeaders);
        }
    }

    private void bindText(TextMessageHolder holder, ChatMessage message, boolean own) {
        // Holders are recycled, so each bind resets what an earlier bubble may have changed.
        holder.header.setVisibility(View.VISIBLE);
        if (isNotice(message)) {
            holder.container.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.header.setText(message.timestamp == null ? "" : ContactUtils.formatTimestamp(context, message.timestamp));
            holder.body.setText(message.text);
            holder.body.setBackgroundResource(R.drawable.chat_bubble_notice);
            holder.status.setVisibility(View.GONE);
            if ("chat-participant-add".equals(message.type) && participantListener instanceof AddParticipantListener) {
                holder.body.setOnClickListener(v -> ((AddParticipantListener) participantListener).openAddParticipantClicked());
            } else {
                // Clearing the listener stops a recycled notice from keeping an add-participant
                // tap it no longer should have.
                holder.body.setOnClickListener(null);
            }
            return;
        }
        holder.container.setGravity(own ? Gravity.END : Gravity.START);
        holder.header.setText(Html.fromHtml(headerText(message, own)));
        holder.body.setText(message.text);
        holder.body.setBackgroundResource(own ? R.drawable.chat_bubble_outgoing : R.drawable.chat_bubble_incoming);
        // The pending status shows only on own texts whose key is still in textMessagesMap.
        boolean pending = own && textMessagesMap.containsKey(key(message));
        holder.status.setVisibility(pending ? View.VISIBLE : View.GONE);
        holder.body.setOnClickListener(v -> {
            // Bubbles without an id cannot be tracked in selectionState, so taps on them do
            // nothing.
            if (message.id == null) {
                return;
            }
            // A tap shows the header of a bubble whose header was folded away.
            if (selectionState.containsKey(message.id)) {
                selectionState.remove(message.id);
            } else {
                selectionState.put(message.id, Boolean.TRUE);
                holder.header.setVisibility(View.VISIBLE);
            }
        });
    }

    private void bindMedia(MediaMessageHolder holder, ChatMessage message, boolean own) {
        holder.header.setVisibility(View.VISIBLE);
        holder.container.setGravity(own ? Gravity.END : Gravity.START);
        holder.header.setText(Html.fromHtml(headerText(message, own)));
        holder.mediaUri = message.mediaUri;
        // Media counts as sending unless its entry is explicitly FALSE, so an isMedia message with
        // no entry still shows the bar.
        boolean sending = message.isMedia && !Boolean.FALSE.equals(mediaStates.get(message));
        holder.progress.setVisibility(sending ? View.VISIBLE : View.GONE);
        holder.label.setVisibility(message.isVideo ? View.VISIBLE : View.GONE);
        if (message.mediaUri != null) {
            try {
                Glide.with(context).load(message.mediaUri).placeholder(R.drawable.chat_media_placeholder)
                        .into(holder.image);
            } catch (Exception e) {
                holder.image.setImageResource(R.drawable.chat_media_placeholder);
            }
        } else {
            holder.image.setImageResource(R.drawable.chat_media_placeholder);
        }
        holder.image.setOnClickListener(v -> {
            if (message.mediaUri == null) {
                return;
            }
            // Media still flagged isMedia opens the screen's preview sheet. Other media opens the
            // full-screen viewer.
            if (message.isMedia && previewListener instanceof MediaPreviewListener) {
                ((MediaPreviewListener) previewListener).showMediaPreview(message.mediaUri);
                return;
            }
            openFullscreen(message, own);
        });
    }

    /** Opens the full-screen viewer for a sent or received picture or video. */
    public void openFullscreen(ChatMessage message, boolean own) {
        Uri uri = message.mediaUri;
        String scheme = uri.getScheme();
        // Any scheme starting with "http" counts as remote, which covers https too.
        boolean remote = scheme != null && scheme.startsWith("http");
        Intent intent = new Intent(context, MMSFullscreenView.class);
        // Remote media passes its full URL. Local media passes its file path, or the whole Uri
        // when there is no path.
        intent.putExtra("url", remote ? uri.toString() : (uri.getPath() != null ? uri.getPath() : uri.toString()));
        intent.putExtra("timestamp", message.timestamp);
        intent.putExtra("isPhoto", !message.isVideo);
        // Without a stored extension, videos are described as mp4 and other media as jpeg.
        intent.putExtra("mime", message.mediaExtension != null ? message.mediaExtension : (message.isVideo ? "mp4" : "jpeg"));
        intent.putExtra("mediaSent", own);
        if (!remote) {
            intent.putExtra("uri", uri.toString());
        }
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // Android refuses the start.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
