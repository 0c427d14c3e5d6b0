/*
 * One listener class serves every button of the join preview, choosing its action by the kind
 * number given at construction. It toggles the fragment's cameraEnabled and speakerEnabled flags,
 * starts or stops the camera through CameraStateListener, and for join copies the fragment's
 * meeting, flags and audioRoute into the extras MeetingActivity reads. Both paths that leave the
 * preview close the camera before dismissing the fragment.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.video.MeetingActivity;
import com.lanralin.snapmobileandroid.video.fragments.FragmentJoinMeetingPreview;

import org.linphone.receivers.BluetoothManager;

/**
 * Buttons of the join preview: 3 back, 4 camera on/off, 5 speaker on/off, 6 audio route picker,
 * 7 join (opens the meeting screen with the chosen camera, speaker and route).
 */
public final class ClickListener implements View.OnClickListener {
    public final FragmentJoinMeetingPreview fragment;
    public final int kind;

    public ClickListener(FragmentJoinMeetingPreview fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 3:
                CameraStateListener.closeCamera(fragment);
                fragment.dismiss();
                break;
            case 4:
                // The flag is flipped before the button refresh and before openCamera, which
                // returns at once unless cameraEnabled is true.
                fragment.cameraEnabled = !fragment.cameraEnabled;
                fragment.updateCameraButton();
                if (fragment.cameraEnabled) {
                    CameraStateListener.openCamera(fragment);
                } else {
                    CameraStateListener.closeCamera(fragment);
                }
                break;
            case 5:
                fragment.speakerEnabled = !fragment.speakerEnabled;
                fragment.updateSpeakerButton();
                break;
            case 6:
                showRouteSheet();
                break;
            case 7: {
                Intent intent = new Intent(fragment.requireContext(), MeetingActivity.class);
                intent.putExtra(MeetingActivity.EXTRA_MEETING, fragment.meeting);
                intent.putExtra(MeetingActivity.EXTRA_CAMERA, fragment.cameraEnabled);
                intent.putExtra(MeetingActivity.EXTRA_SPEAKER, fragment.speakerEnabled);
                // MeetingActivity turns the speakerphone on only when the speaker flag is set and
                // this route equals 1.
                intent.putExtra(MeetingActivity.EXTRA_AUDIO_ROUTE, fragment.audioRoute);
                // The camera is released here before the new screen starts, not left to the
                // surface listener.
                CameraStateListener.closeCamera(fragment);
                fragment.startActivity(intent);
                fragment.dismiss();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Bluetooth is offered only while a headset is connected.
     */
    private void showRouteSheet() {
        View sheet = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.sheet_audio_route, null);
        View bluetooth = sheet.findViewById(R.id.route_bluetooth);
        // The earpiece and speaker choices are always offered; each row calls the matching
        // fragment method with the tapped view.
        bluetooth.setVisibility(BluetoothManager.getInstance().isBluetoothConnected() ? View.VISIBLE : View.GONE);
        bluetooth.setOnClickListener(fragment::clickedBluetooth);
        sheet.findViewById(R.id.route_earpiece).setOnClickListener(fragment::clickedHeadset);
        sheet.findViewById(R.id.route_speaker).setOnClickListener(fragment::clickedSpeaker);
        BottomSheetDialog dialog = new BottomSheetDialog(fragment.requireContext());
        dialog.setContentView(sheet);
        fragment.routeSheetDialog = dialog;
        dialog.show();
    }
}
