/*
 * Continues the new-chat flow to the conversation when Enter is released in the search field.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.view.KeyEvent;
import android.view.View;

/** Enter in the new-chat search field continues to the conversation (kind 0). */
public final class SearchKeyListener implements View.OnKeyListener {
    public final NewChatFragment fragment;
    public final int kind;

    public SearchKeyListener(NewChatFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Both the press and the release of Enter are consumed, so the field gets no line break,
        // but only the release continues, so one keystroke opens the conversation once.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                fragment.continueToConversation();
            }
            return true;
        }
        return false;
    }
}
