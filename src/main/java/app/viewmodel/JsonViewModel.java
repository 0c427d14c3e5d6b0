/*
 * Mutable holder: items starts empty, the two JSONObjects start null, hasMore false and retryCount
 * zero.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import org.json.JSONObject;

public final class JsonViewModel extends ViewModel {

    public ArrayList items = new ArrayList();
    public JSONObject responseJson;
    public JSONObject pendingJson;
    public boolean hasMore;
    public int retryCount;
}
