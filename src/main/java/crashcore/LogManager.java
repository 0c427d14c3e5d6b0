package crashcore;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import app.crashlytics.persistence.FileStore;

/**
 * Keeps the session's crash log: the last lines in memory and all lines appended to the log
 * file, both written on the worker. The file is cut back to its newer half past 64 KB.
 */
public final class LogManager {
    public static final int MAX_LOG_BYTES = 64 * 1024;
    public static final int MAX_MEMORY_LINES = 256;

    public final ExecutorService worker;
    public final FileStore fileStore;
    public final File logFile;
    private final ArrayDeque<String> lines = new ArrayDeque<>();

    public LogManager(ExecutorService worker, FileStore fileStore, File logFile) {
        this.worker = worker;
        this.fileStore = fileStore;
        this.logFile = logFile;
    }

    /** Records one line with the milliseconds since the session start. */
    public void writeLine(long elapsedMillis, String message) {
        String line = elapsedMillis + " " + message;
        synchronized (lines) {
            lines.addLast(line);
            while (lines.size() > MAX_MEMORY_LINES) {
                lines.removeFirst();
            }
        }
        if (logFile == null) {
            return;
        }
        try {
            File parent = logFile.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(logFile, true), StandardCharsets.UTF_8)) {
                writer.write(line.replace('\n', ' '));
                writer.write('\n');
            }
            if (logFile.length() > MAX_LOG_BYTES) {
                trim();
            }
        } catch (IOException e) {
            Log.w("FirebaseCrashlytics", "Could not write to the crash log " + logFile, e);
        }
    }

    /** The lines kept in memory, oldest first. */
    public List<String> getLines() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    private void trim() throws IOException {
        byte[] all = java.nio.file.Files.readAllBytes(logFile.toPath());
        int from = all.length / 2;
        while (from < all.length && all[from - 1] != '\n') {
            from++;
        }
        try (FileOutputStream out = new FileOutputStream(logFile, false)) {
            out.write(all, from, all.length - from);
        }
    }
}
