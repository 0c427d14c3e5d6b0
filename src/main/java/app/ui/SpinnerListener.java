/*
 * Routes a spinner selection to one of two screens by kind: kind 2 switches the call-history tab,
 * and kind 4 swaps the voicemail list's adapter and title. Any other kind does nothing. The target
 * is cast to the screen type that the kind implies, so a mismatched pair throws
 * ClassCastException.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import app.calls.CallHistoryFragment;
import app.calls.VoicemailFragment;

/**
 * Toolbar filter spinner of a tab, picked by kind: 2 the call-history filter (all, missed,
 * outgoing, incoming), 4 the voicemail folder (new, saved, trash).
 */
public final class SpinnerListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final Object target;

    public SpinnerListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 2: {
                CallHistoryFragment fragment = (CallHistoryFragment) target;
                // Before the list exists, the choice is only recorded in the static selectedTab,
                // and no tab is switched.
                if (fragment.callList == null) {
                    CallHistoryFragment.selectedTab = position;
                    return;
                }
                fragment.setTab(position);
                // The empty state is shown when there is no adapter or when it holds no items.
                fragment.refreshStateUi(fragment.currentAdapter() == null || fragment.currentAdapter().getItemCount() <= 0);
                break;
            }
            case 4: {
                VoicemailFragment fragment = (VoicemailFragment) target;
                // The folder is stored statically before the null check, so the choice is kept
                // even when the list is not built yet.
                VoicemailFragment.voicemailType = position;
                if (fragment.listView == null) {
                    return;
                }
                switch (position) {
                    case 1:
                        fragment.listView.setAdapter(fragment.savedAdapter);
                        fragment.titleText.setText(2131952501);
                        break;
                    case 2:
                        fragment.listView.setAdapter(fragment.trashAdapter);
                        fragment.titleText.setText(2131952502);
                        break;
                    // Position 0, and any position other than 1 or 2, falls back to the
                    // new-voicemail list.
                    default:
                        fragment.listView.setAdapter(fragment.newAdapter);
                        fragment.titleText.setText(2131952500);
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
