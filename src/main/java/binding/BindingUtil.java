package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanralin.snapmobileandroid.DataBinderMapperImpl;

import databinder.DataBinder;
import databinder.DataBinderMapper;

/**
 * Inflates a bound layout and returns its binding (DataBindingUtil.inflate).
 */
public final class BindingUtil {

    private static final DataBinderMapper mapper = new DataBinderMapperImpl();

    private BindingUtil() {
    }

    public static <T extends DataBinder> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent) {
        return inflate(inflater, layoutId, parent, false);
    }

    /**
     * Inflates layoutId into parent's layout params and binds it. When attachToParent is true the
     * root is added to parent afterwards.
     */
    @SuppressWarnings("unchecked")
    public static <T extends DataBinder> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                   boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, false);
        DataBinder binding = mapper.getDataBinder(root, layoutId);
        if (binding == null) {
            // A layout alias inflates another layout: find that layout from the root's tag
            // "layout/<name>_0".
            int tagLayout = layoutIdFromTag(root);
            if (tagLayout != 0 && tagLayout != layoutId) {
                binding = mapper.getDataBinder(root, tagLayout);
            }
        }
        if (binding == null) {
            throw new IllegalArgumentException("No binding for layout "
                    + root.getResources().getResourceName(layoutId));
        }
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return (T) binding;
    }

    /** The layout id named by a root tag "layout/<name>_0", or 0. */
    public static int layoutIdFromTag(View root) {
        Object tag = root.getTag();
        if (!(tag instanceof String)) {
            return 0;
        }
        String text = (String) tag;
        int underscore = text.lastIndexOf('_');
        if (!text.startsWith("layout/") || underscore <= "layout/".length()) {
            return 0;
        }
        String name = text.substring("layout/".length(), underscore);
        return root.getResources().getIdentifier(name, "layout", root.getContext().getPackageName());
    }
}
