package app.dialogs;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.dispatch.EventTask;

/**
 * LinphoneService's network watcher: on each connectivity change it runs the network check
 * (EventTask type 19), which ends the calls and shows missed-call notices when the network is
 * gone.
 */
public final class ServiceHolder extends BroadcastReceiver {
    public final Service service;

    public ServiceHolder(Service service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new EventTask(this, 19, context).run();
    }
}
