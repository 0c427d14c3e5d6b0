/*
 * Only afterTextChanged acts: for kind 2 with a NewChatFragment owner it passes the trimmed text
 * to the adapter's filter; other kinds and owners do nothing.
 */
package watchers;

import android.text.Editable;
import android.text.TextWatcher;

import com.lanralin.snapmobileandroid.fragments.tabs.details.NewChatFragment;

/**
 * Text watcher picked by kind. 2: the new-chat search field filters the contact suggestions.
 */
public final class TextChangeWatcher implements TextWatcher {
    public final int kind;
    public final Object owner;

    public TextChangeWatcher(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (kind == 2 && owner instanceof NewChatFragment) {
            NewChatFragment fragment = (NewChatFragment) owner;
            if (fragment.adapter != null) {
                // Trimming means leading or trailing spaces do not change the filter; a null
                // adapter, before the list is set up, skips filtering.
                fragment.adapter.getFilter().filter(s.toString().trim());
            }
        }
    }
}
