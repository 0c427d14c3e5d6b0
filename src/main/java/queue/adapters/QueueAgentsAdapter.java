/*
 * Shows HuntGroup entries as header rows or agent rows, chosen per item by its loaded value.
 * getItemViewType hands that value to onCreateViewHolder, which picks the header layout for 0 and
 * the agent layout for anything else. onBindViewHolder then fills the row: a header gets only the
 * key, and an agent row gets name, number, extra info and a colored status square. addLoadingView
 * and removeLoadingView add or drop one placeholder at the end of the list by submitting a copy of
 * the current list.
 */
package queue.adapters;

import androidx.recyclerview.widget.ListAdapter;

import app.chat.AgentClickListener;

import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.session.Contact;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.ContactLookup;

import logging.Logger2;

import app.text.StringFormatter;

import models.HuntGroup;

import settings.QueueSettings;

import java.util.ArrayList;

public final class QueueAgentsAdapter extends ListAdapter {
    public static final ViewTypeFactory diffCallback = new ViewTypeFactory(1);
    public QueueSettings listener;

    @Override
    public final int getItemViewType(int position) {
        return ((HuntGroup) getItem(position)).loaded;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int position) {
        AgentRowHolder holder = (AgentRowHolder) itemHolder;
        HuntGroup huntGroup = (HuntGroup) getItem(position);
        Log.d("AGENT_ADAPTER", "onBindViewHolder: View type: " + huntGroup.loaded);
        // Header rows have no agent views to fill, so binding stops here.
        if (huntGroup.loaded == 0) {
            holder.headerText.setText(huntGroup.key);
            return;
        }
        String str = huntGroup.entryStatus;
        boolean z = str.equalsIgnoreCase("available");
        String str2 = huntGroup.device;
        // The contact's display name is used only for the "inactive" check below. It stays "" when
        // no contact or no name is found.
        Contact contactBySnapNumber = ContactLookup.findContact(str2);
        String str3 = "";
        if (contactBySnapNumber != null) {
            String str4 = contactBySnapNumber.displayName;
            if (str4 != null) {
                str3 = str4;
            }
        }
        // A new listener is set on every bind, so a recycled holder never keeps the listener of
        // its previous item.
        holder.extraLayout.setOnClickListener(new AgentClickListener(this, huntGroup, holder, 1));
        holder.nameText.setText(huntGroup.subFullName);
        holder.numberText.setText(str2);
        holder.timeText.setText(huntGroup.extraInfo);
        ImageView imageView = holder.statusIcon;
        // The square is opaque 0xFFAA0000 when the agent is not available and the option is not
        // "immediate", or when the contact name is "inactive". Otherwise it is 0xFF00AA00. For
        // example, status "busy" with option "immediate" and no contact falls through to the last
        // branch.
        if (!z && !huntGroup.entryOption.equalsIgnoreCase("immediate")) {
            imageView.setImageDrawable(new ColorDrawable(-5636096));
        } else if (str3.equalsIgnoreCase("inactive")) {
            imageView.setImageDrawable(new ColorDrawable(-5636096));
        } else {
            imageView.setImageDrawable(new ColorDrawable(-16733696));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int i) {
        if (i == 0) {
            return new AgentRowHolder(StringFormatter.inflate(recyclerView, R.layout.item_queue_agent_header, recyclerView, false));
        }
        return new AgentRowHolder(StringFormatter.inflate(recyclerView, R.layout.item_queue_agent, recyclerView, false));
    }

    public final void addLoadingView() {
        if (getItemCount() > 0) {
            HuntGroup huntGroup = (HuntGroup) getItem(getItemCount() - 1);
            // Nothing is added when the last item already has an empty id or domain, so repeated
            // calls add at most one placeholder. The placeholder's empty id is what lets
            // removeLoadingView find it.
            if (huntGroup != null && !huntGroup.huntGroupId.equals("") && !huntGroup.domain.equals("")) {
                Logger2.log("MyQueueAdapter", "adding loading view");
                // A new list is submitted because ListAdapter ignores a submitList call that
                // passes the list it already holds.
                ArrayList arrayList = new ArrayList(getCurrentList());
                HuntGroup huntGroup2 = new HuntGroup();
                huntGroup2.huntGroupId = "";
                arrayList.add(huntGroup2);
                submitList(arrayList);
            }
        }
    }

    public final void removeLoadingView() {
        if (getItemCount() > 0) {
            HuntGroup huntGroup = (HuntGroup) getItem(getItemCount() - 1);
            // Any last item that is null or has an empty id or domain is dropped, whether or not
            // addLoadingView created it.
            if (huntGroup == null || huntGroup.huntGroupId.equals("") || huntGroup.domain.equals("")) {
                Logger2.log("MyQueueAdapter", "removing loading view");
                ArrayList arrayList = new ArrayList(getCurrentList());
                arrayList.remove(arrayList.size() - 1);
                submitList(arrayList);
            }
        }
    }

    public QueueAgentsAdapter(ViewTypeFactory callback) {
        super(callback);
    }
}
