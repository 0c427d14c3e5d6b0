/*
 * Serves either voicemail rows in Room or device contacts held in memory, depending on which
 * constructor made the instance. In the DAO role, the insert, delete and delete-all statements are
 * built once, each write runs in a transaction, and the static readVoicemails turns query cursors
 * into records. In the contact role, every instance shares one static list, each change is made
 * while holding that list's lock, and a copy of the list is then posted to the shared LiveData.
 * The DAO methods work only on an instance built with a database, because the other constructor
 * leaves their statements null.
 */
package app.dao;

import android.app.Application;
import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.session.PhoneContact;
import app.session.VoicemailRecord;

/**
 * Two roles under one name. Built on a RoomDatabase it is the voicemail DAO of voicemail_table
 * (what Room would generate for it: statements bound by hand). Built on the Application it is the
 * contact repository of the contacts screen, whose {@code liveData} serves the device contacts
 * saved through it.
 */
public final class ContactPresenter implements contacts.ContactPresenter {
    /**
     * The primary key is index, so INSERT OR REPLACE overwrites the stored voicemail that has the
     * same index. is_forwarded holds 0 or 1.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS `voicemail_table` ("
            + "`index` TEXT NOT NULL, `from_name` TEXT, `record_time` TEXT, `duration` TEXT, `url` TEXT, "
            + "`from_number` TEXT, `transcription` TEXT, `is_forwarded` INTEGER NOT NULL, `folder` TEXT, "
            + "PRIMARY KEY(`index`))";

    /** Device contacts saved through any repository, shared by all of them. */
    private static final ArrayList<PhoneContact> savedContacts = new ArrayList<>();
    /**
     * This has no value until the first insert or update of a contact.
     */
    private static final MutableLiveData<List<PhoneContact>> savedContactsData = new MutableLiveData<>();

    /** The voicemail database (DAO role); null in the contact role. */
    public final RoomDatabase database;
    /** The saved device contacts (contact role); null in the DAO role. */
    public final LiveData<List<PhoneContact>> liveData;

    /**
     * These three fields are null in the contact role.
     */
    private final EntityInsertionAdapter<VoicemailRecord> insertAdapter;
    private final EntityDeletionOrUpdateAdapter<VoicemailRecord> deleteAdapter;
    private final SharedSQLiteStatement deleteAllStatement;

    public ContactPresenter(RoomDatabase database) {
        this.database = database;
        this.liveData = null;
        this.insertAdapter = new EntityInsertionAdapter<VoicemailRecord>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `voicemail_table` (`index`,`from_name`,`record_time`,`duration`,`url`,`from_number`,`transcription`,`is_forwarded`,`folder`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, VoicemailRecord record) {
                // index fills a NOT NULL primary key, so a record with a null index makes the
                // insert fail.
                bindText(statement, 1, record.index);
                bindText(statement, 2, record.fromName);
                bindText(statement, 3, record.recordTime);
                bindText(statement, 4, record.duration);
                bindText(statement, 5, record.url);
                bindText(statement, 6, record.fromNumber);
                bindText(statement, 7, record.transcription);
                // The boolean is stored as 1 or 0 and read back as true for any value other than
                // 0.
                statement.bindLong(8, record.isForwarded ? 1 : 0);
                bindText(statement, 9, record.folder);
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<VoicemailRecord>(database) {
            @Override
            public String createQuery() {
                // Only the index is used to find the row, so the other fields of the record passed
                // in do not matter.
                return "DELETE FROM `voicemail_table` WHERE `index` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, VoicemailRecord record) {
                bindText(statement, 1, record.index);
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM voicemail_table";
            }
        };
    }

    /**
     * Every instance built this way shares the same static list and LiveData, so a contact saved
     * through one instance is seen by all of them.
     */
    public ContactPresenter(Application application) {
        this.database = null;
        this.liveData = savedContactsData;
        this.insertAdapter = null;
        this.deleteAdapter = null;
        this.deleteAllStatement = null;
    }

    private static void bindText(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    // ---- voicemail DAO ----

    /** Stores every record, replacing rows with the same index. */
    public void insertAll(List<VoicemailRecord> records) {
        database.assertNotSuspendingTransaction();
        database.runInTransaction(() -> {
            // The whole batch shares one transaction, so either every record is stored or none is.
            insertAdapter.insert(records);
        });
    }

    /** Stores one record, replacing the row with the same index. */
    public void insert(VoicemailRecord record) {
        database.assertNotSuspendingTransaction();
        database.runInTransaction(() -> {
            insertAdapter.insert(record);
        });
    }

    public void delete(VoicemailRecord record) {
        database.assertNotSuspendingTransaction();
        database.runInTransaction(() -> {
            // A record whose index matches no row deletes nothing.
            deleteAdapter.handle(record);
        });
    }

    public void deleteAll() {
        database.assertNotSuspendingTransaction();
        // The statement is released in finally, so it goes back to the shared statement even when
        // the delete throws.
        SupportSQLiteStatement statement = deleteAllStatement.acquire();
        try {
            database.runInTransaction(() -> {
                statement.executeUpdateDelete();
            });
        } finally {
            deleteAllStatement.release(statement);
        }
    }

    /** Reads the rows of a voicemail_table query into records. */
    public static List<VoicemailRecord> readVoicemails(Cursor cursor) {
        int index = CursorUtil.getColumnIndexOrThrow(cursor, "index");
        int fromName = CursorUtil.getColumnIndexOrThrow(cursor, "from_name");
        int recordTime = CursorUtil.getColumnIndexOrThrow(cursor, "record_time");
        int duration = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
        int url = CursorUtil.getColumnIndexOrThrow(cursor, "url");
        int fromNumber = CursorUtil.getColumnIndexOrThrow(cursor, "from_number");
        int transcription = CursorUtil.getColumnIndexOrThrow(cursor, "transcription");
        int forwarded = CursorUtil.getColumnIndexOrThrow(cursor, "is_forwarded");
        int folder = CursorUtil.getColumnIndexOrThrow(cursor, "folder");
        List<VoicemailRecord> records = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            // Only url is replaced when it is NULL: a row with no url gives the path "", while
            // other NULL columns stay null.
            String path = cursor.isNull(url) ? "" : cursor.getString(url);
            // The index is the seventh constructor argument, not the first, because the argument
            // order is different from the column order.
            records.add(new VoicemailRecord(cursor.getString(fromName), cursor.getString(recordTime),
                    cursor.getString(duration), path, cursor.getString(fromNumber),
                    cursor.getString(transcription), cursor.getString(index), cursor.getInt(forwarded) != 0,
                    cursor.getString(folder)));
        }
        return records;
    }

    // ---- contact repository ----

    /** Saves a device contact read from the phone. */
    @Override
    public void insertContact(PhoneContact contact) {
        // Any thread may call this, so the list is only touched under its own lock. Posting while
        // still holding the lock keeps the posts in the order the changes were made.
        synchronized (savedContacts) {
            // Whether a contact is already saved is judged by PhoneContact's equals. A contact
            // already present is not added again, but the list is still posted.
            if (!savedContacts.contains(contact)) {
                savedContacts.add(contact);
            }
            // A copy is posted so observers never see the list change under them. postValue hands
            // it to the main thread, and posts that come close together may arrive there as only
            // the latest.
            savedContactsData.postValue(new ArrayList<>(savedContacts));
        }
    }

    /** Replaces a saved device contact edited outside the app (same id), or saves it. */
    @Override
    public void updateContact(PhoneContact contact) {
        synchronized (savedContacts) {
            int at = -1;
            for (int i = 0; i < savedContacts.size(); i++) {
                PhoneContact saved = savedContacts.get(i);
                // A contact matches if it is the same object or has an equal id. Objects.equals
                // treats two null ids as equal, so a contact with a null id replaces the first
                // saved contact whose id is also null.
                if (saved == contact || java.util.Objects.equals(saved.id, contact.id)) {
                    at = i;
                    break;
                }
            }
            if (at >= 0) {
                savedContacts.set(at, contact);
            } else {
                savedContacts.add(contact);
            }
            savedContactsData.postValue(new ArrayList<>(savedContacts));
        }
    }
}
