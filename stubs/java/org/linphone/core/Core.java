// Plain stand-in for the SIP engine library (org.linphone.core), compiled with the app.
// No SIP on the wire and no media: registrations and calls are in-memory state machines, and the
// remote side is played by the stand-in-only methods (standInIncomingCall here, standInRemote*
// on Call). Tests and the start command use those; the app never does.
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SIP engine: accounts and their registration, credentials, calls, call logs, codecs and
 * settings (Config). Made by Factory.createCore / createCoreWithConfig and started with start().
 *
 * <p>Registration: an account added with addAccount while the core is started, the network is
 * reachable and its params have register enabled goes Progress -> Ok when the core holds
 * credentials (AuthInfo with a password or ha1) for its identity's username, else Progress ->
 * Failed (Reason.Unauthorized). Turning register off or removing the account gives Cleared (None
 * when the network goes away). Listeners hear every change.
 *
 * <p>Accounts (identity, server, register flag) and credentials are saved in the Config, as
 * sections proxy_N and auth_info_N, and a core made on the same config file gets them back (not
 * yet registered: start() registers them).
 *
 * <p>Listeners run on the main thread: at once when the change is made on the main thread (so a
 * test on Robolectric's main thread sees them before the call returns), else posted to the main
 * looper; iterate() on the main thread delivers any still pending.
 */
public class Core {
    private final Config config;
    private final CopyOnWriteArrayList<CoreListenerStub> listeners = new CopyOnWriteArrayList<>();
    private final ConcurrentLinkedQueue<Runnable> pending = new ConcurrentLinkedQueue<>();
    private Handler mainHandler;
    private final ArrayList<Account> accounts = new ArrayList<>();
    private Account defaultAccount;
    private final ArrayList<AuthInfo> authInfos = new ArrayList<>();
    private final ArrayList<Call> calls = new ArrayList<>();
    /** Newest first. */
    private final ArrayList<CallLog> callLogs = new ArrayList<>();
    private PayloadType[] audioPayloadTypes;
    private final VideoActivationPolicy videoActivationPolicy;
    private boolean started;
    private boolean networkReachable = true;
    private boolean dnsSearchEnabled = true;
    private boolean micEnabled = true;
    private boolean speakerEnabled;

    Core(Config config) {
        this.config = config;
        this.videoActivationPolicy = new VideoActivationPolicy(config);
        audioPayloadTypes = new PayloadType[] {
                new PayloadType("opus", 48000, 2, true),
                new PayloadType("speex", 16000, 1, true),
                new PayloadType("speex", 8000, 1, true),
                new PayloadType("G722", 8000, 1, true),
                new PayloadType("PCMU", 8000, 1, true),
                new PayloadType("PCMA", 8000, 1, true),
                new PayloadType("GSM", 8000, 1, true),
                new PayloadType("G729", 8000, 1, true)
        };
        loadSaved();
    }

    // ---- saved accounts and credentials ----

    private void loadSaved() {
        for (int i = 0; config.hasSection("auth_info_" + i); i++) {
            String section = "auth_info_" + i;
            authInfos.add(new AuthInfo(config.getString(section, "username", null), config.getString(section, "userid", null),
                    config.getString(section, "passwd", null), config.getString(section, "ha1", null),
                    config.getString(section, "realm", null), config.getString(section, "domain", null),
                    config.getString(section, "algorithm", null)));
        }
        for (int i = 0; config.hasSection("proxy_" + i); i++) {
            String section = "proxy_" + i;
            AccountParams params = new AccountParams();
            params.setIdentityAddress(Address.parse(config.getString(section, "reg_identity", null)));
            params.setServerAddress(Address.parse(config.getString(section, "reg_proxy", null)));
            params.setRegisterEnabled(config.getBool(section, "reg_sendregister", true));
            params.setPushNotificationAllowed(config.getBool(section, "push_notification_allowed", false));
            accounts.add(new Account(this, params));
        }
        int index = config.getInt("sip", "default_proxy", -1);
        defaultAccount = index >= 0 && index < accounts.size() ? accounts.get(index) : null;
    }

    private void saveAccounts() {
        for (int i = 0; config.hasSection("proxy_" + i); i++) {
            config.cleanSection("proxy_" + i);
        }
        for (int i = 0; i < accounts.size(); i++) {
            String section = "proxy_" + i;
            AccountParams params = accounts.get(i).params;
            config.setString(section, "reg_identity", params.getIdentityAddress() == null ? null : params.getIdentityAddress().asString());
            config.setString(section, "reg_proxy", params.getServerAddress() == null ? null : params.getServerAddress().asString());
            config.setBool(section, "reg_sendregister", params.isRegisterEnabled());
            config.setBool(section, "push_notification_allowed", params.isPushNotificationAllowed());
        }
        config.setInt("sip", "default_proxy", defaultAccount == null ? -1 : accounts.indexOf(defaultAccount));
    }

    private void saveAuthInfos() {
        for (int i = 0; config.hasSection("auth_info_" + i); i++) {
            config.cleanSection("auth_info_" + i);
        }
        for (int i = 0; i < authInfos.size(); i++) {
            String section = "auth_info_" + i;
            AuthInfo info = authInfos.get(i);
            config.setString(section, "username", info.getUsername());
            config.setString(section, "userid", info.getUserid());
            config.setString(section, "passwd", info.getPassword());
            config.setString(section, "ha1", info.getHa1());
            config.setString(section, "realm", info.getRealm());
            config.setString(section, "domain", info.getDomain());
            config.setString(section, "algorithm", info.getAlgorithm());
        }
    }

    // ---- listeners and delivery ----

    public void addListener(CoreListenerStub listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CoreListenerStub listener) {
        listeners.remove(listener);
    }

    private void dispatch(Runnable event) {
        Looper main = Looper.getMainLooper();
        if (main == null || Looper.myLooper() == main) {
            flushPending();
            event.run();
        } else {
            pending.add(event);
            synchronized (pending) {
                if (mainHandler == null) {
                    mainHandler = new Handler(main);
                }
            }
            mainHandler.post(this::flushPending);
        }
    }

    private void flushPending() {
        Runnable event;
        while ((event = pending.poll()) != null) {
            event.run();
        }
    }

    /** Runs the engine's main loop once: on the main thread, delivers listener events still pending. */
    public void iterate() {
        if (Looper.getMainLooper() == null || Looper.myLooper() == Looper.getMainLooper()) {
            flushPending();
        }
    }

    // ---- lifecycle, network, settings ----

    /** Starts the core: accounts with register enabled register. */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        for (Account account : new ArrayList<>(accounts)) {
            updateRegistration(account, false);
        }
    }

    /** Stops the core: calls are terminated and accounts unregister. */
    public synchronized void stop() {
        if (!started) {
            return;
        }
        terminateAllCalls();
        started = false;
        for (Account account : new ArrayList<>(accounts)) {
            updateRegistration(account, false);
        }
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public Config getConfig() {
        return config;
    }

    /** Network up (true) re-registers enabled accounts; down (false) puts registered ones to None. */
    public synchronized void setNetworkReachable(boolean reachable) {
        if (networkReachable == reachable) {
            return;
        }
        networkReachable = reachable;
        dispatch(() -> {
            for (CoreListenerStub l : listeners) {
                l.onNetworkReachable(this, reachable);
            }
        });
        for (Account account : new ArrayList<>(accounts)) {
            updateRegistration(account, false);
        }
    }

    public synchronized boolean isNetworkReachable() {
        return networkReachable;
    }

    public synchronized void setDnsSearchEnabled(boolean enable) {
        dnsSearchEnabled = enable;
    }

    public synchronized boolean isDnsSearchEnabled() {
        return dnsSearchEnabled;
    }

    /** STUN server for NAT traversal (config net/stun_server); null turns STUN off. */
    public void setStunServer(String stunServer) {
        config.setString("net", "stun_server", stunServer);
    }

    public String getStunServer() {
        return config.getString("net", "stun_server", null);
    }

    public VideoActivationPolicy getVideoActivationPolicy() {
        return videoActivationPolicy;
    }

    /** Microphone gain in dB (config sound/mic_gain_db). */
    public void setMicGainDb(float gain) {
        config.setFloat("sound", "mic_gain_db", gain);
    }

    public float getMicGainDb() {
        return config.getFloat("sound", "mic_gain_db", 0f);
    }

    /** Mutes (false) or unmutes (true) the microphone; listeners hear onMicrophoneChanged. */
    public void setMicEnabled(boolean enable) {
        synchronized (this) {
            if (micEnabled == enable) {
                return;
            }
            micEnabled = enable;
        }
        dispatch(() -> {
            for (CoreListenerStub l : listeners) {
                l.onMicrophoneChanged(this, enable);
            }
        });
    }

    public synchronized boolean isMicEnabled() {
        return micEnabled;
    }

    /** Routes call audio to the loudspeaker (true) or the earpiece; listeners hear onSpeakerChanged. */
    public void setSpeakerEnabled(boolean enable) {
        synchronized (this) {
            if (speakerEnabled == enable) {
                return;
            }
            speakerEnabled = enable;
        }
        dispatch(() -> {
            for (CoreListenerStub l : listeners) {
                l.onSpeakerChanged(this, enable);
            }
        });
    }

    public synchronized boolean isSpeakerEnabled() {
        return speakerEnabled;
    }

    /** A fresh array (the caller may change it) of the audio codecs, in offer order. */
    public synchronized PayloadType[] getAudioPayloadTypes() {
        return audioPayloadTypes.clone();
    }

    /** Sets the codec order; null entries are skipped. Returns 0. */
    public synchronized int setAudioPayloadTypes(PayloadType[] payloadTypes) {
        ArrayList<PayloadType> kept = new ArrayList<>();
        if (payloadTypes != null) {
            for (PayloadType pt : payloadTypes) {
                if (pt != null) {
                    kept.add(pt);
                }
            }
        }
        audioPayloadTypes = kept.toArray(new PayloadType[0]);
        return 0;
    }

    // ---- credentials ----

    /** Adds credentials (replacing ones for the same username/realm/domain); failed accounts retry. */
    public synchronized void addAuthInfo(AuthInfo info) {
        if (info == null) {
            return;
        }
        AuthInfo same = findAuthInfo(info.getRealm(), info.getUsername(), info.getDomain());
        if (same != null) {
            authInfos.remove(same);
        }
        authInfos.add(info.clone());
        saveAuthInfos();
        for (Account account : new ArrayList<>(accounts)) {
            if (account.state == RegistrationState.Failed) {
                updateRegistration(account, true);
            }
        }
    }

    public synchronized void removeAuthInfo(AuthInfo info) {
        if (!authInfos.remove(info) && info != null) {
            AuthInfo same = findAuthInfo(info.getRealm(), info.getUsername(), info.getDomain());
            if (same != null) {
                authInfos.remove(same);
            }
        }
        saveAuthInfos();
    }

    public synchronized void clearAllAuthInfo() {
        authInfos.clear();
        saveAuthInfos();
    }

    public synchronized AuthInfo[] getAuthInfoList() {
        return authInfos.toArray(new AuthInfo[0]);
    }

    /** Credentials for the username; realm and domain narrow the match when both sides have them. */
    public synchronized AuthInfo findAuthInfo(String realm, String username, String domain) {
        for (AuthInfo info : authInfos) {
            if (info.matches(realm, username, domain)) {
                return info;
            }
        }
        return null;
    }

    synchronized boolean knowsUsername(String username) {
        for (AuthInfo info : authInfos) {
            if (username.equals(info.getUsername()) || username.equals(info.getUserid())) {
                return true;
            }
        }
        for (Account account : accounts) {
            Address identity = account.params.getIdentityAddress();
            if (identity != null && username.equals(identity.getUsername())) {
                return true;
            }
        }
        return false;
    }

    public AccountCreator createAccountCreator(String url) {
        return new AccountCreator(this, url);
    }

    // ---- accounts and registration ----

    public AccountParams createAccountParams() {
        return new AccountParams();
    }

    /** A new account with a copy of the params; it registers once added with addAccount. */
    public Account createAccount(AccountParams params) {
        return new Account(this, params == null ? new AccountParams() : params);
    }

    /** Adds the account (the first one becomes the default) and registers it if enabled. Returns 0, or -1. */
    public synchronized int addAccount(Account account) {
        if (account == null || account.core != this || accounts.contains(account)) {
            return -1;
        }
        accounts.add(account);
        if (defaultAccount == null) {
            defaultAccount = account;
        }
        saveAccounts();
        updateRegistration(account, false);
        return 0;
    }

    /** Removes the account; a registered one is unregistered (Cleared). */
    public synchronized void removeAccount(Account account) {
        if (account == null || !accounts.remove(account)) {
            return;
        }
        if (defaultAccount == account) {
            defaultAccount = accounts.isEmpty() ? null : accounts.get(0);
        }
        saveAccounts();
        updateRegistration(account, false);
    }

    public synchronized Account[] getAccountList() {
        return accounts.toArray(new Account[0]);
    }

    public synchronized Account getDefaultAccount() {
        return defaultAccount;
    }

    public synchronized void setDefaultAccount(Account account) {
        defaultAccount = account;
        saveAccounts();
    }

    public synchronized ProxyConfig getDefaultProxyConfig() {
        return defaultAccount == null ? null : defaultAccount.proxyConfig;
    }

    public synchronized ProxyConfig[] getProxyConfigList() {
        ProxyConfig[] list = new ProxyConfig[accounts.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = accounts.get(i).proxyConfig;
        }
        return list;
    }

    /** Registers every enabled account again (Progress, then Ok or Failed). */
    public synchronized void refreshRegisters() {
        for (Account account : new ArrayList<>(accounts)) {
            updateRegistration(account, true);
        }
    }

    synchronized void accountParamsChanged(Account account) {
        if (accounts.contains(account)) {
            saveAccounts();
        }
        updateRegistration(account, false);
    }

    private void updateRegistration(Account account, boolean refresh) {
        boolean wanted = started && networkReachable && accounts.contains(account) && account.params.isRegisterEnabled();
        if (wanted) {
            if (account.state == RegistrationState.Ok && !refresh) {
                return;
            }
            setRegistration(account, RegistrationState.Progress, Reason.None, "Registration in progress");
            Address identity = account.params.getIdentityAddress();
            AuthInfo auth = identity == null ? null : findAuthInfo(null, identity.getUsername(), identity.getDomain());
            if (identity == null) {
                setRegistration(account, RegistrationState.Failed, Reason.NotFound, "No identity");
            } else if (auth == null || !auth.hasSecret()) {
                setRegistration(account, RegistrationState.Failed, Reason.Unauthorized, "Unauthorized");
            } else {
                setRegistration(account, RegistrationState.Ok, Reason.None, "Registration successful");
            }
        } else if (account.state == RegistrationState.Ok || account.state == RegistrationState.Progress) {
            if (!networkReachable && started && accounts.contains(account)) {
                setRegistration(account, RegistrationState.None, Reason.IOError, "Network unreachable");
            } else {
                setRegistration(account, RegistrationState.Cleared, Reason.None, "Unregistration done");
            }
        } else if (account.state == RegistrationState.Failed) {
            setRegistration(account, RegistrationState.None, account.error, "Registration stopped");
        }
    }

    private void setRegistration(Account account, RegistrationState state, Reason error, String message) {
        account.state = state;
        account.error = error;
        ProxyConfig proxyConfig = account.proxyConfig;
        dispatch(() -> {
            for (CoreListenerStub l : listeners) {
                l.onAccountRegistrationStateChanged(this, account, state, message);
                l.onRegistrationStateChanged(this, proxyConfig, state, message);
            }
        });
    }

    // ---- addresses ----

    /** interpretUrl(url, true). */
    public Address interpretUrl(String url) {
        return interpretUrl(url, true);
    }

    /**
     * Turns what a user typed into a SIP address: a sip:/sips: URI as is, "user@domain" as
     * sip:user@domain, anything else as a username at the default account's domain (phone
     * number separators " -().", are dropped). Null when there is no domain to use. No dial plan
     * is configured, so applyInternationalPrefix adds nothing.
     */
    public synchronized Address interpretUrl(String url, boolean applyInternationalPrefix) {
        if (url == null) {
            return null;
        }
        String text = url.trim();
        if (text.isEmpty()) {
            return null;
        }
        String lower = text.toLowerCase();
        if (lower.startsWith("sip:") || lower.startsWith("sips:") || text.indexOf('<') >= 0) {
            return Address.parse(text);
        }
        if (text.indexOf('@') > 0) {
            return Address.parse("sip:" + text);
        }
        if (text.matches("[+0-9 ().\\-]+")) {
            text = text.replaceAll("[ ().\\-]", "");
        }
        Address identity = defaultAccount == null ? null : defaultAccount.params.getIdentityAddress();
        if (identity == null || text.isEmpty()) {
            return null;
        }
        return Address.parse("sip:" + text + "@" + identity.getDomain());
    }

    /**
     * The local contact address: config sip/contact if set, else the default account's identity,
     * else sip:anonymous@localhost.
     */
    public synchronized Address createPrimaryContactParsed() {
        Address contact = Address.parse(config.getString("sip", "contact", null));
        if (contact == null && defaultAccount != null && defaultAccount.params.getIdentityAddress() != null) {
            contact = defaultAccount.params.getIdentityAddress().clone();
        }
        return contact != null ? contact : new Address("sip", "anonymous", "localhost", 0);
    }

    // ---- calls ----

    /** invite(url): interpretUrl(url) then inviteAddress; null when the url gives no address. */
    public Call invite(String url) {
        return inviteAddress(interpretUrl(url));
    }

    /**
     * Places a call, holding a running one: OutgoingInit, then OutgoingProgress (the callee's side
     * is played with Call.standInRemoteAnswer / standInRemoteDecline / standInRemoteHangup). Without network
     * the call fails at once (Error, Reason.IOError). Null if the core is not started.
     */
    public synchronized Call inviteAddress(Address address) {
        if (address == null || !started) {
            return null;
        }
        holdRunningCalls(null);
        Call call = new Call(this, Call.Dir.Outgoing, address.clone(), createPrimaryContactParsed(), newCallId(), null);
        calls.add(call);
        changeState(call, Call.State.OutgoingInit, "Starting outgoing call");
        if (call.state != Call.State.OutgoingInit) {
            return call;
        }
        if (!networkReachable) {
            end(call, Reason.IOError, Call.Status.Aborted, Call.State.Error, "Network unreachable");
            return call;
        }
        changeState(call, Call.State.OutgoingProgress, "Outgoing call in progress");
        return call;
    }

    /** Holds each connected or running call but except: a new call takes the audio. */
    synchronized void holdRunningCalls(Call except) {
        for (Call other : getCalls()) {
            if (other != except) {
                other.pause();
            }
        }
    }

    public synchronized Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    /** Calls not yet Released (ringing, running, paused or ending). */
    public synchronized int getCallsNb() {
        return calls.size();
    }

    /**
     * The call that has the audio: the newest call being placed, connected and not on hold by us.
     * A ringing incoming call is not current until accepted.
     */
    public synchronized Call getCurrentCall() {
        for (int i = calls.size() - 1; i >= 0; i--) {
            Call call = calls.get(i);
            Call.State s = call.state;
            if (Call.isOutgoingSetup(s) || s == Call.State.Connected || s == Call.State.StreamsRunning
                    || s == Call.State.Pausing || s == Call.State.Resuming || s == Call.State.PausedByRemote
                    || s == Call.State.Referred) {
                return call;
            }
        }
        return null;
    }

    /** Whether a call is being placed, running or on hold (ringing incoming calls do not count). */
    public synchronized boolean inCall() {
        for (Call call : calls) {
            if (call.state != Call.State.Idle && !Call.isRinging(call.state) && !Call.isOver(call.state)) {
                return true;
            }
        }
        return false;
    }

    /** Terminates every call. Returns 0. */
    public synchronized int terminateAllCalls() {
        for (Call call : getCalls()) {
            if (!Call.isOver(call.state)) {
                call.terminate();
            }
        }
        return 0;
    }

    /**
     * Whether the local conference has participants. The stand-in offers no way to add calls to
     * a conference (the app never does), so there is none.
     */
    public boolean isInConference() {
        return false;
    }

    /** Ends the local conference; there is none in the stand-in (see isInConference), so -1. */
    public int terminateConference() {
        return -1;
    }

    /** Logs of ended calls, newest first. */
    public synchronized CallLog[] getCallLogs() {
        return callLogs.toArray(new CallLog[0]);
    }

    // ---- state machine used by Call ----

    void changeState(Call call, Call.State state, String message) {
        call.state = state;
        dispatch(() -> {
            for (CoreListenerStub l : listeners) {
                l.onCallStateChanged(this, call, state, message);
            }
        });
    }

    void connect(Call call) {
        call.connectedAt = SystemClock.elapsedRealtime();
        call.callLog.status = Call.Status.Success;
        changeState(call, Call.State.Connected, "Connected");
        if (call.state == Call.State.Connected) {
            changeState(call, Call.State.StreamsRunning, "Streams running");
        }
    }

    void end(Call call, Reason reason, Call.Status status, String message) {
        end(call, reason, status, Call.State.End, message);
    }

    void end(Call call, Reason reason, Call.Status status, Call.State endState, String message) {
        call.reason = reason;
        call.callLog.status = status;
        if (call.connectedAt >= 0) {
            call.callLog.duration = (int) ((SystemClock.elapsedRealtime() - call.connectedAt) / 1000);
            call.connectedAt = -1;
        }
        changeState(call, endState, message);
        calls.remove(call);
        if (!callLogs.contains(call.callLog)) {
            callLogs.add(0, call.callLog);
        }
        changeState(call, Call.State.Released, "Call released");
        CallLog log = call.callLog;
        dispatch(() -> {
            for (CoreListenerStub l : listeners) {
                l.onCallLogUpdated(this, log);
            }
        });
    }

    private static String newCallId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- Stand-in only: the remote party calls in ----

    /** STAND-IN ONLY: standInIncomingCall(from, displayName, null, null). */
    public Call standInIncomingCall(String from, String displayName) {
        return standInIncomingCall(from, displayName, null, null);
    }

    /**
     * STAND-IN ONLY: a remote party calls this device. from is a SIP URI or a bare number/user
     * (put at the registered account's domain); displayName (may be null) becomes the remote
     * address's display name; callId (null makes one) is the call's SIP Call-ID, e.g. the one a
     * push carried; toHeaders (may be null) are what Call.getToHeader returns, e.g.
     * P-Served-Application=CallQueue, P-Served-Queue=Support. The new call is in IncomingReceived
     * and listeners have heard it. As on a real line, only a registered account (state Ok) can
     * receive a call: without one this throws IllegalStateException.
     */
    public synchronized Call standInIncomingCall(String from, String displayName, String callId, Map<String, String> toHeaders) {
        Account registered = null;
        if (defaultAccount != null && defaultAccount.state == RegistrationState.Ok) {
            registered = defaultAccount;
        } else {
            for (Account account : accounts) {
                if (account.state == RegistrationState.Ok) {
                    registered = account;
                    break;
                }
            }
        }
        if (registered == null) {
            throw new IllegalStateException("No registered account: an incoming call reaches only a registered account");
        }
        Address local = registered.params.getIdentityAddress().clone();
        Address remote = Address.parse(from);
        if (remote == null && from != null && !from.trim().isEmpty()) {
            String user = from.trim();
            remote = Address.parse(user.indexOf('@') > 0 ? "sip:" + user : "sip:" + user + "@" + local.getDomain());
        }
        if (remote == null) {
            throw new IllegalArgumentException("Not a caller address: " + from);
        }
        if (displayName != null) {
            remote.setDisplayName(displayName);
        }
        Call call = new Call(this, Call.Dir.Incoming, remote, local, callId != null ? callId : newCallId(), toHeaders);
        calls.add(call);
        changeState(call, Call.State.IncomingReceived, "Incoming call");
        return call;
    }
}
