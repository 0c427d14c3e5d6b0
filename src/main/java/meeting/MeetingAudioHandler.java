package meeting;

import java.util.LinkedHashSet;
import java.util.Set;

import logging.Logger2;

/**
 * Audio side of a video meeting: which participants (by number, digits only) are speaking now,
 * as the meeting socket's active-speaker events report them.
 */
public final class MeetingAudioHandler {
    /** The handler of the running meeting, or null. */
    public static MeetingAudioHandler instance;

    public final Set<String> activeSpeakers = new LinkedHashSet<>();

    public synchronized void setActiveSpeaker(String number, boolean active) {
        if (number == null || number.isEmpty()) {
            return;
        }
        if (active) {
            activeSpeakers.add(number);
        } else {
            activeSpeakers.remove(number);
        }
        Logger2.log("MeetingAudioHandler", "Active speakers: " + activeSpeakers);
    }
}
