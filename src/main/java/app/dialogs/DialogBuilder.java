/*
 * Wraps one payload object and one int whose meaning depends on the constructor used, so each
 * method works only on an instance built for it, and its first step casts target to the type it
 * expects. The Context constructors store an AlertParams; the setters fill it, and buildDialog
 * copies it into a new BuiltAlertDialog whose list clicks go through DialogItemClickListener. The
 * single-int constructor feeds buildConfig for mode 7 and transcode for any other mode. The other
 * shapes serve onClick (a BottomSheetBehavior and a state), getItem (an int array read from its
 * middle) and a bounded LruCache.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.util.LruCache;
import handlers.ViewClickHandler;
import com.bumptech.glide.load.Options;
import options.Config;
import options.ConfigMode;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public final class DialogBuilder implements ResourceTranscoder, ViewClickHandler {
    /**
     * The runtime type of this payload decides which methods work; calling a method meant for
     * another kind fails its cast with a ClassCastException.
     */
    public final Object target;
    /**
     * Read according to target: the quality for transcode, the int for buildConfig, the
     * bottom-sheet state, the array offset, the cache size, or the theme id for dialogs.
     */
    public int param;

    // Mode 7 holds the default config mode; any other mode encodes bitmaps as JPEG at quality 100
    public DialogBuilder(int mode) {
        this(mode == 7 ? 0 : 100, (Object) (mode == 7 ? ConfigMode.DEFAULT : Bitmap.CompressFormat.JPEG));
    }

    // Mode 8 backs a bounded map; any other mode holds an int array addressed from its middle
    public DialogBuilder(int size, int mode) {
        if (mode != 8) {
            this.target = new int[size];
            // getItem indexes from the middle slot: for size 5, param is 2, so indexes -2 to 2
            // read slots 0 to 4.
            this.param = size / 2;
            return;
        }
        this.param = size;
        // The capacity is a third above the requested size, plus one, using integer division: size
        // 12 gives 12*4/3+1 = 17, while param keeps 12.
        this.target = new LruCache(size * 4 / 3 + 1);
    }

    public DialogBuilder(int i2, Serializable obj) {
        this.param = i2;
        this.target = obj;
    }

    /**
     * The mode constructor reaches this overload through its Object cast; the Serializable
     * overload stores the same two values in the same way.
     */
    public DialogBuilder(int i2, Object obj) {
        this.target = obj;
        this.param = i2;
    }

    public DialogBuilder(Context context) {
        // The theme is resolved before delegating, so for this constructor param holds the
        // resolved id, not 0.
        this(context, BuiltAlertDialog.resolveTheme(context, 0));
    }

    public DialogBuilder(Context context, int i) {
        // Views inflated from the params use the resolved theme. param keeps the raw id as passed,
        // and buildDialog hands it to BuiltAlertDialog.
        this.target = new AlertParams(new ContextThemeWrapper(context, BuiltAlertDialog.resolveTheme(context, i)));
        this.param = i;
    }

    public static DialogBuilder create() {
        return new DialogBuilder(7);
    }

    /**
     * Expects a ConfigMode payload, as after the mode 7 constructor, where param is 0.
     */
    public Config buildConfig() {
        return new Config(param, (ConfigMode) target);
    }

    @Override
    public Resource transcode(Resource resource, Options options) {
        // Compresses the bitmap in the stored format, using param as the quality (100 for the JPEG
        // form), and wraps the encoded bytes in a new Resource.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ((Bitmap) resource.get()).compress((Bitmap.CompressFormat) target, param, stream);
        // The input is released only after compress has finished reading its bitmap; the returned
        // bytes are a separate array.
        resource.recycle();
        return new BytesResource(stream.toByteArray());
    }

    /**
     * Moves the bottom sheet to the state stored in param and returns true to mark the click as
     * handled.
     */
    @Override
    public boolean onClick(View view) {
        ((BottomSheetBehavior) target).setState(param);
        return true;
    }

    public BuiltAlertDialog buildDialog() {
        // Each call builds a fresh dialog from the current AlertParams, themed by param; the
        // params are only read, so the same builder can build again.
        BuiltAlertDialog alertDialog = new BuiltAlertDialog(((AlertParams) target).context, param);
        View view = ((AlertParams) target).customTitleView;
        AlertController alertController = alertDialog.controller;
        // A custom title view takes the place of both the title and the icon, which are then
        // ignored.
        if (view != null) {
            alertController.customTitleView = view;
        } else {
            CharSequence charSequence = ((AlertParams) target).title;
            if (charSequence != null) {
                alertController.title = charSequence;
                TextView textView = alertController.titleView;
                // The controller's title view may not exist yet; in that case only the controller
                // field is set.
                if (textView != null) {
                    textView.setText(charSequence);
                }
            }
            Drawable drawable = ((AlertParams) target).icon;
            if (drawable != null) {
                alertController.icon = drawable;
                // Clears the icon resource id so the controller holds only the drawable.
                alertController.iconId = 0;
                ImageView imageView = alertController.iconView;
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                    alertController.iconView.setImageDrawable(drawable);
                }
            }
        }
        CharSequence charSequence2 = ((AlertParams) target).message;
        if (charSequence2 != null) {
            alertController.message = charSequence2;
            TextView textView2 = alertController.messageView;
            if (textView2 != null) {
                textView2.setText(charSequence2);
            }
        }
        CharSequence charSequence3 = ((AlertParams) target).positiveText;
        if (charSequence3 != null) {
            // -1, -2 and -3 are DialogInterface's positive, negative and neutral button ids. A
            // button is added only when its text is set, and its listener may be null.
            alertController.setButton(-1, charSequence3, ((AlertParams) target).positiveListener);
        }
        CharSequence charSequence4 = ((AlertParams) target).negativeText;
        if (charSequence4 != null) {
            alertController.setButton(-2, charSequence4, ((AlertParams) target).negativeListener);
        }
        CharSequence charSequence5 = ((AlertParams) target).neutralText;
        if (charSequence5 != null) {
            alertController.setButton(-3, charSequence5, ((AlertParams) target).neutralListener);
        }
        // A list is built when either items or an adapter is given; a supplied adapter takes
        // precedence, and items are then unused.
        if (((AlertParams) target).items != null || ((AlertParams) target).adapter != null) {
            ListView alertController$RecycleListView = (ListView) ((AlertParams) target).inflater.inflate(alertController.listLayout, null);
            // Single-choice lists use the controller's single-choice row layout; with the default
            // adapter, each row's text goes into android.R.id.text1 of that layout.
            int i2 = ((AlertParams) target).singleChoice ? alertController.singleChoiceItemLayout : alertController.listItemLayout;
            ListAdapter listAdapter = ((AlertParams) target).adapter;
            if (listAdapter == null) {
                listAdapter = new ArrayAdapter<>(((AlertParams) target).context, i2, android.R.id.text1, ((AlertParams) target).items);
            }
            alertController.adapter = listAdapter;
            alertController.checkedItem = ((AlertParams) target).checkedItem;
            if (((AlertParams) target).itemClickListener != null) {
                // Kind 0 passes the row click to the params' itemClickListener and dismisses the
                // dialog unless the list is single-choice.
                alertController$RecycleListView.setOnItemClickListener(new DialogItemClickListener(target, 0, alertController));
            }
            if (((AlertParams) target).singleChoice) {
                // 1 is ListView.CHOICE_MODE_SINGLE, so the list keeps one checked row; checkedItem
                // sets which row starts checked.
                alertController$RecycleListView.setChoiceMode(1);
            }
            alertController.listView = alertController$RecycleListView;
        }
        View view2 = ((AlertParams) target).view;
        if (view2 != null) {
            alertController.view = view2;
            // A supplied view replaces any layout id and turns off custom view spacing.
            alertController.viewLayoutId = 0;
            alertController.viewSpacingSet = false;
        }
        alertDialog.setCancelable(((AlertParams) target).cancelable);
        // Touching outside cancels only when the dialog is cancelable; otherwise
        // setCanceledOnTouchOutside is not called.
        if (((AlertParams) target).cancelable) {
            alertDialog.setCanceledOnTouchOutside(true);
        }
        ((AlertParams) target).getClass();
        // The built dialog gets no cancel listener, and the params' dismiss listener is set even
        // when it is null.
        alertDialog.setOnCancelListener(null);
        alertDialog.setOnDismissListener(((AlertParams) target).onDismissListener);
        DialogInterface.OnKeyListener onKeyListener = ((AlertParams) target).onKeyListener;
        if (onKeyListener != null) {
            alertDialog.setOnKeyListener(onKeyListener);
        }
        return alertDialog;
    }

    public int getItem(int index) {
        // index is relative to the middle slot; any index outside -param to length-param-1 throws
        // ArrayIndexOutOfBoundsException.
        return ((int[]) target)[index + param];
    }

    public void setCancelable(boolean cancelable) {
        ((AlertParams) target).cancelable = cancelable;
    }

    /**
     * Resource-id overloads resolve text through the params' themed context when the setter is
     * called, not when the dialog is built.
     */
    public void setMessage(int message) {
        ((AlertParams) target).message = ((AlertParams) target).context.getText(message);
    }

    public void setMessage(CharSequence message) {
        ((AlertParams) target).message = message;
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        ((AlertParams) target).negativeText = ((AlertParams) target).context.getText(textId);
        ((AlertParams) target).negativeListener = listener;
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        ((AlertParams) target).negativeText = text;
        ((AlertParams) target).negativeListener = listener;
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener onClickListener) {
        ((AlertParams) target).positiveText = ((AlertParams) target).context.getText(textId);
        ((AlertParams) target).positiveListener = onClickListener;
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        ((AlertParams) target).positiveText = text;
        ((AlertParams) target).positiveListener = onClickListener;
    }

    public void setTitle(int textId) {
        ((AlertParams) target).title = ((AlertParams) target).context.getText(textId);
    }

    public void setTitle(CharSequence text) {
        ((AlertParams) target).title = text;
    }

    public void setCustomView(View view) {
        ((AlertParams) target).view = view;
        ((AlertParams) target).getClass();
        ((AlertParams) target).getClass();
    }

    /**
     * Builds a new dialog on every call, shows it, and returns it so the caller can dismiss it
     * later.
     */
    public BuiltAlertDialog show() {
        BuiltAlertDialog alertDialog = buildDialog();
        alertDialog.show();
        return alertDialog;
    }
}
