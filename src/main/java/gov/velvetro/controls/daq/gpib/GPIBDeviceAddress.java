/*
 * Builds the eight-byte EMC address of a GPIB device from its primary, secondary and tertiary
 * numbers plus fixed bytes, renders it as a PostgreSQL escaped bytea literal, and during
 * construction looks up the matching device index in accdb.emc through the adbs database server;
 * the getters return that literal and index.
 */
package gov.velvetro.controls.daq.gpib;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.util.Formatter;

// currently just used to get the device index
public class GPIBDeviceAddress implements DbServer.Constants {
    static final int EMC_LENGTH = 8;
    
    static final byte NONZERO_TRUNK_MASK = 64;
    static final byte ANALOG_ALARM_MASK = 2;
    static final byte GPIB_CLASS = 20;
    static final byte GPIB_UID = 20;
    
    private byte emcArray[] = new byte[EMC_LENGTH];
    private String hexString = null;
    private int deviceIndex = 0;
    
    public GPIBDeviceAddress(int pri,int sec,int ter, boolean debug)  {
        // byteValue keeps only the low eight bits, so 300 becomes 44.
        emcArray[0] = new Integer(pri).byteValue();
        emcArray[1] = NONZERO_TRUNK_MASK;
        emcArray[2] = new Integer(sec).byteValue();
        emcArray[3] = ANALOG_ALARM_MASK;
        emcArray[4] = new Integer(ter).byteValue();
        emcArray[5] = GPIB_CLASS;
        emcArray[6] = GPIB_UID;
        emcArray[7] = 0;
        
        StringBuilder sb = new StringBuilder("E'\\\\x");
        Formatter format = new Formatter(sb);
        // Each byte becomes two hex digits, negatives as their unsigned value, e.g. -1 gives ff.
        for (int i=0; i < EMC_LENGTH; i++) format.format("%02x", emcArray[i]);
        hexString = sb.toString()+"'::bytea";
        
        if (debug) System.out.println("GPIBDeviceAddress, EMC hex string = " + hexString);
        
        CachedResultSet crs = null;
        String query = "select di from accdb.emc where emc = " + hexString;
        try {
        	crs = DbServer.getDbServer("adbs").executeQuery(query);
            // Only the first row is read; with no rows or any exception, deviceIndex stays 0.
            if (crs != null && crs.size() > 0) {
                deviceIndex = ((Integer) crs.get(0,"di")).intValue();
                if (debug) System.out.println("GPIBDeviceAddress, EMC di: " + deviceIndex);
            }
        } catch (Exception e) {
            System.out.println("GPIBDeviceAddress, " + query + " " + e);
            e.printStackTrace();
        }
    }
    public String getHexString() {return hexString;}
    public int getDeviceIndex() {return deviceIndex;}
    
}
