package app.rollout;

import java.util.List;

/** The rollout assignments of a crash report, as a list. */
public final class AssignmentListImpl implements AssignmentList {
    public final List assignments;

    public AssignmentListImpl(List assignments) {
        this.assignments = assignments;
    }
}
