/*
 * Firebase ObjectEncoder that writes four PlatformInfo values into the encoder context under
 * fields of the same names, in this order: platform, version, buildVersion, jailbroken. The single
 * INSTANCE holds only the field descriptors.
 */
package app.rollout;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class PlatformInfoEncoder implements ObjectEncoder {
  public static final PlatformInfoEncoder INSTANCE = new PlatformInfoEncoder();
  public static final FieldDescriptor platformField = FieldDescriptor.of("platform");
  public static final FieldDescriptor versionField = FieldDescriptor.of("version");
  public static final FieldDescriptor buildVersionField = FieldDescriptor.of("buildVersion");
  public static final FieldDescriptor jailbrokenField = FieldDescriptor.of("jailbroken");

  @Override
  public final void encode(Object value, Object context) throws IOException {
    PlatformInfo platformInfo = (PlatformInfo) value;
    ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
    // Fields are read straight from PlatformInfoImpl, so another PlatformInfo implementation
    // throws ClassCastException before anything is added.
    PlatformInfoImpl platformInfoImpl = (PlatformInfoImpl) platformInfo;
    objectEncoderContext.add(platformField, platformInfoImpl.platform);
    objectEncoderContext.add(versionField, platformInfoImpl.version);
    objectEncoderContext.add(buildVersionField, platformInfoImpl.buildVersion);
    objectEncoderContext.add(jailbrokenField, platformInfoImpl.jailbroken);
  }
}
