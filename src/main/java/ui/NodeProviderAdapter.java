/*
 * Connects the platform AccessibilityNodeProvider to a HostDelegate by unwrapping its compat nodes
 * and forwarding actions to it; every method is final, so subclasses cannot change this routing.
 */
package ui;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.List;

public abstract class NodeProviderAdapter extends AccessibilityNodeProvider
{
  public final HostDelegate owner;

  public NodeProviderAdapter(HostDelegate owner)
  {
    this.owner = owner;
  }

  @Override
  public final AccessibilityNodeInfo createAccessibilityNodeInfo(int viewId)
  {
    AccessibilityNodeInfoCompat controller = this.owner.getNode(viewId);
    // A null compat node is returned as null instead of being unwrapped, which happens for every
    // id with the HostDelegate shown.
    if (controller == null) return null;
    AccessibilityNodeInfo nodeInfo = controller.unwrap();
    return nodeInfo;
  }

  @Override
  public final List findAccessibilityNodeInfosByText(String text, int viewId)
  {
    // Only checks that owner is not null, throwing NullPointerException otherwise; text search
    // always returns null.
    owner.getClass();
    return null;
  }

  @Override
  public final AccessibilityNodeInfo findFocus(int viewId)
  {
    AccessibilityNodeInfoCompat controller = this.owner.getFocusNode(viewId);
    if (controller == null) return null;
    AccessibilityNodeInfo nodeInfo = controller.unwrap();
    return nodeInfo;
  }

  @Override
  public final boolean performAction(int viewId, int action, Bundle args)
  {
    boolean result = owner.performNodeAction(viewId, action, args);
    return result;
  }
}
