/*
 * Captures ConferenceCall as a reflective Type for Gson and compares tokens by that type. The
 * constructor reads the type argument from the class's own generic superclass and rejects a
 * superclass that isn't parameterized or whose argument is a type variable.
 */
package app.meetings.ui;

import validation.PhoneNumberValidator;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import conference.ConferenceCall;

import types.TypeReferenceBase;

/**
 * getGenericSuperclass is read from TypeToken2.class itself, and the class is final. So every
 * instance captures the same type, the ConferenceCall that TypeReferenceBase is given.
 */
public final class TypeToken2 extends TypeReferenceBase<ConferenceCall> implements Serializable {
    public final Type type;

    public TypeToken2() {
        Type genericSuperclass = TypeToken2.class.getGenericSuperclass();
        if (genericSuperclass instanceof ParameterizedType) {
            this.type = ((ParameterizedType) genericSuperclass).getActualTypeArguments()[0];
            // The assignment reuses genericSuperclass so the exception message can name the type
            // variable.
            if (!((genericSuperclass = this.type) instanceof TypeVariable)) {
                return;
            }
            throw new IllegalStateException(PhoneNumberValidator.format("Cannot construct a TypeToken for a type variable.\nYou probably meant to call new TypeToken<%s>(getClass()) that can resolve the type variable for you.\nIf you do need to create a TypeToken of a type variable, please use TypeToken.of() instead.", (Object) genericSuperclass));
        }
        throw new IllegalArgumentException(PhoneNumberValidator.format("%s isn't parameterized", (Object) genericSuperclass));
    }

    /**
     * Equality and hashCode both use only the captured type, so all instances compare equal and
     * share one hash.
     */
    public final boolean isSameType(Object obj) {
        if (!(obj instanceof TypeToken2)) {
            return false;
        }
        return this.type.equals(((TypeToken2) obj).type);
    }

    public final String typeName() {
        Type type2 = this.type;
        // A Class gives its binary name, such as "conference.ConferenceCall"; other Type kinds use
        // their own toString.
        if (type2 instanceof Class) {
            return ((Class) type2).getName();
        }
        return type2.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        return isSameType(obj);
    }

    @Override
    public final int hashCode() {
        return this.type.hashCode();
    }

    @Override
    public final String toString() {
        return typeName();
    }
}
