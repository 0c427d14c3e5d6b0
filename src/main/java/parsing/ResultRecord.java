/*
 * Holds one result as returned by RecordParser.parse: a timestamp, a source and a type object, two
 * doubles and a count, each set once in the constructor and read through public final fields.
 */
package parsing;

import request.RequestOptions;
import settings.Settings2;

public final class ResultRecord {
    public final long timestamp;
    public final RequestOptions source;
    public final Settings2 type;
    public final double amount;
    public final double ratio;
    public final int count;

    public ResultRecord(long timestamp, RequestOptions source, Settings2 type, double amount, double ratio, int count) {
        this.timestamp = timestamp;
        this.source = source;
        this.type = type;
        this.amount = amount;
        this.ratio = ratio;
        this.count = count;
    }
}
