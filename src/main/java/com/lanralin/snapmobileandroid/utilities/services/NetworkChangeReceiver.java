package com.lanralin.snapmobileandroid.utilities.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.linphone.LinphoneService;

import app.dialogs.ServiceHolder;

/**
 * Connectivity changes while the incoming-call screen shows: the SIP service runs its network
 * check (a lost network ends the calls and leaves missed-call notices).
 */
public final class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LinphoneService service = LinphoneService.instance;
        if (service != null) {
            new ServiceHolder(service).onReceive(context, intent);
        }
    }
}
