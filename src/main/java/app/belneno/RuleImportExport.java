package app.belneno;

import androidx.lifecycle.MutableLiveData;

/**
 * The app's upload state of an answering-rule file (not part of Gson): {@link #uploadResult}
 * receives true when the server took the file, false when the upload failed.
 */
public final class RuleImportExport {
    public final MutableLiveData<Boolean> uploadResult = new MutableLiveData<>();
}
