/*
 * Reacts to a checkbox change according to mode. Mode 0 stores the new state in a
 * NewChatFragment's dismissed flag and copies it onto a second CheckBox. Any other mode saves the
 * state under the call_prompt_disabled preference.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    public final Object target;
    public final Object argument;

    public CheckedChangeListener(Object target, int mode, Object argument) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        int mode = this.mode;
        Object argument = this.argument;
        switch (mode) {
            case 0:
                NewChatFragment newChatFragment = (NewChatFragment) target;
                // setChecked with the state the box already has does nothing, so the two boxes do
                // not keep toggling each other.
                newChatFragment.dismissed = b;
                ((CheckBox) argument).setChecked(b);
                break;
            default:
                SharedPreferences sharedPrefs = (SharedPreferences) argument;
                // apply writes in the background, so the value may not be on disk when this
                // returns.
                sharedPrefs.edit().putBoolean("call_prompt_disabled", b).apply();
                break;
        }
    }
}
