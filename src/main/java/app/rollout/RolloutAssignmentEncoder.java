/*
 * Firebase ObjectEncoder that writes a RolloutVariant as two fields, rolloutId then variantId,
 * read from its RolloutVariantImpl fields.
 */
package app.rollout;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class RolloutAssignmentEncoder implements ObjectEncoder {
  public static final RolloutAssignmentEncoder INSTANCE = new RolloutAssignmentEncoder();
  public static final FieldDescriptor rolloutIdField = FieldDescriptor.of("rolloutId");
  public static final FieldDescriptor variantIdField = FieldDescriptor.of("variantId");

  @Override
  public final void encode(Object value, Object context) throws IOException {
    RolloutVariant rolloutVariant = (RolloutVariant) value;
    ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
    // Casting to the implementation class means any other RolloutVariant throws ClassCastException
    // before either field is added.
    RolloutVariantImpl variantImpl = (RolloutVariantImpl) rolloutVariant;
    objectEncoderContext.add(rolloutIdField, variantImpl.rolloutId);
    objectEncoderContext.add(variantIdField, variantImpl.variantId);
  }
}
