// Stand-in for the terminal's status service (device: not here). 0 is ready; any other value,
// set by a test, is a terminal that is not ready. reset() makes it ready again.
package device;

public class PrinterStatus {
    private int status;

    public int getStatus() {
        return status;
    }

    public void reset() {
        status = 0;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
