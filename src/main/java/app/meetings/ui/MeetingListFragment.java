/*
 * Shows the user's meeting link and a list of meetings. Views come from a data binding inflated in
 * onCreateView. onViewCreated wires the presenter, list adapter, conference helper and
 * pull-to-refresh, and onResume reloads the profile, resets the link-visibility toggle and
 * requests the meeting list. The network callbacks stop the refresh indicator. A successful
 * meeting-list response is parsed into ConferenceCall objects and the domain later used for
 * joining, then shown through showMeetings.
 */
package app.meetings.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.calllog.CallAdapter;
import app.calls.binding.HomeFragmentBinding;
import app.calls.binding.HomeFragmentBindingImpl;
import app.conference.ConferenceHelper;

import binding.BindingUtil;

import app.callbacks.ViewHolderWrapper;
import app.state.StateMapper;
import app.text.StringFormatter;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.CallEventLogger;

import conference.ConferenceCall;
import conference.UserProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import network.RequestCallback;
import network.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import presenter.MeetingPresenter;

import ui.HostDelegate;

public class MeetingListFragment extends Fragment implements ResponseListener, RequestCallback, MeetingPresenter {
    public CallAdapter adapter;

    public HomeFragmentBinding binding;
    public ConferenceHelper sessionManager;
    public final String tag = getClass().getSimpleName();

    /**
     * Starts empty and is replaced only by an "iotum_domain" value in a meeting-list response, so
     * joining before any response passes an empty domain.
     */
    public String iotumDomain = "";

    /**
     * Null until onResume loads it; the input dialog's listener reads the host id and key from it.
     */
    public UserProfile profile = null;
    public static final int DEFAULT_VALUE = 0;
    /** The tab the meeting list opens on (the first). */
    public static final int defaultTab = DEFAULT_VALUE;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.binding = (HomeFragmentBinding) BindingUtil.inflate(layoutInflater, 2131558552, viewGroup);
        return this.binding.root;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloaded on every resume, so profile changes made elsewhere show up here.
        this.profile = CallEventLogger.getUserProfile(requireContext());
        this.binding.statusText.setText(this.profile.getMeetingUrl());
        // Clearing the tag makes togglePasswordVisibility treat the state as not hidden, so each
        // resume ends with the visibility_on icon, the avatar gone, the empty group shown and the
        // tag set to true.
        this.binding.iconImage.setTag(null);
        togglePasswordVisibility();
        Context context = this.requireContext();
        // sessionManager is set in onViewCreated, which the fragment lifecycle runs before
        // onResume.
        this.sessionManager.getClass();
        ConferenceHelper.warmUpConnection(context);
        // Runs on every resume, so returning to the screen reloads the meeting list.
        MeetingListRequest.load(context, this);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        HomeFragmentBindingImpl binding = (HomeFragmentBindingImpl) this.binding;
        binding.presenter = this;
        synchronized (binding) {
            // The flag is set under the binding's lock before notifyChange and requestRebind, so
            // the rebind sees the new presenter.
            binding.dirtyFlags |= 1L;
        }
        binding.notifyChange();
        binding.requestRebind();
        this.adapter = new CallAdapter(new ViewHolderWrapper(21, this));
        this.binding.recyclerView.setAdapter(this.adapter);
        this.sessionManager = ConferenceHelper.getInstance();
        this.binding.refreshLayout.setOnRefreshListener(new HostDelegate(this));
    }


    public final void copyToClipboard() {
        // The copied text is whatever statusText shows, which onResume sets to the profile's
        // meeting URL, labelled with the meeting-id string. With no clipboard service nothing is
        // copied and no toast appears.
        ClipboardManager clipboardManager = (ClipboardManager)requireActivity().getSystemService("clipboard");
        ClipData plainText = ClipData.newPlainText(this.getString(R.string.meeting_id), this.binding.statusText.getText().toString());
        if (clipboardManager != null) {
            if (plainText != null) {
                clipboardManager.setPrimaryClip(plainText);
                Toast.makeText(requireActivity(), this.getString(R.string.meeting_id_copied), 1).show();
                return;
            }
        }
    }

    public final void togglePasswordVisibility() {
        boolean isHidden;
        // The iconImage tag stores the state as a Boolean, and a missing tag counts as false. Each
        // call flips it: a true tag switches to the visibility_off icon with the avatar shown and
        // the empty group hidden and stores false; anything else does the reverse and stores true.
        if (this.binding.iconImage.getTag() != null && (Boolean) this.binding.iconImage.getTag()) {
            isHidden = true;
        }
        else {
            isHidden = false;
        }
        boolean isVisible;
        if (isHidden) {
            this.binding.iconImage.setImageDrawable(ContextCompat.getDrawable(this.requireContext(), R.drawable.visibility_off));
            this.binding.avatarImage.setVisibility(View.VISIBLE);
            this.binding.emptyGroup.setVisibility(View.GONE);
            isVisible = false;
        }
        else {
            this.binding.iconImage.setImageDrawable(ContextCompat.getDrawable(this.requireContext(), R.drawable.visibility_on));
            this.binding.avatarImage.setVisibility(View.GONE);
            this.binding.emptyGroup.setVisibility(View.VISIBLE);
            isVisible = true;
        }
        this.binding.iconImage.setTag(isVisible);
    }

    public final void setProgressVisible(Boolean isVisible) {
        // The argument is unboxed, so a null Boolean throws; the loading group and the video
        // button are shown one at a time, never together.
        if (isVisible) {
            this.binding.videoFab.setVisibility(View.GONE);
            this.binding.loadingGroup.setVisibility(View.VISIBLE);
        } else {
            this.binding.loadingGroup.setVisibility(View.GONE);
            this.binding.videoFab.setVisibility(View.VISIBLE);
        }
    }

    public final void showMeetings(ArrayList arrayList) {
        // An empty list shows the hint and hides the list; the adapter still receives the list
        // either way.
        if (arrayList.isEmpty()) {
            this.binding.hintText.setVisibility(View.VISIBLE);
            this.binding.recyclerView.setVisibility(View.GONE);
        }
        else {
            this.binding.hintText.setVisibility(View.GONE);
            this.binding.recyclerView.setVisibility(View.VISIBLE);
        }
        // The title shows the current time in the default time zone and locale as weekday, month,
        // day and a 12-hour time with the AM/PM marker.
        this.binding.titleText.setText(new SimpleDateFormat("EEE, MMM dd hh:mm aaa", Locale.getDefault()).format(Calendar.getInstance(TimeZone.getTimeZone(TimeZone.getDefault().toZoneId()), Locale.getDefault()).getTime()));
        this.adapter.submitList(arrayList);
    }


    @Override
    public final void onFailure(VolleyError volleyError, int requestType) {
        // Failure and raw network callbacks only stop the refresh indicator and log; the list
        // keeps its current contents.
        this.binding.refreshLayout.setRefreshing(false);
        Log.d(this.tag, "processVolleyFailure: requestType : " + StringFormatter.requestTypeName(requestType) + " | " + volleyError.getLocalizedMessage());
    }

    @Override
    public final void onNetworkResponse(NetworkResponse networkResponse, int requestType) {
        Log.d(this.tag, "processVolleyNetworkResponse: requestType : " + StringFormatter.requestTypeName(requestType) + " | " + new Gson().toJson(networkResponse));
        this.binding.refreshLayout.setRefreshing(false);
    }

    @Override
    public final void onResponse(String result, int requestType) {
        // Only this request type is handled; other responses leave the refresh indicator and list
        // untouched.
        if (StateMapper.ordinal(requestType) == 2) {
            ArrayList callList = new ArrayList();
            this.binding.refreshLayout.setRefreshing(false);
            try {
                JSONObject jsonObject = new JSONObject(result);
                Gson gson = new Gson();
                Iterator<String> keys = jsonObject.keys();
                // nested objects are meetings; the other keys carry settings such as the domain
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (jsonObject.get(key) instanceof JSONObject) {
                        String json = jsonObject.getJSONObject(key).toString();
                        // TypeToken2's captured type is ConferenceCall, so each nested object
                        // becomes one meeting.
                        callList.add((ConferenceCall) gson.fromJson(json, new TypeToken2().type));
                        continue;
                    }
                    if (key.equals("iotum_domain")) {
                        iotumDomain = jsonObject.getString(key);
                    }
                }
                Log.d(tag, "processSuccessResponse: Meeting List : \n" + gson.toJson(callList));
            } catch (JSONException e) {
                // A malformed response is only printed as a stack trace; the finally block still
                // shows the meetings parsed before the failure, or an empty list with the hint.
                e.printStackTrace();
            } finally {
                showMeetings(callList);
            }
            Log.d(tag, "processVolleyResponse: requestTypeMeetingList Called : ");
        }
    }

}
