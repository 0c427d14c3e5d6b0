package com.lanralin.snapmobileandroid.utilities;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * One image load for ContactUtils.loadAvatar: what to load (uri, else url), how (mode 0 as a
 * Bitmap, else as a Drawable; placeholder, error image, circle crop) and where the result goes
 * (imageView, else errorTarget; listener is told of the outcome).
 */
public final class AvatarLoader {
    public final Context context;
    public String url;
    public Object uri;
    public int placeholder;
    public int errorImage;
    public boolean circleCrop;
    /** 0 loads a Bitmap, anything else a Drawable. */
    public int mode = 1;
    public ImageView imageView;
    public RequestListener listener;
    public Target errorTarget;

    public AvatarLoader(Context context) {
        this.context = context;
    }
}
