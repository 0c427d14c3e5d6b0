package parsing;

import device.DeviceInfoProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a JSON object into a ResultRecord.
 */
public interface RecordParser {

    /**
     * Parses the given JSON object.
     *
     * @return the parsed ResultRecord
     */
    ResultRecord parse(DeviceInfoProvider deviceInfoProvider, JSONObject messageWindow) throws JSONException;
}
