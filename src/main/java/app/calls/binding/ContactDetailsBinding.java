/*
 * Binds a contact-details layout: it finds the root ConstraintLayout and four TextViews by
 * resource id and hands the TextViews to ContactDetailsBindingBase. It keeps a dirty mask but
 * writes no data into the views, since executeBindings only clears the mask.
 */
package app.calls.binding;

import databinder.DataBinder;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanralin.snapmobileandroid.R;

public final class ContactDetailsBinding extends ContactDetailsBindingBase
{
    public static final SparseIntArray sViewsWithIds;

    public long mDirtyFlags;

    static
    {
        // Maps each view id to its slot in the array mapBindings returns; slot 0 holds the root
        // layout, and the array is read at slots 0 through 4.
        SparseIntArray ids = new SparseIntArray();
        sViewsWithIds = ids;
        ids.put(R.id.contact_primary_text, 1);
        ids.put(R.id.contact_secondary_text, 2);
        ids.put(R.id.contact_quaternary_text, 3);
        ids.put(R.id.contact_tertiary_text, 4);
    }

    public ContactDetailsBinding(View view)
    {
        this(view, DataBinder.mapBindings(view, 5, sViewsWithIds));
    }

    private ContactDetailsBinding(View view, Object[] objects)
    {
        // Slots reach the base out of id order: primaryText gets contact_secondary_text,
        // secondaryText gets contact_tertiary_text, and tertiaryText gets contact_primary_text.
        super(view, (TextView) objects[2], (TextView) objects[4], (TextView) objects[1], (TextView) objects[3]);
        mDirtyFlags = -1L;
        ((ConstraintLayout) objects[0]).setTag(null);
        setRootTag(view);
        synchronized (this)
        {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings()
    {
        synchronized (this)
        {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public final boolean hasPendingBindings()
    {
        synchronized (this)
        {
            if (mDirtyFlags == 0L)
            {
                return false;
            }
            return true;
        }
    }
}
