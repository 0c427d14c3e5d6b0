/*
 * Runs when a view tree finishes layout and, depending on kind, keeps one popup or view in step
 * with that layout. For cascading menus and anchored popups, a non-modal popup is shown again to
 * follow its anchor while the anchor is still shown, and is dismissed once it is not. The spinner
 * case shows the dropdown once and then unregisters itself. The dropdown case re-measures or
 * dismisses depending on whether its anchor is still visible. The last case estimates whether the
 * soft keyboard is open and hides or shows views to match.
 */
package app.support;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import app.ui.InputFragment;
import app.widget.DropdownPopup;
import app.widget.DropdownSpinner;
import app.widget.PopupListWindow;

import com.lanralin.snapmobileandroid.R;

import java.util.ArrayList;

import org.linphone.LinphoneActivity;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Picks the branch in onGlobalLayout; any value outside 0 to 3 is treated as the
     * input-fragment case.
     */
    public final int kind;

    /**
     * Cast to the class the kind expects, so the kind and the target must match.
     */
    public final Object target;

    public LayoutListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        View view;
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ChoiceAdapter choiceAdapter = (ChoiceAdapter) target;
                if (choiceAdapter.isShowing()) {
                    ArrayList arrayList = choiceAdapter.shownMenus;
                    // Only the first menu's window is checked for modality, and it stands for the
                    // whole cascade.
                    if (arrayList.size() > 0 && !((AlertParams) arrayList.get(0)).window.modal) {
                        view = choiceAdapter.anchorView;
                        if (view != null && view.isShown()) {
                            for (AlertParams alertParams : (ArrayList<AlertParams>) arrayList) {
                                // Showing an already open window again repositions it against the
                                // anchor after the layout change.
                                alertParams.window.show();
                            }
                        } else {
                            // An anchor that is detached or hidden closes every open menu level at
                            // once.
                            choiceAdapter.dismiss();
                        }
                    }
                    return;
                }
                return;
            case 1:
                AnchoredPopup anchoredPopup = (AnchoredPopup) target;
                if (anchoredPopup.isShowing()) {
                    PopupListWindow popupWindow = anchoredPopup.popupWindow;
                    // Modal popups are left as they are; only non-modal ones follow or lose their
                    // anchor.
                    if (!popupWindow.modal) {
                        view = anchoredPopup.anchorView;
                        if (view != null && view.isShown()) {
                            popupWindow.show();
                        } else {
                            anchoredPopup.dismiss();
                        }
                    }
                    return;
                }
                return;
            case 2:
                DropdownSpinner spinner = (DropdownSpinner) target;
                // The dropdown is shown only if it is not already open, using the spinner's
                // current text direction and alignment.
                if (!spinner.getInternalPopup().isShowing()) {
                    int textDirection = spinner.getTextDirection();
                    int textAlignment = spinner.getTextAlignment();
                    spinner.popup.show(textDirection, textAlignment);
                }
                ViewTreeObserver viewTreeObserver = spinner.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    // Removing this listener makes the spinner case run only once per
                    // registration.
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                    return;
                }
                return;
            case 3:
                DropdownPopup dropdown = (DropdownPopup) target;
                View anchor = dropdown.anchor;
                // getGlobalVisibleRect fills dropdown.visibleRect and returns false when the
                // anchor is fully clipped, and that case dismisses the dropdown like a detached
                // anchor does.
                if (anchor.isAttachedToWindow() && anchor.getGlobalVisibleRect(dropdown.visibleRect)) {
                    // The content width is computed again before showing so the popup matches the
                    // new layout.
                    dropdown.computeContentWidth();
                    dropdown.show();
                    return;
                } else {
                    dropdown.dismiss();
                    return;
                }
            default:
                Rect rect = new Rect();
                Activity activity = ((InputFragment) target).getActivity();
                InputFragment fragment = (InputFragment) target;
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int height = fragment.getActivity().getWindow().getDecorView().getRootView().getHeight();
                // The hidden part is the root height minus the visible frame; for example, a root
                // of 2000 px with 1400 px visible leaves 600 px hidden, which is more than the 300
                // px limit.
                int visibleHeight = rect.bottom - rect.top;
                LinphoneActivity linphoneActivity = null;
                // More than 15% of the screen covered means the soft keyboard is open
                if ((height - visibleHeight) > height * 0.15d) {
                    // The numpad is found through the shared activity instance and is hidden only
                    // on non-tablet layouts.
                    LinphoneActivity currentActivity = LinphoneActivity.instance;
                    if (currentActivity != null) {
                        linphoneActivity = currentActivity;
                    }
                    if (!linphoneActivity.isTablet()) {
                        linphoneActivity.findViewById(R.id.numpad_fragment).setVisibility(View.GONE);
                    }
                    ((InputFragment) target).bottomView.setVisibility(View.GONE);
                    return;
                }
                ((InputFragment) target).bottomView.setVisibility(View.VISIBLE);
                return;
        }
    }
}
