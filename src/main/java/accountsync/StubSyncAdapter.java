/*
 * Sync adapter whose onPerformSync does nothing, so each sync returns at once without touching the
 * provider or the SyncResult.
 */
package accountsync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

public final class StubSyncAdapter extends AbstractThreadedSyncAdapter {
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient contentProviderClient, SyncResult syncResult) {

    }

    public StubSyncAdapter(Context context, boolean autoInitialize) {
        // autoInitialize is passed unchanged to the superclass.
        super(context, autoInitialize);
    }
}
