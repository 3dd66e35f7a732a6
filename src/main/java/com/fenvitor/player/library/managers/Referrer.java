package com.fenvitor.player.library.managers;

import java.util.HashMap;
import java.util.Map;

/** Rough implementation of a referrer class that can extract utm tracking params
 * for example: utm_source=share&utm_medium=stream&utm_term=:stationId&utm_content=:streamId
 * will set value=share-stream, stationId=:stationId, streamId=:streamId
 *
 */
public class Referrer {
    private String value, stationId, streamId;

    public Referrer() {}


    /** Stores the raw value; for share utm params (utm_source=share and
     *  utm_medium=station|stream) the station and stream ids are extracted
     *  and the value becomes source-medium.
     * @param pValue "raw" referrer=... or utm_x=.... style param
     */
    public void setValue(String pValue) {
        // Throws NullPointerException on a null pValue.
        value = pValue;

        String[] params = pValue.split("&");
        Map<String, String> paramsMap = new HashMap<String ,String>();

        // Iterate parameters and add key=value into a map
        for (String param : params) {
            // Only the text between the first and second "=" is kept, so "a=b=c" stores "b". A
            // repeated key keeps its last value.
            String[] keyValuePair = param.split("=");
            String name = keyValuePair[0];

            String value = "";
            if (keyValuePair.length > 1) {
                value = keyValuePair[1];
            }
            paramsMap.put(name, value);
        }

        // For example, "utm_source=share&utm_medium=stream&utm_term=5&utm_content=7" gives value
        // "share-stream", stationId "5" and streamId "7". For any other input, value stays as the
        // raw string and the ids keep their previous values.
        if ("share".equals(paramsMap.get("utm_source"))
                && ("station".equals(paramsMap.get("utm_medium"))
                || "stream".equals(paramsMap.get("utm_medium")))
                ) {
            // These are null if the utm param is absent, and empty if it has no "=".
            stationId = paramsMap.get("utm_term");
            streamId = paramsMap.get("utm_content");
            value = paramsMap.get("utm_source") + "-" + paramsMap.get("utm_medium");
        }
    }

    public String getStationId() {
        return stationId;
    }
    public String getStreamId() {
        return streamId;
    }
    public String getValue() {
        return value;
    }

    @Override
    public String toString(){
        return "Referrer("
                + "value=" + value
                + (stationId != null ? " stationId=" + stationId : "")
                + (streamId != null ? " streamId=" + streamId : "")
                + ")";
    }
}
