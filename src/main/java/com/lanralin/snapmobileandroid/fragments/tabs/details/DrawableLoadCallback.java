/*
 * A Glide target that receives a contact's loaded image and passes it, with the contact, to
 * NewChatFragment.addContactChip. Every branch of the mode switches makes that same call, so mode
 * does not change the result. A failed load takes the same path with the error drawable, and
 * clearing the load does nothing.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.session.Contact;

public final class DrawableLoadCallback extends CustomTarget {

    public final int mode;
    public final NewChatFragment target;
    public final Contact entity;

    public DrawableLoadCallback(NewChatFragment target, Contact entity, int parcelable) {
        this.mode = parcelable;
        this.target = target;
        this.entity = entity;
    }

    /**
     * Nothing is released here, because the drawable has already been handed to the chip.
     */
    @Override
    public final void onLoadCleared(Drawable drawable) {
    }

    /**
     * A failed load hands on the error image, so the chip is added with it.
     */
    @Override
    public final void onLoadFailed(Drawable errorDrawable) {
        onResourceReady(errorDrawable, null);
    }

    /**
     * The Transition is never used, which is why onLoadFailed can pass null for it. Glide may give
     * a null error drawable when no error image is set, and that null would reach addContactChip.
     */
    @Override
    public final void onResourceReady(Object o, Transition transition) {
        NewChatFragment target = this.target;
        Contact entity = this.entity;
        int parcelable = this.mode;

        switch (parcelable) {
            case 0:
                Drawable drawable0 = (Drawable) o;

                switch (parcelable) {
                    case 0:
                        NewChatFragment.addContactChip(target, drawable0, entity);
                        break;
                    default:
                        NewChatFragment.addContactChip(target, drawable0, entity);
                        break;
                }

                break;
            default:
                Drawable drawable1 = (Drawable) o;

                switch (parcelable) {
                    case 0:
                        NewChatFragment.addContactChip(target, drawable1, entity);
                        break;
                    default:
                        NewChatFragment.addContactChip(target, drawable1, entity);
                        break;
                }

                break;
        }
    }
}
