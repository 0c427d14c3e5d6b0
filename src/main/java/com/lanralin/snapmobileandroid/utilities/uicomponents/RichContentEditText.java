/*
 * Extends the edit text's input connection so keyboards may commit rich content: the editor info
 * advertises PNG, GIF, JPEG and WebP, and the wrapped connection passes each committed item to the
 * callback set by setCallback.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;

import com.lanralin.snapmobileandroid.objects.ChatActionListener;

import media.PickedMedia;
import media.VideoPlayer;

/**
 * Message input that also accepts pictures and GIFs committed by the keyboard; each is handed to
 * the callback as a {@link PickedMedia}.
 */
public class RichContentEditText extends AppCompatEditText {
    private static final String[] MIME_TYPES = {"image/png", "image/gif", "image/jpeg", "image/webp"};
    private ChatActionListener callback;

    public RichContentEditText(Context context) {
        super(context);
    }

    public RichContentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichContentEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(ChatActionListener callback) {
        this.callback = callback;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection connection = super.onCreateInputConnection(editorInfo);
        // With no connection from the base view there is nothing to wrap, and no MIME types are
        // advertised.
        if (connection == null) {
            return null;
        }
        EditorInfoCompat.setContentMimeTypes(editorInfo, MIME_TYPES);
        return InputConnectionCompat.createWrapper(connection, editorInfo, (info, flags, opts) -> {
            // Returning false tells the keyboard the content was not accepted, as happens while no
            // callback is set.
            if (callback == null) {
                return false;
            }
            // When the keyboard grants read access through this flag, the permission must be taken
            // before the URI is read; if taking it fails, the content is refused instead of being
            // passed on unreadable.
            if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                try {
                    info.requestPermission();
                } catch (Exception e) {
                    return false;
                }
            }
            callback.onMediaPicked(new PickedMedia(info.getContentUri(), new VideoPlayer(info)));
            return true;
        });
    }
}
