package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import config.AppConfigManager;

/**
 * Dialog button handler picked by kind; target is the screen the dialog belongs to.
 * Conversation screen (as the chat bubble's ChatDialogClickListener): 2 cancel, 3 open the app's
 * settings page, 7 refuse and 8 accept the app's own media access notice (the accepted notice is
 * remembered as "image_permission" and the media panel check runs again).
 * Power-saver prompt buttons (target: its "do not ask again" checkbox): 25 "not now" closes it,
 * 26 opens the phone's power-saver settings (intent); both store a checked box as
 * app/android_power_saver_dialog so the prompt stops.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener, View.OnClickListener {
    public final Object target;
    public final int kind;
    public final Object dialog;
    public final Object context;
    public final Intent intent;

    public DialogClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
        this.dialog = null;
        this.context = null;
        this.intent = null;
    }

    public DialogClickListener(Object target, Object dialog, int kind) {
        this.target = target;
        this.kind = kind;
        this.dialog = dialog;
        this.context = null;
        this.intent = null;
    }

    public DialogClickListener(Object target, Object context, Intent intent, Object dialog) {
        this.target = target;
        this.kind = 26;
        this.dialog = dialog;
        this.context = context;
        this.intent = intent;
    }

    /** Power-saver prompt buttons (kinds 25 and 26). */
    @Override
    public void onClick(View view) {
        if (target instanceof CheckBox && ((CheckBox) target).isChecked() && AppConfigManager.getInstance().getConfig() != null) {
            AppConfigManager.getInstance().getConfig().setBool("app", "android_power_saver_dialog", true);
        }
        if (kind == 26 && context instanceof Context && intent != null) {
            ((Context) context).startActivity(intent);
        }
        if (dialog instanceof Dialog) {
            ((Dialog) dialog).dismiss();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (target instanceof ChatAndSMSDetailsFragment) {
            onConversationClick((ChatAndSMSDetailsFragment) target, dialog);
        }
    }

    private void onConversationClick(ChatAndSMSDetailsFragment fragment, DialogInterface dialog) {
        switch (kind) {
            case 2:
                dialog.cancel();
                break;
            case 3: {
                if (fragment.getActivity() == null) {
                    break;
                }
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.fromParts("package", fragment.getActivity().getPackageName(), null));
                fragment.startActivity(intent);
                break;
            }
            case 8:
                fragment.prefs.edit().putBoolean("image_permission", true).apply();
                dialog.dismiss();
                ChatAndSMSDetailsFragment.checkImagePermission(fragment);
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
