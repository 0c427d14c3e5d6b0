/*
 * Firebase ObjectEncoder that writes a RolloutParameter as four fields in order: the nested
 * rolloutVariant, parameterKey, parameterValue and templateVersion. The shared INSTANCE holds only
 * the field descriptors.
 */
package app.rollout;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class RolloutParameterEncoder implements ObjectEncoder {
  public static final RolloutParameterEncoder INSTANCE = new RolloutParameterEncoder();
  public static final FieldDescriptor rolloutVariantField = FieldDescriptor.of("rolloutVariant");
  public static final FieldDescriptor parameterKeyField = FieldDescriptor.of("parameterKey");
  public static final FieldDescriptor parameterValueField = FieldDescriptor.of("parameterValue");
  public static final FieldDescriptor templateVersionField = FieldDescriptor.of("templateVersion");

  @Override
  public final void encode(Object value, Object context) throws IOException {
    RolloutParameter rolloutParameter = (RolloutParameter) value;
    ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
    // Only RolloutParameterImpl is supported; any other RolloutParameter throws ClassCastException
    // here.
    RolloutParameterImpl parameterImpl = (RolloutParameterImpl) rolloutParameter;
    // rolloutVariant is added as an object, so the context encodes it through the encoder
    // registered for its type.
    objectEncoderContext.add(rolloutVariantField, parameterImpl.rolloutVariant);
    objectEncoderContext.add(parameterKeyField, parameterImpl.parameterKey);
    objectEncoderContext.add(parameterValueField, parameterImpl.parameterValue);
    objectEncoderContext.add(templateVersionField, parameterImpl.templateVersion);
  }
}
