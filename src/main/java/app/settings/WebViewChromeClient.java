/*
 * Logs web console messages and answers web permission requests. The mode only picks the log tag:
 * 0 for the iframe screen, any other value for the meeting screen. Every permission request is
 * granted for all of the resources it asks for, after each resource is logged.
 */
package app.settings;

import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import logging.Logger2;

public final class WebViewChromeClient extends WebChromeClient {
    public final int mode;
    public final Object target;

    public WebViewChromeClient(final int mode, final Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
        switch (this.mode) {
            case 0: {
                String message;
                // A null console message is logged as the text "null".
                if (consoleMessage != null) {
                    message = consoleMessage.message();
                } else {
                    message = "null";
                }
                Logger2.debug("IFrameFragment WebChromeClient", message);
                // Returns the superclass result, so the message still goes through default
                // handling.
                return super.onConsoleMessage(consoleMessage);
            }
            default: {
                String message2;
                if (consoleMessage != null) {
                    message2 = consoleMessage.message();
                } else {
                    message2 = "null";
                }
                Logger2.debug("MeetingActivityDebug WebChromeClient", message2);
                return super.onConsoleMessage(consoleMessage);
            }
        }
    }

    @Override
    public final void onPermissionRequest(final PermissionRequest permissionRequest) {
        switch (this.mode) {
            case 0: {
                for (final String s : permissionRequest.getResources()) {
                    Logger2.debug("IFrameFragment", "Permission request: " + s);
                }
                // Grants exactly the resources listed in the request, without asking the user.
                permissionRequest.grant(permissionRequest.getResources());
                break;
            }
            default: {
                for (final String s2 : permissionRequest.getResources()) {
                    Logger2.debug("MeetingActivityDebug", "Permission request: " + s2);
                }
                // Same grant as mode 0; only the log tag differs.
                permissionRequest.grant(permissionRequest.getResources());
                break;
            }
        }
    }
}
