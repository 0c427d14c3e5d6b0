package app.calls.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.messaging.z_2;
import com.lanralin.snapmobileandroid.objects.ContactItem;

import databinder.DataBinder;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Base of the contact-details row binding (item_contact_details): the row's views, the row
 * (item) and the click handler holding the details screen (contact).
 */
public abstract class ContactActionsBinding extends DataBinder {
    /** The row's root view (what the details screen adds to its sections). */
    public final View d;

    public final ImageView emailButton;
    public final ImageView mapButton;
    /** Phone icon of the call button. */
    public final ImageView webButton;
    /** Icon of the conference button. */
    public final ImageView editButton;
    public final LinearLayout conferenceButton;
    /** Chat button. */
    public final CircleImageView avatarView;
    public final RelativeLayout contentLayout;
    /** Section action button (email, map, web, edit or delete). */
    public final CircleImageView photoView;
    /** Caption of the value. */
    public final TextView numberView;
    /** The value. */
    public final TextView iconView;
    /** Section header icon. */
    public final ImageView typeIcon;
    public final LinearLayout avatarImage;
    /** Call-type mark. */
    public final ImageView nameView;
    /** Background of the call button. */
    public final CircleImageView badgeView;

    public ContactItem item;
    public z_2 contact;

    public ContactActionsBinding(View root, ImageView emailButton, ImageView mapButton, ImageView webButton,
                                 ImageView editButton, LinearLayout conferenceButton, CircleImageView avatarView,
                                 RelativeLayout contentLayout, CircleImageView photoView, TextView numberView,
                                 TextView iconView, ImageView typeIcon, LinearLayout avatarImage, ImageView nameView,
                                 CircleImageView badgeView) {
        super(null, root, 0);
        this.d = root;
        this.emailButton = emailButton;
        this.mapButton = mapButton;
        this.webButton = webButton;
        this.editButton = editButton;
        this.conferenceButton = conferenceButton;
        this.avatarView = avatarView;
        this.contentLayout = contentLayout;
        this.photoView = photoView;
        this.numberView = numberView;
        this.iconView = iconView;
        this.typeIcon = typeIcon;
        this.avatarImage = avatarImage;
        this.nameView = nameView;
        this.badgeView = badgeView;
    }

    public abstract void setItem(ContactItem item);

    public abstract void setContact(z_2 contact);

    /** Sets the click handler (the details screen); same as setContact. */
    public final void setClickHandler(z_2 handler) {
        setContact(handler);
    }
}
