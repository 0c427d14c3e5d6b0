/*
 * Shows a full-screen layout whose controls panel hides shortly after the activity is created.
 * Hide and show steps are FullscreenRunnable tasks posted on one Handler, so a pending step can be
 * cancelled before another is posted. Touches on the content go to FullscreenTouchListener, the
 * show button goes to a ClickAction, and window focus changes go to LinphoneService.
 */
package com.lanralin.snapmobileandroid.fragments;

import logging.Logger2;

import listeners.FullscreenRunnable;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.lanralin.snapmobileandroid.R;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.dialogs.ClickAction;

import touch.FullscreenTouchListener;

import org.linphone.LinphoneService;

public class FullscreenActivity extends AppCompatActivity {

    public View controlsView;
    public boolean controlsVisible;
    public View showButton;
    public final Handler handler = new Handler();

    public final FullscreenRunnable hideRunnable = new FullscreenRunnable(this, 0);
    public final FullscreenRunnable showRunnable = new FullscreenRunnable(this, 1);

    public final FullscreenRunnable initialHideRunnable = new FullscreenRunnable(this, 2);

    public static final int uiFlags;

    static {
        uiFlags = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullsccreen_def);

        // Initialize views
        controlsVisible = true;
        controlsView = findViewById(R.id.controls_view);
        showButton = findViewById(R.id.show_button);

        showButton.setOnClickListener(new ClickAction(6, this));

        findViewById(R.id.fullscreen_content).setOnTouchListener(touchListener);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Any pending initial hide is removed first, so only one runs, 100 ms after creation.
        handler.removeCallbacks(initialHideRunnable);
        handler.postDelayed(initialHideRunnable, 100);
    }

    @Override
    public void onWindowFocusChanged(boolean b) {
        Logger2.L("FullscreenActivity", "onWindowFocusChanged, hasFocus: " + b);
        LinphoneService.setWindowFocused(b);
    }

    public final FullscreenTouchListener touchListener = new FullscreenTouchListener(2, this);

    /**
     * Hides the action bar and controls immediately and cancels a pending show so it cannot undo
     * this. It then posts hideRunnable to run 300 ms later.
     */
    public void hideControls() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();
        controlsView.setVisibility(View.GONE);
        controlsVisible = false;
        handler.removeCallbacks(showRunnable);
        handler.postDelayed(hideRunnable, 300);
    }
}
