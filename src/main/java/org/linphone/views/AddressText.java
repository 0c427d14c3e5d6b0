package org.linphone.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;

/**
 * The number field of the dialer. It keeps what is typed (digits, "+", "*", "#", or a SIP user);
 * the unformatted number drops spaces, dashes, dots and brackets. Typing filters the sheet's
 * contact list.
 */
public class AddressText extends AppCompatEditText {
    private DialerBottomSheetFragment dialerFragment;
    private String displayedName;

    public AddressText(Context context) {
        super(context);
        init();
    }

    public AddressText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddressText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                DialerBottomSheetFragment fragment = dialerFragment;
                if (fragment != null && fragment.secondaryCallButton != null) {
                    fragment.filterContacts(getUnformattedNumber());
                    fragment.updateCallButton();
                }
            }
        });
    }

    public void setDialerBottomSheetFragment(DialerBottomSheetFragment fragment) {
        this.dialerFragment = fragment;
    }

    public DialerBottomSheetFragment getDialerBottomSheetFragment() {
        return dialerFragment;
    }

    /** Shows a number (a "sip:" address shows its user part). */
    public void setNumber(String number) {
        String value = number == null ? "" : number;
        if (value.startsWith("sip:")) {
            value = value.substring(4);
            int at = value.indexOf('@');
            if (at > 0) {
                value = value.substring(0, at);
            }
        }
        displayedName = null;
        setText(value);
        setSelection(getText() == null ? 0 : getText().length());
    }

    /** The name of the contact the number belongs to, shown as the hint while the field is empty. */
    public void setDisplayedName(String name) {
        this.displayedName = name;
        setHint(name);
    }

    public String getDisplayedName() {
        return displayedName;
    }

    public String getUnformattedNumber() {
        CharSequence text = getText();
        return text == null ? "" : text.toString().replaceAll("[\\s\\-().]", "");
    }

    /** Appends a key of the dialpad. */
    public void append(String key) {
        Editable text = getText();
        if (text != null) {
            text.append(key);
        }
    }

    public void reset() {
        displayedName = null;
        setText("");
    }
}
