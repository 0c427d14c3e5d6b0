/*
 * Shows one chat or SMS conversation and sends media into it. onCreate reads the conversation id,
 * number and participants from the arguments into static fields and decides smsMode, which
 * onCreateView then needs for the adapter, the sender banner and the attachment controls.
 * onViewCreated sets screenStack, which onPause and onResume use. onResume restores or refetches
 * messages through MessageQueue, sets up the toolbar and clears this conversation's notifications.
 * Picked or captured media goes through sendMedia, which first adds a placeholder through
 * createMediaMessage and then hands the upload to an executor task; oversized videos are
 * compressed with FFmpeg first.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import recycler.ScrollListener;

import adapters.MediaAdapter;
import adapters.MediaMessageHolder;
import adapters.MediaSelectionListener;
import adapters.MediaViewHolder;
import adapters.MessageAdapter;
import adapters.TextMessageHolder;

import meetings.ConversationViewModel;

import androidx.core.content.ContextCompat;

import logging.Logger2;

import androidx.lifecycle.ViewModelProvider;

import media.VideoPlayer;

import callcenter.CallStateObserver;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import sheets.SheetStateCallback;

import app.chat.AgentClickListener;
import app.chat.CancelListener;
import app.chat.ChatActionTask;
import app.chat.DismissListener;
import app.chat.TaskRunnable;

import app.conference.ConferenceHelper;

import androidx.appcompat.app.AlertDialog;
import app.dialogs.DialogBuilder;
import app.dialogs.SmsNumberClickListener;

import app.session.Contact;
import app.session.PhoneNumber;
import app.session.UserSession;

import app.snackbar.SnackbarView;

import app.viewmodel.DatabaseViewModel;
import app.viewmodel.DualLiveDataViewModel;

import conference.ConferenceCall;
import conference.UserProfile;

import network.RequestCallback;

import app.snackbar.ActionClickListener;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import tasks.ChatRunnable;

import ffmpeg.FFmpegRunner;

import video.CompressionCallback;

import app.state.StateMapper;

import com.google.android.material.transition.MaterialSharedAxis;

import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;

import app.contacts.ContactUtils;

import media.PickedMedia;

import filters.NumberFilter;

import mappers.NumberMapper;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lanralin.snapmobileandroid.login.LoginFragment;
import com.lanralin.snapmobileandroid.objects.AddParticipantListener;
import com.lanralin.snapmobileandroid.objects.ChatActionListener;
import com.lanralin.snapmobileandroid.objects.ChatEventListener;
import com.lanralin.snapmobileandroid.objects.ChatMessage;
import com.lanralin.snapmobileandroid.objects.ChatSession;
import com.lanralin.snapmobileandroid.objects.ConnectionListener;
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
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;
import com.lanralin.snapmobileandroid.utilities.uicomponents.RichContentEditText;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.NavController.OnDestinationChangedListener;
import androidx.navigation.NavDestination;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.linphone.LinphoneActivity;

public class ChatAndSMSDetailsFragment extends Fragment implements MediaSelectionListener, ChatEventListener, ConnectionListener, MediaPreviewListener, ChatActionListener, ReadStatusListener, OnDestinationChangedListener, RequestCallback {

    private static final String Tag = "ChatAndSMSDetailsFrag";

    //region Variable Declarations
    public static final int max_server_media_bandwidth = !UserSession.instance.maxMmsSize.equals("") ? Integer.parseInt(UserSession.instance.maxMmsSize) : 2000000;
    /**
     * Byte limit for media outside SMS mode; a session bandwidth of 0 gives 20000000. The SMS
     * limit above comes from maxMmsSize, and an empty string gives 2000000. Both are static
     * finals, so they are read from UserSession.instance once, when the class is initialised, and
     * later session changes don't reach them.
     */
    public static final int max_media_bandwidth = (int) (UserSession.instance.bandwidth == 0 ? 20000000 : UserSession.instance.bandwidth);
    /**
     * Formatted participant list of the open conversation, shared statically. It is null when the
     * arguments carry no participants, and isGroup depends on that. onCreate sets it, and
     * onNewMessage replaces it when a participant is added, removed or leaves.
     */
    public static ArrayList<String> participants;
    /**
     * The "smsani" argument. formatParticipants puts it in place of the user's own entry, and
     * onCreateView uses it as fromNumber when no PhoneNumber is picked.
     */
    public static String smsAni;
    public String fromNumber; // Number the user sends from
    /**
     * Set by isCellularConversation in onCreate. It chooses the message type ("mms" or
     * "chat-media"), the size limit for videos and whether the sender banner is shown.
     */
    public boolean smsMode = false;
    public String fromUid;
    public Contact contact;
    /**
     * Static so that static helpers and findMediaHolder can reach the list of the visible
     * conversation.
     */
    public static RecyclerView messageRecycler;
    /**
     * Reset to 0 in onPause.
     */
    public static int lastMessageCount;
    /**
     * Size of the adapter after each update or upload.
     */
    public static int messageCount;
    public RichContentEditText messageInput;
    /**
     * Static id of the open conversation. scheduleChatRefresh requires it to be non-null and
     * non-empty, while refreshMessages skips only the empty string.
     */
    public static String conversationId;
    public static String contactNumber;
    /**
     * Set to this in onCreateView and again in onResume, so it points at the last instance to be
     * shown.
     */
    public static ChatAndSMSDetailsFragment activeFragment;
    public static String fallbackTitle;
    public static String fallbackSubtitle;
    public static int tintColor;
    public static MenuBadge menuBadge;
    /**
     * Cleared by the first call to updateMessages.
     */
    public static boolean firstLoad = true;
    /**
     * Holds the Base64 text of the last video sent. sendMedia doesn't send a video whose encoding
     * equals it, and a null value also stops the send.
     */
    public static String lastMediaPath = "";
    public Handler handler;
    /**
     * Posted to handler in onResume and removed in onPause, so the refresh runs only while the
     * screen is in the foreground.
     */
    public ChatRefreshTask refreshTask;
    public boolean isGroup;
    public boolean mediaPanelOpen = false;
    /**
     * Insertion-ordered map from a selected media item to its adapter position.
     * sendNextSelectedMedia always takes the first entry, so items go out in the order the adapter
     * put them in.
     */
    public LinkedHashMap<MediaItem, Integer> selectedMediaMap = new LinkedHashMap<>();
    public ImageView attachButton;
    /** attachButton and attachLayout, under the names the SMS number picker uses. */
    public ImageView attachImage;
    public RelativeLayout attachContainer;
    public View mediaPanel;
    public RecyclerView mediaRecycler;
    public TextView mediaCountView;
    public MessageAdapter messageAdapter;
    public MediaAdapter mediaAdapter;
    public MediaItem currentMedia;
    public String sessionName;
    /**
     * Media messages created on this device. showMediaPreview looks them up by uri, and
     * createMediaMessage skips adding one that contains() already finds.
     */
    public static final ArrayList<ChatMessage> pendingMessages = new ArrayList<>();
    /**
     * onResume refetches messages unless this is true or the screen was opened from a
     * notification.
     */
    public static boolean needsRefresh = false;
    public SnackbarView snackbar;
    /**
     * True between onResume and onPause; scheduleChatRefresh does nothing while it is false.
     */
    public static boolean isResumed = false;
    /**
     * Set by createImageFile and used as the message path when the camera returns with request
     * code 1.
     */
    public String cameraImagePath;
    /**
     * FileProvider uri handed to the camera as EXTRA_OUTPUT, so the captured photo is written to
     * cameraImagePath.
     */
    public Uri cameraUri;
    public ProgressBar loadingBar;
    public AlertDialog permissionDialog;
    public String pendingUploadName;
    public DatabaseViewModel viewModel;
    public ConversationViewModel videoViewModel;
    public ChatSession currentSession;
    public NavController screenStack;
    public NavDestination currentScreen;
    public RelativeLayout readOnlyBanner;
    public BottomSheetDialog bottomSheet;
    /**
     * Added to the bottom sheet behaviour only once, on the first preview, because the same sheet
     * is reused for every preview.
     */
    private SheetStateCallback sheetCallback;
    public boolean notificationsEnabled = true;
    public boolean inputDisabled;
    public RelativeLayout attachLayout;
    public SharedPreferences prefs;
    public File videoFile;
    public String displayNumber;
    /**
     * Compared with mediaTotal in sendNextSelectedMedia; when they are equal, the adapter's
     * selection is cleared and this goes back to 1.
     */
    public int mediaIndex = 1;
    /**
     * Size of the selection at its last change.
     */
    public int mediaTotal = 0;
    /**
     * The "is_sms" argument; when true, isCellularConversation returns true without any further
     * check.
     */
    public boolean isSmsArg = false;
    //endregion

    //region Helper Methods
    @Override
    public void onSelectionChanged(LinkedHashMap<MediaItem, Integer> holderMap) {
        // Takes the adapter's map as the current selection. The badge shows its size, so 3
        // selected items show "3"; INVISIBLE rather than GONE keeps the badge's space in the
        // layout.
        selectedMediaMap = holderMap;
        mediaTotal = holderMap.size();
        if (holderMap.size() > 0) {
            mediaCountView.setVisibility(View.VISIBLE);
            mediaCountView.setText("" + holderMap.size());
        } else {
            mediaCountView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Queues a ChatRunnable(2) on the shared executor only for a real conversation while the
     * fragment is resumed; otherwise it is a no-op. refreshMessages, updateMessages and
     * onNewMessage all call it.
     */
    public static void scheduleChatRefresh() {
        if (conversationId != null && !conversationId.equals("") && isResumed) {
            LinphoneActivity.sharedExecutor.submit(new ChatRunnable(2));
        }
    }

    /**
     * Fetches the messages of the current conversation
     */
    public static void refreshMessages(boolean scroll) {
        // Asks MessageQueue for this conversation's messages, passing the scroll flag along, and
        // then schedules the follow-up refresh. Only an empty id skips both.
        Logger2.log(Tag, "refreshMessages");
        if (!"".equals(conversationId)) {
            MessageQueue.getInstance().requestMessages(0, conversationId, scroll);
            scheduleChatRefresh();
        }
    }

    /**
     * Leads to the screen where participants can be ADDED to this conversation
     */
    public void navigateAddParticipants(int fragment) {
        // "participants" gets the list without the user's own entry, "already in convo" the full
        // list, and "SMS Group" the inverse of smsMode. screenStack must already be set by
        // onViewCreated.
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("participants", getOtherParticipants());
        bundle.putString("id", conversationId);
        bundle.putBoolean("SMS Group", !smsMode);
        bundle.putStringArrayList("already in convo", participants);
        Logger2.log(Tag, "addParticipants: clicked");
        screenStack.navigate(fragment, bundle);
    }

    public void setMediaPanelVisible(boolean visible) {
        // The transition has to begin on the parent before the visibility changes, otherwise the
        // panel appears or disappears without sliding. Showing and hiding both take 600 ms.
        Transition t = new Slide(Gravity.BOTTOM);
        t.setDuration(600);
        t.addTarget(mediaPanel);
        TransitionManager.beginDelayedTransition((ViewGroup) mediaPanel.getParent(), t);
        mediaPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Compresses the video at the given uri so that it fits the size limit for media messages
     *
     * @param uri The Uri of the video to compress
     */
    public void compressVideo(Uri uri) {
        // The uri stays registered in MediaGallery until sendVideo releases it.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // The retriever only checks that the uri can be opened and is released right away. The
        // output goes to a new file named by the "yyyyMMdd_HHmmss" pattern in the app's external
        // DCIM folder, so the name changes once per second. Failures while creating it are only
        // printed, and videoFile keeps whatever it held before.
        retriever.setDataSource(getContext(), uri);
        MediaGallery.getInstance().register(uri);
        String CompressedVideoPath = "";

        try {
            retriever.release();
            File dest = getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM);
            File folder = new File(dest.getAbsolutePath());

            if (!folder.exists()) {
                folder.mkdirs();
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String timestamp = sdf.format(new Date());
            videoFile = new File(folder, timestamp + ".mp4");
            videoFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String filePath = "";
        // FFmpeg takes a file path rather than a content uri, so the DATA column is queried for
        // the path. When the cursor has no row, filePath stays "" and that is what FFmpeg receives
        // as input.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContext().getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String videoFilePath = cursor.getString(columnIndex);
            filePath = cursor.getString(columnIndex);
            Logger2.log("Successful file query", videoFilePath);
        }
        cursor.close();

        CompressedVideoPath = videoFile.getPath();

        // "-fs" caps the output in bytes: 2000000 gives "2000000". The scale filter fixes the
        // height at 720 and rounds the width down to an even number, keeping the aspect ratio:
        // 16:9 gives 1280 and 4:3 gives 960.
        String compressCommand[] = {"-y", "-i", filePath, "-vcodec", "libx264", "-fs", (smsMode ? max_server_media_bandwidth : max_media_bandwidth) + "", "-vf", "scale=trunc(oh*a/2)*2:720", CompressedVideoPath};
        Logger2.log("Video compression", "Max size: " + (smsMode ? max_server_media_bandwidth : max_media_bandwidth));
        // The command and a CompressionCallback holding this fragment and the source uri are
        // handed to FFmpegRunner. Nothing is returned here; encodeVideo returns "" after this
        // call, so sendMedia sends nothing for the video at this point.
        FFmpegRunner.execute(compressCommand, new CompressionCallback(this, uri, 3));
    }

    /**
     * Checks if the user has the necessary permission to read from the devices storage, so that they can send media. If so, media panel will open
     */
    public static void checkImagePermission(ChatAndSMSDetailsFragment conversationFragment) {
        // Three outcomes. If the "image_permission" preference is not set, an explanation dialog
        // is shown, unless the login screen is visible. Otherwise an open panel is closed. If the
        // panel is closed, storage permission is requested when missing, with request code 55, or
        // the panel is opened when it is present. So the same call both opens and closes the
        // panel.
        if (!conversationFragment.prefs.getBoolean("image_permission", false)) {
            if (!LoginFragment.isVisible) {
                DialogBuilder builder = new DialogBuilder(conversationFragment.getActivity());
                builder.setTitle(2131952187);
                builder.setMessage(String.format(conversationFragment.getResources().getString(2131952185), conversationFragment.getResources().getString(2131951726)));
                builder.setPositiveButton(2131951947, new DialogClickListener(conversationFragment, 8));
                builder.setNegativeButton(2131951728, new DialogClickListener(conversationFragment, 7));
                builder.setCancelable(false);
                conversationFragment.permissionDialog = builder.show();
            }
        } else {
            if (conversationFragment.mediaPanelOpen == true) {
                conversationFragment.mediaPanelOpen = false;
                conversationFragment.setMediaPanelVisible(conversationFragment.mediaPanelOpen);
            } else if (conversationFragment.getContext() == null || !Logger2.hasStoragePermission(conversationFragment.getContext())) {
                Logger2.prepareStorageRequest((LinphoneActivity) conversationFragment.getActivity());
                Logger2.log(Tag, "Requesting READ_EXTERNAL_STORAGE permission");
                // Before Android 13 a single storage permission is requested; from 13 on, video
                // comes first and images second, which is the order onRequestPermissionsResult
                // checks for code 55.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    conversationFragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 55);
                } else {
                    conversationFragment.requestPermissions(new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES}, 55);
                }
            } else {
                conversationFragment.mediaPanelOpen = true;
                conversationFragment.setMediaPanelVisible(conversationFragment.mediaPanelOpen);
            }
        }
    }

    /**
     * Shows a dialog to pick the number the user sends from
     */
    public static void showSmsNumberPicker(ChatAndSMSDetailsFragment conversationFragment, View view) {
        // The banner text view comes from the root view passed in. Each number that passes
        // NumberFilter(1) goes through NumberMapper(10) into the adapter.
        TextView bannerTextView = (TextView) view.findViewById(2131363284);
        ArrayAdapter adapter = new ArrayAdapter<>(conversationFragment.getActivity(), android.R.layout.select_dialog_item);
        PhoneNumber.numbers.stream().filter(new NumberFilter(1)).map(new NumberMapper(10)).forEach(new AddToAdapterAction(0, adapter));
        View dialogView = conversationFragment.getActivity().getLayoutInflater().inflate(2131558603, null);
        ((Toolbar) dialogView.findViewById(2131363470)).setVisibility(View.GONE);
        ListView numberList = (ListView) dialogView.findViewById(2131362736);
        numberList.setAdapter(adapter);
        // When no number passes the filter, no dialog is shown at all. The click listener receives
        // the banner view and the dialog.
        if (adapter.getCount() != 0) {
            String title = conversationFragment.getString(2131952757).trim();
            DialogBuilder builder = new DialogBuilder(conversationFragment.getActivity());
            builder.setTitle(title);
            builder.setCancelable(true);
            builder.setCustomView(dialogView);
            AlertDialog dialog = builder.buildDialog();
            numberList.setOnItemClickListener(new SmsNumberClickListener(conversationFragment, bannerTextView, dialog, 2));
            dialog.show();
        }
    }

    /**
     * @param cancelledNumber The number, possibly with a domain
     * @return The number as a string to lookup and display in view
     */
    public static String formatContactNumber(String cancelledNumber) {
        // The domain is cut off only when the number is at least the domain length plus 10
        // characters long and contains '@'. With an 11-character domain the threshold is 21: a
        // 22-character "5551234567@" plus the domain gives "5551234567", while a 15-character
        // "101@" plus the domain is returned whole. null gives "".
        if (cancelledNumber == null)
            return "";
        String split;
        Logger2.log("ChatAndSMSDetailsFrag formatContactNumber orig number", cancelledNumber);
        int numberLength = cancelledNumber.length();
        int domainLength = UserSession.getDomain().length();
        int normalNumLength = 10;
        if (numberLength < domainLength + normalNumLength) {
            split = cancelledNumber;
            Logger2.log("ChatAndSMSDetailsFrag formatContactNumber", split);
        } else if (cancelledNumber.contains("@")) {
            split = cancelledNumber.substring(0, cancelledNumber.indexOf("@"));
            Logger2.log("ChatAndSMSDetailsFrag formatContactNumber", split);
        } else {
            split = cancelledNumber;
            Logger2.log("ChatAndSMSDetailsFrag formatContactNumber", split);
        }
        return split;
    }

    /**
     * Returns true on the first sender number found. In a group it looks in participants;
     * otherwise it compares with the contact's phone number. An empty set or no contact gives
     * false.
     */
    public static boolean containsParticipant(ChatAndSMSDetailsFragment conversationFragment, Set<String> senderNum) {
        for (String num : senderNum) {
            if (participants != null && !participants.isEmpty()) {
                if (participants.contains(num)) return true;
            } else if (conversationFragment.contact != null && num.equals(conversationFragment.contact.getPhoneNumber())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Formats the raw participant numbers, taking off the domain name, and creates the final list to be displayed
     *
     * @param participants This is the array of raw numbers to clean up
     */
    public static ArrayList formatParticipants(String sessionId, ArrayList<String> participants) {
        // Returns null rather than an empty list for null or empty input, which onCreate relies on
        // to set isGroup to false. Quotes are stripped from every entry. Without a sessionId the
        // raw numbers, with their domains, are kept. Otherwise, with user "100" and sessionId
        // "5550001111", ["100@d", "5551234567@d"] becomes ["5550001111", "5551234567"].
        if (participants == null || participants.isEmpty())
            return null;
        Logger2.log("OnChatClicked", participants.toString());
        ArrayList formattedNum = new ArrayList<>();
        if (sessionId == null) {
            // Add the *raw* participant number
            for (int i = 0; i < participants.size(); i++) {
                String number = participants.get(i).replaceAll("\"", "");
                formattedNum.add(number);
            }
        } else {
            for (int i = 0; i < participants.size(); i++) {
                String number = participants.get(i).replaceAll("\"", "");
                if (number.contains(UserSession.getUser())) {
                    formattedNum.add(sessionId);
                } else if (number.contains("@")) {
                    formattedNum.add(number.substring(0, number.indexOf("@")));
                } else {
                    formattedNum.add(number);
                }
            }
        }
        // remove(Object) drops only the first empty entry.
        if (formattedNum.contains(""))
            formattedNum.remove("");
        Logger2.log("FormatParticipants", formattedNum.toString());
        return formattedNum;
    }

    /**
     * Scales the bitmap down and applies its EXIF rotation, preventing OutOfMemoryErrors
     *
     * @param mediaPath The absolute path of the image to scale down
     */
    public static Bitmap loadScaledBitmap(String mediaPath) {
        // Fits the image inside 1224x1632 while keeping its ratio. A 2000x4000 image (ratio 0.5,
        // below 0.75) is scaled by 1632/4000 to 816x1632; a 4000x3000 image (ratio 1.33) is scaled
        // by 1224/4000 to 1224x918; an exact 0.75 ratio takes the full 1224x1632. Images already
        // inside the box keep their size. Because inJustDecodeBounds is false, this first decode
        // loads the whole bitmap.
        float maxHeight = 1632f;
        float maxWidth = 1224f;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(mediaPath, options);
        int actualHeight = bmp.getHeight();
        int actualWidth = bmp.getWidth();
        float imgRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;

        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }

        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            bmp = BitmapFactory.decodeFile(mediaPath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        Bitmap scaledBitmap = null;

        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // The ratios compare the target size with the decoded size, such as 816/2000 = 0.408. The
        // bitmap is drawn with its centre on the target's centre and scaled about that point, so
        // for a 2000-pixel width drawn from -592, x' = 408 + 0.408 * (x - 408) maps -592 to 0 and
        // 1408 to 816, which fills the target exactly.
        float ratiox = actualWidth / (float) options.outWidth;
        float ratioy = actualHeight / (float) options.outHeight;
        float middlex = actualWidth / 2.0f;
        float middley = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratiox, ratioy, middlex, middley);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middlex - bmp.getWidth() / 2, middley - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        try {
            ExifInterface exif = new ExifInterface(mediaPath);
            // A missing tag reads as 0, which leaves the image unrotated. 6, 3 and 8 are the EXIF
            // orientation values for 90, 180 and 270 degrees; any other value also leaves it as it
            // is.
            int orientationResult = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Log.d("EXIF", "Exif: " + orientationResult);

            Matrix matrix = new Matrix();
            if (orientationResult == 6) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientationResult);
            } else if (orientationResult == 3) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientationResult);
            } else if (orientationResult == 8) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientationResult);
            }

            // A 90 or 270 degree rotation swaps the sides, so 816x1632 comes out as 1632x816. An
            // IOException while reading EXIF returns the scaled bitmap without rotation.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException exception) {
            exception.printStackTrace();
        }

        return scaledBitmap;
    }

    /**
     * @return The ArrayList without the user's own number
     */
    public static ArrayList getOtherParticipants() {
        // Works on a copy, so the static list is not changed. toRemove is overwritten on each
        // match, so only the last entry containing the user name is removed. If nothing matches,
        // remove("") deletes an empty entry only if the list has one.
        Logger2.log("All participants", participants.toString());
        ArrayList other = new ArrayList(participants);
        String toRemove = "";
        for (String number : (ArrayList<String>) other) {
            if (number.contains(UserSession.getUser())) {
                toRemove = number;
            }
        }

        other.remove(toRemove);
        return other;
    }

    /**
     * This method checks if a given ANI is one of the user's own numbers
     *
     * @param ani The ANI to check
     * @return boolean of whether the ANI belongs to the user or not
     */
    public static boolean isUserNumber(String ani) {
        // Exact string comparison against each of the user's numbers; a null or empty number list
        // gives false.
        if (PhoneNumber.numbers != null && !PhoneNumber.numbers.isEmpty()) {
            for (PhoneNumber number : (ArrayList<PhoneNumber>) PhoneNumber.numbers) {
                if (number.number.equals(ani))
                    return true;
            }
        }
        return false;
    }

    /**
     * Checks if an extension is for an image format
     *
     * @param ext The extension
     */
    public static boolean isImageExtension(String ext) {
        // Lowercase exact match only, so "JPG" is false. "gif" is not listed; callers test for it
        // separately.
        return (ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("tiff") || ext.equals("tif"));
    }

    public File createImageFile() {
        // No file is created on disk here; the path is only built and kept in cameraImagePath for
        // onActivityResult.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timestamp = sdf.format(new Date());
        String imageFileName = "JPEG_" + timestamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM);
        File image = new File(storageDir, imageFileName + ".jpeg");
        cameraImagePath = image.getAbsolutePath();
        return image;
    }

    public void createMediaMessage(Uri uri, String absolutePath, String ext) {
        if (getContext() == null) return;
        // The placeholder type is "mms" in SMS mode and "chat-media" otherwise. A gif counts as an
        // image, and any extension that isn't an image counts as video, so "mp4" becomes a video.
        // The thumbnail is the file path for listed image extensions, but uri.getPath() for gifs
        // and videos. Without a context nothing is created.
        ChatMessage message = new ChatMessage(ContactUtils.currentTimestamp(getContext()), smsMode ? "mms" : "chat-media", "media", UserSession.getUserAtDomain(), fromNumber, conversationId, conversationId);
        Logger2.log("CreateNewMessageWithThumbnail", "Path: " + absolutePath + ", Mime type: " + ext);
        message.isGif = ext.contains("gif");
        message.isImage = isImageExtension(ext) || message.isGif;
        message.isVideo = !message.isImage;
        message.thumbnailPath = isImageExtension(ext) ? absolutePath : uri.getPath();
        message.mediaUri = uri;
        message.mediaExtension = ext;
        message.isMedia = true;
        if (!pendingMessages.contains(message))
            pendingMessages.add(message);
        // The message goes into the shared queue and the adapter at once, so it shows before its
        // upload finishes, and a ChatRefreshTask(2) follows on the shared executor.
        MessageQueue.messages.add(message);
        messageAdapter.addMessage(message);
        LinphoneActivity.sharedExecutor.submit(new ChatRefreshTask(this, 2));
    }

    /** Disables text input and shows the conversation as read only */
    public void disableInput() {
        // All steps share one try block, so an exception stops the rest while the earlier steps
        // stay done. The sender banner is hidden with GONE, and a toolbar menu item is hidden only
        // when the toolbar, its menu and the item all exist.
        try {
            inputDisabled = true;
            messageInput.setEnabled(false);
            readOnlyBanner.setVisibility(View.GONE);
            snackbar = SnackbarView.make(((LinphoneActivity) getActivity()).findViewById(2131363221), getString(2131951816), -2);
            snackbar.updateTimeout();
            LinphoneActivity temp = ((LinphoneActivity) getActivity());
            if (temp.toolbar != null && temp.toolbar.getMenu() != null) {
                MenuItem chatItem = temp.toolbar.getMenu().findItem(2131362853);
                if (chatItem != null)
                    chatItem.setVisible(false);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Scans from the last adapter position backwards. findViewHolderForAdapterPosition returns
     * null for rows that are not bound, so only visible media rows (view type 2) can match. The
     * range check holds only for i equal to the last index, so only a match in the last row sets
     * its media state to false. Returns null with no adapter, no uri or no match.
     */
    public MediaMessageHolder findMediaHolder(Uri imageUri) {
        if (messageAdapter != null && imageUri != null) {
            for (int i = messageAdapter.items.size() - 1; i >= 0; i--) {
                RecyclerView.ViewHolder iH = messageRecycler.findViewHolderForAdapterPosition(i);

                if (iH != null && iH.getItemViewType() == 2) {
                    MediaMessageHolder mH = (MediaMessageHolder) iH;

                    if (mH.mediaUri != null && mH.mediaUri.equals(imageUri)) {
                        ArrayList messages = messageAdapter.items;

                        if (i >= messages.size() - 1 && i < messages.size()) {
                            messageAdapter.mediaStates.put((ChatMessage) messages.get(i), Boolean.FALSE);
                        }
                        return mH;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the saved SMS number, or one of the user's numbers that is part of this conversation
     */
    public PhoneNumber pickSmsNumber() {
        // Starts from the saved index and falls back to 0 when it is out of range: a saved 5 with
        // two numbers gives index 0. If participants exist and don't include that number, the
        // first user number found among the participants is taken instead; in a group it must also
        // be SMS-capable and allowed by the session. If none qualifies, the saved number is kept.
        if (PhoneNumber.numbers == null || PhoneNumber.numbers.isEmpty()) return null;

        int i = SharedPreferencesUtility.getIntSafe(prefs, "Saved SMS Number");
        if (i < 0 || i >= PhoneNumber.numbers.size())
            i = 0;

        PhoneNumber number = (PhoneNumber) PhoneNumber.numbers.get(i);

        if (participants != null && !participants.contains(number.number)) {
            // Saved number isn't in this conversation, try to find a better match
            for (PhoneNumber number2 : (ArrayList<PhoneNumber>) PhoneNumber.numbers) {
                // && binds tighter than ||, so the number must be a participant and then either
                // the chat is not a group or both the capability and the permission checks pass.
                if (participants.contains(number2.number) && (!isGroup || number2.smsCapable && UserSession.instance.canMessageFrom(number2))) {
                    return number2;
                }
            }
        }

        return number;
    }

    /**
     * This method returns a string of all the numbers in the current conversation excluding the user's own number
     */
    public String buildExtensionList() {
        // In SMS mode every entry that isn't a user number is kept, and a 10-digit number gets a
        // leading "1", so "5551234567" becomes "15551234567". Otherwise entries containing the
        // user name or matching a user number are dropped.
        if (participants == null || participants.isEmpty())
            return "";
        ArrayList<String> peopleInConvo = new ArrayList<>();
        for (int i = 0; i < participants.size(); i++) {
            if (smsMode && !isUserNumber(participants.get(i))) {
                String toAdd = participants.get(i);
                if (toAdd.length() == 10) {
                    toAdd = "1" + toAdd;
                }
                peopleInConvo.add(toAdd);
            } else if (!participants.get(i).contains(UserSession.getUser()) && !isUserNumber(participants.get(i))) {
                peopleInConvo.add(participants.get(i));
            }
        }

        String people = "";
        for (int i = 0; i < peopleInConvo.size(); i++) {
            // Commas inside entries are removed and domains cut at '@'. Empty entries are skipped
            // together with their comma, so a trailing empty entry leaves a comma at the end:
            // ["5551234567", "5559876543", ""] outside SMS mode builds "5551234567,5559876543,".
            String participant = peopleInConvo.get(i).replaceAll(",", "");
            if (!participant.equals("")) {
                String toAdd = participant.contains("@") ? participant.substring(0, participant.indexOf("@")) : participant;
                people += toAdd;
                if (i <= peopleInConvo.size() - 2)
                    people += ",";
            }
        }

        // Removes that single trailing comma; the loop below then collapses any ",," into ",".
        if (!people.isEmpty() && people.charAt(people.length() - 1) == ',')
            people = people.substring(0, people.length() - 1);

        Logger2.log("Get Extensions", people);
        if (people.contains(",,")) {
            while (people.contains(",,")) {
                people = people.replaceFirst(",,", ",");
            }
        }
        return people;
    }

    /**
     * Builds a readable list of the names of the other participants
     */
    public String getParticipantNames(ArrayList<String> rawNames) {
        // A null list gives a fixed string. Otherwise the user's own address and numbers are
        // removed by exact match, and each remaining name loses its domain.
        if (rawNames == null)
            return "DigitalPhone";

        ArrayList<String> names = new ArrayList<>(rawNames);
        names.remove(UserSession.getUser() + "@" + UserSession.getDomain());

        if (PhoneNumber.numbers != null && !PhoneNumber.numbers.isEmpty()) {
            for (PhoneNumber number : (ArrayList<PhoneNumber>) PhoneNumber.numbers) {
                names.remove(number.number);
            }
        }

        Logger2.log("getParticipantNames", names.toString());
        String listOfNames = "";
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            int secondToLast = names.size() - 2; // Index of second to last name in list
            int last = names.size() - 1; // Index of very last name in list
            name = name.contains("@") ? name.substring(0, name.indexOf("@")) : name;

            // Each name is looked up as a contact, then again without its first character
            // ("15551234567" gives "5551234567"), and otherwise formatted as a number. Names are
            // joined with ", ", and a string resource surrounded by spaces goes before the last
            // one, so A, B, C become "A, B <word> C", two names become "A <word> B" and one name
            // stands alone.
            if (ContactLookup.findContact(name) != null) {
                if (i == secondToLast) {
                    listOfNames += ContactLookup.findContact(name).getFullName() + " " + getResources().getString(2131951696) + " ";
                } else if (i == last) {
                    listOfNames += ContactLookup.findContact(name).getFullName();
                } else {
                    listOfNames += ContactLookup.findContact(name).getFullName() + ", ";
                }
            } else if (name.length() > 0 && ContactLookup.findContact(name.substring(1)) != null) {
                if (i == secondToLast) {
                    listOfNames += ContactLookup.findContact(name.substring(1)).getFullName() + " " + getResources().getString(2131951696) + " ";
                } else if (i == last) {
                    listOfNames += ContactLookup.findContact(name.substring(1)).getFullName();
                } else {
                    listOfNames += ContactLookup.findContact(name.substring(1)).getFullName() + ", ";
                }
            } else {
                if (i == secondToLast) {
                    listOfNames += DisplayNameFormatter.format(name) + " " + getResources().getString(2131951696) + " ";
                } else if (i == last) {
                    listOfNames += DisplayNameFormatter.format(name);
                } else {
                    listOfNames += DisplayNameFormatter.format(name) + ", ";
                }
            }
        }

        return listOfNames;
    }

    /**
     * Group messages shown as coming from a group get the bold sender name, a middle dot and the
     * time. Media that MediaGallery reports as unavailable gets a fixed string resource instead of
     * the time, and everything else gets the formatted time only.
     */
    public Spanned formatChatText(ChatMessage message, boolean fromGroup) {
        String text = message.timestamp;
        if (isGroup && fromGroup)
            return Html.fromHtml("<b>" + MessageAdapter.senderDisplayName(getContext(), message.fromUid, message.senderName) + "</b> · " + ContactUtils.formatTimestamp(getContext(), text));
        else if (MediaGallery.getInstance().isUnavailable(message.mediaUri))
            return Html.fromHtml(getString(2131952094));
        else
            return Html.fromHtml(ContactUtils.formatTimestamp(getContext(), text));
    }
    //endregion

    //region Video Compression
    public String encodeVideo(Uri videoUri) {
        // The size comes from available() on a freshly opened stream and is compared with the
        // limit for the current mode: with the default 2000000-byte SMS limit, a 3 MB video goes
        // to compressVideo and "" is returned, while a 1.5 MB video is read whole and returned as
        // Base64 with line breaks (DEFAULT). Any exception also gives "".
        try {
            InputStream iStream = getContext().getContentResolver().openInputStream(videoUri);
            long inputSize = iStream.available();
            iStream.close();
            Logger2.log(Tag, "Uncompressed video size: " + inputSize + " bytes");
            if (smsMode && inputSize > max_server_media_bandwidth || !smsMode && inputSize > max_media_bandwidth) {
                compressVideo(videoUri);
            } else {
                iStream = getContext().getContentResolver().openInputStream(videoUri);
                byte[] inputData = TaskRunnable.readAll(iStream);
                iStream.close();
                return Base64.encodeToString(inputData, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    //endregion

    //region Bad Number and Error Handling
    public boolean isCellularConversation() {
        // Decided in order: the "is_sms" argument, then a known session with a non-empty
        // smsNumber, and then the contact number, or the first participant, after
        // formatContactNumber. The last test is true only for at least 10 characters without '@':
        // "5551234567" is true and "101" is false.
        boolean flaggedMMS = isSmsArg;
        if (flaggedMMS) {
            Logger2.log(Tag, "Conversation was flagged as cellular in arguments");
            return true;
        }
        ChatSession conversation = ChatSession.findSession(conversationId);
        if (conversation != null) {
            boolean hasExtension = conversation.smsNumber != null && !conversation.smsNumber.equals("");
            Logger2.log(Tag, "Found a ConversationsList object with chat ID " + conversationId + ", and is cellular returns " + hasExtension);
            return hasExtension;
        }

        if (participants == null) {
            String s = formatContactNumber(contactNumber);
            Logger2.log("Formatted contact group null", s);
            if (s.length() >= 10) {
                return !s.contains("@");
            } else {
                return false;
            }
        } else if (!participants.isEmpty()) {
            String s = formatContactNumber(participants.get(0));
            Logger2.log("Formatted contact group not null", s);
            if (s.length() >= 10) {
                return !s.contains("@");
            } else {
                return false;
            }
        } else {
            // An empty participant list falls through to false.
            Logger2.log(Tag, "Group participants is not null but empty, returning false for is cellular");
        }
        return false;
    }
    //endregion

    public void openScreen(String screen) {
        // Passes -1 and the screen name to the hosting activity; any exception, including a
        // different activity class, is only printed.
        try {
            ((LinphoneActivity) getActivity()).navigateTo(-1, screen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openCamera() {
        // Without camera permission it requests code 2 and returns; onRequestPermissionsResult
        // calls this again once the permission is granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Logger2.log(Tag, "Requesting CAMERA permission");
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            return;
        }

        if (mediaPanel != null) {
            setMediaPanelVisible(false);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = createImageFile();

        if (photoFile != null) {
            // The authority is the package name plus ".provider", which has to match a
            // FileProvider declared for that authority, or getUriForFile throws. Request code 1 is
            // the one onActivityResult treats as a camera result.
            cameraUri = FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".provider", photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * A null uri sends nothing.
     */
    public void sendMedia(Uri uri, String filePath, String ext) {
        if (uri == null) {
            return;
        } else {
            Logger2.log(Tag, "Gallery uri" + uri.getPath());
        }

        ContentResolver contentResolver = getContext().getContentResolver();
        // The resolver's MIME type is turned into an extension, for example "image/jpeg" into
        // "jpg", and it overrides the ext passed in; ext is used only when no type is known, and
        // if both are null nothing is sent.
        String mimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));

        if (mimeType != null) {
            ext = mimeType;
        } else if (ext == null) {
            return;
        }

        Logger2.log("Mime type", ext);
        // The placeholder is created before any upload starts, so it stays in the list even if an
        // exception below is caught and only printed.
        createMediaMessage(uri, filePath, ext);

        try {
            // Gifs go to TaskRunnable(9). Images with a listed extension go to ImageUploadTask
            // mode 0, and other image types such as "webp" go to mode 1. Everything else is
            // handled as video on this thread, through encodeVideo and sendVideo.
            if (ext.equals("gif")) {
                LinphoneActivity.chatExecutor.submit(new TaskRunnable(this, 9, uri));
            } else if (isImageExtension(ext) && contentResolver.getType(uri).contains("image")) {
                LinphoneActivity.chatExecutor.submit(new ImageUploadTask(ChatAndSMSDetailsFragment.this, uri, filePath, 0));
            } else if (!isImageExtension(ext) && contentResolver.getType(uri).contains("image")) {
                LinphoneActivity.chatExecutor.submit(new ImageUploadTask(ChatAndSMSDetailsFragment.this, uri, filePath, 1));
            } else {
                boolean notSameAsLast;
                String videoStr = encodeVideo(uri);
                if (videoStr != null && !videoStr.equals("")) {
                    // A null lastMediaPath also counts as "same", so nothing is sent in that case.
                    notSameAsLast = lastMediaPath != null && !lastMediaPath.equals(videoStr);
                    if (notSameAsLast) {
                        sendVideo(uri, videoStr, ext);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void sendVideo(Uri uri, String videoStr, String ext) {
        // Releases the uri that compressVideo registered with MediaGallery, and records the
        // encoding so that sendMedia won't send it again.
        MediaGallery.getInstance().release(uri);
        displayNumber = contactNumber;
        lastMediaPath = videoStr;

        // The display number loses its domain: "5551234567@d" becomes "5551234567".
        if (displayNumber.indexOf('@') > -1) {
            displayNumber = contactNumber.substring(0, contactNumber.indexOf('@'));
        }
        // Both branches send to the same recipients (the display number, or the extension list in
        // a group) through ChatActionTask(1). Outside SMS mode the sender is empty and the type is
        // "chat-media"; in SMS mode the sender is fromNumber and the type is "mms".
        if (!smsMode) {
            Logger2.log(Tag, "MMS participants " + (participants == null ? displayNumber : buildExtensionList()));
            String recipients = participants == null ? displayNumber : buildExtensionList();
            LinphoneActivity.chatExecutor.submit(new ChatActionTask(ChatAndSMSDetailsFragment.this, "", recipients, videoStr, conversationId, "chat-media", ext, uri, 1));
        } else {
            Logger2.log(Tag, "Number is cellular MMS participants " + (participants == null ? displayNumber : buildExtensionList()));
            String recipients = participants == null ? displayNumber : buildExtensionList();
            LinphoneActivity.chatExecutor.submit(new ChatActionTask(ChatAndSMSDetailsFragment.this, fromNumber, recipients, videoStr, conversationId, "mms", ext, uri, 1));
        }
    }

    /**
     * Sends the first of the selected media items and clears its selection
     */
    public void sendNextSelectedMedia() {
        // Takes the first selected item, restores its row's look when the row is bound (a row
        // scrolled off screen returns null and only the map changes), removes it from the
        // selection and sends it. The count badge is hidden at once.
        if (selectedMediaMap != null && !selectedMediaMap.isEmpty()) {
            mediaCountView.setVisibility(View.INVISIBLE);
            Logger2.log(Tag, "Selected Media Size: " + selectedMediaMap.size());
            Logger2.log(Tag, "Size before removal: " + selectedMediaMap.size());
            Map.Entry<MediaItem, Integer> entry = selectedMediaMap.entrySet().iterator().next();
            MediaItem media = entry.getKey();
            currentMedia = media;
            MediaViewHolder holder = (MediaViewHolder) mediaRecycler.findViewHolderForAdapterPosition(entry.getValue());
            if (holder != null) {
                holder.selected = false;
                int color = getResources().getColor(2131100558);
                holder.background.setBackgroundColor(color);
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
            selectedMediaMap.remove(media);
            Logger2.log(Tag, "Size after removal: " + selectedMediaMap.size());
            ContentResolver contentResolver = getContext().getContentResolver();
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(media.uri));
            sendMedia(media.uri, media.path, ext);
            if (mediaIndex == mediaTotal) {
                mediaAdapter.selectedItems.clear();
                mediaIndex = 1;
            }
        }
    }

    public void onMediaUploaded(ChatMessage message) {
        // A null message only hides the progress bar and updates messageCount.
        loadingBar.setVisibility(View.INVISIBLE);
        if (message != null) {
            messageAdapter.updateMessage(message);
        }
        messageCount = messageAdapter.items.size();
    }

    //region Adapter Interfaces
    @Override
    public void showMediaPreview(Uri mediaUri) {
        // Finds the pending message and the stored media item with the same uri. Either may remain
        // null, and both are passed to the sheet's click listeners as they are. Only the read of
        // store.items happens under the store's lock.
        ChatMessage messageToShare = null;
        for (ChatMessage message : pendingMessages) {
            if (message.mediaUri.equals(mediaUri)) {
                messageToShare = message;
                break;
            }
        }
        MediaGallery store = MediaGallery.getInstance();
        ArrayList storedItems;
        synchronized (store) {
            storedItems = (ArrayList) store.items;
        }
        MediaItem item = null;
        Iterator descendingIterator = storedItems.iterator();
        while (descendingIterator.hasNext()) {
            MediaItem checkItem = (MediaItem) descendingIterator.next();
            if (checkItem.uri.equals(mediaUri)) {
                item = checkItem;
                break;
            }
        }
        ChatMessage finalMessage = messageToShare;
        MediaItem finalItem = item;
        View sheetView = getLayoutInflater().inflate(2131558655, null);
        RelativeLayout addToMeetingBtn = sheetView.findViewById(2131362908);
        RelativeLayout addToChatBtn = sheetView.findViewById(2131362907);

        addToMeetingBtn.setOnClickListener(new AgentClickListener(this, finalMessage, finalItem, 8));
        addToChatBtn.setOnClickListener(new ActionClickListener(this, 8, finalMessage));

        // The same bottomSheet from onCreate is reused, so its content and listeners are replaced
        // on every preview, while the state callback is added only once.
        bottomSheet.setContentView(sheetView);
        bottomSheet.setOnCancelListener(new CancelListener(3, this));
        bottomSheet.setOnDismissListener(new DismissListener(2, this));
        if (sheetCallback == null) {
            sheetCallback = new SheetStateCallback(4, this);
            bottomSheet.getBehavior().addBottomSheetCallback(sheetCallback);
        }
        bottomSheet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bottomSheet.show();
    }

    /**
     * Handles the results of the camera and of the gallery picker
     *
     * @param requestCode - code to be associated with triggered event
     * @param resultCode  - code to be associated with triggered event
     * @param data        - data intent holding the picked media
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Anything but RESULT_OK is ignored. Request 1 is the camera: the photo is always treated
        // as "jpg", and a ChatRefreshTask(1) follows instead of sendMedia.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                createMediaMessage(cameraUri, cameraImagePath, "jpg");
                LinphoneActivity.chatExecutor.submit(new ChatRefreshTask(ChatAndSMSDetailsFragment.this, 1));
            } else if (requestCode == 0 && data != null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    Uri uri = data.getClipData().getItemAt(i).getUri();
                    if (uri != null) {
                        ContentResolver contentResolver = getContext().getContentResolver();
                        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
                        sendMedia(uri, uri.getPath(), ext);
                    }
                    try {
                        Thread.sleep(700);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == 0 && data != null && data.getData() != null) {
                Uri uri = data.getData();

                if (uri != null) {
                    ContentResolver contentResolver = getContext().getContentResolver();
                    String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
                    sendMedia(uri, uri.getPath(), ext);
                }
            }
        }
    }
    //endregion

    //region Lifecycle Methods - onCreate to onResume
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A "navigate_to" argument first navigates onward with the same arguments; the fields
        // below are still read from them afterwards.
        Logger2.log(Tag, "onCreate");
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().getString("navigate_to") != null) {
            String dest = getArguments().getString("navigate_to");

            switch (dest) {
                case "add_participant":
                    ((LinphoneActivity) requireActivity()).getScreenStack().navigate(2131362538, getArguments());
                    break;
                case "view_participants":
                    ((LinphoneActivity) requireActivity()).getScreenStack().navigate(2131362540, getArguments());
                    break;
            }
        }

        conversationId = getArguments().getString("id", null);
        contactNumber = getArguments().getString("number", null);
        fromUid = getArguments().getString("from_uid", null);
        // Notifications count as enabled only when "muted" is exactly "no"; a missing value gives
        // "" and so false.
        notificationsEnabled = getArguments().getString("muted", "").equals("no");
        smsAni = getArguments().getString("smsani");
        isSmsArg = getArguments().getBoolean("is_sms", false);
        // Reset so that the list from the last conversation doesn't carry over. A missing
        // "participants" argument makes split throw, which is caught, so the list stays null and
        // the chat is not a group; "a@d,b@d" gives two entries.
        participants = null;

        try {
            String participantsString = getArguments().getString("participants");
            Logger2.log(Tag, "Raw participants: " + participantsString);
            ArrayList<String> participantSet = new ArrayList<>(Arrays.asList(participantsString.split(",")));
            participants = formatParticipants(smsAni, participantSet);
        } catch (Exception e) {
            Logger2.log(Tag, "No group chat participants");
        }

        // Any non-empty list, even a single entry, makes this a group.
        isGroup = participants != null && !participants.isEmpty();
        sessionName = getArguments().getString("session_name");
        // prefs must be set here, before onCreateView, because pickSmsNumber and
        // checkImagePermission read it.
        prefs = getActivity().getSharedPreferences(getString(2131952933), Activity.MODE_PRIVATE);
        Logger2.log("ChatAndSMSDetailsFrag first contact number", contactNumber);
        bottomSheet = new BottomSheetDialog(getContext());
        if (participants != null)
            Logger2.log("Chat participants", participants.toString());
        Logger2.log("Is group chat", isGroup + "");
        ((LinphoneActivity) getActivity()).isGroupChat = isGroup;

        // ViewModel for live data observations
        viewModel = new ViewModelProvider(requireActivity()).get(DatabaseViewModel.class);
        // The view model is scoped to the activity, so it outlives this fragment; onResume reads
        // notificationsEnabled back from it when the same conversation is reopened.
        viewModel.notificationsEnabled = notificationsEnabled;
        viewModel.messageUpdates.observe(this, new CallStateObserver(this, 0));

        // With only a number, the session id is looked up from it and the contact is resolved.
        if (conversationId == null && contactNumber != null) {
            conversationId = ChatSession.getSessionIdForNumber(contactNumber);
            contact = ContactLookup.findContact(contactNumber);
        }

        // A matching session is marked "read" and supplies the number and contact. A null id
        // passes this check but matches no session.
        if (!"".equals(conversationId)) {
            for (int i = 0; i < ChatSession.sessions.size(); i++) {
                if (((ChatSession) ChatSession.sessions.get(i)).id.equals(conversationId)) {
                    currentSession = (ChatSession) ChatSession.sessions.get(i);
                    ((ChatSession) ChatSession.sessions.get(i)).status = "read";
                    contactNumber = currentSession.number;
                    contact = currentSession.contact;
                    Logger2.log("Contact number", contactNumber);
                    break;
                }
            }
        }
        Logger2.log("ChatAndSMSDetailsFrag orig number before formatting", contactNumber);
        // Runs after the session lookup, so a number taken from the session is stripped too.
        contactNumber = formatContactNumber(contactNumber);

        if (isGroup) {
            if (sessionName != null && !sessionName.equals("")) {
                Logger2.log("New sms group", "group chat name: " + sessionName);
            } else {
                Logger2.log("Get participant names", "onCreate");
                Logger2.log("New sms group", getParticipantNames(participants));
            }
        }

        // Stored in static fields for other classes to read.
        fallbackSubtitle = getString(2131952094);
        fallbackTitle = getString(2131952232);
        tintColor = ContextCompat.getColor(getContext(), 2131100523);

        menuBadge = new MenuBadge(getContext(), 2131231113);
        // Has to run after participants, contactNumber and isSmsArg are set, because
        // isCellularConversation reads all three.
        smsMode = isCellularConversation();

        if (getContext() != null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Logger2.refreshStorage(getActivity());
        }

        // Axis 0 is MaterialSharedAxis.X; entering moves forward and returning moves backward.
        MaterialSharedAxis slideUp = new MaterialSharedAxis(0, true);
        MaterialSharedAxis slideDown = new MaterialSharedAxis(0, false);
        setEnterTransition(slideUp);
        setReturnTransition(slideDown);

        DualLiveDataViewModel dualLiveDataViewModel = new ViewModelProvider(requireActivity()).get(DualLiveDataViewModel.class);
        dualLiveDataViewModel.loading.observe(this, new CallStateObserver(this, 1));
        dualLiveDataViewModel.error.observe(this, new CallStateObserver(this, 2));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.log(Tag, "onCreateView");
        // Needs onCreate to have run first: the adapter takes isGroup and smsMode, and
        // pickSmsNumber reads prefs and participants.
        activeFragment = this;

        // Inflate the layout for this fragment
        View view = inflater.inflate(2131558534, container, false);
        mediaRecycler = view.findViewById(2131363117);
        messageInput = (RichContentEditText) view.findViewById(2131362422);
        messageInput.setCallback(this);

        mediaCountView = view.findViewById(2131363034);
        attachButton = view.findViewById(2131361969);
        mediaPanel = view.findViewById(2131362903);
        attachLayout = view.findViewById(2131361970);
        attachImage = attachButton;
        attachContainer = attachLayout;
        loadingBar = view.findViewById(2131363164);

        // When media is disabled for the session, both the attach icon and its container are
        // hidden.
        if (!UserSession.instance.mediaEnabled) {
            Log.d("SMA-2092", "onCreateView: Hiding paperclip icon since User.user.mmsEnabled is " + UserSession.instance.mediaEnabled + " or because " +
                    "User.ApiVersionFortyOnePlus() is " + UserSession.isApiVersion41OrHigher() + " If any of those is false then we hide the " +
                    "paperclip icon");
            attachButton.setVisibility(View.GONE);
            attachLayout.setVisibility(View.GONE);
        }

        View galleryButton = view.findViewById(2131362709);
        View cameraButton = view.findViewById(2131362710);
        // Each button gets a ButtonClickListener with its own code, from 0 to 3; the start button
        // below gets 4.
        galleryButton.setOnClickListener(new ButtonClickListener(this, 0));
        cameraButton.setOnClickListener(new ButtonClickListener(this, 1));
        attachLayout.setOnClickListener(new ButtonClickListener(this, 2));
        attachButton.setOnClickListener(new ButtonClickListener(this, 3));

        messageAdapter = new MessageAdapter(new ArrayList<>(), getActivity(), this, this, this, isGroup, smsMode);
        messageRecycler = view.findViewById(2131362734);
        RecyclerView.LayoutManager rLayoutManager = new LinearLayoutManager(getContext());
        ((LinearLayoutManager) rLayoutManager).setStackFromEnd(true);
        messageRecycler.setLayoutManager(rLayoutManager);
        messageRecycler.setHasFixedSize(false);
        messageRecycler.setAdapter(messageAdapter);
        messageRecycler.addOnScrollListener(new ScrollListener(3, this));
        messageAdapter.notifyDataSetChanged();

        mediaAdapter = new MediaAdapter(this);
        // A horizontal grid with a span of 2 lays the media picker out in two rows that scroll
        // sideways.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2, LinearLayoutManager.HORIZONTAL, false);
        mediaRecycler.setLayoutManager(mLayoutManager);
        mediaRecycler.setHasFixedSize(true);
        mediaRecycler.setAdapter(mediaAdapter);
        readOnlyBanner = view.findViewById(2131362720);

        Button startConvoButton = view.findViewById(2131362035);
        startConvoButton.setOnClickListener(new ButtonClickListener(this, 4));

        ArrayList<PhoneNumber> allNumbers = PhoneNumber.numbers;
        // The sender is the picked number, or smsAni when no number is picked;
        // MessageQueue.activeAni gets the same value. With neither numbers nor smsAni, fromNumber
        // stays null and the banner is left as the layout has it.
        if (allNumbers != null && !allNumbers.isEmpty() || smsAni != null && !smsAni.isEmpty()) {
            PhoneNumber appropriateNumber = pickSmsNumber();
            fromNumber = appropriateNumber == null ? smsAni : appropriateNumber.number;
            MessageQueue.activeAni = fromNumber;
            String dispNum = contactNumber;

            if (dispNum.indexOf('@') > -1) {
                dispNum = contactNumber.substring(0, contactNumber.indexOf('@'));
            }

            // In SMS mode the banner shows the sending number, and a number without MMS capability
            // hides the attach controls.
            if (smsMode) {
                String bannerText = getString(2131952757) + " " + DisplayNameFormatter.format(fromNumber);
                readOnlyBanner.setVisibility(View.VISIBLE);
                TextView bannerTextView = view.findViewById(2131363284);
                bannerTextView.setPadding(0, 0, 40, 0);
                bannerTextView.setText(bannerText);
                smsMode = true;

                if (appropriateNumber != null) {
                    if (!appropriateNumber.mmsCapable) {
                        Log.d("SMA-2092", "onCreateView: Hiding paperclip icon since appropriateNumber.isMMSCapable() is " + appropriateNumber.mmsCapable);
                        attachButton.setVisibility(View.GONE);
                        attachLayout.setVisibility(View.GONE);
                    }
                }

                // The number picker is offered when, apart from the current sender, there is
                // another SMS-capable number, or the chat is not a group and the user has more
                // than one number. A one-to-one chat with two numbers gets it; a group whose only
                // number is the sender does not.
                if (allNumbers != null && !allNumbers.isEmpty() && (participants == null && allNumbers.size() > 1 || numberHasSmsCapability())) {
                    ImageView chooseNum = view.findViewById(2131362148);
                    ViewGroup.LayoutParams params = chooseNum.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    chooseNum.setLayoutParams(params);
                    // The banner, the arrow and the text all open the same picker, with codes 0, 1
                    // and 2.
                    readOnlyBanner.setOnClickListener(new SmsNumberPickerListener(this, view, 0));
                    chooseNum.setOnClickListener(new SmsNumberPickerListener(this, view, 1));
                    bannerTextView.setOnClickListener(new SmsNumberPickerListener(this, view, 2));
                }
            } else {
                readOnlyBanner.setVisibility(View.GONE);
            }
        }

        if (isGroup) {
            if (sessionName != null && !sessionName.equals("")) {
                Logger2.log("New sms group", "group chat name: " + sessionName);
            } else {
                Logger2.log("Get participant names", "onCreateView");
                Logger2.log("New sms group", getParticipantNames(participants));
            }
        }

        // Fetches the messages here only when the activity has not preloaded them.
        if (!LinphoneActivity.messagesPreloaded) {
            Logger2.log(Tag, "refreshMessages onCreateView");
            refreshMessages(true);
            LinphoneActivity.messagesPreloaded = false;
        }

        return view;
    }

    /**
     * Looks for any SMS-capable number other than the current sender. It iterates
     * PhoneNumber.numbers directly, so its only caller checks that the list is non-empty first.
     */
    private boolean numberHasSmsCapability() {
        for (PhoneNumber number : (ArrayList<PhoneNumber>) PhoneNumber.numbers) {
            if (number.number.equals(fromNumber)) continue;
            if (number.smsCapable) return true;
        }
        return false;
    }

    /**
     * Returns the first user number that contains a participant as a substring, trying
     * participants in order, so participant "5551234567" matches "15551234567". Returns null
     * without numbers or participants.
     */
    public static PhoneNumber findSmsNumber() {
        if (PhoneNumber.numbers == null || PhoneNumber.numbers.isEmpty())
            return null;

        if (participants == null || participants.isEmpty())
            return null;

        for (String participant : participants) {
            Logger2.log(Tag, "Looking for number for " + participant);
            for (PhoneNumber phoneNumber : (ArrayList<PhoneNumber>) PhoneNumber.numbers) {
                if (phoneNumber.number.contains(participant)) {
                    Logger2.log(Tag, "Found number " + phoneNumber.number + " for participant " + participant);
                    return phoneNumber;
                }
            }
        }

        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ConferenceHelper.getInstance();
        videoViewModel = new ViewModelProvider(requireActivity()).get(ConversationViewModel.class);
        // screenStack is set here and then used by navigateAddParticipants, onPause and onResume.
        screenStack = ((LinphoneActivity) requireActivity()).getScreenStack();

        if (screenStack.getCurrentBackStackEntry() != null) {
            NavBackStackEntry stackEntry = screenStack.getCurrentBackStackEntry();
            NavDestination destination = stackEntry.getDestination();
            stackEntry.getArguments();
            currentScreen = destination;
            // When the current destination has this id, the conference state observers are
            // removed.
            if (currentScreen.getId() == 2131363570) {
                videoViewModel.conferenceState.removeObservers(this);
            }
        }
        // Removed again in onPause. Added once currentScreen is known: the listener is told the current screen at once.
        screenStack.addOnDestinationChangedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The adapter's maps are saved so that onResume can restore them when the same
        // conversation is reopened.
        if (viewModel != null) {
            viewModel.textMessagesMap = messageAdapter.textMessagesMap;
            viewModel.mediaStates = messageAdapter.mediaStates;
        }

        // Matches the listener added in onResume and onViewCreated.
        screenStack.removeOnDestinationChangedListener(this);
        LinphoneActivity activity = ((LinphoneActivity) getActivity());
        // Which toolbar items are removed depends on whether the menu was built and whether it was
        // the group menu or the single-chat menu.
        if (activity.menuReady) {
            if (!activity.isGroupChat) {
                activity.toolbar.getMenu().removeItem(2131362143);
                activity.toolbar.getMenu().removeItem(2131362870);
                activity.toolbar.getMenu().removeItem(2131362871);
                activity.toolbar.getMenu().removeItem(2131362856);
            } else {
                activity.toolbar.getMenu().removeItem(2131362872);
                activity.toolbar.getMenu().removeItem(2131362853);
                activity.toolbar.getMenu().removeItem(2131362866);
                activity.toolbar.getMenu().removeItem(2131362868);
                activity.toolbar.getMenu().removeItem(2131362862);
            }
        } else {
            activity.toolbar.getMenu().removeItem(2131362994);
        }

        try {
            // Removed again in its own try block, since this item exists only in the single-chat
            // menu.
            activity.toolbar.getMenu().removeItem(2131362856);
        } catch (Exception e) {
            Logger2.e("LinphoneActivity", "Error in trying to remove delete conversation item");
            e.printStackTrace();
        }

        // Clears the navigation icon and listener, and resets menuReady so the next screen builds
        // its own menu.
        activity.toolbar.setNavigationIcon(null);
        activity.toolbar.setNavigationOnClickListener(null);
        activity.menuReady = false;
        setMediaPanelVisible(false);
        loadingBar.setVisibility(View.INVISIBLE);
        lastMessageCount = 0;

        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        // Stops the ChatRefreshTask posted in onResume.
        if (handler != null && refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }

        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }

        // From now on scheduleChatRefresh does nothing until the next onResume.
        isResumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty arrays, as from a cancelled request, are ignored.
        if (permissions.length == 0 || grantResults.length == 0)
            return;
        // Code 55 comes from checkImagePermission. Before Android 13 one storage permission is
        // checked; from 13 on, both media permissions must be granted in the requested order,
        // video then images. Anything else shows the error dialog with the "appname" placeholder
        // replaced.
        if (requestCode == 55) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger2.refreshStorage((LinphoneActivity) getActivity());
                } else {
                    showPermissionError(getString(2131952842), getString(2131952843).replaceAll("appname", "DigitalPhone"));
                }
            } else if (permissions[0].equals(Manifest.permission.READ_MEDIA_VIDEO) && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && permissions[1].equals(Manifest.permission.READ_MEDIA_IMAGES) && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Logger2.refreshStorage((LinphoneActivity) getActivity());
            } else {
                showPermissionError(getString(2131952842), getString(2131952843).replaceAll("appname", "DigitalPhone"));
            }
        } else if (requestCode == 2) {
            if (permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                showPermissionError(getString(2131951812), getString(2131951813).replaceAll("appname", "DigitalPhone"));
            }
        }
    }

    @Override
    public void onResume() {
        Logger2.log(Tag, "onResume");
        activeFragment = this;
        Intent data = getActivity().getIntent();

        // The sender is picked again because the saved number may have changed while the screen
        // was away; in SMS mode a number without MMS capability hides the attach controls.
        PhoneNumber appropriateNumber = pickSmsNumber();
        if (appropriateNumber != null) {
            fromNumber = appropriateNumber.number;
            if (smsMode && !appropriateNumber.mmsCapable) {
                Log.d("ChatAndSMSDetailsFrag", "onResume:  Hiding paperclip icon since User.user.mmsEnabled is " + UserSession.instance.mediaEnabled + " or " +
                        "because User.ApiVersionFortyOnePlus() is " + UserSession.isApiVersion41OrHigher() + " If any of those is false then we hide the" +
                        " paperclip icon");
                attachButton.setVisibility(View.GONE);
                attachLayout.setVisibility(View.GONE);
            }
        }

        if (viewModel != null) {
            Logger2.log("ConversationSession IDs", "Current: " + conversationId + ", Saved: " + viewModel.savedConversationId);

            // For the same conversation as last time, the shared MessageQueue list and the saved
            // maps are shown again without a fetch. Any other conversation clears the adapter,
            // records its id and fetches.
            if (viewModel.savedConversationId != null && viewModel.savedConversationId.equals(conversationId)) {
                Logger2.log("Messages retrieved from ViewModel", "true");
                messageAdapter.setMessages(MessageQueue.messages, false);
                messageAdapter.textMessagesMap = viewModel.textMessagesMap;
                messageAdapter.mediaStates = viewModel.mediaStates;
                notificationsEnabled = viewModel.notificationsEnabled;
            } else {
                viewModel.savedConversationId = conversationId;
                Logger2.log("Adapter cleared", "true");
                messageAdapter.clearItems();
                refreshMessages(true);
            }

        }

        // Counts as opened from a notification when the intent names the chat tab and the session
        // id it carries has stored notification ids; that id is not compared with conversationId.
        boolean openedFromNotification = false;
        if (data != null) {
            Bundle bundle = data.getExtras();

            if (bundle != null && bundle.getString("starting_screen") != null && bundle.getString("starting_screen").equals("chat_tab")) {
                String sId = bundle.getString("session_id");

                if (sId != null && !sId.equals("") && getContext() != null) {
                    Map<String, ArrayList<Integer>> snapMap = CallEventLogger.loadNotificationMap(getContext());
                    if (snapMap != null) {
                        ArrayList<Integer> possibleMatchIds = snapMap.get(sId);
                        openedFromNotification = possibleMatchIds != null && !possibleMatchIds.isEmpty();
                    }
                }
            }
        }

        // Runs whenever needsRefresh is false as well, even though the log line mentions
        // notifications. No ChatRunnable is scheduled by these calls, because isResumed is set to
        // true only at the end of onResume.
        if (openedFromNotification || !needsRefresh) {
            Logger2.log("ChatAndSMSDetailsFragment", "Arriving on chat screen from notification click, refreshing");
            refreshMessages(true);
        }

        // All toolbar setup shares one try block, so a failure skips the rest of it, including the
        // read-only check, while the notification cleanup below still runs.
        try {
            ((LinphoneActivity) getActivity()).getSupportActionBar().show();
            ((LinphoneActivity) getActivity()).refreshToolbar();
            ((LinphoneActivity) getActivity()).resetNavigation();
            ((LinphoneActivity) getActivity()).hideMenuItems();
            Logger2.log("Is group chat onResume", isGroup + "");

            // A one-to-one chat uses the contact's display name, or else the formatted number. A
            // group uses the session name, or else the joined participant names.
            if (!isGroup) {
                updateChatContact();
                if (contact != null && contact.getDisplayName(getContext()) != null) {
                    ((LinphoneActivity) getActivity()).setToolbarTitle(contact.getDisplayName(getContext()));
                    ((LinphoneActivity) getActivity()).setToolbarSubtitle(contact.getDisplayName(getContext()));
                    ((LinphoneActivity) getActivity()).getSupportActionBar().setTitle(contact.getDisplayName(getContext()));
                } else {
                    Logger2.log("Setting to contact number", "onResume");
                    ((LinphoneActivity) getActivity()).setToolbarTitle(DisplayNameFormatter.format(contactNumber));
                    ((LinphoneActivity) getActivity()).setToolbarSubtitle(DisplayNameFormatter.format(contactNumber));
                    ((LinphoneActivity) getActivity()).getSupportActionBar().setTitle(DisplayNameFormatter.format(contactNumber));
                }

                ((LinphoneActivity) getActivity()).setConversationInfo(fromUid, notificationsEnabled, false);
                ((LinphoneActivity) getActivity()).setContactMenuVisible(contact != null);
                ((LinphoneActivity) getActivity()).showChatMenu();
            } else {
                if (sessionName != null && !sessionName.equals("")) {
                    ((LinphoneActivity) getActivity()).setToolbarTitle(sessionName);
                } else {
                    Logger2.log("Get participant names", "onResume");
                    ((LinphoneActivity) getActivity()).setToolbarTitle(getParticipantNames(participants));
                    ((LinphoneActivity) getActivity()).getSupportActionBar().setTitle(getParticipantNames(participants));
                }

                ((LinphoneActivity) getActivity()).showGroupMenu();
                ((LinphoneActivity) getActivity()).setCallOptionsVisible(isCellularConversation());
                ((LinphoneActivity) getActivity()).setConversationInfo(fromUid, notificationsEnabled, true);
            }

            PhoneNumber smsNumber = findSmsNumber();
            Logger2.log(Tag, "Found SMS Number: " + (smsNumber != null ? smsNumber.number : "null"));
            // An SMS group becomes read only when no user number matches a participant, or the
            // match can't send SMS, or the session forbids messaging from it.
            if (smsMode && isGroup && (smsNumber == null || !smsNumber.smsCapable || !UserSession.instance.canMessageFrom(smsNumber))) {
                Logger2.log(Tag, "Disabling conversation as read only");
                disableInput();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Cancels every stored notification id of this conversation, then stores null for it (the
        // key stays) and saves the map. The per-session map of the messaging service is cleared
        // the same way.
        if (conversationId != null && getContext() != null) {
            Map<String, ArrayList<Integer>> snapMap = CallEventLogger.loadNotificationMap(getContext());

            if (snapMap != null) {
                Logger2.log("Serialized notification map", snapMap.toString());
                ArrayList<Integer> messageIds = snapMap.get(conversationId);
                if (messageIds != null && !messageIds.isEmpty()) {
                    Logger2.log("Message IDs for chat", messageIds.toString());
                    NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

                    for (int messageId : messageIds) {
                        manager.cancel(messageId);
                    }
                }
                snapMap.put(conversationId, null);
                CallEventLogger.saveNotificationMap(getContext(), snapMap);
            }
            MyFirebaseMessagingService.notificationsBySession.put(conversationId, null);
        }

        // A new Handler is created on each resume, and the ChatRefreshTask(0) is kept in
        // refreshTask so that onPause can remove it.
        handler = new Handler();
        handler.post(refreshTask = new ChatRefreshTask(this, 0));
        // Removing before adding keeps a single registration; NavController calls a newly added
        // listener at once with the current destination.
        screenStack.removeOnDestinationChangedListener(this);
        screenStack.addOnDestinationChangedListener(this);

        // Scrolls to the saved position only when it still falls inside the message list;
        // updateMessages sets it to the last index.
        if (viewModel != null && viewModel.lastPosition >= 0 && viewModel.lastPosition < MessageQueue.messages.size()) {
            messageRecycler.scrollToPosition(viewModel.lastPosition);
        }

        isResumed = true;
        super.onResume();
    }
    //endregion

    //region Network and Conference Observers

    /**
     * Shows the messages of the current conversation in the adapter
     */
    public void updateMessages(boolean scroll) {
        // viewModel must be set, since lastPosition is written below. firstLoad is cleared on the
        // first call, or whenever the adapter and MessageQueue counts differ.
        scheduleChatRefresh();
        messageAdapter.setMessages(MessageQueue.messages, scroll);
        messageCount = messageAdapter.items.size();
        Logger2.log(Tag, MessageQueue.messages.size() + " messages received.");
        int positionStart = messageAdapter.items.size();
        int itemCount = MessageQueue.messages.size();
        viewModel.lastPosition = MessageQueue.messages.size() - 1;

        if (positionStart != itemCount || firstLoad) {
            try {
                firstLoad = false;
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }

        // Scrolls to the last index of the shared list.
        if (scroll)
            messageRecycler.scrollToPosition(MessageQueue.messages.size() - 1);
    }

    /**
     * Request failures are ignored.
     */
    @Override
    public void onFailure(VolleyError error, int requestId) {
    }

    /**
     * Shows a dialog explaining a missing permission, with a button leading to the settings
     *
     * @param title Title of the alert dialog
     * @param message Message explaining what caused the error
     */
    public void showPermissionError(String title, String message) {
        // Nothing is shown without a context. The positive button uses DialogClickListener(3) and
        // the negative button DialogClickListener(2).
        if (getContext() == null)
            return;
        DialogBuilder builder = new DialogBuilder(getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(2131952886), new DialogClickListener(this, 3));
        builder.setNegativeButton(getString(2131951814), new DialogClickListener(this, 2));
        builder.setCancelable(true);
        builder.show();
    }
    //endregion

    //region Stack Listener
    @Override
    public void onResponse(String response, int responseCode) {
        // Acts only when StateMapper maps the response code to 1. The room id is the text after
        // the last "/" of the room URL, so a URL ending in "/abc123" gives "abc123", and it is
        // opened with the user's host id and login token key.
        if (StateMapper.ordinal(responseCode) == 1) {
            ConferenceCall publicConf = (ConferenceCall) new Gson().fromJson(response, new ConferenceCallTypeToken().getType());
            UserProfile myProfile = CallEventLogger.getUserProfile(requireContext());
            Context context = requireContext();
            String link = publicConf.getRoomUrl();
            ConferenceHelper.openConferenceInBrowser(context, 1, link.substring(link.lastIndexOf("/") + 1), publicConf.getServiceDomain(), myProfile.getHostId().toString(), myProfile.getLoginTokenPublicKey());
        }
    }

    @Override
    public void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
        // Only this destination id is handled; reaching it opens the add-participants screen.
        switch (destination.getId()) {
            case 2131363570:
                navigateAddParticipants(2131362550);
                break;
        }
    }
    //endregion

    //region Contact Interface Methods

    public void onNewMessage(ChatMessage message) {
        // A refresh is scheduled for every message. Participant-change notifications and the
        // user's own chat, SMS and media messages are then ignored.
        scheduleChatRefresh();

        if (!message.type.equals("chat-participant-remove-notification") &&
                !message.type.equals("chat-participant-add-notification") &&
                !(message.type.equals("chat") && message.fromUid.contains(UserSession.getUser())) &&
                !(message.type.equals("sms") && message.fromUid.contains(UserSession.getUser())) &&
                !(message.type.equals("chat-media") && message.fromUid.contains(UserSession.getUser())) &&
                !(message.type.equals("mms") && message.fromUid.contains(UserSession.getUser())))
        {
            // Participant changes replace the static list with the participants the message
            // carries.
            if (message.type.equals("chat-participant-remove") || message.type.equals("chat-participant-add") || message.type.equals("chat-participant-leave"))
                participants = formatParticipants(smsAni, message.participants);

            // Incoming text triggers a full fetch; anything else, such as incoming media or a
            // participant change, is appended directly and logged as event 7.
            if ((message.type.equals("chat") || message.type.equals("sms")) && !message.fromUid.contains(UserSession.getUser())) {
                Logger2.log(Tag, "refreshMessages updateAdapter");
                refreshMessages(true);
            } else {
                Logger2.log("On add adapter image", message.thumbnailPath);
                MessageQueue.messages.add(message);
                messageAdapter.addMessage(message);
                CallEventLogger.logEvent(7, getContext());
            }
        }
    }
    //endregion

    //region Administrative Methods
    public void updateChatContact() {
        // An empty number keeps the current contact. A short number such as "101@d" keeps its
        // domain after formatContactNumber, so the part before '@' is looked up.
        String info = formatContactNumber(contactNumber);
        Logger2.log(Tag, "updateChatContact: Number received " + info + ", original number: " + contactNumber);
        if (info.length() == 0)
            return;
        if (info.contains("@")) {
            String lhs = info.substring(0, info.indexOf("@"));
            contact = ContactLookup.findContact(lhs);
        } else {
            contact = ContactLookup.findContact(info);
        }
    }
    //endregion

    @Override
    public void hideRepeatedHeaders() {
        // Starts at the second-to-last row, so the newest message keeps its header. Only bound
        // rows are visited, and only the user's own messages sent within a minute of the message
        // before have a header view hidden: in text rows (type 0) and media rows (type 2).
        if (messageAdapter == null)
            return;

        int size = messageAdapter.items.size();

        for (int i = size - 2; i >= 0; i--) {
            RecyclerView.ViewHolder iH = messageRecycler.findViewHolderForAdapterPosition(i);
            ChatMessage msg = messageAdapter.getMessage(i);

            if (iH != null && msg != null) {
                switch (iH.getItemViewType()) {
                    case 0:
                        if (msg.fromUid.contains(UserSession.getUser()) && isWithinMinute(msg, i))
                            ((TextMessageHolder) iH).itemView.findViewById(2131363442).setVisibility(View.GONE);
                        break;

                    case 2:
                        if (msg.fromUid.contains(UserSession.getUser()) && isWithinMinute(msg, i))
                            ((MediaMessageHolder) iH).itemView.findViewById(2131363282).setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    public boolean isWithinMinute(ChatMessage message, int index) {
        // Index 0 has no previous message and gives false. Both timestamps are parsed as GMT
        // "yyyy-MM-dd HH:mm:ss": 12:00:59 after 12:00:10 is 49000 ms and true, while 12:01:10
        // after 12:00:10 is 60000 ms and false. A negative difference also counts as true, and a
        // parse failure gives false.
        if (index <= 0)
            return false;

        ChatMessage prevMessage = messageAdapter.getMessage(index - 1);
        SimpleDateFormat foo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        foo.setTimeZone(TimeZone.getTimeZone("GMT"));
        String dateStr1 = message.timestamp;
        String dateStr2 = prevMessage.timestamp;
        try {
            Date date1 = foo.parse(dateStr1);
            Date date2 = foo.parse(dateStr2);
            long millis = date1.getTime() - date2.getTime();
            return millis < 60000L;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    @Override
    public void onMediaPicked(PickedMedia picked) {
        ((VideoPlayer) picked.player).requestPermission();
        // The extension is worked out here, and sendMedia works it out again from the resolver.
        Uri uri = picked.getUri();

        ContentResolver cR = getContext().getContentResolver();
        String type = MimeTypeMap.getSingleton().getExtensionFromMimeType(cR.getType(uri));
        sendMedia(uri, uri.getPath(), type);
    }

    /**
     * Raw network responses are ignored; onResponse handles the string responses.
     */
    @Override
    public void onNetworkResponse(NetworkResponse response, int requestId) {
    }

}
