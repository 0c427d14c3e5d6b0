/*
 * Shows one chat or SMS/MMS conversation and sends text and media into it. onCreate copies the
 * session id, number and participants from the launching intent into static fields, picks chat or
 * SMS through isPhoneNumberContact, builds the lists and registers socket listeners. onResume
 * rebuilds the menu, reuses or reloads MessageQueue messages and reconnects; onPause disconnects
 * and onDestroy unregisters. Text is shown locally, then posted as a form-encoded request on
 * chatExecutor. Media gets a local preview, then sendGalleryMedia routes it to an encoding task,
 * to inline base64 and sendMediaToServer, or to ffmpeg compression.
 */
package com.lanralin.snapmobileandroid;

import app.snackbar.ActionClickListener;

import adapters.MediaAdapter;
import adapters.MediaMessageHolder;
import adapters.MediaSelectionListener;
import adapters.MediaViewHolder;
import adapters.MessageAdapter;
import adapters.TextMessageHolder;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.AgentClickListener;
import app.chat.CancelListener;
import app.chat.ChatActionTask;
import app.chat.ChatBackgroundTask;
import app.chat.ChatCallback;
import app.chat.ChatClickListener;
import app.chat.ChatDialogClickListener;
import app.chat.ChatObserver;
import app.chat.ChatUpdateListener;
import app.chat.DismissListener;
import app.chat.ImageEncodeTask;
import app.chat.MediaSendTask;
import app.chat.SessionUpdateTask;
import app.chat.TaskRunnable;

import com.lanralin.snapmobileandroid.objects.AddParticipantListener;
import com.lanralin.snapmobileandroid.objects.ChatActionListener;
import com.lanralin.snapmobileandroid.objects.ChatMessage;
import com.lanralin.snapmobileandroid.objects.ChatSession;
import com.lanralin.snapmobileandroid.objects.ConnectionListener;
import com.lanralin.snapmobileandroid.objects.ContactCache;
import com.lanralin.snapmobileandroid.objects.MediaItem;
import com.lanralin.snapmobileandroid.objects.MediaPreviewListener;
import com.lanralin.snapmobileandroid.objects.MediaGallery;
import com.lanralin.snapmobileandroid.objects.MenuBadge;
import com.lanralin.snapmobileandroid.objects.MessageQueue;
import com.lanralin.snapmobileandroid.objects.ReadStatusListener;
import com.lanralin.snapmobileandroid.utilities.CallEventLogger;
import com.lanralin.snapmobileandroid.utilities.ContactLookup;
import com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;
import com.lanralin.snapmobileandroid.utilities.uicomponents.RichContentEditText;

import androidx.core.content.ContextCompat;

import app.crashlytics.analytics.CrashlyticsFacade;

import androidx.appcompat.app.AlertDialog;
import app.dialogs.BaseActivity;
import app.dialogs.DialogBuilder;
import app.dialogs.SmsNumberClickListener;

import ffmpeg.FFmpegRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import androidx.lifecycle.ViewModelProvider;

import logging.Logger2;

import media.PickedMedia;

import androidx.core.app.NotificationManagerCompat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;

import media.VideoPlayer;

import recycler.ScrollListener;

import app.session.Contact;
import app.session.ContactCallEntry;
import app.session.PhoneContact;
import app.session.PhoneNumber;
import app.session.UserSession;

import sheets.SheetStateCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.snackbar.SnackbarView;

import io.socket.client.Socket;

import tasks.ChatRunnable;

import android.view.ContextThemeWrapper;

import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;

import app.contacts.ContactUtils;

import video.CompressionCallback;

import app.viewmodel.DatabaseViewModel;
import app.viewmodel.DualLiveDataViewModel;

/**
 * The activity passes itself to MessageAdapter four times in onCreate and to MediaAdapter once, so
 * the listener interfaces it implements are how the adapters call back into it, for example
 * showMediaPreview and hideRepeatedHeaders.
 */
public class ChatAndSmsDetailsBubbleActivity extends BaseActivity implements MediaSelectionListener, MediaPreviewListener, ConnectionListener, AddParticipantListener, ChatActionListener, ReadStatusListener {
    /**
     * Set in onCreate and again in every onResume, and set to null in onDestroy, so other classes
     * reach the running activity through it and must expect null after destruction.
     */
    public static ChatAndSmsDetailsBubbleActivity instance;
    /**
     * Raw map from a MediaItem to its adapter position as an Integer, the shape
     * sendNextSelectedMedia casts to. Its insertion order decides which selected item is sent
     * first.
     */
    public LinkedHashMap selectedMedia = new LinkedHashMap<>();
    /**
     * Stored again by updateNotificationMenu each time the menu is rebuilt, and read back by
     * toggleMute.
     */
    public String fromUid;
    public Contact contact;
    public ChatSession session;
    public String destination;
    /**
     * Only toggleMediaPicker flips this flag; setMediaPanelVisible changes the panel without
     * touching it.
     */
    public boolean mediaPanelShown = false;
    public boolean isGroupChat;
    /**
     * Set by isPhoneNumberContact in onCreate. It selects "mms" over "chat-media", the
     * smsVideoLimit over videoLimit, and the SMS number bar.
     */
    public boolean isSms = false;
    public TextView selectedCountView;
    /**
     * True means notifications are on. It starts from the "muted" extra, which must be exactly
     * "no" for true, and toggleMute inverts it.
     */
    public boolean unmuted = true;
    public RecyclerView mediaList;
    public MediaAdapter mediaAdapter;
    /**
     * Set only in onResume, for an SMS group chat that has no own participant number the user may
     * send from.
     */
    public boolean readOnly;
    public View mediaPanel;
    public RelativeLayout mediaButtonContainer;
    public ImageView mediaButton;
    /** mediaButton and mediaButtonContainer, under the names the SMS number picker uses. */
    public ImageView attachImage;
    public RelativeLayout attachContainer;
    /**
     * The own number used as from_num for SMS and MMS, taken from getSavedSmsContact in onCreate
     * and onResume.
     */
    public String smsNumber;
    /**
     * Compared with selectedCount after each item in sendNextSelectedMedia; equality clears the
     * grid selection and resets this back to 1.
     */
    public int sentCount = 1;
    public int selectedCount = 0;
    /**
     * The item most recently taken from selectedMedia by sendNextSelectedMedia.
     */
    public MediaItem currentMedia;
    /**
     * FileProvider uri the camera writes to; onActivityResult request 1 builds the preview from
     * it.
     */
    public Uri photoUri;
    public SharedPreferences preferences;
    /** The same preferences, under the name the SMS number picker uses. */
    public SharedPreferences prefs;
    /**
     * Adapter item count, refreshed by handleMessageUpdate and onMessagesReceived.
     */
    public static int messageCount;
    public RichContentEditText inputText;
    public String sessionName;
    public static int pauseState;
    public RelativeLayout smsNumberBar;
    /**
     * Static session id from the intent or from ChatSession.getSessionIdForNumber. Null or ""
     * makes requestChatUpdate do nothing.
     */
    public static String sessionId;
    /**
     * Taken from the intent, replaced by the matching session's number, then passed through
     * formatContactNumber in onCreate.
     */
    public static String contactNumber;
    public MessageAdapter adapter;
    /**
     * onResume calls notifyAll on it after the menus and title are set; onPause briefly enters and
     * leaves it.
     */
    public final Object lock = new Object();
    /**
     * Read once when the class is initialised, from UserSession.instance. An empty maxMmsSize
     * gives 1000000 bytes; any other value goes through Integer.parseInt, so a non-numeric value
     * throws during class initialisation.
     */
    public static final int smsVideoLimit = !UserSession.instance.maxMmsSize.equals("") ?
            Integer.parseInt(UserSession.instance.maxMmsSize) : 1000000;
    /**
     * A stored limit of 0 selects 20000000 bytes. Like smsVideoLimit, this is fixed at class
     * initialisation.
     */
    public static final int videoLimit = UserSession.instance.maxChatMediaSize == 0 ? 20000000 :
            (int) UserSession.instance.maxChatMediaSize;
    public SnackbarView snackbar;
    public DatabaseViewModel viewModel;
    public static RecyclerView messageList;
    public static ArrayList<String> participants;
    public static String smsAni;
    /**
     * Base64 of the last media handed to sendMediaToServer. sendGalleryMedia skips a video whose
     * encoding equals it, so the same file picked twice in a row is sent once.
     */
    public static String lastMediaData = "";
    /**
     * When true, the next onResume skips its refresh unless the launching intent has pending
     * notifications for the session; onResume then resets it to false.
     */
    public static boolean skipRefresh = false;
    public Toolbar toolbar;
    /**
     * True from the end of onResume until onPause, and requestChatUpdate does nothing while it is
     * false.
     */
    public static boolean isActive = false;
    /**
     * Timestamp-named mp4 in the app's external DCIM directory that ffmpeg writes the compressed
     * video into.
     */
    public File compressedVideo;
    /**
     * Static list of local media previews not yet replaced by server data; showMediaPreview finds
     * the preview for a tapped uri here.
     */
    public static final ArrayList<ChatMessage> pendingMediaMessages = new ArrayList<>();
    /**
     * Cleared by the first onMessagesReceived call; static, so later instances in the same process
     * see false.
     */
    public static boolean firstLoad = true;
    public BottomSheetDialog previewDialog;
    private SheetStateCallback previewCallback;
    /**
     * The preview whose server reply handleMediaUrlResponse fills in; it must be set before that
     * method runs.
     */
    public ChatMessage mediaMessage;
    public ProgressBar progressBar;
    /**
     * Created once with Logger2.createSessionState and kept in a static field, so every instance
     * of the activity shares one connection.
     */
    public static Socket socket;
    public DualLiveDataViewModel mediaViewModel;

    // Handler for the socket "connect" event
    public final ChatCallback connectCallback = new ChatCallback(this, 0);

    // Handler for the socket "uc-mesg" event (new messages)
    public final ChatCallback messageCallback = new ChatCallback(this, 1);

    // Handler for the socket "disconnect" event
    public final ChatCallback disconnectCallback = new ChatCallback(this, 2);

    // Handler for the socket "connect_error" event
    public final ChatCallback connectErrorCallback = new ChatCallback(this, 3);

    // Handler for the socket "chatavailable" event
    public final ChatCallback availabilityCallback = new ChatCallback(this, 4);

    // Handler for the socket "contacts-domain" event
    public final ChatCallback contactsCallback = new ChatCallback(this, 5);
    /**
     * Absolute path chosen by createImageFile and handed to the camera preview in
     * onActivityResult.
     */
    public String photoPath;

    /**
     * Returns the first own number that contains any participant as a substring, trying
     * participants in list order. For example, participant "2025550100" matches own number
     * "12025550100". Returns null when either list is null or empty or nothing matches.
     */
    public static PhoneNumber findMatchingContact() {
        if (PhoneNumber.numbers != null && !PhoneNumber.numbers.isEmpty()) {
            if (participants != null && !participants.isEmpty()) {
                for (String participant : participants) {
                    for (PhoneNumber phoneNumber : (ArrayList<PhoneNumber>) PhoneNumber.numbers) {
                        if (phoneNumber.number.contains(participant)) {
                            return phoneNumber;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Exact lower-case comparisons, so "JPG" and "gif" both give false; a null extension throws
     * NullPointerException.
     */
    public static boolean isImageExtension(String extension) {
        return extension.equals("png") || extension.equals("jpg") ||
                extension.equals("jpeg") || extension.equals("tiff") || extension.equals("tif");
    }

    public static String formatContactNumber(String number) {
        // Null becomes "" so callers such as isPhoneNumberContact can call length() on the result.
        if (number == null) return "";

        Logger2.log("ChatAndSmsDetailsBubbleActivity formatContactNumber orig number", number);
        int length = UserSession.getDomain().length();
        int old_number = length + 10;
        if (number.length() >= old_number) {
            if (number.contains("@")) {
                String new_contact = number.substring(0, number.indexOf("@"));
                Logger2.log("ChatAndSmsDetailsBubbleActivity formatContactNumber", new_contact);
                return new_contact;
            } else {
                Logger2.log("ChatAndSmsDetailsBubbleActivity formatContactNumber", number);
                return number;
            }
        } else {
            Logger2.log("ChatAndSmsDetailsBubbleActivity formatContactNumber", number);
            return number;
        }
    }

    @Override
    public final void onMediaPicked(PickedMedia pickedMedia) {
        ((VideoPlayer) pickedMedia.player).release();
        Uri mediaUri = pickedMedia.getUri();
        ContentResolver cr = getContentResolver();
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(cr.getType(mediaUri));
        sendGalleryMedia(mediaUri, mediaUri.getPath(), ext);
    }

    @Override
    public final void onSelectionChanged(LinkedHashMap selected) {
        selectedMedia = selected;
        selectedCount = selected.size();

        if (selected.size() > 0) {
            selectedCountView.setVisibility(View.VISIBLE);
            // The count is turned into a String first because setText with an int would be read as
            // a string resource id.
            selectedCountView.setText("" + selected.size());
        } else {
            selectedCountView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads only the first element of the reply. When it has "remotepath", that path becomes the
     * preview's media uri; the server id then replaces the preview's local timestamp id before the
     * message goes to handleNewMessage and a chat update is requested.
     */
    public final void handleMediaUrlResponse(JSONArray itemArray) {
        Logger2.log("Node media return", itemArray.toString());
        try {
            if (itemArray.getJSONObject(0).has("remotepath")) {
                String returnedPath = itemArray.getJSONObject(0).getString("remotepath");
                returnedPath = returnedPath.replaceAll("\\\\", "");
                mediaMessage.mediaUri = Uri.parse(returnedPath);
            }

            Logger2.log("Retrieved media URL", mediaMessage.mediaUri.toString());
            mediaMessage.id = itemArray.getJSONObject(0).getString("id");
            handleNewMessage(mediaMessage);
            requestChatUpdate();
        } catch (Exception e) {
            // An empty array or a missing "id" ends here, and the message is neither added nor
            // updated.
            e.printStackTrace();
        }
    }

    // Returns the video as base64 when it is within the size limit; otherwise starts a compression and returns ""
    public final String encodeVideoBase64(Uri source) {
        try {
            // The stream's available() count on a freshly opened stream is taken as the file size.
            InputStream sizeStream = getContentResolver().openInputStream(source);
            long fileSize = sizeStream.available();
            sizeStream.close();
            Logger2.log("Video size", fileSize + " bytes");

            // Both limits are inclusive: a file of exactly smsVideoLimit bytes is still sent without
            // compression.
            if ((isSms && fileSize <= smsVideoLimit) || (!isSms && fileSize <= videoLimit)) {
                InputStream stream = getContentResolver().openInputStream(source);

                // Reads the whole file into memory; Base64.DEFAULT also inserts line breaks into
                // the output.
                byte[] bytes = TaskRunnable.readAll(stream);
                stream.close();

                return Base64.encodeToString(bytes, Base64.DEFAULT);
            }
            // Oversized video: compression starts and the caller receives "", so sendGalleryMedia
            // sends nothing now and the CompressionCallback receives control when ffmpeg finishes.
            compressVideo(source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also returned when the uri cannot be opened or read, since the exception is only
        // printed.
        return "";
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (socket != null) {
            socket.off("connect", connectCallback);
            socket.off("disconnect", disconnectCallback);
            socket.off("connect_error", connectErrorCallback);
            socket.off("uc-mesg", messageCallback);
            socket.off("contacts-domain", contactsCallback);
            socket.off("chatavailable", availabilityCallback);
        }
        instance = null;
        Logger2.log("ChatAndSmsDetailsBubbleActivity", "onDestroy");
    }

    public final void compressVideo(Uri source) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // An unreadable source throws here, before the try block, so no output file is created and
        // ffmpeg is not started.
        retriever.setDataSource(this, source);

        // Registers the source with MediaGallery; sendMediaToServer releases it again.
        MediaGallery.getInstance().register(source);

        try {
            retriever.release();
            // Failures while preparing the directory or file are printed and the method carries on
            // to the ffmpeg call.
            File parent = getExternalFilesDir(Environment.DIRECTORY_DCIM);
            File storageDir = new File(parent.getAbsolutePath());
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            // Second-resolution names mean two compressions in the same second share a file; "-y"
            // lets ffmpeg overwrite it.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String currentDateandTimeString = dateFormat.format(new Date());
            compressedVideo = new File(storageDir, currentDateandTimeString + ".mp4");
            compressedVideo.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String[] projection = {MediaStore.MediaColumns.DATA};
        // The input path comes from the MediaStore DATA column; when the query returns no row,
        // ffmpeg is given an empty input path.
        Cursor cursor = getContentResolver().query(source, projection, null, null, null);
        String input;
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndex(projection[0]);
            Logger2.log("Successful file query", cursor.getString(column_index));
            input = cursor.getString(column_index);
        } else {
            input = "";
        }
        cursor.close();

        String outputPath = compressedVideo.getPath();

        // The ffmpeg -fs limit is given in bytes, so 20000000 gives "20000000" and 600000 gives
        // "600000".
        String maxSize = (isSms ? smsVideoLimit : videoLimit) + "";
        Logger2.log("Video compression", "Max size: " + maxSize);

        // "-fs" stops writing once the output reaches maxSize bytes, libx264 re-encodes the video,
        // and the scale filter fixes the height at 720 with an even width: a 16:9 source gives
        // 1280x720 and a 4:3 source 960x720.
        FFmpegRunner.run(new String[]{"-y", "-i", input, "-vcodec", "libx264",
                        "-fs", maxSize, "-vf",
                        "scale=trunc(oh*a/2)*2:720", outputPath},
                new CompressionCallback(this, source, 2));
    }

    /**
     * Updates only a cache hit that is a ContactCallEntry and writes it back under the same key; a
     * miss, or a null cache, changes nothing and is only logged.
     */
    public static void updateContactAvailability(ChatAndSmsDetailsBubbleActivity activity, String number, boolean availability) {
        ContactCache cache = ContactCallEntry.cache;
        if (cache != null) {
            boolean cached = false;
            Object contact = cache.get(number);
            if (contact instanceof ContactCallEntry) {
                ((ContactCallEntry) contact).available = availability;

                cache.put(number, contact);
                cached = true;
            }

            if (cached) {
                Logger2.log("ChatAndSmsDetailsBubbleActivity", "Contact existed for number " + number + ", successfully updated availability");
            } else {
                Logger2.log("ChatAndSmsDetailsBubbleActivity", "Contact didn't exist for number " + number + " or availability update failed");
            }
        }
    }

    /**
     * Same flow as updateContactAvailability, but a null number is skipped before the cache is
     * read.
     */
    public static void updateContactPresence(ChatAndSmsDetailsBubbleActivity activity, String number, String presence) {
        if (number != null) {
            ContactCache cache = ContactCallEntry.cache;
            if (cache != null) {
                boolean cached = false;
                Object contact = cache.get(number);
                if (contact instanceof ContactCallEntry) {
                    ((ContactCallEntry) contact).setPresence(presence);

                    cache.put(number, contact);
                    cached = true;
                }

                if (cached) {
                    Logger2.log("ChatAndSmsDetailsBubbleActivity", "Contact existed for number " + number + ", successfully updated presence");
                } else {
                    Logger2.log("ChatAndSmsDetailsBubbleActivity", "Contact didn't exist for number " + number + " or presence update failed");
                }
            }
        }
    }

    /**
     * Fits the image inside a 1224 x 1632 box. aspect_ratio is the width divided by the height;
     * below 0.75 the height limits the size, above it the width does.
     */
    public static Bitmap loadResizedBitmap(String path) {
        Bitmap view;
        Bitmap dest = null;
        final int MAX_HEIGHT = 1632;
        final int MAX_WIDTH = 1224;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // The first decode loads the full-size pixels only to read the dimensions; an undecodable
        // file gives null and the next line throws.
        view = BitmapFactory.decodeFile(path, options);

        final float scaled_height = view.getHeight();
        final float scaled_width = view.getWidth();
        // Width divided by height
        float aspect_ratio = (float) view.getWidth() / view.getHeight();
        int height = view.getHeight();
        int width = view.getWidth();

        if (scaled_height > MAX_HEIGHT || scaled_width > MAX_WIDTH) {
            // Example: 2000x4000 (ratio 0.5) becomes 816x1632 and 4000x3000 (ratio 1.33) becomes
            // 1224x918; exactly 0.75, such as 3000x4000, becomes 1224x1632. Images already inside
            // the box keep their size.
            if (aspect_ratio < 0.75) {
                width = (int) (width * (MAX_HEIGHT / scaled_height));
                height = MAX_HEIGHT;
            } else if (aspect_ratio > 0.75) {
                height = (int) (height * (MAX_WIDTH / scaled_width));
                width = MAX_WIDTH;
            } else {
                height = MAX_HEIGHT;
                width = MAX_WIDTH;
            }
        }

        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            // The second decode refills options.outWidth and outHeight, which the ratios below
            // read; on OutOfMemoryError the bitmap from the first decode is kept.
            view = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        try {
            dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // Each ratio is target size over source size, so for 4000x3000 into 1224x918 both are
        // 0.306.
        float ratioX = width / (float) options.outWidth;
        float ratioY = height / (float) options.outHeight;
        float middleX = width / 2.0f;
        float middleY = height / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(dest);
        canvas.setMatrix(scaleMatrix);
        // The source is drawn centred on the target's middle and the matrix scales about that
        // middle, so it lands exactly inside the target: for 4000x3000 into 1224x918 the draw
        // starts at (-1388, -1041) and is scaled back to 0..1224 by 0..918.
        canvas.drawBitmap(view, middleX - view.getWidth() / 2, middleY -
                view.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        try {
            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            Log.d("EXIF", "Exif: " + orientation);

            Matrix orientation_matrix = new Matrix();
            // 6, 3 and 8 are the EXIF rotate-90, rotate-180 and rotate-270 orientations; any other
            // value leaves an identity matrix and createBitmap returns a plain copy. A 90-degree
            // turn swaps the sides, so 1224x918 becomes 918x1224.
            if (orientation == 6) {
                orientation_matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 3) {
                orientation_matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 8) {
                orientation_matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            dest = Bitmap.createBitmap(dest, 0, 0, dest.getWidth(),
                    dest.getHeight(), orientation_matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return dest;
    }

    /**
     * Adds the local preview first, then routes by extension and MIME type: "gif" goes to
     * TaskRunnable mode 2, an image extension with an image MIME type to ImageEncodeTask mode 0,
     * another image MIME type such as "webp" to mode 1, and everything else is treated as video.
     */
    public final void sendGalleryMedia(Uri analyzedUri, String absoluteUri, String action) {
        if (analyzedUri == null) return;
        Logger2.log("ChatAndSmsDetailsBubbleActivity", "Gallery uri" + analyzedUri.getPath());
        ContentResolver cr = getContentResolver();
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(cr.getType(analyzedUri));

        // The extension looked up here wins over the caller's action; action is used only when the
        // MIME type maps to no extension.
        action = (ext != null) ? ext : action;
        Logger2.log("Mime type", action);
        createMessageWithThumbnail(analyzedUri, absoluteUri, action);
        try {
            if (action.equals("gif")) {
                LinphoneActivity.backgroundExecutor.submit(new TaskRunnable(this, 2, analyzedUri));
            } else {
                // A null MIME type throws here and is caught below, so the preview stays in the
                // list with nothing sent.
                if (!(isImageExtension(action) &&
                        cr.getType(analyzedUri).contains("image"))) {
                    if (!(!isImageExtension(action) &&
                            cr.getType(analyzedUri).contains("image"))) {
                        // Video encoding runs synchronously on the caller's thread, which is the
                        // main thread when the call comes from onActivityResult.
                        String base64String = encodeVideoBase64(analyzedUri);

                        if (base64String != null && !base64String.equals("")) {
                            // An empty result means compression took over or encoding failed; a
                            // result equal to the last sent data is skipped.
                            if (lastMediaData != null && !lastMediaData.equals(base64String)) {
                                sendMediaToServer(analyzedUri, base64String, action);
                            }
                        }
                    } else
                        LinphoneActivity.backgroundExecutor.submit(new ImageEncodeTask
                                (this, analyzedUri, absoluteUri, 1));
                } else
                    LinphoneActivity.backgroundExecutor.submit(new ImageEncodeTask(this,
                            analyzedUri, absoluteUri, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendMediaToServer(Uri source, String base64String, String action) {
        // Releases the MediaGallery registration made by compressVideo.
        MediaGallery.getInstance().release(source);
        destination = contactNumber;
        // Recorded before the task is submitted, so the duplicate check in sendGalleryMedia sees
        // it at once.
        lastMediaData = base64String;
        if (destination.indexOf('@') > -1) {
            destination = contactNumber.substring(0, contactNumber.indexOf('@'));
        }

        // Chat media goes out as "chat-media" with an empty from number; SMS conversations send
        // "mms" from smsNumber. Both target either the single destination or the comma list from
        // getDestinationExtensions.
        if (!isSms) {
            Logger2.log("ChatAndSmsDetailsBubbleActivity", "MMS participants " +
                    (participants == null ? destination :
                            getDestinationExtensions()));

            LinphoneActivity.backgroundExecutor.submit(new ChatActionTask(this, "", (participants == null ? destination :
                    getDestinationExtensions()), base64String, sessionId, "chat-media", action, source, 0));
        } else {
            Logger2.log("ChatAndSmsDetailsBubbleActivity", "Number is cellular MMS participants " +
                    (participants == null ? destination :
                            getDestinationExtensions()));
            LinphoneActivity.backgroundExecutor.submit(new ChatActionTask(this, smsNumber,
                    (participants == null ? destination : getDestinationExtensions()), base64String,
                    sessionId, "mms", action, source, 0));
        }
    }

    /**
     * Returns a string with the participant's names
     *
     * @param participants the participants in the chat session
     * @return concatenated string of participants in the chat which are not the current user
     */
    public final String getParticipantNames(ArrayList<String> participants) {
        // A null list gives a fixed application name instead of participant names.
        if (participants == null) return "Talkway";
        ArrayList<String> others = new ArrayList<>(participants);
        String currentUser = UserSession.getUser() + "@" + UserSession.getDomain();
        // Only an exact "user@domain" entry is removed, and the loop below removes the user's own
        // phone numbers the same exact way.
        others.remove(currentUser);

        if (PhoneNumber.numbers != null && !PhoneNumber.numbers.isEmpty()) {
            for (PhoneNumber n : (ArrayList<PhoneNumber>) PhoneNumber.numbers) {
                others.remove(n.number);
            }
        }

        Logger2.log("getParticipantNames", others.toString());

        String names = "";
        // Joins names as "A, B and C": for three entries, second is 1 and last is 2, so index 0
        // adds "A, ", index 1 adds "B and " and index 2 adds "C". A single entry gives just "A",
        // and an empty list gives "".
        for (int i = 0; i < others.size(); i++) {
            String element = others.get(i);
            int second = others.size() - 2;
            int last = others.size() - 1;
            if (element.contains("@")) {
                element = element.substring(0, element.indexOf("@"));
            }

            if (ContactLookup.findContact(element) != null) {
                if (i == second) {
                    names += ContactLookup.findContact(element).getName() + " " + getResources().getString(R.string.and) + " ";
                } else if (i == last) {
                    names += ContactLookup.findContact(element).getName();
                } else {
                    names += ContactLookup.findContact(element).getName() + ", ";
                }
            } else if (element.length() > 0 && ContactLookup.findContact(
                    element.substring(1)) != null) {
                if (i == second) {
                    names += ContactLookup.findContact(element.substring(1)).getName() +
                            " " + getResources().getString(R.string.and) + " ";
                } else if (i == last) {
                    names += ContactLookup.findContact(element.substring(1)).getName();
                } else {
                    names += ContactLookup.findContact(element.substring(1)).getName() + ", ";
                }
            } else {
                if (i == second) {
                    String name = DisplayNameFormatter.format(element);
                    names += name + " " + getResources().getString(R.string.and) + " ";
                } else if (i == last) {
                    names += DisplayNameFormatter.format(element);
                } else {
                    names += DisplayNameFormatter.format(element) + ", ";
                }
            }
        }

        return names;
    }

    /**
     * Builds the comma-separated destination list. In SMS mode a participant that is not an own
     * number is kept, and a 10-digit one gets a leading "1". Otherwise a participant is kept when
     * it is not an own number and does not contain the user name as a substring. Example: SMS with
     * participants ["2025550100", "13035550100"] and own number "13035550100" gives "12025550100".
     */
    public final String getDestinationExtensions() {
        if (participants != null && !participants.isEmpty()) {
            ArrayList<String> destinations = new ArrayList<>();
            for (int i = 0; i < participants.size(); i++) {
                if (isSms && !isKnownNumber(participants.get(i))) {
                    String dest = participants.get(i);
                    String newDest = dest;

                    if (dest.length() == 10) {
                        newDest = "1" + dest;
                    }
                    destinations.add(newDest);

                } else if (!participants.get(i).contains(UserSession.getUser()) &&
                        !isKnownNumber(participants.get(i))) {
                    String destination = participants.get(i);
                    destinations.add(destination);
                }
            }

            String extensions = "";

            for (int i = 0; i < destinations.size(); i++) {
                // Commas inside an entry are removed and "@domain" is cut, so chat participants
                // ["alice@d", "me@d", "bob@d"] for user "me" give "alice,bob".
                String destination = destinations.get(i).replaceAll(",", "");

                if (!destination.equals("")) {
                    if (destination.contains("@")) {
                        extensions += destination.substring(0, destination.indexOf("@"));
                    } else {
                        extensions += destination;
                    }

                    // A comma follows each non-empty entry except the one at the last index, so an
                    // empty final entry leaves a trailing comma that the next step removes.
                    if (i <= destinations.size() - 2) {
                        extensions += ",";
                    }
                }
            }

            if (!extensions.isEmpty() && extensions.charAt(extensions.length() - 1) == ',') {
                extensions = extensions.substring(0, extensions.length() - 1);
            }

            Logger2.log("Get Extensions", extensions);

            // Collapses any run of commas to one, one pair per pass.
            if (extensions.contains(",,")) {
                while (extensions.contains(",,")) {
                    extensions = extensions.replaceFirst(",,", ",");
                }
            }

            return extensions;
        }
        return "";
    }

    /**
     * Creates a temporary media preview in the chat session
     *
     * @param source      The local uri of the media to preview
     * @param absoluteUri The path of the media
     * @param action      The media extension
     */
    public final void createMessageWithThumbnail(Uri source, String absoluteUri, String action) {
        // The preview's id is the current timestamp, later replaced by the server id in
        // handleMediaUrlResponse. A null action throws when isGif is computed.
        String id = ContactUtils.currentTimestamp(this);
        String msgType = isSms ? "mms" : "chat-media";
        ChatMessage preview = new ChatMessage(id, msgType, "media",
                UserSession.getUserAtDomain(),
                smsNumber, sessionId, sessionId);

        Logger2.log("CreateNewMessageWithThumbnail", "Path: " + absoluteUri + ", Mime type: " + action);

        // A gif is also considered an image
        preview.isGif = action.contains("gif");
        preview.isImage = isImageExtension(action) || preview.isGif;
        // Anything that is neither an image extension nor a gif is flagged as video.
        preview.isVideo = !preview.isImage;
        preview.mediaUri = source;
        // "jpg" is stored as "jpeg", so the camera path and gallery jpg files share one extension.
        preview.mediaExtension = action.contains("jpg") ? "jpeg" : action;
        preview.isMedia = true;

        // The preview is queued three ways: in pendingMediaMessages for previews, in
        // MessageQueue.messages as shared state, and in the adapter for display.
        if (!pendingMediaMessages.contains(preview)) {
            pendingMediaMessages.add(preview);
        }
        MessageQueue.messages.add(preview);
        adapter.addMessage(preview);
        reloadMessages();
    }

    public static void requestChatUpdate() {
        // Both a known session and a resumed activity are needed; otherwise no update task is
        // submitted.
        if (sessionId != null && !sessionId.equals("") && isActive) {
            LinphoneActivity.chatExecutor.submit(new ChatRunnable(1));
        }
    }

    // Get the latest messages for the chat session
    public static void refreshMessages(boolean msgSent) {
        Logger2.log("ChatAndSmsDetailsBubbleActivity", "refreshMessages");
        // A null sessionId passes this check, because "".equals(null) is false, and is handed to
        // requestMessages; requestChatUpdate then returns without submitting.
        if (!"".equals(sessionId)) {
            MessageQueue.getInstance().requestMessages(0, sessionId, msgSent);
            requestChatUpdate();
        }
    }

    public static void toggleMediaPicker(ChatAndSmsDetailsBubbleActivity activity) {
        // Closing needs no permission. Opening needs READ_EXTERNAL_STORAGE; when it is missing,
        // the request uses code 55, and a grant in onRequestPermissionsResult only refreshes the
        // media store, so the user taps again to open the panel.
        if (activity.mediaPanelShown) {
            activity.mediaPanelShown = false;
            activity.setMediaPanelVisible(false);
        } else if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            activity.mediaPanelShown = true;
            activity.setMediaPanelVisible(true);
        } else {
            Logger2.showPermissionRationale(activity);
            Logger2.log("ChatAndSmsDetailsBubbleActivity", "Requesting READ_EXTERNAL_STORAGE permission");
            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    55);
        }
    }

    public static void clearNotifications(ChatAndSmsDetailsBubbleActivity activity) {
        // Cancels every notification id stored for this session, then stores null under its key so
        // later lookups see no ids; the in-memory map in the messaging service is cleared the same
        // way. A null session changes nothing.
        if (sessionId != null) {
            Map map = CallEventLogger.loadNotificationMap(activity);
            if (map != null) {
                Logger2.log("Serialized notification map", map.toString());
                ArrayList<Integer> messageIds = (ArrayList<Integer>) map.get(sessionId);
                if (messageIds != null && !messageIds.isEmpty()) {
                    Logger2.log("Message IDs for chat", messageIds.toString());
                    // Dismiss all notifications related to the session for this chat instance
                    NotificationManagerCompat canceller = NotificationManagerCompat.from(activity);
                    for (Integer id : messageIds) {
                        canceller.cancel(id);
                    }
                }

                // Remove the key/value pair for the session ID and the list of notification IDs
                map.put(sessionId, null);

                // Save the map
                CallEventLogger.saveNotificationMap(activity, map);
            }

            MyFirebaseMessagingService.notificationsBySession.put(sessionId, null);
        }
    }

    /**
     * Asks the node server for a single message in JSON; the same listener class is passed for
     * each of the three callbacks VolleyUtility.sendRequest takes.
     */
    public static void showMediaMessage(ChatAndSmsDetailsBubbleActivity activity, ChatMessage item) {
        Logger2.log("Node message", "Get MMS Url");
        HashMap<String, String> parameters = new HashMap<String, String>();

        parameters.put("object", "message");
        parameters.put("action", "read");
        parameters.put("session_id", item.sessionId);
        parameters.put("id", item.id);
        parameters.put("user", UserSession.getUser());
        parameters.put("domain", UserSession.getDomain());
        parameters.put("format", "json");

        VolleyUtility.sendRequest(activity, UserSession.instance.nodeUrl, parameters,
                new ChatUpdateListener(activity), new ChatUpdateListener(activity),
                new ChatUpdateListener(activity));
    }

    /**
     * Returns true on the first key that belongs to this chat: in a group that means being in
     * participants, otherwise being equal to the contact's number. With no participants and a null
     * contact it returns false.
     */
    public static boolean containsParticipant(ChatAndSmsDetailsBubbleActivity activity, Set<String> keys) {
        Iterator<String> iterator = keys.iterator();

        while (iterator.hasNext()) {
            String participant = iterator.next();

            if (participants != null && !participants.isEmpty()) {
                if (participants.contains(participant)) return true;
            } else if (activity.contact != null && participant.equals(activity.contact.getNumber())) return true;
        }

        return false;
    }

    /**
     * Requires participants to be non-null. Removes only one entry, the last one containing the
     * user name, so a list holding two such entries keeps one of them.
     */
    public static ArrayList<String> getOtherParticipants() {
        Logger2.log("All participants", participants.toString());
        ArrayList<String> others = new ArrayList<>(participants);
        String currentParticipant = "";
        for (String participant : others) {
            if (participant.contains(UserSession.getUser())) {
                currentParticipant = participant;
            }
        }

        others.remove(currentParticipant);
        return others;
    }

    /**
     * Only messages for another session are forwarded, as if they had arrived as push data, so
     * they raise notifications. A message for the open session is not handled here. A missing
     * "session_id" throws and is caught, and the message is dropped.
     */
    public static void onSocketMessage(ChatAndSmsDetailsBubbleActivity activity, JSONObject json) {
        try {
            String id = json.getString("session_id");
            if (id != null && !id.equals(sessionId)) {
                HashMap<String, String> data = new HashMap<>();

                if (json.has("session_id")) {
                    data.put("session_id", json.getString("session_id"));
                }

                if (json.has("timestamp")) {
                    data.put("timestamp", json.getString("timestamp"));
                }

                if (json.has("id")) {
                    data.put("id", json.getString("id"));
                }

                if (json.has("from_uid")) {
                    data.put("from_uid", json.getString("from_uid"));
                }

                if (json.has("type")) {
                    data.put("type", json.getString("type"));
                }

                if (json.has("text")) {
                    data.put("text", json.getString("text"));
                }

                if (json.has("session_name")) {
                    data.put("session_name", json.getString("session_name"));
                }

                if (json.has("remote_names")) {
                    data.put("remote_names", json.getString("remote_names"));
                }

                if (json.has("media_type")) {
                    data.put("media_type", json.getString("media_type"));
                }

                if (json.has("from_num")) {
                    data.put("from_num", json.getString("from_num"));
                }

                if (json.has("media_link")) {
                    data.put("media_link", json.getString("media_link"));
                }

                if (json.has("participants")) {
                    String participants = json.getString("participants");
                    // A literal "null" participants value is sent on as "", so the handlers do not
                    // treat it as a participant.
                    if (participants.equalsIgnoreCase("null")) {
                        participants = "";
                    }

                    data.put("participants", participants);
                }

                if (json.has("dialed")) {
                    data.put("dialed", json.getString("dialed"));
                }

                Logger2.log("ChatAndSmsDetailsBubbleActivity", "Node notification values: " + data.toString());

                // "chat" and "chat-media" go to handleChatMessage, and "sms" and "mms" to
                // handleSmsMessage; any other type is only logged.
                if (json.has("type")) {
                    if (json.getString("type").equals("chat") ||
                            json.getString("type").equals("chat-media")) {

                        MyFirebaseMessagingService.handleChatMessage(activity, data, true);
                    } else if (json.getString("type").equals("sms") || json.getString("type").equals("mms")) {
                        MyFirebaseMessagingService.handleSmsMessage(activity, data, true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the group menu to be inflated already, since findItem must find each item; onResume
     * calls it right after inflating group_chat_menu.
     */
    public final void refreshToolbarMenu() {
        Logger2.log("Toolbar menu size", "" + toolbar.getMenu().size());
        if (toolbar != null && toolbar.getMenu().size() > 0) {
            ImageSpan icon = new ImageSpan(this, R.drawable.add_contact_drawable);
            // Each title starts with four spaces, and the span from 0 to 1 replaces the first
            // space with the icon, leaving three spaces before the text.
            SpannableString text = new SpannableString("    " + getResources().getString(R.string.add_a_contact));
            text.setSpan(icon, 0, 1, 0);
            toolbar.getMenu().findItem(R.id.add_a_contact).setTitle(text);

            ImageSpan sendMessageIcon = new ImageSpan(this, R.drawable.contact_message_drawable);
            text = new SpannableString("    " + getResources().getString(R.string.send_message));
            text.setSpan(sendMessageIcon, 0, 1, 0);
            toolbar.getMenu().findItem(R.id.send_message).setTitle(text);

            ImageSpan deleteIcon = new ImageSpan(this, R.drawable.delete_contact);
            text = new SpannableString("    " + getResources().getString(R.string.delete));
            text.setSpan(deleteIcon, 0, 1, 0);
            toolbar.getMenu().findItem(R.id.delete_chat).setTitle(text);

            ImageSpan favoriteIcon = new ImageSpan(this, R.drawable.add_favorite);
            text = new SpannableString("    " + getResources().getString(R.string.add_contact_favorites));
            text.setSpan(favoriteIcon, 0, 1, 0);
            toolbar.getMenu().findItem(2131362862).setTitle(text);
        }
    }

    /**
     * Sets the "in favorites" label, after the contact menu has been inflated.
     */
    public final void updateFavoriteMenu() {
        if (toolbar != null && toolbar.getMenu().size() > 0) {
            ImageSpan favoriteIcon = new ImageSpan(this, R.drawable.favorite_icon_drawable);
            SpannableString text = new SpannableString("    " + getResources().getString(R.string
                    .in_favorites));
            text.setSpan(favoriteIcon, 0, 1, 0);
            toolbar.getMenu().findItem(R.id.add_to_favorites).setTitle(text);
        }
    }

    /**
     * Exact match against own numbers, unlike the substring match in findMatchingContact.
     */
    public static boolean isKnownNumber(String dest) {
        boolean userFound = false;
        if (PhoneNumber.numbers != null && !PhoneNumber.numbers.isEmpty()) {
            for (PhoneNumber number : (ArrayList<PhoneNumber>) PhoneNumber.numbers) {
                if (number.number.equals(dest)) {
                    userFound = true;
                    break;
                }
            }
        }
        return userFound;
    }

    /**
     * Inverts the mute flag, relabels the menu item, copies the flag into the ViewModel so
     * onResume restores it for the same session, and submits ChatBackgroundTask mode 0 with the
     * new value.
     */
    public static void toggleMute(ChatAndSmsDetailsBubbleActivity activity, boolean isCli) {
        activity.unmuted = !activity.unmuted;
        activity.updateNotificationMenu(activity.fromUid, activity.unmuted, isCli);
        boolean unmuted = activity.unmuted;
        activity.unmuted = unmuted;

        if (activity.viewModel != null) {
            activity.viewModel.muted = unmuted;
        }
        LinphoneActivity.chatExecutor.submit(new ChatBackgroundTask(0, activity,
                unmuted));
    }

    /**
     * b is the unmuted flag and k selects the item: k true labels toggle_mute_cli (group menu) and
     * k false labels toggle_mute (contact menu). Unmuted shows the "mute" label and muted shows
     * "unmute". The flag and uid are stored even when the menu is empty.
     */
    public final void updateNotificationMenu(String s, boolean b, boolean k) {
        unmuted = b;
        fromUid = s;

        if (!k) {
            if (toolbar.getMenu().size() > 0 && b) {

                ImageSpan muteIcon = new ImageSpan(this, R.drawable.mute_conversation);
                SpannableString text = new SpannableString("    " + getResources().getString(R.string.mute_conversation));
                text.setSpan(muteIcon, 0, 1, 0);

                toolbar.getMenu().findItem(R.id.toggle_mute).setTitle(text);
            } else if (toolbar.getMenu().size() > 0 && !b) {

                ImageSpan unmuteIcon = new ImageSpan(this, R.drawable.unmute_conversation);
                SpannableString text = new SpannableString("    " + getResources().getString(R.string.unmute_conversation));
                text.setSpan(unmuteIcon, 0, 1, 0);
                toolbar.getMenu().findItem(R.id.toggle_mute).setTitle(text);
            }
        } else {
            if (toolbar.getMenu().size() > 0 && b) {
                ImageSpan muteIcon = new ImageSpan(this, R.drawable.mute_conversation);
                SpannableString text = new SpannableString("    " + getResources().getString(R.string.mute_conversation));
                text.setSpan(muteIcon, 0, 1, 0);
                toolbar.getMenu().findItem(R.id.toggle_mute_cli).setTitle(text);
            } else if (toolbar.getMenu().size() > 0 && !b) {
                ImageSpan unmuteIcon = new ImageSpan(this, R.drawable.unmute_conversation);
                SpannableString text = new SpannableString("    " + getResources().getString(R.string.unmute_conversation));
                text.setSpan(unmuteIcon, 0, 1, 0);
                toolbar.getMenu().findItem(R.id.toggle_mute_cli).setTitle(text);
            }
        }
    }

    /**
     * Both branches use the block icon on block_contact; isCli true gives the "unblock" text,
     * false gives "block". onResume passes contact != null.
     */
    public final void updateMenuItemTitle(boolean isCli) {
        if (toolbar != null && !isCli && toolbar.getMenu().size() > 0) {
            ImageSpan blockIcon = new ImageSpan(this, R.drawable.block_contact);
            SpannableString text = new SpannableString("    " + getResources().getString(R.string.block_contact));
            text.setSpan(blockIcon, 0, 1, 0);
            toolbar.getMenu().findItem(R.id.block_contact).setTitle(text);
        } else if (toolbar != null && isCli && toolbar.getMenu().size() > 0) {
            ImageSpan blockIcon = new ImageSpan(this, R.drawable.block_contact);
            SpannableString text = new SpannableString("    " + getResources().getString(R.string.unblock_contact));
            text.setSpan(blockIcon, 0, 1, 0);
            toolbar.getMenu().findItem(R.id.block_contact).setTitle(text);
        }
    }

    /**
     * Compares the message's timestamp with the one before it in the adapter, both parsed as GMT.
     * Index 0 or less, or a timestamp that fails to parse, gives false.
     */
    public final boolean isCloseInTime(ChatMessage item, int i) {
        if (i <= 0) return false;
        ChatMessage previousItem = adapter.getMessage(i - 1);
        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        originalFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String t1, t2;
        t1 = item.timestamp;

        t2 = previousItem.timestamp;
        try {
            Date date1 = originalFormat.parse(t1);
            Date date2 = originalFormat.parse(t2);

            // True when the gap is under 60000 ms: 10:00:30 after 10:00:00 gives 30000 and true,
            // 10:01:00 gives exactly 60000 and false. A negative gap, where the previous message
            // is later, also gives true.
            boolean differenceGreaterThanSixty =
                    (date1.getTime() - date2.getTime()) < 60000;

            return differenceGreaterThanSixty;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Permission-denial dialog: the positive button is labelled "permissions" and uses
     * ChatDialogClickListener mode 3, the negative one mode 2.
     */
    public final void showErrorDialog(String title, String message) {
        DialogBuilder builder = new DialogBuilder(this);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.permissions),
                new ChatDialogClickListener(this, 3));
        builder.setNegativeButton(getString(R.string.cancel),
                new ChatDialogClickListener(this, 2));
        builder.setCancelable(true);

        builder.show();
    }

    /**
     * Checks whether the conversation is held with a phone number
     *
     * @return boolean value indicating whether or not the destination is a phone number or not
     */
    public static boolean isPhoneNumberContact() {
        ChatSession chatSession = ChatSession.findSession(sessionId);
        if (chatSession != null) {
            return chatSession.smsNumber != null && !chatSession.smsNumber.equals("");
        } else {
            if (participants == null) {
                String contact = formatContactNumber(contactNumber);
                Logger2.log("Formatted contact group null", contact);
                if (contact.length() < 10) {
                    return false;
                } else {
                    return !contact.contains("@");
                }
            } else if (!participants.isEmpty()) {
                String contact = formatContactNumber(participants.get(0));

                Logger2.log("Formatted contact group not null", contact);

                if (contact.length() < 10) {
                    return false;
                } else {
                    return !contact.contains("@");
                }
            }
        }
        return false;
    }

    public static ArrayList<String> formatParticipants(String id, ArrayList<String> participants) {
        if (participants == null || participants.isEmpty()) {
            return null;
        }
        Logger2.log("OnChatClicked", participants.toString());
        String currentUserNumber = id;
        ArrayList<String> otherParticipants = new ArrayList<>();

        if (id == null) {
            for (int i = 0; i < participants.size(); i++) {
                otherParticipants.add(participants.get(i).replaceAll("\"", ""));
            }
        } else {
            for (int i = 0; i < participants.size(); i++) {
                String participant = participants.get(i).replaceAll("\"", "");
                if (participant.contains(UserSession.getUser())) {
                    otherParticipants.add(currentUserNumber);
                } else if (participant.contains("@")) {
                    otherParticipants.add(participant.substring(0, participant.indexOf("@")));
                } else {
                    otherParticipants.add(participant);
                }

            }
        }
        // remove(Object) drops only the first empty string; a second one would remain.
        if (otherParticipants.contains("")) {
            otherParticipants.remove("");
        }
        Logger2.log("FormatParticipants", otherParticipants.toString());
        return otherParticipants;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_bubble_details_fragment_outgoing);

        // Restores the saved session when the process restarted; later lines read
        // UserSession.instance directly.
        if (UserSession.instance == null) {
            UserSession.instance = CallEventLogger.loadSession(this);
        }

        if ((PhoneContact.contacts == null ||
                PhoneContact.contacts.isEmpty()) && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            LinphoneActivity.backgroundExecutor.submit(new MediaSendTask(this, 1));
        }

        if (ContactCallEntry.entries == null || ContactCallEntry.entries.isEmpty()) {
            CallEventLogger.loadCallEntries(this);
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();

            sessionId = extras.getString("id", null);
            contactNumber = extras.getString("number", null);
            fromUid = extras.getString("from_uid", null);
            // A missing "muted" extra gives "", so the chat opens muted unless the extra is
            // exactly "no".
            unmuted = extras.getString("muted", "").equals("no");

            smsAni = extras.getString("smsani");

            String participantString = extras.getString("participants");
            ArrayList<String> participantList = null;
            if (participantString != null) {
                // StringTokenizer skips empty tokens, so "a,,b" gives ["a", "b"].
                StringTokenizer tokenizer = new StringTokenizer(participantString, ",");
                participantList = new ArrayList<>();
                while (tokenizer.hasMoreTokens()) {
                    participantList.add(tokenizer.nextToken());
                }
            }

            participants = formatParticipants(smsAni, participantList);
            // formatParticipants returns null for an empty list, so only a non-empty list makes
            // this a group chat.
            isGroupChat = participants != null && !participants.isEmpty();
            sessionName = extras.getString("notification_session_name");
            extras.getInt("notification_id");
        }

        preferences = getSharedPreferences(getString(2131952933), 0);
        prefs = preferences;

        Logger2.log("ChatAndSmsDetailsBubbleActivity first contact number", contactNumber);

        ContextThemeWrapper highlightedTheme = new ContextThemeWrapper(this, 2132017443);

        previewDialog = new BottomSheetDialog(highlightedTheme);

        if (participants != null) Logger2.log("Chat participants", participants.toString());
        Logger2.log("Is group chat", "" + isGroupChat);

        viewModel = (DatabaseViewModel) new ViewModelProvider(this).get(DatabaseViewModel.class);
        viewModel.muted = unmuted;
        viewModel.updates.observe(this, new ChatObserver(this, 0));

        // Without a session id, the id and contact are looked up from the number.
        if (sessionId == null && contactNumber != null) {
            sessionId = ChatSession.getSessionIdForNumber(contactNumber);
            contact = ContactLookup.findContact(contactNumber);
        }

        // Marks the matching cached session as read and takes its number and contact; with a null
        // sessionId, id.equals(null) is false and nothing matches.
        if (!"".equals(sessionId)) {
            for (int i = 0; i < ChatSession.sessions.size(); i++) {
                if (((ChatSession) ChatSession.sessions.get(i)).id.equals(sessionId)) {
                    session = (ChatSession) ChatSession.sessions.get(i);

                    ((ChatSession) ChatSession.sessions.get(i)).status = "read";
                    contactNumber = session.number;
                    contact = session.contact;

                    Logger2.log("Contact number", contactNumber);
                    break;
                }
            }
        }
        Logger2.log("ChatAndSmsDetailsBubbleActivity orig number before formatting", contactNumber);
        // Formatted after the session may have replaced the number, so both sources pass the same
        // rule.
        contactNumber = formatContactNumber(contactNumber);

        if (isGroupChat) {
            if (sessionName != null && !sessionName.equals("")) {
                Logger2.log("New sms group", "group chat name: " + sessionName);
            } else {
                Logger2.log("Get participant names", "onCreate");

                String names = getParticipantNames(participants);
                Logger2.log("New sms group", names);
            }
        }

        getString(R.string.input_text_hint);
        getString(2131952232);
        ContextCompat.getColor(this, 2131100523);

        new MenuBadge(this, R.drawable.menu_background);

        // Must come after contactNumber and participants are settled and before the MessageAdapter
        // is built, because the adapter receives isSms.
        isSms = isPhoneNumberContact();

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Logger2.refreshMediaStore(this);
        }

        instance = this;

        mediaList = findViewById(R.id.chat_media_preview_list);

        inputText = findViewById(R.id.input_text);
        inputText.setCallback(this);
        selectedCountView = findViewById(R.id.selected_media_count);
        mediaButton = findViewById(2131361969);
        mediaPanel = findViewById(R.id.media_picker);
        mediaButtonContainer = findViewById(R.id.last_hyperlink);
        // Aliases for the SMS number picker: the same views under its field names.
        attachImage = mediaButton;
        attachContainer = mediaButtonContainer;
        progressBar = findViewById(R.id.chat_progress_view);

        // Hides the media buttons when media is disabled or isApiVersion41OrHigher is false;
        // onResume applies the same version check again.
        if (!UserSession.instance.mediaEnabled || !UserSession.isApiVersion41OrHigher()) {
            mediaButton.setVisibility(View.GONE);
            mediaButtonContainer.setVisibility(View.GONE);
        }

        View picker = findViewById(R.id.open_media_picker);
        View open_camera = findViewById(R.id.open_camera);

        picker.setOnClickListener(new ChatClickListener(this, 1));
        open_camera.setOnClickListener(new ChatClickListener(this, 0));
        mediaButtonContainer.setOnClickListener(new ChatClickListener(this, 2));
        mediaButton.setOnClickListener(new ChatClickListener(this, 3));

        adapter = new MessageAdapter(new ArrayList<>(), this, this,
                this, this, isGroupChat, isSms);
        messageList = findViewById(R.id.chat_message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom, in view.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        messageList.setHasFixedSize(false);
        messageList.setAdapter(adapter);
        messageList.addOnScrollListener(new ScrollListener(1, this));

        mediaAdapter = new MediaAdapter(this);
        // Gallery thumbnails scroll sideways in two rows.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2, RecyclerView.HORIZONTAL, false);
        mediaList.setLayoutManager(mLayoutManager);
        mediaList.setHasFixedSize(true);
        mediaList.setAdapter(mediaAdapter);

        smsNumberBar = findViewById(R.id.no_longer_part_of_convo);

        Button new_session = findViewById(R.id.start_a_new_convo);
        new_session.setOnClickListener(new ChatClickListener(this, 4));

        if (PhoneNumber.numbers != null && !PhoneNumber.numbers.isEmpty()) {
            // Not null here, since PhoneNumber.numbers was just checked to be non-empty.
            PhoneNumber savedPhoneNumber = getSavedSmsContact();
            smsNumber = savedPhoneNumber.number;

            if (contactNumber.indexOf('@') > -1) {
                contactNumber.substring(0, contactNumber.indexOf('@'));
            }

            if (isSms) {
                String message = getString(R.string.sms) + " " + DisplayNameFormatter.format(
                        savedPhoneNumber.number);
                smsNumberBar.setVisibility(View.VISIBLE);
                TextView sms_number = findViewById(R.id.select_sms_number);
                sms_number.setPadding(0, 0, 40, 0);
                sms_number.setText(message);
                isSms = true;

                if (!savedPhoneNumber.mmsCapable) {
                    mediaButton.setVisibility(View.GONE);
                    mediaButtonContainer.setVisibility(View.GONE);
                }

                if (!PhoneNumber.numbers.isEmpty()) {
                    // The number picker is offered only when another number can be chosen
                    boolean canSwitchNumber = participants == null && PhoneNumber.numbers.size() > 1;
                    if (!canSwitchNumber) {
                        for (PhoneNumber number : (ArrayList<PhoneNumber>) PhoneNumber.numbers) {
                            if (!number.number.equals(smsNumber) && number.smsCapable) { // messaging enabled
                                canSwitchNumber = true;
                                break;
                            }
                        }
                    }

                    if (canSwitchNumber) {
                        ImageView nextIcon = findViewById(R.id.next_icon);
                        ViewGroup.LayoutParams params = nextIcon.getLayoutParams();
                        // The next icon is widened to wrap its content only when switching is
                        // possible; the bar, the icon and the number text then all open the
                        // picker.
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        nextIcon.setLayoutParams(params);

                        smsNumberBar.setOnClickListener(new ChatClickListener(this, 5));
                        nextIcon.setOnClickListener(new ChatClickListener(this, 6));
                        sms_number.setOnClickListener(new ChatClickListener(this, 7));
                    }
                }
            } else {
                smsNumberBar.setVisibility(View.GONE);
            }
        }

        if (isGroupChat) {
            if (sessionName != null && !sessionName.equals("")) {
                Logger2.log("New sms group", "group chat name: " + sessionName);
            } else {
                Logger2.log("Get participant names", "onCreateView");
                String names = getParticipantNames(participants);
                Logger2.log("New sms group", names);
            }
        }

        // First load; onResume asks again unless skipRefresh is set.
        refreshMessages(true);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(new com.google.gson.internal.f_2(2, this));

        // The socket is set up unless both node URLs are empty; one configured URL is enough.
        if (!(UserSession.instance.nodeUrl.equals("") &&
                UserSession.instance.nodeSocketUrl.equals(""))) {
            try {
                if (socket == null) {
                    // Created only once per process and reused by later instances, which add their
                    // own listeners below.
                    socket = Logger2.createSessionState();
                }

                // Tag crash reports with the user, domain and server
                String uId = UserSession.getUser() + "@" + UserSession.getDomain() + "@" +
                        UserSession.getServerName();
                Logger2.logCrash("ChatAndSmsDetailsBubbleActivity", "Crashlytics onResume uId=" + uId);
                if (UserSession.getUser() != null && !UserSession.getUser().equals("")) {
                    CrashlyticsFacade.getInstance().setUserId(uId);
                }
                // onDestroy removes these same six callbacks; without that, the shared socket
                // would keep calling a destroyed activity.
                socket.on("connect", connectCallback);
                socket.on("disconnect", disconnectCallback);
                socket.on("connect_error", connectErrorCallback);
                socket.on("uc-mesg", messageCallback);
                socket.on("contacts-domain", contactsCallback);
                socket.on("chatavailable", availabilityCallback);

                if (!(socket.connected())) {
                    socket.connect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Loading and error states for media drive ChatObserver modes 1 and 2.
        mediaViewModel = (DualLiveDataViewModel) new ViewModelProvider(this).get(DualLiveDataViewModel.class);
        mediaViewModel.loading.observe(this, new ChatObserver(this, 1));
        mediaViewModel.error.observe(this, new ChatObserver(this, 2));
    }

    /**
     * Slides the panel in or out from the bottom over 600 ms; only the panel is animated within
     * its parent.
     */
    public final void setMediaPanelVisible(boolean b) {
        Transition transition = new Slide(Gravity.BOTTOM);
        transition.setDuration(600L);
        transition.addTarget(mediaPanel);
        TransitionManager.beginDelayedTransition((ViewGroup) mediaPanel.getParent(),
                transition);
        mediaPanel.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * A one-to-one chat lists every own number, and a group chat only SMS-capable ones. With
     * nothing to list, no dialog is shown. The chosen number is handled by SmsNumberClickListener,
     * which receives the bar's text view to update.
     */
    public static void showContactPicker(ChatAndSmsDetailsBubbleActivity activity) {
        TextView sms_number = activity.findViewById(R.id.select_sms_number);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                android.R.layout.select_dialog_item);
        for (int i = 0; i < PhoneNumber.numbers.size(); i++) {
            if (participants == null) {
                adapter.add(((PhoneNumber) PhoneNumber.numbers.get(i)).number);
            } else {
                if (((PhoneNumber) PhoneNumber.numbers.get(i)).smsCapable) {
                    adapter.add(((PhoneNumber) PhoneNumber.numbers.get(i)).number);
                }
            }
        }

        View group_add = activity.getLayoutInflater().inflate(R.layout.create_group, null);
        ListView list = group_add.findViewById(R.id.list);
        list.setAdapter(adapter);
        if (adapter.getCount() != 0) {
            String title = activity.getString(R.string.sms);
            title = title.trim();

            DialogBuilder builder = new DialogBuilder(activity);

            builder.setTitle(title);
            builder.setCancelable(true);
            builder.setCustomView(group_add);
            final AlertDialog dialog = builder.buildDialog();

            list.setOnItemClickListener(
                    new SmsNumberClickListener(activity, sms_number, dialog, 1));
            dialog.show();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The empty block waits until no other thread holds lock, then releases it at once.
        synchronized (lock) {

        }
        if (viewModel != null) {
            // Saves the message selection so onResume can restore it for the same session.
            viewModel.selectionState = adapter.selectionState;
        }

        setMediaPanelVisible(false);
        progressBar.setVisibility(View.INVISIBLE);
        pauseState = 0;
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        // Dismiss the currently active snackbar(if any)
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }

        // Disconnects but keeps the listeners; onResume reconnects the same socket.
        if (socket != null && socket.connected()) {
            socket.disconnect();
        }

        // Stops requestChatUpdate from submitting work while paused.
        isActive = false;
        Logger2.log("ChatAndSmsDetailsBubbleActivity", "onPause");
    }

    @Override
    public final void onResume() {
        Logger2.log("ChatAndSmsDetailsBubbleActivity", "onResume");
        instance = this;
        Intent i = getIntent();
        PhoneNumber saved_sms_number = getSavedSmsContact();

        if (toolbar != null && toolbar.getMenu() != null) {
            // inflateMenu adds items to the existing menu, so clearing first keeps each resume
            // from duplicating them.
            toolbar.getMenu().clear();
        }

        if (saved_sms_number != null) {
            smsNumber = saved_sms_number.number;

            // && binds before ||, so the buttons hide for SMS without MMS support, or in any chat
            // when isApiVersion41OrHigher is false.
            if (isSms && !saved_sms_number.mmsCapable || !UserSession.isApiVersion41OrHigher()) {
                // Disable media picker and camera buttons
                mediaButton.setVisibility(View.GONE);
                mediaButtonContainer.setVisibility(View.GONE);
            }
        }

        if (viewModel != null) {
            Logger2.log("ConversationSession IDs", "Current: " + sessionId + ", Saved: " + viewModel.sessionId);

            // Same session as before: messages, selection and mute state come back from memory. A
            // different session clears the adapter and reloads from the server.
            if (viewModel.sessionId != null && viewModel.sessionId.equals(sessionId)) {
                Logger2.log("Messages retrieved from ViewModel", "true");
                adapter.setMessages(MessageQueue.messages, false);

                adapter.selectionState = viewModel.selectionState;
                unmuted = viewModel.muted;
            } else {
                viewModel.sessionId = sessionId;
                Logger2.log("Adapter cleared", "true");
                adapter.clearItems();
                refreshMessages(true);
            }
        }

        boolean hasSessionNotifications = false;
        if (i != null) {
            Bundle extras = i.getExtras();
            if (extras != null) {
                String destination = extras.getString("starting_screen");
                if (destination != null && destination.equals("chat_tab")) {
                    String notificationSessionId = extras.getString("session_id");
                    if (notificationSessionId != null && !notificationSessionId.equals("")) {
                        Map map = CallEventLogger.loadNotificationMap(this);
                        if (map != null) {
                            ArrayList<Integer> messageIds = (ArrayList<Integer>) map.get(notificationSessionId);
                            hasSessionNotifications = messageIds != null && !messageIds.isEmpty();
                        }
                    }
                }
            }
        }
        // Pending notifications for the session force a refresh even when skipRefresh is set. A
        // new session can therefore request messages twice in one resume.
        if (hasSessionNotifications || !skipRefresh) {
            refreshMessages(true);
        }
        skipRefresh = false;

        try {
            Logger2.log("Is group chat onResume", "" + isGroupChat);
            // One-to-one chats get the contact menu and the contact's name or formatted number as
            // title; group chats get the group menu and the session name or the joined participant
            // names.
            if (!isGroupChat) {
                updateChatContact();

                if (contact != null && contact.getDisplayName(this) != null) {
                    toolbar.setTitle(contact.getDisplayName(this));
                } else {
                    Logger2.log("Setting to contact number", "onResume");
                    toolbar.setTitle(DisplayNameFormatter.format(contactNumber));
                }
                toolbar.inflateMenu(R.menu.contact_chat_menu);
                updateNotificationMenu(fromUid, unmuted, false);
                updateMenuItemTitle(contact != null);
                updateFavoriteMenu();
            } else {
                toolbar.inflateMenu(R.menu.group_chat_menu);
                if (sessionName != null && !sessionName.equals("")) {
                    toolbar.setTitle(sessionName);
                } else {
                    Logger2.log("Get participant names", "onResume");
                    toolbar.setTitle(getParticipantNames(participants));
                }
                refreshToolbarMenu();
                updateNotificationMenu(fromUid, unmuted, true);
            }

            // The user's own number found among the participants, or null.
            PhoneNumber noSelfNumber = findMatchingContact();

            if (isSms && isGroupChat) {
                // An SMS group becomes read-only when no own participant number can send SMS or
                // the user may not send from it: input is disabled, the number bar hidden and a
                // snackbar shown.
                if (noSelfNumber == null || !noSelfNumber.smsCapable || !UserSession.instance.canMessageFrom(noSelfNumber)) {
                    Logger2.log("ChatAndSmsDetailsBubbleActivity", "Disabling conversation as read only");
                    try {
                        readOnly = true;
                        inputText.setEnabled(false);
                        smsNumberBar.setVisibility(View.GONE);
                        snackbar = SnackbarView.make(
                                findViewById(R.id.fragmentContainer),
                                getString(R.string.unable_to_send_messages), -2);
                        snackbar.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        synchronized (lock) {
            // Wakes any thread waiting on lock now that the menu and title are set.
            lock.notifyAll();
        }

        try {
            if (viewModel != null) {
                int position = viewModel.scrollPosition;
                // Restores the saved scroll only when it is a valid index; the -1 stored for an
                // empty queue is skipped.
                if (position >= 0 && position < MessageQueue.messages.size()) {
                    messageList.scrollToPosition(viewModel.scrollPosition);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        isActive = true;

        // Reconnects the socket that onPause disconnected.
        if (socket != null) {
            socket.connect();
        }
        Logger2.log("ChatAndSmsDetailsBubbleActivity", "Activity resumed");
        super.onResume();
    }

    /**
     * Looks up the contact by the number without its domain; an empty number leaves contact
     * unchanged.
     */
    public final void updateChatContact() {
        String destination = formatContactNumber(contactNumber);

        Logger2.log("ChatAndSmsDetailsBubbleActivity", "updateChatContact: Number received "
                + destination + ", original number: " + contactNumber);

        if (destination.length() == 0) return;

        if (destination.contains("@")) {
            destination = destination.substring(0, destination.indexOf("@"));
        }

        contact = ContactLookup.findContact(destination);
    }

    // Adds an incoming message unless it is a participant notification or was sent by this user
    public final void handleNewMessage(ChatMessage message) {
        String type = message.type;
        if (type.equals("chat-participant-remove-notification") ||
                type.equals("chat-participant-add-notification")) {
            return;
        }

        String from = message.fromUid;
        // The user's own text and media messages are skipped, because sending already adds a local
        // copy of them.
        if ((type.equals("chat") && from.contains(UserSession.getUser()))
                || (type.equals("sms") && from.contains(UserSession.getUser()))
                || (type.equals("chat-media") && from.contains(UserSession.getUser()))
                || (type.equals("mms") && from.contains(UserSession.getUser()))) {
            return;
        }

        if (type.equals("chat-participant-remove") || type.equals("chat-participant-add")
                || type.equals("chat-participant-leave")) {
            // Participant changes update the participant list before the message is added.
            participants = formatParticipants(smsAni, message.participants);
        }
        MessageQueue.messages.add(message);
        adapter.addMessage(message);
        reloadMessages();
        CallEventLogger.logEvent(7, this);
    }

    // Hides the progress bar and refreshes the given message in the adapter
    public final void handleMessageUpdate(ChatMessage m) {
        progressBar.setVisibility(View.INVISIBLE);
        if (m != null) {
            adapter.updateMessage(m);
        }
        // Keeps messageCount in step with the adapter after each update.
        messageCount = adapter.items.size();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                 int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request arrives with empty arrays and is ignored.
        if (permissions.length == 0 || grantResults.length == 0)
            return;
        // Code 55 is the storage request from toggleMediaPicker and 2 the camera request from
        // openCamera; a camera grant calls openCamera again to continue.
        if (requestCode == 55) {
            if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger2.refreshMediaStore(this);
            } else {
                showErrorDialog(getString(R.string.storage_permission_denied_title),
                        getString(R.string.storage_permission_denied_text).replaceAll("appname",
                                "Talkway"));
            }
        } else if (requestCode == 2) {
            if (permissions[0].equals(Manifest.permission.CAMERA) &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                openCamera();
            } else {
                // Display dialog about denied permissions
                showErrorDialog(getString(R.string.camera_permission_denied_title), getString(R.string.camera_permission_denied_text).replaceAll("appname", "Talkway"));
            }
        }
    }

    public final void openCamera() {
        // Without the camera permission, this only requests it; the result handler then calls
        // openCamera again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Logger2.log("ChatAndSmsDetailsBubbleActivity", "Requesting CAMERA permission");
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            return;
        }
        if (mediaPanel != null) {
            setMediaPanelVisible(false);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = null;
        try {
            file = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The camera app writes to the FileProvider uri, whose authority is the package name plus
        // ".provider"; request code 1 returns to the camera case in onActivityResult. A failed
        // createImageFile starts no capture.
        if (file != null) {
            photoUri = FileProvider.getUriForFile(this,
                    this.getPackageName() + ".provider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public final void showMediaPreview(Uri uri) {
        ChatMessage message = null;

        for (ChatMessage pending : pendingMediaMessages) {
            if (pending.mediaUri.equals(uri)) {
                message = pending;
                break;
            }
        }

        MediaGallery store = MediaGallery.getInstance();
        ArrayList<MediaItem> storedItems;
        synchronized (store) {
            storedItems = (ArrayList<MediaItem>) store.items;
        }

        MediaItem item = null;

        for (MediaItem media_item : storedItems) {
            if (media_item.uri.equals(uri)) {
                item = media_item;
                break;
            }
        }

        View view = getLayoutInflater().inflate(
                R.layout.chat_preview, null);
        final RelativeLayout overlay_reveal = view.findViewById(R.id.preview_overlay);
        final RelativeLayout dismiss_overlay = view.findViewById(R.id.dismiss_overlay);

        overlay_reveal.setOnClickListener(new AgentClickListener(this, message, item, 0));

        dismiss_overlay.setOnClickListener(new ActionClickListener(this, 2, message));

        previewDialog.setContentView(view);

        previewDialog.setOnCancelListener(new CancelListener(0, this));
        previewDialog.setOnDismissListener(new DismissListener(0, this));
        // The dialog is reused, so the sheet callback is added only the first time.
        if (previewCallback == null) {
            previewCallback = new SheetStateCallback(2, this);
            previewDialog.getBehavior().addBottomSheetCallback(previewCallback);
        }
        // A transparent background lets the preview layout's own shape show.
        previewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        previewDialog.show();
    }

    public void onSendClicked(View view) {
        Logger2.log("ChatAndSmsDetailsBubbleActivity", "onSendClicked");

        destination = contactNumber;
        if (destination.indexOf('@') > -1) {
            destination = contactNumber.substring(0, contactNumber.indexOf('@'));
        }

        String message_id = "-1emptysession";

        // A session whose smsNumber is null takes the SMS path too, since "".equals(null) is
        // false.
        if (destination.length() <= 6 && (session == null || "".equals(session.smsNumber))) {
            RichContentEditText txt = findViewById(R.id.input_text);
            String body = txt.getText().toString();
            body = body.trim();
            String new_str;
            try {
                // The body is URL-encoded as UTF-8, so spaces become "+". If encoding fails, the
                // raw text is sent.
                new_str = URLEncoder.encode(body, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
                new_str = body;
            }

            // The local message's session id is taken from the first queued message, else
            // sessionId, else the "-1emptysession" placeholder.
            if (MessageQueue.messages.size() > 0) {
                message_id = ((ChatMessage) MessageQueue.messages.get(0)).sessionId;
            } else {
                if (sessionId != null && !sessionId.equals("")) {
                    message_id = sessionId;
                }
            }

            ChatMessage temporary_message = new ChatMessage(ContactUtils.currentTimestamp(this), "sent", body,
                    UserSession.getUserAtDomain(), UserSession.getUser(), message_id, sessionId);

            MessageQueue.messages.add(temporary_message);
            adapter.addMessage(temporary_message);

            reloadMessages();

            // Form-encoded body: only the message text is URL-encoded, and destination and session
            // id are inserted as they are. Groups use getDestinationExtensions instead of the
            // single destination.
            String reqBuffer = "object=message&action=create&domain=" + UserSession.getDomain() + "&user=" + UserSession.getUser() + "&destination=" + (participants == null ? destination :
                    getDestinationExtensions()) + "&message=" + new_str + "&type=chat&session_id=" + sessionId;

            LinphoneActivity.chatExecutor.submit(new SessionUpdateTask(this, reqBuffer, 1));
            ((RichContentEditText) findViewById(R.id.input_text)).setText("");
            requestChatUpdate();
            messageList.scrollToPosition(MessageQueue.messages.size() - 1);
            return;
        }

        if (PhoneNumber.numbers != null && !PhoneNumber.numbers.isEmpty()) {
            String from = smsNumber;

            RichContentEditText txt = findViewById(R.id.input_text);
            String send_body = txt.getText().toString().trim();

            // The SMS path clears the input before sending, while the chat path clears it after
            // submitting.
            txt.setText("");

            String new_str;
            try {
                new_str = URLEncoder.encode(send_body, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
                new_str = send_body;
            }

            if (MessageQueue.messages.size() > 0) {
                message_id = ((ChatMessage) MessageQueue.messages.get(0)).sessionId;
            } else {
                if (sessionId != null && !sessionId.equals("")) {
                    message_id = sessionId;
                }
            }

            ChatMessage temporary_message = new ChatMessage(ContactUtils.currentTimestamp(this), "sent", send_body,
                    UserSession.getUserAtDomain(), this.smsNumber, message_id, sessionId);

            MessageQueue.messages.add(temporary_message);
            adapter.addMessage(temporary_message);
            reloadMessages();

            // One-to-one SMS uses contactNumber as stored, not the "@"-stripped destination.
            String send_line = "object=message&action=create&domain=" + UserSession.getDomain() + "&user=" + UserSession.getUser() + "&destination=" + (participants == null ? contactNumber :
                    getDestinationExtensions()) + "&message=" + new_str + "&type=sms&from_num=" + from + "&session_id=" + sessionId;

            Logger2.log("Addl", send_line);

            LinphoneActivity.chatExecutor.submit(new SessionUpdateTask(this, send_line, 1));
            messageList.scrollToPosition(MessageQueue.messages.size() - 1);
        } else {
            // The user has no SMS number to send from
            showSnackbar(getString(R.string.contact_sms_required));
        }
    }

    /**
     * Submits MediaSendTask mode 3 on chatExecutor; many message changes above end with this call.
     */
    public final void reloadMessages() {
        LinphoneActivity.chatExecutor.submit(new MediaSendTask(this, 3));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is the gallery, with several clip items or a single data uri, and request 1 is
        // the camera; cancelled results skip both.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    if (data != null && data.getClipData() != null
                            && data.getClipData().getItemCount() > 0) {
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            Uri uri = data.getClipData().getItemAt(i).getUri();
                            if (uri != null) {
                                ContentResolver cr = getContentResolver();
                                String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(cr.getType(uri));
                                sendGalleryMedia(uri, uri.getPath(), ext);
                            }
                            try {
                                // Each gallery item blocks the main thread for 700 ms after it is
                                // handed on, so three items hold it for about 2.1 s plus encoding
                                // time.
                                Thread.sleep(700);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (data != null && data.getData() != null) {

                        Uri uri = data.getData();
                        if (uri != null) {
                            ContentResolver cr = getContentResolver();
                            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(cr.getType(uri));
                            sendGalleryMedia(uri, uri.getPath(), ext);
                        }
                    }
                    break;
                }
                case 1:
                    // The camera file at photoPath becomes a "jpeg" preview, and MediaSendTask
                    // mode 2 then runs in the background.
                    createMessageWithThumbnail(photoUri, photoPath, "jpeg");
                    LinphoneActivity.backgroundExecutor.submit(new MediaSendTask(this, 2));
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only picks a name and records photoPath; the file itself is written by the camera through
     * photoUri. The name is "JPEG_" plus a second-resolution timestamp plus "_.jpeg".
     */
    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_DCIM);
        File image = new File(storageDir, imageFileName + ".jpeg");

        photoPath = image.getAbsolutePath();
        return image;
    }

    public final void showSnackbar(String message) {
        // Failures, for example a missing fragmentContainer view, are printed and no snackbar
        // appears.
        try {
            SnackbarView
                    .make(findViewById(R.id.fragmentContainer),
                            message, -1)
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the adapter with the queued messages
     *
     * @param msgSent whether to scroll to the latest message
     */
    public final void onMessagesReceived(boolean msgSent) {
        requestChatUpdate();
        adapter.setMessages(MessageQueue.messages, true);
        reloadMessages();

        messageCount = adapter.items.size();

        Logger2.log("ChatAndSmsDetailsBubbleActivity", MessageQueue.messages.size() + " messages received.");

        int adapterSize = adapter.items.size();
        int queueSize = MessageQueue.messages.size();
        if (viewModel != null) {
            // Saves the last index for onResume to restore; an empty queue stores -1.
            viewModel.scrollPosition = MessageQueue.messages.size() - 1;
        }

        if (adapterSize != queueSize || firstLoad) {
            try {
                firstLoad = false;
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }

        if (msgSent) {
            messageList.scrollToPosition(MessageQueue.messages.size() - 1);
        }
    }

    @Override
    public final void openAddParticipantClicked() {
        openAddParticipant();
    }

    /**
     * Opens the add participant UI through the main activity.
     */
    public final void openAddParticipant() {
        // Requires participants to be non-null, since getOtherParticipants copies it. "SMS Group"
        // is true for non-SMS chats, as the code passes !isSms. The main activity is brought to
        // the front instead of being stacked again.
        Intent newIntent = new Intent(this, LinphoneActivity.class);

        newIntent.putExtra("starting_screen", "add_participant");

        // Send the participants over to LinphoneActivity
        newIntent.putExtra("participants", getOtherParticipants());
        newIntent.putExtra("id", sessionId);
        newIntent.putExtra("SMS Group", !isSms);
        newIntent.putExtra("already in convo", participants);

        newIntent.setAction(Intent.ACTION_MAIN);
        newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        startActivity(newIntent);
    }

    // Fetches the stored SMS number for the contact chat
    public final PhoneNumber getSavedSmsContact() {

        // Reads the saved index, and an out-of-range value falls back to 0. When the saved number
        // is not a participant, the first own participant number is returned; in a group chat it
        // must also be SMS-capable and allowed. Example: numbers [A, B], saved index 5,
        // participants containing B gives index 0 (A), then B. Returns null when the user has no
        // own numbers.
        if (PhoneNumber.numbers != null && !PhoneNumber.numbers.isEmpty()) {
            int number_position = SharedPreferencesUtility.getIntSafe(preferences,
                    "Saved SMS Number");

            if (number_position < 0 || number_position >= PhoneNumber.numbers.size()) {
                number_position = 0;
            }

            PhoneNumber destination_phone_number = (PhoneNumber) PhoneNumber.numbers.get(number_position);

            if (participants != null && !participants.contains(destination_phone_number.number)) {
                for (PhoneNumber messagingEnabledNumber :
                        (ArrayList<PhoneNumber>) PhoneNumber.numbers) {
                    if (participants.contains(messagingEnabledNumber.number) && (!isGroupChat ||
                            (messagingEnabledNumber.smsCapable && UserSession.instance.canMessageFrom(messagingEnabledNumber)))) {
                        return messagingEnabledNumber;
                    }
                }
            }

            return destination_phone_number;
        }

        return null;
    }

    // Sends the first selected gallery item and removes it from the selection
    public final void sendNextSelectedMedia() {
        // Sends the first selected item in insertion order and unticks its thumbnail when it is on
        // screen; an off-screen holder is null, and only the map entry is removed.
        if (selectedMedia != null && !selectedMedia.isEmpty()) {
            selectedCountView.setVisibility(View.INVISIBLE);
            Logger2.log("ChatAndSmsDetailsBubbleActivity", "Selected Media Size: " + selectedMedia.size());
            Logger2.log("ChatAndSmsDetailsBubbleActivity", "Size before removal: " + selectedMedia.size());
            Map.Entry entry = (Map.Entry) selectedMedia.entrySet().iterator().next();
            MediaItem key = (MediaItem) entry.getKey();
            currentMedia = key;
            MediaViewHolder holder = (MediaViewHolder) mediaList.findViewHolderForAdapterPosition((Integer) entry.getValue());
            if (holder != null) {
                holder.selected = false;
                holder.background.setBackgroundColor(getResources().getColor(2131100558));
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
            selectedMedia.remove(key);
            Logger2.log("ChatAndSmsDetailsBubbleActivity", "Size after removal: " + selectedMedia.size());
            ContentResolver cr = getContentResolver();
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(cr.getType(key.uri));
            sendGalleryMedia(key.uri, key.path, ext);
            // With one item selected, sentCount 1 equals selectedCount 1, so the adapter's
            // selection is cleared and the counter reset.
            if (sentCount == selectedCount) {
                mediaAdapter.selectedItems.clear();
                sentCount = 1;
            }
        }
    }

    // Hides the header of own messages sent within a minute of the previous one
    @Override
    public final void hideRepeatedHeaders() {
        MessageAdapter messageAdapter = this.adapter;
        if (messageAdapter == null) {
            return;
        }
        for (int i = messageAdapter.items.size() - 2; i >= 0; i--) {
            RecyclerView.ViewHolder holder = messageList.findViewHolderForAdapterPosition(i);
            ChatMessage message = this.adapter.getMessage(i);
            if (holder != null && message != null) {
                int viewType = holder.getItemViewType();
                String from = message.fromUid;
                if (viewType != 0) {
                    if (viewType == 2 && from.contains(UserSession.getUser()) && isCloseInTime(message, i)) {
                        ((MediaMessageHolder) holder).itemView.findViewById(2131363282).setVisibility(View.GONE);
                    }
                } else if (from.contains(UserSession.getUser()) && isCloseInTime(message, i)) {
                    ((TextMessageHolder) holder).itemView.findViewById(2131363442).setVisibility(View.GONE);
                }
            }
        }
    }
}
