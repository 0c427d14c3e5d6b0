/*
 * ViewModel with no state or behavior beyond what ViewModel itself gives.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

public final class PlaceholderViewModel extends ViewModel {
}
