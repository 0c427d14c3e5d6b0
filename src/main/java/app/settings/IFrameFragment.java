/*
 * Shows a WebView in a bottom-sheet dialog, titled from UserSession, with cookies enabled and
 * content debugging tied to the app's debuggable flag. While creating the view, it reads the
 * refresh token from encrypted preferences and the client id and secret from plain preferences. It
 * builds a form body and Base64 client credentials from them and passes both, with this fragment,
 * to e_2, which is submitted through LinphoneActivity.t0.
 */
package app.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.media.e_2;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import app.session.UserSession;
import app.ui.DialogShowListener;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;

import java.nio.charset.StandardCharsets;

import org.linphone.LinphoneActivity;

public class IFrameFragment extends BottomSheetDialogFragment {

    public static final int MODE_NONE = 0;
    public WebView webView;

    public IFrameFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState); // Create the dialog
        
        dialog.setOnShowListener(new DialogShowListener(this, 7));

        return dialog; // Return the dialog
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.iframe_webview, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(UserSession.instance.iframeTitle);
        toolbar.setNavigationIcon(R.drawable.arrow_left);
        toolbar.setNavigationOnClickListener(v -> dismiss());

        webView = (WebView) view.findViewById(R.id.webview);
        // Remote debugging of web contents is turned on only when the app's manifest marks it
        // debuggable.
        WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        CookieManager.getInstance().setAcceptCookie(true);
        // Also accepts cookies for file-scheme URLs.
        CookieManager.setAcceptFileSchemeCookies(true);

        // Form body and basic credentials for the refresh-token request
        String format = "grant_type=refresh_token&refresh_token=";
        String format2 = "&format=json";
        SharedPreferences prefs = SharedPreferencesUtility.createEncryptedPreferences(getContext());
        SharedPreferences mPreferences = getContext().getSharedPreferences(getString(R.string.sp_key_authdata), Context.MODE_PRIVATE);
        // Uses an empty token when the encrypted preferences could not be created.
        String rt = prefs != null ? SharedPreferencesUtility.getStringSafe(prefs, "refreshtoken", "") : "";
        String clientId = mPreferences.getString(getString(R.string.sp_key_clientid), "");
        String clientSecret = mPreferences.getString(getString(R.string.sp_key_secretid), "");
        String rtString = format + rt + format2;
        // The credentials are "clientId:clientSecret" in UTF-8, Base64-encoded; for example, id
        // "a" with secret "b" gives "a:b", whose Base64 is YTpi.
        String encodedCredentials = Base64.encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

        // The form body, the credentials, this fragment and the code 14 go to e_2, which is
        // submitted via LinphoneActivity.t0.
        LinphoneActivity.t0.submit(new e_2(this, rtString, encodedCredentials, 14));

        return view;
    }

}
