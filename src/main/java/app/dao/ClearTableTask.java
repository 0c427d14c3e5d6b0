package app.dao;

import app.dao.CallHistoryDao;
import app.dao.ContactPresenter;

/**
 * The app's table-clearing task (not part of androidx.activity): kind 26 empties the call
 * history table, kind 29 the voicemail table. Run on a background executor.
 */
public final class ClearTableTask implements Runnable {
    public final int kind;
    public final Object dao;

    public ClearTableTask(int kind, Object dao) {
        this.kind = kind;
        this.dao = dao;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 26:
                ((CallHistoryDao) dao).deleteAll();
                break;
            case 29:
                ((ContactPresenter) dao).deleteAll();
                break;
            default:
                break;
        }
    }
}
