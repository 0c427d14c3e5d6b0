/*
 * Collects the settings used to create a database open helper: a context, a name, a callback and
 * two flags. The context-only constructor starts a builder whose fields are set directly. build
 * checks those fields and returns a new configuration holding the same values.
 */
package app.db;

import storage.Session;

import android.content.Context;

import logging.Logger2;

public final class DatabaseConfiguration {
    public String name;
    public Session callback;
    public boolean noBackupDirectory;
    public final Context context;
    public boolean multiInstanceInvalidation;

    public DatabaseConfiguration(Context context, String str, Session sessionCallback, boolean z, boolean z2) {
        Logger2.checkNotNull(context, "context");
        this.context = context;
        this.name = str;
        this.callback = sessionCallback;
        this.noBackupDirectory = z;
        this.multiInstanceInvalidation = z2;
    }

    public DatabaseConfiguration(Context context) {
        Logger2.checkNotNull(context, "context");
        this.context = context;
    }

    public DatabaseConfiguration build() {
        Session callback = this.callback;
        // build throws IllegalArgumentException when the callback is null. It also throws when
        // noBackupDirectory is set and the name is null or zero-length; without that flag, a null
        // name is accepted.
        if (callback == null) {
            throw new IllegalArgumentException("Must set a callback to create the configuration.".toString());
        }
        if (noBackupDirectory) {
            CharSequence charSequence = name;
            if (charSequence == null || charSequence.length() == 0) {
                throw new IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.".toString());
            }
        }
        return new DatabaseConfiguration(context, name, callback, noBackupDirectory, multiInstanceInvalidation);
    }
}
