/*
 * Reacts to linphone core events on behalf of LinphoneActivity. Call state changes cap the number
 * of concurrent calls, open the outgoing call screen and reset activity state when a call
 * finishes. Registration changes drive several things: the activity's status calls, an
 * account-existence check throttled by a stored next-allowed time, one-shot error messages, a
 * prompt to exempt the app from vendor power savers, and a full logout to LoginActivity when
 * registration is cleared without a session. Received chat messages are ignored.
 */
package app.listeners;

import android.view.View;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.dialogs.BaseActivity;
import com.lanralin.snapmobileandroid.fragments.tabs.details.DialogClickListener;
import app.session.Contact;
import app.session.UserSession;

import com.lanralin.snapmobileandroid.fragments.tabs.details.AuthInfoConsumer;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.objects.CallWatcher;
import com.lanralin.snapmobileandroid.objects.LoginState;
import com.lanralin.snapmobileandroid.video.MeetingActivity;

import androidx.core.content.ContextCompat;


import prompts.CheckBoxClickListener;

import hacks.PowerSaverIntents;

import config.AppConfigManager;

import logging.Logger2;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallActivity;
import org.linphone.call.CallOutgoingActivity;
import org.linphone.core.AccountCreator;
import org.linphone.core.Address;
import org.linphone.core.AuthInfo;
import org.linphone.core.Call;
import org.linphone.core.ChatMessage;
import org.linphone.core.ChatRoom;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.ProxyConfig;
import org.linphone.core.Reason;
import org.linphone.core.RegistrationState;

public final class CoreStateListener extends CoreListenerStub {
    public final LinphoneActivity activity;

    public CoreStateListener(LinphoneActivity linphoneActivity) {
        this.activity = linphoneActivity;
    }

    @Override
    public final void onCallStateChanged(Core core, Call call, Call.State state, String str) {
        if (call != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Call address: ").append(Contact.formatAddress(call.getRemoteAddress().asStringUriOnly())).append(", State: ").append(state).append(", Message: ");
            Logger2.log(sb, str, "onCallStateChanged LinphoneActivity");
        }
        LinphoneActivity linphoneActivity = this.activity;
        // Whenever the core holds more than two calls, the call whose state changed is declined as
        // busy and nothing else runs for this event.
        if (core.getCallsNb() > 2) {
            call.decline(Reason.Busy);
            return;
        }
        if (state == Call.State.OutgoingInit || state == Call.State.OutgoingProgress) {
            // Calls to a video bridge conference address, or calls placed while a meeting is open,
            // keep the current screen instead of opening the outgoing call activity.
            if (!call.getRemoteAddress().asString().contains(".video.bridge@conference-bridge") && !MeetingActivity.isInMeeting()) {
                linphoneActivity.startActivity(new Intent(linphoneActivity, CallOutgoingActivity.class));
                return;
            }
            return;
        }
        // End, Error and Released all count as finished, so this cleanup runs for each of these
        // states a call reports.
        if (state == Call.State.End || state == Call.State.Error || state == Call.State.Released) {
            linphoneActivity.h0();
            CallActivity.r1 = false;
            CallWatcher callWatcher = linphoneActivity.P;
            if (callWatcher != null) {
                callWatcher.onCallEnded();
            }
        }
    }

    @Override
    public final void onMessageReceived(Core core, ChatRoom chatRoom, ChatMessage chatMessage) {
    }

    @Override
    public final void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState registrationState, String str) {
        Log.d("LinphoneActivity", "LinphoneActivity : onRegistrationStateChanged: state : " + registrationState + " smessage :" + str);
        LinphoneActivity linphoneActivity = this.activity;
        // z0 is only called while L is set. Ok passes false, Failed or None pass true, and other
        // states such as Progress leave it alone.
        if (registrationState == RegistrationState.Ok && linphoneActivity.L != null) {
            linphoneActivity.z0(false);
        } else if ((registrationState == RegistrationState.Failed || registrationState == RegistrationState.None) && linphoneActivity.L != null) {
            linphoneActivity.z0(true);
        }
        AuthInfo findAuthInfo = core.findAuthInfo(proxyConfig.getRealm(), proxyConfig.getIdentityAddress().getUsername(), proxyConfig.getDomain());
        // The account-existence check needs four things: the boolean resource is on, an auth info
        // exists for this proxy's realm, user and domain, its domain equals the configured domain
        // string, and registration succeeded.
        if (linphoneActivity.getResources().getBoolean(2131034155) && findAuthInfo != null && findAuthInfo.getDomain().equals(linphoneActivity.getString(2131951969)) && registrationState.equals(RegistrationState.Ok)) {
            LinphoneManager manager = LinphoneManager.getInstance();
            if (AppConfigManager.getInstance().getConfig().getBool("app", "link_popup_enabled", true)) {
                if (LinphoneManager.getInstance().core.getDefaultProxyConfig() != null) {
                    long now = new Date().getTime();
                    long time = new Timestamp(now).getTime();
                    // link_popup_time holds the earliest time, in milliseconds, for the next
                    // check, and a check runs when it is missing or already past. Wrapping a value
                    // in Timestamp returns it unchanged, so the next time is now plus the interval
                    // resource. For example, now 1000 with interval 500 stores 1500, and
                    // registrations before 1500 skip the check.
                    if (AppConfigManager.getInstance().getConfig().getString("app", "link_popup_time", null) == null || Long.parseLong(AppConfigManager.getInstance().getConfig().getString("app", "link_popup_time", null)) < time) {
                        BaseActivity baseActivity = LinphoneActivity.instance;
                        long interval = baseActivity.getResources().getInteger(2131427398);
                        long time2 = new Timestamp(interval).getTime() + time;
                        AccountCreator accountCreator = manager.accountCreator;
                        if (accountCreator != null) {
                            // i stays -1 when there is no core, no default proxy config or no
                            // identity match in the list, and that -1 is passed to getProxyConfig
                            // as is.
                            int i = -1;
                            if (AppConfigManager.getCore() != null) {
                                ProxyConfig defaultProxyConfig = AppConfigManager.getCore().getDefaultProxyConfig();
                                if (defaultProxyConfig != null) {
                                    ProxyConfig[] proxyConfigList = AppConfigManager.getCore().getProxyConfigList();
                                    for (int index = 0; index < proxyConfigList.length; index++) {
                                        if (defaultProxyConfig.getIdentityAddress().equals(proxyConfigList[index].getIdentityAddress())) {
                                            i = index;
                                            break;
                                        }
                                    }
                                }
                            }
                            ProxyConfig proxyConfig2 = AppConfigManager.getProxyConfig(i);
                            AuthInfo findAuthInfo2;
                            if (proxyConfig2 == null) {
                                findAuthInfo2 = null;
                            } else {
                                Address identityAddress = proxyConfig2.getIdentityAddress();
                                findAuthInfo2 = AppConfigManager.getCore().findAuthInfo(null, identityAddress.getUsername(), identityAddress.getDomain());
                            }
                            // A missing proxy config or auth info leaves the account creator with
                            // a null username before isAccountExist is called.
                            accountCreator.setUsername(findAuthInfo2 == null ? null : findAuthInfo2.getUsername());
                            manager.accountCreator.isAccountExist();
                            // The next-allowed time is saved only when an account creator exists.
                            // Without one, the check is tried again on the next successful
                            // registration.
                            AppConfigManager.getInstance().getConfig().setString("app", "link_popup_time", String.valueOf(time2));
                        }
                    }
                } else {
                    // Without a default proxy config the stored time is cleared, so the next
                    // registration that has one checks immediately.
                    AppConfigManager.getInstance().getConfig().setString("app", "link_popup_time", null);
                }
            }
        }
        // n is cleared before the messages, so a failure is reported only once until n is set
        // again. Only Unauthorized and IOError produce a message.
        if (registrationState.equals(RegistrationState.Failed) && linphoneActivity.n) {
            linphoneActivity.n = false;
            if (proxyConfig.getError() == Reason.Unauthorized) {
                linphoneActivity.s0(0, linphoneActivity.getString(2131952083));
            }
            if (proxyConfig.getError() == Reason.IOError) {
                linphoneActivity.s0(0, linphoneActivity.getString(2131952075));
            }
        }
        if (registrationState == RegistrationState.Ok) {
            // Each vendor power-saver intent that resolves to an activity on this device gets its
            // own dialog while android_power_saver_dialog is still false. This code never changes
            // that setting.
            for (Intent intent2 : PowerSaverIntents.intents) {
                if (linphoneActivity.getPackageManager().queryIntentActivities(intent2, 65536).size() > 0) {
                    Logger2.logInfo("[Hacks] " + Build.MANUFACTURER + " device with power saver detected !");
                    if (!AppConfigManager.getInstance().getConfig().getBool("app", "android_power_saver_dialog", false)) {
                        Logger2.logInfo("[Hacks] Asking power saver for whitelist !");
                        final Dialog dialog = new Dialog(linphoneActivity);
                        dialog.requestWindowFeature(1);
                        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(linphoneActivity, 2131099736));
                        // An alpha of 200 out of 255 keeps the full-screen background partly
                        // see-through.
                        colorDrawable.setAlpha(200);
                        dialog.setContentView(2131558510);
                        dialog.getWindow().setLayout(-1, -1);
                        dialog.getWindow().setBackgroundDrawable(colorDrawable);
                        ((TextView) dialog.findViewById(2131362364)).setText(2131951994);
                        ((TextView) dialog.findViewById(2131362366)).setText(2131951995);
                        dialog.findViewById(2131362360).setVisibility(View.VISIBLE);
                        final CheckBox checkBox = (CheckBox) dialog.findViewById(2131362383);
                        // Taps on the view around the checkbox go to CheckBoxClickListener
                        // together with that checkbox.
                        dialog.findViewById(2131362384).setOnClickListener(new CheckBoxClickListener(checkBox, 2));
                        Button button = (Button) dialog.findViewById(2131362365);
                        button.setVisibility(View.VISIBLE);
                        button.setText(2131951992);
                        // The confirm listener receives the matched intent, the activity, the
                        // checkbox and the dialog. The second button's listener gets only the
                        // checkbox and the dialog.
                        button.setOnClickListener(new DialogClickListener(checkBox, linphoneActivity, intent2, dialog));
                        Button button2 = (Button) dialog.findViewById(2131362358);
                        button2.setText(2131951993);
                        button2.setOnClickListener(new DialogClickListener(checkBox, dialog, 25));
                        ((Button) dialog.findViewById(2131362359)).setVisibility(View.GONE);
                        dialog.show();
                    }
                }
            }
        }
        if (registrationState == RegistrationState.Cleared) {
            UserSession userSession = UserSession.instance;
            // A cleared registration becomes a logout only when there is no session or the
            // session's SIP domain is empty.
            if (userSession == null || userSession.sipDomain.isEmpty()) {
                Log.d("LinphoneActivity", "onRegistrationStateChanged: Cleared, logout");
                // R's pending callbacks are removed from Q before Q is set to null. In the reverse
                // order, the reference needed to remove them would already be gone.
                linphoneActivity.Q.removeCallbacks(linphoneActivity.R);
                linphoneActivity.Q = null;
                // Every auth info is passed to AuthInfoConsumer with the core. Then the core is
                // marked unreachable and its default account removed, all before the login screen
                // starts with the explicit_logout extra and this activity finishes.
                Arrays.stream(core.getAuthInfoList()).forEach(new AuthInfoConsumer(1, core));
                core.setNetworkReachable(false);
                if (core.getDefaultAccount() != null) {
                    core.removeAccount(core.getDefaultAccount());
                }
                Intent intent4 = new Intent(linphoneActivity, LoginActivity.class);
                intent4.putExtra("explicit_logout", true);
                LoginState.getInstance().setLoggedIn(false);
                linphoneActivity.startActivity(intent4);
                linphoneActivity.finish();
            }
        }
    }
}
