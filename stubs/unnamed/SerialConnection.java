package unnamed;

/**
 * Stand-in for the RFID reader SDK: a serial link (a USB serial port on the phone) whose line
 * speed the phone's side can change.
 *
 * The port takes every speed.
 */
public class SerialConnection extends ReaderTransport {

    private volatile int baudRate;

    public SerialConnection(TransportType type) {
        super(type);
    }

    /**
     * Returns whether the port now runs at the given speed; it always does.
     */
    public boolean setBaudRate(int baudRate) {
        this.baudRate = baudRate;
        return true;
    }

    /**
     * The last speed the port took; 0 before any change.
     */
    public int getBaudRate() {
        return baudRate;
    }
}
