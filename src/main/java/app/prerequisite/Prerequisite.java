/*
 * Immutable pair of a label and a prerequisite id; only the id goes through Logger2.checkNotNull,
 * so the label may be null.
 */
package app.prerequisite;

import logging.Logger2;

public final class Prerequisite {
    public final String label;
    public final String prerequisiteId;

    public Prerequisite(String label, String prerequisiteId) {
        Logger2.checkNotNull(prerequisiteId, "prerequisiteId");
        this.label = label;
        this.prerequisiteId = prerequisiteId;
    }
}
