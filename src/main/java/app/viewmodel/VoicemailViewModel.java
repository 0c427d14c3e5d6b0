/*
 * On construction, opens the app-wide Room voicemail database and exposes voicemail_table as
 * LiveData, newest record_time first. The DAO, typed here as ContactPresenter, and that LiveData
 * are also stored on a new e_2 kept as store.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.google.gson.internal.e_2;
import com.lanralin.snapmobileandroid.data.VoicemailDatabase;

import app.dao.ContactPresenter;
import androidx.lifecycle.LiveData;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import app.tasks.QueryTask;

public final class VoicemailViewModel extends AndroidViewModel {

    public final e_2 store;
    public final LiveData voicemails;

    public VoicemailViewModel(Application application) {
        super(application);
        e_2 voicemailStore = new e_2();
        // Lazily create the shared database instance (double-checked locking)
        if (VoicemailDatabase.instance == null) {
            synchronized (VoicemailDatabase.class) {
                if (VoicemailDatabase.instance == null) {
                    RoomDatabase.Builder builder = Room.databaseBuilder(application.getApplicationContext(), VoicemailDatabase.class, "voicemail_database");
                    // Without a matching migration, a schema version change makes Room drop and
                    // recreate the tables, so saved voicemails are lost instead of the open
                    // failing.
                    builder.fallbackToDestructiveMigration();
                    VoicemailDatabase.instance = (VoicemailDatabase) builder.build();
                }
            }
        }
        ContactPresenter voicemailDao = VoicemailDatabase.instance.voicemailDao();
        voicemailStore.b = voicemailDao;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM voicemail_table ORDER BY record_time DESC", 0);
        // QueryTask re-runs the query, off the main thread, each time voicemail_table changes
        // while the LiveData has observers.
        this.voicemails = ((RoomDatabase) voicemailDao.database).getInvalidationTracker().createLiveData(new String[]{"voicemail_table"}, new QueryTask(voicemailDao, 8, query));
        voicemailStore.d = this.voicemails;
        this.store = voicemailStore;
    }
}
