package app.rollout;

/** A rollout and the variant assigned. */
public interface RolloutVariant {
}
