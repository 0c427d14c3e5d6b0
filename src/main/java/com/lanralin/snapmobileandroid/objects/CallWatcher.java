package com.lanralin.snapmobileandroid.objects;

/** Told by the SIP core listener when a call has ended (End, Error or Released). */
public interface CallWatcher {
    void onCallEnded();
}
