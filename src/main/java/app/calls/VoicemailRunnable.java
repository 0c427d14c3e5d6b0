/*
 * Runnable that toggles the loading indicator of the call history list by a type fixed at
 * construction. Types 1 and 2 hide the indicator, while 0 and any other value show it.
 */
package app.calls;

public final class VoicemailRunnable implements Runnable {
    public final int type;
    public final CallHistoryFragment fragment;

    public VoicemailRunnable(CallHistoryFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                fragment.callList.showLoading();
                break;
            case 1:
                fragment.callList.hideLoading();
                break;
            case 2:
                fragment.callList.hideLoading();
                break;
            default:
                fragment.callList.showLoading();
                break;
        }
    }
}
