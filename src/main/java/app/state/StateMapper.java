package app.state;

/**
 * The app stores its small enumerations (list state, request type, conference page) as numbers
 * starting at 1. This maps such a stored value to its ordinal, starting at 0: 1 gives 0, 3 gives 2.
 */
public final class StateMapper {

    private StateMapper() {
    }

    /** The ordinal of a stored value (value - 1). */
    public static int ordinal(int value) {
        return value - 1;
    }

    /** The index of a conference page type (1-based) among the conference pages. */
    public static int indexOf(int pageType) {
        return pageType - 1;
    }
}
