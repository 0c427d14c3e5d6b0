/*
 * Holds one MutableLiveData, created with no initial value, for observers.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class DialerViewModel extends ViewModel {

    public final MutableLiveData liveData = new MutableLiveData();
}
