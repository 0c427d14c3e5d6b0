/*
 * Inflates the dialer page and wires its call button so that a tap hands the number field's text
 * to the hosting LinphoneActivity's startCall.
 */
package app.calls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.lanralin.snapmobileandroid.R;

import org.linphone.LinphoneActivity;

/**
 * The dialer tab of plain SIP mode: a number field and a call button.
 */
public class DialerFragment extends Fragment {
    public EditText numberField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialer_page, container, false);
        numberField = view.findViewById(R.id.dialer_number);
        view.findViewById(R.id.dialer_call).setOnClickListener(v -> {
            // When the host is not a LinphoneActivity, or the fragment is detached, the tap does
            // nothing. The number is only trimmed, so an empty field is still passed.
            if (getActivity() instanceof LinphoneActivity) {
                ((LinphoneActivity) getActivity()).startCall(numberField.getText().toString().trim());
            }
        });
        return view;
    }
}
