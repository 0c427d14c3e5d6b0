package i0;

/**
 * One value emitted by a flow and handed to its collector.
 */
public final class q_2 {
    public final Object value;

    public q_2(Object value) {
        this.value = value;
    }
}
