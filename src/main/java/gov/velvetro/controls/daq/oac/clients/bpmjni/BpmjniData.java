/*
 * An AcnetMessage subclass for a request packet: a 12-byte header of three ints (token, request
 * type and device count) followed by up to 256 entries of 8 bytes each. The constructor hands the
 * whole byte array to AcnetMessage, echoes it as text and looks up the twelve Bpmjni devices
 * through Bpmjni.thisClient. toString prints either the error message or the header followed by
 * one line per device.
 */
package gov.velvetro.controls.daq.oac.clients.bpmjni;

import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;

class BpmjniData extends AcnetMessage {

	private static final long serialVersionUID = 1L;

	public static final int HEADER_SIZE = 3*4;  //3 integers in the header
    public static final int MAX_REQUESTS = 256;
    public static final int REQUEST_SIZE = 8;
    /**
     * 12 + 256 × 8 = 2060 bytes. BpmjniReadingThread sizes its receive buffer with this value, so
     * a longer datagram is truncated to 2060 bytes.
     */
    public static final int MAX_REQUEST_SIZE = (HEADER_SIZE + MAX_REQUESTS*REQUEST_SIZE);


    /*
     * Header fields:
     * Token
     * Request Type
     * Device Count
     */
    int token;
    int reqType;
    int devCount;
    /**
     * When this is set, toString prints only packetErrorMessage and none of the fields.
     */
    boolean packetError = false;
    String packetErrorMessage;
    /**
     * These three arrays run in parallel: index i in each one describes the same device, for i
     * from 0 to devCount - 1.
     */
    int diList[];
    double valList[];
    int setDataStatus[];
    int setDataErrorCount;

    public BpmjniData(byte msg[]) throws Exception {
	super(msg, msg.length);
	   // new String(msg) decodes the bytes with the platform default charset.
	   System.out.println(new String(msg));

	   OpenAccessClientReadingSettingData bpmReadingDevice = null;
	   // If Bpmjni.thisClient is still null, the resulting NullPointerException is caught here and
	   // only the message is printed, so the constructor does not fail.
	   try {
		   for (int ii = 0; ii < Bpmjni.deviceName.length; ii++) {
			   bpmReadingDevice = (OpenAccessClientReadingSettingData)Bpmjni.thisClient.getClientRepository().getClientData(Bpmjni.deviceName[ii], 12);
		   }
	   }
	   catch (Exception e) {
		   System.out.println(" couldnt create device");
	   }
    }


    public int getToken() {
	return token;
    }

    public int getDeviceCount() {
	return devCount;
    }

    public int getDi(int i)
    {
        return diList[i];
    }

    public double getValue(int i)
    {
        return valList[i];
    }

    public String toString() {
	StringBuffer buf = new StringBuffer("Remote Data:\n");
	if (packetError)
	  buf.append("Packer Error: " + packetErrorMessage);
	else {
	    buf.append("    Token = " + token + "\n");
	    buf.append("    Request = " + reqType + "\n");
	    buf.append("    Device Count = " + devCount + "\n");
	    // devCount is the loop bound, so all three arrays must hold at least devCount entries.
	    // Each device index is turned into a name through DeviceNameIndex.
	    for(int ii=0; ii < devCount; ii++) {
	        buf.append("    " + DeviceNameIndex.deviceIndexToName(diList[ii]) + ", " + diList[ii] + ", " + valList[ii] + ", " + setDataStatus[ii] + "\n");
	    }
	}
	return buf.toString();
    }

}
