package app.dialogs;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's own activities (launcher, main shell, incoming call, chat bubble).
 * It adds nothing to AppCompatActivity; callers only need it as a shared type.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
