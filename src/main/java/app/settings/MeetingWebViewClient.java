/*
 * A WebViewClient whose behaviour depends on a mode code. Mode 0 only flushes cookies when a page
 * finishes. Other modes treat the target as a MeetingActivity and refresh its loading state when a
 * page finishes. In mode 1, each page start also refreshes that state, may start the meeting call,
 * and injects a JavaScript message-handler bridge.
 */
package app.settings;

import android.graphics.Bitmap;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.listeners.LinphoneManager;
import logging.Logger2;
import app.web.JsValueCallback;

import com.lanralin.snapmobileandroid.video.MeetingActivity;

import org.linphone.core.Address;

public final class MeetingWebViewClient extends WebViewClient {
    public final int mode;
    /**
     * Must be a MeetingActivity for every mode other than 0, because the page callbacks cast it
     * without a check.
     */
    public final Object target;

    public MeetingWebViewClient(final int mode, final Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onPageFinished(final WebView webView, final String s) {
        switch (this.mode) {
            case 0: {
                // Flushing writes the cookies collected so far to persistent storage once the page
                // has loaded.
                CookieManager.getInstance().flush();
                break;
            }
            default: {
                MeetingActivity.refreshLoadingState((MeetingActivity) this.target);
                CookieManager.getInstance().flush();
                break;
            }
        }
    }

    @Override
    public final void onPageStarted(final WebView webView, final String s, final Bitmap bitmap) {
        switch (this.mode) {
            default: {
                super.onPageStarted(webView, s, bitmap);
                break;
            }
            case 1: {
                final MeetingActivity meetingActivity = (MeetingActivity) this.target;
                MeetingActivity.refreshLoadingState(meetingActivity);

                // A call starts only when the activity has not marked one as initiated and the
                // Linphone core exists. All existing calls are ended first, then the static
                // meeting address is interpreted and called.
                if (!meetingActivity.callInitiated && LinphoneManager.isInstantiated() && LinphoneManager.getCoreOrNull() != null) {
                    LinphoneManager.getInstance().core.terminateAllCalls();
                    final Address interpretUrl = LinphoneManager.getInstance().core.interpretUrl(MeetingActivity.meetingAddress);
                    Logger2.debug("MeetingActivityDebug", "Initiating call to address: " + interpretUrl);
                    LinphoneManager.getInstance().startCall(interpretUrl);
                }

                // Defines window.webkit.messageHandlers.nsWebkitAction as window.WebViewInterface,
                // so page scripts that post to that handler reach the object exposed as
                // WebViewInterface. The script's result goes to JsValueCallback (code 6).
                meetingActivity.webView.evaluateJavascript("window.webkit = { messageHandlers: { nsWebkitAction: window.WebViewInterface} }", new JsValueCallback(6));
                break;
            }
        }
    }
}
