package unnamed;

/**
 * Stand-in for the RFID reader SDK: the kinds of link a reader can be reached over.
 *
 * The plugin names USB only (it prefers a USB reader and switches the line speed of USB serial
 * links). BLUETOOTH is the other link a handheld reader offers; a test needs it to give a reader a
 * transport that is not USB.
 */
public enum TransportType {
    USB,
    BLUETOOTH
}
