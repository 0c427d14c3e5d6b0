/*
 * When touch exploration turns on or off, sets whether a dropdown field's end icon is read by
 * accessibility services. It does this only when ContactUtils.isEditable reports the field's text
 * view as not editable.
 */
package ui;

import compat.ViewSupport;

import android.view.accessibility.AccessibilityManager;
import android.widget.AutoCompleteTextView;

import java.util.WeakHashMap;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener
{
  public final app.callbacks.ViewHolderWrapper host;

  public TouchExplorationListener(app.callbacks.ViewHolderWrapper host)
  {
    this.host = host;
  }

  /**
   * Equality follows the wrapped host, so a second listener built for the same host matches the
   * first when it is passed to AccessibilityManager for removal.
   */
  @Override
  public final boolean equals(Object other)
  {
    if (this == other) return true;
    if (!(other instanceof TouchExplorationListener)) return false;
    TouchExplorationListener that = (TouchExplorationListener) other;
    return this.host.equals(that.host);
  }

  @Override
  public final int hashCode()
  {
    return this.host.hashCode();
  }

  @Override
  public final void onTouchExplorationStateChanged(boolean enabled)
  {
    fields.DropdownFieldHolder holder = (fields.DropdownFieldHolder) this.host.delegate;
    AutoCompleteTextView editText = holder.editText;
    if (editText == null) return;

    boolean isTypeable = app.contacts.ContactUtils.isEditable(editText);
    boolean shouldBeUntypeable = !isTypeable;
    if (shouldBeUntypeable)
    {
      int mode;
      // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO and 1 is IMPORTANT_FOR_ACCESSIBILITY_YES, so the icon
      // is hidden from accessibility while exploration is on.
      if (enabled)
        mode = 2;
      else
        mode = 1;

      WeakHashMap animatorMap = ViewSupport.animatorMap;
      holder.endIconView.setImportantForAccessibility(mode);
    }
  }
}
