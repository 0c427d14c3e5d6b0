package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.HashMap;

import app.dao.CallHistoryDao;
import androidx.room.RoomDatabase;
import app.provider.CallHistoryProvider;
import app.session.CallRecord2;
import com.lanralin.snapmobileandroid.objects.ChatMessage;
import com.lanralin.snapmobileandroid.objects.MediaItem;
import com.lanralin.snapmobileandroid.objects.MediaGallery;
import java.util.List;

public final class DatabaseViewModel
        extends AndroidViewModel {

    public final CallHistoryProvider dbHelper;
    public final LiveData callHistoryData;
    public HashMap cache;
    public HashMap filters;
    public String query;
    public int page;
    public boolean initialized;

    // Conversation screen state kept across re-creation of ChatAndSMSDetailsFragment (keyed by
    // savedConversationId) and of the chat bubble (keyed by sessionId).
    /** The device media list of the conversation's media panel. */
    public final LiveData<List<MediaItem>> messageUpdates = MediaGallery.getInstance().media;
    /** The same media list, observed by the chat bubble. */
    public final LiveData<List<MediaItem>> updates = MediaGallery.getInstance().media;
    public String savedConversationId;
    public String sessionId;
    public boolean notificationsEnabled = true;
    /** The bubble's unmuted flag (true = notifications on), as the bubble stores it. */
    public boolean muted = true;
    public HashMap<String, ChatMessage> textMessagesMap = new HashMap<>();
    public HashMap<ChatMessage, Boolean> mediaStates = new HashMap<>();
    public HashMap<String, Boolean> selectionState = new HashMap<>();
    /** Last message positions of the fragment and the bubble; -1 = none. */
    public int lastPosition = -1;
    public int scrollPosition = -1;

    public DatabaseViewModel(Application application) {
        super(application);
        this.dbHelper = new CallHistoryProvider(application);
        this.callHistoryData = (LiveData) dbHelper.liveData;
    }

    /**
     * Inserts one record in its own transaction. endTransaction always runs, and
     * setTransactionSuccessful is reached only when insert returns without throwing.
     */
    public final void insert(CallRecord2 call) {
        CallHistoryDao writer = (CallHistoryDao) this.dbHelper.writer;
        RoomDatabase database = writer.database;
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            writer.insertAdapter.insert(call);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
