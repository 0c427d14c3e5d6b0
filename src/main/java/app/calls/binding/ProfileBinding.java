/*
 * Abstract holder for the views of one chat session entry: two circular images, two plain icons, a
 * status icon and three text views. It also holds the bound ChatSession and a Context, and leaves
 * binding to subclasses.
 */
package app.calls.binding;

import databinder.DataBinder;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import com.lanralin.snapmobileandroid.objects.ChatSession;

public abstract class ProfileBinding extends DataBinder {

    public ChatSession item;
    public Context context;
    public final CircleImageView avatarView;
    public final ImageView typeIcon;
    public final ImageView callIcon;
    public final TextView numberView;
    public final TextView timeView;
    public final AppCompatImageView statusIcon;
    public final TextView labelView;
    public final CircleImageView photoView;

    /**
     * Views are stored in parameter order; item and context are public fields that stay null until
     * they are assigned.
     */
    public ProfileBinding(View root, CircleImageView avatarView, ImageView typeIcon, ImageView callIcon, TextView number, TextView time, AppCompatImageView status, TextView label, CircleImageView photoView) {
        super(null, root, 0);

        this.avatarView = avatarView;
        this.typeIcon = typeIcon;
        this.callIcon = callIcon;
        this.numberView = number;
        this.timeView = time;
        this.statusIcon = status;
        this.labelView = label;
        this.photoView = photoView;
    }
}
