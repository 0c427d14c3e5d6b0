/*
 * Declares the abstract binding shape for a contact action row. It holds eleven view references
 * supplied by a subclass and two bound variables, a z_2 contact and a ContactItem item. Subclasses
 * implement setContact and setItem to store those values and trigger their own rebinding. The
 * constructor hands only the root view to DataBinder, with null and 0 as the other arguments.
 */
package app.calls.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import com.google.firebase.messaging.z_2;
import com.lanralin.snapmobileandroid.objects.ContactItem;
import databinder.DataBinder;

public abstract class ContactActionsBase extends DataBinder {

    // views
    public final ImageView emailButton;
    public final ImageView mapButton;
    public final ImageView webButton;
    public final ImageView editButton;
    public final CircleImageView avatarView;
    public final RelativeLayout contentLayout;
    public final CircleImageView photoView;
    public final TextView nameView;
    public final TextView numberView;
    public final ImageView iconView;
    public final CircleImageView badgeView;

    // variables
    public z_2 contact;
    public ContactItem item;

    /**
     * Each view is stored exactly as passed, null included, so the subclass alone decides which
     * layout slot feeds which field.
     */
    public ContactActionsBase(View root, ImageView emailButton, ImageView mapButton, ImageView webButton, ImageView editButton, CircleImageView avatarView,
                              RelativeLayout contentLayout, CircleImageView photoView, TextView nameView,
                              TextView numberView, ImageView iconView, CircleImageView badgeView) {
        super(null, root, 0);
        this.emailButton = emailButton;
        this.mapButton = mapButton;
        this.webButton = webButton;
        this.editButton = editButton;
        this.avatarView = avatarView;
        this.contentLayout = contentLayout;
        this.photoView = photoView;
        this.nameView = nameView;
        this.numberView = numberView;
        this.iconView = iconView;
        this.badgeView = badgeView;
    }

    public abstract void setContact(z_2 contact);

    public abstract void setItem(ContactItem item);

}
