/*
 * Builds a form for creating a contact. onCreate reads an optional number from the fragment
 * arguments. onCreateView then inflates the layout, puts that number into the number field and
 * adds one email row. It also attaches a RequiredFieldWatcher, each with its own index, to each of
 * the five text fields. Toolbar navigation and menu clicks go to handler objects that receive this
 * fragment. ContactForm.fill runs last, after every field reference is set. The window focus
 * listener is added in onCreateView, re-added in onResume, and removed in onPause and onDestroy.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.lanralin.snapmobileandroid.fragments.TabFragment;

import org.linphone.LinphoneActivity;

public class AddContactFragment extends androidx.fragment.app.Fragment {
    /**
     * Holds the number from the arguments. It becomes null when no arguments were given, and only
     * a non-null value is copied into the number field.
     */
    public String number = "";

    public EditText firstNameField;
    public EditText lastNameField;
    public EditText emailField;
    public EditText numberField;
    public EditText extraField;

    public TextInputLayout firstNameLayout;
    public TextInputLayout lastNameLayout;

    public LinearLayout emailContainer;

    /**
     * Static, so the flag is shared by every instance of this fragment rather than kept per form.
     */
    public static boolean hasChanges = false;

    public View rootView;

    /**
     * Read from the first-name layout's hint colour once the views are found, so it has no
     * meaningful value before onCreateView.
     */
    public int defaultHintColor;

    /**
     * A single listener instance is kept so the same object can be removed and re-added across the
     * lifecycle callbacks.
     */
    public final app.ui.WindowFocusListener focusListener = new app.ui.WindowFocusListener(9);

    /**
     * Inflates one email row without attaching it (attachToRoot is false), so the caller must add
     * the returned view itself. isPrimary decides whether the row's RelativeLayout is shown or
     * made INVISIBLE, which hides it but still reserves its space. The row's watcher receives both
     * this fragment and the container.
     */
    public final View createEmailField(ViewGroup viewGroup, boolean isPrimary) {
        View view = this.getLayoutInflater().inflate(2131558594, viewGroup, false);
        RelativeLayout relLayout = view.findViewById(2131362694);
        EditText editText = view.findViewById(2131361804);
        editText.setTextColor(this.getContext().getColor(2131099817));
        editText.setHintTextColor(this.getContext().getColor(2131100443));
        editText.setLinkTextColor(this.getContext().getColor(2131100443));
        relLayout.setVisibility(isPrimary ? View.VISIBLE : View.INVISIBLE);
        EmailFieldWatcher textWatcher = new EmailFieldWatcher(this, viewGroup);
        editText.addTextChangedListener(textWatcher);
        return view;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();

        if (arguments != null) {
            number = AddContactFragmentArgs.fromBundle(arguments).getNumber();
        } else {
            number = null;
        }

        ((LinphoneActivity) requireActivity()).enterDetailMode();

        // Collapses the action view of one item in the static TabFragment menu. The null checks
        // cover a menu that has not been created yet or that lacks the item.
        if (TabFragment.menu != null && TabFragment.menu.findItem(2131361884) != null) {
            TabFragment.menu.findItem(2131361884).collapseActionView();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        LayoutInflater layoutInflater2 = layoutInflater;
        ViewGroup viewGroup2 = viewGroup;
        View inflate = layoutInflater2.inflate(2131558527, viewGroup2, false);
        rootView = inflate;
        // Making the root focusable in touch mode and requesting focus puts focus on the
        // container, so focus does not start in a text field.
        inflate.setFocusableInTouchMode(true);
        rootView.requestFocus();
        firstNameField = rootView.findViewById(2131361808);
        lastNameField = rootView.findViewById(2131361815);
        emailField = rootView.findViewById(2131361836);
        numberField = rootView.findViewById(2131361799);
        extraField = rootView.findViewById(2131361810);
        emailContainer = rootView.findViewById(2131361936);
        firstNameLayout = rootView.findViewById(2131362488);
        lastNameLayout = rootView.findViewById(2131362708);

        firstNameLayout.setHelperText(getString(2131952722));
        lastNameLayout.setHelperText(getString(2131952722));

        defaultHintColor = firstNameLayout.getHintTextColor().getDefaultColor();

        String str = number;

        if (str != null) {
            numberField.setText(str);
        }

        // The first email row is created as primary, so its RelativeLayout is visible.
        emailContainer.addView(createEmailField(emailContainer, true));

        // Each watcher gets a distinct index: 0 for first name, 1 for last name, 2 for email, 3
        // for number and 4 for the extra field.
        RequiredFieldWatcher nameValidator = new RequiredFieldWatcher(this, 0);
        firstNameField.addTextChangedListener(nameValidator);

        RequiredFieldWatcher lastNameValidator = new RequiredFieldWatcher(this, 1);
        lastNameField.addTextChangedListener(lastNameValidator);

        RequiredFieldWatcher emailValidator = new RequiredFieldWatcher(this, 2);
        emailField.addTextChangedListener(emailValidator);

        RequiredFieldWatcher numberValidator = new RequiredFieldWatcher(this, 3);
        numberField.addTextChangedListener(numberValidator);

        RequiredFieldWatcher extensionValidator = new RequiredFieldWatcher(this, 4);
        extraField.addTextChangedListener(extensionValidator);

        Toolbar toolbar = rootView.findViewById(2131363470);
        toolbar.setTitle(getString(2131952871));
        toolbar.setNavigationIcon(2131231057);

        // Navigation and menu clicks are handled by objects built from a mode number and this
        // fragment.
        toolbar.setNavigationOnClickListener(new app.dialogs.ClickAction(14, this));

        toolbar.inflateMenu(2131689488);
        toolbar.setOnMenuItemClickListener(new com.google.firebase.messaging.z_2(15, this));

        // The listener is registered once the view exists. onResume removes it before adding it,
        // so the same listener is not registered twice.
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
        ContactForm.fill(this);

        return rootView;
    }

    @Override
    public final void onDestroy() {
        // rootView is null if the view was never created. The catch prints that error, or any
        // removal error, so super.onDestroy is still reached.
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
            rootView.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onPause() {
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        super.onPause();
    }
}
