package app.prerequisite;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

/**
 * Callers waiting in the agent's queues, as the realtime socket reports them (EventTask kind 9):
 * callers holds the list of models.QueueDetailItem and count its size. (Not a dialog: the name is
 * the one the socket code uses.)
 */
public final class QueueCallersViewModel extends ViewModel {
    public final MutableLiveData callers = new MutableLiveData(new ArrayList());
    public final MutableLiveData count = new MutableLiveData(0);
}
