/*
 * Binds a Contact's text into a contact list row. setContact stores the contact, sets dirty bit 1
 * under the instance lock and requests a rebind. executeBindings takes and clears the flags in one
 * locked step, then writes the initials, display name, formatted number and company. The
 * constructor sets no flags, so nothing is written until setContact is called at least once.
 */
package app.calls.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter;

import app.session.Contact;
import databinder.DataBinder;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binding of the item_contact row: initials (text2), name (text7), number (text8) and status
 * (text9) of the contact set with setContact; the picture views are kept for the screens that
 * load avatars into them.
 */
public class ItemContactBinding extends DataBinder {
    /** No view is found by id: every bound view carries its "binding_N" tag. */
    public static final SparseIntArray viewsWithIds = null;

    public final CircleImageView circleImage5;
    public final ImageView image6;
    public final ImageView image4;
    public final RelativeLayout rootLayout;
    public final TextView text7;
    public final TextView text8;
    public final TextView text2;
    public final ImageView image1;
    public final TextView text9;
    public final CircleImageView circleImage3;
    /**
     * Only bit 1 is ever set. It is read and written under the instance lock.
     */
    public long dirtyFlags;
    public Contact contact;

    public ItemContactBinding(View root, CircleImageView circleImage5, ImageView image6, ImageView image4,
                              RelativeLayout rootLayout, TextView text7, TextView text8, TextView text2,
                              ImageView image1, TextView text9, CircleImageView circleImage3) {
        super(null, root, 0);
        this.circleImage5 = circleImage5;
        this.image6 = image6;
        this.image4 = image4;
        this.rootLayout = rootLayout;
        this.text7 = text7;
        this.text8 = text8;
        this.text2 = text2;
        this.image1 = image1;
        this.text9 = text9;
        this.circleImage3 = circleImage3;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long flags;
        // Reading and clearing under one lock means a setContact that runs during the view writes
        // sets bit 1 again, so its change gets its own pass.
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0L;
        }
        Contact current = contact;
        // The flags are already cleared, so a null contact leaves the old text in place and
        // hasPendingBindings reports false.
        if (flags == 0L || current == null) {
            return;
        }
        setText(text2, current.getInitials(root.getContext()));
        setText(text7, current.getDisplayName(root.getContext()));
        // The raw number goes through DisplayNameFormatter before display, as in the chat row's
        // fallback name.
        setText(text8, DisplayNameFormatter.format(current.getNumber()));
        setText(text9, current.getCompany());
    }

    @Override
    public boolean hasPendingBindings() {
        // True whenever bit 1 is still set, that is, after setContact and before the next
        // executeBindings.
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }
}
