/*
 * Every SessionViewModel shares one f_2: the static f_2.k is created from the application on the
 * first construction and reused on later ones.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.google.gson.internal.f_2;

public final class SessionViewModel extends AndroidViewModel {

    public final f_2 state;

    public SessionViewModel(Application application) {
        super(application);
        if (f_2.k == null) {
            f_2.k = new f_2(application, 14);
        }
        this.state = f_2.k;
    }
}
