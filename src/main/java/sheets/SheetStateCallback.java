package sheets;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;

/**
 * Bottom sheet state callback picked by kind. 2: the chat bubble's media preview sheet and 4: the
 * conversation screen's media sheet close their dialog once dragged away (hidden).
 */
public final class SheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final int kind;
    public final Object owner;

    public SheetStateCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        if (newState != BottomSheetBehavior.STATE_HIDDEN) {
            return;
        }
        if (kind == 2 && owner instanceof ChatAndSmsDetailsBubbleActivity) {
            ((ChatAndSmsDetailsBubbleActivity) owner).previewDialog.dismiss();
        } else if (kind == 4 && owner instanceof ChatAndSMSDetailsFragment) {
            ((ChatAndSMSDetailsFragment) owner).bottomSheet.dismiss();
        } else if (kind == 3 && owner instanceof com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment) {
            // 3: the dialer sheet dragged away closes.
            ((com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment) owner).dismiss();
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
    }
}
