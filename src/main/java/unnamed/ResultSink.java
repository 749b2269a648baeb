package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Where the results of a command or operation go. progress keeps the receiver open for more; the
 * others end it.
 */
public interface ResultSink {

    void progress(JSONArray data);

    void success(JSONArray data);

    void error(JSONArray data);

    void error(JSONObject error, boolean keepOpen);
}
