/*
 * Stores crash events as UTF-8 text files and lists report files for later handling. persistEvent
 * encodes an event and writes it under the session's directory from the shared FileStore, using a
 * sequence-numbered name. It then deletes surplus event files so the session keeps no more than
 * the limit from the settings provider. getAllFiles gathers report files from three directories in
 * a fixed order, and the static readFile, writeFile and deleteFiles helpers do the raw file work.
 */
package app.crashlytics.persistence;

import util.SessionFileFilter;
import util.ReportSerializer;

import android.util.Log;

import config.SettingsProvider;

import model.CrashEvent;

import serialization.EventTransform;

import sorting.FileComparator;

import app.text.StringFormatter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public final class EventPersistence {
    public static final FileComparator SESSION_FILE_COMPARATOR;
    public static final SessionFileFilter SESSION_FILE_FILTER;
    public static final EventTransform eventTransform;
    public static final int MAX_COMPLETE_SESSIONS_COUNT = 15;
    public static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Per-instance sequence for event file names; it starts at 0 and is incremented atomically, so
     * concurrent persistEvent calls get distinct numbers.
     */
    public final AtomicInteger eventCounter = new AtomicInteger(0);
    public final FileStore fileStore;
    public final SettingsProvider sessionLimits;
    public final ReportSerializer eventSerializer;

    static {
        eventTransform = new EventTransform();

        SESSION_FILE_COMPARATOR = new FileComparator(3);

        SESSION_FILE_FILTER = new SessionFileFilter(2);
    }

    public EventPersistence(FileStore fileStore, SettingsProvider sessionLimits, ReportSerializer eventSerializer) {
        this.fileStore = fileStore;
        this.sessionLimits = sessionLimits;
        this.eventSerializer = eventSerializer;
    }

    /**
     * Each entry is cast to File; a failed delete is ignored and the loop moves on to the next
     * entry.
     */
    public static void deleteFiles(List list) {
        for (Object obj : list) {
            File file = (File) obj;
            file.delete();
        }
    }

    public static String readFile(File file) throws IOException {
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            while (true) {
                int read = fileInputStream.read(buffer);
                // read returns -1 at end of stream, which ends the loop; the whole file is
                // buffered in memory before being decoded as UTF-8.
                if (read <= 0) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            return new String(byteArrayOutputStream.toByteArray(), UTF8);
        }
    }

    public static void writeFile(File file, String str) throws IOException {
        // FileOutputStream truncates an existing file, so the string replaces any earlier
        // contents; try-with-resources closes the writer even when write fails.
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file), UTF8)) {
            outputStreamWriter.write(str);
        }
    }

    public final ArrayList getAllFiles() {
        ArrayList arrayList = new ArrayList();
        FileStore fileStore = this.fileStore;
        // Priority and native report files are merged and sorted together, and the separately
        // sorted plain reports are appended after them, so those two directories always come first
        // in the result. A missing or unreadable directory adds nothing.
        List asListOrEmpty = FileStore.asListOrEmpty(((File) fileStore.priorityReportsDir).listFiles());
        arrayList.addAll(asListOrEmpty);
        List asListOrEmpty2 = FileStore.asListOrEmpty(((File) fileStore.nativeReportsDir).listFiles());
        arrayList.addAll(asListOrEmpty2);
        FileComparator comparator = SESSION_FILE_COMPARATOR;
        Collections.sort(arrayList, comparator);
        List asListOrEmpty3 = FileStore.asListOrEmpty(((File) fileStore.reportsDir).listFiles());
        Collections.sort(asListOrEmpty3, comparator);
        arrayList.addAll(asListOrEmpty3);
        return arrayList;
    }

    public final void persistEvent(CrashEvent event, String sessionId, boolean appendSuffix) {
        FileStore fileStore = this.fileStore;
        // The limit is read before anything is written, from the session section of the current
        // settings.
        int maxEvents = this.sessionLimits.getSettings().session.maxEvents;
        eventTransform.getClass();
        String eventJson = EventTransform.ENCODER.encode(event);
        int andIncrement = this.eventCounter.getAndIncrement();
        Object[] args = {andIncrement};
        Locale locale = Locale.US;
        // For counter value 7 the parts are "event", "0000000007" and, when appendSuffix is set,
        // "_"; padding to ten digits keeps the names in numeric order when compared as text.
        String fileName = StringFormatter.concat("event", String.format(locale, "%010d", args), appendSuffix ? "_" : "");
        try {
            writeFile(fileStore.getSessionFile(sessionId, fileName), eventJson);
        } catch (IOException e) {
            // A failed write is only logged; the trimming below still runs on whatever files the
            // session already has.
            Log.w("FirebaseCrashlytics", "Could not persist event for session " + sessionId, e);
        }
        // The directory is created if needed so listFiles has a directory to read; only files the
        // filter accepts count toward the limit.
        SessionFileFilter filter = new SessionFileFilter(3);
        fileStore.getClass();
        File file = new File((File) fileStore.openSessionsDir, sessionId);
        file.mkdirs();
        List asListOrEmpty = FileStore.asListOrEmpty(file.listFiles(filter));
        Collections.sort(asListOrEmpty, new FileComparator(4));
        int size = asListOrEmpty.size();
        // drop the oldest event files beyond the configured limit
        for (Object obj : asListOrEmpty) {
            File file2 = (File) obj;
            // Example: 18 matching files and a limit of 15 delete the first three in sorted order,
            // then the method returns once size reaches 15.
            if (size <= maxEvents) {
                return;
            }
            FileStore.deleteRecursively(file2);
            size--;
        }
    }

}
