package unnamed;

import org.json.JSONArray;

/**
 * The command execCommand sends (kind "custom"): a reader name and a baud rate, as the page gave
 * them. The reader's answer goes to a sink from createSink: OK with the answer's lines when it
 * succeeded, ERROR with them when it did not. Nothing is sent while the reader has not answered.
 */
public abstract class CustomReader extends ReaderCommand {

    protected CustomReader() {
        super("custom");
    }

    public abstract ResultSink createSink();

    public abstract void attachSink(ResultSink resultSink);

    public abstract String getName();

    public abstract double getBaudRate();

    @Override
    protected void onResponse() {
        ResultSink sink = createSink();
        JSONArray lines = new JSONArray(getMessages());
        if (isSuccessful()) {
            sink.success(lines);
        } else {
            sink.error(lines);
        }
    }
}
