package org.linphone.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;

import app.listeners.LinphoneManager;

/**
 * Call key of the dialer. As its own click listener it dials the number of its address field
 * (through the sheet, which sends emergency numbers to the system dialer); an external listener
 * replaces that while a call screen is up.
 */
public class CallButton extends AppCompatImageView implements View.OnClickListener {
    private AddressText address;
    private View.OnClickListener externalClickListener;

    public CallButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public CallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public CallButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    public void setAddressWidget(AddressText address) {
        this.address = address;
    }

    /** Taps go to this listener instead of placing a call. */
    public void setExternalClickListener(View.OnClickListener listener) {
        this.externalClickListener = listener;
        setOnClickListener(listener);
    }

    @Override
    public void onClick(View view) {
        if (address == null) {
            return;
        }
        String number = address.getUnformattedNumber();
        if (number.isEmpty()) {
            return;
        }
        DialerBottomSheetFragment fragment = address.getDialerBottomSheetFragment();
        if (fragment != null) {
            fragment.dialNumber(number);
            if (fragment.isAdded()) {
                fragment.dismiss();
            }
        } else {
            LinphoneManager.getInstance().startCall(number, number, true);
            address.reset();
        }
    }
}
