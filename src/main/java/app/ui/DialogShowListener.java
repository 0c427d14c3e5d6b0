package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Show listener of the bottom-sheet dialogs (settings sheets, dialer, meeting preview): once shown,
 * the sheet opens fully expanded. The target is the fragment that owns the dialog; kind tells the
 * sheets apart (0 dialer, 4 rule info, 5 profile, 6 greetings, 7 portal page, 8 settings,
 * 12 meeting preview).
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final Object target;
    public final int kind;

    public DialogShowListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        if (!(dialogInterface instanceof android.app.Dialog)) {
            return;
        }
        FrameLayout sheet = ((android.app.Dialog) dialogInterface)
                .findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet == null) {
            return;
        }
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheet);
        if (kind != 0) {
            // Full-screen sheets: stretch the sheet to the window height.
            ViewGroup.LayoutParams params = sheet.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            sheet.setLayoutParams(params);
        }
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        sheet.setVisibility(View.VISIBLE);
    }
}
