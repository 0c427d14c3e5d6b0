package app.calls.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import databinder.DataBinder;

/**
 * Binds the input dialog layout's buttons and text input field.
 */
public final class DialogBindingImpl extends DialogBinding {

    public static final SparseIntArray idMap;
    public long dirtyFlags;

    /**
     * Initialize view bindings for the dialog layout.
     *
     * @param view The root view to bind.
     */
    public DialogBindingImpl(View view) {
        // Six slots: idMap fills 1–5 and slot 0 is the root ConstraintLayout; confirm is slot 5,
        // cancel 4, input 3.
        super(view, (Button) DataBinder.mapBindings(view, 6, idMap)[5], (Button) DataBinder.mapBindings(view, 6, idMap)[4], (EditText) DataBinder.mapBindings(view, 6, idMap)[3]);
        dirtyFlags = -1L;
        Object[] objArr = DataBinder.mapBindings(view, 6, idMap);
        TextView textView1 = (TextView) objArr[2];
        TextView textView2 = (TextView) objArr[1];
        ((ConstraintLayout) objArr[0]).setTag(null);
        setRootTag(view);
        synchronized (this) {
            // Flag 1 makes hasPendingBindings true until the first executeBindings clears it.
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    /**
     * Clears the dirty flags; the layout has no bound variables.
     */
    @Override
    public void executeBindings() {
        // Nothing is bound, so a pass only clears the flags.
        synchronized (this) {
            dirtyFlags = 0L;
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

    /** The ID-to-index mapping for the dialog layout. */
    static {
        // Every index here must stay below the slot count 6 passed to mapBindings.
        SparseIntArray sparseArray = new SparseIntArray();
        idMap = sparseArray;
        sparseArray.put(2131363458, 1);
        sparseArray.put(2131363398, 2);
        sparseArray.put(2131362423, 3);
        sparseArray.put(2131362032, 4);
        sparseArray.put(2131362030, 5);
    }
}
