package accountsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Hands the sync framework the app's sync adapter (StubSyncAdapter), one for the process. */
public class SyncService extends Service {
    private static final Object LOCK = new Object();
    private static StubSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (LOCK) {
            if (syncAdapter == null) {
                syncAdapter = new StubSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
