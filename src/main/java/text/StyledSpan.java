package text;

import android.text.style.CharacterStyle;
import android.text.TextPaint;

/**
 * A styled range of text that is deleted as a whole (a mention); length is its text length.
 */
public class StyledSpan extends CharacterStyle {
    public int length;

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setFakeBoldText(true);
    }
}
