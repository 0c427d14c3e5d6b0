/*
 * Holds the views of one conversation-list row and fills them from a ChatSession. bind stores the
 * session and derives the title, avatar letter, last message, time and unread or muted marks from
 * its fields. The static titleOf picks a display title by falling through several sources in turn.
 * The click listener, set once in the constructor, reads the session field at tap time, so a
 * rebound row hands over its newest session.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.contacts.ContactUtils;
import app.session.UserSession;

import chatlist.ChatAndSmsListener;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ChatSession;
import com.lanralin.snapmobileandroid.utilities.ContactLookup;
import com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter;

import app.session.Contact;

/**
 * One row of the conversation list: name, last message, time, an unread mark and a muted icon.
 * A tap hands the session to the list's host.
 */
public class ChatItemViewHolder extends RecyclerView.ViewHolder {
    public final TextView avatar;
    public final TextView name;
    public final TextView lastMessage;
    public final TextView time;
    public final View unreadMark;
    public final ImageView mutedIcon;
    public final ChatAndSmsListener listener;
    public ChatSession session;

    public ChatItemViewHolder(View itemView, ChatAndSmsListener listener) {
        super(itemView);
        this.listener = listener;
        avatar = itemView.findViewById(R.id.chat_row_avatar);
        name = itemView.findViewById(R.id.chat_row_name);
        lastMessage = itemView.findViewById(R.id.chat_row_last_message);
        time = itemView.findViewById(R.id.chat_row_time);
        unreadMark = itemView.findViewById(R.id.chat_row_unread);
        mutedIcon = itemView.findViewById(R.id.chat_row_muted);
        // A tap before the first bind, when session is still null, does nothing.
        itemView.setOnClickListener(v -> {
            if (this.listener != null && session != null) {
                this.listener.onChatSelected(session);
            }
        });
    }

    /** Title of a conversation: its name, else the participants' or the contact's name, else the number. */
    public static String titleOf(Context context, ChatSession session) {
        // The literal text "null" counts as no name, the same as an empty or missing name.
        if (session.sessionName != null && session.sessionName.length() > 0 && !session.sessionName.equals("null")) {
            return session.sessionName;
        }
        // Each participant has its quotes stripped and anything from '@' on dropped. Entries that
        // end up empty, are the signed-in user, or match the session's SMS number are skipped, and
        // the rest are joined with ", ". Example: with participants "\"1001@x\"" and "\"1002\""
        // and user 1001, only 1002 remains and is shown by contact name or as a formatted number.
        if (session.participants != null && !session.participants.isEmpty()) {
            StringBuilder names = new StringBuilder();
            String self = UserSession.getUser();
            for (String participant : session.participants) {
                String number = participant.replaceAll("\"", "");
                number = number.contains("@") ? number.substring(0, number.indexOf('@')) : number;
                if (number.length() == 0 || (self != null && number.equals(self)) || number.equals(session.smsNumber)) {
                    continue;
                }
                Contact contact = ContactLookup.findContact(number);
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(contact != null && contact.getDisplayName(context) != null
                        ? contact.getDisplayName(context) : DisplayNameFormatter.format(number));
            }
            // If every participant was skipped, the title falls through to the contact and then
            // the number.
            if (names.length() > 0) {
                return names.toString();
            }
        }
        if (session.contact != null && session.contact.getDisplayName(context) != null) {
            return session.contact.getDisplayName(context);
        }
        // A null number becomes empty, and the part before '@' is formatted; for example
        // "2005@domain" is formatted from "2005".
        String number = session.number == null ? "" : session.number;
        number = number.contains("@") ? number.substring(0, number.indexOf('@')) : number;
        return DisplayNameFormatter.format(number);
    }

    public void bind(ChatSession session) {
        this.session = session;
        Context context = itemView.getContext();
        String title = titleOf(context, session);
        name.setText(title);
        // The avatar shows the title's first character upper-cased in the default locale, or "#"
        // when the title is empty.
        avatar.setText(title.length() > 0 ? title.substring(0, 1).toUpperCase() : "#");
        lastMessage.setText(session.lastMessage == null ? "" : session.lastMessage);
        time.setText(session.lastTimestamp == null || session.lastTimestamp.length() == 0 ? ""
                : ContactUtils.formatTimestamp(context, session.lastTimestamp));
        // A row is unread only when status is exactly "unread". Its mark becomes INVISIBLE rather
        // than GONE when read, so the row keeps its layout, and the name and last message turn
        // bold while unread.
        boolean unread = "unread".equals(session.status);
        unreadMark.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
        name.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        lastMessage.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        // The muted icon shows only when muted is exactly "yes".
        mutedIcon.setVisibility("yes".equals(session.muted) ? View.VISIBLE : View.GONE);
    }
}
