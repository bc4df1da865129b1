/*
 * Holds the constants shared by the TEV socket clients: device names, daemon hosts and ports, and
 * numeric codes for the TEV state, the actions between OAC and the daemon, and the socket status.
 * Implementing classes read them directly as fields.
 */
package gov.velvetro.controls.daq.oac.clients.tevics;

public interface TevicsParameters {
    // device channels in the system
    static final String DEVICE_R[] = { "T:TU2PHR", "T:TU2PVR", "T:TU2AHR", "T:TU2AVR" };
    /**
     * Like DEVICE_R above, each group through DEVICE_FT_ALT lists four names in the same order
     * (the PH, PV, AH and AV form of one suffix), so one index picks the same position in every
     * group.
     */
    static final String DEVICE_T[] = { "T:TU2PHT", "T:TU2PVT", "T:TU2AHT", "T:TU2AVT" };
    static final String DEVICE_W[] = { "T:TU2PHW", "T:TU2PVW", "T:TU2AHW", "T:TU2AVW" };
    static final String DEVICE_E[] = { "T:TU2PHE", "T:TU2PVE", "T:TU2AHE", "T:TU2AVE" };
    static final String DEVICE_C[] = { "T:TU2PHC", "T:TU2PVC", "T:TU2AHC", "T:TU2AVC" };
    static final String DEVICE_M[] = { "T:TU2PHM", "T:TU2PVM", "T:TU2AHM", "T:TU2AVM" };
    static final String DEVICE_V[] = { "T:TU2PHV", "T:TU2PVV", "T:TU2AHV", "T:TU2AVV" };
    static final String DEVICE_D[] = { "T:TU2PHD", "T:TU2PVD", "T:TU2AHD", "T:TU2AVD" };
    static final String DEVICE_B[] = { "T:TU2PHB", "T:TU2PVB", "T:TU2AHB", "T:TU2AVB" };
    static final String DEVICE_Z[] = { "T:TU2PHZ", "T:TU2PVZ", "T:TU2AHZ", "T:TU2AVZ" };
    static final String DEVICE_FT[] = { "T:TU2PHF", "T:TU2PVF", "T:TU2AHF", "T:TU2AVF" };
    /**
     * Same four positions as DEVICE_FT, but with the TU3 prefix in place of TU2.
     */
    static final String DEVICE_FT_ALT[] = { "T:TU3PHF", "T:TU3PVF", "T:TU3AHF", "T:TU3AVF" };
    /**
     * Unlike the groups above, the beam and meta lists have no four-position order and hold 9 and
     * 5 names.
     */
    static final String DEVICE_BEAM[] = { "T:SBDPWS", "T:SBDAWS", "T:SBDPMS", "T:SBDAMS", "T:IBEAM", "T:ERING",
        "C:CASE", "V:COALP", "T:TU21PK" };
    static final String DEVICE_META[] = { "T:TU2SP", "T:TU2OFC", "T:TU2FR", "T:TU2OFN", "T:TU2ST0" };

    // socket information
    static final String SOCKET_HOST_1 = "daq1.example";
    /**
     * Hosts pair up: hosts 1 and 2 are the same machine, as are hosts 3 and 4, and the server host
     * equals host 1.
     */
    static final String SOCKET_HOST_2 = "daq1.example";
    static final String SOCKET_HOST_3 = "daq2.example";
    static final String SOCKET_HOST_4 = "daq2.example";
    static final String SOCKET_HOST_SERVER = "daq1.example";

    /**
     * These four ports are the ones TestTevServer listens on, 4026 through 4029.
     */
    static final int SOCKET_PORT_1 = 4026;
    static final int SOCKET_PORT_2 = 4027;
    static final int SOCKET_PORT_3 = 4028;
    static final int SOCKET_PORT_4 = 4029;

    static final int SOCKET_PORT_SERVER = 4020;

    // TEV state constants
    static final int TU21PK_FALSE = 0;
    static final int TU21PK_TRUE = 1;

    // actions codes between OAC and socket_daemon
    static final int CMD_OAC_Input = 1;
    static final int CMD_C_OUTPUT = 0;
    static final int CMD_C_OUTPUT_2 = 2;
    static final int CMD_C_NONEWACNET = 3;
    /**
     * TevClient leads its last request with this same value, 10.
     */
    static final int CMD_OAC_ENDCONNECTION = 10;

    // socket status codes
    static final int STATUS_CLOSE_SOCKET = 0;
    static final int STATUS_CREATE_SOCKET = 1;
    static final int STATUS_SOCKET_CONNECTED = 2;

}
