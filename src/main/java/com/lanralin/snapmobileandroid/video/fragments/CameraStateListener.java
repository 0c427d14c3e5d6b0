/*
 * Drives the join screen's camera preview through three fields of the fragment: cameraDevice,
 * cameraSession and requestBuilder. openCamera checks its preconditions and asks the CameraManager
 * to open the front camera with the fragment's mStateCallback; once opened, onOpened builds a
 * preview request aimed at the TextureView's surface and starts a capture session that repeats it.
 * closeCamera, onDisconnected and onError release the device and clear the fields, so a later
 * openCamera can start again. Camera callbacks run on the fragment's mBackgroundHandler.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;
import android.view.Surface;

import androidx.core.content.ContextCompat;

import com.lanralin.snapmobileandroid.video.fragments.FragmentJoinMeetingPreview;

import java.util.Collections;

import logging.Logger2;

/**
 * Camera callbacks of the join preview: once the front camera is open its picture runs on the
 * preview surface; a disconnected or failed camera is closed. openCamera and closeCamera start and
 * stop the preview.
 */
public final class CameraStateListener extends CameraDevice.StateCallback {
    public final FragmentJoinMeetingPreview fragment;

    public CameraStateListener(FragmentJoinMeetingPreview fragment) {
        this.fragment = fragment;
    }

    /**
     * Opens the front camera when the camera is on, the permission is granted and the preview
     * surface is ready.
     */
    public static void openCamera(FragmentJoinMeetingPreview fragment) {
        Context context = fragment.getContext();
        // A non-null cameraDevice means a camera is already open, so this returns instead of
        // opening twice; an unavailable preview surface also returns, and SurfaceTextureListener
        // calls back here once the surface exists.
        if (context == null || !fragment.cameraEnabled || fragment.cameraDevice != null || fragment.preview == null
                || !fragment.preview.isAvailable()) {
            return;
        }
        // Without the CAMERA permission openCamera would throw SecurityException, so the attempt
        // is skipped and only logged.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Logger2.debug("FragmentJoinMeetingPreview", "openCamera: no camera permission");
            return;
        }
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String cameraId = FragmentJoinMeetingPreview.getFrontFacingCamera(manager);
        if (cameraId == null || cameraId.isEmpty()) {
            Logger2.debug("FragmentJoinMeetingPreview", "openCamera: no front camera");
            return;
        }
        try {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // The first output size the camera lists for SurfaceTexture becomes the preview buffer
            // size; if none is listed, imageDimension keeps its earlier value.
            if (map != null && map.getOutputSizes(SurfaceTexture.class) != null && map.getOutputSizes(SurfaceTexture.class).length > 0) {
                fragment.imageDimension = map.getOutputSizes(SurfaceTexture.class)[0];
            }
            // Opening is asynchronous: the result arrives in onOpened, onDisconnected or onError
            // of the callback passed here.
            manager.openCamera(cameraId, fragment.mStateCallback, fragment.mBackgroundHandler);
        } catch (CameraAccessException | SecurityException e) {
            e.printStackTrace();
        }
    }

    public static void closeCamera(FragmentJoinMeetingPreview fragment) {
        if (fragment.cameraSession != null) {
            // The session is closed before the device it belongs to, and both fields are nulled so
            // openCamera's guard lets a new open through.
            fragment.cameraSession.close();
            fragment.cameraSession = null;
        }
        if (fragment.cameraDevice != null) {
            fragment.cameraDevice.close();
            fragment.cameraDevice = null;
        }
    }

    @Override
    public final void onOpened(CameraDevice camera) {
        // The device is stored first so closeCamera can release it even if the preview setup below
        // returns early or throws.
        fragment.cameraDevice = camera;
        try {
            SurfaceTexture texture = fragment.preview.getSurfaceTexture();
            Size size = fragment.imageDimension;
            // If the surface is already gone, the camera stays open with no session until
            // closeCamera releases it.
            if (texture == null) {
                return;
            }
            if (size != null) {
                texture.setDefaultBufferSize(size.getWidth(), size.getHeight());
            }
            Surface surface = new Surface(texture);
            fragment.requestBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            fragment.requestBuilder.addTarget(surface);
            camera.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // Session setup is asynchronous; if closeCamera ran meanwhile, cameraDevice is
                    // null and the new session is neither stored nor started.
                    if (fragment.cameraDevice == null) {
                        return;
                    }
                    fragment.cameraSession = session;
                    fragment.requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                    try {
                        // A repeating request keeps frames flowing to the surface until the
                        // session is closed.
                        session.setRepeatingRequest(fragment.requestBuilder.build(), null, fragment.mBackgroundHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Logger2.debug("FragmentJoinMeetingPreview", "Camera preview configuration failed");
                }
            }, fragment.mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDisconnected(CameraDevice camera) {
        // Closing here and nulling the field lets a later openCamera open the camera again.
        camera.close();
        fragment.cameraDevice = null;
    }

    @Override
    public final void onError(CameraDevice camera, int error) {
        camera.close();
        fragment.cameraDevice = null;
    }
}
