/*
 * Click handler shared by the controls of BiometricSettingsFragment, picking the action by index.
 * 0 dismisses the fragment, 1 opens a microphone-gain slider dialog, 2 opens a PIN entry dialog,
 * and any other index shows the call-type popup menu anchored at the owner's call-type row. The
 * dialogs use the owner's context and preferences and hand their results to separate listener
 * classes. The PIN dialog is kept in owner.alertDialog.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import app.chat.ChatDialogListener;

import com.google.firebase.messaging.z_2;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

public final class SettingsClickListener implements View.OnClickListener {
    public final int index;
    public final BiometricSettingsFragment owner;

    public SettingsClickListener(final BiometricSettingsFragment owner, final int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        final int index = this.index;
        int n = 0;
        final BiometricSettingsFragment owner = this.owner;
        switch (index) {
            default: {
                // The popup is built on a themed context so it takes the app theme.
                final ContextThemeWrapper themedContext = new ContextThemeWrapper(owner.requireContext(), R.style.Theme_SnapmobileAndroid);
                final PopupMenu popupMenu = new PopupMenu(themedContext, owner.callTypeRow);
                popupMenu.getMenuInflater().inflate(R.menu.call_types, popupMenu.getMenu());
                while (n < popupMenu.getMenu().size()) {
                    // Each item's icon is set to alpha 222 out of 255.
                    popupMenu.getMenu().getItem(n).getIcon().setAlpha(222);
                    ++n;
                }
                // Appends a fixed suffix to the quick-call item's title.
                popupMenu.getMenu().findItem(R.id.quick_call).setTitle(owner.getResources().getString(R.string.quick_call) + " ExampleVoice");
                popupMenu.setOnMenuItemClickListener(new z_2(12, this));
                // MenuPopupHelper with setForceShowIcon(true) shows the same menu with its icons,
                // which PopupMenu alone leaves hidden. Item clicks go to z_2 (code 12).
                final MenuPopupHelper popupHelper = new MenuPopupHelper(themedContext, (MenuBuilder) popupMenu.getMenu(), owner.callTypeRow);
                popupHelper.setForceShowIcon(true);
                popupHelper.show();
                break;
            }
            case 0: {
                owner.dismiss();
                break;
            }
            case 2: {
                final int default_STATE = BiometricSettingsFragment.DEFAULT_STATE;
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(owner.getContext());
                alertDialog.setTitle(owner.getString(R.string.pin_set_pin));
                final EditText view2 = new EditText(owner.getContext());
                view2.setMinHeight(48);
                // Input type 3 is InputType.TYPE_CLASS_PHONE, which brings up a phone-style
                // keypad.
                view2.setInputType(3);
                view2.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(owner.getContext(), R.color.black_text)));
                alertDialog.setView(view2);
                // OK goes to ChatDialogListener, given the owner and this text field (code 1);
                // Cancel goes to DialogButtonListener with code 0.
                alertDialog.setPositiveButton(owner.getResources().getString(R.string.ok), new ChatDialogListener(owner, view2, 1));
                alertDialog.setNegativeButton(owner.getResources().getString(R.string.cancel), new DialogButtonListener(0));
                // Stored on the owner so the fragment keeps a reference to the dialog it shows.
                owner.alertDialog = alertDialog.create();
                owner.alertDialog.show();
                break;
            }
            case 1: {
                final int default_STATE2 = BiometricSettingsFragment.DEFAULT_STATE;
                final View inflate = ((LayoutInflater) owner.getActivity().getSystemService("layout_inflater")).inflate(2131558653, null);
                // Stored gain in dB from the owner's preferences; the slider covers whole values
                // from 0 to 30.
                final float micGainDb = SharedPreferencesUtility.getMicGainDb(owner.prefs);
                final TextView textView = (TextView) inflate.findViewById(2131362887);
                final SeekBar seekBar = (SeekBar) inflate.findViewById(2131362886);
                seekBar.setMin(0);
                seekBar.setMax(30);
                // The slider gets the rounded value while the label shows the exact one: 12.6 dB
                // puts the thumb at 13 and the text at "12.6 " plus the unit string. The false
                // argument turns off animation.
                seekBar.setProgress(Math.round(micGainDb), false);
                textView.setText(micGainDb + " " + owner.getString(2131951963));
                // Slider changes go to MicGainSeekListener, given the owner and the label (code
                // 0).
                seekBar.setOnSeekBarChangeListener(new MicGainSeekListener(owner, textView, 0));
                final androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(owner.getContext());
                dialogBuilder.setTitle(owner.getString(2131952351));
                dialogBuilder.setView(inflate);
                dialogBuilder.setCancelable(true);
                // The dialog's only button goes to DialogButtonListener with code 1; the dialog
                // can also be cancelled.
                dialogBuilder.setPositiveButton(owner.getString(2131952350), new DialogButtonListener(1));
                dialogBuilder.create().show();
                break;
            }
        }
    }
}
