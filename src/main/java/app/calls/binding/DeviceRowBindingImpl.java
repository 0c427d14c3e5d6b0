package app.calls.binding;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.lanralin.snapmobileandroid.objects.DeviceSelectionListener;

import actions.ActionHandler;

import databinder.DataBinder;

import androidx.core.content.ContextCompat;

import org.linphone.call.CallActivity;

/**
 * Binds Bluetooth device rows with device type icons and click selection
 * handling via the DeviceRowBinding base class.
 */
public final class DeviceRowBindingImpl extends DeviceRowBinding implements ActionHandler {

    public final BindingClickListener clickListener;
    public long dirtyFlags;

    /**
     * Initialize view bindings and wire the device row click listener.
     *
     * @param view The root view to bind.
     */
    public DeviceRowBindingImpl(View view) {
        // The three-slot mapping puts the container at 0, the icon at 1 and the name at 2;
        // argument order must match DeviceRowBinding's constructor.
        super(view, (TextView) DataBinder.mapBindings(view, 3, (SparseIntArray) null)[2], (RelativeLayout) DataBinder.mapBindings(view, 3, (SparseIntArray) null)[0], (ImageView) DataBinder.mapBindings(view, 3, (SparseIntArray) null)[1]);
        dirtyFlags = -1L;
        nameText.setTag(null);
        container.setTag(null);
        iconView.setTag(null);
        setRootTag(view);
        // onClick receives id 1 from this listener but does not branch on it.
        clickListener = new BindingClickListener(1, 1, this);
        synchronized (this) {
            // Flag 8 leaves exactly one pending pass, which installs the click listener.
            dirtyFlags = 8L;
        }
        requestRebind();
    }

    /**
     * Apply device name text and set device type icon based on BluetoothClass, and install
     * click listener.
     */
    @Override
    public void executeBindings() {
        long j;
        String deviceName;
        Drawable drawable;
        BluetoothClass deviceClass;
        int majorClass;
        synchronized (this) {
            j = dirtyFlags;
            // Flags are read and cleared under the lock, so flags set while binding runs stay for
            // the next pass.
            dirtyFlags = 0L;
        }
        deviceName = null;
        drawable = null;
        deviceClass = null;
        BluetoothDevice selectedDevice = device;
        majorClass = 0;
        // Mask 10 is 8|2, so the initial flag alone also binds name and icon: 8 & 10 = 8.
        long cond = j & 10L;
        if (cond != 0L) {
            if (selectedDevice != null) {
                deviceClass = selectedDevice.getBluetoothClass();
                deviceName = selectedDevice.getName();
            }
            // With no device or no class, majorClass stays 0, which selects no icon.
            if (deviceClass != null) {
                majorClass = deviceClass.getMajorDeviceClass();
            }
        }
        if (cond != 0L) {
            DataBinder.setText(nameText, deviceName);
            ImageView imageView = iconView;
            // The icon is only touched when CallActivity.N() returns true.
            if (CallActivity.N()) {
                CallActivity callActivity = CallActivity.p1;
                // Each of the three major-class values loads its own drawable; any other value
                // leaves the current image in place.
                if (majorClass != 512) {
                    if (majorClass != 1280) {
                        if (majorClass == 1792) {
                            Object lock = ContextCompat.class;
                            drawable = ContextCompat.getDrawable(callActivity, 2131231278);
                        }
                    } else {
                        Object lock = ContextCompat.class;
                        drawable = ContextCompat.getDrawable(callActivity, 2131231121);
                    }
                } else {
                    Object lock = ContextCompat.class;
                    drawable = ContextCompat.getDrawable(callActivity, 2131231239);
                }
                if (drawable != null) {
                    imageView.setImageDrawable(drawable);
                }
            }
        }
        if ((j & 8L) != 0L) {
            container.setOnClickListener(clickListener);
        }
    }

    /**
     * Check if any pending data-binding updates exist.
     *
     * @return True if dirty flags are non-zero.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handle click events on the device row by invoking the device selection listener.
     *
     * @param sourceId The id of the clicked listener.
     */
    @Override
    public void onClick(int sourceId) {
        DeviceSelectionListener listener = this.listener;
        if (listener != null) {
            listener.onDeviceSelected(item, device);
        }
    }
}
