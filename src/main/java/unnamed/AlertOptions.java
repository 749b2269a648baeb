package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The options of the reader's alert, from the object the page sends (null or {} for none):
 * "buzzer" and "vibrate" switch the two signals; "duration" is the length of the alert in
 * milliseconds. An option left out is not sent, so the reader keeps its own setting.
 */
public class AlertOptions {

    private final Boolean buzzer;
    private final Boolean vibrate;
    private final Integer duration;

    public AlertOptions(JSONObject json) throws JSONException {
        JSONObject source = null == json ? new JSONObject() : json;
        buzzer = source.isNull("buzzer") ? null : source.getBoolean("buzzer");
        vibrate = source.isNull("vibrate") ? null : source.getBoolean("vibrate");
        if (source.isNull("duration")) {
            duration = null;
        } else {
            duration = source.getInt("duration");
            if (duration < 0) {
                throw new IllegalArgumentException(String.format(Locale.ROOT, "duration must not be negative: %d", duration));
            }
        }
    }

    public void applyTo(ReaderCommand command) {
        command.setParameter("buzzer", buzzer);
        command.setParameter("vibrate", vibrate);
        command.setParameter("duration", duration);
    }

    @Override
    public String toString() {
        return "AlertOptions{buzzer=" + buzzer + ", vibrate=" + vibrate + ", duration=" + duration + "}";
    }
}
