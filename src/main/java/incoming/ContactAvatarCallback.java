/*
 * Glide listener for the caller's picture on the incoming-call screen: a failed load dims the
 * avatar and shows the contact's initials over it, and a successful load restores full opacity and
 * hides the initials.
 */
package incoming;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.linphone.call.CallIncomingActivity;

import app.session.Contact;

/**
 * Load result of the caller's picture on the incoming-call screen: without a picture the dimmed
 * avatar shows the caller's initials instead.
 */
public final class ContactAvatarCallback implements RequestListener<Drawable> {
    public final CallIncomingActivity activity;
    public final Contact contact;
    public final int kind;

    public ContactAvatarCallback(CallIncomingActivity activity, Contact contact, int kind) {
        this.activity = activity;
        this.contact = contact;
        this.kind = kind;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Glide may report from a background thread, so the view changes are posted to the UI
        // thread.
        activity.runOnUiThread(() -> {
            activity.avatarView.setAlpha(0.26f);
            activity.detailView.setVisibility(View.VISIBLE);
            activity.detailView.setText(contact.getInitials(activity));
        });
        // Returning false lets Glide go on to the target's own handling, such as showing an error
        // drawable.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                   boolean isFirstResource) {
        activity.runOnUiThread(() -> {
            activity.avatarView.setAlpha(1f);
            // Hides initials that an earlier failed load may have left showing.
            activity.detailView.setVisibility(View.GONE);
        });
        // Returning false lets Glide still set the loaded drawable on the target.
        return false;
    }
}
