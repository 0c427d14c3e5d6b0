package app.video;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import videomodels.VideoMeeting;

/**
 * Writes one meeting through the repository's DAO and is meant to run on a write executor. Mode 0
 * passes the meeting to state's insert. Any other mode binds it into a statement taken from
 * delegate (an update).
 */
public final class TransactionTask implements Runnable {
    public final int mode;
    public final VideoMeetingsRepository owner;
    public final VideoMeeting item;

    public TransactionTask(VideoMeetingsRepository videoMeetingsRepository, VideoMeeting videoMeeting, int i) {
        this.mode = i;
        this.owner = videoMeetingsRepository;
        this.item = videoMeeting;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        VideoMeetingsRepository str = this.owner;
        VideoMeeting j = this.item;
        switch (mode) {
        case 0:
            {
                VideoMeetingDao videoMeetingDao = str.videoMeetingDao;
                ((RoomDatabase) videoMeetingDao.database).assertNotSuspendingTransaction();
                ((RoomDatabase) videoMeetingDao.database).beginTransaction();
                // setTransactionSuccessful is reached only if the write returns normally.
                // endTransaction runs in every case, so a throwing write is rolled back.
                try {
                    ((EntityInsertionAdapter) videoMeetingDao.state).insert(j);
                    ((RoomDatabase) videoMeetingDao.database).setTransactionSuccessful();
                } finally {
                    ((RoomDatabase) videoMeetingDao.database).endTransaction();
                }
                return;
            }
        default:
            {
                VideoMeetingDao videoMeetingDao = str.videoMeetingDao;
                ((RoomDatabase) videoMeetingDao.database).assertNotSuspendingTransaction();
                ((RoomDatabase) videoMeetingDao.database).beginTransaction();
                try {
                    MeetingUpdateAdapter adapter = (MeetingUpdateAdapter) videoMeetingDao.delegate;
                    SupportSQLiteStatement statement = adapter.acquire();
                    // The statement always goes back to the adapter through release(), even when
                    // binding or the update throws.
                    try {
                        adapter.bind(statement, j);
                        statement.executeUpdateDelete();
                    } finally {
                        adapter.release(statement);
                    }
                    ((RoomDatabase) videoMeetingDao.database).setTransactionSuccessful();
                } finally {
                    ((RoomDatabase) videoMeetingDao.database).endTransaction();
                }
                return;
            }
        }
    }
}
