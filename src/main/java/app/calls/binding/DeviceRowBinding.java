package app.calls.binding;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.utilities.services.AppConnection;
import com.lanralin.snapmobileandroid.objects.DeviceSelectionListener;

import databinder.DataBinder;

/**
 * Data-binding base class for a Bluetooth device row, holding its item, device and listener.
 */
public abstract class DeviceRowBinding extends DataBinder {

    /** The item for this row. */
    public AppConnection item;

    /** The Bluetooth device for this row. */
    public BluetoothDevice device;

    /** The device selection listener for row clicks. */
    public DeviceSelectionListener listener;

    /** The text view displaying the device name. */
    public final TextView nameText;

    /** The container relative layout for click handling. */
    public final RelativeLayout container;

    /** The image view displaying the device type icon. */
    public final ImageView iconView;

    /**
     * Initialize device row view references and pass root to superclass.
     *
     * @param root The root row layout view.
     * @param nameText The text view displaying the device name.
     * @param container The container relative layout.
     * @param iconView The image view displaying the device icon.
     */
    public DeviceRowBinding(View root, TextView nameText, RelativeLayout container, ImageView iconView) {
        // The root goes to DataBinder and the three views are fixed here; item, device and
        // listener stay null until assigned, and the subclass shows no name or icon for a null
        // device and ignores clicks with a null listener.
        super(null, root, 0);
        this.nameText = nameText;
        this.container = container;
        this.iconView = iconView;
    }
}
