/*
 * Holds two separate MutableLiveData fields, loading and error, both created with no value.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class DualLiveDataViewModel extends ViewModel {

    public final MutableLiveData loading = new MutableLiveData();
    public final MutableLiveData error = new MutableLiveData();
}
