/*
 * Serializable value for one voicemail: sender, timing, media URL, transcription, index and
 * folder. equals compares eight fields, while hashCode uses seven of them and leaves out folder;
 * isForwarded takes part in neither.
 */
package app.session;

import java.io.Serializable;
import java.util.Objects;

public final class VoicemailRecord implements Serializable {
    public final String duration;
    public final String fromName;
    public final String fromNumber;
    /**
     * The only mutable field; since hashCode leaves it out, changing the folder does not move a
     * record within a hash set.
     */
    public String folder;
    public final String index;
    public final boolean isForwarded;
    public final String recordTime;
    public final String transcription;
    public final String url;

    /**
     * url must be non-null. Every "amp;" is removed, so "a?x=1&amp;y=2" becomes "a?x=1&y=2".
     */
    public VoicemailRecord(String fromName, String recordTime, String duration, String url, String fromNumber, String transcription, String index, boolean isForwarded, String folder) {
        this.fromName = fromName;
        this.recordTime = recordTime;
        this.duration = duration;
        this.index = index;
        this.fromNumber = fromNumber;
        this.transcription = transcription;
        this.isForwarded = isForwarded;
        this.url = url.replace("amp;", "");
        this.folder = folder;
    }

    /**
     * fromName must be non-null; names shorter than two characters give "". Only the first space
     * counts: "Ann Marie Lee" gives "AM", "Ann" gives "A".
     */
    public final String initials() {
        String name = this.fromName;
        if (name.length() <= 1) {
            return "";
        }
        String first = "" + name.charAt(0);
        // The length check makes sure a character follows the first space, so "Ann " gives just
        // "A".
        if (!name.contains(" ") || name.length() <= name.indexOf(" ") + 1) {
            return first;
        }
        return first + name.charAt(name.indexOf(" ") + 1);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof VoicemailRecord) {
            VoicemailRecord voicemailRecord = (VoicemailRecord) obj;
            String otherDuration = voicemailRecord.duration;
            String otherUrl = voicemailRecord.url;
            if (Objects.equals(this.duration, otherDuration) && Objects.equals(this.fromName, voicemailRecord.fromName) && Objects.equals(this.fromNumber, voicemailRecord.fromNumber) && Objects.equals(this.url, otherUrl) && Objects.equals(this.recordTime, voicemailRecord.recordTime) && Objects.equals(this.index, voicemailRecord.index) && Objects.equals(this.transcription, voicemailRecord.transcription) && Objects.equals(this.folder, voicemailRecord.folder)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Equal records agree on all seven hashed fields, so the hash stays consistent with
        // equals.
        return Objects.hash(this.duration, this.fromName, this.fromNumber, this.url, this.recordTime, this.index, this.transcription);
    }

    @Override
    public final String toString() {
        // folder is not included in the text.
        return "From name: " + this.fromName + ", Record time: " + this.recordTime + ", Duration: " + this.duration + ", URL: " + this.url + ", Index: " + this.index + ", From number: " + this.fromNumber + ", Is forwarded: " + this.isForwarded + ", Transcription: " + this.transcription;
    }
}
