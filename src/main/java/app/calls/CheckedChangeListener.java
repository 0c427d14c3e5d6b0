/*
 * Routes a compound button's checked change to one of three handlers chosen by the index given at
 * construction. Index 0 treats the target as a SubscriberChooserFragment whose header radio
 * changed, 1 passes the state to ToggleHandler.onToggled, and any other value goes to a
 * SwitchSetting's listener. The target is cast on every event, so the index and the target's type
 * must match or a ClassCastException is thrown.
 */
package app.calls;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SubscriberHolder;

import android.widget.RadioButton;

import app.viewmodel.JsonViewModel;

import app.toggles.ToggleHandler;

import app.settings.SwitchListener;

import org.linphone.settings.widget.SwitchSetting;

public final class CheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {

    public final Object target;
    public final int index;

    public CheckedChangeListener(int case0, Object target) {
        this.index = case0;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(android.widget.CompoundButton button, boolean isChecked) {
        switch (index) {
            case 0: {
                SubscriberChooserFragment fragment = (SubscriberChooserFragment) target;
                // Checking the header radio clears the list selection: the adapter position
                // becomes -1, the checked row's radio is unchecked and selectedIndex returns to 0.
                fragment.checked = isChecked;
                fragment.checkedRadio.setChecked(isChecked);
                if (isChecked) {
                    fragment.adapter.selectedPosition = -1;
                    if (fragment.selectedIndex >= 0) {
                        // The row is looked up at selectedIndex - 1, so a selectedIndex of 3
                        // unchecks adapter position 2. A null holder means that row is not laid
                        // out, and nothing is unchecked on screen.
                        RecyclerView.ViewHolder holder = (SubscriberHolder) fragment.recyclerView.findViewHolderForAdapterPosition(fragment.selectedIndex - 1);
                        if (holder != null) {
                            ((RadioButton) holder.itemView
                                    .findViewById(R.id.radioItem))
                                    .setChecked(false);
                        }
                    }
                    fragment.selectedIndex = 0;
                }
                // hasMore and retryCount carry the checked state and selectedIndex, and
                // SubscriberChooserFragment.onResume reads them back into those fields.
                JsonViewModel viewModel = fragment.viewModel;
                if (viewModel != null) {
                    viewModel.hasMore = isChecked;
                    viewModel.retryCount = fragment.selectedIndex;
                }
                break;
            }
            case 1: {
                ToggleHandler handler = (ToggleHandler) target;
                ToggleHandler.onToggled(handler, isChecked);
                break;
            }
            default: {
                SwitchSetting setting = (SwitchSetting) target;
                SwitchListener callback = setting.listener;
                // A SwitchSetting without a listener ignores the change.
                if (callback != null) {
                    callback.onValueChanged(isChecked);
                }
                break;
            }
        }
    }
}
