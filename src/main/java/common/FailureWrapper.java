/*
 * Wraps a non-null Throwable as a serializable value. Equality and hash come from the exception
 * itself, so two wrappers are equal exactly when areEqual holds for their exceptions.
 */
package common;

import logging.Logger2;

import java.io.Serializable;

public final class FailureWrapper implements Serializable {
    public final Throwable exception;

    public FailureWrapper(Throwable exception) {
        Logger2.checkParameter(exception, "exception");
        this.exception = exception;
    }

    public final boolean equals(Object other) {
        return other instanceof FailureWrapper && Logger2.areEqual(this.exception, ((FailureWrapper) other).exception);
    }

    public final int hashCode() {
        return this.exception.hashCode();
    }

    public final String toString() {
        return "Failure(" + this.exception + ')';
    }
}
