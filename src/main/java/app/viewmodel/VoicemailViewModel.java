package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.google.gson.internal.e_2;
import com.lanralin.snapmobileandroid.data.VoicemailDatabase;

import app.dao.ContactPresenter;
import app.database.DatabaseBuilder;
import app.database.SqlDatabase;
import app.database.SqlQuery;
import app.database.TrackingLiveData;
import app.tasks.QueryTask;
import app.util.MimeValidator;

public final class VoicemailViewModel extends AndroidViewModel {

    public final e_2 store;
    public final TrackingLiveData voicemails;

    public VoicemailViewModel(Application application) {
        super(application);
        // Each view model gets its own e_2, but all of them share one database instance.
        e_2 voicemailStore = new e_2();
        // Lazily create the shared database instance (double-checked locking)
        if (VoicemailDatabase.instance == null) {
            synchronized (VoicemailDatabase.class) {
                if (VoicemailDatabase.instance == null) {
                    // The application context keeps the process-wide database from holding on to
                    // an Activity.
                    DatabaseBuilder builder = MimeValidator.databaseBuilder(application.getApplicationContext(), VoicemailDatabase.class, "voicemail_database");
                    builder.applyDefaults();
                    VoicemailDatabase.instance = (VoicemailDatabase) builder.build();
                }
            }
        }
        ContactPresenter voicemailDao = VoicemailDatabase.instance.voicemailDao();
        voicemailStore.b = voicemailDao;
        // Recordings are newest first by record_time. The tracker watches only voicemail_table, so
        // the array must name every table this query reads.
        SqlQuery query = SqlQuery.acquire(0, "SELECT * FROM voicemail_table ORDER BY record_time DESC");
        this.voicemails = ((SqlDatabase) voicemailDao.database).invalidationTracker.createLiveData(new String[]{"voicemail_table"}, new QueryTask(voicemailDao, 8, query));
        voicemailStore.d = this.voicemails;
        this.store = voicemailStore;
    }
}
