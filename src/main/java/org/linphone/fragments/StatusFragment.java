/*
 * Shows the default account's identity address and a call-quality icon on the call screen.
 * onResume fills in the account and posts an EventTask, given this fragment, on the root view for
 * the current call; onPause removes it, so refreshing runs only while the fragment is resumed.
 * currentCall, lastQuality and updating are reset here around each start and stop.
 */
package org.linphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanralin.snapmobileandroid.R;

import org.linphone.core.Call;
import org.linphone.core.Core;

import app.dispatch.EventTask;
import app.listeners.LinphoneManager;

/**
 * Status bar of the call screen: the SIP account and the quality of the current call (an icon
 * refreshed every second by EventTask while the call lasts).
 */
public class StatusFragment extends Fragment {
    public View rootView;
    public ImageView qualityIcon;
    public TextView accountText;
    public Call currentCall;
    /**
     * -1 marks that no quality value has been recorded for the current call; each start resets it.
     */
    public int lastQuality = -1;
    /**
     * True only between startQualityUpdates and stopQualityUpdates.
     */
    public boolean updating;
    private EventTask qualityTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.status_fragment, container, false);
        qualityIcon = rootView.findViewById(R.id.call_quality);
        accountText = rootView.findViewById(R.id.status_account);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Core core = LinphoneManager.getCore();
        // The account text is set only when the core, the default account and its identity address
        // all exist; otherwise the previous text stays.
        if (core != null && core.getDefaultAccount() != null
                && core.getDefaultAccount().getParams().getIdentityAddress() != null) {
            accountText.setText(core.getDefaultAccount().getParams().getIdentityAddress().asStringUriOnly());
        }
        startQualityUpdates();
    }

    @Override
    public void onPause() {
        stopQualityUpdates();
        super.onPause();
    }

    /** Starts the once-a-second quality refresh of the current call. */
    public final void startQualityUpdates() {
        Core core = LinphoneManager.getCore();
        // Nothing starts without a current call, or before onCreateView has inflated rootView.
        if (core == null || core.getCurrentCall() == null || rootView == null) {
            return;
        }
        // Stopping first removes any task still posted, so a second onResume does not leave the
        // old task queued.
        stopQualityUpdates();
        updating = true;
        currentCall = core.getCurrentCall();
        lastQuality = -1;
        qualityTask = new EventTask(this);
        rootView.post(qualityTask);
    }

    public final void stopQualityUpdates() {
        updating = false;
        // removeCallbacks needs the same task object, so the reference is dropped only after
        // removal.
        if (qualityTask != null && rootView != null) {
            rootView.removeCallbacks(qualityTask);
        }
        qualityTask = null;
        currentCall = null;
    }
}
