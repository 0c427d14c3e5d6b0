/*
 * Routes toolbar clicks of three screens: the rule toggle sends an update through VolleyUtility
 * and redraws its menu item at once from the flipped local flag, the greetings menu reloads or
 * opens the recorder dialog, and the voicemail menu clears the paging flags and fetches each
 * folder again. Each handler returns true only when it consumes the click.
 */
package app.settings;

import android.app.Application;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MenuItem;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.StringCallback;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.HashMap;

import app.belneno.AnsweringRuleHelper;
import app.belneno.VoicemailHelper;
import app.calls.VoicemailFragment;
import app.session.CallListCache;
import app.session.ConfirmationOption;
import app.session.UserSession;

/**
 * Toolbar menus of the settings and voicemail screens (com.google.gson.internal.f_2 kinds 7, 8
 * and 11 hand their clicks here).
 */
public final class SettingsMenus {
    private SettingsMenus() {
    }

    /**
     * Answering rule details (7): "rule_toggle_active" turns the rule on or off on the server
     * ({@code object=belneno&action=update&priority=<p>&enable=yes|no}), then the rules are read
     * again.
     */
    public static boolean onRuleMenu(AnsweringRuleInfoFragment fragment, MenuItem item) {
        // Returning false leaves other items to other handlers.
        if (item.getItemId() != R.id.rule_toggle_active) {
            return false;
        }
        ConfirmationOption rule = fragment.rule;
        Context context = fragment.getContext();
        // Without a context or rule the click is still consumed, but nothing is sent or redrawn.
        if (context == null || rule == null) {
            return true;
        }
        // selected means the rule is switched off ("enable" is "no").
        boolean enable = rule.selected;
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "belneno");
        params.put("action", "update");
        params.put("domain", UserSession.getDomain());
        params.put("user", UserSession.getUser());
        // The rule's type is sent as its priority: type 3 gives "priority=3".
        params.put("priority", Integer.toString(rule.type));
        params.put("enable", enable ? "yes" : "no");
        params.put("format", "json");
        // The callback keeps the application context, not the fragment's, because the reply may
        // arrive after the fragment is gone.
        final Application application = (Application) context.getApplicationContext();
        RuleUpdate callback = new RuleUpdate(application);
        // One RuleUpdate object serves as the string, error and response callback.
        VolleyUtility.sendRequest(context, UserSession.instance.baseUrl, params, callback, callback, callback);
        // The flag flips before any reply comes, so the header and menu item below show the new
        // state at once.
        rule.selected = !enable;
        fragment.updateHeader();
        // The icon and title are picked by the new flag; the span over the first of the four
        // leading spaces draws the icon in place of that space.
        fragment.iconSpan = new ImageSpan(context, rule.selected ? 2131231095 : 2131231097);
        fragment.titleSpan = new SpannableString("    " + context.getString(rule.selected ? 2131951709 : 2131951707));
        fragment.titleSpan.setSpan(fragment.iconSpan, 0, 1, 0);
        item.setTitle(fragment.titleSpan);
        return true;
    }

    /** Greetings (8): reload the list, or record a new greeting. */
    public static boolean onGreetingsMenu(GreetingsFragment fragment, MenuItem item) {
        int id = item.getItemId();
        // Refresh puts the fragment in state 2 and also reloads the shared call list cache.
        if (id == R.id.greetings_refresh) {
            fragment.refreshState(2);
            CallListCache.getInstance().refresh();
            return true;
        }
        // Without an activity there is no fragment manager for the dialog, so the item falls
        // through as unhandled.
        if (id == R.id.greetings_add && fragment.activity != null) {
            new AddGreetingFragment().show(fragment.activity.getSupportFragmentManager(), "add_greeting_fragment");
            return true;
        }
        return false;
    }

    /** Voicemail tab (11): reload the three folders from their first page. */
    public static boolean onVoicemailMenu(VoicemailFragment fragment, MenuItem item) {
        // Without a context nothing is fetched and the click is not consumed.
        if (item.getItemId() != R.id.voicemail_refresh || fragment.getContext() == null) {
            return false;
        }
        // The end-of-list flags of all three folders are cleared so paging can go on after the
        // reload.
        VoicemailFragment.noMoreNewVoicemails = false;
        VoicemailFragment.noMoreSavedVoicemails = false;
        VoicemailFragment.noMoreTrashVoicemails = false;
        VoicemailHelper.getInstance().fetchVoicemails(fragment.getContext(), "vmail/new", "false");
        VoicemailHelper.getInstance().fetchVoicemails(fragment.getContext(), "vmail/save", "false");
        VoicemailHelper.getInstance().fetchVoicemails(fragment.getContext(), "trash", "false");
        return true;
    }

    /** Reply of a rule update: the rule list is read again. */
    static final class RuleUpdate implements StringCallback, ErrorCallback, ResponseCallback {
        final Application application;

        RuleUpdate(Application application) {
            this.application = application;
        }

        @Override
        public void onResult(int requestCode, Object extra, String str) {
            // A successful update makes AnsweringRuleHelper load the rules again.
            AnsweringRuleHelper.getInstance(application).loadAnsweringRules();
        }

        @Override
        public void onError(VolleyError error, int requestCode, Object extra) {
            Log.e("AnsweringRule", "rule update failed: " + (error != null ? error.getMessage() : ""));
            // A failed update logs the message, or an empty one when there is no error object, and
            // loads the rules again as well.
            AnsweringRuleHelper.getInstance(application).loadAnsweringRules();
        }

        @Override
        public void onResponse(NetworkResponse response, int requestCode, Object extra) {
            // Only logs the status, -1 without a response; the other two callbacks do the
            // reloading.
            Log.d("AnsweringRule", "rule update status " + (response != null ? response.statusCode : -1));
        }
    }
}
