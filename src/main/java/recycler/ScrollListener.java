package recycler;

import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.objects.MessageQueue;

/**
 * Scroll listener picked by kind. 1 (chat bubble) and 3 (conversation screen): reaching the top
 * of the message list while scrolling up loads the next older page of the history.
 */
public final class ScrollListener extends RecyclerView.OnScrollListener {
    public final int kind;
    public final Object owner;

    public ScrollListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if ((kind == 1 || kind == 3) && dy < 0 && !recyclerView.canScrollVertically(-1)) {
            MessageQueue.getInstance().requestOlderMessages();
        }
    }
}
