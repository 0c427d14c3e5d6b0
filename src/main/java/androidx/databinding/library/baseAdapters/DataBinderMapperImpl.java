package androidx.databinding.library.baseAdapters;

import android.view.View;

import databinder.DataBinder;
import databinder.DataBinderMapper;

/**
 * The mapper of the data-binding base adapters library (not served here): that library has no
 * layouts of its own, so it binds none.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public DataBinder getDataBinder(View view, int layoutId) {
        return null;
    }
}
