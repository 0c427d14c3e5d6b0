package app.rollout;

/** The rollout assignments of a crash report. */
public interface AssignmentList {
}
