package app.rollout;

/** An identifier of a crash report part, as text. */
public final class IdentifierImpl implements Identifier {
    public final String identifier;

    public IdentifierImpl(String identifier) {
        this.identifier = identifier;
    }
}
