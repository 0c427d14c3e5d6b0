package prompts;

import android.view.View;
import android.widget.CheckBox;

/**
 * The label row of a checkbox: a tap on it toggles the box (kind 2: power-saver prompt).
 */
public final class CheckBoxClickListener implements View.OnClickListener {
    public final CheckBox checkBox;
    public final int kind;

    public CheckBoxClickListener(CheckBox checkBox, int kind) {
        this.checkBox = checkBox;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        checkBox.setChecked(!checkBox.isChecked());
    }
}
