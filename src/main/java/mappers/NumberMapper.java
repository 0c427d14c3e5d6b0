package mappers;

import app.session.PhoneNumber;

import java.util.function.Function;

/** Maps one of the user's numbers to its number text (kind 10). */
public final class NumberMapper implements Function<PhoneNumber, String> {
    public final int kind;

    public NumberMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public String apply(PhoneNumber number) {
        return number.number;
    }
}
