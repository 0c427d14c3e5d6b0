package com.lanralin.snapmobileandroid.utilities;

import app.crashlytics.analytics.CrashlyticsFacade;

import logging.Logger2;

/**
 * Records an incoming call whose number matches no contact and came without a caller name, in
 * the app log and the crash-report log.
 */
public final class UnknownCallerReporter {
    private UnknownCallerReporter() {
    }

    public static void report(String number) {
        String message = "Incoming call from unknown caller " + number;
        Logger2.info("UnknownCallerReporter", message);
        CrashlyticsFacade.getInstance().log(message);
    }
}
