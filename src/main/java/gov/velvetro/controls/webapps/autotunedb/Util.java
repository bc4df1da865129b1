package gov.velvetro.controls.webapps.autotunedb;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Small helpers for the log lines of the autotune database servlets.
 */
public class Util {

    private Util() {
    }

    /**
     * A value for a log line: quoted, or null without quotes when there is none.
     */
    public static String asString(final Object value) {
        return value == null ? "null" : "\"" + value + "\"";
    }

    /**
     * The host name of an address, or the address itself when it has no name (or is null).
     */
    public static String getHostName(final String address) {
        if (address == null)
            return null;
        try {
            return InetAddress.getByName(address).getHostName();
        } catch (UnknownHostException e) {
            return address;
        }
    }
}
