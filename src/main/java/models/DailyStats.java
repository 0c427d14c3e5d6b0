/*
 * Builds a DailyStats from a JSON object holding nine numeric counters and averages, keyed by the
 * same names as the fields. A missing key reads as zero. Only a null input returns null; a parse
 * failure yields an instance with every field zero.
 */
package models;

import android.util.Log;

import org.json.JSONObject;

public final class DailyStats {
    public int IA;
    public int IM;
    public double IAVG;
    public int CH;
    public double TT;
    public double ATT;
    public int OATT;
    public int OM;
    public double OAvg;

    public static DailyStats fromJson(JSONObject jSONObject) {
        if (jSONObject == null) {
            return null;
        }
        try {
            // getInt truncates a fractional value, so "CH": 2.7 gives 2, while a non-numeric
            // string under any key throws and ends in the catch below.
            int ch = jSONObject.has("CH") ? jSONObject.getInt("CH") : 0;
            double tt = jSONObject.has("TT") ? jSONObject.getDouble("TT") : 0.0;
            double att = jSONObject.has("ATT") ? jSONObject.getDouble("ATT") : 0.0;
            int ia = jSONObject.has("IA") ? jSONObject.getInt("IA") : 0;
            int im = jSONObject.has("IM") ? jSONObject.getInt("IM") : 0;
            double iavg = jSONObject.has("IAVG") ? jSONObject.getDouble("IAVG") : 0.0;
            int oatt = jSONObject.has("OATT") ? jSONObject.getInt("OATT") : 0;
            int om = jSONObject.has("OM") ? jSONObject.getInt("OM") : 0;
            double oavg = jSONObject.has("OAvg") ? jSONObject.getDouble("OAvg") : 0.0;
            DailyStats stats = new DailyStats();
            stats.CH = ch;
            stats.TT = tt;
            stats.ATT = att;
            stats.IA = ia;
            stats.IM = im;
            stats.IAVG = iavg;
            stats.OATT = oatt;
            stats.OM = om;
            stats.OAvg = oavg;
            return stats;
        } catch (Exception e) {
            // The caller never sees the failure: the all-zero result looks the same as a response
            // in which every key was absent.
            Log.d("SMA-1893", "fromJson: Error parsing the daily stats");
            e.printStackTrace();
            DailyStats stats = new DailyStats();
            stats.CH = 0;
            stats.TT = 0.0;
            stats.ATT = 0.0;
            stats.IA = 0;
            stats.IM = 0;
            stats.IAVG = 0.0;
            stats.OATT = 0;
            stats.OM = 0;
            stats.OAvg = 0.0;
            return stats;
        }
    }
}
