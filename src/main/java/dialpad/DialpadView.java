/*
 * Builds a dialpad as a vertical stack of four horizontal rows of DialpadButton keys, one button
 * per KEYS entry, whenever either constructor runs. setAddressWidget hands the target text field
 * to DialpadButton through its static setter rather than to each button.
 */
package dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.lanralin.snapmobileandroid.utilities.uicomponents.DialpadButton;

import org.linphone.views.AddressText;

/** The twelve keys of the dialpad (1-9, *, 0, #) in four rows. */
public class DialpadView extends LinearLayout {
    private static final String[][] KEYS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"*", "0", "#"}};

    public DialpadView(Context context) {
        super(context);
        init(context);
    }

    public DialpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors call this, so a pad inflated from a layout gets the same keys as one built
     * in code.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        for (String[] row : KEYS) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            line.setGravity(Gravity.CENTER);
            for (String key : row) {
                DialpadButton button = new DialpadButton(context);
                button.setKey(key);
                // Width 0 with weight 1 gives each of a row's three keys an equal share of the
                // row's width.
                line.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** The keys type into this field. */
    public void setAddressWidget(AddressText address) {
        DialpadButton.setAddressWidget(address);
    }
}
