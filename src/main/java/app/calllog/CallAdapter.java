/*
 * Shows conference calls as RecyclerView rows. onCreateViewHolder inflates a row binding and wraps
 * it in a CallViewHolder that keeps a reference back to this adapter. onBindViewHolder then fills
 * that row's texts and visibility from the ConferenceCall at the bound position. ListAdapter
 * compares submitted lists through the shared diffCallback, so it only rebinds rows whose items
 * changed.
 */
package app.calllog;

import app.callbacks.ViewHolderWrapper;

import androidx.recyclerview.widget.ListAdapter;

import app.calls.binding.ContactDetailsBindingBase;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import conference.ConferenceCall;

import binding.BindingUtil;

import queue.adapters.ViewTypeFactory;

public final class CallAdapter extends ListAdapter<ConferenceCall, CallViewHolder> {
    public static final ViewTypeFactory diffCallback = new ViewTypeFactory(9);
    public final ViewHolderWrapper host;

    public CallAdapter(ViewHolderWrapper host) {
        super(diffCallback);
        this.host = host;
    }

    @Override
    public final void onBindViewHolder(CallViewHolder itemHolder, int i) {
        CallViewHolder callViewHolder = (CallViewHolder) itemHolder;

        ConferenceCall item = (ConferenceCall) getItem(i);
        ContactDetailsBindingBase binding = callViewHolder.binding;
        binding.tertiaryText.setText(item.getSubject());

        String formattedDate = item.formatLocalTime(item.getMeetingScheduleStartDatetime());
        TextView textViewSecondaryText = binding.secondaryText;
        // The date is set again on every bind. This clears any " - in progress" suffix a recycled
        // row kept from an earlier item, because that suffix is appended to the current text
        // further down.
        textViewSecondaryText.setText(formattedDate);
        String remainingTime = item.getUntilTimeToStartString();
        TextView textViewQuaternaryField = binding.quaternaryText;
        textViewQuaternaryField.setText(remainingTime);
        // An ended meeting shows neither the primary text nor the countdown text.
        if (item.hasMeetingEnded()) {
            binding.primaryText.setVisibility(View.GONE);
            binding.quaternaryText.setVisibility(View.GONE);
        } else {
            long diffTime = item.durationUntil(item.getMeetingScheduleStartDatetime()).toMinutes();
            // Within fifteen minutes of the start, or after it, the primary text replaces the
            // countdown. For example, a start 10 minutes away shows the primary text and one 40
            // minutes away shows the countdown.
            if (diffTime <= 15L) {
                binding.primaryText.setVisibility(View.VISIBLE);
                binding.quaternaryText.setVisibility(View.GONE);
            } else {
                binding.primaryText.setVisibility(View.GONE);
                binding.quaternaryText.setVisibility(View.VISIBLE);
            }
        }

        // A negative duration means the scheduled start has passed while the meeting has not
        // ended. In that case " - in progress" is added after the date set above.
        if (!item.hasMeetingEnded() && item.durationUntil(item.getMeetingScheduleStartDatetime()).isNegative())
            binding.secondaryText.setText(binding.secondaryText.getText() + " - in progress");
    }

    @Override
    public final CallViewHolder onCreateViewHolder(ViewGroup recyclerView, int i) {
        LayoutInflater from = LayoutInflater.from(recyclerView.getContext());
        ContactDetailsBindingBase binding = (ContactDetailsBindingBase) BindingUtil.inflate(
                from,
                2131558598,
                recyclerView
        );
        // The holder gets the adapter as well as the binding, and its constructor attaches the
        // row's click actions.
        return new CallViewHolder(this, binding);
    }
}
