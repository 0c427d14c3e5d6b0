package org.linphone.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.lanralin.snapmobileandroid.MyApp;

/**
 * Bluetooth headset state and audio routing for the app (voicemail playback, meeting preview).
 */
public final class BluetoothManager {
    private static BluetoothManager instance;

    public static synchronized BluetoothManager getInstance() {
        if (instance == null) {
            instance = new BluetoothManager();
        }
        return instance;
    }

    /** True when a headset profile device is connected. Without Bluetooth or its permission: false. */
    public boolean isBluetoothConnected() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled()
                    && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            Log.w("BluetoothManager", "no Bluetooth permission: " + e.getMessage());
            return false;
        }
    }

    /** Sends the voice stream to the headset over SCO. */
    public void routeAudioToBluetooth() {
        Context context = MyApp.instance;
        if (context == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
    }
}
