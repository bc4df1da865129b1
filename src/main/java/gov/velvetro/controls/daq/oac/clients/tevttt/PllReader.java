/*
 * Talks to one tracker over UDP through two request/reply exchanges. readData polls a 28-byte
 * little-endian frequency block from the data port and caches it in rawData. sendCommand writes
 * one of three Command objects to the command port and hands the reply back to it. The float and
 * int getters decode fields of the cached block at fixed offsets, while the parameter getters and
 * setters forward to the Command for a PLL id. readData, readParams and sendCommand are
 * synchronized on the reader, so a setting command cannot interleave with polling, and each
 * exchange opens a fresh socket that waits at most SOCKET_TIMEOUT.
 */
package gov.velvetro.controls.daq.oac.clients.tevttt;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class PllReader {

    public static boolean debug = true;

    public static final int NUM_PLL_PER_TRACKER = 3;
    public static final int DATA_PORT           = 4200;
    public static final int COMMAND_PORT        = 4300;
    /**
     * Receive timeout for both exchanges; a tracker that stays silent for 800 ms makes the call
     * return false.
     */
    public static final int SOCKET_TIMEOUT      = 800;  // milliseconds

    /**
     * Seven 4-byte fields: three PLL frequency floats, the approximate frequency float and three
     * error ints.
     */
    private static final int RAW_DATA_LENGTH = 28;

    // offsets
    private static final int FP_PLL     = 0;
    private static final int FM_PLL     = 4;
    private static final int FC_PLL     = 8;

    private static final int FAPPROX    = 12;

    private static final int FP_ERR     = 16;
    private static final int FM_ERR     = 20;
    private static final int FC_ERR     = 24;

    private InetAddress ipAddress                            = null;
    private DatagramSocket readSocket                        = null;
    /**
     * Serves as both the request payload and the reply target for readData, so after the first
     * success each request sends the previous reply.
     */
    private byte [] buffer                                   = new byte[RAW_DATA_LENGTH];
    /**
     * Little-endian copy of the last good reply; getters use absolute gets, so the position left
     * by put does not matter.
     */
    private ByteBuffer rawData;
    private DatagramSocket commandSocket           = null;
    private DatagramPacket sendCommandPacket       = null;
    private DatagramPacket recvCommandPacket       = null;
    /**
     * One command set per PLL id 0 to 2; an id outside that range throws
     * ArrayIndexOutOfBoundsException in every per-id method.
     */
    private Command [] command  = new Command[3];

    public PllReader(InetAddress ip) {

        // used with PllModule
        ipAddress = ip;
        rawData = ByteBuffer.allocateDirect(RAW_DATA_LENGTH);
        rawData.order(ByteOrder.LITTLE_ENDIAN);

        for(int i=0; i<NUM_PLL_PER_TRACKER; i++) {
            command[i] = new Command();
        }
    }

    /**
     * Returns true only if a reply arrived. On a timeout or any other failure, rawData keeps the
     * previous block, so the getters go on returning the older values.
     */
    public synchronized boolean readData() {
        boolean status = false;

        try {

            // get frequency data...
            readSocket = new DatagramSocket();
            readSocket.setSoTimeout(SOCKET_TIMEOUT);
            DatagramPacket sendPacket = new DatagramPacket(buffer, buffer.length, ipAddress, DATA_PORT);
            readSocket.send(sendPacket);
            DatagramPacket recvPacket = new DatagramPacket(buffer, buffer.length);
            readSocket.receive(recvPacket);
            readSocket.close();
            status = true;
        } catch(SocketTimeoutException e1) {
            System.out.println("PllReader " + ipAddress.getHostAddress() + " readData: " + e1);
            readSocket.close();
        } catch(Exception e2) {
            System.out.println("PllReader readData: " + e2);
        }

        // The copy happens only on success, so a failed exchange never replaces the cached block.
        if(status) {
            rawData.clear();
            rawData.put(buffer);
        }

        return status;
    }

    // these PLL methods allow access to the pll/DAQ interface...

    float getPlusFrequency() {
        return getFrequency(FP_PLL);
    }

    float getMinusFrequency() {
        return getFrequency(FM_PLL);
    }

    float getPulsedFrequency() {
        return getFrequency(FC_PLL);
    }

    float getAvgFrequency() {
        return getFrequency(FAPPROX);
    }

    int getPlusError() {
        return getError(FP_ERR);
    }

    int getMinusError() {
        return getError(FM_ERR);
    }

    int getPulsedError() {
        return getError(FC_ERR);
    }

    /**
     * Absolute float read at a byte offset; for example, offset 8 reads bytes 8 to 11 as a
     * little-endian float.
     */
    private float getFrequency(int FREQ_OFFSET) {
        float freq = Float.NEGATIVE_INFINITY;

        freq = rawData.getFloat(FREQ_OFFSET);

        return freq;
    }

    private int getError(int ERR_OFFSET) {
        int error = Integer.MIN_VALUE;

        error = rawData.getInt(ERR_OFFSET);

        return error;
    }

    public short getGain(int id) {
            return command[id].getGain();
    }

    public int getDphase(int id) {
            return command[id].getDphase();
    }

    public short getPhaseOffset(int id) {
            return command[id].getPhaseOffset();
    }

    public short getTon() {
            return command[2].getTon();
    }

    /**
     * Returns 0 for any id but 2, since only set 2 carries on and off times.
     */
    public short getTon(int id) {
        if(id != 2) {
            return 0;
        }
        return command[id].getTon();
    }

    public short getToff() {
            return command[2].getToff();
    }

    public short getToff(int id) {
        if(id != 2) {
            return 0;
        }
        return command[id].getToff();
    }

    public short getGain150(int id) {
        return command[id].getGain150();
    }

    public short getGain980(int id) {
        return command[id].getGain980();
    }

    public int setDphase(int id, int dphase) {
        return command[id].setDphase(dphase);
    }

    public int setGain(int id, int gain) {
        return command[id].setGain(gain);
    }
    
    /**
     * Always targets command set 0.
     */
    public int setIsReset() {
    	return command[0].setIsReset();
    }

    public int setGain150(int id, int gain150) {
        return command[id].setGain150(gain150);
    }

    public int setGain980(int id, int gain980) {
        return command[id].setGain980(gain980);
    }

    public int setPhaseOffset(int id, int phaseOffset) {
        return command[id].setPhaseOffset(phaseOffset);
    }

    public int setTon(int tOn) {
        System.out.println("\nIn PllReader.setTon...tOn = " + tOn);
        return command[2].setTon(tOn);
    }

    public int setToff(int tOff) {
        return command[2].setToff(tOff);
    }

    /**
     * Marks set id as a query and sends it; the reply is stored back into the same Command.
     */
    public synchronized boolean readParams(int id) {
        command[id].setId(id);
        command[id].setIsQuery();
        return sendCommand(command[id]);
    }

    public void printCommandReplyBuffer(int pll) {
        command[pll].printDataInReplyBuffer();
    }

    public Command getCommand(int pll) {
        return command[pll];
    }

    public synchronized boolean sendCommand(int pll) {
        return sendCommand(command[pll]);
    }

    /**
     * The send buffer's backing array is used for both packets, so the reply overwrites the
     * request bytes in place before setReplyBuffer gets it. That hand-off also happens after a
     * failure, when the array may still hold the request.
     */
    public synchronized boolean sendCommand(Command command) {
        boolean status = false;
        byte [] buffer = command.getSendBuffer().array();

        try {

            commandSocket = new DatagramSocket();
            commandSocket.setSoTimeout(SOCKET_TIMEOUT);
            sendCommandPacket = new DatagramPacket(buffer, buffer.length, ipAddress, COMMAND_PORT);
            recvCommandPacket = new DatagramPacket(buffer, buffer.length);
            commandSocket.send(sendCommandPacket);
            commandSocket.receive(recvCommandPacket);
            commandSocket.close();
            status = true;

        } catch(SocketTimeoutException e1) {
            System.out.println("PllReader " + ipAddress.getHostAddress() + " sendCommand: " + e1);
            commandSocket.close();
        } catch(Exception e2) {
            System.out.println("PllReader sendCommand: " + e2);
        }

        command.setReplyBuffer(buffer);

        return status;
    }

    /**
     * Dumps the cached block byte by byte in hex, then the decoded fields.
     */
    public void print() {

        System.out.println("   raw data:");
        for(int i=0; i<RAW_DATA_LENGTH; i++) {
            int data = rawData.get(i) & 0x000000ff;
            System.out.println("byte offset " + i + " = 0x" + Integer.toHexString(data));
        }
        System.out.println();

        System.out.println("N.B. - FreqReader is little-endian!");
        System.out.println();

        System.out.println("fp = " + getFrequency(FP_PLL));
        System.out.println("fm = " + getFrequency(FM_PLL));
        System.out.println("fc = " + getFrequency(FC_PLL));
        System.out.println("fapprox = " + getFrequency(FAPPROX));
        System.out.println("fp err = " + getError(FP_ERR));
        System.out.println("fm err = " + getError(FM_ERR));
        System.out.println("fc err = " + getError(FC_ERR));
    }

    /**
     * Queries one PLL's parameters, prints the cached block, then loops reading frequencies. A
     * second argument is parsed as the PLL id, which defaults to 2, while the delay stays 1000 ms.
     */
    public static void main(String [] args) {

        System.out.println("Starting PllReader...");

        if(args.length < 1) {
            System.out.println("Usage: java PllReader <ip name/address> [delay between reads in ms]");
            System.exit(0);
        }

        InetAddress ipAddress = null;
        try {
            ipAddress = InetAddress.getByName(args[0]);
        }
        catch (UnknownHostException uhE) {
            System.out.println(uhE);
            System.exit(-1);
        }

        System.out.println("Using IP address = " + ipAddress.getHostAddress());

        int pllId = 2;

        if(args.length == 2) {
            pllId = Integer.valueOf(args[1]);
        }

        PllReader reader = new PllReader(ipAddress);
        int delay = 1000; //milliseconds

        System.out.println("\nReading PLL id = " + pllId);
        boolean b = reader.readParams(pllId);
        if(!b) {
            System.out.println("Reading PLL params failed!");
        }
        reader.print();

        try {
            Thread.sleep(delay);
        } catch(InterruptedException e) {}

        // After a failure the loop retries without sleeping, so the only wait is the socket
        // timeout.
        while(true) {
            if(reader.readData()){

                System.out.println(reader.getFrequency(FP_PLL) + " " +
                                   reader.getFrequency(FM_PLL) + " " +
                                   reader.getFrequency(FC_PLL) + " " +
                                   reader.getFrequency(FAPPROX) + " " +
                                   reader.getError(FP_ERR) + " " +
                                   reader.getError(FM_ERR) + " " +
                                   reader.getError(FC_ERR));

                try {
                    Thread.sleep(delay);
                } catch(InterruptedException e) {}

            } else {
                System.out.println("Error communicating with " + ipAddress);
            }
        }
    }
}
