package events;

/** Publishes component events (type only). */
public interface EventSource {
}
