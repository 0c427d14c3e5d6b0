package databinder;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.lanralin.snapmobileandroid.R;

import databinding.BindingLifecycleObserver;
import databinding.BindingListener;

import java.util.ArrayList;

/**
 * Base of the generated-style layout bindings (the data-binding runtime is not on the class path).
 * A binding holds its root view and the views found by {@link #mapBindings}; setters mark dirty
 * bits and call {@link #requestRebind()}, which runs {@link #executeBindings()} on the main thread.
 */
public abstract class DataBinder {

    /** Root view of the bound layout. */
    public final View root;
    /** Owner whose lifecycle gates rebinding (null: rebind at once). */
    public LifecycleOwner lifecycleOwner;
    /** Observer that runs pending bindings when the owner starts. */
    public BindingLifecycleObserver lifecycleListener;
    /** Callbacks told after each change notification. */
    public final ArrayList<BindingListener> listeners = new ArrayList<>();

    public final int localFieldCount;
    private boolean rebindPending;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DataBinder(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
        this.localFieldCount = localFieldCount;
    }

    /** Writes the bound values into the views. */
    public abstract void executeBindings();

    /** True while some dirty bit waits for {@link #executeBindings()}. */
    public abstract boolean hasPendingBindings();

    /** Sets a bound variable by id; the bindings here use typed setters, so nothing matches. */
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    /** Observable field change hook; no binding here observes fields. */
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /** Marks everything for the next pass and asks for it. */
    public void invalidateAll() {
        requestRebind();
    }

    /** Stores this binding on its root view so it can be found from the view. */
    public final void setRootTag(View view) {
        view.setTag(R.id.dataBinding, this);
    }

    /** The binding stored on a root view by {@link #setRootTag}, or null. */
    public static DataBinder getBinding(View view) {
        if (view == null) {
            return null;
        }
        Object tag = view.getTag(R.id.dataBinding);
        return tag instanceof DataBinder ? (DataBinder) tag : null;
    }

    public View getRoot() {
        return root;
    }

    /**
     * Posts one pass of the pending bindings to the main thread (as the data-binding runtime does
     * on the next frame), so values set one after another are bound together; callers that need
     * the views at once call {@link #executePendingBindings()}. With a stopped owner it waits for
     * the owner's start.
     */
    public void requestRebind() {
        if (lifecycleOwner != null
                && !lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return; // the owner's start runs them (BindingLifecycleObserver)
        }
        synchronized (this) {
            if (rebindPending) {
                return;
            }
            rebindPending = true;
        }
        mainHandler.post(this::executePendingBindings);
    }

    /** Runs {@link #executeBindings()} when something is dirty. */
    public void executePendingBindings() {
        synchronized (this) {
            rebindPending = false;
        }
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    /** Tells the registered listeners that a bound value changed. */
    public void notifyChange() {
        for (BindingListener listener : new ArrayList<>(listeners)) {
            listener.onBindingChanged(this);
        }
    }

    /** Sets the text only when it differs, as the text binding adapter does. */
    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        if (text == old || (text == null && old.length() == 0)) {
            return;
        }
        if (text != null && text.toString().contentEquals(old)) {
            return;
        }
        view.setText(text);
    }

    /** Colour of a resource in the view's theme context. */
    public static int getColorFromResource(View view, int colorRes) {
        return ContextCompat.getColor(view.getContext(), colorRes);
    }

    /**
     * Collects the views of a bound layout: the root tagged "layout/name_0" goes to slot 0, views
     * tagged "binding_N" to slot N, and views whose id is in viewsWithIds to the mapped slot.
     */
    public static Object[] mapBindings(View root, int numBindings, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        if (!isRoot && getBinding(view) != null) {
            // An included layout with its own binding is not mapped into this one.
            return;
        }
        Object tag = view.getTag();
        boolean isBound = false;
        if (tag instanceof String) {
            String text = (String) tag;
            if (isRoot && text.startsWith("layout")) {
                int underscore = text.lastIndexOf('_');
                int index = underscore > 0 ? parseIndex(text, underscore + 1) : -1;
                if (index >= 0 && index < bindings.length) {
                    if (bindings[index] == null) {
                        bindings[index] = view;
                    }
                    isBound = true;
                }
            } else if (text.startsWith("binding_")) {
                int index = parseIndex(text, "binding_".length());
                if (index >= 0 && index < bindings.length) {
                    if (bindings[index] == null) {
                        bindings[index] = view;
                    }
                    isBound = true;
                }
            }
        }
        if (!isBound) {
            int id = view.getId();
            if (id > 0 && viewsWithIds != null) {
                int index = viewsWithIds.get(id, -1);
                if (index >= 0 && index < bindings.length && bindings[index] == null) {
                    bindings[index] = view;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }

    private static int parseIndex(String text, int start) {
        if (start >= text.length()) {
            return -1;
        }
        int value = 0;
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return -1;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }
}
