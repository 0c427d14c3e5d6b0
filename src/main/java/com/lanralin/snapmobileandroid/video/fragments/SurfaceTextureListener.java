/*
 * Ties the camera preview to the lifetime of the TextureView's surface: the camera is opened
 * through CameraStateListener when the surface appears and closed when it is destroyed; size
 * changes and frame updates are ignored.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.lanralin.snapmobileandroid.video.fragments.FragmentJoinMeetingPreview;

/**
 * Preview surface of the join screen: the camera picture starts once the surface exists and stops
 * when it goes.
 */
public final class SurfaceTextureListener implements TextureView.SurfaceTextureListener {
    public final FragmentJoinMeetingPreview fragment;

    public SurfaceTextureListener(FragmentJoinMeetingPreview fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        CameraStateListener.openCamera(fragment);
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        CameraStateListener.closeCamera(fragment);
        // Returning true lets the TextureView release the SurfaceTexture itself once the camera is
        // closed.
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
