/*
 * Handles a button press on a dialog with one text input, acting on the trimmed text according to
 * mode. Mode 0 renames the chat session from the bubble activity and mode 2 does the same from the
 * details fragment. Mode 1 saves a validated mobile number in the biometric settings fragment, and
 * any other mode hands the text to Logger2. target is cast per mode, so it must match the branch.
 * The which-button argument is ignored, so the same action runs for every button this listener is
 * attached to.
 */
package app.chat;

import app.settings.BiometricSettingsFragment;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import app.dialogs.DelayedTask;
import com.lanralin.snapmobileandroid.objects.MessageQueue;
import com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter;

import validation.PhoneNumberValidator;
import app.snackbar.SnackbarView;
import logging.Logger2;

import org.linphone.LinphoneActivity;

public final class ChatDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final EditText input;
    public final Object target;

    public ChatDialogListener(Object target, EditText input, int mode) {
        this.mode = mode;
        this.target = target;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            case 0:
                // Renaming goes ahead only when the shared message queue holds messages; otherwise
                // a generic error snackbar is shown and sessionName is left unchanged. The server
                // update is submitted to the executor so the request runs off the dialog's thread,
                // while the toolbar title changes at once.
                if (MessageQueue.messages != null && !MessageQueue.messages.isEmpty()) {
                    // Bubble activity
                    ((ChatAndSmsDetailsBubbleActivity) target).sessionName = input.getText().toString().trim();
                    LinphoneActivity.executor.submit(new SessionUpdateTask(((ChatAndSmsDetailsBubbleActivity) target), ((ChatAndSmsDetailsBubbleActivity) target).sessionName, 0));
                    ((ChatAndSmsDetailsBubbleActivity) target).toolbar.setTitle(((ChatAndSmsDetailsBubbleActivity) target).sessionName);
                } else {
                    ((ChatAndSmsDetailsBubbleActivity) target).showSnackbar(((ChatAndSmsDetailsBubbleActivity) target).getString(R.string.something_went_wrong));
                }
                break;

            case 1:
                String phoneNumber = input.getText().toString().trim();
                // Rejects input shorter than 10 characters. A "+" is allowed only as the first
                // character, and then only the digits after it are validated; input without "+" is
                // validated whole. For example, "+12345678901" validates "12345678901", while
                // "123+4567890" fails because indexOf("+") is 3.
                if (phoneNumber.length() < 10 || ((phoneNumber.contains("+")) && (phoneNumber.indexOf("+") != 0 || !PhoneNumberValidator.isValid(phoneNumber.substring(1))) || (!phoneNumber.contains("+") && !PhoneNumberValidator.isValid(phoneNumber)))) {
                    try {
                        // Building the error snackbar can throw, for example when the fragment's
                        // activity is gone. That exception is caught and printed so the dialog
                        // click does not crash.
                        SnackbarView.make(((BiometricSettingsFragment) target).activity.getWindow().getDecorView(), ((BiometricSettingsFragment) target).getString(R.string.invalid_phone), -1).updateTimeout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ((BiometricSettingsFragment) target).prefs.edit().putString("mobile number", phoneNumber).apply();
                    ((BiometricSettingsFragment) target).phoneText.setText(DisplayNameFormatter.format(phoneNumber));
                    LinphoneActivity.mobileNumber = DisplayNameFormatter.format(phoneNumber);
                }
                break;

            case 2:
                // Same rule as mode 0, but the update goes through DelayedTask mode 1, and both
                // the title and the error go through the hosting LinphoneActivity, so the fragment
                // must be attached to one.
                if (MessageQueue.messages != null && !MessageQueue.messages.isEmpty()) {
                    ((ChatAndSMSDetailsFragment) target).sessionName = input.getText().toString().trim();
                    LinphoneActivity.executor.submit(new DelayedTask(((ChatAndSMSDetailsFragment) target), ((ChatAndSMSDetailsFragment) target).sessionName, 1));
                    ((LinphoneActivity) ((ChatAndSMSDetailsFragment) target).getActivity()).setToolbarTitle(((ChatAndSMSDetailsFragment) target).sessionName);
                } else {
                    ((LinphoneActivity) ((ChatAndSMSDetailsFragment) target).getActivity()).showMessage(-1, ((ChatAndSMSDetailsFragment) target).getString(R.string.something_went_wrong));
                }
                break;

            default:
                Logger2.applyInput((LinphoneActivity) target, input.getText().toString().trim());
                break;
        }
    }
}
