/*
 * Three MutableLiveData fields with no initializer; each stays null until a caller assigns it.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class TripleLiveDataViewModel extends ViewModel {

    public MutableLiveData pageTitle;
    public MutableLiveData pageBody;
    public MutableLiveData pageFooter;
}
