package data;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import models.HuntGroup;
import models.Queue;

/**
 * Call-center state shown by the call-center screen: the queue list, whether the agent is online
 * in any queue, and the agent's status message. Values are posted, so any thread may set them.
 */
public final class QueueDataSource {
    public final MutableLiveData<Boolean> availability = new MutableLiveData<>();
    public final MutableLiveData<String> statusMessage = new MutableLiveData<>();
    public final MutableLiveData<List<Queue>> queues = new MutableLiveData<>();
    private volatile List<Queue> latestQueues;

    /**
     * A queue counts as online for the agent when its entry option is "immediate" or its entry
     * status is "available".
     */
    public static boolean isOnline(Queue queue) {
        HuntGroup agent = queue.agent;
        if (agent == null) {
            return false;
        }
        return "immediate".equalsIgnoreCase(agent.entryOption) || "available".equalsIgnoreCase(agent.entryStatus);
    }

    public final void setQueues(List<Queue> list) {
        latestQueues = list;
        queues.postValue(list);
        boolean online = false;
        for (Queue queue : list) {
            online |= isOnline(queue);
        }
        availability.postValue(online);
    }

    /**
     * Marks the agent online or offline in one queue (a node update) and recomputes the
     * availability. With send false only the local state changes; with send true the caller also
     * sends the change to the backend.
     */
    public final void setQueueStatus(String queueName, boolean online, boolean send) {
        List<Queue> pending = latestQueues;
        List<Queue> current = pending != null ? pending : queues.getValue();
        ArrayList<Queue> updated = new ArrayList<>();
        if (current != null) {
            for (Queue queue : current) {
                if (queue.queueName != null && queue.queueName.equals(queueName)) {
                    if (queue.agent == null) {
                        queue.agent = new HuntGroup();
                        queue.agent.entryOption = "";
                    }
                    queue.agent.entryStatus = online ? "available" : "manual";
                }
                updated.add(queue);
            }
        }
        if (current == null || updated.isEmpty()) {
            availability.postValue(online);
            return;
        }
        setQueues(updated);
    }

    public final void setStatusMessage(String message) {
        statusMessage.postValue(message);
    }
}
