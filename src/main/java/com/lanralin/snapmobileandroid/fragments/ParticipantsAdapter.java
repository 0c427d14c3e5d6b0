/*
 * Keeps its own copy of the non-null participants and binds each one to a row with initials, a
 * main line and a detail line. setItems replaces the copy and redraws every row. onBindViewHolder
 * uses the isSmsGroup flag, fixed at construction, to decide which of name and number goes on
 * which line.
 */
package com.lanralin.snapmobileandroid.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.session.Contact;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ParticipantListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the participants dialog: initials, name and number of each participant. Null entries
 * (failed lookups) are skipped. In an SMS group the number is the main line.
 */
public final class ParticipantsAdapter extends RecyclerView.Adapter<ParticipantsAdapter.ParticipantHolder> {
    public final ParticipantListener listener;
    public final boolean isSmsGroup;
    /**
     * Rows shown, in list order; this list is filled only through setItems.
     */
    public final ArrayList<Contact> items = new ArrayList<>();

    public ParticipantsAdapter(ParticipantListener listener, boolean isSmsGroup) {
        this.listener = listener;
        this.isSmsGroup = isSmsGroup;
    }

    /**
     * Any previous rows are dropped first, so a null list empties the dialog. Each non-null entry
     * is cast to Contact.
     */
    public final void setItems(List participants) {
        items.clear();
        if (participants != null) {
            for (Object participant : participants) {
                if (participant != null) {
                    items.add((Contact) participant);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ParticipantHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ParticipantHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_participant, parent, false));
    }

    @Override
    public void onBindViewHolder(ParticipantHolder holder, int position) {
        Contact contact = items.get(position);
        Context context = holder.itemView.getContext();
        String name = contact.getDisplayName(context);
        String number = contact.getNumber();
        // A missing or empty display name falls back to the number, so a contact without a name
        // still shows its number.
        if (name == null || name.isEmpty()) {
            name = number;
        }
        holder.initials.setText(contact.getInitials(context));
        // In an SMS group the number is the main line unless it is null or empty, in which case
        // the name is used. For example, an empty name with number 5551234 puts 5551234 on both
        // lines.
        holder.name.setText(isSmsGroup && number != null && !number.isEmpty() ? number : name);
        holder.detail.setText(isSmsGroup ? name : number);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class ParticipantHolder extends RecyclerView.ViewHolder {
        public final TextView initials;
        public final TextView name;
        public final TextView detail;

        public ParticipantHolder(View view) {
            super(view);
            initials = view.findViewById(R.id.participant_initials);
            name = view.findViewById(R.id.participant_name);
            detail = view.findViewById(R.id.participant_detail);
        }
    }
}
