/*
 * Click handler for the enable-encryption bottom sheet. Action 0 only cancels the sheet; any other
 * action cancels it and then asks the owning fragment to run checkBiometricAvailability, which may
 * open enrollment or show the biometric prompt.
 */
package app.settings;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class BiometricDialogClickListener implements View.OnClickListener {

    public final BiometricSettingsFragment owner;
    public final BottomSheetDialog dialog;
    public final int action;

    public BiometricDialogClickListener (BiometricSettingsFragment owner, BottomSheetDialog dialog, int action) {
        this.action = action;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick (View view)
    {
        switch (action)
        {
            case 0:
                dialog.cancel();
                break;
            default:
                dialog.cancel();
                owner.checkBiometricAvailability();
                break;
        }
    }
}
