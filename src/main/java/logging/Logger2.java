package logging;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter;

import org.linphone.LinphoneActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.crashlytics.analytics.CrashlyticsFacade;
import app.session.UserSession;
import components.ComponentRegistry;
import io.socket.client.IO;
import io.socket.client.Socket;
import kotlin.jvm.internal.Intrinsics;

/**
 * The app's static logger. Every line goes to logcat under the caller's tag; the crash-log
 * lines (logCrash, breadcrumb) are also kept in the crash log of {@link CrashlyticsFacade}.
 * It also hosts the Kotlin-style null checks and a few small helpers the app calls on it.
 */
public final class Logger2 {

    /** Tag used when a caller gives none. */
    public static final String TAG = "DigitalPhone";

    /** Log priorities, in android.util.Log order. */
    public enum LogLevel {
        VERBOSE(Log.VERBOSE),
        DEBUG(Log.DEBUG),
        INFO(Log.INFO),
        WARN(Log.WARN),
        ERROR(Log.ERROR);

        public final int priority;

        LogLevel(int priority) {
            this.priority = priority;
        }
    }

    private Logger2() {
    }

    private static String text(Object message) {
        return String.valueOf(message);
    }

    private static String tag(String tag) {
        return tag == null ? TAG : tag;
    }

    // ---- logging ----

    public static void log(String message) {
        Log.d(TAG, text(message));
    }

    public static void log(String tag, Object message) {
        Log.d(tag(tag), text(message));
    }

    /** Logs the prefix followed by the value under the tag (the tag comes last). */
    public static void log(Object prefix, Object value, String tag) {
        Log.d(tag(tag), text(prefix) + value);
    }

    public static void L(String tag, Object message) {
        Log.d(tag(tag), text(message));
    }

    public static void debug(String tag, Object message) {
        Log.d(tag(tag), text(message));
    }

    public static void debugMessage(String message) {
        Log.d(TAG, text(message));
    }

    public static void logDebug(String tag, Object message) {
        Log.d(tag(tag), text(message));
    }

    public static void verbose(String tag, Object message) {
        Log.v(tag(tag), text(message));
    }

    public static void logDetail(String tag, Object message) {
        Log.v(tag(tag), text(message));
    }

    public static void info(String message) {
        Log.i(TAG, text(message));
    }

    public static void info(String tag, Object message) {
        Log.i(tag(tag), text(message));
    }

    public static void infoMessage(String message) {
        Log.i(TAG, text(message));
    }

    public static void logInfo(String message) {
        Log.i(TAG, text(message));
    }

    public static void logInfo(String tag, Object message) {
        Log.i(tag(tag), text(message));
    }

    public static void logEvent(String tag, Object message) {
        Log.i(tag(tag), text(message));
    }

    public static void warn(String tag, Object message) {
        Log.w(tag(tag), text(message));
    }

    public static void warn(String message) {
        warn(null, message);
    }

    public static void error(String tag, Object message) {
        Log.e(tag(tag), text(message));
    }

    public static void e(String tag, Object message) {
        Log.e(tag(tag), text(message));
    }

    public static void logError(String tag, Object message) {
        Log.e(tag(tag), text(message));
    }

    /** Logs a throwable with its stack trace at the given level. */
    public static void logError(LogLevel level, Throwable throwable) {
        Log.println(level.priority, TAG, Log.getStackTraceString(throwable));
    }

    /** Logs the line and keeps it in the crash log. */
    public static void logCrash(String tag, Object message) {
        Log.i(tag(tag), text(message));
        keepInCrashLog(tag(tag) + ": " + text(message));
    }

    /** Logs the line and keeps it in the crash log as a breadcrumb. */
    public static void breadcrumb(String tag, Object message) {
        Log.d(tag(tag), text(message));
        keepInCrashLog(tag(tag) + ": " + text(message));
    }

    /** Adds the line to the crash log when the crash-log facade is registered. */
    private static void keepInCrashLog(String line) {
        CrashlyticsFacade facade = (CrashlyticsFacade) ComponentRegistry.getDefault().getComponent(CrashlyticsFacade.class);
        if (facade != null) {
            facade.log(line);
        }
    }

    // ---- Kotlin-style checks (kotlin.jvm.internal.Intrinsics) ----

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void checkNotNull(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static void checkNotNull(Object value, String message) {
        Intrinsics.checkNotNull(value, message);
    }

    public static void checkParameter(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void checkValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    // ---- text helpers ----

    /** The text with its first letter in upper case ("available" gives "Available"). */
    public static String format(String text) {
        return formatName(text);
    }

    /** The name with its first letter in upper case; null or empty gives "". */
    public static String formatName(String name) {
        if (name == null || name.length() == 0) {
            return "";
        }
        char first = name.charAt(0);
        return Character.isUpperCase(first) ? name : Character.toUpperCase(first) + name.substring(1);
    }

    /**
     * The device part of the user agent: the formatted maker/model name, followed by the device
     * code name in brackets when that differs from the model.
     */
    public static String buildDeviceName(String device, String model, String formattedName) {
        if (device == null || device.length() == 0 || device.equalsIgnoreCase(model)) {
            return formattedName;
        }
        return formattedName + " (" + device + ")";
    }

    /** A "yyyy-MM-dd" date as "MMMM dd, yyyy"; text that does not parse is returned as is. */
    public static String formatDate(String date) {
        if (date == null) {
            return "";
        }
        try {
            Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            return new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    // ---- device / screen ----

    public static boolean isDarkMode(Context context) {
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // ---- storage permission and media ----

    /** Read access to images and videos: READ_EXTERNAL_STORAGE, or the media permissions from Android 13. */
    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Called before the storage permission is requested from the main activity. */
    public static void prepareStorageRequest(LinphoneActivity activity) {
        showPermissionRationale(activity);
    }

    /** Tells the user why storage access is asked for, when the system says an explanation is due. */
    public static void showPermissionRationale(Activity activity) {
        if (activity == null) {
            return;
        }
        String permission = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.READ_MEDIA_IMAGES;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            Toast.makeText(activity, R.string.storage_permission_rationale, Toast.LENGTH_LONG).show();
        }
    }

    /** Same as {@link #refreshMediaStore(Activity)}. */
    public static void refreshStorage(Activity activity) {
        refreshMediaStore(activity);
    }

    /**
     * Asks the media scanner to index the app's media folder (Pictures/DigitalPhone/Media, where
     * downloaded MMS are saved) so that they show in the gallery lists.
     */
    public static void refreshMediaStore(Activity activity) {
        if (activity == null) {
            return;
        }
        // The media panels list the device pictures and videos the store reads.
        com.lanralin.snapmobileandroid.objects.MediaGallery.getInstance().load(activity);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "DigitalPhone" + File.separator + "Media");
        File[] files = folder.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        MediaScannerConnection.scanFile(activity.getApplicationContext(), paths, null, null);
        log(TAG, "Media scan requested for " + paths.length + " files");
    }

    // ---- misc ----

    /** Saves a number typed in a dialog as the user's mobile number, as typed. */
    public static void applyInput(LinphoneActivity activity, String input) {
        SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.preferences_file), Context.MODE_PRIVATE);
        prefs.edit().putString("mobile number", input).apply();
        LinphoneActivity.mobileNumber = DisplayNameFormatter.format(input);
    }

    /**
     * Creates the realtime socket of the chat node: nodeSocketUrl, else nodeUrl, of the session.
     * The bearer token goes in the query. The socket is not connected yet.
     */
    public static Socket createSessionState() {
        String url = UserSession.instance.nodeSocketUrl;
        if (url == null || url.length() == 0) {
            url = UserSession.instance.nodeUrl;
        }
        IO.Options options = new IO.Options();
        options.reconnection = true;
        options.query = "token=" + UserSession.instance.accessToken;
        return IO.socket(java.net.URI.create(url), options);
    }

    /** Logs the message with the throwable and its stack trace; returns the message with the throwable's text. */
    public static String describe(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
        return message + (throwable == null ? "" : " " + throwable);
    }

    /**
     * Sends the app's recent log (logcat of this process) by mail/share, with the given subject.
     */
    public static void sendLogs(Activity activity, String subject) {
        StringBuilder log = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", "2000", "--pid", String.valueOf(android.os.Process.myPid())});
            java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line).append('\n');
            }
            reader.close();
        } catch (Exception e) {
            log.append(Log.getStackTraceString(e));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, log.toString());
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}
