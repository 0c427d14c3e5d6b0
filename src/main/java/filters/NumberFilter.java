package filters;

import app.session.PhoneNumber;

import java.util.function.Predicate;

/** Filters the user's numbers; kind 1 keeps the numbers messaging is enabled on. */
public final class NumberFilter implements Predicate<PhoneNumber> {
    public final int kind;

    public NumberFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(PhoneNumber number) {
        return number != null && number.smsCapable;
    }
}
