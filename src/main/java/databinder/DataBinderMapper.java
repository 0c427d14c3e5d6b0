package databinder;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps a layout resource id (and its inflated root) to the binding class for that layout.
 */
public abstract class DataBinderMapper {

    /** The binding for a root inflated from layoutId, or null when the layout is not known. */
    public abstract DataBinder getDataBinder(View view, int layoutId);

    /** Other mappers this one delegates to; none are generated here. */
    public List<DataBinderMapper> collectDependencies() {
        return new ArrayList<>();
    }
}
