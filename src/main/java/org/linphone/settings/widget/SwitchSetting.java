/*
 * Builds a horizontal settings row in code: a title that takes the spare width and a SwitchCompat
 * at its end. Switch changes are handed to a CheckedChangeListener of kind 2 that holds this row,
 * and the public listener field keeps the row's SwitchListener.
 */
package org.linphone.settings.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.calls.CheckedChangeListener;
import app.settings.SwitchListener;

/**
 * A settings row with a title and a switch; changes go to its listener.
 */
public class SwitchSetting extends LinearLayout {
    public SwitchListener listener;
    public final TextView titleView;
    public final SwitchCompat switchView;

    public SwitchSetting(Context context) {
        // Delegates with null attributes, for rows created in code.
        this(context, null);
    }

    public SwitchSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        // Zero width with weight 1 gives the title all the space the switch leaves.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        switchView = new SwitchCompat(context);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        switchView.setOnCheckedChangeListener(new CheckedChangeListener(2, this));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setChecked(boolean checked) {
        // CompoundButton.setChecked notifies the change listener when the state actually changes,
        // so setting it in code reaches the listener just like a tap.
        switchView.setChecked(checked);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }
}
