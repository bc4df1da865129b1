package gov.velvetro.controls.daq.oac.clients.tevmtn;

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

/**
 * This is a Java class used to control a Yokogawa 7200 oscilloscope.  It
 * uses communications software supplied by Yokogawa.
 * JAI also used for processing image data.
 *
 */

public class Yokogawa7200 {

    static boolean classBugs = true;

//login authorization parameters to oscilloscope.
    final static String user = "anonymous";
    final static String password = "dummy";

//limit on retransmits if first Send or Receive fails.
    final static int MAX_RETRIES = 3;

//reply type codes, passed as the (unused) argument of readReply(int).
    final static int STRING_REPLY = 1;
    final static int DOUBLE_REPLY = 2;
    final static int IMAGE_REPLY = 3;

//declare a buffer for storing Ethernet reply.
    byte[] receiveBuffer = new byte[16032000];
    /**
     * Every Receive writes into this one shared array and sets bytesReceived, so a reply must be
     * read out before the next receive. The length constant must match the array size.
     */
    static final int RECEIVE_BUFFER_LENGTH =
         16032000;

    /**
     * This is the last valid index of the receive buffer: 16032000 - 1.
     */
    public static final int MAX_WAVEFORM_POS = 16031999;

//trigger types
    public static final int TRIG_TYPE_ABN = 0;
    public static final int TRIG_TYPE_SIMPLE = 1;
//trigger modes
    public static final int TRIG_MODE_NORMAL = 0;
    public static final int TRIG_MODE_SINGLEN = 1;

//Yokogawa Ethernet API object for communication with scope.
    private cEtherAPI eComm;

    Yokogawa7200 thisScope;

//InetAddress object
    private InetAddress ipAddress;

//internal variable for number of bytes received.
    private int bytesReceived;

    private int lastError;
    private boolean lastCommandOK;

//string variable used to return string reply
    private String stringReply;

    public Yokogawa7200(String ipAddr) {
        if (classBugs)
            pln("In Yokogawa7200(String) constructor...");
        try {
            // An unknown host ends the JVM with status 1, so a constructed object always has an
            // address.
            ipAddress = InetAddress.getByName(ipAddr);
        }
        catch (UnknownHostException e) {
            System.out.println(e);
            System.exit(1);
        }
        if (classBugs)
            pln("Using scope IP address = "+ipAddress.getHostAddress());
        thisScope = this;
    }


    public static void pln(String text) {
        System.out.println(text);
    }


/**
 * Method to set up communications with the scope, retrying on failure.
 */
    synchronized int connect() {
        if (classBugs)
            System.out.println("In Yokogawa7200.connect for ip = "+ipAddress);
        int numRetries = 0;
        // Each failed try closes the connection through gotError, so the next try starts from a
        // fresh cEtherAPI.
        while (numRetries++ < MAX_RETRIES) {
            if (numRetries > 1) {
                pln("retrying connect to scope "+ipAddress+" try "+numRetries+" of "+MAX_RETRIES);
            }
            // lastCommandOK and lastError are reset at each try and set only by gotError, so after
            // the loop they tell whether the final try succeeded.
            lastCommandOK = true;
            lastError = 0;
            // Closes any earlier cEtherAPI first, so a reconnect never leaves an old one open.
            disconnect();	//make sure connection is closed before trying to create new one...
            eComm = new cEtherAPI();
            // The login string is host name, user and password joined by commas. getHostName may
            // do a reverse lookup when the address was given as a literal.
            if (0 != eComm.Initialize(ipAddress.getHostName()+","+user+","+password)) {
                gotError(); //sets lastError
                if (classBugs)
                    pln("Yokogawa scope "+ipAddress+" connect error = "+lastError);
                if (classBugs) pln("still in while loop");
                continue;
            }
            else {
                if (classBugs) pln("connected to scope "+ipAddress);
                eComm.SetTimeout(30000);
            }
            break; //successfully connected! So break out of loop.
        }
        // 0 after a successful try, else the failure code of the last try.
        return lastError;
    }


    synchronized int disconnect() {
        if(classBugs)
            System.out.println("In Yokogawa7200.disconnect for ip = "+ipAddress);
        if (eComm != null) {
            eComm.Finish();
            eComm = null;
        }
        return 0;
    }

/**
 * Method to discard any unread reply from scope. This is used to get rid of an unexpected
 * reply in the event of an error.
 */
    synchronized void flush() {
        if (classBugs)
            System.out.println("In Yokogawa7200.flush for ip = "+ipAddress);
        // readReply closes the connection, so checkEnd reports false on the following pass.
        while (this.checkEnd()) {
            readReply();
        }
    }//end method flush.


    private synchronized void gotError() {
        this.lastCommandOK = false;
        // GetLastError must be read before disconnect() sets eComm to null. Clearing eComm here
        // makes the next retry in sendCommand, sendAndReceive or readReply reconnect.
        this.lastError = this.eComm.GetLastError();
        pln("scope "+ipAddress+" error code = "+lastError+", lastCommandOk: "+lastCommandOK);
        disconnect();
    }

    synchronized void printError() {
        System.out.println(eComm.GetLastError());
        disconnect();
    }

/**
 * Method to determine whether there is an unread reply to get back from the
 * last command sent to the scope.
 */
    synchronized boolean checkEnd() {
        if (classBugs)
            System.out.println("In Yokogawa7200.checkEnd for ip "+ipAddress);
        // Returns false when there is no connection, so flush then reads nothing.
        boolean state = false;
        if (eComm != null) { //be paranoid about eComm being null
            if (eComm.CheckEnd() == 0) {
                if (classBugs) {
                    pln("no more data to receive from scope "+ipAddress);
                }
            } else {
                state = true;
                if (classBugs) {
                    pln("still more data to receive from scope " + ipAddress);
                }
            }
        }
        return state;
    }

//private method to send commands. Accepts string, sends it, and retries if error.
    private synchronized int sendCommand(String command) {
        if (classBugs)
            System.out.println("In Yokogawa7200.sendCommand for ip = "+ipAddress);
        int numRetries = 0;
        while (numRetries++ < MAX_RETRIES) {
            if (numRetries > 1) {
                pln("retrying send of "+command+", try "+numRetries+" of "+MAX_RETRIES);
            }
            lastCommandOK = true;
            // This covers both first contact and retries after gotError has cleared eComm.
            if (eComm == null) { //if for some reason eComm not connected yet...connect.
                this.connect();
                if (eComm == null) continue;
            }
            //send command to scope and wait for error code.
            if (0 == eComm.SendCmd(command)) {
                //if no error, break out of while loop.
                break;
            } else {
                gotError();
                if (classBugs)
                    pln("Yokogawa scope "+ipAddress+" send error = "+lastError);
            }
        }//end while
        // Every command closes its connection afterwards, so each call opens a new one through
        // connect().
        this.disconnect();
        return lastError;
    }//end sendCommand

//private synchronized method to send command to scope AND receive reply.
    private synchronized int sendAndReceive(String command) {
        if(classBugs) {
            pln("In Yokogawa7200.sendAndReceive for ip = "+ipAddress);
            pln("sending to scope "+ipAddress+" command = "+command);
        }
        int numRetries = 0;
        //send command, check for error, retry if necessary...
        while (numRetries++ < MAX_RETRIES) {
            if (numRetries > 1) {
                pln("retrying send of "+command+", try "+numRetries+" of "+MAX_RETRIES);
            }
            lastCommandOK = true;
            if (eComm == null) { //if for some reason eComm not connected yet...connect.
                this.connect();
                if (eComm == null) continue;
            }
            //send command to scope and wait for error code.
            if (0 == eComm.SendCmd(command)) {
                //if no error, break out of while loop.
                break;
            } else {
                gotError();
                if (classBugs)
                    pln("Yokogawa scope "+ipAddress+" send error = "+lastError);
            }

        }//end while

        // Now try to receive the scope's reply.
        numRetries=0;
        //now go into retry loop again for retrieving reply.
        while (numRetries++ < MAX_RETRIES) {
            if (numRetries > 1)
                pln("retrying receive after sending "+command);
            lastCommandOK = true;
            // After gotError has closed the connection, reconnect and send the command again.
            if (eComm == null) {
                this.connect();
                if (eComm == null) continue;
                if (0 != eComm.SendCmd(command)) {
                    gotError();
                    continue;
                }
            }
            //store the number of bytes received so get methods know how many bytes to use...
            bytesReceived = eComm.Receive(receiveBuffer, RECEIVE_BUFFER_LENGTH);
            // Receive returns -1 on failure. Any other count, even 0, is taken as the reply length
            // and ends the loop.
            if (classBugs)
                pln("bytes received from scope "+ipAddress+" = "+bytesReceived);
            //if Receive returned good return status, then break out of loop.
            if (bytesReceived != -1)
                break;
            else {//otherwise Receive returned a bad return status, so try again...
                gotError();
                if (classBugs)
                    pln("Yokogawa scope = "+ipAddress+" receive error = "+lastError);
            }
        }//end while loop

        // The reply is read over the same connection that carried the command, and it is closed
        // only after both loops.
        this.disconnect();
        return lastError;
    }//end sendAndReceive

//variant taking an unused argument; delegates to readReply().
    private synchronized int readReply(int dummy) {
        return this.readReply();
    }

//private synchronized method to receive reply. This method also contains retry logic.
    private synchronized int readReply() {
        if(classBugs)
            System.out.println("In Yokogawa7200.readReply() for ip = "+ipAddress);
//now go into retry loop.
        int numRetries=0;
        while (numRetries++ < MAX_RETRIES) {
            if (numRetries > 1)
                pln("retrying receive");
            lastCommandOK = true;
            if (eComm == null) //if for some reason eComm not connected yet...connect.
                this.connect();
            //store the number of bytes received, so get methods know how many bytes to use...
            bytesReceived = eComm.Receive(receiveBuffer, RECEIVE_BUFFER_LENGTH);
            if (classBugs)
                pln("Received "+bytesReceived+" from scope "+ipAddress);
            //if Receive returned good return status, then break out of loop.
            if (bytesReceived != -1)
                break;
            else {//otherwise Receive returned a bad return status, so try again...
                gotError();
                if (classBugs)
                    pln("Yokogawa scope "+ipAddress+" receive error = "+lastError);
            }
        }//end while loop
        this.disconnect();
        return lastError;
    }//end readReply

/**
 * Method to turn comm header on scope on (true) or off (false)
 */
    public int setCommHeader(boolean onOff) {
        if (classBugs)
            System.out.println("In Yokogawa7200.setCommHeader for "+ipAddress);
        String command = ":COMM:HEADER";
        if (onOff)
            command = command.concat(" 1");
        else
            command = command.concat(" 0");
        if (classBugs)
            pln("command = "+command);
        if (this.sendCommand(command) != 0) {
            return lastError;
        }
        return 0;
    }


    /**
     * Method to query the state of the comms header on the scope.
     */
    public int queryCommHeader() {
        if (classBugs)
            System.out.println("In Yokogawa7200.queryCommHeader for "+ipAddress);
        String command = ":COMM:HEADER?";
        // Send the query and receive the scope's reply.
        if (this.sendAndReceive(command) != 0) {
            return lastError;
        }
        return 0;
    }


//get the value from the last reply to a query. Assumes a double returned for now.
    private double getValueFromLastReply() {
        Double value = new Double(0.0);
        try {
            // Double parsing trims leading and trailing whitespace, so a trailing line end is
            // accepted. Header text or any non-number gives 0.0 after the stack trace.
            value = new Double(new String(receiveBuffer,0,bytesReceived));
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value.doubleValue();
    }//end getValueFromLastReply

//get value as a double
    private double getDoubleReply() {
        return getValueFromLastReply();
    }

//get value as a float
    private float getFloatReply() {
        Float value = new Float(0.0F);
        try {
            // Same rules as the double parse: whitespace trimmed, 0.0 on a bad reply.
            value = new Float(new String(receiveBuffer,0,bytesReceived));
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value.floatValue();
    }//end getFloatReply

//get value as an integer
    private int getIntReply() {
        Double value = new Double(0.0);
        try {
            // Parsed as a double and truncated toward zero, so "12.7" gives 12 and "-3.9" gives
            // -3. An unparseable reply gives 0.
            value = new Double(new String(receiveBuffer,0,bytesReceived));
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value.intValue();
    }//end getIntReply

//get value as a String
    private String getStringReply() {
        // Uses the platform default charset and no trimming, so any line end the scope sends stays
        // in the string.
        return new String(receiveBuffer,0,bytesReceived);
    }//end getStringReply

    private void dumpLastReply() {
        pln("\nIn Yokogawa7200.dumpLastReply for "+ipAddress);
        pln("bytes received = "+bytesReceived);
        pln("\nString rep = "+new String(receiveBuffer,0,bytesReceived));
        for (int j=0; j<bytesReceived; j++) {
            // The 0xFF mask prints each byte unsigned, so -1 shows as ff.
            pln("byte "+j+" = 0x"+Integer.toHexString(new Byte(receiveBuffer[j]).intValue() & 0x000000FF));
        }
    }

    private void dumpLastReplyInHex() {
        pln("\nIn Yokogawa7200.dumpLastReplyInHex for "+ipAddress);
        pln("bytes received = "+bytesReceived);
        for (int j=0; j<bytesReceived; j++) {
            pln("byte "+j+" = 0x"+Integer.toHexString(new Byte(receiveBuffer[j]).intValue() & 0x000000FF));
        }
    }


/**
 * This method simply asks the scope for the vendor and model number,
 * and prints out the information to the screen.
 */
    public int doIDN() {
        if(classBugs)
            System.out.println("In Yokogawa7200.doIDN() for "+ipAddress);
        if (sendAndReceive("*IDN?") != 0) {
            return lastError;
        }
        //echo the scope's response to the ID query
        String reply = new String(receiveBuffer,0,bytesReceived);
        System.out.println("response = "+reply);
        return 0;
    }

/**
 * Method to query the current Vdiv for a given channel.  For now
 * we expect a double to be returned.
 */
    public double queryVdiv(int channel) {
        if (classBugs)
            System.out.println("In Yokogawa7200.queryVdiv "+ipAddress);
        //if channel not between 1-4 then give warning and cancel.
        if (channel < 1 || channel > 4) {
                System.out.println("Channel number out of range! Cancelling V/div query.");
                return 0.0;
        }
        String command = ":CHAN"+channel+":VDIV?";
        this.sendAndReceive(command);
        //return the value queried for as a double
        return this.getValueFromLastReply();
    }//end queryVdiv



/**
 * Method to set the Vdiv for a specific channel of the scope to the
 * given double value.
 */
    public void setVdiv(int channel, double value) {
        if (classBugs)
            System.out.println("In Yokogawa7200.setVdiv "+ipAddress);
        //if channel not between 1-4 then give warning and cancel.
        if (channel < 1 || channel > 4) {
                System.out.println("Channel number  = "+channel+"out of range! Cancelling V/div setting.");
                return;
        }
        //have channel and the Vdiv newValue, now send command to the scope to set this value...
        String command = ":CHAN"+channel+":VDIV "+value+"V";
        this.sendCommand(command);
    }//end setVdiv


/**
 * Method to query the scope for the number of acquisitions
 * to perform in a single-N mode acquisition.
 */
    public double querySingleNcount() {
        if (classBugs)
            System.out.println("In Yokogawa7200.querySingleNcount "+ipAddress);
        String command = ":TRIG:SCOUNT?";
        this.sendAndReceive(command);
        //return the value queried for as a double
        return this.getValueFromLastReply();
    }


    /**
     * Set the scope to acquire a set number of acquisitions in single-N mode
     */
    public void setSingleNcount(double value) {
        if (classBugs)
            System.out.println("In Yokogawa7200.setSingleNcount "+ipAddress);
        String command = ":TRIG:SCOUNT "+value;
        this.sendCommand(command);
    }//end setSingleNcount


/**
 * Method to turn display of a channel on the scope on (true) or off (false)...
 */
    public void displayChan(int channel, boolean onOff) {
        if (classBugs)
            System.out.println("In Yokogawa7200.displayChan "+ipAddress);
        //if channel not between 1-4 then give warning and cancel.
        if (channel < 1 || channel > 4) {
                System.out.println("Channel number  = "+channel+"out of range!"+
                                   " Cancelling display channel.");
                return;
        }
        String command = ":CHAN"+channel+":MODE ";
        if (onOff)
            command = command.concat(" 1");
        else
            command = command.concat(" 0");
        //have channel and the onOff boolean set, so send the command to the scope...
        this.sendCommand(command);
    }//end displayChan


/**
 * Method to toggle display of a channel on the scope....
 */
    public void toggleChan(int channel) {
        if(classBugs)
            System.out.println("In Yokogawa7200.toggleChan for "+ipAddress);
        if (channel < 1 || channel > 4) {
                System.out.println("Channel number  = "+channel+"out of range!"+
                                   " Cancelling toggle channel.");
                return;
        }
        String command = ":CHAN"+channel+":MODE?";
        this.sendAndReceive(command);
	//check if chanOn is true (i.e., equal to 1) or not...
        boolean chanOn = (this.getValueFromLastReply() == 1);
        command = ":CHAN"+channel+":MODE";
	//if the channel was on, turn it off, otherwise turn it on...
        if (chanOn)
            command = command.concat(" 0");
        else
            command = command.concat(" 1");
	//have channel and the onOff boolean set, so send the command to the scope...
        this.sendCommand(command);
    }//end toggleChan

/**
 * Method to emulate press of the front panel Stop/Select button
 */
    public void pressSelect () {
        if(classBugs)
            System.out.println("In Yokogawa7200.pressSelect for "+ipAddress);
        this.sendCommand(":KEYCODE 6");
    }//end pressSelect


/**
 * Method to set the scope's trigger type to either ABN or simple
 */
    public void setTriggerType(int type) {
        if(classBugs)
            System.out.println("In Yokogawa7200.setTriggerType for"+ipAddress);
        String command = ":TRIG:TYPE ";
        switch (type) {
            // A value other than the two type constants sends nothing.
            case TRIG_TYPE_ABN: this.sendCommand(command+"ABN");
                                break;
            case TRIG_TYPE_SIMPLE: this.sendCommand(command+"SIMP");
                                break;
        }//end switch(type).
    }//end setTriggerType


/**
 * Method to set the scope's trigger mode to either normal or single-N,
 */
    public void setTriggerMode(int type) {
        if(classBugs)
            System.out.println("In Yokogawa7200.setTriggerMode for "+ipAddress);
        String command = ":TRIG:MODE ";
        switch (type) {
            // A value other than the two mode constants sends nothing.
            case TRIG_MODE_NORMAL: this.sendCommand(command+"NORM");
                                break;
            case TRIG_MODE_SINGLEN: this.sendCommand(command+"NSIN");
                                break;
        }//end switch(type).
    }//end setTriggerMode


/**
 * Method to emulate the scroll knob press that switches between time and
 * voltage values on the display.
 */
    public void toggleScaleValues() {
        String command = ":DISP:SVAL?";
        this.sendAndReceive(command);
        //check if showScale is true (i.e., equal to 1) or not...
        boolean showScale = (this.getValueFromLastReply() == 1);
        command = ":DISP:SVAL";
        //if the scale is displayed, toggle it off, otherwise turn it on...
        if (showScale)
            command = command.concat(" 0");
        else
            command = command.concat(" 1");
        this.sendCommand(command);
    }//end toggleScaleValues


/**
 * Method to turn math operations display of the scope on (true) or off (false)...
 */
    public void displayMath(int channel,boolean onOff) {
        if(classBugs)
            System.out.println("In Yokogawa7200.displayMath for "+ipAddress);
        //if channel not between 1-2 then give warning and cancel.
        if (channel < 1 || channel > 2) {
                System.out.println("Math display  = "+channel+"out of range!"+
                                   " Cancelling display math.");
                return;
        }
        String command = ":MATH"+channel+":DISPLAY ";
        if (onOff)
            command = command.concat(" 1");
        else
            command = command.concat(" 0");
        this.sendCommand(command);
    }//end displayMath


/**
 * Method to query the current scale A value for a given channel.
 */
    public double queryScaleA(int channel) {
        if (classBugs)
            System.out.println("In Yokogawa7200.queryScaleA for "+ipAddress);
        //if channel not between 1-4 then give warning and cancel.
        if (channel < 1 || channel > 4) {
                System.out.println("Channel number out of range! Cancelling linear scale A query.");
                return 0.0;
        }
        String command = ":CHAN"+channel+":LSCALE:AVAL?";
        this.sendAndReceive(command);
        //return the value queried for as a double
        return this.getValueFromLastReply();
    }//end queryScaleA


/**
 * Method to query for number of acquisitions performed. Returns count as a String
 * because count is INF when in auto repeat mode.
 */
public String queryAcqCount() {
	if (classBugs)
		pln("In Yokogawa7200.acqCount() for "+ipAddress);
	String command = ":ACQ:COUN?";
        sendAndReceive(command);
        return this.getStringReply();
    } //end queryAcqCount method.


    /**
     * Method to set the number of acquisitions the scope should perform.
     * Pass in a negative count to indicate INF, i.e., auto repeat mode.
     */
public void setAcqCount(int count) {
        if (classBugs)
            pln("In Yokogawa7200.acqCount() for "+ipAddress);
        String command = ":ACQ:COUN ";
        // Any negative count means INF, while 0 is sent as 0.
        if (count < 0)
            command = command+"INF";
        else
        command = command+count;
        sendCommand(command);
    }//end setAcqCount method.


/**
 * Method to set the linear scale A for the given channel to the given value.
 */
    public void setScaleA(int channel, double value) {
        if (classBugs)
            System.out.println("In Yokogawa7200.setScaleA for "+ipAddress);
        if (channel < 1 || channel > 4) {
                System.out.println("Channel number  = "+channel+"out of range!"+
                                   " Cancelling linear scale A setting.");
                return;
        }
        String command = ":CHAN"+channel+":LSCALE:AVAL "+value;
        this.sendCommand(command);
    }//end setScaleA


/**
 * Method to query the current max,min vertical values for a math channel.
 */
    public double[] queryMathScale(int channel) {
        if (classBugs)
            pln("In Yokogawa7200.queryMathScale for "+ipAddress);
        if (channel < 1 || channel > 2) {
            pln("Invalid math channel = "+channel+"Cancelling math scale query.");
        }
        this.sendAndReceive(":MATH"+channel+":SCALE:VALUE?");
        //should have received two values separated by a comma
        //first extract position of the comma separating the two values
        String replyString = this.getStringReply();
        // The reply holds two numbers split at the first comma. With no comma, indexOf gives -1
        // and substring throws StringIndexOutOfBoundsException.
        int commaPos = replyString.indexOf(",",0);
        //then use commaPos to grab the two values
        double[] scale = {new Double(replyString.substring(0,commaPos)).doubleValue(),
                                  new Double(replyString.substring(commaPos+1)).doubleValue()};
        //return the values queried for as a double array
        return scale;
    }//end queryMathScale


    /**
     * Method to set the math scale limits.
     */
    public void setMathScale(int channel, double min, double max) {
        if (classBugs)
            pln("In Yokogawa7200.setMathScale for "+ipAddress);
        if (channel < 1 || channel > 2) {
            pln("Invalid math channel = "+channel+"Cancelling math scale setting.");
            return;
        }
        // The maximum is sent before the minimum.
        String command = ":MATH"+channel+":SCALE:VALUE "+max+","+min;
        this.sendCommand(command);
    }//end setMathScale


/**
 * Method to query the label for a math channel, and return the label as
 * a String.
 */
    public String queryMathLabel(int channel) {
        if (classBugs)
            System.out.println("In Yokogawa7200.queryMathLabel for "+ipAddress);
        if (channel < 1 || channel > 2) {
                System.out.println("Invalid math channel = "+channel+"Cancelling math label query.");
                return null;
        }
        String command = ":MATH"+channel+":LABEL?";
        this.sendAndReceive(command);
        return this.getStringReply();
    }//end queryMathLabel



    /**
     * Method to set interleave mode on (true) or off (false)
     */
    public void setInterleaveMode(boolean state) {
        String command = ":ACQ:INT";
        if (state)
            command = command.concat(" 1");
        else
            command = command.concat(" 0");
        this.sendCommand(command);
    }


    /**
     * Method to set the labels of the specified math channel. Maximum length of
     * label is 8 character, but longer strings are truncated.
     */
    public void setMathLabel(int channel, String label) {
        if (classBugs)
            System.out.println("In Yokogawa7200.setMathLabel for "+ipAddress);
        if (channel < 1 || channel > 2) {
            System.out.println("Invalid math channel = "+channel+".  Cancelling setting math labels");
            return;
        }
        // The label is not cut here; the full string is sent and only a message is printed.
        if (label.length() > 8)
            System.out.println("Truncating math label to 8 characters.");
        //now have channel specified and label valid, so send set command
        String command = ":MATH"+channel+":LABEL \""+label+"\"";
        this.sendCommand(command);
    }//end setMathLabel


/**
 * Method to start an acquisition
 */
    public int start() {
        if(classBugs)
            System.out.println("In Yokogawa7200.start for "+ipAddress);
        String command = ":START";
        if(this.sendCommand(command) != 0)
            return lastError;
        else
            return 0;
    }//end start

public int arm() {
        return this.start();
    }//end arm method

/**
 * Method to stop the scope from acquiring data. Same as pressing Stop button
 * if it is collecting data.
 */
public void stop() {
        if(classBugs)
            System.out.println("In Yokogawa7200.stop for "+ipAddress);
        String command = ":STOP";
        this.sendCommand(command);
    }//end method stop.


/**
 * Method to set the scope's comment line. Max comment length is 20 characters
 */
    public void setComment(String comment) {
        if(classBugs)
            System.out.println("In Yokogawa7200.setComment for "+ipAddress);
        // The comment is not cut here; the full string is sent and only a message is printed.
        if (comment.length() > 20)
            System.out.println("Comment length > 20 will be truncated.");
        String command = "HCOPY:COMMENT \""+comment+"\"";
        this.sendCommand(command);
    }//end setComment


/**
 * Method to print a screen shot to a printer on the network.
 */
    public void printScreen() {
        printScreen(null);
    }

/**
 * Overloaded printScreen method. Use this variant to send text to be displayed as a comment
 * in the printout.
 */
    public void printScreen(String comment) {
        if(classBugs)
            System.out.println("In Yokogawa7200.printScreen for "+ipAddress);
        // The comment is set before the hard copy command, so it is in place when EXECUTE runs.
        if(comment != null)
            this.setComment(comment);
        String command = ":HCOPY:DIRECTION NETPRINT; FORMAT PSCRIPT; EXECUTE; *WAI";
        this.sendCommand(command);
    }//end printScreen


/**
 * Retrieve a screen image from the scope. The scope returns the image length
 * in the reply header, followed by the image data.
 * Image is obtained as a .tiff file, and then converted to jpeg.
 */

    public synchronized byte[] getJpegImage() {
        if(classBugs)
            System.out.println("In Yokogawa7200.getImage for "+ipAddress);
        String command = ":IMAGE:FORMAT TIFF; SEND?";
//get the image header and size...
        int imageLength=0;
        sendAndReceive(command);

//get the image length from the header,
//and make sure string is converted to an integer.
//note that receiveBuffer is a byte[] array, so need to pass in arguments
//to string constructor so it knows where it is in the buffer and how much to read.
        try {
            // Bytes 2 to 7 hold six ASCII digits giving the TIFF length. For example, "012345"
            // means 12345 image bytes starting at index 8. If the digits don't parse, imageLength
            // stays 0 but this early return is skipped, so an empty TIFF array goes on to JAI.
            imageLength = Integer.parseInt(new String(receiveBuffer, 2, 6));
            if (classBugs)
                pln("image length = "+imageLength);
            if (imageLength == 0) {
                return null;
            }
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
//
//reply is <2 header bytes><6 digits of image length><image (tiff format)>
//where received data is in receiveBuffer[].
//
//create an array to contain just the raw TIFF image data.
        if (imageLength < 0 || imageLength > bytesReceived - 8) {
            pln("image length "+imageLength+" does not fit reply of "+bytesReceived+" bytes");
            return null;
        }
        // The bounds check above guarantees at most bytesReceived - 8 bytes after the header. A
        // 12345-byte image needs a reply of at least 12353 bytes.
        byte []tiffData = new byte[imageLength];
        System.arraycopy(receiveBuffer, 8, tiffData, 0,imageLength);
        ByteArraySeekableStream inStream=null;
        try {
            inStream = new ByteArraySeekableStream(tiffData);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

//This sets up the source and type of rendered image. stream is seekable.
        RenderedOp image1 = JAI.create("stream", inStream);

//Now encode the image as a jpeg
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            // JAI "encode" writes the JPEG into outStream. A failure is only printed, and whatever
            // was written so far is returned, possibly an empty array.
            JAI.create("encode", image1, outStream, "JPEG", null);
        }
        catch (Exception f) {
            f.printStackTrace();
        }

//now store jpeg image data into byte[] for returning
        byte[] image = outStream.toByteArray();
        return image;
    }//end getJpegImage method

    /**
     * Method to retrieve waveform information from the scope, with the comm header enabled
     */
    public String queryWaveform() {
        String command = ":WAVEFORM?";
        // The header is on only for this query and is switched off after it. The numeric getters
        // parse the bare reply and would give 0 on header text. It is left off even if it was on
        // before.
        this.setCommHeader(true);
        this.sendAndReceive(command);
        String reply = this.getStringReply();
        this.setCommHeader(false);
        return reply;
   }

    /**
     * Method to query the scope for the index position of the trigger in the waveform data
     */
    public int queryWaveformTrigPos() {
        String command = ":WAVEFORM:TRIGGER?";
        this.sendAndReceive(command);
        return this.getIntReply();
    }

/**
 * Method to query the scope for the earliest stored record number
 */
    public int queryEarliestRecordNumber() {
        this.sendAndReceive(":WAVEFORM:RECORD? MIN");
        return this.getIntReply();
    }

    /**
     * Method to retrieve the indicated channel (1-4) waveform data around the
     * trigger. The halfLength parameter indicates how many waveform points are desired
     * before and after the trigger.  This method will automatically limit the data to the
     * min and max positions of the waveform, i.e. 0 and MAX_WAVEFORM_POS.
     * The caller must check the actual length of the waveform returned.
     */
    public String getWaveformDataAroundTrigger(int chan, int record, int halfLength) {
        int trigPos = this.queryWaveformTrigPos();
        // The window is clamped to the waveform: trigPos 100 and halfLength 500 give points 0 to
        // 600, which is 601 points instead of 1001.
        String data = this.getWaveformData(chan, record,  Math.max(0,trigPos-halfLength),
                                                    Math.min(Yokogawa7200.MAX_WAVEFORM_POS,trigPos+halfLength));
        return data;
    }


    /**
     * Method to obtain multiple acquired waveforms, from new to old records.
     * Note that the earlyRecord number must be < lateRecord number, or the lateRecord
     * number can be 0.  The earliest stored record number is obtained by the
     * queryEarliestRecordNumber() method.
     * Data is returned as a two-dimensional float array, with each waveform occupying
     * a column in the array, and each row holding one data point position of every waveform...
     */
    public float[][] getMultipleWaveformDataAroundTrigger(int chan, int earlyRecord, int lateRecord, int halfLength) {
        int trigPos = this.queryWaveformTrigPos();
        float[][] data = this.getMultipleWaveformData(chan, earlyRecord, lateRecord,
                                                      Math.max(0,trigPos-halfLength),
						      Math.min(Yokogawa7200.MAX_WAVEFORM_POS,trigPos+halfLength));
        return data;
    }


    /**
     * Method to obtain all stored waveforms around the trigger point for a specified
     * channel.  Data is returned as a two-dimensional float array, with each waveform
     * occupying a column in the array, and each row holding one data point position
     * of every waveform around the trigger position.
     */
    public float[][] getAllWaveformRecordsAroundTrigger(int chan, int halfLength) {
        //get the earliest record number
        int earlyRecord = this.queryEarliestRecordNumber();
	//get the trigger position
        int trigPos = this.queryWaveformTrigPos();
        // lateRecord 0 is passed, so records from earlyRecord through 0 are fetched.
        return this.getMultipleWaveformData(chan,earlyRecord, 0,
                                            Math.max(0,trigPos-halfLength),
                                            Math.min(Yokogawa7200.MAX_WAVEFORM_POS, trigPos+halfLength));
   }//end getAllWaveformRecordsAroundTrigger method.

/**
 * Method to obtain a (partial) single waveform from scope, returned as an
 * ASCII newline-separated string. To limit size of returned data, must give range of pts.
 */

    public String getWaveformData(int chan, int record, int startPos, int endPos) {
//first set data source, format, start position and end position, and scope's record number.
        String command = ":WAVEFORM:TRACE "+chan+"; FORMAT BYTE "
                        +" ;START "+startPos+" ;END "+endPos+" ;RECORD "+record;
        this.sendCommand(command);

//query the range and offset values for scaling of data points...
        this.sendAndReceive(":WAVEFORM:RANGE?");
        float range = this.getFloatReply();
        this.sendAndReceive(":WAVEFORM:OFFSET?");
        float offset = this.getFloatReply();
//now command and receive waveform itself
        command = ":WAVEFORM:SEND?";
        long time = System.currentTimeMillis();
        this.sendAndReceive(command);
        pln("Time to fetch waveform = "+ (System.currentTimeMillis() - time) + " ms");

//get the data length as the first value in the header,
//and make sure string is converted to an integer.
//note that receiveBuffer is a byte[] array, so need to pass in arguments
//to string constructor so it knows where it is in the buffer and how much to read.
        int dataLength=0;
        try {
            // Bytes 2 to 9 give the point count. A zero count returns null, but a parse failure
            // leaves dataLength at 0, skips that return and yields an empty string.
            dataLength = Integer.parseInt(new String(receiveBuffer, 2, 8));
            if (classBugs)
                pln("data length = "+dataLength);
            if (dataLength == 0) {
                return null;
            }
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The reply is 2 header bytes and 8 length digits, then data, so at most bytesReceived -
        // 10 points exist. A 5012-byte reply can hold up to 5002 points.
        if (dataLength < 0 || dataLength > bytesReceived - 10) {
            pln("data length "+dataLength+" does not fit reply of "+bytesReceived+" bytes");
            return null;
        }
//now build and return newline separated data points
        String dataString = "";
        float data = 0.0F;
        for (int j=0; j<dataLength; j++) {
            // Data starts after the 10-byte header. Each signed byte b becomes range*b/12 +
            // offset, so range 5.0, offset 0.5 and b = -12 give -5.0 + 0.5 = -4.5.
            data = (range*receiveBuffer[j+8+2])/12.0F + offset;
            dataString+= Float.toString(data)+"\n";
        }
        return dataString;
    }//end getWaveformData (chan, record, startPos, endPos)


/**
 * Method to obtain multiple stored waveforms from the scope. Note early is always <= late record number
 */
    public float[][] getMultipleWaveformData(int chan, int earlyRecord, int lateRecord,
                                                                                                                       int startPos, int endPos) {

//first set data source, format, start position and end position, and scope's record number.
        String command = ":WAVEFORM:TRACE "+chan+"; FORMAT BYTE "
                        +" ;START "+startPos+" ;END "+endPos+" ;RECORD "+lateRecord;
        // The selection is sent first, and the RANGE and OFFSET values read next are applied to
        // every point of every record.
        this.sendCommand(command);

//query the range and offset values for scaling of data points...
        this.sendAndReceive(":WAVEFORM:RANGE?");
        float range = this.getFloatReply();
        this.sendAndReceive(":WAVEFORM:OFFSET?");
        float offset = this.getFloatReply();
//
//now command and receive waveform itself
//
        int numRecords = lateRecord-earlyRecord+1;
        command = ":WAVEFORM:SEND? "+numRecords;
        this.sendAndReceive(command);

//get the data length as the first value in the header,
//and make sure string is converted to an integer.
//note that receiveBuffer is a byte[] array, so need to pass in arguments
//to string constructor so it knows where it is in the buffer and how much to read.
        int dataLength=0;
        float data = 0.0F;
        int numRows = endPos - startPos + 1;
        // There is one row per requested point and one column per record, so startPos 4500 and
        // endPos 9500 give 5001 rows. Rows past the end of a shorter record keep 0.0 in that
        // column.
        float[][] allData = new float[numRows][numRecords];
        int col=0, row = 0, bufferPos = 0;
        for (int record=0; record<numRecords; record++) {  //for loop1 to get each waveform record
            /**
             * The next record's 10-byte header must lie wholly inside the reply before its digits
             * are parsed.
             */
            if (bufferPos < 0 || bufferPos > bytesReceived - 10) {
                pln("record "+record+" header lies outside reply of "+bytesReceived+" bytes");
                return (float[][])null;
            }
            try {                       //each record contains its own WAVEFORM header info
                // Each record header is two bytes, then eight ASCII digits giving the record's
                // point count. If the digits don't parse, dataLength keeps the value it had
                // before.
                dataLength = Integer.parseInt(new String(receiveBuffer, bufferPos+2, 8));
                if (dataLength == 0) {
                        return (float[][])null;
                }
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
            }
            /**
             * A record must fit both the allData rows and the bytes left after its 10-byte header.
             * A longer one would index past one of the arrays, so the whole result is dropped.
             */
            if (dataLength < 0 || dataLength > numRows || dataLength > bytesReceived - bufferPos - 10) {
                pln("data length "+dataLength+" does not fit record "+record+" of reply");
                return (float[][])null;
            }

            for (row=0; row<dataLength; row++) {  //for loop2 to get each point in the record, up to end pos
                int index = bufferPos+10+row;
                // This is the same scaling as getWaveformData. A byte of 24 with range 5.0 and
                // offset 0 gives 5.0*24/12 = 10.0. Bytes are signed, so 0x80 to 0xFF read as -128
                // to -1.
                data = (range*(float)receiveBuffer[index])/12.0F + offset;
                allData[row][record] = data;   //store the data point in the appropriate row, column position
            }//end for loop2
            //have read a full record now, so update buffer position
            col++;
            /**
             * Each record takes 10 header bytes, dataLength data bytes and one trailing byte, so
             * the next header starts dataLength + 11 further on. A 5001-point record at bufferPos
             * 0 puts the next header at 5012.
             */
            bufferPos += dataLength+11;
        }//end for loop1
        return allData;
    }//end getMultipleWaveformData method



    private static void saveMultipleWaveforms(float [][] data) {
        if (data == null) {
                // getMultipleWaveformData returns null on a zero-length record or one that does
                // not fit the reply.
                String text = "No waveform available - waiting for trigger?";
                String title = "Scope Error";
                JOptionPane.showMessageDialog(null, text, title, JOptionPane.ERROR_MESSAGE);
                return;
        }
//now actually attempt to save the data
        File file = new File("/export/home/jdoe/scope_data.txt.gz");
        try {
            DataOutputStream output = new DataOutputStream(new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(file))));
        // data[0] requires at least one row. Each output line is one point position, with one
        // comma-separated value per record.
        int rowLength = data[0].length;
        for (int row=0; row<data.length; row++) {
            for (int col=0; col<rowLength; col++) {
                if (col != 0)
                    output.writeBytes(",");
                output.writeBytes(Float.toString(data[row][col]));
            }
            output.writeBytes("\n");
        }
        output.flush();
        output.close();
        }
        catch (IOException f) {
            String fileError = "Error saving " + "waveform data" + " to " + file.getAbsoluteFile();
            JOptionPane.showMessageDialog(null, fileError,
                                                          "File error",
                                                          JOptionPane.ERROR_MESSAGE);
        }
    }//end saveMultipleWaveforms method



/**
 * Method to query the scope's extended event register and return its value as an integer.
 */
    public int queryExtendedEventRegister() {
        this.sendAndReceive(":STAT:EESR?");
        return this.getIntReply();
    }

    /**
     * Turn class debugging messages on or off.
     */
    public static void setClassBugs(boolean state) {
        // classBugs is static, so this switches messages for every scope object at once.
        classBugs = state;
    }
    public static boolean isClassBugs() {
        return classBugs;
    }

    public static void main(String args[]) {
        // Three arguments are required, but only args[0] is used; the login comes from the user
        // and password constants.
        if (args.length != 3) {
            System.out.println("usage java YokoTest <ip address> <user> <password>");
            System.exit(-1);
        }
        String ipAddress = args[0];
        Yokogawa7200 device = new Yokogawa7200(ipAddress);
        setClassBugs(true);
        // Remote mode is switched on before any query.
        device.sendCommand(":COMM:REM ON");
        device.doIDN();

        int earlyRecord = device.queryEarliestRecordNumber();
        System.out.println("earlyRecord = "+earlyRecord+"\n");
        // Points 4500 to 9500 give 5001 rows, with one column per record from earlyRecord through
        // 0.
        float [][] data = device.getMultipleWaveformData(1,earlyRecord,0,4500,9500);
        saveMultipleWaveforms(data);

        System.out.println("Exiting Yokogawa7200");
        System.exit(0);
    }//end main

}//end class Yokogawa7200
