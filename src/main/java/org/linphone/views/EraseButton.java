/*
 * Edits the AddressText given by setAddressWidget: the button is its own click and long-click
 * listener, deleting one trailing character on a tap and resetting the field on a long press.
 * Until an address is set, both gestures leave every field untouched.
 */
package org.linphone.views;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

/** Backspace of the dialer: a tap deletes the last character, a long press clears the field. */
public class EraseButton extends AppCompatImageButton implements View.OnClickListener, View.OnLongClickListener {
    private AddressText address;

    public EraseButton(Context context) {
        super(context);
        init();
    }

    public EraseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EraseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    public void setAddressWidget(AddressText address) {
        this.address = address;
    }

    @Override
    public void onClick(View view) {
        if (address == null) {
            return;
        }
        Editable text = address.getText();
        // An empty field is left as is; deleting a character fires the field's text watcher just
        // as typing does, so the contact filter follows.
        if (text != null && text.length() > 0) {
            text.delete(text.length() - 1, text.length());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (address != null) {
            // Unlike a tap, reset also drops the displayed contact name.
            address.reset();
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
