/*
 * Binds one ChatSession into a chat/SMS list row. setItem stores the session, raises the single
 * dirty flag and asks for a rebind. executeBindings then writes the display name, last message,
 * timestamp and unread marker once, clearing the flag so later passes do nothing until the next
 * setItem.
 */
package app.calls.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanralin.snapmobileandroid.objects.ChatSession;
import com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter;

import databinder.DataBinder;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binding of an item_chatandsms row (views tagged binding_1 to binding_8): the conversation's
 * name, last message, time and read state.
 */
public class ItemChatAndSmsBinding extends ProfileBinding {
    private boolean dirty = true;

    public ItemChatAndSmsBinding(View root) {
        // Nine slots are mapped. Only slots 1 to 8 are passed on, so slot 0 is unused here.
        this(root, DataBinder.mapBindings(root, 9, null));
    }

    private ItemChatAndSmsBinding(View root, Object[] views) {
        super(root, (CircleImageView) views[1], (ImageView) views[2], (ImageView) views[3], (TextView) views[4],
                (TextView) views[5], (AppCompatImageView) views[6], (TextView) views[7], (CircleImageView) views[8]);
        setRootTag(root);
    }

    public void setItem(ChatSession session) {
        this.item = session;
        this.dirty = true;
        requestRebind();
    }

    @Override
    public void executeBindings() {
        ChatSession session = item;
        // A null session returns before the flag is cleared, so hasPendingBindings stays true
        // until a session arrives.
        if (!dirty || session == null) {
            return;
        }
        dirty = false;
        // A null or empty session name falls back to the formatted number.
        String name = session.sessionName != null && !session.sessionName.isEmpty() ? session.sessionName
                : DisplayNameFormatter.format(session.number);
        setText(labelView, name);
        setText(numberView, session.lastMessage);
        setText(timeView, session.lastTimestamp);
        if (statusIcon != null) {
            // Only a case-insensitive "unread" shows the icon. Any other status, null included,
            // makes it INVISIBLE, which keeps its space.
            statusIcon.setVisibility("unread".equalsIgnoreCase(session.status) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
