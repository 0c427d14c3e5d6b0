package com.lanralin.snapmobileandroid.data;

import app.dao.ContactPresenter;

/**
 * The implementation of VoicemailDatabase that Room's builder looks up by name (what Room's
 * annotation processor would generate; the build has no processor).
 */
public final class VoicemailDatabase_Impl extends VoicemailDatabase {
    private volatile ContactPresenter voicemailDao;

    @Override
    public ContactPresenter voicemailDao() {
        if (voicemailDao != null) {
            return voicemailDao;
        }
        synchronized (this) {
            if (voicemailDao == null) {
                voicemailDao = new ContactPresenter(this);
            }
            return voicemailDao;
        }
    }
}
