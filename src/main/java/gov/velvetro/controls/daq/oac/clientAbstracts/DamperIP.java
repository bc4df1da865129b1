package gov.velvetro.controls.daq.oac.clientAbstracts;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.FtpCollector;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientService;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.SnapCollector;
import gov.velvetro.controls.daq.pool.DaqPool;
import gov.velvetro.controls.daq.pool.DaqPoolObserverInterface;
import gov.velvetro.controls.daq.snap.ClassCode;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.Socket;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * abstract base for oac client.
 */
public abstract class DamperIP extends OpenAccessClientStub implements BeforeReadObserver, DaqPoolObserverInterface {

    public boolean thisOneInitializesSettings = false;
    public boolean oacSetsTcpNoDelay = false;

    static final boolean BILL_A_DUMB_WAY = true;
    static final int MAX_FTPS_AT_ONCE = 20;

    public String getResetDeviceName() {
        String className = this.toString();
        // The name uses only the last character of toString(). Example: a client whose string ends
        // in '3' gets "I:D3RST".
        return "I:D" + (className).charAt((className).length() - 1) + "RST";
    }

    public String getRebootDeviceName() {
        String className = this.toString();
        return "I:D" + (className).charAt((className).length() - 1) + "BOOT";
    }

    public String getReadSetDiffDeviceName() {
        String className = this.toString();
        return "I:D" + (className).charAt((className).length() - 1) + "DIFF";
    }

    boolean DownloadSettingMode = false;
    boolean gotInSynchFromWriteMode = false;
    int currentFastFTPs = 0;
    String lastCommandWritten = null;
    private int debugLastAddr = 0;
    private int debugLastLength = 0;

    DamperIP thisClient = null;
    OpenAccessClientLog clientLog;
    OpenAccessClientReadingSettingData diffDevice;
    Synchup settingSynchup;
    RegularSetting setObserverObject;
    ConsReseter resetDevice;
    ReBooter rebootDevice;

    public DamperIP(final OpenAccessClient ac) {

        super(ac);
        thisClient = this;
        clientLog = getClientLogFile();
        // This Synchup has no device. It only serves as the gate between setting writes and their
        // echoes.
        settingSynchup = new Synchup(null, 0);
        diffDeviceName = getReadSetDiffDeviceName();
        setObserverObject = new RegularSetting(this);
        setDaqPoolObserver(this);
    }


    /**
     * This reads four bytes as a big-endian int. The masks stop sign extension of negative bytes.
     * Example: 12 34 56 78 gives 0x12345678, and FF FF FF FE gives -2.
     */
    public static int bytes2int(final byte[] b, final int offset) {
        return ((b[offset + 3] & 0xff)
                | ((b[offset + 2] << 8) & 0xff00)
                | ((b[offset + 1] << 16) & 0xff0000)
                | ((b[offset] << 24) & 0xff000000));
    }

    /**
     * This is the inverse of bytes2int and writes the most significant byte first. Each cast keeps
     * only the low 8 bits, so the sign extension from >> 24 does no harm.
     */
    public static void int2bytes(final byte[] b, final int offset, final int intValue) {
        b[offset + 3] = (byte) (intValue & 0x000000ff);
        b[offset + 2] = (byte) ((intValue & 0x0000ff00) >> 8);
        b[offset + 1] = (byte) ((intValue & 0x00ff0000) >> 16);
        b[offset] = (byte) ((intValue & 0xff000000) >> 24);
    }

    /**
     * Read big-endian by readInt, this means the bytes 'd','a','m','p' arrive in that order on the
     * wire. getInSynch scans for the same sequence.
     */
    static int SYNCWORD = 'd' << 24 | 'a' << 16 | 'm' << 8 | 'p'; // damp
    static int SYNCWORD_badCommand = 'c' << 24 | 'o' << 16 | 'm' << 8 | 'm'; // comm

    /**
     * This is static, so switching debug output on or off affects every client instance.
     */
    static boolean classBugs = false;
    static int numConnects = 0;
    static int numWaitConnects = 0;
    static int numDisConnects = 0;
    static int numConnectFails = 0;
    static int numNoConnectionNoOp = 0;
    static int numNotReady = 0;
    static int numReadAttempts = 0;
    static int numReads = 0;
    static int numReadTimeouts = 0;
    static int numWrites = 0;
    static int numWriteClosed = 0;
    static int numNoReadAvailableLimit = 0;
    static int numReadExceptions = 0;
    static int numNotAvailable = 0;
    static int numDownloadComplete = 0; // total
    static int numReportStatistics = 0; // total
    static int insufficientlyParsed = 0; // total
    static int numMinus1 = 0; // total
    static int numMinus2 = 0; // total
    static int numMinus3 = 0; // total
    static int numOutOfSync = 0;
    static int numSkippedPackets = 0;

    int numLocalDownloadComplete = 0; // total
    int numLocalReads = 0; // per Invocation
    int numLocalWrites = 0; // per Invocation

    static final String READ_COMMAND = "RB ";// note space is a delimiter
    static final String SET_COMMAND = "WR ";
    static final String FTP_BEGIN_COMMAND = "FB ";
    static final String FTP_END_COMMAND = "FE ";
    static final String REBOOT_COMMAND = "REBOOT";

    static final int PLOT_DEAD_THRESHOLD = 20; // Number of plot accumulations without read out before the FTP is cancelled.

    String instrumentServer;
    int instrumentPort;
    boolean shuttingDown = false;
    boolean instrumentConnected = false;
    Socket instrumentSocket = null;
    BufferedReader fromInstrument = null;
    DataInputStream is = null;
    DataOutputStream outs = null;
    PrintWriter toInstrument = null;
    // key is built from device address and buffer size
    HashMap<String, Synchup> addressToSynchup = new HashMap<String, Synchup>();
    HashMap<String, Synchup> addressToSynchupOld = new HashMap<String, Synchup>();
    String diffDeviceName = null;
    private char[] lineBuffer;


    /**
     * called at end of download sequence
     */
    @Override
    public void clientDownloadComplete(final boolean newSession) {

        numDownloadComplete++;
        numLocalDownloadComplete++;
        synchronized (addressToSynchup) {
            // The map is swapped under its lock, so requests after this download build new
            // entries. The reader keeps finding requests already in flight through the old map.
            addressToSynchupOld = addressToSynchup;
            addressToSynchup = new HashMap<String, Synchup>();
        }
        // Because the first operand is constant true, the connection is remade on every download.
        if (BILL_A_DUMB_WAY || numLocalDownloadComplete < 2) {
            findMakeConnection();
        }
        // numLocalDownloadComplete is already incremented, so the reader thread is started only on
        // the first download.
        if (numLocalDownloadComplete < 2) {
            go();
        }


        setAllObservers();
        if (thisOneInitializesSettings) {
            try {
                setAllSettings();
            } catch (Exception e) {
                System.out.println(this + " settings failure " + e);
                DownloadSettingMode = false;
            }
        }
        System.out.println(this + " OAC Download complete" + numLocalDownloadComplete);
    }

    /**
     * find server address and port from the NAME and PORT devices.
     * <p/>
     * updates instrumentServer & instrumentPort (ip address and port to use for
     * measurement)
     */
    void findMakeConnection() {

        OpenAccessClientData ai_device = null;

        // get info from our client device - note does not support multi device instances
        Iterator devices = getClientRepository().getClientDataEntries();
        byte[] b1 = null;
        while (devices.hasNext()) {
            ai_device = (OpenAccessClientData) devices.next();
            String name = ai_device.getDevice().getDeviceName().toUpperCase();

            if (name.indexOf("NAME") >= 0) {
                // The server name is taken from SSDN bytes 2..7, swapped in pairs: 3,2,5,4,7,6.
                b1 = ai_device.getDevice().getSSDN();
                // characters are stored byte-swapped in pairs
                instrumentServer = new String(new String(b1, 3, 1) + new String(b1, 2, 1) + new String(b1, 5, 1) + new String(b1, 4, 1) + new String(b1, 7, 1) + new String(b1, 6, 1)).trim();
            }
            if (name.indexOf("PORT") >= 0) {
                int mask = 0x000000ff;
                b1 = ai_device.getDevice().getSSDN();
                // The port is little-endian in SSDN bytes 2 and 3. Example: byte 2 = 0x39, byte 3
                // = 0x30 gives 0x3039 = 12345.
                instrumentPort = ((b1[3] & mask) << 8) + (b1[2] & mask);
            }

        }
        pln(this + "set intrumentserver to " + instrumentServer + ", port to " + instrumentPort);
        // The connection is attempted only when both values were found.
        if ((instrumentPort != 0) && (instrumentServer != null)) {
            configureInstrument();
        }
        // This is sent even if no connection was made. In that case writeInstrument only counts a
        // closed write and returns -11454.
        writeInstrument(FTP_END_COMMAND); // kill old
    }

    /**
     * set all observers to allow filewriting to proceed
     * all observers means all devices..
     */
    void setAllObservers() {

        String deviceName;
        OpenAccessClientData ai_device = null;
        Integer deviceIndex;
        int propertyIndex;

        Iterator devices = getClientRepository().getClientDataEntries();
        while (devices.hasNext()) {
            ai_device = (OpenAccessClientData) devices.next();

            deviceName = ai_device.getDevice().getDeviceName();
            deviceIndex = ai_device.getDevice().getDeviceIndex();
            propertyIndex = ai_device.getDevice().getPropertyIndex();

            if ((deviceName.indexOf("NAME") >= 0) || (deviceName.indexOf("PORT") >= 0) || (deviceName.indexOf("G:OAC") >= 0) || (deviceName.indexOf("U:O") >= 0) || (deviceName.indexOf(diffDeviceName) >= 0)) {
                // skipped: configuration and service devices
            } else if ((propertyIndex != 12) && (propertyIndex != 4) && (propertyIndex != 13)) {
                // skipped: property not handled here
            } else {
                // must remove any observers when doing an expanded instance, like strips.
                if (numLocalDownloadComplete > 1) {
                    // On later downloads this instance may already observe the entry, so it is
                    // removed before being added again.
                    ai_device.removeObserver(this);
                }
                if (propertyIndex == 13) { // settings can be read or written
                    // If the same device also has a reading property, only the setting observer is
                    // attached here. The read observer is attached when the reading entry itself
                    // is visited.
                    if ( getClientRepository().getClientData(deviceName, 0x0c) != null) {
                        if (classBugs) {
                            System.out.println(this + " SET-READ not adding READ observer for " + deviceName + propertyIndex);
                        }
                        // Removing before adding keeps a repeated download from registering the
                        // same observer twice.
                        ai_device.removeObserver(setObserverObject);
                        ai_device.addObserver(setObserverObject);
                        continue;
                    } else { // you have to allow read and set to proceed
                        if (numLocalDownloadComplete > 1) {
                            ai_device.removeObserver(setObserverObject);
                        }
                        ai_device.addObserver(setObserverObject);
                    }
                }

                ai_device.addObserver(this);
            }

        }

        // The reset, reboot and difference devices are set up only on the first download.
        if (numLocalDownloadComplete <= 1) {
            // get reset device, if one exists
            String dN = getResetDeviceName();
            OpenAccessClientData ca;
            if ((dN != null) && ((ca = thisClient.getClientRepository().getClientData(dN, 3)) != null)) {
                resetDevice = new ConsReseter(this, ca);

                ca = thisClient.getClientRepository().getClientData(dN, 4);
                if (ca != null) {
                    // The matching property-4 entry of the device starts with two zero bytes.
                    ca.setData(false, 0, 0, new byte[2], new Date(), true);
                }
            } else {
                if (classBugs) {
                    System.out.println("Didn't make resetter ");
                }
            }
            // get reboot device, if one exists
            dN = getRebootDeviceName();
            if ((dN != null) && ((ca = thisClient.getClientRepository().getClientData(dN, 3)) != null)) {
                rebootDevice = new ReBooter(this, ca);

                ca = thisClient.getClientRepository().getClientData(dN, 4);
                if (ca != null) {
                    ca.setData(false, 0, 0, new byte[2], new Date(), true);
                }
            } else {
                if (classBugs) {
                    System.out.println("Didn't make rebooter ");
                }
            }

            // This device later shows local writes minus reads, updated on every read loop.
            diffDevice = (OpenAccessClientReadingSettingData) thisClient.getClientRepository().getClientData(diffDeviceName, 0x0c);
            if (diffDevice != null) {
                try {
                    diffDevice.putScaled(0.0);
                } catch (Exception e) {
                    System.out.println(this + " diff device failure " + e);
                }
            }
        }
    }

    /**
     * set all settings to dictionary values to protect against loss of flash
     */
    void setAllSettings() {
        byte[] b1;
        OpenAccessClientReadingSettingData sd = null;
        int mask = 0x000000ff;
        int regionAddress;
        OpenAccessClientData ai_device = null;

        Iterator devices = getClientRepository().getClientDataEntries();
        // While this is true, read requests return busy (-1214), and getInSynch accepts an echoed
        // 'W' as a resynch point.
        DownloadSettingMode = true;
        byte[] b = null;
        while (devices.hasNext()) {
            ai_device = (OpenAccessClientData) devices.next();
            if (ai_device.getDevice().getPropertyIndex() != 0x0d) { // not settable.
                continue;
            }
            sd = (OpenAccessClientReadingSettingData) ai_device;
            b1 = sd.getDevice().getSSDN();
            // The word address is built from SSDN bytes 3,2,5,4, most significant first. Example:
            // bytes 3=0x00, 2=0x01, 5=0x02, 4=0x03 give 0x00010203. The same layout is used in
            // every place that decodes an address.
            regionAddress = ((b1[3] & mask) << 24) + ((b1[2] & mask) << 16) + ((b1[5] & mask) << 8) + (b1[4] & mask);
            b = sd.getData();
            if (b != null) {
                // The byte is sign-extended, so a stored 0xFF becomes 0xffffffff (-1). That value
                // is the only one that inhibits the download of this setting.
                int fail = b1[7]; // this byte in SSDN can indicate special treatment
                if (fail != 0xffffffff) {
                    System.out.println(this + " Download setting " + ai_device.getDevice().getDeviceName() + "  to address " + regionAddress);
                    request_set(regionAddress, b); // Note that request_set checks the length.
                } else {
                    System.out.println(this + " INHIBITED Download setting " + ai_device.getDevice().getDeviceName() + "  to address " + regionAddress);
                }
            }
        }
        // This line is skipped if request_set throws. clientDownloadComplete clears the flag in
        // its catch for that case.
        DownloadSettingMode = false;
    }

    /**
     * configure device for the instrument
     * - typically called from some subclass outside library
     */
    public void configureInstrument() {
        if (classBugs) {
            System.out.println(this + "....configure");
        }


        disConnectInstrument();
        connectInstrument();

    }

    /**
     * @param s the string to print to stdout.
     */
    void pln(String s) {
        System.out.println(s);
    }

    /**
     * shutdown this service. Does not get called in
     * normal OAC
     */
    public void shutDown() {
        if (classBugs) {
            System.out.println(this + "....shutdown");
        }

        shuttingDown = true;
        disConnectInstrument();

        pln(this + " shutDown at " + new Date());

    }

    /**
     * disconnect from the instrument
     * Note
     * does not close the instrument writer.
     */
    public void disConnectInstrument() {

        if (instrumentConnected) {
            if (classBugs) {
                System.out.println(this + "....disConnect");
            }

            // Clearing outs makes writeInstrumentData build a new stream on the next socket.
            // toInstrument is left in place, but writes are gated on instrumentConnected.
            outs = null;
            numDisConnects++;
            if (instrumentSocket != null) {
                try {
                    instrumentSocket.close();
                } catch (Exception e) {
                }
            }

            instrumentConnected = false;
            pln(this + " disconnected at " + new Date());
        }

    }

    /**
     * connects to the target instrument
     */
    public void connectInstrument() {
        numConnects++;
        try {
            if (instrumentSocket != null) {
                try {
                    instrumentSocket.close();
                } catch (Exception e) {
                }
            }
            // A failure here leaves instrumentConnected false. The reader then ends the session
            // and readRawInstrumentForever retries after 500 ms.
            instrumentSocket = new Socket(instrumentServer, instrumentPort);
            instrumentSocket.setTcpNoDelay(oacSetsTcpNoDelay);
            fromInstrument = new BufferedReader(new InputStreamReader(instrumentSocket.getInputStream()));
            toInstrument = new PrintWriter(instrumentSocket.getOutputStream(), true);
            instrumentConnected = true;
            System.out.println(this + " Connected to " + instrumentServer + " on port " + instrumentPort);

            // note toInstrument will be valid from here on
        } catch (IOException e) {
            pln(this + " connectInstrument failure " + e);
            numConnectFails++;
            instrumentConnected = false;

        }
        if (!instrumentConnected) {
            System.out.println(this + " initialization failure");
            if (classBugs) {
                System.out.println(this + "....did not connect");
            }
        }
    }

    /**
     * write a command to the instrument
     *
     * @param s the string command to send
     * @return error code or zero
     */
    public synchronized int writeInstrument(String s) {
        if (classBugs) {
            System.out.println("\t\t" + this + " write: " + s + new Date());
        }
        numWrites++;
        numLocalWrites++;
        // Commands are sent only while connected. Otherwise -11454 is returned, with no exception.
        if ((toInstrument != null) && (instrumentConnected)) {
            try {
                toInstrument.println(s);
                return 0;
            } catch (Exception e) {
                System.out.println(this + " Error writing to socket " + e);
            }
        } else {
            numWriteClosed++;
            if (classBugs) {
                System.out.println(this + " toInstrument is null, cannot write");
            }
            return AcnetErrors.DAE_IPADC_ERROR; // socket error
        }
        return AcnetErrors.DAE_IPADC_ERROR; // socket error
    }

    /**
     * write setting commands
     *
     * @param s "WR address value" command
     * @return error code or 0
     */
    public synchronized int writeInstrumentData(String s, byte[] data) {
        if (outs == null) {
            try {
                outs = new DataOutputStream(instrumentSocket.getOutputStream());
            } catch (Exception e) {
                System.out.println(" new DataOutputStream " + e);
                return AcnetErrors.DAE_IPADC_ERROR; // socket error
            }
        }

        if (classBugs) {
            System.out.println("\t\t" + this + "......write: " + s);
        }
        numWrites++;
        numLocalWrites++;
        if ((toInstrument != null) && (instrumentConnected)) {
            try {
                toInstrument.println(s);
                // This is kept so a later "comm" reply can be reported with the command that
                // caused it.
                lastCommandWritten = s;
                return 0;
            } catch (Exception e) {
                System.out.println(this + " Error writing data to socket " + e);
            }
        } else {
            numWriteClosed++;
            if (classBugs) {
                System.out.println(this + " toInstrument is null, cannot write");
            }
            return AcnetErrors.DAE_IPADC_ERROR; // socket error
        }
        return AcnetErrors.DAE_IPADC_ERROR; // socket error
    }


    /**
     * read a line from the stream one byte at a time.
     *
     * @param r the stream to use
     * @return the line read, without the newline, or null at end of stream.
     * @throws java.io.IOException on i/o failure
     */
    private String stupidReadLine(DataInputStream r) throws IOException {
        // The buffer is shared between calls and grows in steps of 128. The newline is not stored,
        // and a '\r' before it stays in the line. Example: the 129th char finds room -1, so the
        // new array holds 256 chars and room becomes 127 after storing it.
        char[] lineb = lineBuffer;
        if (lineb == null) {
            lineb = lineBuffer = new char[128];
        }
        int room = lineb.length;
        int offset = 0;
        while (true) {
            int ch = r.read();
            switch (ch) {

                case -1:
                case '\n':
                    // End of stream with some characters already read returns them as a last line.
                    // End of stream with nothing read returns null.
                    if (ch == '\n' || offset > 0) {
                        return new String(lineb, 0, offset);
                    }
                    return null;

                default:
                    if (--room < 0) {
                        lineb = new char[offset + 128];
                        room = lineb.length - offset - 1;
                        System.arraycopy(lineBuffer, 0, lineb, 0, offset);
                        lineBuffer = lineb;
                    }

                    lineb[offset++] = (char) ch;
            }

        }
    }

    /**
     * read a block of bytes whose length is announced by the instrument,
     * growing the buffer only as data actually arrives.
     *
     * @param r     the stream to use
     * @param count the number of bytes to read
     * @return the bytes read
     * @throws java.io.IOException on an invalid length or i/o failure
     */
    private static byte[] readBlock(DataInputStream r, long count) throws IOException {
        // A negative or oversized length from the stream is rejected before any buffer is sized.
        // The IOException ends the session through the caller's catch.
        if (count < 0 || count > Integer.MAX_VALUE - 8) {
            throw new IOException("invalid block length " + count);
        }
        // Memory grows only as bytes actually arrive, at most 8192 per read. A bogus huge length
        // fails at end of stream without first allocating the whole amount.
        int chunkSize = (int) Math.min(count, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        long remaining = count;
        while (remaining > 0) {
            int n = r.read(chunk, 0, (int) Math.min(chunk.length, remaining));
            if (n < 0) {
                throw new EOFException("Data read failed, expected " + count + " bytes, missing " + remaining);
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    void prArray(byte[] p) {
        for (int ii = 0; ii < p.length; ii++) {
            System.out.print(Integer.toHexString(p[ii]) + " ");
        }
        System.out.println(" end.");
    }

    /**
     * read results until die.
     */
    public String readRawInstrumentForever() {

        // The reason the session ended is not used. Every end except a shutdown leads to a
        // disconnect, a 500 ms pause and a new connection.
        while (true) {
            readRawInstrumentWhileNice();
            disConnectInstrument();

            try {
                Thread.sleep(500);
            } catch (Exception e) {
                System.out.println(this + " sleep " + e);
            }
            configureInstrument();
        }
    }

    /**
     * do a full session read
     *
     * @return reason the session ended, or null on shutdown or read exception
     */
    public String readRawInstrumentWhileNice() {
        int packetNumber;
        int statRead, devAddr, lengReads;
        byte[] b;
        int previousPacket = -1;
        int synchCheck;
        Synchup sinker;

        // get an input stream
        try {
            is = new DataInputStream(instrumentSocket.getInputStream());
        } catch (Exception e) {
            System.out.println(this + " new DataInputStream " + e);
            return null;
        }

        int badMessages = 0;
        // read until error
        while (true) {
            int readStatus = 0; // status handed on with the data


            if (badMessages > 50) {
                System.out.println(this + " Too many bad messages, resetting connection.");
                return "too many bad messages"; // means severely disconnect and reset.
            }

            // if commanded to shutDown, exit normally, 
            if (shuttingDown) {
                return null;
            }
            // The returned text is a reason string only; readRawInstrumentForever does not look at
            // it.
            if (!instrumentConnected) {
                return "instrumentNotConnected" + "\r\n";
            }

            try {
                if (is == null) { // don't send any commands if not connected
                    numNoConnectionNoOp++;
                    return "isIsNull";
                }
                numReads++;
                numLocalReads++;
                // This shows local writes minus reads, so its value is the number of commands
                // still waiting for a reply.
                if (diffDevice != null) {
                    diffDevice.putScaled(numLocalWrites - numLocalReads);
                }

                // Every message starts with a 4-byte word, read big-endian. Ordinary data starts
                // with SYNCWORD. Anything else is an echoed command, a bad-command reply, or lost
                // alignment.
                synchCheck = is.readInt();
                if (classBugs) {
                    pln(this + " synchCheck: " + synchCheck);
                }
                if (synchCheck != SYNCWORD) {
                    // discard echoes of set commands and bad command messages
                    switch (synchCheck >> 24 & 0xff) {
                        // An echo of a "WR ..." command starts with 'W'. The rest of the echo line
                        // is discarded, and the waiting setter is released.
                        case 'W':  // echo of a word set command
                            stupidReadLine(is); // skip over command
                            settingSynchup.giver();
                            continue;
                        default:

                            // this means a command that the instrument doesn't understand is in process.
                            if (synchCheck == SYNCWORD_badCommand) {
                                // A "comm" reply is followed by two text lines. Both are consumed
                                // so the next read starts at a message boundary, and the setter is
                                // released so it does not wait out its timeout.
                                System.out.print(this + " Bad comm");
                                pln(stupidReadLine(is)); // command error echo
                                pln(stupidReadLine(is)); // command error echo self
                                System.out.print("Last command written was" + lastCommandWritten);
                                settingSynchup.giver();
                                continue;
                            }
                    }

                    pln(this + "Reading socket out of synch with writer. Attempt to synch up, word=0x" + Integer.toHexString(synchCheck));
                    numOutOfSync++;
                    gotInSynchFromWriteMode = false;
                    // getInSynch consumes the sync word, so on success the packet number is read
                    // next. When it stopped on a 'W' instead, the rest of the echo line is
                    // skipped.
                    if (getInSynch(is)) {
                        // if got there from an ok digital set..
                        if (gotInSynchFromWriteMode) {
                            stupidReadLine(is); // skip over the echoed command
                            settingSynchup.giver(); // and release the waiting setter
                            continue;
                        }
                    } else {
                        return "bad synch";
                    }
                }

                // get the packet number. if it a FTP, this is special
                packetNumber = is.readInt();
                if (classBugs) {
                    pln(this + " packet number: " + packetNumber);
                }
                // Packet number -2 marks a plot report, which has its own layout. It does not take
                // part in the packet sequence check.
                if (packetNumber == -2) {  // handle a FTP Report
                    
                    boolean doneFTP = readInPlotResponse(is);
                    if (doneFTP) {
                        return null;
                    }
                    continue;
                }

                // if packet received out of series, count that.
                if (packetNumber != previousPacket + 1) {
                    if (classBugs) {
                        pln(this + "skipped reading packet. Previous: " + previousPacket + " Current read: " + packetNumber);
                    }
                    numSkippedPackets++;
                }
                // previousPacket starts at -1, so a first packet numbered 0 is in sequence.
                previousPacket = packetNumber;


                // get the status:
                statRead = is.readInt();
                if (classBugs) {
                    pln(this + " statRead: " + statRead);
                }
                // A negative instrument status is handed on with the data as -6334. The data is
                // still delivered.
                if (statRead < 0) {
                    readStatus = AcnetErrors.DAE_SETTING_NULL;
                }

                // get the address definition of the data to follow.
                devAddr = is.readInt();
                if (classBugs) {
                    pln(this + " devaddr: " + devAddr);
                }
                lengReads = is.readInt();
                if (classBugs) {
                    pln(this + " lenreadInt: " + lengReads);
                }

                debugLastAddr = devAddr;
                debugLastLength = lengReads;

                if (classBugs) // draw a line in the debug buff
                {
                    System.out.println("\t\t\t\t" + this + " reading 0x" + Integer.toHexString(devAddr) + " len " + (lengReads * 4L) + " pack " + packetNumber + " statRead " + statRead);
                }

                // The length is in 32-bit words, so it is turned into bytes as a long. A large or
                // negative word count then reaches readBlock's range check instead of wrapping as
                // an int.
                b = readBlock(is, lengReads * 4L); // end reading the data

                // data is in line order,
                // raw data read must be reversed to make it the right order
                for (int ii = 0; ii < lengReads; ii++) {
                    // Reverses the byte order inside each 4-byte word: A B C D becomes D C B A.
                    // This relies on b holding exactly lengReads * 4 bytes, which readBlock
                    // guarantees.
                    byte xx = b[(ii * 4)];
                    b[(ii * 4)] = b[(ii * 4) + 3];
                    b[(ii * 4) + 3] = xx;
                    xx = b[(ii * 4) + 1];
                    b[(ii * 4) + 1] = b[(ii * 4) + 2];
                    b[(ii * 4) + 2] = xx;

                }

                // find a place to put it
                String key = buildKey(devAddr, b.length);
                // The reply is matched by word address and byte length. This must equal the key
                // built in beforeReturningData from the requested length. Example: an 8-byte read
                // at address 0x100 uses key "256_8", and a reply with lengReads 2 gives b.length 8
                // and the same key. The old map is still searched so replies to requests made
                // before the last download still reach their waiters.
                synchronized (addressToSynchup) {
                    sinker = addressToSynchup.get(key);
                    if (sinker == null) {
                        sinker = addressToSynchupOld.get(key);
                    }
                }
                if (sinker != null) {
                    if (classBugs) {
                        pln("\t\t\t\tsetData " + sinker.device.getDevice().getDeviceName() + " offset " + sinker.offset + " " + new Date());
                    }
                    // The data is stored at the offset saved when the Synchup was created. The
                    // status is -6334 when the instrument reported a negative status, otherwise 0.
                    sinker.device.setData(false, readStatus, sinker.offset, b, new Date(), true);
                    // Releases the thread in requestRead() that is waiting for this address and
                    // length.
                    sinker.giver();

                } else {
                    if (classBugs) {
                        pln("\t\t\t\t no sinker for " + key);
                    }
                }

            } catch (Exception e) {
                pln(this + " input buffer socket read error " + e + " Socket was:" + instrumentSocket);
                is = null;
                numReadExceptions++;
                return null;
            }
        }
    }
    static int counterDebug = 0;

    /**
     * updates scaled data for plot
     * does not handle offset or statistical data - it just simply
     * replaces the data as read into whatever variable is assigned
     *
     * @param is input stream to find data from
     * @return false if OK, true on read failure
     */
    boolean readInPlotResponse(DataInputStream is) {

        int ij;
        Synchup sinker;
        int lengReads;
        byte[] b;
        int devAddr;

        int sampleCount; // number of samples(long data) to report out
        byte[][] sampleData; // the data
        byte[] b2B;
        int[] timeData; // the time data

        try {
            is.readInt(); // skipped header word

            devAddr = is.readInt();

            lengReads = is.readInt();

            sampleCount = lengReads;
            // A plot report holds sampleCount data words followed by sampleCount time words.
            // Example: sampleCount 3 reads 24 bytes, with data in bytes 0..11 and times in bytes
            // 12..23.
            b = readBlock(is, (sampleCount * 4L) * 2); // end reading the data

            // data is in line order
            // raw data is in weird order, must make it the right order

            // build data byte[][4]
            sampleData = new byte[sampleCount][4];
            // The data words are byte-reversed like ordinary reads. The time words are decoded by
            // bytes2int in stream order, without reversal.
            timeData = new int[sampleCount];

            for (ij = 0; ij < sampleCount; ij++) {
                b2B = sampleData[ij];
                // index  i = 4 * ij
                b2B[0] = b[4 * ij + 3];
                b2B[3] = b[4 * ij];
                b2B[1] = b[4 * ij + 2];
                b2B[2] = b[4 * ij + 1];

            }

            // also build the time data, too
            int base = sampleCount * 4;
            // Times start right after the data words, at byte sampleCount * 4.
            for (ij = 0; ij < sampleCount; ij++) {
                timeData[ij] = bytes2int(b, base + ij * 4);
            }

            // Debug output is printed for only the first 10 of every 1000 plot reports.
            if (classBugs && ((counterDebug % 1000) < 10)) {
                for (int i = 0; i < 100; i++) {
                    pln("time " + timeData[i] + "  Data" + sampleData[i][0] + "," + sampleData[i][1] + "," + sampleData[i][2] + "," + sampleData[i][3]);
                }
            }
            counterDebug++;


            // Plot entries always use buffer size 100 in their key, matching ftpInitiate, so they
            // never share a Synchup with an ordinary read.
            String key = buildKey(devAddr, 100);
            sinker = addressToSynchup.get(key);
            if (sinker == null) {
                sinker = addressToSynchupOld.get(key);
            }
            if (sinker != null) {
                if (classBugs) {
                    pln("\t\t\t\t FTP setData " + sinker.device.getDevice().getDeviceName());
                }
                int readsBeforeReply = sinker.device.accumulatePlotDataMulti(sampleData, timeData);

                // if it is taking a very long time, cancel the FTP.
                if (readsBeforeReply > PLOT_DEAD_THRESHOLD) {
                    // The FTP end command is sent only when this drops the access count to 0.
                    // Other holders of the same plot keep it running.
                    if (sinker.device.decrFTPAccessCount() == 0) {
                        terminateFTPData(sinker.device, 0);
                    }
                    if (classBugs) {
                        pln(this + " FTP no read out for " + sinker.device);
                    }
                }
            } else {
                if (classBugs) {
                    pln(this + "\t\t\t\t no sinker for FTP " + key);
                }
            }
            return false; // no real errors
        } catch (Exception e) {
            pln(this + " Plot input buffer socket read error " + e + " Socket was:" + instrumentSocket);
            is = null;
            numReadExceptions++;
            return true;
        }
    }

    /**
     * get in synch with a read stream
     *
     * @param r socket to get synch with
     * @return true if managed to get in synch. 
     */
    boolean getInSynch(DataInputStream r) {
        byte[] b = new byte[1];
        int x = 0;
        int numSkipped = 0;
        b[0] = 0;
        try {
            // numSkipped counts match attempts, not bytes; one attempt may consume up to 4 bytes.
            // After 1000 attempts without a match the caller ends the session with "bad synch".
            while (numSkipped < 1000) {
                numSkipped++;
                x = r.read(b);
                if (b[0] == 'd') {
                    x = r.read(b);
                    if (b[0] == 'a') { // looking for the word 'damp'
                        x = r.read(b);
                        if (b[0] == 'm') {
                            x = r.read(b);
                            if (b[0] == 'p') {
                                break;
                            }
                        }
                    }
                } // back door for echoed write commands
                else {
                    // A 'W' is accepted as a resynch point only while settings are being
                    // downloaded. The caller then treats the rest of the line as a set echo.
                    if (DownloadSettingMode && (b[0] == 'W')) // allow word when doing load of digital setting
                    {
                        gotInSynchFromWriteMode = true;
                        break;
                    }

                }
            }
        } catch (Exception e) {
            System.out.println(" Failure synching DataInputStream " + e);
            return false;
        }
        pln(this + " skipped bytes in synching up: " + numSkipped + " Previous (good) read was addr 0x" + Integer.toHexString(debugLastAddr) + " of length " + debugLastLength);

        if (numSkipped >= 1000) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * determine if address is resrved for use by
     * this class
     *
     * @param deviceAddr the device address
     * @return true if reserved
     */
    boolean reserved(int deviceAddr) {
        return (deviceAddr == -1);
    }

    /**
     * call back method from the DeviceObserver object
     * when data values are to be read from a device.
     *
     * @param event       the high level event requesting data
     * @param device      the device from which data is requested
     * @param deviceDAQ   the request giving length and offset
     * @param offset1     offset passed by the caller
     * @param requestTime time of the request
     */
    public int beforeReturningData(final DataEvent event,
                                   final OpenAccessClientData device,
                                   final WhatDaq deviceDAQ,
                                   final int offset1,
                                   final Date requestTime) {
        Thread.currentThread().setName(this + "beforeReturnThread");

        byte[] b1 = device.getDevice().getSSDN();
        int mask = 0x000000ff;
        int regionAddress = ((b1[3] & mask) << 24) + ((b1[2] & mask) << 16) + ((b1[5] & mask) << 8) + (b1[4] & mask);
        int bufferSize = deviceDAQ.getLength();
        int offset = deviceDAQ.getOffset();
        // The offset is in bytes and the address is in words. Example: offset 8 on region 0x100
        // gives address 0x102.
        int deviceAddr = regionAddress + (offset / 4);
        if (reserved(deviceAddr)) {
            return 0;
        }
        if (DownloadSettingMode) {
            return AcnetErrors.DAE_DOWNLOAD_EXCEPTION; // busy while downloading settings
        }

        // get the synch-up oma
        Synchup sinker;
        String key = buildKey(deviceAddr, bufferSize);
        // One Synchup is created per address and length and is reused by later requests. Requests
        // for the same key therefore share one lock and are serialized in requestRead.
        synchronized (addressToSynchup) {
            sinker = addressToSynchup.get(key);
            if (sinker == null) {
                sinker = new Synchup(device, offset);
                addressToSynchup.put(key, sinker);
            }
        }
        // This sends the read command and may block until the reader thread delivers the reply or
        // the wait times out.
        int request = sinker.requestRead(event, deviceAddr, bufferSize);

        // all done
        return request;
    }

    /**
     * Used to request a write of the input buffer to the
     * target instrument, one word at a time.
     * Note waits on a synchronization object to see SET is done before proceeding
     * @param addr the device address to write to
     * @param b    the bytes to write.
     */
    int request_set(int addr, byte[] b) {
        byte[] b2 = new byte[4];
        int ret = 0;
        int jj;


        int lenToGo = b.length;
        // Fewer than 4 bytes cannot make one word, so nothing is written and DAE_OAC_INVALID_LENGTH
        // is returned.
        if (lenToGo < 4) {
            return AcnetErrors.DAE_OAC_INVALID_LENGTH;

        }


        for (jj = 0; jj < lenToGo; jj += 4) {
            // construct the request string
            System.arraycopy(b, jj, b2, 0, 4); // get four bytes to deal with in one operation
            // The four bytes are packed with b2[0] as the least significant. Example: bytes 01 02
            // 03 04 become 0x04030201 and are sent as "WR <addr> 4030201", in upper-case hex
            // without leading zeros.
            int buffByte = ((b2[3] & 0xff) << 24) + ((b2[2] & 0xff) << 16) + ((b2[1] & 0xff) << 8) + (b2[0] & 0xff);
            // The address advances one word per 4 bytes of data.
            synchronized (settingSynchup) {
                ret = writeInstrumentData(SET_COMMAND + Integer.toHexString(addr + jj / 4).toUpperCase() + " " + Integer.toHexString(buffByte).toUpperCase(), b2);

                // Each word waits up to SYNC_WAIT_TIMEOUT ms for the reader to see the echo or a
                // bad-command reply before the next word is sent. A missing echo fails the set,
                // and the first failing word's status is returned.
                if (ret == 0 && !settingSynchup.waiter())
                    ret = AcnetErrors.DAE_IPADC_ERROR;
            }
            if (ret != 0)
                return ret;

        }

        // all done
        return ret;
    }

    /**
     * read some data from the target instrument
     *
     * @param devAddr the word address in the instrument
     * @param len     the number of words to read
     */
    int request_read(int devAddr, int len) {
        // The command carries the word address and the word count in upper-case hex.
        return writeInstrument(READ_COMMAND + Integer.toHexString(devAddr).toUpperCase() + " " + Integer.toHexString(len).toUpperCase());
    }

    /**
     * start the reading
     */
    public void go() {
        RemoteReadingThread readr = new RemoteReadingThread(this);

        readr.start();
    }

    /**
     * thread to read data from a target instrument.
     */
    class RemoteReadingThread extends Thread {

        DamperIP caller = null;

        /**
         * build a read from the somewhat distant instrument.
         */
        public RemoteReadingThread(final DamperIP c) {
            super();
            caller = c;
            setName(caller + "RemoteReadThread");
        }

        /**
         * run method for instrument reading.
         */
        public void run() {
            caller.readRawInstrumentForever();
            pln(this + "read raw forever returned");
        }
    }

    String buildKey(int devaddr, int buffsize) {
        return new String(devaddr + "_" + buffsize);
    }



    // *************************************************************
    // DamperIP supports FTP Plot interface
    // *************************************************************
    public int getClientFastTimePlotClassCode(final OpenAccessClientData target) {
        return 11;
    }

    // *************************************************************
    // DamperIP For Multiple Pool Demonstration
    // *************************************************************
    public void daqPoolCreate(final DaqPool pool) {
        if (classBugs) {
            System.out.println("daqPoolCreate: " + pool);
        }
    }

    public void daqPoolInitiate(final DaqPool pool, final List<Serializable> deviceDaqs) {
        if (classBugs) {
            System.out.println("daqPoolInitiate: " + pool + ", " + deviceDaqs.size() + " items");
        }
    }

    public void daqPoolCancel(final DaqPool pool) {
        if (classBugs) {
            System.out.println("daqPoolCancel: " + pool);
        }
    }

    // *************************************************************
    // DamperIP For Plot Demonstration
    // *************************************************************
    public void ftpInitiate(final FtpCollector.FtpPlotCollectionSpecification PLOT_SPEC,
                            final OpenAccessClientData target,
                            final int deviceAlternate,
                            final ClassCode classCode,
                            final int sampleRate) {

        // Only rates above 60 are served by instrument plots. Lower rates fall through to the
        // debug print only.
        if (PLOT_SPEC.getRate() > 60) {
            Synchup sinker;
            // get the data address and make a repository object for it.
            int mask = 0x000000ff;
            byte[] b1 = target.getDevice().getSSDN();
            int ssdn = ((b1[3] & mask) << 24) + ((b1[2] & mask) << 16) + ((b1[5] & mask) << 8) + (b1[4] & mask);
            // get the synch-up oma
            String key = buildKey(ssdn, 100);
            synchronized (addressToSynchup) {
                sinker = addressToSynchup.get(key);
                if (sinker == null) {
                    sinker = new Synchup(target, 0);
                    addressToSynchup.put(key, sinker);
                }
            }
            
            // Only the first holder of a plot sends the begin command. Later holders share the
            // stream already running.
            if (target.incrFTPAccessCount() == 1) {

                if (currentFastFTPs < MAX_FTPS_AT_ONCE) {
                    currentFastFTPs++;
                    requestFTPData(target, sampleRate);
                } else {
                    // Past MAX_FTPS_AT_ONCE the target gets status FTP_NOCHAN and no data, and no
                    // command is sent.
                    target.setData(false, AcnetErrors.FTP_NOCHAN, 0, null, new Date(), false);  // too many active plots

                    if (classBugs) {
                        System.out.println("ftpInitiate: " + target + ", max channels exceeded, not plotting.");
                    }
                }
            }          // else do nothing - plot is already in-process
        }

        if (classBugs) {
            System.out.println("ftpInitiate: " + PLOT_SPEC + ", " + target + ", offset: " + deviceAlternate + ", " + classCode + ", period: " + sampleRate);
        }
    }

    public void ftpCancel(final FtpCollector.FtpPlotCollectionSpecification PLOT_SPEC) {

        // The end command is sent, and the active count lowered, only when the last holder
        // cancels.
        if (PLOT_SPEC.getClientData().decrFTPAccessCount() == 0) {
            terminateFTPData(PLOT_SPEC.getClientData(), PLOT_SPEC.getSamplePeriod());
            currentFastFTPs--;
        }

        if (classBugs) {
            System.out.println("ftpCancel: " + PLOT_SPEC);
        }
    }

    // *************************************************************
    // DamperIP For Snap Demonstration
    // *************************************************************
    public void snapInitiate(final SnapCollector.SnapPlotCollectionSpecification SNAP_SPEC,
                             final OpenAccessClientData target,
                             final int deviceAlternate,
                             final ClassCode classCode) {
        if (classBugs) {
            System.out.println("snapInitiate: " + SNAP_SPEC + ", " + target + ", offset: " + deviceAlternate + ", " + classCode);
        }
    }

    public void snapCancel(final SnapCollector.SnapPlotCollectionSpecification SNAP_SPEC) {

        if (classBugs) {
            System.out.println("snapCancel: " + SNAP_SPEC);
        }
    }

    // *************************************************************
    // Proprietary supporting Methods For Plot Demonstration
    // *************************************************************
    void requestFTPData(final OpenAccessClientData clientData,
                        final int requestedRate) {
        byte[] b1 = clientData.getDevice().getSSDN();
        int mask = 0x000000ff;
        int dataAddress = ((b1[3] & mask) << 24) + ((b1[2] & mask) << 16) + ((b1[5] & mask) << 8) + (b1[4] & mask);
        pln(this + " FTP start at addr " + dataAddress + " sample period=" + requestedRate);
        // The address and the sample period are sent in upper-case hex.
        writeInstrument(FTP_BEGIN_COMMAND + Integer.toHexString(dataAddress).toUpperCase() + " " + Integer.toHexString(requestedRate).toUpperCase());
    }

    void terminateFTPData(final OpenAccessClientData clientData,
                          final int requestedRate) {
        byte[] b1 = clientData.getDevice().getSSDN();
        int mask = 0x000000ff;
        int dataAddress = ((b1[3] & mask) << 24) + ((b1[2] & mask) << 16) + ((b1[5] & mask) << 8) + (b1[4] & mask);
        if (classBugs) {
            pln("FTP stop at  addr " + dataAddress);
        }
        writeInstrument(FTP_END_COMMAND + Integer.toHexString(dataAddress).toUpperCase() + " " + Integer.toHexString(requestedRate).toUpperCase());
    }

    /**
     * class for synchronization
     */
    class Synchup {

        OpenAccessClientData device = null;
        int offset = 0; // only sometimes needed for ADS
        /**
         * Starts at 10 so the first waiter's val is 11. A fresh object never reports a giver()
         * that did not happen.
         */
        int flag = 10;
        final static int SYNC_WAIT_TIMEOUT = 4000;

        /**
         * where to stick the returned object
         */
        public Synchup(OpenAccessClientData baf, int offs) {
            device = baf;
            offset = offs;
        }

        /**
         * someone is responsible for the gate being open
         *
         * @return true if answer, false if timeout
         */
        synchronized boolean waiter() {
            int val;

            if (classBugs) {
                pln("waiting on " + device + ", flag at " + flag);
            }
            // Each waiter raises flag above 0 before waiting, so a giver() that ran before this
            // call cannot count as the answer to this wait.
            val = ++flag;

            try {
                // Object.wait releases this monitor while waiting. This lets the reader thread
                // enter giver() even while requestRead() holds the same lock.
                wait(SYNC_WAIT_TIMEOUT);
            } catch (Exception e) {
                System.out.println(new Date() + "Consolidator Waiting exception " + e);
            }

            // Succeeds only if giver() ran during the wait. giver() sets flag to 0, which is below
            // the val taken on entry. On a timeout flag still equals val. Example: flag 10, val
            // becomes 11; giver leaves flag 0, so 11 > 0 returns true; a timeout leaves 11 > 11,
            // which returns false.
            return (val > flag);
        }

        /**
         * set the condition for the waiting is done
         */
        synchronized void giver() {
            // Every thread waiting on this object is released at once, whichever request it was
            // waiting for.
            flag = 0;
            notifyAll();
        } // all the waiters go. 

        synchronized int requestRead(final DataEvent event, int devAddr, int bufferSize) {
            // The length is in bytes and is sent to the instrument as a word count.
            int request = request_read(devAddr, bufferSize / 4);
            if (request != 0) {
                return request;
            }      //did not really get into the read.

            // now wait for the reply
            if (!event.isRepetitive() || (bufferSize > 4)) {        // repetitive single-word reads do not wait for reply

                // A wait that times out returns -11454 to the caller. Any data that arrives later
                // is still stored by the reader thread.
                boolean result = waiter();
                if (classBugs) {
                    pln("done waiting, result= " + result + new Date());
                }
                if (!result) {                    // wait timed out.
                    numReadTimeouts++;
                    if (classBugs) {
                        pln(" returning SOCKET_ERROR for " + device);
                    }
                    return AcnetErrors.DAE_IPADC_ERROR; // socket error
                }
            }


            return 0;
        }

        /**
         * set condition to waiting.
         */
        synchronized void reset() {
            // Puts the flag back to its starting value of 10, which is above the 0 that giver()
            // leaves.
            flag = 10;
        }

    }

     public static boolean isClassBugs() {
         return classBugs;
     }

     public static void setClassBugs(final boolean classBugz) {
         classBugs = classBugz;
     }


     public static String reportStatistics() {
         // These counters are static and are shared by every instance. Counters at zero are left
         // out, except this one, which is raised first.
         numReportStatistics++; // number of reports
         StringBuffer report = new StringBuffer();
         report.append("\r\nDAMPER:");
         if (numConnects != 0) {
             report.append("\r\n" + "\t" + "numConnects: " + numConnects);
         }
         if (numWaitConnects != 0) {
             report.append("\r\n" + "\t" + "numWaitConnects: " + numWaitConnects);
         }
         if (numDisConnects != 0) {
             report.append("\r\n" + "\t" + "numDisConnects: " + numDisConnects);
         }
         if (numConnectFails != 0) {
             report.append("\r\n" + "\t" + "numConnectFails: " + numConnectFails);
         }
         if (numNoConnectionNoOp != 0) {
             report.append("\r\n" + "\t" + "numNoConnectionNoOp: " + numNoConnectionNoOp);
         }
         if (numNotReady != 0) {
             report.append("\r\n" + "\t" + "numNotReady: " + numNotReady);
         }
         if (numReads != 0) {
             report.append("\r\n" + "\t" + "numReads: " + numReads);
         }
         if (numReadTimeouts != 0) {
             report.append("\r\n" + "\t" + "numReadTimeouts: " + numReadTimeouts);
         }
         if (numReadAttempts != 0) {
             report.append("\r\n" + "\t" + "numReadAttempts: " + numReadAttempts);
         }
         if (numWrites != 0) {
             report.append("\r\n" + "\t" + "numWrites: " + numWrites + "W-R=" + (numWrites - numReads));
         }
         if (numWriteClosed != 0) {
             report.append("\r\n" + "\t" + "numWriteClosed: " + numWriteClosed);
         }
         if (numNoReadAvailableLimit != 0) {
             report.append("\r\n" + "\t" + "numNoReadAvailableLimit: " + numNoReadAvailableLimit);
         }
         if (numReadExceptions != 0) {
             report.append("\r\n" + "\t" + "numReadExceptions: " + numReadExceptions);
         }
         if (numNotAvailable != 0) {
             report.append("\r\n" + "\t" + "numNotAvailable: " + numNotAvailable);
         }
         if (numOutOfSync != 0) {
             report.append("\r\n" + "\t" + "numOutOfSync: " + numOutOfSync);
         }
         if (numSkippedPackets != 0) {
             report.append("\r\n" + "\t" + "numSkippedPackets: " + numSkippedPackets);
         }
         if (insufficientlyParsed != 0) {
             report.append("\r\n" + "\t" + "insufficientlyParsed: " + insufficientlyParsed);
         }
         if (numMinus1 != 0) {
             report.append("\r\n" + "\t" + "numMinus1: " + numMinus1);
         }
         if (numMinus2 != 0) {
             report.append("\r\n" + "\t" + "numMinus2: " + numMinus2);
         }
         if (numMinus3 != 0) {
             report.append("\r\n" + "\t" + "numMinus3: " + numMinus3);
         }
         if (numReportStatistics != 0) {
             report.append("\r\n" + "\t" + "numReportStatistics: " + numReportStatistics);
         }
         report.append("\r\n");
         return report.toString();
     }

     /**
      * class to allow reset data requests to activate a through
      * initialization request.
      */
     class ConsReseter implements AfterUserSettingObserver {

         OpenAccessClientStub myCaller;

         public ConsReseter(final OpenAccessClientStub baf, final OpenAccessClientData d) {
             myCaller = baf;
             d.addObserver(this);

         }

         @Override
         public int afterUserSettingData(final OpenAccessClientData device,
                                         final WhatDaq deviceDAQ,
                                         final int offset,
                                         final int bufferSize,
                                         final byte[] data,
                                         final Date requestTime) {
             // Only property 3 triggers the action. The observer returns 0 for every other
             // property.
             if (deviceDAQ.getPropertyIndex() == 3) {
                 if (classBugs) System.out.println("DamperIP OAC reset!");
                 myCaller.getClientDownloadSource();
                 OpenAccessClientService ocs = OpenAccessClientService.getOpenAccessClientService(myCaller.getClient());
                 // This asks the service for another download, and in it the observers are
                 // rebuilt.
                 ocs.additionalDownload(null, true);
             }
             return 0;

         }
     }

     /**
      * class to allow reboot data requests to send a reboot command to the instrument
      */
     class ReBooter implements AfterUserSettingObserver {

         DamperIP myCaller;

         public ReBooter(final DamperIP baf, final OpenAccessClientData d) {
             myCaller = baf;
             d.addObserver(this);
         }

         @Override
         public int afterUserSettingData(final OpenAccessClientData device,
                                         final WhatDaq deviceDAQ,
                                         final int offset,
                                         final int bufferSize,
                                         final byte[] data,
                                         final Date requestTime) {
             if (deviceDAQ.getPropertyIndex() == 3) {
                 if (classBugs) System.out.println(myCaller + " remote Reboot!");
                 myCaller.writeInstrument(REBOOT_COMMAND);
             }
             return 0;

         }
     }

     /**
      * class to allow setting requests to be routed
      */
     class RegularSetting implements AfterUserSettingObserver {

         DamperIP myCaller;

         public RegularSetting(final DamperIP baf) {
             myCaller = baf;
         }

         @Override
         public int afterUserSettingData(final OpenAccessClientData device,
                                         final WhatDaq deviceDAQ,
                                         final int offset,
                                         final int bufferSize,
                                         final byte[] data,
                                         final Date requestTime) {
             // compute the target word address

             int regionAddress, devAddr;
             byte[] b1 = device.getDevice().getSSDN();
             int mask = 0x000000ff;
             regionAddress = ((b1[3] & mask) << 24) + ((b1[2] & mask) << 16) + ((b1[5] & mask) << 8) + (b1[4] & mask);
             devAddr = regionAddress + bufferSize / 4;
             if (classBugs) {
                 myCaller.pln("setting for " + devAddr + " device is " + device.getDevice().getDeviceName());
             }

             // Address -1 is reserved, so nothing is written and the setting reports success.
             if (myCaller.reserved(devAddr)) {
                 return 0;
             }

             return myCaller.request_set(devAddr, data);
         }
     }
}
