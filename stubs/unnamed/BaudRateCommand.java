package unnamed;

/**
 * Stand-in for the RFID reader SDK: tells the reader to change the speed of its serial line. The
 * reader's side only; the phone's port follows through SerialConnection.setBaudRate.
 */
public class BaudRateCommand extends ReaderCommand {

    private BaudRateCommand() {
        super("baudRate");
    }

    public static BaudRateCommand create() {
        return new BaudRateCommand();
    }

    public void setBaudRate(int baudRate) {
        setParameter("baudRate", baudRate);
    }
}
