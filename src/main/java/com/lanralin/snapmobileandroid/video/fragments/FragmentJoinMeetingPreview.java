/*
 * Bottom sheet shown before joining a video meeting. It reads the meeting from its arguments,
 * inflates the preview layout and shows the user's avatar or initials. It also wires camera,
 * speaker and audio-route buttons, whose look the update methods redraw from the cameraEnabled,
 * speakerEnabled and audioRoute fields. The route handlers change audioRoute and refresh its
 * button; the headset choice is gated by an earpiece probe and a screen-size check. A background
 * HandlerThread is created in onResume and torn down in onPause, so the handler exists only while
 * the fragment is resumed.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import logging.Logger2;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.transition.MaterialSharedAxis;

import app.ui.DialogShowListener;
import com.lanralin.snapmobileandroid.fragments.FocusChangeListener;
import com.lanralin.snapmobileandroid.fragments.ImageLoadListener;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanralin.snapmobileandroid.utilities.AvatarLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import app.session.UserSession;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.linphone.LinphoneActivity;
import org.linphone.receivers.BluetoothManager;

import videomodels.VideoMeeting;

import app.contacts.ContactUtils;

public class FragmentJoinMeetingPreview extends BottomSheetDialogFragment {
    /**
     * Value of audioRoute that clickedBluetooth assigns and that updateAudioRouteButton matches in
     * its case 0.
     */
    public static final int BLUETOOTH_ROUTE = 0;

    static {
        SparseIntArray orientations = new SparseIntArray();
        orientations.append(0, 90);
        orientations.append(1, 0);
        orientations.append(2, 270);
        orientations.append(3, 180);
    }

    /**
     * Widget references are filled in onCreateView and stay null until then, so the update methods
     * must not run before the view is created.
     */
    public View view;
    public CircleImageView avatar;
    public TextureView preview;
    public RelativeLayout previewContainer;
    public TextView userInfo;
    public FloatingActionButton camera;
    public FloatingActionButton audioRouteButton;
    public FloatingActionButton speaker;
    public TextView cameraTxt;
    public TextView audioRouteTxt;
    public TextView speakerTxt;
    public Button joinButton;

    /**
     * Set from the arguments in onCreate; onCreateView calls getName on it without a null check,
     * so the "video_meeting" argument must be supplied.
     */
    public VideoMeeting meeting;
    public CameraDevice cameraDevice;
    public CaptureRequest.Builder requestBuilder;
    public CameraCaptureSession cameraSession;
    public Size imageDimension;


    public final CameraStateListener mStateCallback = new CameraStateListener(this);

    public final boolean enabledAtStart = true;
    /**
     * Both flags start false, so the first updateSpeakerButton and updateCameraButton calls draw
     * the off state.
     */
    public boolean speakerEnabled = false;
    public boolean cameraEnabled = false;

    /**
     * Cache for isEarpieceAvailable: null means not yet probed, and after the first call it keeps
     * that result, including a false from a failed probe, for the rest of this fragment's life.
     */
    public Boolean earpieceAvailable = null;
    public BottomSheetDialog routeSheetDialog;
    // 0 = bluetooth, 1 = speaker, 2 = headset
    public int audioRoute = !BluetoothManager.getInstance().isBluetoothConnected() ? 1 : 0;

    /**
     * Created in onResume and nulled in onPause, so they are usable only between those two calls.
     */
    public Handler mBackgroundHandler;
    public HandlerThread mBackgroundThread;

    /**
     * Scans every camera id and keeps the last one whose lens faces front. With no front camera
     * the initial result is returned unchanged, while a CameraAccessException returns null, so
     * callers see two different no-camera results.
     */
    public static String getFrontFacingCamera(CameraManager manager) {
        String result = "";
        try {
            for (String camera : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(camera);

                if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT) {
                    // Keeps the last front-facing camera found
                    Logger2.debug("FragmentJoinMeetingPreview", "getFrontFacingCamera: " + camera);
                    result = camera;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogShowListener(this, 12));
        return dialog;

    }
    /**
     * @return true if this device is a tablet
     */
    public final boolean isTablet() {
        // The cast requires the host activity to be a LinphoneActivity; otherwise it throws.
        Display display = ((LinphoneActivity) requireActivity()).getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Size per axis is pixels divided by dpi. For example, 1200 x 1920 px at 240 dpi gives 5 x
        // 8 inches, a diagonal of about 9.43, which passes the 7.8 threshold.
        float yInches = displayMetrics.heightPixels / displayMetrics.ydpi;
        float xInches = displayMetrics.widthPixels / displayMetrics.xdpi;
        double diagonalInches = Math.sqrt(Math.pow(xInches, 2) + Math.pow(yInches, 2));
        return diagonalInches >= 7.8;
    }

    /**
     * Looks up getDevicesForStream and DEVICE_OUT_EARPIECE by reflection, asks which devices the
     * voice-call stream routes to, and caches the answer in earpieceAvailable.
     */
    public final boolean isEarpieceAvailable() {
        AudioManager audioManager = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
        if (earpieceAvailable != null) {
            return earpieceAvailable;
        }
        try {
            Method getRoutes = AudioManager.class.getMethod("getDevicesForStream", int.class);
            Field earpiece = AudioManager.class.getField("DEVICE_OUT_EARPIECE");
            int earpieceValue = earpiece.getInt(null);

            int routes = (int) getRoutes.invoke(audioManager, AudioManager.STREAM_VOICE_CALL);
            // True only when every bit of the earpiece value is set in routes, whatever other
            // route bits are also set.
            if ((routes & earpieceValue) == earpieceValue) {
                earpieceAvailable = true;
            } else {
                earpieceAvailable = false;
            }
        } catch (Throwable t) {
            // Any Throwable, such as the method or field not being found, is cached as false.
            earpieceAvailable = false;
        }
        return earpieceAvailable;
    }

    public final void updateAudioRouteButton() {
        int routeIconId;
        String audioText;
        // Case 1 shares its branch with default, so any audioRoute other than 0 or 2 is drawn as
        // the speaker route.
        switch (audioRoute) {
            case 1:
            default:
                routeIconId = 2131231277;
                audioText = getString(2131952817);
                break;
            case 2:
                routeIconId = 2131231068;
                audioText = getString(2131951923);
                break;
            case 0:
                routeIconId = 2131231240;
                audioText = getString(2131951749);
                break;
        }

        Context context = requireContext();
        Drawable routeIcon = ContextCompat.getDrawable(context, routeIconId);
        // getDrawable can return null; then the old icon stays, but the label and tint are still
        // updated.
        if (routeIcon != null) {
            routeIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            audioRouteButton.setImageDrawable(routeIcon);
        }
        audioRouteTxt.setText(audioText);
        // The background tint is the same for every route, unlike the on/off tints of the speaker
        // and camera buttons.
        audioRouteButton.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), 2131099691));
    }

    public final void updateSpeakerButton() {
        // Icon, label, icon colour and background tint all follow speakerEnabled: white on one
        // tint when on, red on another tint when off.
        int iconId = speakerEnabled ? 2131231138 : 2131231137;
        String text = getString(speakerEnabled ? 2131952353 : 2131952352);

        Context context = requireContext();
        Drawable speakerIcon = ContextCompat.getDrawable(context, iconId);
        if (speakerIcon != null) {
            speakerIcon.setColorFilter(speakerEnabled ? Color.WHITE : Color.RED, PorterDuff.Mode.SRC_ATOP);
            speaker.setImageDrawable(speakerIcon);
        }
        speakerTxt.setText(text);
        speaker.setBackgroundTintList(speakerEnabled ? ContextCompat.getColorStateList(requireContext(), 2131099691) : ContextCompat.getColorStateList(requireContext(), 2131100558));
    }

    public final void updateCameraButton() {
        // Same scheme as updateSpeakerButton, driven by cameraEnabled.
        int iconId = cameraEnabled ? 2131231273 : 2131231271;
        String text = getString(cameraEnabled ? 2131952948 : 2131952947);

        Context context = requireContext();
        Drawable cameraIcon = ContextCompat.getDrawable(context, iconId);
        if (cameraIcon != null) {
            cameraIcon.setColorFilter(cameraEnabled ? Color.WHITE : Color.RED, PorterDuff.Mode.SRC_ATOP);
            camera.setImageDrawable(cameraIcon);
        }

        cameraTxt.setText(text);
        camera.setBackgroundTintList(cameraEnabled ? ContextCompat.getColorStateList(requireContext(), 2131099691) : ContextCompat.getColorStateList(requireContext(), 2131100558));


    }

    public void clickedBluetooth(View v) {
        // The route sheet may not exist yet, hence the null check; it is dismissed before the
        // route changes.
        if (routeSheetDialog != null) routeSheetDialog.dismiss();
        audioRoute = BLUETOOTH_ROUTE;
        updateAudioRouteButton();
    }

    public void clickedHeadset(View v) {
        if (routeSheetDialog != null) routeSheetDialog.dismiss();

        // When neither condition holds, audioRoute and the button stay as they were, though the
        // sheet is still dismissed.
        if (isEarpieceAvailable() || !isTablet()) {// Only switch when an earpiece is available or on a phone
            audioRoute = 2;
            updateAudioRouteButton();
        }
    }

    public void clickedSpeaker(View v) {
        if (routeSheetDialog != null) routeSheetDialog.dismiss();
        audioRoute = 1;
        updateAudioRouteButton();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            meeting = (VideoMeeting) bundle.getSerializable("video_meeting");
        }
        // Axis 1 is MaterialSharedAxis.Y; entering moves forward and returning moves backward.
        setEnterTransition(new MaterialSharedAxis(1, true));
        setReturnTransition(new MaterialSharedAxis(1, false));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        // attachToRoot is false because the fragment framework adds the returned view itself.
        view = layoutInflater.inflate(2131558551, viewGroup, false);

        // Only a LinphoneActivity host gets this call; onDestroy makes a matching host call under
        // the same check.
        if (requireActivity() instanceof LinphoneActivity) ((LinphoneActivity) requireActivity()).Y();

        Toolbar toolbar = view.findViewById(2131363470);
        toolbar.setNavigationIcon(2131230875);
        toolbar.setNavigationOnClickListener(new ClickListener(this, 3));

        TextView newTitle = view.findViewById(2131362832);
        newTitle.setText(meeting.getName());

        avatar = view.findViewById(2131362570);
        userInfo = view.findViewById(2131362246);

        previewContainer = view.findViewById(2131362677);
        camera = view.findViewById(2131363560);
        audioRouteButton = view.findViewById(2131361971);
        speaker = view.findViewById(2131362884);


        cameraTxt = view.findViewById(2131363564);
        speakerTxt = view.findViewById(2131362888);
        audioRouteTxt = view.findViewById(2131361974);
        
        preview = view.findViewById(2131363567);
        // The listener field is initialised at construction, so it is ready here even though its
        // declaration comes later in the class.
        preview.setSurfaceTextureListener(surfaceTextureListener);

        joinButton = view.findViewById(2131362697);


        userInfo.setText(UserSession.getInitials(getContext()));

        // A remote avatar is loaded only when the session has a non-null, non-empty URL and
        // ContactUtils allows image loading. Otherwise the placeholder is shown and the initials
        // text is made visible.
        if (UserSession.instance.getAvatarUrl() != null && !UserSession.instance.getAvatarUrl().equals("") && ContactUtils.canLoadImages(getContext())) {
            AvatarLoader avatarLoader = new AvatarLoader(getContext());
            avatarLoader.url = UserSession.instance.getAvatarUrl();
            avatarLoader.placeholder = 2131099807;
            avatarLoader.listener = new ImageLoadListener(2, this);
            avatarLoader.imageView = avatar;
            ContactUtils.loadAvatar(avatarLoader);
        } else {
            avatar.setImageResource(2131099807);
            userInfo.setVisibility(View.VISIBLE);
        }


        // Draws the initial states from the field values before any click listener is attached.
        updateSpeakerButton();
        updateCameraButton();
        updateAudioRouteButton();

        camera.setOnClickListener(new ClickListener(this, 4));
        speaker.setOnClickListener(new ClickListener(this, 5));
        audioRouteButton.setOnClickListener(new ClickListener(this, 6));
        joinButton.setOnClickListener(new ClickListener(this, 7));


        view.getViewTreeObserver().addOnWindowFocusChangeListener(focusChangeListener);
        return view;
    }

    public final SurfaceTextureListener surfaceTextureListener = new SurfaceTextureListener(this);

    public final FocusChangeListener focusChangeListener = new FocusChangeListener(13);


    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (requireActivity() instanceof LinphoneActivity) ((LinphoneActivity) requireActivity()).t0();
    }

    @Override
    public final void onPause() {
        // quitSafely lets already queued messages run, and join waits for the thread to end before
        // both references are dropped. If join is interrupted, both fields keep their old values.
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler.removeCallbacksAndMessages(null);
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Recomputed on every resume, 0 when Bluetooth is connected and 1 otherwise, replacing any
        // route chosen before the pause.
        audioRoute = !BluetoothManager.getInstance().isBluetoothConnected() ? 1 : 0;
        // A fresh thread on each resume pairs with the teardown in onPause; the handler posts onto
        // this thread's looper.
        mBackgroundThread = new HandlerThread("Camera Background");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }
}
