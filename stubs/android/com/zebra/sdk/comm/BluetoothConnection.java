package com.zebra.sdk.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the Zebra SDK's Bluetooth connection: there is no printer here, so every byte
 * written goes, appended, to a file named after the printer's MAC in the temp folder
 * (java.io.tmpdir/MAC-with-dashes.prn), where a run can read the print job.
 */
public class BluetoothConnection implements Connection {
    private final String macAddress;
    private FileOutputStream out;

    public BluetoothConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    public void open() throws IOException {
        out = new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), macAddress.replace(':', '-') + ".prn"), true);
    }

    public void write(byte[] data) throws IOException {
        if (out == null) throw new IOException("Conexion cerrada: " + macAddress);
        out.write(data);
        out.flush();
    }

    public void close() throws IOException {
        if (out != null) out.close();
        out = null;
    }
}
