/*
 * Applies a seek bar's progress as microphone gain in decibels on the core held by
 * LinphoneManager, saves it as mic_gain_db and updates a text readout. settingId 0 casts the
 * target to BiometricSettingsFragment and uses its private prefs; any other value casts it to
 * CallActivity, so a mismatched target throws ClassCastException. Touch start and stop are
 * ignored.
 */
package app.settings;

import android.widget.SeekBar;
import android.widget.TextView;

import org.linphone.call.CallActivity;

import com.lanralin.snapmobileandroid.R;

import app.listeners.LinphoneManager;

public final class MicGainSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final int settingId;
    public final Object target;
    public final TextView readout;
    public MicGainSeekListener(Object source, TextView progressReadout, int idx) {
        settingId = idx;
        target = source;
        readout = progressReadout;
    }

    @Override
    public final void onProgressChanged (SeekBar seekBar, int progress, boolean changedByUser) {

        // Progress maps one-to-one to decibels: progress 6 sets 6.0 dB, stores 6.0 and shows "6.0
        // " followed by the dB string. The core is changed before the preference is saved.
        float f;
        BiometricSettingsFragment owner;
        CallActivity callActivity;
        switch (settingId) {
            case 0:
                f = (float) progress;
                LinphoneManager.getInstance().core.setMicGainDb(f);
                owner = (BiometricSettingsFragment) target;
                owner.prefs.edit().putFloat("mic_gain_db", f).apply();
                readout.setText(f + " " + owner.getString(R.string.db));
                break;
            default:
                f = (float) progress;
                LinphoneManager.getInstance().core.setMicGainDb(f);
                callActivity = (CallActivity) target;
                callActivity.prefs.edit().putFloat("mic_gain_db", f).apply();
                readout.setText(f + " " + callActivity.getString(R.string.db));
                break;
        }
    }

    @Override
    public final void onStartTrackingTouch (SeekBar seekBar) { }

    @Override
    public final void onStopTrackingTouch (SeekBar seekBar) { }
}
