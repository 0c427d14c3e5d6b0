/*
 * Firebase ObjectEncoder with no state that writes an Identifier's identifier value under the
 * "identifier" field; the value must be an IdentifierImpl or the cast throws.
 */
package app.rollout;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class IdentifierEncoder implements ObjectEncoder {
  public static final IdentifierEncoder INSTANCE = new IdentifierEncoder();
  public static final FieldDescriptor identifierField = FieldDescriptor.of("identifier");

  @Override
  public final void encode(Object value, Object context) throws IOException {
    ((ObjectEncoderContext) context).add(identifierField, ((IdentifierImpl) (Identifier) value).identifier);
  }
}
