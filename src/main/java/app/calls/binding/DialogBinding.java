package app.calls.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import databinder.DataBinder;

/**
 * Data-binding base class that holds the two buttons and the text input
 * field of an input dialog.
 */
public abstract class DialogBinding extends DataBinder {

    /** The cancel button in the dialog. */
    public final Button cancelButton;

    /** The text input field in the dialog. */
    public final EditText inputField;

    /** The confirm button in the dialog. */
    public final Button confirmButton;

    /**
     * Initialize dialog view references and pass root to superclass.
     *
     * @param root The root dialog layout view.
     * @param confirmButton The confirm button.
     * @param cancelButton The cancel button.
     * @param inputField The text input field.
     */
    public DialogBinding(View root, Button confirmButton, Button cancelButton, EditText inputField) {
        // The views are fixed at construction; the parameter order confirm, cancel, input differs
        // from the field order.
        super(null, root, 0);
        this.confirmButton = confirmButton;
        this.cancelButton = cancelButton;
        this.inputField = inputField;
    }
}
