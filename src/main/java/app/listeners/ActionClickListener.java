/*
 * One click listener class serves several LinphoneActivity controls and picks its behavior from
 * the action code fixed at construction. Code 0 asks the core to refresh its registrations, and 1
 * opens the system app details screen for this package. Code 2 hands off to the activity, and 3
 * also shows the profile editing dialog. Any other code acts as the toolbar back arrow.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.settings.EditUserProfileFragment;

import logging.Logger2;

import org.linphone.LinphoneActivity;
import org.linphone.core.Core;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final LinphoneActivity activity;

    public ActionClickListener(LinphoneActivity linphoneActivity, int i) {
        this.action = i;
        this.activity = linphoneActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        LinphoneActivity linphoneActivity = this.activity;
        switch (i) {
            case 0:
                Core core = LinphoneManager.getCore();
                // Without a core there is nothing to refresh, so the click is ignored.
                if (core != null) {
                    core.refreshRegisters();
                    return;
                }
                return;
            case 1:
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addFlags(268435456);
                // The package URI built from this app's own package name points the settings
                // screen at this app's entry.
                intent.setData(Uri.fromParts("package", linphoneActivity.getPackageName(), null));
                linphoneActivity.startActivity(intent);
                return;
            case 2:
                linphoneActivity.J();
                return;
            case 3:
                if (LinphoneActivity.l0) {
                    linphoneActivity.x0();
                }
                new EditUserProfileFragment().show(linphoneActivity.getSupportFragmentManager(), "edit_user_profile_fragment");
                return;
            default:
                // The soft keyboard is hidden before navigating, so it does not stay open over the
                // screen being left.
                if (linphoneActivity.getCurrentFocus() != null) {
                    ((InputMethodManager) linphoneActivity.getSystemService("input_method")).hideSoftInputFromWindow(linphoneActivity.getCurrentFocus().getWindowToken(), 0);
                }
                boolean handled = linphoneActivity.Q().navigateUp();
                Logger2.logDebug("LinphoneActivity", "onClick: showBackIconOnToolbar");
                // The click falls back to the activity's normal back handling only when navigateUp
                // reports it could not navigate.
                if (handled) {
                    return;
                }
                linphoneActivity.onBackPressed();
                return;
        }
    }
}
