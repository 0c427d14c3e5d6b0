/*
 * Gives RecyclerView's DiffUtil its identity and content checks for each list kind.
 * areItemsTheSame decides which old and new items stand for the same row, and areContentsTheSame,
 * asked only for such pairs, decides whether that row must be redrawn. The kind field picks the
 * casts, so items of another type under a given kind throw ClassCastException. Unlisted kinds fall
 * back to reference identity and equals.
 */
package queue.adapters;

import androidx.recyclerview.widget.DiffUtil;

import conference.ConferenceCall;

import java.util.Objects;

import models.HuntGroup;
import models.QueueDetailItem;

/**
 * List diffing by kind: 1 queue agents (HuntGroup), 2 waiting callers (QueueDetailItem),
 * 9 meetings (ConferenceCall).
 */
public final class ViewTypeFactory extends DiffUtil.ItemCallback {
    public final int kind;

    public ViewTypeFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean areItemsTheSame(Object oldItem, Object newItem) {
        switch (kind) {
            case 1: {
                HuntGroup a = (HuntGroup) oldItem;
                HuntGroup b = (HuntGroup) newItem;
                // An agent is keyed by its loaded flag, hunt group id, device and key together; a
                // change in any of them makes DiffUtil treat the row as removed and inserted
                // instead of updated.
                return a.loaded == b.loaded && Objects.equals(a.huntGroupId, b.huntGroupId)
                        && Objects.equals(a.device, b.device) && Objects.equals(a.key, b.key);
            }
            case 2:
                // Caller identity relies on QueueDetailItem.equals, while its contents are
                // compared field by field below.
                return oldItem.equals(newItem);
            case 9:
                // Meetings are matched by conference id alone, so a changed subject or start time
                // updates the row in place.
                return Objects.equals(((ConferenceCall) oldItem).getConferenceId(), ((ConferenceCall) newItem).getConferenceId());
            default:
                // Unknown kinds treat only the very same object as the same item.
                return oldItem == newItem;
        }
    }

    @Override
    public final boolean areContentsTheSame(Object oldItem, Object newItem) {
        switch (kind) {
            case 1: {
                HuntGroup a = (HuntGroup) oldItem;
                HuntGroup b = (HuntGroup) newItem;
                // Only status, option, full name and extra info are compared; other fields that
                // differ do not redraw the row.
                return Objects.equals(a.entryStatus, b.entryStatus) && Objects.equals(a.entryOption, b.entryOption)
                        && Objects.equals(a.subFullName, b.subFullName) && Objects.equals(a.extraInfo, b.extraInfo);
            }
            case 2: {
                QueueDetailItem a = (QueueDetailItem) oldItem;
                QueueDetailItem b = (QueueDetailItem) newItem;
                // The waiting time is part of the content, so a caller going from 12 to 13 queued
                // seconds counts as changed and its row is redrawn.
                return Objects.equals(a.fromName, b.fromName) && Objects.equals(a.fromUser, b.fromUser)
                        && a.queuedSecond == b.queuedSecond && a.enqueuedAt == b.enqueuedAt && Objects.equals(a.extraVisible, b.extraVisible);
            }
            case 9: {
                ConferenceCall a = (ConferenceCall) oldItem;
                ConferenceCall b = (ConferenceCall) newItem;
                return Objects.equals(a.getSubject(), b.getSubject())
                        && Objects.equals(a.getMeetingScheduleStartDatetime(), b.getMeetingScheduleStartDatetime());
            }
            default:
                return oldItem.equals(newItem);
        }
    }
}
