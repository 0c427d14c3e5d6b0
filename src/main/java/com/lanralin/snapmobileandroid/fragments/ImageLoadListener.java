package com.lanralin.snapmobileandroid.fragments;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.CallHistoryDetailsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.NewChatFragment;
import com.lanralin.snapmobileandroid.video.fragments.FragmentJoinMeetingPreview;

import app.session.Contact;
import app.settings.EditUserProfileFragment;

/**
 * Glide callback of the avatar loads. The kind and the owner's type say what the result changes:
 * the name/initials text beside an avatar is hidden once a photo is shown and shown again when the
 * photo cannot be loaded. Every method returns false, so Glide still puts the image or the error
 * placeholder into the target.
 */
public final class ImageLoadListener implements RequestListener<Drawable> {
    public final int kind;
    public final Object owner;
    public final Object extra;
    public final Object view;

    /** (kind, owner): 0 MMS viewer, 1 edit profile, 2 meeting join preview. */
    public ImageLoadListener(int kind, Object owner) {
        this(owner, null, null, kind);
    }

    /** (owner, kind, extra): 1 new chat (extra = Contact), 2 voicemail details and 8 meeting participant (extra = TextView). */
    public ImageLoadListener(Object owner, int kind, Object extra) {
        this(owner, null, extra, kind);
    }

    /** (owner, row view, contact, kind): 3 call history details avatar. */
    public ImageLoadListener(Object owner, Object view, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.view = view;
        this.extra = extra;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        switch (kind) {
            case 1:
                if (owner instanceof NewChatFragment) {
                    // The avatar of the picked contact is ready: its chip is added with it.
                    NewChatFragment.addContactChip((NewChatFragment) owner, resource, (Contact) extra);
                }
                break;
            case 2:
                if (owner instanceof FragmentJoinMeetingPreview) {
                    ((FragmentJoinMeetingPreview) owner).userInfo.setVisibility(View.GONE);
                } else if (extra instanceof TextView) {
                    ((TextView) extra).setVisibility(View.GONE);
                }
                break;
            case 3:
                if (view instanceof View) {
                    TextView initials = ((View) view).findViewById(R.id.contact_avatar_text);
                    if (initials != null) {
                        initials.setText("");
                    }
                }
                break;
            default:
                Log.d("ImageLoadListener", "image loaded, kind " + kind);
                break;
        }
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        Log.d("ImageLoadListener", "image failed, kind " + kind + ": " + (e != null ? e.getMessage() : ""));
        switch (kind) {
            case 1:
                if (owner instanceof EditUserProfileFragment) {
                    ((EditUserProfileFragment) owner).avatarView.setImageResource(R.drawable.avatar);
                    return true;
                }
                break;
            case 2:
                if (owner instanceof FragmentJoinMeetingPreview) {
                    ((FragmentJoinMeetingPreview) owner).userInfo.setVisibility(View.VISIBLE);
                } else if (extra instanceof TextView) {
                    ((TextView) extra).setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (view instanceof View && extra instanceof Contact && owner instanceof CallHistoryDetailsFragment) {
                    TextView initials = ((View) view).findViewById(R.id.contact_avatar_text);
                    if (initials != null) {
                        initials.setText(((Contact) extra).getInitials(((CallHistoryDetailsFragment) owner).getContext()));
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }
}
