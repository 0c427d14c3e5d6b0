package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * The filter spinner of the toolbar. Its listener is told of user selections only: setting the
 * selection from code (a screen restoring its filter) does not call it.
 */
public class CustomSpinner extends AppCompatSpinner {
    private AdapterView.OnItemSelectedListener listener;
    private boolean fromCode;
    private boolean picking;

    public CustomSpinner(Context context) {
        super(context);
        init();
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                if (fromCode) {
                    fromCode = false;
                    return;
                }
                if (listener != null) {
                    listener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (listener != null) {
                    listener.onNothingSelected(parent);
                }
            }
        });
    }

    /** The screen that reacts to the user's choice of filter. */
    public void setListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelection(int position) {
        // The open drop-down sets the selection too: that one is the user's pick.
        if (position != getSelectedItemPosition() && !picking) {
            fromCode = true;
        }
        picking = false;
        super.setSelection(position);
    }

    /** The user opens the drop-down; its item click then selects through setSelection. */
    @Override
    public boolean performClick() {
        picking = true;
        return super.performClick();
    }

    /** The closed drop-down gives focus back to the window; a pick, if any, has been made by then. */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            picking = false;
        }
    }
}
