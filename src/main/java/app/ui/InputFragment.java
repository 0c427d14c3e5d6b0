package app.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

/** A screen with a text input whose bottom bar hides while the soft keyboard is open. */
public class InputFragment extends Fragment {
    public View bottomView;
}
