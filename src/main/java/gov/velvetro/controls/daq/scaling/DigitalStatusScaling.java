package gov.velvetro.controls.daq.scaling;

import gov.velvetro.controls.daq.callback.GenericRMITransferValue;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Utility to process digital status
 */
public class DigitalStatusScaling extends Scaler implements GenericRMITransferValueScalable, Serializable, DbServer.Constants {

    private static final long serialVersionUID = 1L;

   /**
    * Property from PDB
    */
    class StatusBit implements Serializable {

        private static final long serialVersionUID = -4068672965175098094L;
        byte bitno; // bit index
        int acolor0; // color value
        Color color0; // java color format, derived from acolor0
        String text0; // display text
        int acolor1;
        Color color1;
        String text1;
        String label; // explanation of def
        int mask; // the bit in mask form
    }

    StatusBit[] bit = null; // array of property bits
    String[] labelText = null; // label def

    // Row of the next device, read past the end of the current one.
    static int cachedDi = 0;
    static StatusBit cachedBit = null;

    static boolean bugs = false; // de-bugging

    static String SqlPDBSelectPrefix = null;
    static String SqlPDBSelectString = null;

    static final int MAX_BITS = 32;

    String name; // name of device
    int deviceFlags = 0;
    int di = 0;
    int currentData = 0; // last raw value scaled
    int count = 0; // number of defined bits

    public DigitalStatusScaling() {
    }

    /**
     * Build scaler from PDB
     * @param deviceName devices name.
     * @param pi client's PI.
     * @exception AcnetException when the database lookup fails.
     */
    public DigitalStatusScaling(String deviceName, int pi) throws AcnetException {

        if (pi == 22) {
           pi = 4;
        }

        // PQLQuote the name so it can be embedded in the where clause.
        String req = "name = " + DbServer.PQLQuote(deviceName);
        getExtendedStatusInfo(req+" AND (P.pi = "+pi+") ");
        if (bugs) {
            System.out.println(this);
        }
    }

    /**
     * Build scaler from PDB
     * @param diP device index (device).
     * @param pi client's PI.
     * @exception AcnetException when the database lookup fails.
     */
    public DigitalStatusScaling(int diP, int pi) throws AcnetException {

        if (pi == 22) {
           pi = 4;
        }

        String req = "D.di = " + diP;
        getExtendedStatusInfo(req + " AND (P.pi = "+pi+") ");
        if (bugs) {
            System.out.println(this);
        }
    }


    /**
     * Build scaler from PDB
     * @param rs ResultSet
     */
    public DigitalStatusScaling(ResultSet rs) throws AcnetException {
        getPdbFromResultSet(rs);
    }

    /*
     * Build PDB internal structure from the ResultSet.
     */
    private void getPdbFromResultSet(ResultSet rs) throws AcnetException {
        try {

            // Zero means no device yet. The ResultSet constructor takes di from the current row;
            // getExtendedStatusInfo has already set it.
            if (di == 0) {
                di = rs.getInt("di");
            }

            // More than MAX_BITS rows for one device overflow this array. The catch-all below then
            // reports that as an AcnetException.
            StatusBit[] workBit = new StatusBit[MAX_BITS]; // up to N bits

            // do-while handles the current row before calling next(), so the caller must already
            // have the ResultSet on the device's first row.
            do {

                workBit[count] = new StatusBit();

                int di_ = rs.getInt("di");

                // Rows must come grouped by di: reading stops at the first row of another device.
                // The cursor is left on that row, whose fields go only into the static cache.
                if (di_ != di) {

                    // The row belongs to another device. Save it in the cache and stop.

                    cachedDi = di_;
                    cachedBit = new StatusBit();

                    cachedBit.bitno = rs.getByte("bit_no");
                    cachedBit.acolor0 = rs.getInt("color_id_0");
                    cachedBit.color0 = acnetColorToJava(cachedBit.acolor0); // color
                    cachedBit.text0 = rs.getString("short_name_0").trim(); // display
                    cachedBit.acolor1 = rs.getInt("color_id_1");
                    cachedBit.color1 = acnetColorToJava(cachedBit.acolor1); // color
                    cachedBit.text1 = rs.getString("short_name_1").trim(); // display
                    cachedBit.label = rs.getString("bit_description").trim();// text about definition

                    break; // go construct an array object and return
                }

                if (cachedBit != null) {

                    // A cached row for this device was read earlier; use it first, unless the
                    // cursor still stands on that same row.

                    if (cachedDi == di && cachedBit.bitno != rs.getByte("bit_no")) {
                        // The cached row fills slot 0 ahead of the current row, so it counts
                        // toward the MAX_BITS limit.
                        workBit[count] = cachedBit;  // put the cached definition in the array.

                        // Get ready for a new bit.

                        count++;
                        workBit[count] = new StatusBit();
                    }

                    // unset the cache.

                    cachedBit = null;
                    cachedDi = 0;
                }

                // The row is for a new bit definition

                workBit[count].bitno = rs.getByte("bit_no");
                workBit[count].acolor0 = rs.getInt("color_id_0");
                workBit[count].color0 = acnetColorToJava(workBit[count].acolor0); // color
                workBit[count].text0 = rs.getString("short_name_0").trim(); // display
                workBit[count].acolor1 = rs.getInt("color_id_1");
                workBit[count].color1 = acnetColorToJava(workBit[count].acolor1); // color
                workBit[count].text1 = rs.getString("short_name_1").trim(); // display
                workBit[count].label = rs.getString("bit_description").trim(); // text about definition


                count++; // count is the number of bits defined so far
            } while (rs.next());

            // Allocate the array containing only the entered bits.

            bit = new StatusBit[count];
            for (int i = 0; i < count; i++) {
                bit[i] = workBit[i];
            }

            // This also closes a ResultSet handed in by a caller.
            rs.close();
   
        } catch (SQLException sq) {
            System.out.println(sq);
            throw new AcnetException("Error retrieving database information", sq);
        } catch (Exception e) {
            System.out.println(e);
            throw new AcnetException("Retrieval or reformating of PDB failed.", e);
        }



        // Build a current cache for the bit state and the labels.

        currentState = new boolean[count];
        currentStateText = new String[count];
        labelText = new String[count];

        for (int i = 0; i < count; i++) {

            // Masks are built here for every bit, including one taken from the cache. For example,
            // bitno 5 gives 0x20. An int shift uses only the low five bits of bitno.
            bit[i].mask = 1<<bit[i].bitno;

            // The label is a description of the bit.

            labelText[i] = bit[i].label;
        }
    }

    /**
     * Instantiate Property Definition Block (digital status) from the database.
     * @param req SQL-type select statement where condition 
     * @exception AcnetException thrown when the database lookup fails.
     */
    private void getExtendedStatusInfo(String req) throws AcnetException {

        ResultSet rs = null;

        String sqlStmt =
            "SELECT D.flags, D.name, D.di, " + getPDBSelectSql("S") +
            " FROM accdb.digital_status S, accdb.device_digital_status DDS, accdb.property P, accdb.device D WHERE " +
            req +
            " AND (P.di = D.di) AND (DDS.di = D.di) AND (DDS.digital_status_id=S.digital_status_id)";

        // The first three columns are read by position, in the order of the SELECT list.
        int i = 0;
        try {

            rs = DbServer.getDbServer("adbs").executeQuery(sqlStmt);
             
            // Essential information from the device record

            rs.next();

            i++;
            deviceFlags = rs.getInt(i);
            i++;
            name = rs.getString(i);
            i++;
            di = rs.getInt(i);
            
            // The join repeats the device columns on every bit row, so this first row is also the
            // first bit definition.
            getPdbFromResultSet(rs);
       
        } catch (SQLException sq) {
            System.out.println(sq);
            throw new AcnetException("Error retrieving database information", sq);
        } catch (Exception e) {
            System.out.println(e);
            throw new AcnetException("Retrieval or reformating of extended status failed.", e);
        }
    }

    // Scaling implementations

    /**
     * Throws AcnetException, direction is not permitted.
     */
    @Override
    public byte[] unscaleRaw(Object objRaw, int itemSize) throws AcnetException {
        throw new AcnetException("DigitalScaling.unscale(): Unimplemented method.");
    }
    
    /**
     * Unscaling not allowed.
     */
    public int unscale(Object objRaw) throws AcnetException {
        throw new AcnetException("DigitalStatusScaling.unscale(): Unimplemented method.");
    }

    /**
     * Scale the data given raw data and offset into it.
     *
     * @param data      The Object to scale
     * @param offset    Where in data to start scaling
     * @param itemSize  The number of bytes to scale starting at offset.
     * @return          A BasicStatus holding the raw value.
     *
     * @exception AcnetException when the raw data cannot be read
     * @see gov.velvetro.controls.daq.scaling.Scalable#scale(byte[], int, int)
     */
    @Override
    public Object scale(byte[] data, int offset, int itemSize) throws AcnetException {

        int rawData = OpenAccessClientData.getRawIntNotSignExtended(data, offset, itemSize);
        // Called for its side effect on the current state fields. The returned BasicStatus holds
        // only the raw value.
        scale(rawData);
        return new BasicStatus(rawData);
    }

    /**
     * Scale the data given raw data and offset into it.
     *
     * @param data      The Object to scale
     * @param offset    Where in data to start scaling
     * @param itemSize  The number of bytes to scale starting at offset.
     * @return          A BasicStatus holding the raw value.
     *
     * @exception AcnetException when the raw data cannot be read
     */
    @Override
    public GenericRMITransferValue scaleToGenericRMITransferValue(byte[] data, int offset, int itemSize) throws AcnetException {
        // Relies on scale(byte[], int, int) always returning a BasicStatus.
        return (BasicStatus) scale(data, offset, itemSize);
    }

    /**
     * Scale from raw to the state texts of the defined bits.
     */
    public Object scale(int rawData) {

        currentData = rawData;

        currentValue = ""; // state texts separated by spaces

        for (int i = 0; i < count; i++) {

            // scale only the defined bits; the index is not the bitno.

            if ( (rawData&bit[i].mask)!=0 ) {

                currentState[i] = true;
                currentStateText[i] = bit[i].text1;
            } else {

                currentState[i] = false;
                currentStateText[i] = bit[i].text0;
            }

            // Joins with single spaces and no trailing space. No defined bits gives "".
            currentValue += currentStateText[i] + (i == count -1 ? "" : " ");
        }

        // Return the internal currentStateText rather than an independent copy of the array.

        return currentStateText;
    }

    /**
    * @return the descriptions of the defined bits
    */
    @Override
    public String[] getLabels() {
        return labelText;
    }

    public int getCurrentData() { return currentData; }

    /**
    * @return the descriptions of the defined bits, separated by spaces
    */
    @Override
    public String getLabel() {
        String response = "";

        for (int i = 0; i < count; i++) {
                response += labelText[i] + (i == count -1 ? "" : " ");
            }
        return response;
    }

    /**
    * Scale the data and return the bit states.
    *
    * @param data raw value
    * @param units if not null, filled with label and state text of each bit
    * @return the state of each defined bit
    */
    public boolean[] state(int data, String[] units) {

        scale(data);

        if (units != null) {
            for (int i = 0; i < count; i++) {
                units[i] = labelText[i] + " " + currentStateText[i];
            }
        }

        return currentState;
    }

    /*
     * Device flag 0x40.
     */
    public boolean obsoleteDevice() {

        // 1<<6 is 0x40.
        return (deviceFlags & 1<<6)!=0;
    }

    /*
     * Any device flag above 0x7f.
     */
    public boolean deletedDevice() {

        // ~(0x80 - 1) keeps bits 7 and up. Flags 0x80 give true; 0x40 give false.
        return (deviceFlags & ~((1<<7) - 1)) != 0;
    }


    // accessors

    public int getCount() {
        return count;
    }
   
    /**
     * These getters take a bit number, not an array index, and return null when the bit is not
     * defined.
     */
    public String getBitLabel(int bitno) {
        int index = findBitIndex(bitno);
        return index < 0 ? null : bit[index].label;
    }

    public String getBitText0(int bitno) {
        int index = findBitIndex(bitno);
        return index < 0 ? null : bit[index].text0;
    }
   
    public String getBitText1(int bitno) {
        int index = findBitIndex(bitno);
        return index < 0 ? null : bit[index].text1;
    }
  
    public Color getBitColor0(int bitno) {
        int index = findBitIndex(bitno);
        return index < 0 ? null : bit[index].color0;
    }
    
    public Color getBitColor1(int bitno) {
        int index = findBitIndex(bitno);
        return index < 0 ? null : bit[index].color1;
    }

    // Highest defined bit number, or -1 if none.
    public int getMaxBit() {
        // The byte starts at -1, so no defined bits gives -1.
        byte r = -1;

        for (int i = 0; i < count; i++) {
            r = r < bit[i].bitno ? bit[i].bitno : r;
        }
        return r;
    }
    // Lowest defined bit number, or -1 if none.
    public int getMinBit() {
        // 64 is a sentinel above any bit number, so no defined bits gives -1.
        byte r = 64;

        for (int i = 0; i < count; i++) {
            r = r > bit[i].bitno ? bit[i].bitno : r;
        }
        if (r == 64) {
            r = -1;
        }
        return r;
    }

    // Find the index in the array of the bit, or -1 if it is not defined.
    int findBitIndex(int bitno) {
        int i = 0;

        for (i = 0; i < count; i++) {   // Linear search

            if (bitno == bit[i].bitno) {
                break;
            }
        }

        return i == count ? -1 : i; // if the bit is not found, i would equal count
    }

    // The last bit status scaled.
    boolean[] currentState;
    String[] currentStateText;
    /**
     * Null until the first scale call.
     */
    String currentValue;

    /**
    * Scale the data and return the bit states.
    *
    * @param data raw value
    * @param states if not null, filled with the state text of each bit
    * @param explanation if not null, filled with the label of each bit
    * @return the state of each defined bit
    */
    public boolean[] state(int data, String[] states, String[] explanation) {

        scale(data);

        if (states != null) {
            for (int i = 0; i < count; i++) {
                states[i] = currentStateText[i];
            }
        }

        if (explanation != null) {
            for (int i = 0; i < count; i++) {
                explanation[i] = labelText[i];
            }
        }        

        return currentState;
    }

    public String getStatusString() {
        return currentValue;
    }

    @Override
    public void setDiPi(int di, int pi) {
        // not used by this scaler
    }
 
    /**
     * Keeps only the string for the most recent prefix; another prefix rebuilds and replaces it.
     * bit_no always comes from DDS, whatever the prefix.
     */
    public static String getPDBSelectSql(String prefix) {

        if ((SqlPDBSelectPrefix) != null && (prefix.equals(SqlPDBSelectPrefix))) {
            return SqlPDBSelectString;
        }

        SqlPDBSelectPrefix = prefix;

        String str = "DDS.bit_no, " + prefix + ".color_id_0, " + prefix + ".short_name_0, " + prefix + ".color_id_1, " + prefix + ".short_name_1, " + prefix + ".bit_description ";

        SqlPDBSelectString = str;
        return SqlPDBSelectString;
    }


    /**
     * Must match the number of columns getPDBSelectSql emits.
     */
    public static int getPDBResultSetCount() {
        return 6;
    }
    
    /**
    * Command line interface to test the implementation.
    *
    * @param args The command line arguments
    */
    public static void main(String[] args) throws Exception {

        String name = "N:IBPSTATD";
        int di = 298197;
        int data = 0x7ff00067;
        
        boolean byName = true;

        switch (args.length) {
            default: break;

            // Falls through on purpose, so args[0] is parsed as well. More than two arguments
            // keeps all defaults.
            case 2: data =  Integer.decode(args[1]);
            case 1:
                try { 
                    // Integer.decode accepts "0x" hex; anything it rejects is taken as a device
                    // name.
                    di = Integer.decode(args[0]);
                    byName = false;
                } catch (Exception e) {
                   name = args[0];
                   byName = true;
                }
                break;
        }

        DigitalStatusScaling dscale = byName ? new DigitalStatusScaling(name,4) : new DigitalStatusScaling(di,4);

        // Print out the instantiated PDB
        System.out.println("");
        System.out.println("dscale: " + dscale);
        System.out.println("");
        System.out.println("name = " + dscale.name + dscale.obsoleteDevice());
        System.out.println("di = " + dscale.di);

        for (int i = 0; i < dscale.count; i++) {
            System.out.print("bitno=" + dscale.bit[i].bitno + ", ");
            System.out.print("desc=\"" + dscale.bit[i].label + "\", ");
            System.out.print("acolor0=" + dscale.bit[i].acolor0 + ", ");
            System.out.print("text0=\"" + dscale.bit[i].text0 + "\", ");
            System.out.print("acolor1=" + dscale.bit[i].acolor1 + ", ");
            System.out.print("text1=\"" + dscale.bit[i].text1 + "\"");
            System.out.println("");
        }

        // Query property using getter methods.

        for (int i = dscale.getMinBit(); i <= dscale.getMaxBit(); i++) {
            System.out.print("bitno=" + i + ", index=  " + dscale.findBitIndex(i) + ", ");
            System.out.print("desc=\"" + dscale.getBitLabel(i) + "\", ");
            System.out.print("text0=\"" + dscale.getBitText0(i) + "\", ");
            System.out.print("color0=" + dscale.getBitColor0(i) + ", ");
            System.out.print("text1=\"" + dscale.getBitText1(i) + "\", ");
            System.out.print("color1=" + dscale.getBitColor1(i));
            System.out.println("");
        }

        // Call scale and state with data. Display state.
        String[] units = new String[MAX_BITS];

        System.out.println("data = 0x" + Integer.toHexString(data));

        dscale.scale(OpenAccessClientData.getRawBytes(data, 4), 0, 4);
        boolean[] state = dscale.state(data, units);  //fetch color/label after scale was called.

        System.out.print("dscale.state(" + data + ", units) =\t");
        // state.length is the defined-bit count, while units holds MAX_BITS entries.
        for (int i = 0; i < state.length; i++) {
            System.out.print(state[i] + "\t");
        }
        System.out.println("");

        System.out.print("\t\tunits =\t\t");
        for (int i = 0; i < state.length; i++) {
            System.out.print("\"" + units[i] + "\"\t");
        }
        System.out.println("");

        System.out.println("dscale.getLabel() = \"" + dscale.getLabel() + "\"");

        String[] labels = dscale.getLabels();

        System.out.print("dscale.getLabels(): "); // quotes around each label to check for trailing spaces
        for (int i = 0; i < labels.length; i++) {
            System.out.print("\"" + labels[i] + "\" ");
        }
        System.out.println();
        
        System.out.println("getPDBSelectSql(\"S\") = "+getPDBSelectSql("S"));
    }

}
