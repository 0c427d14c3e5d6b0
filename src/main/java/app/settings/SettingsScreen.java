package app.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;

import com.lanralin.snapmobileandroid.R;

import org.linphone.LinphoneActivity;

/**
 * Settings hub opened from the "more" tab. Each row opens one settings dialog: greetings,
 * answering rules, other settings (toggles, mic gain, biometric login), the profile, the portal
 * page; the last row asks to log out. It is shown as a dialog from the "more" tab, or embedded as
 * the shell's settings destination. {@link #instance} is the hub on screen, so logout can close it.
 */
public class SettingsScreen extends DialogFragment implements View.OnClickListener {
    public static SettingsScreen instance;

    /** Shows the hub unless it is already showing. */
    public static void open(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.findFragmentByTag("settings_screen") == null && !fm.isStateSaved()) {
            new SettingsScreen().show(fm, "settings_screen");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.settings_screen, container, false);
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.more_title_list_item);
        toolbar.setNavigationIcon(R.drawable.arrow_left);
        toolbar.setNavigationOnClickListener(this);
        int[] rows = {R.id.settings_greetings_row, R.id.settings_rules_row, R.id.settings_other_row,
                R.id.settings_profile_row, R.id.settings_portal_row, R.id.settings_logout_row};
        for (int row : rows) {
            root.findViewById(row).setOnClickListener(this);
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onClick(View view) {
        FragmentManager fm = getParentFragmentManager();
        int id = view.getId();
        if (id == R.id.settings_greetings_row) {
            new GreetingsFragment().show(fm, "greetings_fragment");
        } else if (id == R.id.settings_rules_row) {
            new AnsweringRulesFragment().show(fm, "answering_rules_fragment");
        } else if (id == R.id.settings_other_row) {
            new BiometricSettingsFragment().show(fm, "biometric_settings_fragment");
        } else if (id == R.id.settings_profile_row) {
            new EditUserProfileFragment().show(fm, "edit_user_profile_fragment");
        } else if (id == R.id.settings_portal_row) {
            new IFrameFragment().show(fm, "iframe_fragment");
        } else if (id == R.id.settings_logout_row) {
            confirmLogout();
        } else {
            close();
        }
    }

    /** Asks before logging out; the logout is app.snackbar.ActionClickListener's logout branch. */
    public void confirmLogout() {
        if (getActivity() instanceof LinphoneActivity) {
            ((LinphoneActivity) getActivity()).confirmLogout();
        }
    }

    /** Closes the hub: a dialog is dismissed, a navigation destination goes back. */
    public void close() {
        if (getShowsDialog()) {
            dismissAllowingStateLoss();
        } else {
            NavHostFragment.findNavController(this).navigateUp();
        }
    }

    /**
     * Also called directly by UserSession.logout ("cleanup settings"): the hub closes if it is
     * still showing, and the static reference is dropped.
     */
    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        try {
            if (getShowsDialog() && isAdded() && !isRemoving() && !getParentFragmentManager().isDestroyed()) {
                dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
