/*
 * Lets the user pick a subscriber account from the JSON list passed in the Subscribers argument.
 * onCreateView parses that list, and loadSubscribers splits it in two: the header entry is the
 * subscriber whose login matches the one stored in preferences, or else the first entry, and the
 * rest go to a SubscriberAdapter in the RecyclerView. The header radio is wired to
 * CheckedChangeListener and the three links to SubscriberClickListener. The parsed list, the
 * split, the checked state and selectedIndex are copied into a JsonViewModel, and onResume copies
 * them back.
 */
package app.calls;

import app.adapters.SubscriberAdapter;
import app.adapters.SubscriberSelectListener;

import app.text.StringFormatter;

import androidx.lifecycle.ViewModelProvider;

import logging.Logger2;

import android.view.View;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.session.UserSession;

import app.viewmodel.JsonViewModel;

import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;

import java.util.ArrayList;

import org.json.JSONArray;

public class SubscriberChooserFragment extends androidx.fragment.app.Fragment implements SubscriberSelectListener {
    public TextView loginView;
    public ImageView avatarView;
    public RelativeLayout headerLayout;
    public ProgressBar progressBar;
    public TextView nameView;
    public TextView titleView;
    public org.json.JSONObject subscribersJson;
    public org.json.JSONObject selectedSubscriber;
    public SharedPreferences prefs;
    public String token;
    public boolean isGoogle;
    public RecyclerView recyclerView;
    public RadioButton checkedRadio;
    /**
     * selectedIndex is the index SubscriberClickListener passes to getSubscriber, so 0 is the
     * first entry of the subscribers array. CheckedChangeListener sets it back to 0 when the
     * header radio is checked.
     */
    public int selectedIndex;
    public SubscriberAdapter adapter;
    public ArrayList otherSubscribers;
    public JsonViewModel viewModel;
    /**
     * Mirrors the header radio. It starts true, so the header entry is checked on first display.
     */
    public boolean checked;

    public SubscriberChooserFragment() {
        this.otherSubscribers = new ArrayList();
        this.selectedIndex = 0;
        new JSONArray();
        this.checked = true;
    }

    public final String initials(String name) {
        // A name without a space is taken as a first name only
        int space = name.indexOf(" ");
        String first = space >= 0 ? name.substring(0, space) : name;
        String last = space >= 0 ? name.substring(space + 1) : "";
        String result;
        // Example: "Ana Maria Lopez" splits at the first space into "Ana" and "Maria Lopez" and
        // gives "AM", or "MA" when the reverse-order config is true. A one-word name gives one
        // letter, and an empty name gives "".
        if (UserSession.getBoolConfig(getContext(), "MOBILE_REVERSE_NAME_DISPLAY_ORDER", false)) {
            result = "";
            if (!"".equals(last)) result = "" + last.substring(0, 1);
            if (!"".equals(first)) result = StringFormatter.builderOf(result).append(first.substring(0, 1)).toString();
        } else {
            result = "";
            if (!"".equals(first)) result = "" + first.substring(0, 1);
            if (!"".equals(last)) result = StringFormatter.builderOf(result).append(last.substring(0, 1)).toString();
        }
        return result;
    }

    /**
     * If subscribersJson is null, the array is missing or the index is out of range, the error is
     * printed and null is returned, so callers must handle null.
     */
    public final org.json.JSONObject getSubscriber(int i) {
        try {
            return this.subscribersJson.getJSONArray("subscribers").getJSONObject(i);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rebuilds otherSubscribers from scratch, so entries added by an earlier call do not remain.
     */
    public final void loadSubscribers() {
        this.selectedSubscriber = null;
        this.otherSubscribers = new ArrayList();
        try {
            if (this.prefs == null) {
                this.prefs = getActivity().getSharedPreferences(getString(2131952933), 0);
            }
            // The login to match defaults to "", which matches an entry only if its
            // subscriber_login is also empty.
            String login = SharedPreferencesUtility.getStringSafe(this.prefs, getString(2131952938), "");
            org.json.JSONObject json = this.subscribersJson;
            if (json != null) {
                int i = 0;
                // Each entry lands on exactly one side. If two entries share the matching login,
                // the later one becomes selectedSubscriber and the earlier one is in neither list.
                while (i < json.getJSONArray("subscribers").length()) {
                    if (login.equals(this.subscribersJson.getJSONArray("subscribers").getJSONObject(i).getString("subscriber_login"))) {
                        this.selectedSubscriber = this.subscribersJson.getJSONArray("subscribers").getJSONObject(i);
                    } else {
                        this.otherSubscribers.add(this.subscribersJson.getJSONArray("subscribers").getJSONObject(i));
                    }
                    i++;
                }
            }
            // With no match, entry 0 is promoted. getSubscriber returns the same instance the loop
            // added, and remove compares by identity, so that entry leaves the list. An empty
            // array leaves selectedSubscriber null, the next line throws, and the header text
            // stays unset.
            if (this.selectedSubscriber == null) {
                this.otherSubscribers.remove(getSubscriber(0));
                this.selectedSubscriber = getSubscriber(0);
            }
            this.nameView.setText(this.selectedSubscriber.getString("name"));
            this.loginView.setText(this.selectedSubscriber.getString("subscriber_login"));
            this.titleView.setText(initials(this.selectedSubscriber.getString("name")));
            // An empty remainder hides the list while keeping its space, and nothing here makes it
            // visible again.
            if (this.otherSubscribers.size() == 0) {
                this.recyclerView.setVisibility(View.INVISIBLE);
            }
            if (this.viewModel != null) {
                this.viewModel.pendingJson = this.selectedSubscriber;
                this.viewModel.items = this.otherSubscribers;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(2131558736, container, false);
        this.isGoogle = getArguments().getBoolean("isGoogle");
        this.token = getArguments().getString("token");
        // The view model is scoped to this fragment, so its values survive recreation of the
        // fragment's view.
        this.viewModel = (JsonViewModel) new ViewModelProvider(this).get(JsonViewModel.class);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.subscribersList);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        android.view.View headerView = view.findViewById(R.id.subscriber_header);
        this.titleView = headerView.findViewById(R.id.tv_avatar);
        this.loginView = headerView.findViewById(R.id.webLogin);
        this.nameView = headerView.findViewById(R.id.itemNameField);
        this.checkedRadio = headerView.findViewById(R.id.radioItem);
        this.headerLayout = view.findViewById(R.id.activationViewHeaderLayout);
        this.progressBar = view.findViewById(R.id.activationProgressBar);
        this.avatarView = (ImageView) view.findViewById(R.id.SendActivationAvatar);
        android.widget.TextView this_link = (android.widget.TextView) view.findViewById(R.id.itemThisLink);
        android.widget.Button learnMore = (android.widget.Button) view.findViewById(2131363359);
        android.widget.TextView sendLink = (android.widget.TextView) view.findViewById(R.id.itemSendLink);
        // The radio is set before its listener is attached, so restoring checked does not fire
        // CheckedChangeListener.
        this.checkedRadio.setChecked(this.checked);
        this.checkedRadio.setOnCheckedChangeListener(new CheckedChangeListener(0, this));
        // The codes match SubscriberClickListener: 0 opens a new LoginFragment, 1 signs in as the
        // subscriber at selectedIndex, and 2 restarts token login.
        this_link.setOnClickListener(new SubscriberClickListener(this, 0));
        learnMore.setOnClickListener(new SubscriberClickListener(this, 1));
        sendLink.setOnClickListener(new SubscriberClickListener(this, 2));
        try {
            String subscribers = getArguments().getString("Subscribers");
            this.subscribersJson = new org.json.JSONObject(subscribers);
            Logger2.logDebug("SSOChooseSubscriber", "Subscriber list: " + this.subscribersJson.toString());
            if (this.viewModel != null) {
                // responseJson is stored before loadSubscribers, which adds the split as
                // pendingJson and items.
                this.viewModel.responseJson = this.subscribersJson;
            }
            loadSubscribers();
            this.adapter = new SubscriberAdapter(this.otherSubscribers, this);
            this.recyclerView.setAdapter(this.adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The five values are copied back into the fields, with checked read from hasMore and
        // selectedIndex from retryCount as CheckedChangeListener writes them.
        JsonViewModel vm = this.viewModel;
        if (vm != null) {
            this.otherSubscribers = vm.items;
            this.checked = vm.hasMore;
            this.selectedIndex = vm.retryCount;
            this.selectedSubscriber = vm.pendingJson;
            this.subscribersJson = vm.responseJson;
            try {
                // A null items list throws here. The exception is only printed, and the list keeps
                // its visibility.
                if (this.otherSubscribers.size() == 0) {
                    recyclerView.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
