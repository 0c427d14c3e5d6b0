package app.rollout;

/** A rollout id and the variant id assigned. */
public final class RolloutVariantImpl implements RolloutVariant {
    public final String rolloutId;
    public final String variantId;

    public RolloutVariantImpl(String rolloutId, String variantId) {
        this.rolloutId = rolloutId;
        this.variantId = variantId;
    }
}
