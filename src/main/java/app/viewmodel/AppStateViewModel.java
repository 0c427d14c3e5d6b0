/*
 * View model whose only state is the e_2 value returned by e_2.b() when it is constructed.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.google.gson.internal.e_2;

public final class AppStateViewModel extends AndroidViewModel {

    public final e_2 store = e_2.b();

    public AppStateViewModel(Application application) {
        super(application);
    }
}
