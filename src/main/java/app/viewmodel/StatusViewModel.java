/*
 * Publishes the latest Contact through liveData; update calls setValue, which LiveData requires on
 * the main thread.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.session.Contact;

public final class StatusViewModel extends ViewModel {

    public final MutableLiveData liveData = new MutableLiveData();

    public final void update(Contact contact) {
        this.liveData.setValue(contact);
    }
}
