/*
 * Holds seven untyped fields that each constructor and method reads as different types, so one
 * class serves several roles. These are crash-report directories under the app's files directory,
 * a draggable overlay view with its window layout, per-session key stores with a change-persisting
 * task, dependency lookups restricted by declared key sets, and a builder for registration
 * entries. Each method casts the fields to the types its own role expects, so it only works on an
 * instance whose fields were set up for that role. The static helpers create, list and delete
 * directories for the persistence code.
 */
package app.crashlytics.persistence;

import components.DependencyContainer;
import components.DependencyKey;
import components.RestrictedEventSource;

import util.StringHasher;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.datastore.preferences.protobuf.n0_2;

import app.video.VideoMeetingDao;

import appinfo.AppIdResolver;

import model.AppInfo;

import app.text.StringFormatter;
import com.lanralin.snapmobileandroid.R;

import events.EventSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

import limits.LimitedList;

import metadata.KeyValues;
import metadata.MetadataStore;

import providers.DeferredValue;
import providers.ValueProvider;

import registration.RegistrationEntry;
import registration.RegistrationStatus;

import session.SessionKeys;

import tasks.PersistTask;

public final class FileStore implements DependencyContainer {
    public Object appIdentifier;
    public Object crashlyticsDir;
    public Object filesDir;
    public Object nativeReportsDir;
    public Object openSessionsDir;
    public Object priorityReportsDir;
    public Object reportsDir;

    // mode 1 builds the floating overlay view; any other mode sets up the crash report directories
    public FileStore(Context context, int mode) {
        if (mode != 1) {
            // The app identifier decides the directory name; an empty identifier keeps the fixed
            // default name below.
            this.appIdentifier = ((AppInfo) AppIdResolver.INSTANCE.resolve(context)).identifier;
            this.filesDir = context.getFilesDir();
            String name = ".com.google.firebase.crashlytics.files.v1";
            String identifier = (String) this.appIdentifier;
            if (!identifier.isEmpty()) {
                StringBuilder builder = new StringBuilder(".crashlytics.v3");
                builder.append(File.separator);
                // Identifiers longer than 40 characters are hashed. Shorter ones keep letters,
                // digits and dots and turn every other character into an underscore, so with "/"
                // as separator "com.example:app" gives ".crashlytics.v3/com.example_app".
                if (identifier.length() > 40) {
                    identifier = StringHasher.hash(identifier);
                } else {
                    identifier = identifier.replaceAll("[^a-zA-Z0-9.]", "_");
                }
                builder.append(identifier);
                name = builder.toString();
            }
            File file = new File((File) filesDir, name);
            ensureDirectory(file);

            // The four subdirectories all sit inside this directory, and each is created or
            // repaired by ensureDirectory before it is stored.
            this.crashlyticsDir = file;
            File file2 = new File((File) crashlyticsDir, "open-sessions");
            ensureDirectory(file2);
            this.openSessionsDir = file2;
            File file3 = new File((File) crashlyticsDir, "reports");
            ensureDirectory(file3);
            this.reportsDir = file3;
            File file4 = new File((File) crashlyticsDir, "priority-reports");
            ensureDirectory(file4);
            this.priorityReportsDir = file4;
            File file5 = new File((File) crashlyticsDir, "native-reports");
            ensureDirectory(file5);
            nativeReportsDir = file5;
            return;
        }
        // Overlay role: openSessionsDir becomes the window layout, reportsDir a Rect,
        // priorityReportsDir and nativeReportsDir two-element int arrays, appIdentifier the
        // Context, filesDir the inflated view and crashlyticsDir its text view.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        this.openSessionsDir = layoutParams;
        this.reportsDir = new Rect();
        this.priorityReportsDir = new int[2];
        this.nativeReportsDir = new int[2];
        this.appIdentifier = context;

        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_draggable, null);
        this.filesDir = inflate;
        this.crashlyticsDir = (TextView) inflate.findViewById(R.id.tool_text);
        layoutParams.setTitle(FileStore.class.getSimpleName());
        // The package name is read back from the Context just stored in appIdentifier.
        layoutParams.packageName = ((Context) this.appIdentifier).getPackageName();
        layoutParams.type = 1002;
        layoutParams.width = -2;
        layoutParams.height = -2;
        layoutParams.format = -3;
        layoutParams.windowAnimations = 2132017157;
        layoutParams.flags = 24;
    }

    public FileStore(String identifier, FileStore fileStore, VideoMeetingDao videoMeetingDao) {
        // Session role: two SessionKeys holders told apart by their boolean flag, a list capped at
        // 128 entries, an empty markable reference, the identifier, a MetadataStore over the given
        // FileStore, and the DAO that registerSession enqueues persist tasks on.
        this.openSessionsDir = new SessionKeys(this, false);
        this.reportsDir = new SessionKeys(this, true);
        LimitedList limitedList = new LimitedList();
        limitedList.entries = new ArrayList();
        limitedList.maxEntries = 128;
        this.priorityReportsDir = limitedList;
        this.nativeReportsDir = new AtomicMarkableReference(null, false);
        this.appIdentifier = identifier;
        this.filesDir = new MetadataStore(fileStore);
        this.crashlyticsDir = videoMeetingDao;
    }

    public FileStore() {
    }


    /**
     * Synchronized on the class so concurrent callers can't interleave the existence check, delete
     * and mkdirs. A plain file in the way is deleted and replaced by a directory; a failed mkdirs
     * is only logged and never thrown.
     */
    public static synchronized void ensureDirectory(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                return;
            }
            String message = "Unexpected non-directory file: " + file + "; deleting file and creating new directory.";
            // Level 3 is the debug level, so the message is logged only when debug logging is
            // enabled for the tag.
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", message, null);
            }
            file.delete();
        }
        if (!file.mkdirs()) {
            Log.e("FirebaseCrashlytics", "Could not create Crashlytics-specific directory: " + file, null);
        }
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory; the result
     * reflects only the top-level delete, so a child that can't be removed shows up as false
     * there.
     */
    public static boolean deleteRecursively(File file) {
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (File file2 : listFiles) {
                deleteRecursively(file2);
            }
        }
        return file.delete();
    }

    public static List asListOrEmpty(Object[] objArr) {
        // File.listFiles returns null when the path isn't a readable directory, and callers get an
        // empty list instead. The Arrays.asList view is fixed-size but can be sorted in place,
        // which the persistence code does.
        if (objArr == null) {
            return Collections.emptyList();
        }
        return Arrays.asList(objArr);
    }

    /**
     * Dependency role: appIdentifier, openSessionsDir, filesDir, crashlyticsDir and reportsDir
     * hold the declared key sets for plain, set, provider, deferred and set-provider requests, and
     * nativeReportsDir is the container that resolves them. A key outside its set throws.
     */
    @Override
    public final Object getDependency(Class cls) {
        DependencyKey key = DependencyKey.of(cls);
        if (!((Set) appIdentifier).contains(key)) {
            throw new n0_2("Attempting to request an undeclared dependency " + cls + ".");
        }
        Object obj = ((DependencyContainer) nativeReportsDir).getDependency(cls);
        // For EventSource the delegate's value is fetched but a new RestrictedEventSource is
        // returned in its place; every other class gets the delegate's object unchanged.
        if (!cls.equals(EventSource.class)) {
            return obj;
        }
        EventSource eventSource = (EventSource) obj;
        return new RestrictedEventSource();
    }

    @Override
    public final Set getSetDependency(DependencyKey key) {
        if (((Set) openSessionsDir).contains(key)) {
            return ((DependencyContainer) nativeReportsDir).getSetDependency(key);
        }
        throw new n0_2("Attempting to request an undeclared dependency Set<" + key + ">.");
    }

    @Override
    public final ValueProvider getProvider(DependencyKey key) {
        if (((Set) filesDir).contains(key)) {
            return ((DependencyContainer) nativeReportsDir).getProvider(key);
        }
        throw new n0_2("Attempting to request an undeclared dependency Provider<" + key + ">.");
    }

    @Override
    public final DeferredValue getDeferred(DependencyKey key) {
        if (((Set) crashlyticsDir).contains(key)) {
            return ((DependencyContainer) nativeReportsDir).getDeferred(key);
        }
        throw new n0_2("Attempting to request an undeclared dependency Deferred<" + key + ">.");
    }

    /**
     * Goes through getProvider, so the same filesDir key check applies.
     */
    @Override
    public final ValueProvider getProviderByClass(Class cls) {
        return getProvider(DependencyKey.of(cls));
    }

    @Override
    public final ValueProvider getSetProvider(DependencyKey key) {
        if (((Set) reportsDir).contains(key)) {
            return ((DependencyContainer) nativeReportsDir).getSetProvider(key);
        }
        throw new n0_2("Attempting to request an undeclared dependency Provider<Set<" + key + ">>.");
    }

    @Override
    public final Object getDependencyValue(DependencyKey key) {
        if (((Set) appIdentifier).contains(key)) {
            return ((DependencyContainer) nativeReportsDir).getDependencyValue(key);
        }
        throw new n0_2("Attempting to request an undeclared dependency " + key + ".");
    }

    /**
     * Registration role: the status and both Long times are required. Missing names are collected
     * so one exception lists them all; with status and expiry unset the message is "Missing
     * required properties: registrationStatus expiresInSecs".
     */
    public final RegistrationEntry buildRegistration() {
        String missing;
        if (((RegistrationStatus) filesDir) == null) {
            missing = " registrationStatus";
        } else {
            missing = "";
        }
        if (((Long) reportsDir) == null) {
            missing = missing.concat(" expiresInSecs");
        }
        if (((Long) priorityReportsDir) == null) {
            missing = StringFormatter.concat(missing, " tokenCreationEpochInSecs");
        }
        if (missing.isEmpty()) {
            return new RegistrationEntry((String) appIdentifier, (RegistrationStatus) filesDir, (String) crashlyticsDir, (String) openSessionsDir, (Long) reportsDir, (Long) priorityReportsDir, (String) nativeReportsDir);
        }
        throw new IllegalStateException("Missing required properties:".concat(missing));
    }

    /**
     * Resolved against filesDir. An absent path is skipped, and a partial delete stays silent
     * because only a full success is logged.
     */
    public final void deleteSessionDirectory(String name) {
        File file = new File((File) filesDir, name);
        if (!file.exists()) {
            return;
        }
        if (deleteRecursively(file)) {
            String message = "Deleted previous Crashlytics file system: " + file.getPath();
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", message, null);
            }
        }
    }

    public final DeferredValue getDeferredByClass(Class cls) {
        return getDeferred(DependencyKey.of(cls));
    }

    /**
     * Creates the session directory under openSessionsDir if needed, so the returned file can be
     * written at once.
     */
    public final File getSessionFile(String sessionId, String fileName) {
        File file = new File((File) openSessionsDir, sessionId);
        file.mkdirs();
        return new File(file, fileName);
    }

    public final void registerSession(String value) {
        SessionKeys sessionKeys = (SessionKeys) reportsDir;
        // The update and the change mark happen under the holder's lock; an update that returns
        // false leaves the mark alone and schedules nothing.
        synchronized (sessionKeys) {
            if (!((KeyValues) ((AtomicMarkableReference) sessionKeys.current).getReference()).update(value)) {
                return;
            }
            AtomicMarkableReference atomicMarkableReference = (AtomicMarkableReference) sessionKeys.current;
            atomicMarkableReference.set((KeyValues) atomicMarkableReference.getReference(), true);
        }
        PersistTask persistTask = new PersistTask(2, sessionKeys);
        AtomicReference atomicReference = (AtomicReference) sessionKeys.pendingTask;
        // schedule the task only when no other one is already pending
        do {
            // A failed compareAndSet means another task already holds the slot, and the method
            // returns without enqueuing; the loop retries only if the slot was emptied again
            // between the two reads.
            if (atomicReference.compareAndSet(null, persistTask)) {
                ((VideoMeetingDao) ((FileStore) sessionKeys.owner).crashlyticsDir).enqueue(persistTask);
                break;
            }
        } while (atomicReference.get() == null);
    }

    public final void setRegistrationStatus(RegistrationStatus status) {
        // Rejecting null means a status set here always satisfies buildRegistration's
        // required-status check.
        if (status != null) {
            this.filesDir = status;
            return;
        }
        throw new NullPointerException("Null registrationStatus");
    }
}
