package net.evredex.iharvest.Classes;

import android.os.Looper;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;

import datamaxoneil.connection.ConnectionBase;
import datamaxoneil.connection.Connection_Bluetooth;
import datamaxoneil.printer.DocumentEZ;

/**
 * Sends print jobs to one fixed Bluetooth address, each on its own background thread.
 */
public class printer {

    public String theBtMacAddress = "00:17:AC:16:77:D7";

    /**
     * The two %d slots are filled with formSize and copies, in that order, by
     * sendCpclOverBluetooth.
     */
    public String prtHeader = "! 0 200 200 %d %d\r\n";
    public String prtFooter = "PRINT\r\n";
    public final int WaitTime = 1000;

    public printer(){

    }


    /**
     * Returns at once; connection or write failures are only printed on the worker thread and
     * never reach the caller.
     */
    public void sendCpclOverBluetooth(final String cpclStringToPrint, final int formSize, final int copies) {
        new Thread(new Runnable() {

            public void run() {
                try {
                    // Instantiate connection for the configured Bluetooth&reg; MAC Address.
                    Connection thePrinterConn = new BluetoothConnection(theBtMacAddress);

                    //Initialize
                    Looper.prepare();

                    //Open the connection - physical connection is established here.
                    thePrinterConn.open();

                    // Send command(s)
                    thePrinterConn.write((String.format(prtHeader,formSize,copies) + cpclStringToPrint + prtFooter).getBytes());

                    //Make sure the data got to the printer before closing the connection
                    Thread.sleep(WaitTime);

                    // Close the connection to release resources.
                    thePrinterConn.close();

                    // If any earlier step throws, this line and close are skipped, so the
                    // connection stays open.
                    Looper.myLooper().quit();

                } catch (Exception e) {
                    // Handle communications error here.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns at once like sendCpclOverBluetooth; errors are only printed on the worker thread.
     */
    public void sendEZOverBluetooth(final DocumentEZ Document, final int copies) {
        new Thread(new Runnable() {

            public void run() {
                try {
                    // Instantiate connection for the configured Bluetooth&reg; MAC Address.
                    ConnectionBase thePrinterConn = Connection_Bluetooth.createClient(theBtMacAddress);



                    //Initialize
                    Looper.prepare();

                    //Open the connection - physical connection is established here.
                    thePrinterConn.open();

                    // Send document(s)
                    thePrinterConn.write(Document.getDocumentData());
                    // Written after the document data, so it reaches the printer after the
                    // document.
                    thePrinterConn.write("{AHEAD:200}");

                    //Make sure the data got to the printer before closing the connection
                    Thread.sleep(WaitTime);

                    // Close the connection to release resources.
                    thePrinterConn.close();

                    Looper.myLooper().quit();

                } catch (Exception e) {
                    // Handle communications error here.
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
