/*
 * Shows the user's profile in a bottom-sheet dialog. onCreateView fills the name, username,
 * message and email fields from UserSession, loads a remote avatar on tablets, and builds a
 * three-part colored legal note. One WindowFocusListener instance is added when the view is
 * created, re-added in onResume, and removed in onPause, onDismiss and onDestroy, so every removal
 * matches the object that was added. The Volley callbacks onResult, onResponse and onError only
 * write to the log. Dismissal clears the settings-open flag in LinphoneService and is then passed
 * on to the host activity if it listens for dismissals.
 */
package app.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import app.contacts.ContactUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import logging.Logger2;
import app.session.UserSession;
import com.lanralin.snapmobileandroid.fragments.ImageLoadListener;
import app.ui.DialogShowListener;
import app.ui.WindowFocusListener;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import app.dialogs.ClickAction;
import com.google.firebase.messaging.z_2;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.utilities.AvatarLoader;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import org.linphone.LinphoneService;

public class EditUserProfileFragment extends BottomSheetDialogFragment implements StringCallback, ErrorCallback, ResponseCallback {

    public final static int DEFAULT_VALUE = 0;

    public View rootView;
    public EditText firstNameEdit;
    public EditText lastNameEdit;
    public EditText phoneEdit;
    public EditText emailEdit;
    public CircleImageView avatarView;
    
    /**
     * Final and shared, so every add and remove call in the lifecycle methods refers to the same
     * listener object.
     */
    public final WindowFocusListener focusChangeListener = new WindowFocusListener(5);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState); // Create the dialog
        
        // Sets a DialogShowListener, built with this fragment and the code 5, as the show listener
        // of the dialog the superclass created.
        dialog.setOnShowListener(new DialogShowListener(this, 5));

        return dialog; // Return the dialog
    }

    @Override
    public void onResult(int topic, Object value, String eventName) {
        Logger2.debug("EditUserProfileFragment", "Volley update successful");
    }

    @Override
    public void onResponse(NetworkResponse response, int topic, Object value) {
        // The status code is an int joined to a string with no separator, so status 200 with
        // headers {A=b} is logged as "200{A=b}".
        Logger2.debug("Volley response code update subscriber", response.statusCode + response.headers.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // TabFragment.menu is static and may not be set yet, and the item may be missing from it;
        // both checks keep collapseActionView from being called on null.
        if (TabFragment.menu != null && TabFragment.menu.findItem(R.id.delete_contact) != null) {
            TabFragment.menu.findItem(R.id.delete_contact).collapseActionView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.user_profile_dialog, container, false);

        // Making the root focusable in touch mode lets requestFocus succeed on it, so initial
        // focus goes to the container rather than to a text field.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        firstNameEdit = rootView.findViewById(R.id.edit_first_name);
        lastNameEdit = rootView.findViewById(R.id.edit_last_name);
        phoneEdit = rootView.findViewById(R.id.edit_vm);
        TextView username = rootView.findViewById(R.id.edit_username);
        emailEdit = rootView.findViewById(R.id.edit_email);
        avatarView = rootView.findViewById(R.id.circleImageView);
        TextView legal = rootView.findViewById(R.id.legal_disclaimer);
        TextView privacyLinkView = rootView.findViewById(R.id.privacy_link);

        firstNameEdit.setText(UserSession.getFirstName());
        lastNameEdit.setText(UserSession.getLastName());
        UserSession session = UserSession.instance;
        // With no session the username is set to null, which a TextView shows as empty text.
        username.setText(session != null ? session.username : null);
        // The field found by id edit_vm is filled from UserSession.getMessage().
        phoneEdit.setText(UserSession.getMessage());
        UserSession currentSession = UserSession.instance;
        // The email field is written only when a session exists and its email is non-null;
        // otherwise it keeps what the layout gives it.
        if ((currentSession != null ? currentSession.email : null) != null)
            emailEdit.setText(currentSession.email);
        String url = currentSession != null ? currentSession.getGravatarUrl() : null;

        // The avatar, privacy link and legal note are only shown on tablets
        if (url != null && !url.equals("") && ContactUtils.isTabletDevice(getContext())) {
            // The loader is set up field by field: the URL, the avatar drawable as placeholder, an
            // ImageLoadListener (code 1) that reports back to this fragment, and the target view.
            // It is then passed to ContactUtils.loadAvatar.
            AvatarLoader avatarLoader = new AvatarLoader(getContext());
            avatarLoader.url = url;
            avatarLoader.placeholder = R.drawable.avatar;
            avatarLoader.listener = new ImageLoadListener(1, this);
            avatarLoader.imageView = avatarView;
            ContactUtils.loadAvatar(avatarLoader);
        } else {
            // Phones, and tablets whose gravatar URL is null or empty, get the bundled placeholder
            // image and no network load.
            avatarView.setImageResource(R.drawable.avatar);
        }

        if (!ContactUtils.isTabletDevice(getContext())) {
            privacyLinkView.setVisibility(View.GONE);
        }

        // The listener is attached even on phones, but the view is GONE there, so in practice it
        // only fires on tablets.
        privacyLinkView.setOnClickListener(new ClickAction(6, this));


        String part1 = getResources().getString(R.string.privacy_link_note);
        String part2 = getResources().getString(R.string.use_disclaimer);
        String part3 = getResources().getString(R.string.without_warranties);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString ssPart1 = new SpannableString(part1);
        ssPart1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.legal_text, getContext().getTheme())), 0, part1.length(), 0);
        // Each part gets its own foreground color, and the joining spaces belong to the plain
        // parts. For parts "A", "B" and "C" (disclaimer, link note, warranties) the result is "A B
        // C", where "A " and " C" use plain_text and "B" uses legal_text.
        SpannableString ssPart2 = new SpannableString(part2 + " ");
        // The span ends at part2.length() + 1 so that it also covers the trailing space.
        ssPart2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.plain_text, getContext().getTheme())), 0, part2.length() + 1, 0);
        SpannableString ssPart3 = new SpannableString(" " + part3);
        // This span also runs to part3.length() + 1, because the leading space adds one character.
        ssPart3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.plain_text, getContext().getTheme())), 0, part3.length() + 1, 0);

        // The parts are appended as disclaimer, link note, warranties, which is not the order the
        // strings were read in.
        builder.append(ssPart2);
        builder.append(ssPart1);
        builder.append(ssPart3);

        legal.setText(builder, TextView.BufferType.SPANNABLE);
        if (!ContactUtils.isTabletDevice(getContext())) {
            legal.setVisibility(View.GONE);
        }


        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.modal_profile));
        toolbar.setNavigationIcon(R.drawable.arrow_left);
        toolbar.setNavigationOnClickListener(v -> dismiss());


        toolbar.inflateMenu(R.menu.save_menu);
        // Clicks on save-menu items go to z_2, built with the code 11 and this fragment.
        toolbar.setOnMenuItemClickListener(new z_2(11, this));
        // First registration of the shared focus listener. onResume removes it and adds it again,
        // so it stays registered only once.
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(focusChangeListener); 
        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            // The try stops a null rootView (when no view was created), or an observer that is no
            // longer alive and throws IllegalStateException, from aborting destruction.
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Marks the settings screen as closed in LinphoneService before the superclass handles the
        // dismissal.
        LinphoneService.setSettingsOpen(false);
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        // The host activity hears about the dismissal only if it implements
        // DialogInterface.OnDismissListener; other hosts are skipped.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Removing before adding keeps a single registration, because onCreateView has already
            // added this listener before the first onResume.
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusChangeListener);
            rootView.getViewTreeObserver().addOnWindowFocusChangeListener(focusChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onError(VolleyError volleyError, int topic, Object value) {
        // Headers are logged only when the error carries a network response that has headers.
        // Otherwise only the message is logged, and nothing is logged when the error or its
        // message is null.
        if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.headers != null) {
            Logger2.error("Volley Error Update Subscriber", volleyError.getMessage() + " " + volleyError.networkResponse.headers.toString());
        } else if (volleyError != null && volleyError.getMessage() != null) {
            Logger2.error("Volley Error Update Subscriber", volleyError.getMessage());
        }
    }

}
