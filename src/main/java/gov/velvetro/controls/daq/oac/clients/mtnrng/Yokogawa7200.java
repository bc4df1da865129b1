/*
 * Drives a networked oscilloscope through the vendor Ethernet API by sending text commands and
 * reading replies into one large receive buffer, then parsing them as numbers, strings, images or
 * scaled waveform samples. Every exchange goes through sendCommand or sendAndReceive, which open a
 * fresh connection, retry up to MAX_RETRIES times, and disconnect again before returning, so no
 * connection outlives a call. A reply stays in receiveBuffer, with its size in bytesReceived, only
 * until the next receive, so each query must be parsed before the next exchange starts. lastError
 * and lastCommandOK record the outcome of the most recent exchange, and most public methods build
 * on the private transport methods. A command-line entry point fetches several waveform records
 * and writes them to a compressed text file.
 */
package gov.velvetro.controls.daq.oac.clients.mtnrng;

import com.sun.media.jai.codec.ByteArraySeekableStream;
import com.yokogawa.tmapl.comm.lib.ether.cEtherAPI;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.zip.GZIPOutputStream;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.swing.JOptionPane;

public class Yokogawa7200 {

    /**
     * Static debug switch shared by every instance; when true, nearly every method prints a trace
     * line to standard output.
     */
    static boolean classBugs = true;
    final static String user = "anonymous";
    final static String password = "dummy";
    final static int MAX_RETRIES = 3;
    final static int STRING_REPLY = 1;
    final static int DOUBLE_REPLY = 2;
    final static int IMAGE_REPLY = 3;
    /**
     * One buffer per instance holds the raw bytes of the latest reply, and all the parsing helpers
     * read from it; the synchronized transport methods keep two replies from overwriting each
     * other.
     */
    byte[] receiveBuffer = new byte[16032000];
    final static int RECEIVE_BUFFER_LENGTH = 16032000;
    /**
     * Highest sample index the trigger-window helpers will ask for, one less than the buffer size.
     */
    final static public int MAX_WAVEFORM_POS = 16032000 - 1;

    final static public int TRIG_TYPE_ABN = 0;
    final static public int TRIG_TYPE_SIMPLE = 1;

    final static public int TRIG_MODE_NORMAL = 0;
    final static public int TRIG_MODE_SINGLEN = 1;

    private cEtherAPI eComm;
    /**
     * Reference to this instance, set in the constructor.
     */
    Yokogawa7200 thisScope;
    private InetAddress ipAddress;

    /**
     * Byte count of the latest reply, or -1 if the last receive failed; it bounds every read of
     * receiveBuffer.
     */
    private int bytesReceived;
    private int lastError;
    private boolean lastCommandOK;
    private String stringReply;

    /**
     * Resolves the address once, at construction; a host that cannot be resolved ends the whole
     * process with exit status 1 rather than throwing.
     */
    public Yokogawa7200(String theAddress) {
        if (classBugs) {
            pln("In Yokogawa7200(String) constructor...");
        }
        try {
            ipAddress = InetAddress.getByName(theAddress);
        } catch (UnknownHostException uhe) {
            System.out.println(uhe);
            System.exit(1);
        }
        if (classBugs) {
            pln("Using scope IP address = " + ipAddress.getHostAddress());
        }
        thisScope = this;
    }

    public static void pln(String s) {
        System.out.println(s);
    }

    /**
     * Makes up to MAX_RETRIES attempts, and each attempt first drops any old connection and builds
     * a new API object. It returns 0 on success, because lastError is reset at the start of every
     * attempt, or the error code of the last failed attempt, in which case eComm is left null.
     */
    synchronized int connect() {
        if (classBugs) {
            System.out.println("In Yokogawa7200.connect for ip = " + ipAddress);
        }
        int i = 0;
        while (i++ < MAX_RETRIES) {
            if (i > 1) {
                pln("retrying connect to scope " + ipAddress
                        + " try " + i + " of " + MAX_RETRIES);
            }
            lastCommandOK = true;
            lastError = 0;
            disconnect();
            eComm = new cEtherAPI();
            // The API takes host, user and password as one comma-separated string.
            String theCredentials = ipAddress.getHostName() + "," + user + "," + password;
            // A nonzero result from Initialize means the connection failed; gotError records the
            // code and sets eComm to null, so the next attempt starts clean.
            if (0 != eComm.Initialize(theCredentials)) {
                gotError();
                if (classBugs) {
                    pln("Yokogawa scope " + ipAddress + " connect error = " + lastError);
                }
                if (classBugs) {
                    pln("still in while loop");
                }
                continue;
            } else {
                if (classBugs) {
                    pln("connected to scope " + ipAddress);
                }
                eComm.SetTimeout(30000);  // 30 second wait timeout
                break;
            }
        }
        return lastError;
    }

    /**
     * Ends the session only if one is open, so calling it while disconnected does nothing; it
     * always returns 0.
     */
    synchronized int disconnect() {
        if (classBugs) {
            System.out.println("In Yokogawa7200.disconnect for ip = " + ipAddress);
        }

        if (eComm != null) {
            eComm.Finish();
            eComm = null;
        }
        return 0;
    }

    /**
     * Keeps reading replies for as long as the API reports pending data; checkEnd returns false
     * when no connection is open.
     */
    synchronized void flush() {
        if (classBugs) {
            System.out.println("In Yokogawa7200.flush for ip = " + ipAddress);
        }
        while (checkEnd()) {
            readReply();
        }
    }

    /**
     * The error code must be read before disconnect, because disconnect sets eComm to null.
     */
    private synchronized void gotError() {
        lastCommandOK = false;
        lastError = eComm.GetLastError();
        pln("scope " + ipAddress + " error code = " + lastError 
                + ", lastCommandOk: " + lastCommandOK);
        disconnect();
    }

    /**
     * Prints the API's last error code and then closes the connection.
     */
    synchronized void printError() {
        System.out.println(eComm.GetLastError());
        disconnect();
    }

    /**
     * A nonzero CheckEnd result means more reply data is waiting; with no open connection the
     * answer is false.
     */
    synchronized boolean checkEnd() {
        if (classBugs) {
            System.out.println("In Yokogawa7200.checkEnd for ip " + ipAddress);
        }

        boolean checkResult = false;
        if (eComm != null) {
            if (eComm.CheckEnd() == 0) {
                if (classBugs) {
                    pln("no more data to receive from scope " + ipAddress);
                }
            } else {
                checkResult = true;
                if (classBugs) {
                    pln("still more data to receive from scope " + ipAddress);
                }
            }
        }
        return checkResult;
    }

    /**
     * Because every earlier exchange ends by disconnecting, the first attempt normally goes
     * through connect, which resets lastError to 0. A failed send calls gotError, which
     * disconnects, so the next attempt reconnects. If connect itself fails, that attempt is used
     * up without sending.
     */
    private synchronized int sendCommand(String theCommand) {
        if (classBugs) {
            System.out.println("In Yokogawa7200.sendCommand for ip = " + ipAddress);
        }
        int i = 0;
        while (i++ < MAX_RETRIES) {
            if (i > 1) {
                pln("retrying send of " + theCommand
                        + ", try " + i + " of " + MAX_RETRIES);
            }
            lastCommandOK = true;
            if (eComm == null) {
                connect();
                if (eComm == null) {
                    continue;
                }
            }
            if (0 == eComm.SendCmd(theCommand)) {
                break;
            }
            gotError();
            if (classBugs) {
                pln("Yokogawa scope " + ipAddress + " send error = " + lastError);
            }
        }
        // The connection is closed after each command, so every command stands alone and leaves no
        // open session behind.
        disconnect();
        return lastError;
    }

    /**
     * Runs in two phases, each with up to MAX_RETRIES attempts: first the command is sent, then
     * the reply is received into receiveBuffer. The connection is closed at the end, so the caller
     * has to parse the reply from the buffer afterwards.
     */
    private synchronized int sendAndReceive(String theCommand) {
        if (classBugs) {
            pln("In Yokogawa7200.sendAndReceive for ip = " + ipAddress);
            pln("sending to scope " + ipAddress + " command = " + theCommand);
        }
        int i = 0;
        while (i++ < MAX_RETRIES) {
            if (i > 1) {
                pln("retrying send of " + theCommand
                        + ", try " + i + " of " + MAX_RETRIES);
            }
            lastCommandOK = true;
            if (eComm == null) {
                connect();
                if (eComm == null) {
                    continue;
                }
            }
            if (0 == eComm.SendCmd(theCommand)) {
                break;
            }
            gotError();
            if (classBugs) {
                pln("Yokogawa scope " + ipAddress + " send error = " + lastError);
            }
        }
        i = 0;
        while (i++ < MAX_RETRIES) {
            if (i > 1) {
                pln("retrying receive after sending " + theCommand);
            }
            lastCommandOK = true;
            // If a receive error dropped the connection, a new connection has no knowledge of the
            // earlier command, so the command is sent again before the next receive.
            if (eComm == null) {
                connect();
                if (eComm == null) {
                    continue;
                }
                if (0 != eComm.SendCmd(theCommand)) {
                    gotError();
                    continue;
                }
            }
            bytesReceived = eComm.Receive(receiveBuffer, RECEIVE_BUFFER_LENGTH);
            if (classBugs) {
                pln("bytes received from scope " + ipAddress + " = " + bytesReceived);
            }
            // Receive returns -1 on failure; any other count, including 0, ends the loop.
            if (bytesReceived != -1) {
                break;
            }
            gotError();
            if (classBugs) {
                pln("Yokogawa scope = " + ipAddress + " receive error = " + lastError);
            }
        }
        disconnect();
        return lastError;
    }

    /**
     * The reply-type argument is not used; this simply delegates to readReply().
     */
    private synchronized int readReply(int stringOrDouble) {
        return readReply();
    }

    /**
     * Receives into receiveBuffer on whatever connection exists, reconnecting first when none is
     * open, retries on -1, and disconnects before returning lastError.
     */
    private synchronized int readReply() {
        if (classBugs) {
            System.out.println("In Yokogawa7200.readReply() for ip = " + ipAddress);
        }
        int i = 0;
        while (i++ < MAX_RETRIES) {
            if (i > 1) {
                pln("retrying receive");
            }
            lastCommandOK = true;
            if (eComm == null) {
                connect();
            }
            bytesReceived = eComm.Receive(receiveBuffer, RECEIVE_BUFFER_LENGTH);
            if (classBugs) {
                pln("Received " + bytesReceived + " from scope " + ipAddress);
            }
            if (bytesReceived != -1) {
                break;
            }
            gotError();
            if (classBugs) {
                pln("Yokogawa scope " + ipAddress + " receive error = " + lastError);
            }
        }
        disconnect();
        return lastError;
    }

    /**
     * Switches on or off whether the scope puts command headers in its replies, which changes the
     * text that the parsing helpers see.
     */
    public int setCommHeader(boolean onOff) {
        if (classBugs) {
            System.out.println("In Yokogawa7200.setCommHeader for " + ipAddress);
        }
        String command = ":COMM:HEADER";
        String theCommand;
        if (onOff) {
            theCommand = command.concat(" 1");
        } else {
            theCommand = command.concat(" 0");
        }
        if (classBugs) {
            pln("command = " + theCommand);
        }
        if (sendCommand(theCommand) != 0) {
            return lastError;
        } else {
            return 0;
        }
    }

    public int queryCommHeader() {
        if (classBugs) {
            System.out.println("In Yokogawa7200.queryCommHeader for " + ipAddress);
        }
        if (sendAndReceive(":COMM:HEADER?") != 0) {
            return lastError;
        } else {
            return 0;
        }
    }

    /**
     * Parses the whole last reply as a double. Java's number parsing trims leading and trailing
     * whitespace, so a reply such as "1\n" gives 1.0. Text that cannot be parsed prints a stack
     * trace and gives 0.0.
     */
    private double getValueFromLastReply() {
        Double value = new Double(0);
        try {
            value = new Double(new String(receiveBuffer, 0, bytesReceived));
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return value;
    }

    private double getDoubleReply() {
        return getValueFromLastReply();
    }

    /**
     * Same parsing as getValueFromLastReply but in float precision; used for the range and offset
     * values in the waveform scaling.
     */
    private float getFloatReply() {
        Float value = new Float(0);
        try {
            value = new Float(new String(receiveBuffer, 0, bytesReceived));
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return value;
    }

    /**
     * Parses as a double and then truncates toward zero, so a reply of "12.7" gives 12 and "-3.9"
     * gives -3; text that cannot be parsed gives 0.
     */
    private int getIntReply() {
        Double value = new Double(0);
        try {
            value = new Double(new String(receiveBuffer, 0, bytesReceived));
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return value.intValue();
    }

    private String getStringReply() {
        return new String(receiveBuffer, 0, bytesReceived);
    }

    /**
     * Prints the reply both as text and as one unsigned hex byte per line; masking with 0xff turns
     * the byte -1 into ff.
     */
    private void dumpLastReply() {
        pln("\nIn Yokogawa7200.dumpLastReply for " + ipAddress);
        pln("bytes received = " + bytesReceived);
        pln("\nString rep = " + new String(receiveBuffer, 0, bytesReceived));
        for (int i = 0; i < bytesReceived; i++) {
            pln("byte " + i + " = 0x"
                    + Integer.toHexString(new Byte(receiveBuffer[i]).intValue() & 0xff));
        }
    }

    private void dumpLastReplyInHex() {
        pln("\nIn Yokogawa7200.dumpLastReplyInHex for " + ipAddress);
        pln("bytes received = " + bytesReceived);
        for (int i = 0; i < bytesReceived; i++) {
            pln("byte " + i + " = 0x"
                    + Integer.toHexString(new Byte(receiveBuffer[i]).intValue() & 0xff));
        }
    }

    /**
     * Sends the identification query and prints the reply; it returns the error code and prints
     * nothing if the exchange fails.
     */
    public int doIDN() {
        if (classBugs) {
            System.out.println("In Yokogawa7200.doIDN() for " + ipAddress);
        }
        if (sendAndReceive("*IDN?") != 0) {
            return lastError;
        } else {
            String IDstring = new String(receiveBuffer, 0, bytesReceived);
            System.out.println("response = " + IDstring);
            return 0;
        }
    }

    /**
     * Channels 1 to 4 are accepted; any other number sends nothing and returns 0.0.
     */
    public double queryVdiv(int chan) {
        if (classBugs) {
            System.out.println("In Yokogawa7200.queryVdiv " + ipAddress);
        }
        if (chan < 1 || chan > 4) {
            System.out.println("Channel number out of range! Cancelling V/div query.");
            return 0.0f;
        } else {
            String theCommand = ":CHAN" + chan + ":VDIV?";
            sendAndReceive(theCommand);
            return getValueFromLastReply();
        }
    }

    public void setVdiv(int chan, double vpd) {
        if (classBugs) {
            System.out.println("In Yokogawa7200.setVdiv " + ipAddress);
        }
        if (chan < 1 || chan > 4) {
            System.out.println("Channel number  = " + chan + "out of range! Cancelling V/div setting.");
        } else {
            String theCommand = ":CHAN" + chan + ":VDIV ";
            // The value is written with Java's default double formatting followed by a V, so 0.5
            // gives ":CHAN1:VDIV 0.5V".
            theCommand = theCommand + vpd + "V";
            sendCommand(theCommand);
        }
    }

    public double querySingleNcount() {
        if (classBugs) {
            System.out.println("In Yokogawa7200.querySingleNcount " + ipAddress);
        }
        sendAndReceive(":TRIG:SCOUNT?");

        return getValueFromLastReply();
    }

    public void setSingleNcount(double count) {
        if (classBugs) {
            System.out.println("In Yokogawa7200.setSingleNcount " + ipAddress);
        }
        // The count is a double, so 5 is sent as "5.0".
        sendCommand(":TRIG:SCOUNT " + count);
    }

    public void displayChan(int chan, boolean onOff) {
        if (classBugs) {
            System.out.println("In Yokogawa7200.displayChan " + ipAddress);
        }
        if (chan < 1 || chan > 4) {
            System.out.println("Channel number  = " + chan + "out of range! Cancelling display channel.");
        } else {
            String theCommand = ":CHAN" + chan + ":MODE ";
            if (onOff) {
                theCommand += " 1";
            } else {
                theCommand += " 0";
            }
            sendCommand(theCommand);
        }
    }

    /**
     * Reads the current mode and writes the opposite value: a reply equal to 1 sends " 0", and any
     * other reply, including one that cannot be parsed and so reads as 0.0, sends " 1". It takes
     * two separate connections.
     */
    public void toggleChan(int chan) {
        if (classBugs) {
            System.out.println("In Yokogawa7200.toggleChan for " + ipAddress);
        }
        if (chan < 1 || chan > 4) {
            System.out.println("Channel number  = " + chan + "out of range! Cancelling toggle channel.");
        } else {
            String theCommand = ":CHAN" + chan + ":MODE?";
            sendAndReceive(theCommand);
            boolean isActive;
            isActive = getValueFromLastReply() == 1;
            if (isActive) {
                isActive = false;
            } else {
                isActive = true;
            }
            theCommand = ":CHAN" + chan + ":MODE";
            if (isActive) {
                theCommand += " 1";
            } else {
                theCommand += " 0";
            }
            sendCommand(theCommand);
        }
    }

    public void pressSelect() {
        if (classBugs) {
            System.out.println("In Yokogawa7200.pressSelect for " + ipAddress);
        }
        sendCommand(":KEYCODE 6");
    }

    /**
     * Only TRIG_TYPE_ABN and TRIG_TYPE_SIMPLE send anything; any other value is ignored without a
     * message.
     */
    public void setTriggerType(int type) {
        if (classBugs) {
            System.out.println("In Yokogawa7200.setTriggerType for" + ipAddress);
        }
        String theCommand = ":TRIG:TYPE ";
        switch (type) {
            case TRIG_TYPE_ABN:
                sendCommand(theCommand + "ABN");
                break;
            case TRIG_TYPE_SIMPLE:
                sendCommand(theCommand + "SIMP");
                break;
            default:
                break;
        }
    }

    /**
     * TRIG_MODE_NORMAL maps to NORM and TRIG_MODE_SINGLEN to NSIN; any other value sends nothing.
     */
    public void setTriggerMode(int mode) {
        if (classBugs) {
            System.out.println("In Yokogawa7200.setTriggerMode for " + ipAddress);
        }
        String theCommand = ":TRIG:MODE ";
        switch (mode) {
            case TRIG_MODE_NORMAL:
                sendCommand(theCommand + "NORM");
                break;
            case TRIG_MODE_SINGLEN:
                sendCommand(theCommand + "NSIN");
                break;
            default:
                break;
        }
    }

    /**
     * Reads the scale-value display state and writes its opposite: 1 becomes 0, and anything else
     * becomes 1.
     */
    public void toggleScaleValues() {
        sendAndReceive(":DISP:SVAL?");
        boolean isActive;
        isActive = getValueFromLastReply() == 1;
        String theCommand = ":DISP:SVAL";
        if (isActive) {
            theCommand += " 0";
        } else {
            theCommand += " 1";
        }
        sendCommand(theCommand);
    }

    public void displayMath(int mathChan, boolean onOff) {
        if (classBugs) {
            System.out.println("In Yokogawa7200.displayMath for " + ipAddress);
        }
        // Only math channels 1 and 2 are accepted.
        if (mathChan < 1 || mathChan > 2) {
            System.out.println("Math display  = " + mathChan + "out of range! Cancelling display math.");
        } else {
            String theCommand = ":MATH" + mathChan + ":DISPLAY ";
            if (onOff) {
                theCommand += " 1";
            } else {
                theCommand += " 0";
            }
            sendCommand(theCommand);
        }
    }

    public double queryScaleA(int chan) {
        if (classBugs) {
            System.out.println("In Yokogawa7200.queryScaleA for " + ipAddress);
        }
        if (chan < 1 || chan > 4) {
            System.out.println("Channel number out of range! Cancelling linear scale A query.");
            return 0.0f;
        } else {
            String theCommand = ":CHAN" + chan + ":LSCALE:AVAL?";
            sendAndReceive(theCommand);
            return getValueFromLastReply();
        }
    }

    /**
     * Returns the raw reply text without parsing it, so a non-numeric setting comes back
     * unchanged.
     */
    public String queryAcqCount() {
        if (classBugs) {
            pln("In Yokogawa7200.acqCount() for " + ipAddress);
        }
        sendAndReceive(":ACQ:COUN?");
        return getStringReply();
    }

    public void setAcqCount(int count) {
        if (classBugs) {
            pln("In Yokogawa7200.acqCount() for " + ipAddress);
        }
        String s = ":ACQ:COUN ";
        String theCommand = "";
        // A negative count selects infinite acquisition (INF); 0 and above are sent as given.
        if (count < 0) {
            theCommand = s + "INF";
        } else {
            theCommand = s + count;
        }
        sendCommand(theCommand);
    }

    public void setScaleA(int chan, double a) {
        if (classBugs) {
            System.out.println("In Yokogawa7200.setScaleA for " + ipAddress);
        }
        if (chan < 1 || chan > 4) {
            System.out.println("Channel number  = " + chan + "out of range! Cancelling linear scale A setting.");
        } else {
            String theCommand = ":CHAN" + chan + ":LSCALE:AVAL ";
            theCommand = theCommand + a;
            sendCommand(theCommand);
        }
    }

    /**
     * Splits the reply at the first comma: the text before it goes into element 0 and the text
     * after it into element 1.
     */
    public double[] queryMathScale(int chan) {
        if (classBugs) {
            pln("In Yokogawa7200.queryMathScale for " + ipAddress);
        }
        if (chan < 1 || chan > 2) {
            pln("Invalid math channel = " + chan + "Cancelling math scale query.");
        }
        String theCommand = ":MATH" + chan + ":SCALE:VALUE?";
        sendAndReceive(theCommand);
        String scaleReply = getStringReply();
        int commaIndex = scaleReply.indexOf(",", 0);
        double ab[] = new double[2];
        ab[0] = new Double(scaleReply.substring(0, commaIndex));
        ab[1] = new Double(scaleReply.substring(commaIndex + 1));
        return ab;
    }

    public void setMathScale(int chan, double a, double b) {
        if (classBugs) {
            pln("In Yokogawa7200.setMathScale for " + ipAddress);
        }
        if (chan < 1 || chan > 2) {
            pln("Invalid math channel = " + chan + "Cancelling math scale setting.");
        }
        String theCommand = ":MATH" + chan + ":SCALE:VALUE ";
        // The two values are written with b first, so a later queryMathScale returns the b
        // argument in element 0 and a in element 1.
        theCommand = theCommand + b + "," + a;
        sendCommand(theCommand);
    }

    public String queryMathLabel(int chan) {
        if (classBugs) {
            System.out.println("In Yokogawa7200.queryMathLabel for " + ipAddress);
        }
        if (chan < 1 || chan > 2) {
            System.out.println("Invalid math channel = " + chan + "Cancelling math label query.");
            return null;
        } else {
            String theCommand = ":MATH" + chan + ":LABEL?";
            sendAndReceive(theCommand);
            return getStringReply();
        }
    }

    public void setInterleaveMode(boolean onOff) {
        String theCommand = ":ACQ:INT";
        if (onOff) {
            theCommand += " 1";
        } else {
            theCommand += " 0";
        }
        sendCommand(theCommand);
    }

    public void setMathLabel(int chan, String label) {
        if (classBugs) {
            System.out.println("In Yokogawa7200.setMathLabel for " + ipAddress);
        }
        if (chan < 1 || chan > 2) {
            System.out.println("Invalid math channel = " + chan + ".  Cancelling setting math labels");
        } else {
            // A label longer than 8 characters only produces a notice; the string is sent as
            // given, inside double quotes.
            if (label.length() > 8) {
                System.out.println("Truncating math label to 8 characters.");
            }
            String theCommand = ":MATH" + chan + ":LABEL ";
            theCommand = theCommand + "\"" + label + "\"";
            sendCommand(theCommand);
        }
    }

    public int start() {
        if (classBugs) {
            System.out.println("In Yokogawa7200.start for " + ipAddress);
        }
        if (sendCommand(":START") != 0) {
            return lastError;
        } else {
            return 0;
        }
    }

    /**
     * Arming is the same operation as start and returns its error code.
     */
    public int arm() {
        return start();
    }

    public void stop() {
        if (classBugs) {
            System.out.println("In Yokogawa7200.stop for " + ipAddress);
        }
        sendCommand(":STOP");
    }

    public void setComment(String comment) {
        if (classBugs) {
            System.out.println("In Yokogawa7200.setComment for " + ipAddress);
        }
        // A comment longer than 20 characters only produces a notice; the text is sent unchanged.
        if (comment.length() > 20) {
            System.out.println("Comment length > 20 will be truncated.");
        }
        sendCommand("HCOPY:COMMENT \"" + comment + "\"");
    }

    public void printScreen() {
        printScreen(null);
    }

    public void printScreen(String comment) {
        if (classBugs) {
            System.out.println("In Yokogawa7200.printScreen for " + ipAddress);
        }
        if (comment != null) {
            setComment(comment);
        }
        // Several settings are joined with semicolons in one command line; the trailing *WAI
        // follows the execute step.
        sendCommand(":HCOPY:DIRECTION NETPRINT; FORMAT PSCRIPT; EXECUTE; *WAI");
    }

    /**
     * Requests a TIFF screen image and re-encodes it as JPEG. The reply starts with two header
     * characters and a six-digit decimal length, and the image bytes start at offset 8; those
     * bytes are copied out, decoded through the JAI "stream" operation and encoded into an
     * in-memory JPEG. A length of 0 returns null.
     */
    public synchronized byte[] getJpegImage() {

        if (classBugs) {
            System.out.println("In Yokogawa7200.getImage for " + ipAddress);
        }
        String theCommand = ":IMAGE:FORMAT TIFF; SEND?";
        int theLength = 0;
        sendAndReceive(theCommand);
        try {
            theLength = Integer.parseInt(new String(receiveBuffer, 2, 6));
            if (classBugs) {
                pln("image length = " + theLength);
            }
            if (theLength == 0) {
                return null;
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        // copy the image data to a separate byte array.
        byte[] data = new byte[theLength];
        System.arraycopy(receiveBuffer, 8, data, 0, theLength);

        // create the jai rendered image.
        ByteArraySeekableStream bass = null;
        try {
            bass = new ByteArraySeekableStream(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RenderedOp input = JAI.create("stream", bass);

        // write the image to a jpeg compressed stream.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            JAI.create("encode", input, baos, "JPEG", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // return bytes
        return baos.toByteArray();
    }

    /**
     * Turns reply headers on only for this query and back off afterwards, so the returned text
     * includes headers while later numeric queries do not.
     */
    public String queryWaveform() {

        String theCommand = ":WAVEFORM?";
        setCommHeader(true);
        sendAndReceive(theCommand);
        String wfString = getStringReply();
        setCommHeader(false);
        return wfString;
    }

    public int queryWaveformTrigPos() {
        String theCommand = ":WAVEFORM:TRIGGER?";
        sendAndReceive(theCommand);
        return getIntReply();
    }

    public int queryEarliestRecordNumber() {
        String theCommand = ":WAVEFORM:RECORD? MIN";
        sendAndReceive(theCommand);
        return getIntReply();
    }

    /**
     * Centres a sample window on the trigger position, clamped to the valid range. For example,
     * trigger 100 with width 500 gives start max(0,-400)=0 and end 600.
     */
    public String getWaveformDataAroundTrigger(int traceNumber, int recordNumber, int posWindowWidth) {
        int trigLocation = queryWaveformTrigPos();
        int beginPos = Math.max(0, trigLocation - posWindowWidth);
        int endPos = Math.min(MAX_WAVEFORM_POS, trigLocation + posWindowWidth);
        return getWaveformData(traceNumber, recordNumber, beginPos, endPos);
    }

    public float[][] getMultipleWaveformDataAroundTrigger(int traceNumber, int earliestRecordNumber,
            int latestRecordNumber, int posWindowWidth) {
        int trigLocation = queryWaveformTrigPos();
        int beginPos = Math.max(0, trigLocation - posWindowWidth);
        int endPos = Math.min(MAX_WAVEFORM_POS, trigLocation + posWindowWidth);
        return getMultipleWaveformData(traceNumber, earliestRecordNumber, latestRecordNumber,
                beginPos, endPos);
    }

    /**
     * Fetches from the earliest stored record up to record 0, using the same trigger-centred
     * window.
     */
    public float[][] getAllWaveformRecordsAroundTrigger(int traceNumber, int posWindowWidth) {
        int earliestRecord = queryEarliestRecordNumber();
        int trigLocation = queryWaveformTrigPos();
        int beginPos = Math.max(0, trigLocation - posWindowWidth);
        int endPos = Math.min(MAX_WAVEFORM_POS, trigLocation + posWindowWidth);
        return getMultipleWaveformData(traceNumber, earliestRecord, 0,
                beginPos, endPos);
    }

    /**
     * Selects trace, byte format, sample range and record in one command, then reads range and
     * offset before the data, because every sample is scaled with them. The data reply has two
     * header characters, an eight-digit length at offset 2, and samples from offset 10.
     */
    public String getWaveformData(int traceNumber, int recordNumber, int beginPos, int endPos) {
        String theCommand = ":WAVEFORM:TRACE " + traceNumber + "; FORMAT BYTE  ;START " + beginPos + " ;END " + endPos + " ;RECORD " + recordNumber;
        sendCommand(theCommand);
        // get the range for conversion of data to volts
        theCommand = ":WAVEFORM:RANGE?";
        sendAndReceive(theCommand);
        float range = getFloatReply();
        // get the offset for conversion of data to volts
        theCommand = ":WAVEFORM:OFFSET?";
        sendAndReceive(theCommand);
        float offset = getFloatReply();
        // now do acquisition
        theCommand = ":WAVEFORM:SEND?";
        long start = System.currentTimeMillis();
        sendAndReceive(theCommand);
        pln("Time to fetch waveform = " + (System.currentTimeMillis() - start) + " ms");
        int theLength = 0;
        try {
            theLength = Integer.parseInt(new String(receiveBuffer, 2, 8));
            if (classBugs) {
                pln("data length = " + theLength);
            }
            if (theLength == 0) {
                return null;
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        String dataString = "";

        float volts = 0.0f;
        for (int i = 0; i < theLength; i++) {
            // Each signed byte is scaled by range/12 and then shifted by offset. For example, byte
            // -24 with range 2.0 and offset 0.5 gives 2.0*-24/12+0.5 = -3.5.
            volts = (range * (float) receiveBuffer[i + 10] / 12.0f) + offset;

            // Builds one value per line by repeated string concatenation; a length of 0 returns
            // null, while a length that cannot be parsed stays 0 and yields an empty string.
            dataString += Float.toString(volts) + "\n";
        }
        return dataString;
    }

    /**
     * Requests numRecords = latest - earliest + 1 records in one send. For earliest -4 and latest
     * 0 that is 5 records, and the result is laid out as [sample][record] with endPos - beginPos +
     * 1 rows, for example 5001 rows for 4500 to 9500.
     */
    public float[][] getMultipleWaveformData(int traceNumber, int earliestRecordNumber,
            int latestRecordNumber, int beginPos, int endPos) {
        String theCommand = ":WAVEFORM:TRACE " + traceNumber + "; FORMAT BYTE  ;START " + beginPos + " ;END " + endPos + " ;RECORD " + latestRecordNumber;
        sendCommand(theCommand);
        // get the range for conversion of data to volts
        theCommand = ":WAVEFORM:RANGE?";
        sendAndReceive(theCommand);
        float range = getFloatReply();
        // get the offset for conversion of data to volts
        theCommand = ":WAVEFORM:OFFSET?";
        sendAndReceive(theCommand);
        float offset = getFloatReply();
        // now do acquisition
        int numRecords = latestRecordNumber - earliestRecordNumber + 1;
        theCommand = ":WAVEFORM:SEND?";
        theCommand += " " + numRecords;
        sendAndReceive(theCommand);
        int theLength = 0;
        float volts = 0.0f;
        // Sample rows are sized from the requested window, not from the lengths in the reply, and
        // each record fills one column.
        float[][] data = new float[endPos - beginPos + 1][numRecords];
        int i = 0, offset1 = 0, record = 0;
        for (record = 0; record < numRecords; record++) {
            try {
                // Each record carries its own header, with the length at offset1+2 and the samples
                // at offset1+10; a zero length for any record makes the whole result null.
                theLength = Integer.parseInt(new String(receiveBuffer, offset1 + 2, 8));
                if (theLength == 0) {
                    return null;
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }

            for (i = 0; i < theLength; i++) {
                volts = (range * (float) receiveBuffer[i + 10 + offset1] / 12.0f) + offset;
                data[i][record] = volts;
            }
            /**
             * Steps past the 10 header bytes, the samples and one more byte to reach the next
             * record. For example, a length of 5001 moves offset1 forward by 5012.
             */
            offset1 += theLength + 11;
        }
        return data;
    }

    /**
     * Writes gzip-compressed comma-separated text to a fixed path, with one line per sample
     * position and one column per record. Null data shows an error dialog and writes nothing, and
     * an I/O failure is reported with a dialog as well.
     */
    private static void saveMultipleWaveforms(float[][] data) {
        if (data == null) {
            JOptionPane.showMessageDialog(null, "No waveform available - waiting for trigger?", 
                    "Scope Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // the data file is a simple compressed ascii text
        File f = new File("/export/home/scopeuser/scope_data.txt.gz");
        try {
            DataOutputStream dos = new DataOutputStream(new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(f))));
            int numRecords = data[0].length;
            for (int i = 0; i < data.length; i++) {
                for (int j = 0; j < numRecords; j++) {
                    if (j != 0) {
                        dos.writeBytes(",");
                    }
                    dos.writeBytes(Float.toString(data[i][j]));
                }
                dos.writeBytes("\n");
            }
            dos.flush();
            dos.close();
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(null, "Error saving waveform data to " 
                    + f.getAbsoluteFile(), "File error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Reads the extended event status register as an integer, truncating any fractional reply.
     */
    public int queryExtendedEventRegister() {
        String theCommand = ":STAT:EESR?";
        sendAndReceive(theCommand);
        return getIntReply();
    }

    /**
     * Changes the static debug flag, so it affects logging in every instance.
     */
    public static void setClassBugs(boolean classBugs) {
        Yokogawa7200.classBugs = classBugs;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * Only the first argument, the address, is used; the connection credentials come from the
     * class constants. It enables remote mode, prints the identification, reads the earliest
     * record number, fetches trace 1 samples 4500 to 9500 for records earliest through 0, saves
     * them, and exits.
     */
    public static void main(String args[]) {
        if (args.length != 3) {
            System.out.println("usage java YokoTest <ip address> <user> <password>");
            System.exit(-1);
        }
        String theAddress = args[0];
        Yokogawa7200 yoko = new Yokogawa7200(theAddress);
        setClassBugs(true);
        yoko.sendCommand(":COMM:REM ON");
        yoko.doIDN();
        int earlyRecord = yoko.queryEarliestRecordNumber();
        System.out.println("earlyRecord = " + earlyRecord + "\n");
        float[][] data = yoko.getMultipleWaveformData(1, earlyRecord, 0, 4500, 9500);
        saveMultipleWaveforms(data);
        System.out.println("Exiting Yokogawa7200");
        System.exit(0);
    }
}
