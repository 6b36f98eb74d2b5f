package datamaxoneil.connection;

/**
 * Stand-in for the Datamax-O'Neil SDK's Bluetooth client; see ConnectionBase.
 */
public class Connection_Bluetooth extends ConnectionBase {
    private Connection_Bluetooth(String macAddress) {
        super(macAddress);
    }

    public static Connection_Bluetooth createClient(String macAddress) {
        return new Connection_Bluetooth(macAddress);
    }
}
