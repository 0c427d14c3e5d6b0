package callbacks;

import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;

/** A caller that wants both the failures and every raw response of its requests. */
public interface RequestCallbacks extends ErrorCallback, ResponseCallback {
}
