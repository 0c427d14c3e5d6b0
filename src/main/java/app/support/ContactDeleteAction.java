package app.support;

import android.content.Context;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.core.internal.view.SupportMenuItem;

/** A support-library menu item shown through the platform MenuItem interface. */
public final class ContactDeleteAction extends MenuItemWrapperICS {
    public ContactDeleteAction(Context context, SupportMenuItem item) {
        super(context, item);
    }
}
