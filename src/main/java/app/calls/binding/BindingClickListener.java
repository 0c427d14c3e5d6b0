package app.calls.binding;

import android.view.View;

import actions.ActionHandler;

/**
 * Click listener of a bound view: passes its source id to the binding's handler.
 */
public final class BindingClickListener implements View.OnClickListener {
    public final int sourceId;
    public final int kind;
    public final ActionHandler handler;

    public BindingClickListener(int sourceId, int kind, ActionHandler handler) {
        this.sourceId = sourceId;
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        handler.onClick(sourceId);
    }
}
