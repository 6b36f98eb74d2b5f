package com.zebra.sdk.comm;

import java.io.IOException;

/**
 * Stand-in for the Zebra Link-OS SDK's printer connection (not served by any registry).
 * Only the members that iHarvest calls.
 */
public interface Connection {
    void open() throws IOException;

    void write(byte[] data) throws IOException;

    void close() throws IOException;
}
