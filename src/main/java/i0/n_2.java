package i0;

import app.video.VideoMeetingDao;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The consumer started by the first value collected into a VideoMeetingDao's channel. It drains
 * the channel and then resets the counter, so the next value starts a new consumer.
 */
public final class n_2 implements Runnable {
    public final VideoMeetingDao owner;
    public final Object continuation;

    public n_2(VideoMeetingDao owner, Object continuation) {
        this.owner = owner;
        this.continuation = continuation;
    }

    @Override
    public final void run() {
        z6.h_2 channel = (z6.h_2) owner.delegate;
        while (channel.poll() != null) {
            // values are consumed in send order
        }
        ((AtomicInteger) owner.counter).set(0);
    }
}
