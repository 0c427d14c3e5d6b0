/*
 * Routes every dialpad key into one address field: setKey sets both the label and the text a tap
 * appends, and the static field set by setAddressWidget is shared by all buttons.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import org.linphone.views.AddressText;

/**
 * One key of the dialpad. Every key types into the one address field set with setAddressWidget;
 * a long press on "0" types "+".
 */
public class DialpadButton extends AppCompatButton implements View.OnClickListener, View.OnLongClickListener {
    private static AddressText addressWidget;
    private String key = "";

    public DialpadButton(Context context) {
        super(context);
        init();
    }

    public DialpadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    public static void setAddressWidget(AddressText address) {
        addressWidget = address;
    }

    public void setKey(String key) {
        this.key = key;
        setText(key);
    }

    public String getKey() {
        return key;
    }

    @Override
    public void onClick(View view) {
        // Taps before setAddressWidget is called do nothing; the field is static, so one call
        // serves every key.
        if (addressWidget != null) {
            addressWidget.append(key);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Any other key returns false, leaving the long press unconsumed, so the ordinary tap
        // still fires on release and appends the key; for "0" returning true suppresses that tap,
        // so only "+" is typed.
        if (addressWidget != null && "0".equals(key)) {
            addressWidget.append("+");
            return true;
        }
        return false;
    }
}
