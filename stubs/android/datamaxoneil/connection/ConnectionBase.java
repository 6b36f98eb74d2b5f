package datamaxoneil.connection;

import com.zebra.sdk.comm.BluetoothConnection;

import java.io.IOException;

/**
 * Stand-in for the Datamax-O'Neil SDK's connection (not served by any registry). There is no
 * printer here: the bytes go to the same MAC-named file in the temp folder as the Zebra
 * stand-in writes, so both printer kinds leave their jobs where a run can read them.
 */
public abstract class ConnectionBase {
    private final BluetoothConnection file;

    protected ConnectionBase(String macAddress) {
        file = new BluetoothConnection(macAddress);
    }

    public void open() throws IOException {
        file.open();
    }

    public void write(byte[] data) throws IOException {
        file.write(data);
    }

    public void write(String data) throws IOException {
        file.write(data.getBytes("UTF-8"));
    }

    public void close() throws IOException {
        file.close();
    }
}
