package app.session;

import android.net.Uri;

import java.io.Serializable;

/**
 * A row of call_history_table as stored (an id, the call's time, duration, type, number and name)
 * or, in the chat screens, a picked media item (its uri and file path).
 */
public final class CallRecord2 implements Serializable {
    public long id;
    public String time;
    public int duration;
    public int type;
    public String number;
    public String name;
    public transient Uri uri;
    public String path;

    public CallRecord2() {
    }

    public CallRecord2(CallRecord record) {
        this.time = record.timeStart;
        this.duration = record.duration;
        this.type = record.callType;
        this.number = record.number;
        this.name = record.name;
    }
}
