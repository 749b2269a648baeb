package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A transponder (tag) as the plugin hands it to the page: the reader's report turned into JSON.
 */
public class Transponder {

    private final String epc;
    private final String tid;
    private final Integer rssi;
    private final String data;

    public Transponder(TransponderData reported) {
        this.epc = reported.getEpc();
        this.tid = reported.getTid();
        this.rssi = reported.getRssi();
        this.data = reported.getData();
    }

    public String getEpc() {
        return epc;
    }

    /**
     * {"epc", "tid", "rssi", "data"}; a value the reader did not report is left out (put with
     * null removes the key).
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("epc", epc);
        json.put("tid", tid);
        json.put("rssi", rssi);
        json.put("data", data);
        return json;
    }

    @Override
    public String toString() {
        return "Transponder{epc=" + epc + ", tid=" + tid + ", rssi=" + rssi + ", data=" + data + "}";
    }
}
