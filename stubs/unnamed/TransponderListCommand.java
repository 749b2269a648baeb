package unnamed;

/**
 * Stand-in for the RFID reader SDK: asks the reader for the list of transponders it holds,
 * through two filters. The answer's messages are the lines the test hands in with respond(...).
 */
public class TransponderListCommand extends ReaderCommand {

    private TransponderListCommand() {
        super("transponderList");
    }

    public static TransponderListCommand create() {
        return new TransponderListCommand();
    }

    public void setPrimaryFilter(TagFilter filter) {
        setParameter("primaryFilter", filter);
    }

    public void setSecondaryFilter(TagFilter filter) {
        setParameter("secondaryFilter", filter);
    }
}
