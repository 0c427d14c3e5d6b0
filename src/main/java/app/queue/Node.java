package app.queue;

/** A listener node of a future's listener stack (type only). */
public final class Node {
}
