package app.rollout;

/** A rollout assignment with its parameter. */
public interface RolloutParameter {
}
