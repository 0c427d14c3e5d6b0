package app.rollout;

/** An identifier of a crash report part. */
public interface Identifier {
}
