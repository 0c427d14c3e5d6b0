package app.participants;

import java.util.Comparator;

/**
 * Orders conversation participants (phone numbers, user@domain, domain) in natural String order
 * before they are joined and hashed into a conversation id. The kind tells which screen sorts
 * (4 chat bubble, 9 conversation, 10/11 contact details); every kind uses the same order, so
 * the same participants give the same id on every screen.
 */
public final class ParticipantComparator implements Comparator<Object> {
    public final int kind;
    public final Object host;

    public ParticipantComparator(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final int compare(Object first, Object second) {
        String a = (String) first;
        String b = (String) second;
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }
}
