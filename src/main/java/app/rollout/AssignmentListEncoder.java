/*
 * Serializes an AssignmentList for the Firebase encoders framework by writing its assignments list
 * under one "assignments" field. The shared INSTANCE holds no state, and encode casts to
 * AssignmentListImpl, so any other AssignmentList implementation throws ClassCastException.
 */
package app.rollout;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;
import java.util.List;

public final class AssignmentListEncoder implements ObjectEncoder {
  public static final AssignmentListEncoder INSTANCE = new AssignmentListEncoder();
  public static final FieldDescriptor assignmentsField = FieldDescriptor.of("assignments");

  @Override
  public final void encode(Object value, Object context) throws IOException {
    AssignmentList assignmentList = (AssignmentList) value;
    ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
    List assignments = ((AssignmentListImpl) assignmentList).assignments;
    objectEncoderContext.add(assignmentsField, assignments);
  }
}
