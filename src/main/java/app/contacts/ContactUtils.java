package app.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.widget.AutoCompleteTextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.lanralin.snapmobileandroid.utilities.AvatarLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Contact, avatar-image and time helpers. */
public final class ContactUtils {

    /** Message and call times as the server writes them, in GMT. */
    private static final String SERVER_TIME = "yyyy-MM-dd HH:mm:ss";

    private ContactUtils() {
    }

    /** The notification id of a call or conversation id: the same text always gives the same id. */
    public static int notificationId(String id) {
        return id == null ? 0 : id.hashCode();
    }

    /** Images may be loaded into this context: it exists and, if an activity, is still alive. */
    public static boolean canLoadImages(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    /** The contacts permission is granted. */
    public static boolean hasPermission(Context context) {
        return context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** A tablet: the smallest screen side is at least 600dp. */
    public static boolean isTabletDevice(Context context) {
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The field can be typed into (it has a key listener). */
    public static boolean isEditable(AutoCompleteTextView editText) {
        return editText.getKeyListener() != null;
    }

    /** The current time in the server's form ("yyyy-MM-dd HH:mm:ss", GMT). */
    public static String currentTimestamp(Context context) {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_TIME, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    /**
     * A server time (GMT "yyyy-MM-dd HH:mm:ss") in local time: the time alone for today, else the
     * short date and the time. Text that does not parse is returned as is.
     */
    public static String formatTimestamp(Context context, String timestamp) {
        if (timestamp == null) {
            return "";
        }
        SimpleDateFormat parser = new SimpleDateFormat(SERVER_TIME, Locale.US);
        parser.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date;
        try {
            date = parser.parse(timestamp);
        } catch (ParseException e) {
            return timestamp;
        }
        String time = DateFormat.getTimeFormat(context).format(date);
        if (DateUtils.isToday(date.getTime())) {
            return time;
        }
        return DateFormat.getDateFormat(context).format(date) + " " + time;
    }

    /**
     * Loads the loader's image (uri, else url) with Glide: as a Bitmap when its mode is 0, else as
     * a Drawable; with its placeholder/error images and circle crop; its listener is told of the
     * result; the image goes into its image view, else into its target.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void loadAvatar(AvatarLoader loader) {
        if (!canLoadImages(loader.context)) {
            return;
        }
        RequestManager manager = Glide.with(loader.context);
        RequestBuilder request = loader.mode == 0 ? manager.asBitmap() : manager.asDrawable();
        Object model = loader.uri != null ? loader.uri : loader.url;
        request = request.load(model);
        if (loader.placeholder != 0) {
            request = (RequestBuilder) request.placeholder(loader.placeholder);
        }
        if (loader.errorImage != 0) {
            request = (RequestBuilder) request.error(loader.errorImage);
        }
        if (loader.circleCrop) {
            request = (RequestBuilder) request.circleCrop();
        }
        if (loader.listener != null) {
            request = request.listener(loader.listener);
        }
        if (loader.imageView != null) {
            request.into(loader.imageView);
        } else if (loader.errorTarget != null) {
            request.into(loader.errorTarget);
        } else {
            request.submit();
        }
    }

    /** The range check of copyOfRange: toIndex may not pass the size. */
    public static void checkRangeEnd(int toIndex, int size) {
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }
}
