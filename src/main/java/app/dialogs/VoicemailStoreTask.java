package app.dialogs;

import java.util.List;

import app.dao.ContactPresenter;
import app.session.VoicemailRecord;

/**
 * Background write into the voicemail table through a view model's store (an e_2 whose {@code b}
 * is the voicemail DAO). Kinds: 24 stores every record of a fetched page, 25 stores one record
 * whose folder was changed (save, move to trash), 26 removes one record deleted from the trash.
 * Rows are keyed by the voicemail index, so a
 * record already stored is replaced.
 */
public final class VoicemailStoreTask implements Runnable {
    public final Object store;
    public final int kind;
    public final Object payload;

    public VoicemailStoreTask(Object store, int kind, Object payload) {
        this.store = store;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        ContactPresenter dao = (ContactPresenter) ((com.google.gson.internal.e_2) store).b;
        switch (kind) {
            case 24:
                dao.insertAll((List<VoicemailRecord>) payload);
                break;
            case 25:
                dao.insert((VoicemailRecord) payload);
                break;
            case 26:
                dao.delete((VoicemailRecord) payload);
                break;
            default:
                break;
        }
    }
}
