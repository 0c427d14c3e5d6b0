/*
 * Observes three kinds of data for ChatAndSMSFragment. Kind 0 receives the session list, submits
 * it to the adapter, moves the fragment to state 3 and redraws once ChatSession is no longer
 * fetching, then updates the badge. Kind 1 receives a map keyed by extension and rebinds the
 * visible row of each matching contact session; any other kind rebinds one visible contact row.
 * Rows are rebound through the recycler view's holder for their position, so rows without a holder
 * are left alone.
 */
package app.calls;

import androidx.recyclerview.widget.ListAdapter;

import app.adapters.ChatItemViewHolder;

import androidx.lifecycle.Observer;

import logging.Logger2;
import app.session.ContactCallEntry;

import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.objects.ChatSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ChatAndSmsObserver implements Observer {
    public final int kind;
    public final ChatAndSMSFragment owner;

    public ChatAndSmsObserver(ChatAndSMSFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object o) {
        switch (this.kind) {
            case 0:
                ArrayList<ChatSession> arrayList = (ArrayList) o;
                Logger2.log("ChatAndSMSFragment", "Observer onChanged");
                ListAdapter itemListAdapter = this.owner.adapter;
                if (itemListAdapter != null) {
                    itemListAdapter.submitList(arrayList);
                    ArrayList sessions = ChatSession.sessions;
                    boolean z = false;
                    // The fetching flag is read while holding the ChatSession class monitor, the
                    // same lock a static synchronized method of that class uses.
                    synchronized (ChatSession.class) {
                        z = ChatSession.fetching;
                    }
                    // While a fetch is still running, the sessions are shown but the state change
                    // and redraw wait for a later delivery.
                    if (!z) {
                        this.owner.setState(3);
                        this.owner.refreshStateUI();
                    }
                }
                this.owner.updateBadge();
                return;
            case 1:
                HashMap hashMap = (HashMap) o;
                // For each extension with a non-null value, the last matching ContactCallEntry
                // session in the list is chosen, and indexOf turns it into the position of the
                // first equal session.
                for (String str : (Set<String>) hashMap.keySet()) {
                    String str2 = (String) hashMap.get(str);
                    ArrayList arrayList2 = new ArrayList(this.owner.adapter.getCurrentList());
                    int i = -1;
                    for (int i2 = 0; i2 < arrayList2.size(); i2++) {
                        ChatSession chatSession = (ChatSession) arrayList2.get(i2);
                        if (chatSession != null && (chatSession.contact instanceof ContactCallEntry) && chatSession.contact.getExtension().equals(str) && str2 != null) {
                            i = arrayList2.indexOf(chatSession);
                        }
                    }
                    if (!(i == -1 || this.owner.recyclerView == null)) {
                        ChatItemViewHolder chatItemViewHolder = (ChatItemViewHolder) this.owner.recyclerView.findViewHolderForAdapterPosition(i);
                        if (chatItemViewHolder != null) {
                            chatItemViewHolder.bind((ChatSession) arrayList2.get(i));
                        }
                    }
                }
                return;
            default:
                Map map = (Map) o;
                ArrayList arrayList3 = new ArrayList(this.owner.adapter.getCurrentList());
                int i3 = -1;
                // The map's contents are not read: the position of the last ContactCallEntry
                // session in the list is taken, and only that row is rebound if it has a holder.
                for (int i4 = 0; i4 < arrayList3.size(); i4++) {
                    ChatSession chatSession2 = (ChatSession) arrayList3.get(i4);
                    if (chatSession2 != null && (chatSession2.contact instanceof ContactCallEntry)) {
                        i3 = arrayList3.indexOf(chatSession2);
                    }
                }
                if (!(i3 == -1 || this.owner.recyclerView == null)) {
                    ChatItemViewHolder chatItemViewHolder2 = (ChatItemViewHolder) this.owner.recyclerView.findViewHolderForAdapterPosition(i3);
                    if (chatItemViewHolder2 != null) {
                        chatItemViewHolder2.bind((ChatSession) arrayList3.get(i3));
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
