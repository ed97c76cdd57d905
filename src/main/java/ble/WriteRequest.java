package ble;

/**
 * One entry of a BLE device's write queue: either data to write followed by a pause of delay ms,
 * or a task to run on the writer thread in its turn.
 */
public class WriteRequest {
    public final byte[] data;
    public final int delay;
    public final Runnable task;

    public WriteRequest(byte[] data, int delay, Runnable task) {
        this.data = data;
        this.delay = delay;
        this.task = task;
    }
}
