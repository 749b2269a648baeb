package unnamed;

/**
 * Stand-in for the RFID reader SDK: the filter a tag-list command applies on the reader. The
 * plugin only ever asks for the reader's default filter.
 */
public enum TagFilter {
    DEFAULT
}
