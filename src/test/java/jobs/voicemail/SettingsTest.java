/*
 * Walks the settings hub of the more tab and each screen it opens, checking what is shown against
 * the server state, preferences, keystore and call engine. Each test starts as a stored returning
 * user on a launched main activity. open() selects the tab, clicks a hub row and returns the
 * dialog fragment found under the given tag. Dialog windows are measured and laid out before their
 * texts are read. Steps that end in a server request wait with until(), since those requests
 * finish asynchronously.
 */
package jobs.voicemail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.PromptResult;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import com.lanralin.snapmobileandroid.video.MeetingActivity;
import com.lanralin.snapmobileandroid.video.fragments.FragmentJoinMeetingPreview;

import java.security.KeyStore;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import app.listeners.LinphoneManager;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;

import testsupport.AppHarness;
import testsupport.Sessions;

/** The settings hub of the "more" tab and the screens it opens, for a returning user (1001). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    private AppHarness h;
    /**
     * Launched in setUp, so every test begins on the main activity.
     */
    private LinphoneActivity activity;

    @Before
    public void setUp() {
        h = AppHarness.start();
        Sessions.storeReturningUser(AppHarness.app(), h.server, "1001@demo.example");
        activity = h.launchMain();
    }

    @After
    public void tearDown() {
        // The fake microphone source set by the greetings test is static, so it is cleared to keep
        // it out of later tests.
        ShadowAudioRecord.clearSource();
        h.stop();
    }

    /** Opens the hub from the "more" tab, then one of its rows; returns the dialog it opened. */
    private DialogFragment open(int row, String tag) {
        // Selecting the more tab shows the hub, which is then looked up by its tag.
        TabFragment.tabLayout.getTabAt(TabFragment.morePage).select();
        h.settle();
        FragmentManager fm = activity.getSupportFragmentManager();
        DialogFragment hub = (DialogFragment) fm.findFragmentByTag("settings_screen");
        assertNotNull(hub);
        hub.requireView().findViewById(row).performClick();
        h.settle();
        DialogFragment shown = (DialogFragment) fm.findFragmentByTag(tag);
        // The tag is the failure message, naming the dialog that did not appear.
        assertNotNull(tag, shown);
        return shown;
    }

    private static View window(DialogFragment dialog) {
        View root = Screens.window(dialog);
        // Each call measures and lays the window out afresh at 480 by 800, which is why tests call
        // it again after a list changes and before reading its rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return root;
    }

    @Test
    public void greetingsListChooseRecordAndUpload() throws Exception {
        DialogFragment greetings = open(R.id.settings_greetings_row, "greetings_fragment");
        List<String> texts = Screens.texts(window(greetings));
        assertTrue(texts.toString(), texts.contains("I'm out of the office until Monday."));

        // The second greeting becomes the one callers hear.
        ExpandableListView list = greetings.requireView().findViewById(R.id.greetings_list);
        // Position 1 is the second greeting; the id passed is the one the list gives for that
        // position.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        h.settle();
        window(greetings).findViewById(R.id.greeting_choose_button).performClick();
        // The second entry in the list is stored on the server as greeting "2".
        assertTrue(h.until(() -> "2".equals(str(h.server.state().subscriber("1001", "demo.example"), "vmail_greeting")), 5000));

        // A new greeting: the microphone gives a second of sound, then it is uploaded with its script.
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                int n = Math.min(sizeInBytes, 1600); // 100 ms of 8 kHz 16-bit mono
                for (int i = 0; i < n; i++) {
                    // The bytes form a repeating ramp rather than zeros, so the recording carries
                    // nonzero data.
                    audioData[offsetInBytes + i] = (byte) (i * 7);
                }
                try {
                    // Each read sleeps 100 ms, so one second of recording gives about ten reads.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return n;
            }
        });
        greetings.requireView().findViewById(R.id.add_greeting_button).performClick();
        h.settle();
        DialogFragment add = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("add_greeting_fragment");
        View addView = add.requireView();
        addView.findViewById(R.id.record_greeting_button).performClick();
        // Recording runs for about one second of wall time between the two clicks.
        Thread.sleep(1000);
        addView.findViewById(R.id.record_greeting_button).performClick();
        ((android.widget.EditText) addView.findViewById(R.id.greeting_script_text)).setText("Back on Tuesday.");
        addView.findViewById(R.id.upload_greeting_button).performClick();
        assertTrue(h.until(() -> h.server.state().greetings("1001").size() == 3, 10000));
        JsonObject uploaded = h.server.state().greetings("1001").get(2);
        // The new greeting takes index 3, after the two existing ones.
        assertEquals("3", str(uploaded, "index"));
        assertEquals("Back on Tuesday.", str(uploaded, "script"));
        // About ten reads of 1600 bytes give roughly 16000 bytes, so over 8000 requires at least
        // half of that to have arrived.
        assertTrue(uploaded.get("size").getAsInt() > 8000);
        assertTrue(h.until(() -> Screens.texts(window(greetings)).contains("Back on Tuesday."), 5000));
        Screens.png(window(greetings), "greetings");
    }

    @Test
    public void answeringRulesListDetailsAndReorder() throws Exception {
        DialogFragment rules = open(R.id.settings_rules_row, "answering_rules_fragment");
        RecyclerView list = rules.requireView().findViewById(R.id.answering_rules_list);
        // Four rules are on the server before the test changes anything.
        assertTrue(h.until(() -> list.getAdapter().getItemCount() == 4, 5000));
        window(rules);
        // List order is checked here because the reorder below changes it.
        assertEquals("[Default: Active now, Business Hours: Enabled, Vacation: Disabled, Split Shift: Enabled]", rows(list));
        Screens.png(window(rules), "rules");

        // A rule's details: its forwarding and its schedule (days and times, every other week).
        list.getChildAt(3).performClick();
        h.settle();
        DialogFragment info = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("answering_rule_info_fragment");
        List<String> texts = Screens.texts(window(info));
        Screens.png(window(info), "rule-info");
        // Monday's two ranges share one text, joined by a newline.
        assertEquals("[Split Shift, Days of the week, Forward when not answered, To Voicemail of 1001, Monday, "
                + "09:00 AM to 12:00 PM\n01:00 PM to 05:00 PM, Thursday, 10:00 AM to 02:00 PM, Time, Every 2 week(s)]", texts.toString());
        info.dismiss();
        h.settle();

        // Vacation moves above Business Hours: the server gets the new order and the list shows it.
        list.getChildAt(2).findViewById(R.id.rule_move_up).performClick();
        // Priorities are checked on the server: Vacation must have 1 and Business Hours 2.
        assertTrue(h.until(() -> priorityOf("Vacation") == 1 && priorityOf("Business Hours") == 2, 5000));
        h.settle();
        window(rules);
        assertEquals("[Default: Active now, Vacation: Disabled, Business Hours: Enabled, Split Shift: Enabled]", rows(list));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rulesListStillShowsWhenADayHasAStartTimeWithoutAnEnd() throws Exception {
        // Split Shift gets a Tuesday afternoon that starts at 13:00 and has no end time yet.
        java.lang.reflect.Field seeded = stubs.server.BackendState.class.getDeclaredField("answerRules");
        seeded.setAccessible(true);
        for (JsonObject rule : (List<JsonObject>) seeded.get(h.server.state())) {
            if ("Split Shift".equals(str(rule, "time_frame"))) {
                JsonObject dow = rule.getAsJsonObject("new_time_frame_data").getAsJsonArray("dow").get(0).getAsJsonObject();
                // The third Tuesday time field gets a start and the fourth is left blank, which
                // gives a range with no end.
                dow.addProperty("tuesday_time3", "1300");
                dow.addProperty("tuesday_time4", "");
            }
        }
        DialogFragment rules = open(R.id.settings_rules_row, "answering_rules_fragment");
        RecyclerView list = rules.requireView().findViewById(R.id.answering_rules_list);
        // The wait's result is not asserted; the next line asserts the count so a failure shows
        // the actual number.
        h.until(() -> list.getAdapter().getItemCount() == 4, 5000);
        assertEquals(4, list.getAdapter().getItemCount());
        window(rules);
        // The rows must read exactly as with the unchanged rules.
        assertEquals("[Default: Active now, Business Hours: Enabled, Vacation: Disabled, Split Shift: Enabled]", rows(list));
    }

    @Test
    public void togglesMicGainCallTypeAndLogout() throws Exception {
        DialogFragment settings = open(R.id.settings_other_row, "biometric_settings_fragment");
        View view = window(settings);
        Screens.png(view, "other-settings");
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(AppHarness.app());
        // Vibration off: stored where the incoming-call screen reads it, and shown off when reopened.
        view.findViewById(R.id.vibration_switch).performClick();
        // The key defaults to true when unset, so false shows the switch wrote it.
        assertFalse(defaults.getBoolean("vibration.enable", true));
        settings.dismiss();
        h.settle();
        // Reopening builds a new dialog, so its switch state is read back from preferences.
        settings = open(R.id.settings_other_row, "biometric_settings_fragment");
        assertFalse(((SwitchCompat) settings.requireView().findViewById(R.id.vibration_switch)).isChecked());

        // Microphone gain: the engine gets it and the call screen's preference keeps it.
        settings.requireView().findViewById(R.id.phone_number_row).performClick();
        h.settle();
        AlertDialog gain = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) gain.findViewById(2131362886)).setProgress(12);
        // Moving the bar reaches the engine and the preference at once, before the dialog is
        // confirmed.
        assertEquals(12f, LinphoneManager.getCore().getMicGainDb(), 0f);
        SharedPreferences prefs = AppHarness.app().getSharedPreferences(AppHarness.app().getString(R.string.preference_file_key), 0);
        assertEquals(12f, prefs.getFloat("mic_gain_db", 0f), 0f);
        gain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        h.settle();

        // Call type: "phone device" from the row's menu, read by the call placement.
        settings.requireView().findViewById(R.id.call_type_row).performClick();
        h.settle();
        // The call-type row opens a popup, and its list is the first ListView found in the popup's
        // content view.
        ListView menu = (ListView) find(shadowOf(AppHarness.app()).getLatestPopupWindow().getContentView(), ListView.class);
        menu.performItemClick(null, 1, menu.getItemIdAtPosition(1));
        h.settle();
        // Item 1 stores 1 under calltype.enable; the default of -1 shows the key was written.
        assertEquals(1, defaults.getInt("calltype.enable", -1));
        assertEquals(AppHarness.app().getString(R.string.phone_device_text),
                ((TextView) settings.requireView().findViewById(R.id.calltype_text)).getText().toString());
        settings.dismiss();
        h.settle();

        // Log out from the hub, after the confirmation: back to the login screen.
        DialogFragment hub = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("settings_screen");
        hub.requireView().findViewById(R.id.settings_logout_row).performClick();
        h.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(h.until(() -> h.current() instanceof com.lanralin.snapmobileandroid.login.LoginActivity, 10000));
        // logged_in defaults to true here, so false shows logout cleared it.
        assertFalse(defaults.getBoolean("logged_in", true));
    }

    @Test
    public void biometricLoginIsStoredOnlyBehindTheStrongPrompt() throws Exception {
        BiometricManager biometrics = AppHarness.app().getSystemService(BiometricManager.class);
        ShadowBiometricManager shadowBiometrics = Shadow.extract(biometrics);
        shadowBiometrics.setCanAuthenticate(true);
        // A strong biometric that can authenticate lets the app offer the biometric login.
        shadowBiometrics.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        DialogFragment settings = open(R.id.settings_other_row, "biometric_settings_fragment");
        SwitchCompat login = settings.requireView().findViewById(R.id.encrypted_biometric_switch);
        SharedPreferences prefs = AppHarness.app().getSharedPreferences(AppHarness.app().getString(R.string.preference_file_key), 0);

        // The user accepts the sheet, then backs out of the prompt: nothing stored, switch off.
        login.performClick();
        h.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_biometric_button).performClick();
        h.settle();
        // By this point the prompt must have a cipher bound to it, checked before the prompt is
        // cancelled.
        assertNotNull(PromptResult.boundCrypto(activity).getCipher());
        PromptResult.cancel(activity);
        h.settle();
        assertFalse(login.isChecked());
        assertNull(prefs.getString("encrypted_login_info_key", null));

        // Again, and a strong biometric releases the cipher: the login is stored encrypted with it.
        login.performClick();
        h.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_biometric_button).performClick();
        h.settle();
        // Success releases the bound cipher to the app, which encrypts and stores the login with
        // it.
        PromptResult.succeed(activity);
        h.settle();
        assertTrue(login.isChecked());
        String stored = prefs.getString("encrypted_login_info_key", null);
        assertNotNull(stored);
        KeyStore keys = KeyStore.getInstance("AndroidKeyStore");
        // The Android keystore must be loaded, here with null, before keys can be read from it.
        keys.load(null);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        // The IV is kept separately in encrypted preferences as Base64, and decryption succeeds
        // only with the matching IV and key.
        String iv = SharedPreferencesUtility.createEncryptedPreferences(AppHarness.app()).getString("biometric_decrypt_key_iv", null);
        cipher.init(Cipher.DECRYPT_MODE, keys.getKey("BIOMETRIC_KEYSTORE_DigitalPhone", null),
                new IvParameterSpec(Base64.decode(iv, Base64.DEFAULT)));
        String plain = new String(cipher.doFinal(Base64.decode(stored, Base64.DEFAULT)), "UTF-8");
        // The plaintext must contain both the username and the password.
        assertTrue(plain, plain.contains("1001@demo.example") && plain.contains("alice-pass-1"));

        // Off again: the stored login and the key go.
        login.performClick();
        // Removal happens during the click itself, since no settle runs before these checks.
        assertNull(prefs.getString("encrypted_login_info_key", null));
        assertFalse(keys.containsAlias("BIOMETRIC_KEYSTORE_DigitalPhone"));
    }

    @Test
    public void profileShowsTheSessionAndSavesTheSubscriber() throws Exception {
        DialogFragment profile = open(R.id.settings_profile_row, "edit_user_profile_fragment");
        View view = window(profile);
        Screens.png(view, "profile");
        // First name and username come from the stored session.
        assertEquals("Alice", ((EditText) view.findViewById(R.id.edit_first_name)).getText().toString());
        assertEquals("1001@demo.example", ((TextView) view.findViewById(R.id.edit_username)).getText().toString());
        ((EditText) view.findViewById(R.id.edit_last_name)).setText("Adams-Lee");
        ((EditText) view.findViewById(R.id.edit_email)).setText("alice.lee@demo.example");
        ((Toolbar) view.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save_profile, 0);
        // The server's subscriber record must show the new last name first, then the new email.
        assertTrue(h.until(() -> "Adams-Lee".equals(str(h.server.state().subscriber("1001", "demo.example"), "last_name")), 5000));
        assertEquals("alice.lee@demo.example", str(h.server.state().subscriber("1001", "demo.example"), "email"));
        h.settle();
        profile = open(R.id.settings_profile_row, "edit_user_profile_fragment");
        // Reopening must show the edited name, read back after the save.
        assertEquals("Adams-Lee", ((EditText) profile.requireView().findViewById(R.id.edit_last_name)).getText().toString());
    }

    @Test
    public void portalPageLoadsWithTheJwtAndCookie() throws Exception {
        DialogFragment portal = open(R.id.settings_portal_row, "iframe_fragment");
        WebView web = portal.requireView().findViewById(R.id.webview);
        // The page loads only after the token arrives, so the test waits for any loaded URL.
        assertTrue(h.until(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://" + h.server.host() + "/portal/mobile?token="));
        // The token lies between token= and the first &; 6 is the length of token=.
        String jwt = url.substring(url.indexOf("token=") + 6, url.indexOf('&'));
        assertTrue(jwt, jwt.length() > 10);
        // The URL must end with a portal_session value that contains no ; or &.
        assertTrue(url, url.matches(".*&portal_session=[^;&]+$"));
        long jwtCalls = h.server.requests().stream()
                .filter(r -> r.get("path").endsWith("oauth2/netsapiensJs/") && "200".equals(r.get("status"))).count();
        // Exactly one successful token request, so the page does not fetch the token twice.
        assertEquals(1, jwtCalls);
    }

    @Test
    public void meetingPageLoadsAndStartsTheBridgeCall() throws Exception {
        // Seeded before the tab is tapped so the list's first load includes it.
        h.server.state().addConference("1001@demo.example", "Design review", "", 10, 60, java.util.Arrays.asList("1002"));
        View tab = ((android.view.ViewGroup) TabFragment.tabLayout.getChildAt(0)).getChildAt(TabFragment.iotumVideoPage);
        tab.performClick();
        h.settle();
        RecyclerView meetings = activity.findViewById(R.id.meeting_list);
        assertTrue(h.until(() -> meetings.getChildCount() > 0 && Screens.texts(meetings).contains("Design review"), 10000));
        for (int i = 0; i < meetings.getChildCount(); i++) {
            if (Screens.texts(meetings.getChildAt(i)).contains("Design review")) {
                meetings.getChildAt(i).findViewById(R.id.contact_secondary_text).performClick();
            }
        }
        h.settle();
        FragmentJoinMeetingPreview preview = null;
        // Breadth-first search of nested fragment managers that stops once the preview is found.
        List<androidx.fragment.app.Fragment> pending = new java.util.ArrayList<>(activity.getSupportFragmentManager().getFragments());
        while (!pending.isEmpty() && preview == null) {
            androidx.fragment.app.Fragment f = pending.remove(0);
            preview = f instanceof FragmentJoinMeetingPreview ? (FragmentJoinMeetingPreview) f : null;
            pending.addAll(f.getChildFragmentManager().getFragments());
        }
        assertNotNull(preview);
        preview.joinButton.performClick();
        h.settle();
        MeetingActivity meeting = h.current(MeetingActivity.class);
        assertNotNull(meeting);

        // The page the code built; then the WebView reports that it started loading.
        WebView web = meeting.webView;
        // The URL the activity built must be the one the WebView loaded.
        assertEquals(meeting.meetingUrl, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, meeting.meetingUrl, null);
        h.settle();
        // Once the page has started, the app runs script mentioning nsWebkitAction and places a
        // call.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript(), shadowOf(web).getLastEvaluatedJavascript().contains("nsWebkitAction"));
        org.linphone.core.Call call = LinphoneManager.getCore().getCurrentCall();
        assertNotNull(call);
        // The engine's current call must go to the meeting address, compared as a bare URI.
        assertEquals(MeetingActivity.meetingAddress, call.getRemoteAddress().asStringUriOnly());
    }

    /**
     * Depth first, the root included, returning the first match or null.
     */
    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only attached rows are read, each as name and state joined by a colon, such as Vacation:
     * Disabled.
     */
    private static String rows(RecyclerView list) {
        List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.rule_row_name)).getText() + ": " + ((TextView) row.findViewById(R.id.rule_row_state)).getText());
        }
        return rows.toString();
    }

    @Test
    public void ruleDetailsShowWeekdayTimesAndDateRanges() throws Exception {
        DialogFragment rules = open(R.id.settings_rules_row, "answering_rules_fragment");
        RecyclerView list = rules.requireView().findViewById(R.id.answering_rules_list);
        assertTrue(h.until(() -> list.getAdapter().getItemCount() == 4, 5000));
        window(rules);
        // The rule type follows what the schedule holds: nothing, weekdays, or a date range.
        assertTrue(ruleInfo(list, 0).contains("Always"));
        List<String> weekdays = ruleInfo(list, 1);
        assertTrue(weekdays.toString(), weekdays.containsAll(java.util.Arrays.asList("Days of the week", "Monday", "Friday", "09:00 AM to 05:00 PM")));
        // A weekday without times must not be listed.
        assertFalse(weekdays.contains("Saturday"));
        List<String> dates = ruleInfo(list, 2);
        assertTrue(dates.toString(), dates.containsAll(java.util.Arrays.asList("Specific dates", "July 01, 2030 to July 14, 2030")));
    }

    /** Opens a rule's details and returns their texts. */
    private List<String> ruleInfo(RecyclerView list, int row) throws Exception {
        list.getChildAt(row).performClick();
        h.settle();
        DialogFragment info = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("answering_rule_info_fragment");
        List<String> texts = Screens.texts(window(info));
        Screens.png(window(info), "rule-info-" + row);
        // The details are dismissed before returning so the next row click reaches the list.
        info.dismiss();
        h.settle();
        return texts;
    }

    /**
     * Returns -1 when no rule has that time frame, so the wait in the reorder test times out
     * instead of throwing.
     */
    private int priorityOf(String timeFrame) {
        for (JsonObject rule : h.server.state().answerRules("1001")) {
            if (timeFrame.equals(str(rule, "time_frame"))) {
                return rule.get("priority").getAsInt();
            }
        }
        return -1;
    }

    private static String str(JsonObject o, String key) {
        // Null for a null object, a missing key or a JSON null, so checks like "2".equals(...)
        // fail instead of throwing.
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
