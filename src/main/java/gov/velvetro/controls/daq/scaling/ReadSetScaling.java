/*
 * Converts a device property's raw data to engineering values and back, using two chained
 * transforms described by the device database. A primary transform (pIndex) turns a 1-, 2- or
 * 4-byte raw integer into primary units. A common transform (cIndex), with its constants, turns
 * primary units into common units. Reading runs pdudcu → pdudpu → pdpucu, and setting runs pdcuud
 * → pdcupu (cu2pu, in closed form or by numeric search through pdpucu) → pdpuud. When the primary
 * index is 68 and the common index is 60 or 84, raw bytes instead go through alternateScaleObject
 * and unscale(String), which format and parse strings. Every path reads the fields a constructor
 * fills in, and the table transforms also share the static tables in ScalingInternal.
 */
package gov.velvetro.controls.daq.scaling;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.daq.callback.GenericRMITransferValue;
import gov.velvetro.controls.daq.callback.GenericRMITransferValueDouble;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.drf3.Property;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.kerberos.protocol.Init;
import gov.velvetro.controls.service.proto.Lookup_v2;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReadSetScaling extends Scaler implements GenericRMITransferValueScalable, Serializable, DbServer.Constants {
    private static final long serialVersionUID = 2L;
    /**
     * cu2pu and pdpuud reject transform indexes above these bounds. cu2pu exempts common transform
     * 201 from the check, and pdcupu sends common transform 90 to the multifunction table before
     * cu2pu is reached.
     */
    static final int PRIMARY_MAX = 84;
    static final int COMMON_MAX = 90;
    /**
     * Caps the number of halvings root_bisection performs before it gives up and returns 0.0.
     */
    static final int MAX_ITERATIONS = 30;
    /**
     * C-style integer limits used by the overflow checks in pdpuud for 1- and 2-byte raw lengths.
     */
    static final int CHAR_MIN = -128;
    static final int CHAR_MAX = 127;
    static final int UCHAR_MAX = 255;
    static final int SHRT_MIN = -32768;
    static final int SHRT_MAX = 32767;
    static final int USHRT_MAX = 65535;
    static final float FLT_MAX = 1.7014117E38F;

    // default primary limits, indexed by primary transform / 2
    static final double[] lowlim = {-10.24, -10.0, -5.0, -2.5, 0.0, -4.295E09, 0.0, 100.0, -1.7014117331926443E38, 0.0,
            0.0, -4.295E09, -1.7014117331926443E38, -0.310269935, -4.295E09, -128.0, -128.0, 0.0, 0.0, -0.310269935,
            -8.388608E06, 0.0, 0.0, 0.0, -6.125E36, 0.0, -1.7014117331926443E38, 4.0, -10.0, 0.0,
            -3.4028234663852886E35, 0.0, -1.0, 0.0, 0.0, -10.24, -10.24, 0.0, 0.0, 0.0, 0.0, 0.0,
            -1.7014117331926443E38};
    /**
     * Paired by position with lowlim, and both have 43 entries, so they cover the even primary
     * indexes 0 through 84. For example, primary transform 54 reads entry 27, which holds 4.0 and
     * 20.0, the same range pdpuud enforces for that transform.
     */
    static final double[] uprlim = {10.235, 9.995, 4.998, 2.499, 65536.0, 4.295E09, 102.35, 1E10, 1.7014117331926443E38,
            25.0, 65535.0, 4.295E09, 1.7014117331926443E38, 3.10269935, 4.295E09, 127.0, 127.0, 255.0, 255.0,
            3.10269935, 8.388607996E06, 10.0, 9.999999E06, 4.294967295E09, 6.125E36, 10.0, 1.7014117331926443E38, 20.0,
            10.0, 256.0, 3.4028234663852886E35, 10.24, 1.0, 10.235, 0.0, 10.235, 10.235, 21.0, 4.294967295E09, 5.0,
            10.0, 10.0, 1.7014117331926443E38};

    /**
     * When true, the constructors and pdudcu print toString to standard output.
     */
    static boolean bugs = false;
    String name = null;
    int deviceFlags = 0;
    int deviceIndex = 0;
    int propertyIndex = 0;
    /**
     * Set only by the database constructors; motorDevice treats any nonzero value as true.
     */
    byte is_step_motor = 0;
    /**
     * Primary transform index that selects a case in pdudpu, pdpuud and the default search range
     * in cu2pu; 68 marks string (alternate) scaling.
     */
    int pIndex;
    /**
     * Common transform index: 90 selects a multifunction table, and 60 and 84 select the string
     * formats handled by alternateScaleObject and unscale(String).
     */
    int cIndex;
    /**
     * Raw data length in bytes; pdudpu accepts only 1, 2 or 4 and sign-extends raw data to this
     * width.
     */
    protected int scalingLength;
    protected int scalingOffset;
    String pUnits;
    String cUnits;
    double min;
    double max;
    /**
     * Codes 1 (decimal) and 6 (short), as stored in the database; the DeviceInfo constructor maps
     * its enums onto the same codes so getAttributes treats both sources alike.
     */
    int displayFormat;
    int displayLength;
    /**
     * Common transform coefficients; pdpucu passes the array length as the count pu2cu checks. For
     * table transforms constants[0] is the table number, and for string scaling constants[0] picks
     * the format and constants[2] the byte order.
     */
    double[] constants;

    /**
     * Leaves every field at its Java default, including a null constants array, so nothing here
     * can scale until the fields are filled in some other way.
     */
    public ReadSetScaling() {}

    /**
     * Copies the reading or setting scaling from the lookup record according to p, storing
     * property index 12 for READING and 13 for SETTING. The constants array is referenced, not
     * copied. Device flags, the motor byte, min, max and scaling offset stay zero, so
     * obsoleteDevice, deletedDevice and motorDevice all return false. A property that is neither,
     * or that has no scaling block, raises AcnetException(-1778).
     */
    public ReadSetScaling(Lookup_v2.DeviceInfo dinfo, Property p) throws AcnetException {
        name = dinfo.name;
        deviceIndex = dinfo.di;

        if(p == Property.READING && dinfo.reading != null && dinfo.reading.scaling != null) {
            propertyIndex = 12;

            pIndex = dinfo.reading.scaling.primary.index;
            cIndex = dinfo.reading.scaling.common.index;
            scalingLength = dinfo.reading.scaling.primary.inputLen;
            pUnits = dinfo.reading.scaling.primary.units;
            cUnits = dinfo.reading.scaling.common.units;
            // Maps the enums onto the database codes so shortFormat, decimalFormat and
            // getAttributes behave the same for both sources.
            displayFormat = dinfo.reading.scaling.displayFormat == Lookup_v2.DisplayFormat.Normal ? 1 : 0;
            displayLength = dinfo.reading.scaling.displayLength == Lookup_v2.DisplayLength.Short ? 6 : 0;
            constants = dinfo.reading.scaling.common.constants;
        } else if(p == Property.SETTING && dinfo.setting != null && dinfo.setting.scaling != null) {
            propertyIndex = 13;

            pIndex = dinfo.setting.scaling.primary.index;
            cIndex = dinfo.setting.scaling.common.index;
            scalingLength = dinfo.setting.scaling.primary.inputLen;
            pUnits = dinfo.setting.scaling.primary.units;
            cUnits = dinfo.setting.scaling.common.units;
            displayFormat = dinfo.setting.scaling.displayFormat == Lookup_v2.DisplayFormat.Normal ? 1 : 0;
            displayLength = dinfo.setting.scaling.displayLength == Lookup_v2.DisplayLength.Short ? 6 : 0;
            constants = dinfo.setting.scaling.common.constants;
        } else {
            throw new AcnetException(-1778);
        }
    }

    /**
     * Builds a WHERE fragment that matches the quoted device name and the property index, and
     * getPDBInfo appends it to the joined scaling query.
     */
    public ReadSetScaling(String name, int propertyIndex) throws AcnetException {
        String qs = "name = "+DbServer.PQLQuote(name);
        qs += " AND (P.pi = " + propertyIndex + ") ";
        this.propertyIndex = propertyIndex;
        getPDBInfo(qs);

        if(bugs) System.out.println(this);
    }

    /**
     * Same as the name constructor but selects the device by its index.
     */
    public ReadSetScaling(int di, int propertyIndex) throws AcnetException {
        String qs = "D.di = "+di;
        qs += " AND (P.pi = "+propertyIndex+") ";
        this.propertyIndex = propertyIndex;
        getPDBInfo(qs);

        if(bugs) System.out.println(this);
    }

    /**
     * Reads only the scaling columns, starting at column index, from the current row of a result
     * set the caller has already positioned; the device name, index and flags stay unset, and the
     * result set is closed afterwards.
     */
    public ReadSetScaling(ResultSet rset, int index) throws AcnetException {
        getPdbFromResultSet(rset, index);
        if(bugs) System.out.println(this);
    }

    /**
     * Joins device, property, flag and scaling rows on di and pi, and reads the four device
     * columns followed by the 21 scaling columns listed by getPDBSelectSql("S").
     */
    private void getPDBInfo(String queryString) throws AcnetException {
        String selectString =
            "SELECT D.flags, D.name, D.di, " + "F.is_step_motor, " + getPDBSelectSql("S") +
            " FROM accdb.device_scaling S, accdb.device_flags F, accdb.device D, accdb.property P " +
            "WHERE " + queryString +
            " AND (P.di=D.di)" +
            " AND (P.di=S.di AND P.pi=S.pi) " +
            " AND (F.di=D.di AND F.pi=P.pi)";

        try {
            // Runs the query against the server named "adbs"; any exception, including one from a
            // row with no match, is printed and rethrown as an AcnetException carrying the full
            // SQL text.
            ResultSet rs = DbServer.getDbServer("adbs").executeQuery(selectString);

            // Only the first row is used; if the query matches nothing, the column reads that
            // follow fail and end up in the catch blocks below.
            rs.next();
            deviceFlags = rs.getInt(1);
            name = rs.getString(2);
            deviceIndex = rs.getInt(3);
            is_step_motor = rs.getByte(4);

            /*
             * the scaling columns follow the four device columns
             */
            getPdbFromResultSet(rs, 5);
        }
        catch (SQLException sqle) {
            System.out.println(sqle);
            throw new AcnetException("Error retrieving database information. "+selectString, sqle);
        }
        catch (Exception e) {
            System.out.println(e);
            throw new AcnetException("Retrieval or reformating of PDB failed. "+selectString, e);
        }
    }

    /**
     * Reads 21 consecutive columns in the order getPDBSelectSql lists them. A null primary index
     * is rejected, and a null units column fails in trim(). Both failures are wrapped as
     * "Retrieval or reformating of PDB failed."
     */
    private void getPdbFromResultSet(ResultSet rs, int idx) throws AcnetException {
        try {
             /*
              * idx is the column of the first scaling value in the current row
              */
             pIndex = rs.getInt(idx++);
             if(rs.wasNull()) throw new Exception("Unable to retrieve device scaling");

             cIndex = rs.getInt(idx++);
 
             pUnits = rs.getString(idx++).trim();
             cUnits = rs.getString(idx++).trim();
 
             min = rs.getDouble(idx++);
             max = rs.getDouble(idx++);
 
             displayFormat = rs.getInt(idx++);
             displayLength = rs.getInt(idx++);
 
             scalingLength = rs.getInt(idx++);
             scalingOffset = rs.getInt(idx++);
 
             // constants gets exactly num_constants entries, and pdpucu later passes that length
             // to pu2cu as the number of coefficients available.
             int numConstants = rs.getInt(idx++);
 
             constants = new double[numConstants];
 
             for (int i = 0; i < numConstants; i++)
                 constants[i] = rs.getDouble(idx++);
 
             //the rest are 0's
             idx += 10 - numConstants;
 
             // Closing here means the caller's result set can't be advanced to another row
             // afterwards.
             rs.close();
        }
        catch (SQLException sqle) {
            throw new AcnetException("Error retrieving database information", sqle);
        }
        catch (Exception e) {
            throw new AcnetException("Retrieval or reformating of PDB failed.", e);
        }
    }

    private static int swapBytes2Int (byte[] b, int offset) {
        return (
                (( b[offset  ] << 16) & 0x00ff0000 |
                ( b[offset+1] << 24) & (~0x00ffffff)  |
                ( b[offset+2] & 0x000000ff ) |
                ( b[offset+3] << 8  ) & 0x0000ff00) & 0xffffffff );
    }

    /**
     * Swaps the two 16-bit halves, reads the bits as an IEEE float and divides by 4, the same
     * steps as primary transform 22. For example 0x00004080 becomes 0x40800000, which is 4.0f, and
     * the result is 1.0.
     */
    public static double decFloatToDouble(int n) {
        float f = Float.intBitsToFloat(((n & 0xffff) << 16) | ((n >> 16) & 0xffff)) / 4;
        return (new Float(f)).doubleValue();
    }

    /**
     * Reverses the order of the four 16-bit words (word 0 with word 3, word 1 with word 2), reads
     * the bits as an IEEE double and divides by 4.
     */
    public static double decDoubleToDouble(long n) {
        long t = 0;

        t |= (n >>> 48);
        t |= (((n >> 32) & 0xffffL) << 16);
        t |= (((n >> 16) & 0xffffL) << 32);
        t |= ((n & 0xffffL) << 48);
        return Double.longBitsToDouble(t) / 4;
    }

    public int  getDi()  { return deviceIndex; }
    public String getName() { return name; }
    public boolean  motorDevice()   { return is_step_motor != 0; }
    /**
     * Bit 0x40 of the database flags marks an obsolete device; any bit from 0x80 upward marks a
     * deleted one.
     */
    public boolean  obsoleteDevice() { return (deviceFlags & 0x40) != 0; }
    public boolean  deletedDevice() { return (deviceFlags & 0xFFFFFF80) != 0; }

    /**
     * Always 0, and setLength ignores its argument; the actual raw width comes from scalingLength
     * via pdulen.
     */
    public short getLength() { return 0; }

    /**
     * Builds attribute bits from the raw length and the display codes: 0x01 for 2 bytes, 0x02 for
     * 4 bytes and neither for 1 byte, plus 0x40 when the display is long and 0x20 when it isn't
     * decimal. For a 2-byte, short, decimal device the result is 0x01; for a 4-byte, long,
     * non-decimal one it is 0x62.
     */
    public short getAttributes() {
        short flags = 0;

        if (scalingLength == 2) flags |= 0x00000001;
        else
            if (scalingLength == 4) flags |= 0x00000002;

        if (!shortFormat()) flags |= 0x40;
        if (!decimalFormat()) flags |= 0x20;
        return flags;
    }

    public boolean shortFormat() { return displayLength == 6; }
    public boolean decimalFormat() { return displayFormat == 1; }

    public String getPrimaryUnits() { return pUnits; }
    public String getCommonUnits() { return cUnits; }

    public int getPrimaryIndex() { return pIndex; }
    public int getCommonIndex() { return cIndex; }

    /**
     * Returns the internal array itself, so a caller that changes its elements changes every later
     * scaling by this object.
     */
    public double[]  getConstants() { return constants; }

    public void  setLength(short l) {}

    public String toString() {
        StringBuffer str = new StringBuffer(
                " di=" + deviceIndex +
                ", pUnits=" + pUnits +
                ", cUnits=" + cUnits +
                ", pinx=" + pIndex +
                ", cinx=" + cIndex +
                ", cnst: "
        );
        for (int i = 0; i < constants.length; i++) {
            str.append(constants[i]);
            str.append(" ");
        }
        return str.toString();
    }

    // used by multifunction transforms
    int common_transform_num_const_c(int common_transform) {
        switch(common_transform) {
            case (0):
                return 0;
            case (2):
                return 3;
            case (4):
                return 2;
            case (6):
                return 2;
            case (8):
                return 4;
            case (10):
                return 3;
            case (12):
                return 5;
            case (14):
                return 6;
            case (16):
                return 4;
            case (18):
                return 6;
            case (20):
                return 3;
            case (22):
                return 2;
            case (24):
                return 6;
            case (26):
                return 6;
            case (28):
                return 4;
            case (30):
                return 6;
            case (32):
                return 4;
            case (34):
                return 4;
            case (36):
                return 3;
            case (38):
                return 6;
            case (40):
                return 6;
            case (42):
                return 6;
            case (44):
                return 5;
            case (46):
                return 6;
            case (48):
                return 3;
            case (50):
                return 2;
            case (52):
                return 5;
            case (54):
                return 6;
            case (56):
                return 3;
            case (58):
                return 3;
            case (60):
                return 3;
            case (62):
                return 3;
            case (64):
                return 1;
            case (66):
                return 4;
            case (68):
                return 6;
            case (70):
                return 6;
            case (72):
                return 6;
            case (74):
                return 6;
            case (76):
                return 6;
            case (78):
                return 4;
            case (80):
                return 0;
            case (82):
                return 4;
            case (84):
                return 6;
            case (86):
                return 6;
            case (88):
                return 6;
            case (90):
                return 3;
            case (201):
                return 8;
            default:
                return -1;
        }
    }

    // converts raw data to common units
    public double pdudcu(int par) throws AcnetException
    {
        // pdudpu sign-extends the raw value and applies the primary transform; pdpucu then applies
        // the common transform. For example, with a 2-byte length, primary 0, common 2 and
        // constants {2, 1, 0}, raw 3200 gives 1.0 primary and 2.0 common.
        double cv, pv;
        cv = pv = 0.0;

        if(bugs) System.out.println(this);
        pv = pdudpu(par);
        cv = pdpucu(pv);
        return cv;
    }

    // scales a raw value to common units
    public Object scale(int par) throws AcnetException {
        return new Double(pdudcu(par));
    }

    // scales raw bytes to common units
    @Override
    public Object scale(byte[] par, int start, int len) throws AcnetException {
        // OpenAccessClientData assembles the len bytes at start into one int, and that int is
        // scaled exactly as in scale(int).
        int i = OpenAccessClientData.getRawInt(par, start, len);
        return new Double(pdudcu(i));
    }

    // translates raw data that uses alternate scaling to a string;
    // otherwise scales it to common units
    public Object scaleRaw(byte[] raw, int start, int len) throws AcnetException {
        // String-scaled devices must be caught here, because pdudpu throws "Alternate Scaling
        // Required" for primary index 68. The return type is therefore a String for those devices
        // and a Double for the rest.
        if(pIndex == 68)
            return alternateScaleObject(raw, start, len, deviceIndex, propertyIndex);
        else
            return scale(raw, start, len);
    }

    /**
     * Makes the same primary-index-68 test as usesAlternateScaling, but reads a lookup record
     * directly without building a scaling object. A property that is neither reading nor setting,
     * or that has no scaling block, gives false.
     */
    public static boolean usesStringScaling(Lookup_v2.DeviceInfo dinfo, Property p) {
        if(p == Property.READING && dinfo.reading != null && dinfo.reading.scaling != null) {
            return dinfo.reading.scaling.primary.index == 68;
        }
        if(p == Property.SETTING && dinfo.setting != null && dinfo.setting.scaling != null) {
            return dinfo.setting.scaling.primary.index == 68;
        }
        return false;
    }

    // returns true if this scaling object uses alternate (i.e., string) scaling
    public boolean usesAlternateScaling() {
        return pIndex == 68;
    }

    /**
     * The cast holds because alternateScaleObject returns a String, or null when error-text lookup
     * fails, on every path that doesn't throw.
     */
    public String rawToString(byte[] raw, int start, int len) throws AcnetException {
        if(usesAlternateScaling())
            return (String) alternateScaleObject(raw, start, len, deviceIndex, propertyIndex);
        else
            throw new AcnetException(-5106);
    }

    // translates raw data using alternate (string) scaling, whose format
    // depends on information in the PDB
    public Object alternateScaleObject(
        byte[]  par,
        int     offset,
        int     dataLength,
        int     di,
        int     pi
    ) throws AcnetException {
        // Turns raw bytes into text. Common index 84 goes to time-of-day formatting; otherwise the
        // common index must be 60, and constants[0] picks the format, constants[1] limits the
        // ASCII length and constants[2] sets the byte order. The di and pi arguments are used only
        // for enumerated-string lookups and error messages, while the constants come from this
        // object.
        long                           secs_since1970;
        StringBuffer                   sbuf;
        Date                           d;
        int                            transform;
        int                            temp = 0, i;
        String                         s = null;

        if(cIndex == 84) {
            return new String(alternateScaleObject_2(par, offset, dataLength, di, pi));
        }

        if(cIndex != 60)
            throw new AcnetException(-5106);

        // The double constant is truncated to int, so a stored 12.0 selects the enumerated-string
        // case.
        transform = (int) constants[0];	 	// required character string transform

        // string and node name transforms read the bytes directly
        if(transform != 15 && transform != 8) {

            // Every format except ASCII (8) and node name (15) first assembles the bytes into one
            // int and then optionally reorders it. Those two read par byte by byte and interpret
            // constants[2] themselves as a pair-swap flag.
            temp = OpenAccessClientData.getRawInt(par, offset, dataLength);

            /* Byte Swapping Section */
            switch ((int) constants[2]) {
                case 0:		// no swapping
                    break;

                case 1:		// ABCD to BADC
                    // With 0x11223344, the BADC order gives 0x22114433, and the CDAB order below
                    // gives 0x33441122.
                    temp = swapABCDtoBADC(temp);
                    break;

                case 2:		// ABCD to CDAB
                    temp = swapABCDtoCDAB(temp);
                    break;

                default:
                    throw new AcnetException("Alternate Scaling Failed: c0=" + transform + ",c2=" + ((int) constants[2])+" not implemented");
            }
        }

        switch (transform) {
        // Prints the low 16 bits in lowercase hex without leading zeros, so a raw 0x0000001A
        // prints as "1a".
        case 2:	    // word in hex format
            if(dataLength < 2)
                throw new AcnetException("Alternate Scaling Failed c0=2,dataLength < 2");
            s = new String(Integer.toHexString(temp & 0xFFFF));
            break;

        case 3:	    // long word in hex format
            if(dataLength < 4)
                throw new AcnetException("Alternate Scaling Failed c0=3,dataLength < 4");
            // Uses all 32 bits, so a negative raw value prints as eight hex digits, for example
            // ffffffff for -1.
            s = new String(Integer.toHexString(temp));
            break;

        case 8:         // ASCII String
            // A positive constants[1] is the largest accepted byte count, while zero or a negative
            // value means no limit; constants[2] must be 0 or 1.
            if(((int) constants[1] > 0 && dataLength > ((int) constants[1])) ||
                ((int) constants[2] >= 2) || ((int) constants[2] < 0))
                throw new AcnetException("Alternate Scaling Failed c0=8,dataLength > c1 or bad c2");

            sbuf = new StringBuffer(dataLength);
            // With pair swapping, the bytes 'B','A','D','C' give "ABCD", an odd final byte is
            // appended as is, and zero bytes don't stop the copy. Without swapping, the copy stops
            // at the first zero byte.
            if((int) constants[2] == 1) {
                for(i = 0; i < dataLength - 1; i += 2) {
                    sbuf.append((char)(par[offset + i + 1]));
                    sbuf.append((char)(par[offset + i]));
                }

                if(dataLength % 2 == 1) // odd # of bytes returned
                    sbuf.append((char) par[offset + dataLength - 1]);
            } else {
                for(i = 0; i < dataLength; i++) {
                    if(par[offset + i] == 0)
                        break;
                    sbuf.append((char) par[offset + i]);
                }
            }
            s = new String(sbuf);
            break;

        case 12:            // enumerated string
        {
            // The whole assembled and reordered int is the lookup key, and a missing entry is an
            // error, not an empty string.
            if(dataLength < 4)
                throw new AcnetException("Alternate Scaling Failed c0=12,dataLength < 4");

            if((s = EnumeratedStrings.getEnumeratedString(di, pi, temp)) != null)
                return s;

            throw new AcnetException("Alternate Scaling Failed, no EnumeratedString, "+"di: "+ di + ", pi: " + pi + ", rdng: "+temp);
        }
        case 15:            // ACNET node name
            if(dataLength < 2 || ((int) constants[2]) >= 2 || ((int) constants[2]) < 0)
                throw new AcnetException("Alternate Scaling Failed c0=15,dataLength <2 or bad c2");

            short more, less;

            // constants[2] set to 1 takes the second byte as the high one ("more"), and 0 takes
            // the first. Both bytes are masked to 0..255 before the table lookup.
            if((int) constants[2] == 1) {
                more = (short) ((int) par[offset + 1] & 0xFF);
                less = (short) ((int) par[offset] & 0xFF);
            } else {
                more = (short) ((int) par[offset] & 0xFF);
                less = (short) ((int) par[offset + 1] & 0xFF);
            }
            s = new String(AcnetNodeTables.getAcnetName(less, more));
            break;

        case 17:	 	// device name
        	if(dataLength < 4)
        		throw new AcnetException("Alternate Scaling Failed c0=17,dataLength < 4");
            // The assembled int is a device index; an unknown index yields an empty string, not an
            // exception.
            s = DeviceNameIndex.deviceIndexToName(temp);
            if(s == null)
            	s = "";
            break;

        case 21:            // error code as text
        	if(dataLength < 2)
        		throw new AcnetException("Alternate Scaling Failed c0=21,dataLength < 2");
        	// A database failure while looking up the text is only printed, so s stays null and
        	// null is returned to the caller.
        	try {
                s = new String(AcnetError.errorCodeToText(temp));
        	} catch(SQLException e) {
                System.out.println("SQL error text read exception:");
                e.printStackTrace();
        	}
            break;

        case 22:            // numeric error code
        	if(dataLength < 2)
        		throw new AcnetException("Alternate Scaling Failed c0=22, dataLength < 2");
            s = new String(AcnetError.errorCodeToNumericText(temp));
            break;

        case 29:            // absolute time in DD-MMM-YYYY hh:mm:ss
            if(dataLength < 4)
                throw new AcnetException("Alternate Scaling Failed c0=29,dataLength < 4");

            // add two years of seconds and adjust to system time
            secs_since1970 = (((long)(temp & 0x0FFFFFFFF)) + 2 * 365 * 24 * 60 * 60L) * 1000 -
                    Calendar.getInstance().get(Calendar.ZONE_OFFSET);

            d = new Date(secs_since1970);
            String dateString = new String(d.toString());

            // Rearranges the fixed fields of Date.toString ("EEE MMM dd HH:mm:ss zzz yyyy"). Day,
            // month, year and " hh:mm:ss" are taken by position, so the year slice matches a
            // three-letter zone such as UTC.
            s = new String(dateString.substring(8, 10) + "-" +
                    dateString.substring(4, 7) + "-" +
                    dateString.substring(24, 28) + dateString.substring(10, 19));
            break;

        case 280:
            if(dataLength < 4)
                throw new AcnetException("Alternate Scaling Failed c0=280,dataLength<4");

            // Plain unsigned seconds since 1970, printed in local time with no offset adjustment;
            // raw 0 prints 01-Jan-1970 00:00:00 when the default zone is UTC.
            secs_since1970 = (long) temp & 0x0FFFFFFFF;
            secs_since1970 *= 1000; // convert to millisecs
            d = new Date(secs_since1970);
            String dateStr = new String(d.toString());
            s = new String(dateStr.substring(8, 10) + "-" +
                    dateStr.substring(4, 7) + "-" +
                    dateStr.substring(24, 28) + dateStr.substring(10, 19));
            break;

        case 347:	 	// ip-address
            if (dataLength < 4)
                throw new AcnetException("Alternate Scaling Failed c0=347,dataLength < 4");

            sbuf = new StringBuffer(15);
            for (i = 0; i < 4; i++) {
                sbuf.append(Integer.toString(temp & 0xFF));
                if (i < 3)
                    sbuf.append('.');
                temp = temp >> 8;
            }
            s = new String(sbuf);
            break;

        case 669:	 	// clock event number in hex
            if(dataLength < 4)
                throw new AcnetException("Alternate Scaling Failed c0=3,dataLength < 4");

             // A number whose event name is "Undefined" is rejected. Otherwise the low 16 bits are
             // printed in uppercase hex, so 0x0F prints "F".
             if (ClockEvent.clockEventNumberToName(temp).compareTo("Undefined") == 0)
                throw new AcnetException("Alternate Scaling Failed no such Clock Event");
            s = new String(Integer.toHexString(temp & 0xFFFF).toUpperCase());
            break;

        case 288:           // enumerated string
            // The three enumerated formats differ only in the raw size they accept: at least 4
            // bytes for 12, exactly 1 for 288 and exactly 2 for 289.
            if(dataLength != 1)
                throw new AcnetException("Alternate Scaling Failed c0=12,dataLength != 1");

            if((s = EnumeratedStrings.getEnumeratedString(di, pi, temp)) != null)
                return s;

            throw new AcnetException("Alternate Scaling Failed, no EnumeratedString, "+
                    "di: "+ di + ", pi: " + pi + ", rdng: "+temp);

        case 289:           // enumerated string
            if(dataLength != 2)
                throw new AcnetException("Alternate Scaling Failed c0=12,dataLength != 2");

            if((s = EnumeratedStrings.getEnumeratedString(di, pi, temp)) != null)
                return s;

            throw new AcnetException("Alternate Scaling Failed, no EnumeratedString, "+
                    "di: "+ di + ", pi: " + pi + ", rdng: "+temp);

        default:
            throw new AcnetException("Alternate Scaling Failed, "+ transform + " not implemented");
        }

        return s;
    }

    // time of day (hh:mm:ss) formatting for common transform 84
    private String alternateScaleObject_2(byte[] par, int offset, int dataLength, int di, int pi) throws AcnetException {
        // Supports only constants[0] = 472. The raw value goes through this object's primary
        // transform, and p = c3 · primary / c4 + c5 is read as hours and printed as hh:mm:ss. For
        // example, c3 = c4 = 1, c5 = 0 and primary 12.5 give 45,000 seconds and "12:30:00".
        String       s;
        int          secs, temp;
        double       p, c3, c4, c5;
        StringBuffer sbuf;

        int transform = (int) constants[0];
        temp = OpenAccessClientData.getRawInt(par, offset, dataLength);

        switch (transform) {
        case 472:
            if (dataLength < 2)
                throw new AcnetException("Alternate Scaling Failed c0=472,dataLength<2");

            c3 = constants[3];
            c4 = constants[4];
            c5 = constants[5];

            if (c4 == 0.0)
                throw new AcnetException("Alternate Scaling Failed c0=472, c4 = 0.0");

            p = (c3 * pdudpu(temp)) / c4 + c5;

            // Values outside [0, 24) print as eight asterisks. A p within half a second of 24
            // still rounds to 86,400 seconds and prints 24:00:00.
            if ((p < 0.0) || (p >= 24.0))
                s = new String("********");
            else {
                sbuf = new StringBuffer(8);
                // Adding 0.5 before truncating rounds to the nearest whole second.
                secs = (int)((p * 3600.0) + 0.5);

                int hours = secs / 3600;
                int minutes = (secs % 3600) / 60;
                int seconds = secs % 60;

                if (hours < 10) {
                    sbuf.append("0" + hours + ":");
                }
                else {
                    sbuf.append(hours + ":");
                }

                if (minutes < 10) {
                    sbuf.append("0" + minutes + ":");
                }
                else {
                    sbuf.append(minutes + ":");
                }

                if (seconds < 10) {
                    sbuf.append("0" + seconds);
                }
                else {
                    sbuf.append(seconds);
                }

                s = new String(sbuf.toString());
            }

            break;
        default:
            throw new AcnetException("Alternate Scaling Failed, "+ transform + " not implemented");
        }

        return s;
    }

    @Override
    public GenericRMITransferValue scaleToGenericRMITransferValue(byte[] raw, int offset, int len) throws AcnetException {
        // Goes through scale, not scaleRaw, so a device with primary index 68 fails here with
        // "Alternate Scaling Required".
        return new GenericRMITransferValueDouble((Double) scale(raw, offset, len));
    }

    @Override
    public String   getLabel() {
        // Both label methods report the common units, because scaled values are produced in common
        // units.
        return getCommonUnits() ;
    }

    @Override
    public String[] getLabels() {
        return new String[] { getCommonUnits() } ;
    }

    // converts raw data to primary units
    public double pdudpu(int par) throws AcnetException {
        // Sign-extends the raw int to scalingLength and applies primary transform pIndex. Most
        // cases read the extended value, but some (54, 56, 58, 72) read par directly. Transforms
        // with a fixed width reject other lengths, and some reject bit patterns they treat as
        // corrupt.
        double d = 0.0;
        int    value;

        // sign-extend the raw data to the scaling length
        switch (this.scalingLength) {
        case 1:
            // Keeps the low byte as signed, so 0xFF becomes -1; a 2-byte length likewise turns
            // 0xFFFF into -1.
            value = (byte)(par & 0xFF);
            break;

        case 2:
            value = (short)(par & 0xFFFF);
            break;

        case 4:
            value = par;
            break;

        default:
            throw new AcnetException("Invalid scaling length field");
        }

        switch (pIndex) {
        case 0:
            // Scales signed counts to a voltage-like range, so raw 3200 gives 1.0 and raw 32000
            // gives 10.0.
            d = value / 3200.0;
            break;

        case 2:
            d = value / 3276.8;
            break;

        case 4:
            d = value / 6553.6;
            break;

        case 6:
            d = value / 13107.2;
            break;

        case 8:
            // Shifts signed 16-bit data to offset form: -32768 gives 0.0 and 32767 gives 65535.0.
            d = value + 32768.0;
            break;

        case 10:
            d = value;
            break;

        case 12:
            d = value / 320.0;
            break;

        /* 10-bit mantissa with a decimal exponent in bits 10..12 */
        case 14:
        {
            // With 0x0C7B the mantissa is 0x07B = 123 and the exponent is 3, giving 123000; bits
            // above 12 are ignored.
            double mantissa = value & 0x3FF;
            int exponent = (value & 0x1C00) >> 10;
            for (int i = 0; i < exponent; i++)
                mantissa *= 10.0;
            d = mantissa;
            break;
        }

        case 16: // IEEE-754
            d = Float.intBitsToFloat(value);
            break;

        case 18:
            d = value * 0.0010406;
            break;

        case 20:
            // Reinterprets the raw value as unsigned: a 1-byte 0xFF gives 255 and a 2-byte 0xFFFF
            // gives 65535.
            d = value;
            if (d < 0)
                if (this.scalingLength != 1)
                    d += 65536.0;
                else
                    d += 256.0;
            break;

        case 22: // DEC Float: swap the words, then divide by 4
            // Matches decFloatToDouble, but divides in float precision before widening to double.
            d = Float.intBitsToFloat((value & 0xFFFF0000) >> 16 & 0xFFFF | (value & 0xFFFF) << 16 & 0xFFFF0000) / 4.0F;
            break;

        case 24:
            // Same word swap as transform 22, without the division by 4.
            d = Float.intBitsToFloat((value & 0xFFFF0000) >> 16 & 0xFFFF | (value & 0xFFFF) << 16 & 0xFFFF0000);
            break;

        case 26:
            // Uses the high byte of the low word; a byte of 0 gives -0.310269935.
            d = ((value >> 8) & 0xFF) / 82.1865 - 0.310269935;
            break;

        case 28:
            // Swaps the 16-bit words of the integer, so 0x00010002 becomes 0x00020001, which is
            // 131073.
            d = (value >> 16) & 0xFFFF | value << 16;
            break;

        case 30:
            // Transforms 30 to 36 each pick one byte: 30 takes the low byte as signed, 32 the
            // second byte as signed, 34 the low byte as unsigned and 36 the second byte as
            // unsigned.
            d = (byte) value;
            break;

        case 32:
            d = (byte)(value >> 8);
            break;

        case 34:
            d = value & 0xFF;
            break;

        case 36:
            d = (value >> 8) & 0xFF;
            break;

        case 38:
            // Same scaling as transform 26, but applied to the low byte.
            d = (value & 0xFF) / 82.1865 - 0.310269935;
            break;

        case 40:
            d = value / 256.0;
            break;

        case 42:
            // Takes the low 16 bits as unsigned, so 0xFFFF gives just under 10.0.
            d = (value & 0xFFFF) / 6553.6;
            break;

        /* 7 BCD digits */
        case 44:
        {
            double result = 0.0;
            // Each pass shifts the next nibble into the top position, so the seven nibbles below
            // the top one are read as decimal digits, most significant first; 0x01234567 gives
            // 1234567.
            for (int i = 0; i < 7; i++) {
                value <<= 4;
                result = result * 10.0 + ((value >> 28) & 0xF);
            }
            d = result;
            break;
        }

        case 46:
        {
            long unsigned;
            // Reinterprets the int as unsigned 32-bit, so -1 gives 4294967295.
            if (value >= 0)
                unsigned = value;
            else
                unsigned = value + 4294967296L;
            d = unsigned;
            break;
        }

        case 48:
            d = Float.intBitsToFloat(value) / 0.036;
            break;

        case 50:
            // The float is clamped to [-10.24, 10.235] rather than rejected.
            d = Float.intBitsToFloat(value);
            if(d < -10.24)
                d = -10.24;
            if(d > 10.235)
                d = 10.235;
            break;

        case 52:
            // Reverses the byte order for 2- and 4-byte data, so a 2-byte 0x3412 gives 0x1234 =
            // 4660. A 1-byte length leaves d at 0.
            if(this.scalingLength == 2)
                d = (short)(((value & 0xFF00) >> 8 & 0x00FF) | (value << 8 & 0xFF00));
            else if(this.scalingLength == 4)
                d = (value << 24 & 0xFF000000) |
                        ((value & 0x0000FF00) << 8 & 0x00FF0000) |
                        ((value & 0x00FF0000) >> 8 & 0x0000FF00) |
                        ((value & 0xFF000000) >> 24 & 0x000000FF);
            break;

        case 54:
            // Accepts only 2-byte data with bit 15 clear, mapping 0..32767 onto about 4.0..20.0.
            if (this.scalingLength == 2 && ((short) par & 0x8000) == 0)
                d = value * 0.0004882961516 + 4.0;
            else
                throw new AcnetException("Corrupt data");
            break;

        case 56:
            if (this.scalingLength != 2)
                throw new AcnetException("PDB data length error - must be two byte quantity.");
            // Offset binary: 0x8000 gives 0.0, 0x0000 gives -10.0 and 0xFFFF gives about 9.9997.
            d = ((long)(par & 0x0000FFFF) - 32768.0) / 3276.8;
            break;

        case 58:
            // Uses par without sign extension, so a 2-byte 0x0100 gives 1.0.
            d = (long) par / 256.0;
            break;

        case 60:
            d = 500.0 * Float.intBitsToFloat(value);
            break;

        case 62:
            d = value / 6400.0;
            break;

        case 64:
            // Treats the raw value as a signed fraction of full scale for its width, so a 2-byte
            // 0x4000 gives 0.5 and every result lies in [-1, 1).
            if (this.scalingLength == 1)
                d = value / 128.0;
            else if (this.scalingLength == 2)
                d = value / 32768.0;
            else
                d = value / 2147483648.0;
            break;

        case 66:
            if (this.scalingLength != 2)
                throw new AcnetException("PDB data length error - must be two byte quantity.");
            // Zero and negative counts are rejected before scaling.
            if (value <= 0.0)
                throw new AcnetException("Corrupt data");
            d = value / 3200.0;
            break;

        case 68:
            // Primary 68 carries string data, which only alternateScaleObject can interpret.
            throw new AcnetException("Alternate Scaling Required");

        case 70:
            d = value / 1000.0;
            break;

        case 72:
            if (this.scalingLength != 2)
                throw new AcnetException("PDB data length error - must be two byte quantity.");
            // Offset binary like transform 56 with a divisor of 3200, so 0x8000 gives 0.0 and
            // 0xFFFF gives about 10.24.
            d = ((long)(par & 0x0000FFFF) - 32768.0) / 3200.0;
            break;

        case 74:
            if (this.scalingLength != 2)
                throw new AcnetException("PDB data length error.");
            d = value * 0.00064088;
            break;

        case 76:
        {
            if (this.scalingLength != 4)
                throw new AcnetException("PDB data length error.");

            // Swaps the words first and then reads the result as unsigned 32-bit.
            int wordvalue = ((value & 0xFFFF0000) >> 16 & 0xFFFF) | ((value & 0x0000FFFF) << 16 & 0xFFFF0000);
            long unsigned;
            if (wordvalue >= 0)
                unsigned = wordvalue;
            else
                unsigned = wordvalue + 4294967296L;
            d = unsigned;
            break;
        }

        case 78:
            // Transforms 78 and 80 read a float and clamp it to [0, 5] and [0, 10] respectively.
            d = Float.intBitsToFloat(value);
            if(d < 0)
                d = 0;
            if(d > 5.0)
                d = 5.0;
            break;

        case 80:
            d = Float.intBitsToFloat(value);
            if(d < 0)
                d = 0;
            if(d > 10.0)
                d = 10.0;
            break;

        case 82:
            if (this.scalingLength != 2)
                throw new AcnetException("PDB data length error - must be two byte quantity.");
            // Only 12-bit values are valid; 0x0FFF gives 4095 / 409.5 = 10.0.
            if ((value & 0x0000F000) != 0)
                throw new AcnetException("Corrupted input data ");
            d = value / 409.5;
            break;

        case 84: // byte-swapped IEEE float
            if (this.scalingLength != 4)
                throw new AcnetException("PDB data length error - must be two byte quantity.");

            // Reverses all four bytes before reading them as an IEEE float.
            d = Float.intBitsToFloat(((value & 0xFF000000) >> 24 & 0x000000FF) |
                    ((value & 0x00FF0000) >> 8 & 0x0000FF00) |
                    ((value & 0x0000FF00) << 8 & 0x00FF0000) |
                    ((value & 0x000000FF) << 24 & 0xFF000000));
            break;

        default:
            throw new AcnetException("Primary transform "+ pIndex + " not found.");
        }

        return d;
    }

    // converts primary units to common units
    public double pu2cu(
        double f,
        int cIndex,
        double[] constants,
        int numConstants
    ) throws AcnetException
    {
        // Applies common transform cIndex to the primary value f. The count checked is
        // numConstants, not constants.length: pdpucu passes the object's array with its length,
        // and mfc_transform passes a table row with the count from common_transform_num_const_c.
        // Each case first checks that it has enough constants, then rejects the zero divisors it
        // can detect. The names C1, C2 and so on in the messages refer to constants[0],
        // constants[1] and onward.
        final double LN10 = 2.302585092994046;

        double d, a;
        d = a = 0.0;

        switch (cIndex) {
        case 0:
            d = f;
            break;

        case 2:
            if (numConstants < 3)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // Linear: with {2, 1, 0}, f = 1.5 gives 3.0, and cu2pu reverses the same formula.
            if (constants[1] != 0.0)
                d = constants[0] * f / constants[1] + constants[2];
            else
                throw new AcnetException("Invalid constant C2 in PDB.");
            break;

        case 4:
            if (numConstants < 2)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            if (constants[1] != 0.0)
                d = (f - constants[0]) / constants[1];
            else
                throw new AcnetException("Invalid constant C2 in PDB.");
            break;

        case 6:
            if (numConstants < 2)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            if (constants[1] != 0.0)
                d = constants[0] * f / constants[1];
            else
                throw new AcnetException("Invalid constant C2 in PDB.");
            break;

        case 8:
            if (numConstants < 4)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // Rational form c3 + c0·f / (c2 + c1·f), rejected when the denominator is exactly
            // zero.
            a = constants[2] + constants[1] * f;
            if (a != 0.0)
                d = constants[3] + constants[0] * f / a;
            else
                throw new AcnetException("Scaling failure due to divide by zero operation.");
            break;

        case 10:
            if (numConstants < 3)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            a = constants[0] * f;
            if (a != 0.0)
                d = constants[2] + constants[1] / a;
            else
                throw new AcnetException("Scaling failure due to divide by zero.");
            break;

        case 12:
            if (numConstants < 5)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            d = 0.0;
            // Horner evaluation with constants[0] as the highest coefficient, giving c0·f⁴ + c1·f³
            // + c2·f² + c3·f + c4; {0, 0, 1, 0, 0} with f = 3 gives 9. cu2pu's quadratic shortcut
            // relies on this ordering.
            for (int i = 0; i < 5; i++)
                d = constants[i] + d * f;
            break;

        case 14:
            if (numConstants < 6)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            d = 0.0;
            for (int i = 0; i < 5; i++)
                d = constants[i] + d * f;

            // The same quartic as transform 12, exponentiated, with constants[5] subtracted
            // afterwards.
            d = Math.exp(d) - constants[5];
            break;

        case 16:
            if (numConstants < 4)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            if ((constants[0] == 0.0) || (constants[2] == 0.0))
                throw new AcnetException("Zero C1, C3 constants in PDB are invalid.");

            // Sum of two exponential decays with time constants constants[0] and constants[2],
            // which must be nonzero.
            d = constants[1] * Math.exp(-f / constants[0]) + constants[3] * Math.exp(-f / constants[2]);
            break;

        case 18:
            if (numConstants < 6)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // Sum of two shifted exponentials, each with its own offset, rate and amplitude.
            d = constants[2] * Math.exp(constants[1] * (f + constants[0]))
                     + constants[5] * Math.exp(constants[4] * (f + constants[3]));
            break;

        case 20:
            if (numConstants < 3)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // Works on log10 f; the argument isn't checked, so a non-positive f produces NaN or
            // infinity instead of an exception.
            a = Math.pow(constants[0] * (Math.log(f) / Math.log(10.0)) + constants[1], 2.0);
            if (a != 0.0)
                d = Math.log(f) / Math.log(10.0) / a + constants[2];
            else
                throw new AcnetException("Divide by zero scaling failure.");
            break;

        case 22:
            if (numConstants < 2)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // Power of ten scaled by constants[1], with constants[0] as the divisor of the
            // exponent.
            if (constants[0] != 0.0)
                d = constants[1] * Math.pow(10.0, f / constants[0]);
            else
                throw new AcnetException("Zero C1 constant in PDB is invalid.");
            break;

        case 24:
            if (numConstants < 6)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // Piecewise at constants[0]: linear below the breakpoint, exponential at or above it.
            if (f < constants[0])
                d = constants[1] * (constants[2] * f + constants[3]);
            else
                d = constants[1] * Math.exp(constants[4] * f + constants[5]);
            break;

        // Constants need to be in rev order
        case 26:
            if (numConstants < 6)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            d = 0.0;
            // Six-coefficient Horner with constants[0] highest, so this is a degree-5 polynomial.
            for (int i = 0; i < 6; i++)
                d = constants[i] + d * f;
            break;

        case 28:
            if (numConstants < 4)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            a = constants[1] + constants[0] * f;
            if (a != 0.0)
                d = constants[2] / a + constants[3];
            else
                throw new AcnetException("Divide by zero. Scaling failed.");
            break;

        case 30:
            if (numConstants < 6)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // Below constants[0] the result is the constant constants[5]; at or above it, a cubic
            // with coefficients in constants[1..4].
            if (f < constants[0])
                d = constants[5];
            else
                d = constants[4] + constants[3] * f + constants[2] * Math.pow(f, 2.0) + constants[1] * Math.pow(f, 3.0);
            break;

        case 32:
            if (numConstants < 4)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // Natural log with no guard, so an argument at or below zero gives NaN or -Infinity.
            d = constants[1] * Math.log(constants[0] * f + constants[3]) + constants[2];
            break;

        case 34:
            if (numConstants < 4)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            a = constants[3] + constants[2] * f;
            if (a != 0.0)
                d = (constants[1] + constants[0] * f) / a;
            else
                throw new AcnetException("Divide by zero. Scaling failed.");
            break;

        case 36:
            if (numConstants < 3)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // The square root needs f + constants[0] ≥ 0; a negative value is rejected.
            a = f + constants[0];
            if (a >= 0.0)
                d = constants[1] * Math.sqrt(a) + constants[2];
            else
                throw new AcnetException("Divide by zero. Scaling failed.");
            break;

        case 38:
            if (numConstants < 6)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // Above constants[5] the result is 10 raised to a sum of terms, with the e^f term
            // included only when constants[2] is nonzero. At or below constants[5] it is fixed at
            // 760000.0, and cu2pu maps that value back to constants[5].
            if (f > constants[5]) {
                if (f == 0.0)
                    throw new AcnetException("Scaling failed.");

                if (constants[2] != 0.0)
                    a = constants[0] + constants[1] * f + constants[2] * Math.exp(f) + constants[3] / f
                            + constants[4] / Math.pow(f, 2.0);
                else
                    a = constants[0] + constants[1] * f + constants[3] / f + constants[4] / Math.pow(f, 2.0);

                d = Math.pow(10.0, a);
            } else
                d = 760000.0;
            break;

        case 40:
            if (numConstants < 6)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // Same formula as transform 2, but six constants are required.
            if (constants[1] != 0.0)
                d = constants[0] * f / constants[1] + constants[2];
            else
                throw new AcnetException("Zero C1 constant in PDB is invalid.");
            break;

        case 42:
            if (numConstants < 6)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // Transforms 42 to 54 are piecewise at constants[0], choosing a different polynomial
            // or exponential form on each side.
            if (f < constants[0])
                d = constants[1] * Math.pow(f, 2.0) + constants[2] * f + constants[3];
            else
                d = constants[1] * Math.exp(constants[4] * f + constants[5]);
            break;

        case 44:
            if (numConstants < 5)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            if (f < constants[0])
                d = constants[1] * Math.exp(constants[2] * f);
            else
                d = constants[3] * Math.exp(constants[4] * f);
            break;

        case 46:
            if (numConstants < 6)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            if (f < constants[0])
                d = constants[1] * Math.exp(constants[2] * Math.pow(f, 2.0) + constants[3] * f);
            else
                d = constants[4] * Math.exp(constants[5] * f);
            break;

        case 48:
            if (numConstants < 3)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // Requires f ≠ 0 for 1.0 / f; zero yields an infinite power instead of an exception.
            d = constants[0] * Math.pow(constants[1], 1.0 / f) * Math.pow(f, constants[2]);
            break;

        case 50:
            if (numConstants < 2)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // acos returns NaN when |f / constants[1]| exceeds 1.
            d = constants[0] * Math.acos(f / constants[1]);
            break;

        case 52:
            if (numConstants < 5)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            if (f < constants[0])
                d = Math.exp(constants[1] * f + constants[2]);
            else
                d = Math.exp(constants[3] * f + constants[4]);
            break;

        case 54:
            if (numConstants < 6)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            if (f < constants[0])
                d = Math.exp(constants[1] * Math.pow(f, 2.0) + constants[2] * f + constants[3]);
            else
                d = Math.exp(constants[4] * f + constants[5]);
            break;

        // linear interpolation table
        case 56:
            if (numConstants < 3)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // constants[0] is the interpolation table number; constants[1] and constants[2] are
            // optional primary limits, with both zero meaning the table's own range. Transform 56
            // interpolates linearly and 58 in log10 of the common values.
            d = interpolate_table((int) constants[0], new double[] { constants[1], constants[2] }, 0, f);
            break;

        // logarithmic interpolation table
        case 58:
            if (numConstants < 3)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            d = interpolate_table((int) constants[0], new double[] { constants[1], constants[2] }, 1, f);
            break;

        case 60:
            // Common 60 and 84 are string formats that only alternateScaleObject handles.
            throw new AcnetException("Alternate Scaling Required");

        case 62:
            if (numConstants < 3)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            if (constants[0] == 0.0)
                throw new AcnetException("Zero C1 constant in PDB is invalid.");

            d = constants[1] * (constants[2] + Math.pow(10.0, f / constants[0]));
            break;

        case 64:
            if (numConstants < 1)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // constants[0] picks one of two fixed fifth-degree curves, each split at its own
            // breakpoint; any other value is rejected. cu2pu's case 64 searches primary values
            // between -1.75489 and 5.05 on the same curves.
            switch ((int) constants[0]) {
            case 0:
                if (f <= 4.825)
                    d = 77.4 + 13.463 * f - 8.2465 * Math.pow(f, 2.0) + 3.6896 * Math.pow(f, 3.0)
                            - 0.7824 * Math.pow(f, 4.0) + 0.0608 * Math.pow(f, 5.0);
                else
                    d = -0.5451 - 428.2927 * f - 210274.8806 * Math.pow(f, 2.0)
                            + 129913.0267 * Math.pow(f, 3.0) - 26741.8467 * Math.pow(f, 4.0)
                            + 1834.8285 * Math.pow(f, 5.0);
                break;

            case 1:
                if (f <= 0.9148)
                    d = 4.2 + 1.443 * f - 0.40755 * Math.pow(f, 2.0) + 0.3005 * Math.pow(f, 3.0)
                            - 1.5166 * Math.pow(f, 4.0) + 1.3716 * Math.pow(f, 5.0);
                else
                    d = 4.271 + 2.89 * f - 4.11 * Math.pow(f, 2.0) + 3.27 * Math.pow(f, 3.0)
                            - 1.26 * Math.pow(f, 4.0) + 0.202 * Math.pow(f, 5.0);
                break;

            default:
                throw new AcnetException("Invalid value for constant C1 in PDB.");
            }
            break;

        case 66:
            if (numConstants < 4)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // Base-2 exponential with offset constants[2] inside and constants[3] outside.
            d = constants[0] * Math.pow(2.0, constants[1] * (f + constants[2])) + constants[3];
            break;

        case 68:
            if (numConstants < 6)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // When constants[0] is nonzero and the log argument is at or below zero, the result is
            // 0.0 instead of NaN.
            if (constants[0] != 0.0 && constants[0] * f + constants[3] <= 0.0)
                d = 0.0;
            else
                d = constants[5] * Math.pow(constants[1] * Math.log(constants[0] * f + constants[3]) + constants[2] * f,
                        constants[4]);
            break;

        case 70:
            if (numConstants < 6)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // Three exponential decays plus a fixed 4.0; the divisors aren't checked.
            d = constants[0] * Math.exp(-f / constants[1]) + constants[2] * Math.exp(-f / constants[3]) +
                constants[4] * Math.exp(-f / constants[5]) + 4.0;
            break;

        case 72:
            if (numConstants < 6)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // 10 raised to a cubic in log10 f, scaled by constants[0] and offset by constants[5].
            d = constants[0] * Math.pow(10.0, constants[1] +
                constants[2] * Math.log(f) / LN10 +
                constants[3] * Math.pow(Math.log(f) / LN10, 2.0) +
                constants[4] * Math.pow(Math.log(f) / LN10, 3.0)) +
                constants[5];
            break;

        case 74:
            if (numConstants < 6)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // Ratio of two quadratics; cu2pu inverts it by solving a single quadratic.
            d = (constants[0] + constants[1] * f + constants[2] * f * f) /
                (constants[3] + constants[4] * f + constants[5] * f * f);
            break;

        case 76:
            if (numConstants < 6)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // Power law below constants[0], exponential at or above it.
            if (f < constants[0])
                d = constants[1] * Math.pow(f, constants[2]);
            else
                d = constants[3] * Math.exp(constants[4] * f + constants[5]);
            break;

        case 78:
            if (numConstants < 4)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // Scaled power of ten of a linear function of f, plus constants[3].
            d = constants[0] * Math.pow(10.0, constants[1] * f + constants[2]) + constants[3];
            break;

        case 80:
            d = f;
            break;

        case 82:
            if (numConstants < 4)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // Base-10 log form of transform 32.
            d = constants[1] * Math.log(constants[0] * f + constants[3]) / LN10 + constants[2];
            break;

        case 84:
            throw new AcnetException("Alternate Scaling Required");

        case 86:
            if (numConstants < 6)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // Linear below constants[0] and exponential above constants[1]. In between, log y is
            // interpolated linearly between the two end points, so the pieces meet at both
            // breakpoints.
            if (f < constants[0])
                d = constants[2] * f + constants[3];
            else if (f > constants[1])
                d = Math.exp(constants[4] * f + constants[5]);
            else {
                double x0 = constants[0];
                double y0 = constants[2] * constants[0] + constants[3];
                double x1 = constants[1];
                double y1 = Math.exp(constants[4] * constants[1] + constants[5]);

                // Interpolate with log of Y vs X
                a = Math.log(y1 / y0) * (f - x0) / (x1 - x0) + Math.log(y0);

                d = Math.exp(a);
            }
            break;

        case 88:
            if (numConstants < 6)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            // Rational function with a quadratic numerator and a cubic denominator whose constant
            // term is fixed at 1.
            d = (constants[0] + f * (constants[1] + f * constants[2])) /
                (1.0 + f * (constants[3] + f * (constants[4] + f * constants[5])));
            break;

        case 90:
            // Only pdpucu evaluates a multifunction table, so a table row naming transform 90 is
            // rejected here.
            throw new AcnetException("Recursive transform #90 found.");

        case 201:
            if (numConstants < 8)
                throw new AcnetException("Insufficient number of constants provided in PDB.");

            d = 0.0;
            // Horner over every constant passed, at least 8: from pdpucu the full array length,
            // and from a table row exactly 8.
            for (int i = 0; i < numConstants; i++)
                d = constants[i] + d * f;
            break;

        default:
            throw new AcnetException("Common transform " + cIndex + " not found.");
        }

        return d;
    }

    // converts primary units to common units through a multifunction table
    public double mfc_transform(double f) throws AcnetException
    {
        // Evaluates a multifunction table. constants[0] is the 1-based table number and
        // constants[1..2] bound the primary value. Each row covers a primary sub-range with its
        // own common transform and constants, and the first row whose range contains f is used, so
        // overlapping rows resolve to the earlier one.
        double p = 0;
        int table_number;
        int table_offset;
        int table_size;
        double primary_value;
        int i;
        double[] constant = constants;

        if(constants.length < 3)
            throw new AcnetException("Insufficient number of constants provided in PDB.");

        ScalingInternal.read_multifunction_transforms();

        table_number = (int) constant[0];
        // An out-of-range table number triggers one more read with the table count zeroed first. A
        // number that is still out of range is rejected.
        if (table_number > ScalingInternal.n_mfc_transform_tables || table_number <= 0) {
            ScalingInternal.n_mfc_transform_tables = 0;
            ScalingInternal.read_multifunction_transforms();

            if (table_number > ScalingInternal.n_mfc_transform_tables || table_number <= 0) {
                throw new AcnetException("multifunction transform: bad argument (table_number)");
            }
        }

        primary_value = f;

        if (primary_value < constant[1] || primary_value > constant[2])
            throw new AcnetException("multifunction_table: primary_value out of range (" + primary_value + ")");

        table_offset = ScalingInternal.mfct_table_offset(table_number);
        // The size table is indexed from zero, while mfct_table_offset takes the 1-based table
        // number.
        table_size = ScalingInternal.mfct_table_size[table_number - 1];

        for (i = table_offset; i < table_offset + table_size; i++) {
            if (primary_value >= ScalingInternal.all_transform_values[i].primary_initial
                    && primary_value <= ScalingInternal.all_transform_values[i].primary_final) {
                int common_transform = ScalingInternal.all_transform_values[i].common_transform;
                p = pu2cu(primary_value, common_transform, ScalingInternal.all_transform_values[i].cx,
                        common_transform_num_const_c(common_transform));

                break; // exit for loop
            }
        }

        // The loop only reaches this value when no row's primary range contains f.
        if (i == table_offset + table_size) {
            throw new AcnetException("multifunction_table: primary_value out of diapasons (" + primary_value + ")");
        }

        return p;
    }

    // converts primary units to common units
    public double pdpucu(double par) throws AcnetException
    {
        double v;

        // Every forward conversion goes through here, including the repeated evaluations of the
        // numeric searches in cu2pu, binary_search_loop and root_bisection, so those searches
        // always use this object's common transform and constants.
        switch (cIndex) {
        case 90:
            v = mfc_transform(par);
            break;
        default:
            v = pu2cu(par, cIndex, constants, constants.length);
            break;
        }

        return v;
    }

    /**
     * The raw width pdpuud range-checks against, taken from the scaling record.
     */
    public int pdulen() {
        return scalingLength;
    }

    @Override
    public byte[] getPDBDbData() {
        // Both overrides are fixed: no database bytes are returned, and no other scaler is ever
        // reported as equal.
        return new byte[0];
    }

    @Override
    public boolean equalsPDB(Scalable scalable) {
        return false;
    }

    // converts common units to raw data
    public int pdcuud(double d) throws AcnetException {
        // Setting path: common to primary through pdcupu, then primary to raw through pdpuud.
        return pdpuud(pdcupu(d));
    }

    @Override
    public byte[] unscaleRaw(Object value, int length) throws AcnetException {
        // A String goes through unscale(String), which sizes its own byte array by format and
        // ignores length. Any other value is unscaled to an int and then packed into length bytes.
        if (value instanceof String)
            return unscale((String) value);
        return OpenAccessClientData.getRawBytes(unscale(value), length);
    }

    public int unscale(Object value) throws AcnetException {
        // Only Double and String are accepted; any other type, including Float or Integer, is
        // rejected.
        if (value instanceof Double)
            return pdcuud((Double) value);

        if (value instanceof String) {
            byte[] raw = unscale((String) value);
            int length = raw.length;
            // A string setting must produce 0, 1, 2 or 4 bytes to fit in an int; 3 bytes or more
            // than 4 are rejected.
            if (length != 3 && length <= 4)
                return OpenAccessClientData.getRawInt(raw, 0, length);
            throw new AcnetException("String Setting: invalid size=" + length);
        }

        throw new AcnetException("Setting an Object not yet implemented");
    }

    public byte[] stringToRaw(String s) throws AcnetException {
        return unscale(s);
    }

    public void stringToRaw(String s, byte[] raw, int offset) throws AcnetException {
        // Copies into the caller's array starting at offset; the caller must supply room for the
        // full converted length.
        byte[] converted = unscale(s);
        for (int i = 0; i < converted.length; i++)
            raw[offset++] = converted[i];
    }

    // converts a string setting to raw data using alternate scaling
    private byte[] unscale(String s) throws AcnetException {
        // Parses a string setting into raw bytes, mirroring alternateScaleObject: common 84 goes
        // to unscale_2, and otherwise the common index must be 60 and constants[0] picks the
        // format. The byte-order option in constants[2] isn't applied on this path. Each format
        // fixes its own output size, from 1 to 4 bytes, or the string length for ASCII.
        short  shortValue = 0;
        int    intValue = 0;
        long   millis = 0;
        char   c = '\0';
        int    pos = 0;
        int    ipLength = 4;
        byte[] raw;

        if(cIndex == 84)
            return unscale_2(s);

        if(cIndex != 60)
            throw new AcnetException(-5106);

        switch ((int) constants[0]) {
        case 2:	    // word in hex format
            try {
                // The second character decides whether a 0x prefix is present, so "1A" and "0x1A"
                // both give 26. A string that fails to parse is logged and rejected.
                if (s.length() > 1)
                    c = s.charAt(1);
                if (c != 'x' && c != 'X')
                    shortValue = (short) (Integer.decode("0x" + s).intValue() & 0xFFFF);
                else
                    shortValue = (short) (Integer.decode(s).intValue() & 0xFFFF);
            } catch (NumberFormatException e) {
                System.out.println("NumberFormatException" + e);
                e.printStackTrace();
                throw new AcnetException("Invalid hex setting: " + s, e);
            }
            // Only the low 16 bits are kept, so "12345" becomes 0x2345.
            raw = OpenAccessClientData.getRawBytes(shortValue, 2);
            break;

        // Same prefix rule as the word format, but parsed as a long so "FFFFFFFF" fits; it is then
        // cast to int -1.
        case 3:	    // long word in hex format
            try {
                if (s.length() > 1)
                    c = s.charAt(1);
                if (c != 'x' && c != 'X')
                    intValue = (int) Long.decode("0x" + s).longValue();
                else
                    intValue = (int) Long.decode(s).longValue();
            } catch (NumberFormatException e) {
                System.out.println("NumberFormatException" + e);
                e.printStackTrace();
                throw new AcnetException("Invalid hex setting: " + s, e);
            }
            raw = OpenAccessClientData.getRawBytes(intValue, 4);
            break;

        case 8:         // ASCII String
            // One byte per character, keeping each char's low 8 bits, with no terminator and no
            // pair swapping.
            raw = new byte[s.length()];
            for (int i = 0; i < s.length(); i++)
                raw[i] = (byte) s.charAt(i);
            break;

        case 12:            // enumerated string
            // Looks up the value for this object's device and property indexes, which setDiPi can
            // change, and packs it into 4 bytes.
            raw = OpenAccessClientData.getRawBytes(EnumeratedStrings.getEnumeratedSetting(deviceIndex,
                    propertyIndex, s), 4);
            break;

        case 15:            // ACNET node name
        {
            // trunkNode[0] goes to the second byte and trunkNode[1] to the first.
            short[] trunkNode = AcnetNodeTables.getTrunkNode(s);
            raw = new byte[2];
            raw[1] = (byte) (trunkNode[0] & 0xFF);
            raw[0] = (byte) (trunkNode[1] & 0xFF);
            break;
        }

        case 17:	 	// device name
            raw = OpenAccessClientData.getRawBytes(new DeviceNameIndex(s).getDeviceIndex(), 4);
            break;

        case 21:            // error code as text
            try {
                // A database failure is only printed; intValue stays 0, so two zero bytes are
                // written.
                intValue = AcnetError.textToErrorCode(s);
            } catch (SQLException e) {
                System.out.println("SQLException" + e);
                e.printStackTrace();
            }
            raw = new byte[2];
            raw[1] = (byte) ((intValue & 0xFF00) >> 8);
            raw[0] = (byte) (intValue & 0xFF);
            break;

        case 22:            // numeric error code, two numbers separated by spaces
        {
            raw = new byte[2];
            String copy = new String(s);
            int start;
            // Skips leading spaces and splits at the first space. Each token is parsed with
            // Integer.decode, so "0x" and "#" hex and leading-0 octal are accepted, and truncated
            // to one byte; "1 -6" gives {1, -6}. A string with only one token makes indexOf return
            // -1, and substring then throws an unchecked exception.
            for (start = 0; start < copy.length() && copy.charAt(start) == ' '; start++) {}
            String trimmed;
            if (start > 0)
                trimmed = copy.substring(start);
            else
                trimmed = copy;
            int space = trimmed.indexOf(' ');
            raw[0] = (byte) Integer.decode(trimmed.substring(0, space)).intValue();
            int next;
            for (next = space; next < trimmed.length() && trimmed.charAt(next) == ' '; next++) {}
            raw[1] = (byte) Integer.decode(trimmed.substring(next, trimmed.length())).intValue();
            break;
        }

        case 29:            // absolute time in DD-MMM-YYYY hh:mm:ss
        {
            // Accepts the text alternateScaleObject prints for 29, such as "01-Jan-1972 00:00:00",
            // in the default locale and time zone. It subtracts two years (2 * 365 * 86,400,000 =
            // 63,072,000,000 ms) and adds back the standard zone offset before dividing to
            // seconds. A parse failure is logged and rejected.
            DateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
            try {
                // subtract two years of milliseconds
                millis = format.parse(s).getTime() - 63072000000L;
            } catch (ParseException e) {
                System.out.println("Date Format ParseException" + e);
                e.printStackTrace();
                throw new AcnetException("Invalid date setting: " + s, e);
            }
            raw = OpenAccessClientData.getRawBytes(
                    (int) ((millis + Calendar.getInstance().get(Calendar.ZONE_OFFSET)) / 1000L), 4);
            break;
        }

        case 280:
        {
            // Inverse of reading format 280: local date and time in the default locale, converted
            // to whole seconds since 1970. In UTC, "01-Jan-1970 00:00:00" gives 0.
            DateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
            try {
                millis = format.parse(s).getTime();
            } catch (ParseException e) {
                System.out.println("Date Format ParseException" + e);
                e.printStackTrace();
                throw new AcnetException("Invalid date setting: " + s, e);
            }
            raw = OpenAccessClientData.getRawBytes((int) (millis / 1000L), 4);
            break;
        }

        case 288:           // enumerated string
            // Formats 288 and 289 pack the same enumerated value into 1 and 2 bytes, matching the
            // exact lengths the reading side requires.
            raw = OpenAccessClientData.getRawBytes(EnumeratedStrings.getEnumeratedSetting(deviceIndex,
                    propertyIndex, s), 1);
            break;

        case 289:           // enumerated string
            raw = OpenAccessClientData.getRawBytes(EnumeratedStrings.getEnumeratedSetting(deviceIndex,
                    propertyIndex, s), 2);
            break;

        case 347:	 	// ip-address
        {
            raw = new byte[ipLength];
            StringBuffer buffer = new StringBuffer(s);
            for (int octet = 0; octet < ipLength; octet++) {
                int value = 0;
                int end;
                if (octet < 3) {
                    end = buffer.indexOf(".", pos);
                    if (end < 0)
                        throw new AcnetException("Wrong format of IP-address");
                } else
                    end = buffer.length();

                for (int i = pos; i < end; i++) {
                    char digit = buffer.charAt(i);
                    if (digit > '9' || digit < '0')
                        throw new AcnetException("Wrong format of IP-address");
                    value = 10 * value + digit - '0';
                }
                if (value > 255)
                    throw new AcnetException("Wrong format of IP-address");
                raw[octet] = (byte) value;
                pos = end + 1;
            }
            break;
        }

        case 669:	 	// clock event number in hex
            try {
                if (s.length() > 1)
                    c = s.charAt(1);
                if (c != 'x' && c != 'X')
                    intValue = (int) Long.decode("0x" + s).longValue();
                else
                    intValue = (int) Long.decode(s).longValue();
            } catch (NumberFormatException e) {
                System.out.println("NumberFormatException" + e);
                e.printStackTrace();
                throw new AcnetException("Invalid hex setting: " + s, e);
            }
            if (ClockEvent.clockEventNumberToName(intValue).compareTo("Undefined") == 0)
                throw new AcnetException("Unscaling Failed no such Clock Event");
            // After the event is checked, the halves are swapped before packing, so 0x0000000F is
            // written as 0x000F0000.
            raw = OpenAccessClientData.getRawBytes(swapABCDtoCDAB(intValue), 4);
            break;

        default:
            throw new AcnetException("Setting a byte[] not yet implemented");
        }

        return raw;
    }

    // converts a time of day (hh:mm:ss) setting for common transform 84
    private byte[] unscale_2(String s) throws AcnetException {
        // Parses "hh:mm:ss" from fixed character positions without checking the separators or
        // digits, and converts it to fractional hours. It then inverts p = c3·x/c4 + c5 to get x =
        // (p − c5)·c4/c3 and encodes x through pdpuud into two bytes. For example, "12:30:00" is
        // 12.5 hours; with c3 = c4 = 1 and c5 = 0, x = 12.5.
        switch ((int) constants[0]) {
        case 472:
        {
            if (s.length() < 8)
                throw new AcnetException("Alternate unScaling Failed c0=472,length < 8");

            StringBuffer buffer = new StringBuffer(s);
            double hours = (buffer.charAt(0) - '0') * 10 + (buffer.charAt(1) - '0')
                    + ((buffer.charAt(3) - '0') * 10 + (buffer.charAt(4) - '0')) / 60.0
                    + ((buffer.charAt(6) - '0') * 10 + (buffer.charAt(7) - '0')) / 3600.0;
            double c3 = constants[3];
            double c4 = constants[4];
            double c5 = constants[5];

            if (c3 == 0.0)
                throw new AcnetException("Alternate unScaling Failed c0=472,c3=0.0");

            return OpenAccessClientData.getRawBytes(pdpuud((hours - c5) * c4 / c3), 2);
        }
        default:
            throw new AcnetException("Setting a byte[] not yet implemented");
        }
    }

    @Override
    public void setDiPi(int deviceIndex, int propertyIndex) {
        // Changes only the indexes used for enumerated-string lookups; the transform fields stay
        // as loaded.
        this.deviceIndex = deviceIndex;
        this.propertyIndex = propertyIndex;
    }

    /**
     * Checks the signed range for 1- and 2-byte lengths. Any other length passes, so 4-byte
     * results depend on Java's float-to-int cast, which saturates at the int limits.
     */
    private static boolean check_signed_overflow(int value, int length) throws AcnetException {
        switch (length) {
        case 1:
            return value >= CHAR_MIN && value <= CHAR_MAX;
        case 2:
            return value >= SHRT_MIN && value <= SHRT_MAX;
        default:
            return true;
        }
    }

    /**
     * Gives the same answers as check_unsigned_overflow: 0..255 for one byte, 0..65535 for two,
     * and anything for other lengths.
     */
    private static boolean check__overflow(int value, int length) throws AcnetException {
        switch (length) {
        case 1:
            return value >= 0 && value <= UCHAR_MAX;
        case 2:
            return value >= 0 && value <= USHRT_MAX;
        default:
            return true;
        }
    }

    private static boolean check_unsigned_overflow(int value, int length) {
        switch (length) {
        case 1:
            return value >= 0 && value <= UCHAR_MAX;
        case 2:
            return value >= 0 && value <= USHRT_MAX;
        default:
            return true;
        }
    }

    // converts common units to primary units; primaryMin and primaryMax bound
    // the search, both zero selects the default limits of the primary transform
    public double cu2pu(double f, int cIndex, double[] constants, double primaryMin, double primaryMax) throws AcnetException
    {
        // Inverts common transform cIndex with the given constants. When the transform has a
        // closed-form inverse it is solved directly; otherwise binary_search_loop searches the
        // primary range [xmin, xmax] with a step of xmax / 131072. The constants are indexed
        // without a count check, so an array that is too short throws an index exception.
        final double steps = 131072.0;
        double xmin, xmax;

        // pdcupu passes zeros, so the default range comes from this object's primary transform;
        // for primary 0 it is [-10.24, 10.235]. reverse_mfc_transform passes a table row's primary
        // bounds instead.
        if (primaryMin == 0.0 && primaryMax == 0.0) {
            xmin = lowlim[pIndex / 2];
            xmax = uprlim[pIndex / 2];
        } else {
            xmin = primaryMin;
            xmax = primaryMax;
        }

        if (cIndex != 201 && (pIndex > PRIMARY_MAX || cIndex > COMMON_MAX))
            throw new AcnetException("Invalid primary or common transform index.");

        switch (cIndex) {
        case 0:
            return f;

        case 2:
        case 40:
            // Inverse of the linear form: with {2, 1, 0}, f = 3.0 gives 1.5, the value pu2cu maps
            // back to 3.0.
            return (f - constants[2]) * constants[1] / constants[0];

        case 4:
            return f * constants[1] + constants[0];

        case 6:
            return f * constants[1] / constants[0];

        case 8:
            if (constants[0] + constants[1] * (constants[3] - f) == 0.0)
                throw new AcnetException("Division by zero detected!");
            // The guard tests c0 + c1·(c3 − f), the same denominator written as c0 − c1·(f − c3).
            return constants[2] * (f - constants[3]) / (constants[0] - constants[1] * (f - constants[3]));

        case 10:
            if ((f - constants[2]) * constants[0] == 0.0)
                throw new AcnetException("Division by zero detected!");
            return constants[1] / ((f - constants[2]) * constants[0]);

        case 12:
            // a quadratic polynomial is solved directly
            if (constants[0] == 0.0 && constants[1] == 0.0 && constants[2] != 0.0) {
                double a = constants[2];
                double b = constants[3];
                double discriminant = b * b - 4.0 * a * (constants[4] - f);
                if (discriminant < 0.0)
                    throw new AcnetException("Scaling failed: sqrt from number < 0");
                return (-b + Math.sqrt(discriminant)) / (2.0 * a);
            }
            return binary_search_loop(xmax / steps, xmin, xmax, f);

        case 20:
        {
            double v;
            if (constants[2] == 0.0)
                v = f;
            else
                v = f - constants[2];
            // Solves the log-quadratic form of transform 20 with v = f − c2, rejecting v = 0 and a
            // negative discriminant; the result is rounded to float precision.
            double discriminant = -4.0 * v * constants[0] * constants[1] + 1.0;
            if (!(discriminant < 0.0) && v != 0.0) {
                return (float) Math.exp((float) ((1.0 - 2.0 * v * constants[0] * constants[1] + Math.sqrt(discriminant))
                        / (2.0 * v * constants[0] * constants[0]) / 0.43429));
            }
            throw new AcnetException("Division by zero or sqrt of a negative detected!");
        }

        case 28:
            if (constants[0] * (f - constants[3]) == 0.0)
                throw new AcnetException("Division by zero detected!");
            return constants[2] / (constants[0] * (f - constants[3])) - constants[1] / constants[0];

        case 32:
            // Inverse of c1·ln(c0·x + c3) + c2, rounded to float precision; no divisor is checked.
            return (float) ((Math.exp((f - constants[2]) / constants[1]) - constants[3]) / constants[0]);

        case 34:
            if (constants[0] - constants[2] * f == 0.0)
                throw new AcnetException("Division by zero detected!");
            return (constants[3] * f - constants[1]) / (constants[0] - constants[2] * f);

        case 36:
            // Squares (f − c2)/c1 and subtracts c0, which inverts only the branch where the square
            // root is non-negative.
            return (f - constants[2]) / constants[1] * ((f - constants[2]) / constants[1]) - constants[0];

        case 38:
            // 760000 maps back to constants[5], the sentinel pu2cu returns at or below that point,
            // and only values strictly between 0 and 760000 are otherwise accepted. A pure
            // log-linear curve (c2 = c3 = c4 = 0) is solved directly. Anything else is bisected
            // from just above constants[5] (or 1e-5 when it is zero), with primary 16 also capping
            // the upper end at 15.0.
            if (f == 760000.0)
                return constants[5];
            if (!(f > 760000.0) && !(f <= 0.0)) {
                if (constants[2] == 0.0 && constants[3] == 0.0 && constants[4] == 0.0 && constants[1] != 0.0)
                    return (log10(f) - constants[0]) / constants[1];

                double start;
                if (pIndex == 16) {
                    start = 1.00001 * constants[5];
                    xmax = 15.0;
                } else if (constants[5] == 0.0)
                    start = 1e-05;
                else
                    start = 1.00001 * constants[5];
                return root_bisection(f, start, xmax, (float) (xmax / steps));
            }
            throw new AcnetException("Value is out of range");

        case 50:
            // Inverse of transform 50's acos, rounded to float precision.
            return (float) (constants[1] * Math.cos(f / constants[0]));

        case 56:
            // Reverse table lookups for the linear (56) and log (58) interpolation tables, rounded
            // to float precision.
            return (float) reverse_interpolate_table((int) constants[0], new double[] { constants[1], constants[2] }, 0, f);

        case 58:
            return (float) reverse_interpolate_table((int) constants[0], new double[] { constants[1], constants[2] }, 1, f);

        case 60:
            return f;

        case 62:
            if (constants[0] != 0.0 && constants[1] != 0.0) {
                double a = f / constants[1] - constants[2];
                if (a < 0.0)
                    throw new AcnetException("Logarithm of negative value");
                return constants[0] * Math.log(a) / Math.log(10.0);
            }
            throw new AcnetException("Zero constant is invalid");

        case 64:
        {
            // Searches the fixed primary range of transform 64's curves and accepts only common
            // values between 0 and the curve's value at 5.05.
            double low = -1.75489;
            double high = 5.05;
            double delta = (high - low) / steps;
            if (!(f < 0.0) && !(f > pdpucu(high)))
                return binary_search_loop(delta, low, high, f);
            throw new AcnetException("Value is out of range");
        }

        case 66:
            return Math.log((f - constants[3]) / constants[0]) / 0.6931471805599453 / constants[1] - constants[2];

        case 68:
        {
            // Searches from xmin up to 0, accepting common values between 0 and the curve's value
            // at xmin.
            double high = 0.0;
            double delta = (float) ((high - xmin) / steps);
            if (!(f < 0.0) && !(f > pdpucu(xmin)))
                return binary_search_loop(delta, xmin, high, f);
            throw new AcnetException("Value is out of range");
        }

        case 74:
        {
            // Rearranges (c0 + c1x + c2x²) = f·(c3 + c4x + c5x²) into a·x² + b·x + c = 0, with c =
            // f·c3 − c0. The + root is tried first and the − root used when the + root lies
            // outside [xmin, xmax]; the chosen root must lie in that range.
            double a = f * constants[5] - constants[2];
            double b = f * constants[4] - constants[1];
            double discriminant = b * b - 4.0 * a * (f * constants[3] - constants[0]);
            if (discriminant < 0.0)
                throw new AcnetException("sqrt of a negative detected!");
            double sqrt = Math.sqrt(discriminant);
            double root = (-b + sqrt) / (2.0 * a);
            double x;
            if (root >= xmin && root <= xmax)
                x = root;
            else
                x = (-b - sqrt) / (2.0 * a);
            if (!(x < xmin) && !(x > xmax))
                return x;
            throw new AcnetException("Value is out of range");
        }

        case 76:
        {
            // threshold is the power-law piece's value at the breakpoint constants[0], and slope
            // is the sign-bearing factor of the exponential piece. Their signs decide which side
            // of threshold each branch covers. When they disagree only the power-law branch can be
            // inverted, and f must lie on its side.
            double threshold = constants[1] * Math.pow(constants[0], constants[2]);
            double slope = constants[3] * constants[4];
            double x;
            if (constants[1] > 0.0 && slope > 0.0) {
                if (f < threshold)
                    x = Math.pow(f / constants[1], 1.0 / constants[2]);
                else
                    x = (Math.log(f / constants[3]) - constants[5]) / constants[4];
            } else if (constants[1] < 0.0 && slope < 0.0) {
                if (f >= threshold)
                    x = Math.pow(f / constants[1], 1.0 / constants[2]);
                else
                    x = (Math.log(f / constants[3]) - constants[5]) / constants[4];
            } else if (constants[1] > 0.0 && slope < 0.0) {
                if (!(f < threshold))
                    throw new AcnetException("Value is out of range");
                x = Math.pow(f / constants[1], 1.0 / constants[2]);
            } else {
                if (!(f >= threshold))
                    throw new AcnetException("Value is out of range");
                x = Math.pow(f / constants[1], 1.0 / constants[2]);
            }
            return x;
        }

        // Inverse of transform 78's scaled power of ten, with no guards on the log argument or the
        // divisors.
        case 78:
            return (Math.log((f - constants[3]) / constants[0]) / Math.log(10.0) - constants[2]) / constants[1];

        case 86:
        {
            // Inverts the three pieces of transform 86. Values above y0 use the linear piece,
            // values below y1 the exponential piece, and values between them the log
            // interpolation; this matches a curve that falls from y0 at x0 to y1 at x1.
            double x0 = constants[0];
            double y0 = constants[2] * constants[0] + constants[3];
            double x1 = constants[1];
            double y1 = Math.exp(constants[4] * constants[1] + constants[5]);
            double x;
            if (f > y0)
                x = (f - constants[3]) / constants[2];
            else if (f < y1)
                x = (Math.log(f) - constants[5]) / constants[4];
            else
                x = (x1 - x0) * Math.log(f / y0) / Math.log(y1 / y0) + x0;
            return x;
        }

        default:
            // Transforms without a closed form are searched numerically. For primary 0 the step is
            // 10.235 / 131072 ≈ 7.8e-5, so bisecting the width of 20.475 takes about 19 halvings.
            return binary_search_loop(xmax / steps, xmin, xmax, f);
        }
    }

    // converts common units to primary units through a multifunction table
    public double reverse_mfc_transform(double f) throws AcnetException
    {
        // Inverse of mfc_transform. A row is chosen when f lies within its common range in either
        // direction, since rows may increase or decrease. cu2pu then solves it with the row's
        // transform, constants and primary bounds, and the result must lie within constants[1..2].
        // Any numeric search inside cu2pu evaluates pdpucu, that is, the whole multifunction
        // table.
        double p = 0;
        int table_number;
        int table_offset;
        int table_size;
        double common_value = f;
        int i;
        double[] constant = constants;

        if(constants.length < 3)
            throw new AcnetException("Insufficient number of constants provided in PDB.");

        ScalingInternal.read_multifunction_transforms();

        table_number = (int) constant[0];
        if (table_number > ScalingInternal.n_mfc_transform_tables || table_number <= 0) {
            ScalingInternal.n_mfc_transform_tables = 0;
            ScalingInternal.read_multifunction_transforms();

            if (table_number > ScalingInternal.n_mfc_transform_tables || table_number <= 0){
                throw new AcnetException("multifunction transform: bad argument (table_number)");
            }
        }

        table_offset = ScalingInternal.mfct_table_offset(table_number);
        table_size = ScalingInternal.mfct_table_size[table_number - 1];

        for (i = table_offset; i < table_offset + table_size; i++) {
            // The first matching row wins, as in the forward direction.
            if ((common_value >= ScalingInternal.all_transform_values[i].common_initial
                    && common_value <= ScalingInternal.all_transform_values[i].common_final)
                    || (common_value <= ScalingInternal.all_transform_values[i].common_initial
                            && common_value >= ScalingInternal.all_transform_values[i].common_final)) {
                p = cu2pu(
                        common_value,
                        ScalingInternal.all_transform_values[i].common_transform,
                        ScalingInternal.all_transform_values[i].cx,
                        ScalingInternal.all_transform_values[i].primary_initial,
                        ScalingInternal.all_transform_values[i].primary_final);

                break; // exit for loop
            }
        }

        if (i == table_offset + table_size) {
            throw new AcnetException("multifunction_table: primary_value out of diapasons (" + common_value + ")");
        }

        if (p < constant[1] || p > constant[2])
            throw new AcnetException("multifunction_table: primary_value out of range (" + p + ")");

        return p;
    }

    // converts common units to primary units
    public double pdcupu(double par) throws AcnetException
    {
        double  c, v;

        // Common transform 90 uses the reverse table; every other index uses cu2pu with zero
        // bounds, selecting the default range of the primary transform.
        c = par;	 // we accept parameter as double in any case

        switch (cIndex) {
        case 90:
            v = reverse_mfc_transform(c);      /* reverse_multifunction_table */
            break;
        default:
            v = cu2pu(c, cIndex, constants, 0.0, 0.0);
            break;
        }

        return  v;
    }

    /**
     * Searches the primary interval [x1, x2] for the primary value whose
     * common value is tphi.
     */
    private double binary_search_loop(double delta, double x1, double x2, double tphi) throws AcnetException {
        // Half of the largest default limit, 1.7014117331926443E38; the width tests below apply
        // only when the ends are smaller than this.
        final double limit = 8.5070586659632215E37;
        double         ft0, ft1, xi0, xi2, mid, fmid;
        int            niter, maxiter;

        maxiter  = 1000;
        niter    = 0;

        // The step never exceeds 1e-4, so a range as wide as 1e10 still resolves to 1e-4 in
        // primary units.
        if(delta > 1.0E-4)
            delta = 1.0E-4;

        xi0 = x1;
        xi2 = x2;

        // ft0 belongs to the upper end xi2 and ft1 to the lower end xi0; both are differences from
        // the target tphi.
        ft0 = pdpucu(xi2) - tphi;
        ft1 = pdpucu(xi0)  - tphi;
        /*
         * while the interval xi0 xi2 does not contain
         * tphi, it is repeatedly narrowed
         */
        while((ft0 > 0.0 && ft1 > 0.0) || (ft0 < 0.0 && ft1 < 0.0)) {
            // While both ends lie on the same side of the target, each pass probes the midpoint. A
            // sign change against the upper end ends the search with [xi0, mid] bracketing the
            // target. Otherwise the end farther from the target moves to the midpoint, and if the
            // midpoint is farther than both ends the search gives up.
            mid  = (xi0 + xi2) / 2.0;
            fmid =  pdpucu(mid) - tphi;

            // Narrowing below the step without bracketing means the target is not reached in this
            // range.
            if (Math.abs(xi2) < limit && Math.abs(xi0) < limit && Math.abs(xi2 - xi0) <= delta)
                throw new AcnetException("Scaling failed: interval not found");

            // The midpoint equals an end only when the two ends are adjacent doubles, so no
            // further narrowing is possible.
            if(mid == xi0 || mid == xi2)
                throw new AcnetException("Scaling failed: Interval Not Found");

            if((ft0 > 0 && fmid < 0) || (ft0 < 0 && fmid > 0)) {
                // right side
                xi2 = mid;
                break ;
            }

            double absMid  = Math.abs(fmid);
            double absLow  = Math.abs(ft1);
            double absHigh = Math.abs(ft0);

            if(absHigh > absMid && absHigh >= absLow) { // improvement was at right side
                xi2 = mid;
                ft0 = fmid;
            } else {
                // no improvement after approaching interval - problem is lost
                if(!(absLow > absMid) || !(absLow >= absHigh))
                    throw new AcnetException("Scaling failed: INterval not found");
                xi0 = mid;
                ft1 = fmid;
            }

            if (++niter >= maxiter)
                throw new AcnetException("Scaling failed: Interval not found");
        }

        // the interval contains tphi, bisect it

        int iter = 0;
        double result;
        while(true) {
            // Plain bisection: the midpoint is returned once the width is at most delta or its
            // common value hits the target exactly. Otherwise the upper end moves when it and the
            // midpoint lie on the same side of the target, and the lower end moves when they
            // differ.
            result = (xi0 + xi2) / 2.0;
            if ((Math.abs(xi2) < limit || Math.abs(xi0) < limit) && Math.abs(xi2 - xi0) <= delta)
                return result;

            if (result == xi0 || result == xi2)
                break; // xi0 and xi2 are next to each other

            // Two forward evaluations per pass, both through pdpucu with this object's transforms.
            double fhigh = pdpucu(xi2);
            double fresult = pdpucu(result);

            if (fresult == tphi)
                return result;
            else if (fresult > tphi && fhigh >= tphi)
                xi2 = result;
            else if (fresult < tphi && fhigh <= tphi)
                xi2 = result;
            else if (fresult < tphi && fhigh >= tphi)
                xi0 = result;
            else if (fresult > tphi && fhigh <= tphi)
                xi0 = result;

            if (++iter >= maxiter)
                throw new AcnetException("Scaling failed: too many iterations");
        }

        // Reached only when the ends are adjacent doubles; the midpoint then equals one of them.
        return result;
    }

    /**
     * Finds the primary value in [x1, x2] whose common value is value by
     * bisection, to within deviation. Returns -4.0 if the root is not
     * bracketed and 0.0 if it isn't found within 30 iterations.
     */
    private double root_bisection(double value, double x1, double x2, double deviation) throws AcnetException {
        double   len;
        double   tempv, tempx;
        double   newtempv;
        int      iter, itermax ;

        itermax = MAX_ITERATIONS;
        tempx = tempv = newtempv = 0.0;

        newtempv = pdpucu(x1)- value;
        tempv    = pdpucu(x2) - value;

        // If both ends have the same sign of difference, the target isn't bracketed and -4.0 is
        // returned as a marker.
        if((newtempv * tempv) >= 0.0)
            return -4.0 ; /* it's not possible to bracket root */

        // Starts from the end whose difference is negative and points len toward the other end, so
        // the loop works whether the curve rises or falls.
        if(newtempv < 0.0) {
            tempx = x1;
            len   = x2 - x1;
        } else {
            len   = x1 - x2;
            tempx = x2;
        }

        for (iter = 1; iter <= itermax; iter++) {
            len = len * 0.5;	/* bisect the interval */
            tempv = tempx + len;
            newtempv = pdpucu(tempv) - value;

            // The current point moves forward only while the midpoint is still at or below the
            // target, which keeps the root between tempx and tempx + len.
            if (newtempv <= 0.0)
                tempx = tempv;
            // Halving stops once the step is below deviation or the target is hit exactly. With 30
            // halvings, ranges up to about 2³⁰ times deviation can converge.
            if ((Math.abs(len) < deviation) || (newtempv == 0.0))
                return tempx;  /* normal return */
        }

        return 0.0;
    }

    // shifts a 16-bit word left for a positive count, right for a negative one
    private static short ICSHFT(short src, short dst)
    {
        // For a positive count the result is src shifted left and cut to 16 bits; ICSHFT(3, 10) is
        // 0x0C00, the exponent field that pdudpu's case 14 reads back.
        int numShifts = Math.abs(dst);
        long b;

        if (dst > 0) {
            long shifted = src << numShifts;
            b = shifted | ((0xFF00L & shifted) >> 16 & 0xffffL) & 0xffffL;
        } else {
            b = src >> numShifts | ~(0xffff >> numShifts) & 0xffff & src & 0xffffL;
        }

        return (short)b;
    }

    private static int mod(int dividend, int divisor)
    {
        // Truncates toward zero, giving the same result as the % operator.
        return (dividend - ((dividend / divisor) * divisor));
    }

    // converts primary units to raw data
    public int pdpuud(double d) throws AcnetException
    {
        // Inverts pdudpu for primary transform pIndex. The value is narrowed to float, encoded,
        // and range-checked against the raw length from pdulen where the transform has a fixed
        // range. The returned int carries the raw data in its low bytes; indexes without a case,
        // such as odd ones, give 0.
        long lng_result;
        int result;
        int wordvalue;
        short length = (short) pdulen();

        // length = 1: scale ranges from -128 to +127
        // length = 2: scale ranges from -32768 to 32767

        lng_result = 0;
        result     = 0;

        if (pIndex > PRIMARY_MAX)
            throw new AcnetException("Invalid primary transform" + pIndex);

        // Every case computes from the float value, and casts to int truncate toward zero. For
        // example, case 2 turns 1.0 into 3276, which pdudpu reads back as about 0.99976.
        float f = (float) d;

        switch (pIndex) {
        case 0:
            result = (int)(f * 3200.0);
            if (!check_signed_overflow(result,length))
                throw new AcnetException("Overflow.");
            break;

        case 2:
            result = (int)(f * 3276.8);
            if (!check_signed_overflow(result,length))
                throw new AcnetException("Overflow.");
            break;

        case 4:
            result = (int)(f * 6553.6);
            if (!check_signed_overflow(result,length))
                throw new AcnetException("Overflow.");
            break;

        case 6:
            result = (int)(f * 13107.2);
            if (!check_signed_overflow(result,length))
                throw new AcnetException("Overflow.");
            break;

        case 8:
            // Inverse of the offset in pdudpu's case 8: 32768 primary units give raw 0.
            result = (int)(f - 32768.0);
            if (!check_signed_overflow(result,length))
                throw new AcnetException("Overflow.");
            break;

        case 10:
            result = (int) f;
            if (!check_signed_overflow(result,length))
                throw new AcnetException("Overflow.");
            break;

        case 12:
            result = (int)(f * 320.0);
            if (!check_signed_overflow(result,length))
                throw new AcnetException("Overflow.");
            break;

        /* conversion from integer to 10-bit mantissa with decimal exponent */
        case 14:
        {
            // Divides by 10 until the value fits in 10 bits, counting the exponent. It then
            // truncates the mantissa and places the exponent at bits 10 to 12, with 0xC000 set
            // above. For example, 123000 gives 123 with exponent 3, which is 0xCC7B; pdudpu reads
            // that back as 123000 because it ignores the top bits.
            double dtemp = f;
            short l_exp = 0;

            while (dtemp > 1023.0) {
                dtemp /= 10.0;
                l_exp++;
            }
            result = (int)(dtemp) | ICSHFT(l_exp, (short)10) | 0xC000;
            break;
        }

        // IEEE-754
        case 16:
            // Stores the float's IEEE bit pattern unchanged.
            result = Float.floatToIntBits(f);
            break;

        case 18:
            result = (int)(f / 0.001040625);
            if (!check_signed_overflow(result,length))
                throw new AcnetException("Overflow.");
            break;

        case 20:
            // Unsigned range for 1 or 2 bytes; a 4-byte length is rejected.
            if(f < 0.0)
                throw new AcnetException("Corrupt data");
            if(length == 1) {
                if (f > 255.0)
                    throw new AcnetException("Corrupt data");
                result = (int) f;
            } else if(length == 2) {
                if (f > 65535.0)
                    throw new AcnetException("Corrupt data");
                result = (int) f;
            } else if(length == 4) {
                throw new AcnetException("Bad scale");
            }
            break;

        // DEC 32 bit float: multiply by 4, then swap the words
        case 22:
            // Inverse of pdudpu's DEC float case: 1.0 becomes 4.0f = 0x40800000, which is
            // word-swapped to 0x00004080.
            wordvalue = Float.floatToIntBits(f * 4.0F);
            result = ((wordvalue & 0xFFFF0000) >> 16 & 0xFFFF) | ((wordvalue & 0xFFFF) << 16 & 0xFFFF0000);
            break;

        case 24:
            wordvalue = Float.floatToIntBits(f);
            result = ((wordvalue & 0xFFFF0000) >> 16 & 0xFFFF) | ((wordvalue & 0xFFFF) << 16 & 0xFFFF0000);
            break;

        case 26:
            // Inverse of transform 26 scaled by 256, which places the byte count in the second
            // byte; the sign is dropped by abs.
            result = (int) Math.abs((double) (float) ((f + 0.310269935) * 82.1865 * 256.0));
            break;

        case 28:
            // Truncates to an integer and swaps the 16-bit words, the inverse of pdudpu's case 28.
            wordvalue = (int) f;
            result = ((wordvalue & 0xFFFF0000) >> 16 & 0xFFFF) | ((wordvalue & 0xFFFF) << 16 & 0xFFFF0000);
            break;

        case 30:
            // Always checks the 1-byte signed range, whatever the raw length.
            result = (int) f;
            if (!check_signed_overflow(result, 1))
                throw new AcnetException("Overflow.");
            break;

        case 32:
        {
            // A value in -128..127 moves into the second byte, so -1 becomes 0xFF00.
            short shortValue = (short) (int) f;
            if (!check_signed_overflow(shortValue, 1))
                throw new AcnetException("Overflow.");
            result = ICSHFT(shortValue, (short) 8) & 0xFF00;
            break;
        }

        case 34:
            // The sign is dropped before the 0..255 check, so -5 encodes as 5.
            result = (int) Math.abs(f);
            if (!check__overflow(result, 1))
                throw new AcnetException("Overflow.");
            break;

        case 36:
        {
            // Same as transform 34, but the byte is moved into the second position.
            short shortValue = (short) (int) Math.abs(f);
            if (!check__overflow(shortValue, 1))
                throw new AcnetException("Overflow.");
            result = ICSHFT(shortValue, (short) 8) & 0xFF00;
            break;
        }

        case 38:
            // Inverse of transform 38; abs and the 0xFF mask keep the result in the low byte.
            result = (int) Math.abs((f + 0.310269935) * 82.1865) & 0xFF;
            break;

        case 40:
            result = (int)(f * 256.0);
            if (!check_signed_overflow(result,length))
                throw new AcnetException("Overflow.");
            break;

        case 42:
        {
            // Values whose count exceeds 32768 are wrapped below zero before truncation, then kept
            // to 16 bits.
            float swtemp = (float) (f * 6553.6);
            if (swtemp > 32768.0)
                swtemp = (float) (swtemp - 65536.0);
            result = (int) swtemp & 0xFFFF;
            break;
        }

        // 7 BCD digits
        case 44:
        {
            // Builds hex digits from decimal ones: 1234567 adds 0x1000000 for the millions digit
            // and so on down to the tens, then adds the remaining units digit, giving 0x1234567.
            int value = (int) f;
            int hex = 0;
            for (short power = 7; power >= 1; power--) {
                short digit = (short) (int) (value / Math.pow(10.0, power));
                if (digit != 0) {
                    value = mod(value, (int) Math.pow(10.0, power));
                    hex = (int) (hex + digit * Math.pow(16.0, power));
                }
            }
            result = hex + value;
            break;
        }

        case 46:
            // Negative values are rejected; the int cast saturates at 2147483647 for values of 2³¹
            // and above.
            if(f < 0.0)
                throw new AcnetException("Corrupt data");
            result = (int) f;
            if(result < 0)
                result = -1 * result;
            break;

        case 48:
            // Inverse of pdudpu's case 48, multiplying by 0.036 in float precision.
            result = Float.floatToIntBits(f * 0.036F);
            break;

        case 50:
            // Rejects exactly the values pdudpu's case 50 would clamp.
            if (f < -10.24 || f > 10.235)
                throw new AcnetException("Out of valid range.");
            result = Float.floatToIntBits(f);
            break;

        case 52:
        {
            // Byte reversal for 2 or 4 bytes after a signed range check; a 1-byte length leaves
            // the result 0.
            int bigSwWrd = (int) f;

            if (!check_signed_overflow(bigSwWrd,length))
                throw new AcnetException("Signed overflow.");

            if (length == 2) { //signed 2bytes
                lng_result = ((bigSwWrd & 0xFF00) >> 8 & 0x00FF) |
                             (bigSwWrd << 8 & 0xFF00);
            } else if(length == 4) { //signed 4bytes
                lng_result = (long) (bigSwWrd << 24 & 0xFF000000) |
                             ((bigSwWrd & 0x0000FF00) << 8 & 0x00FF0000) |
                             ((bigSwWrd & 0x00FF0000) >> 8 & 0x0000FF00) |
                             ((bigSwWrd & 0xFF000000) >> 24 & 0x000000FF);
            }
            result = (int) lng_result;
            break;
        }

        case 54:
            // Only 2-byte data in 4..20 is accepted, and the encoded word must keep bit 15 clear,
            // matching pdudpu's corrupt-data check.
            if (length != 2 || f < 4.0 || f > 20.0)
                throw new AcnetException("Value out of range.");

            wordvalue = (int)((f - 4.0) / 0.0004882961516);

            if (!check__overflow(wordvalue,length))
                throw new AcnetException("Signed overflow.");
            if ((wordvalue & 0x00008000) != 0)
                throw new AcnetException("Value out of range.");
            result = wordvalue;
            break;

        case 56:
            if (length != 2)
                throw new AcnetException("Data size invalid.");

            // Offset binary: 0.0 gives 0x8000 and -10.0 gives 0, while 10.0 would need 65536 and
            // is rejected as overflow.
            wordvalue = (int)(f * 3276.8 + 32768.0);

            if (!check__overflow(wordvalue, length))
                throw new AcnetException("Overflow.");

            result = wordvalue;
            break;

        case 58:
            // The sign is dropped before the unsigned range check.
            wordvalue = (int)(f * 256.0);

            if(wordvalue < 0)
                wordvalue = -1 * wordvalue;

            if (!check_unsigned_overflow(wordvalue,length))
                throw new AcnetException("Overflow.");
            result = wordvalue;
            break;

        case 60:
            // Inverse of pdudpu's case 60, dividing by 500 before taking the IEEE bits.
            result = Float.floatToIntBits(f / 500.0F);
            break;

        case 62:
        {
            // Same wrap and 16-bit mask as transform 42, with a factor of 6400.
            float swtemp = (float) (f * 6400.0);
            if (swtemp > 32768.0)
                swtemp = (float) (swtemp - 65536.0);
            result = (int) swtemp & 0xFFFF;
            break;
        }

        case 64:
            // Scales a fraction in [-1, 1] to the raw width: 0.5 with 2 bytes gives 16384.
            if (f < -1.0 || f > 1.0)
                throw new AcnetException("Value out of range.");

            if (length == 1)
                result = (int)(f * 128.0);
            if (length == 2)
                result = (int)(f * 32768.0);
            if (length == 4)
                result = (int)(f * 2147483648.0);
            break;

        case 66:
            // Zero and negative values are rejected, as pdudpu's case 66 rejects non-positive
            // counts.
            if (f <= 0.0)
                throw new AcnetException("Value out of range.");
            result = (int)(f * 3200.0);
            break;

        case 68:
            // Primary 68 carries string data, so a numeric value is just truncated; unscale_2
            // relies on this path.
            result = (int) f;
            break;

        case 70:
            result = (int)(f * 1000.0);
            if (!check_signed_overflow(result, length))
                throw new AcnetException("Signed overflow.");
            break;

        case 72:
            if (length != 2)
                throw new AcnetException("Data size invalid.");

            // Offset binary with a factor of 3200: 0.0 gives 32768.
            wordvalue = (int)(f * 3200.0 + 32768.0);

            if (!check__overflow(wordvalue, length))
                throw new AcnetException("Overflow.");

            result = wordvalue;
            break;

        case 74:
            // Negative values inside ±21 still fail the unsigned overflow check that follows.
            if (length != 2 || f < -21.0 || f > 21.0)
                throw new AcnetException("Data size or data range invalid.");

            wordvalue = (int)(f / 0.00064088);

            if (!check_unsigned_overflow(wordvalue, length))
                throw new AcnetException("Unsigned overflow.");
            result = wordvalue;
            break;

        case 76:
            if (length != 4)
                throw new AcnetException("Data size invalid.");

            // Accepts 0 ≤ f < 2³². Values from 2³¹ up have 2³¹ removed and the top bit set, then
            // the words are swapped. For example, 3,000,000,000 gives 0xB2D05E00, which is stored
            // as 0x5E00B2D0.
            if (f >= 4.2949673E09F || f < 0.0F)
                throw new AcnetException("Data range invalid.");
            if (f >= 2.1474836E09F)
                wordvalue = (int)(f - 2.1474836E09F) | 0x80000000;
            else
                wordvalue = (int) f;

            result = ((wordvalue & 0xFFFF0000) >> 16 & 0xFFFF) | ((wordvalue & 0xFFFF) << 16 & 0xFFFF0000);
            break;

        case 78:
            // Transforms 78 and 80 reject the values that pdudpu would clamp, then store the IEEE
            // bits.
            if (f < 0.0F || f > 5.0)
                throw new AcnetException("Out of valid range.");

            result = Float.floatToIntBits(f);
            break;

        case 80:
            if (f < 0.0F || f > 10.0)
                throw new AcnetException("Out of valid range.");

            result = Float.floatToIntBits(f);
            break;

        case 82:
            if (length != 2)
                throw new AcnetException("Data size invalid.");

            if (f < 0.0F || f > 10.0)
                throw new AcnetException("Out of valid range.");

            // Inverse of pdudpu's 12-bit case: 10.0 gives 4095.
            result = (int)(f * 409.5);
            break;

        // byte-swapped IEEE float
        case 84:
            if (length != 4)
                throw new AcnetException("Data size invalid.");

            wordvalue = Float.floatToIntBits(f);
            // Reverses all four bytes of the float's bit pattern, the inverse of pdudpu's case 84.
            result = ((wordvalue & 0xFF000000) >> 24 & 0x000000FF) |
                     ((wordvalue & 0x00FF0000) >> 8 & 0x0000FF00)  |
                     ((wordvalue & 0x0000FF00) << 8 & 0x00FF0000)  |
                     ((wordvalue & 0x000000FF) << 24 & 0xFF000000);
            break;

        default:
            // Indexes without a case, such as odd ones, encode as 0 instead of raising an error.
            result = 0;
            break;
        }

        return result;
    }

    /**
     * Lists the 21 scaling columns, prefixed with the given table alias, in the order
     * getPdbFromResultSet reads them: indexes, units, limits, display codes, lengths, the constant
     * count and ten constant columns.
     */
    public static String getPDBSelectSql(String table) {
        return
            table + ".primary_index," +
            table + ".common_index," +
            table + ".primary_text," +
            table + ".common_text," +
            table + ".minimum," +
            table + ".maximum," +
            table + ".display_format," +
            table + ".display_length," +
            table + ".scaling_length," +
            table + ".scaling_offset," +
            table + ".num_constants," +
            table + ".const1," +
            table + ".const2," +
            table + ".const3," +
            table + ".const4," +
            table + ".const5," +
            table + ".const6," +
            table + ".const7," +
            table + ".const8," +
            table + ".const9," +
            table + ".const10";
    }

    public static int getPDBResultSetCount() {
        // Equals the number of columns getPDBSelectSql lists.
        return 21;
    }

    /**
     * table_number is 1-based. inputs holds optional primary limits, with both zero meaning the
     * first and last primary values of the table. type 0 interpolates linearly and type 1
     * interpolates in log10 of the common values. Points are copied into 100-entry arrays, so a
     * larger table makes arraycopy throw.
     */
    static double interpolate_table(int table_number, double [] inputs, int type, double primary_value) throws AcnetException
    {
        double limits[] = new double[2];
        int present_limits;
        double result = 0;
        int i;
        double[] primary_values = new double[100];
        double[] common_values = new double[100];
        int table_offset;
        int table_size;
        int first_greater;

        ScalingInternal.read_interpolation_tables();

        if (table_number > ScalingInternal.n_interpolation_tables || table_number <= 0) {
            ScalingInternal.n_interpolation_tables = 0;
            ScalingInternal.read_interpolation_tables();
            if (table_number > ScalingInternal.n_interpolation_tables || table_number <= 0) {
                throw new AcnetException("interpolate_table: bad argument (table_number)");
            }
        }

        table_offset = ScalingInternal.interpolation_table_offset(table_number);
        table_size = ScalingInternal.table_size[table_number - 1];

        System.arraycopy(ScalingInternal.table_primary_values, table_offset, primary_values, 0,
                         table_size);
        System.arraycopy(ScalingInternal.table_common_values, table_offset, common_values, 0,
                         table_size);

        if (inputs[0] == 0.0 && inputs[1] == 0.0) {
            present_limits = 0;

            limits[0] = primary_values[0];
            limits[1] = primary_values[table_size - 1];
        } else {
            present_limits = 1;

            limits[0] = inputs[0];
            limits[1] = inputs[1];
        }

        if (primary_value < limits[0] || primary_value > limits[1]) {
            throw new AcnetException("interpolate_table: primary_value out of range ("
                                     + primary_value + ")");
        }

        // With explicit limits wider than the table, values between a limit and the table's end
        // take that end's common value instead of being extrapolated.
        if (present_limits != 0) {
            first_greater = (common_values[0] > common_values[table_size - 1]) ? 1 : 0;

            if ((primary_value < primary_values[0]) && (primary_value >= inputs[0]))
                return common_values[0];

            if ((primary_value > primary_values[table_size - 1]) && (primary_value <= inputs[1]))
                return common_values[table_size - 1];
        }

        switch (type) { // case selection
        case 0:
            result = common_values[0];

            // Scans down for the last point at or below the primary value, returning the last
            // point's value unchanged or interpolating toward the next point. For example, primary
            // {0, 1, 2} and common {0, 10, 40} give 25 at 1.5.
            for (i = table_size - 1; i >= 0; i--)
                if (primary_value >= primary_values[i]) {

                    if (i == table_size - 1) {
                        result = common_values[i];
                        break;
                    }

                    double       dX = primary_value - primary_values[i];
                    double       dx = primary_values[i + 1] - primary_values[i];
                    double       dy = common_values[i + 1] - common_values[i];
                    result = common_values[i] + dX / dx * dy;
                    break;
                }

            break;

        case 1:
            result = common_values[0];

            // Interpolates log10 of the common values, so with common {1, 10, 100} a primary value
            // of 0.5 gives 10^0.5 ≈ 3.162.
            for (i = table_size - 1; i >= 0; i--)
                if (primary_value >= primary_values[i]) {

                    if (i == table_size - 1) {
                        result = common_values[i];
                        break;
                    }

                    double     dX = primary_value - primary_values[i];
                    double     dx = primary_values[i + 1] - primary_values[i];
                    double     dy = log10(common_values[i + 1]) - log10(common_values[i]);
                    result = Math.pow(10.0, log10(common_values[i]) + dX / dx * dy);
                    break;
                }

            break;

        default:
            throw new AcnetException("interpolate_table: bad argument (type)");
        }

        return result;
    }

    /**
     * Inverse of interpolate_table. The common value must lie between the first and last table
     * values, and first_greater records whether the table falls or rises so the scan can run in
     * the matching direction.
     */
    static double reverse_interpolate_table(int table_number,
                                            double [] inputs, int type,
                                            double common_value) throws AcnetException
    {
        double  limits[] = new double[2];

        double result = 0;
        int i;

        double[] primary_values = new double[100];
        double[] common_values = new double[100];
        int table_offset;
        int table_size;
        boolean first_greater;
        double dx, dX, dy;

        ScalingInternal.read_interpolation_tables();

        if (table_number > ScalingInternal.n_interpolation_tables || table_number <= 0) {
            ScalingInternal.n_interpolation_tables = 0;
            ScalingInternal.read_interpolation_tables();

            if (table_number > ScalingInternal.n_interpolation_tables || table_number <= 0) {
                throw new AcnetException("reverse_interpolate_table: bad argument (table_number)");
            }
        }

        table_offset = ScalingInternal.interpolation_table_offset(table_number);
        table_size = ScalingInternal.table_size[table_number - 1];

        System.arraycopy(ScalingInternal.table_primary_values, table_offset, primary_values, 0,
                         table_size);
        System.arraycopy(ScalingInternal.table_common_values, table_offset, common_values, 0,
                         table_size);

        first_greater = (common_values[0] > common_values[table_size - 1]) ? true : false;

        if (first_greater) { // first common_value is greater
            if ((common_value < common_values[table_size - 1])
                || (common_value > common_values[0])) {
                throw new AcnetException("reverse_interpolate_table: common value out of range");
            }
        } else {
            if ((common_value < common_values[0])
                || (common_value > common_values[table_size - 1])) {
                throw new AcnetException("reverse_interpolate_table: common value out of range");
            }
        }

        if (inputs[0] == 0.0 && inputs[1] == 0.0) {
            limits[0] = primary_values[0];
            limits[1] = primary_values[table_size - 1];
        } else {
            limits[0] = inputs[0];
            limits[1] = inputs[1];
        }

        // Also the result for an unknown type, which returns the first primary value instead of
        // throwing.
        result = primary_values[0];

        switch (type) { // case selection
        case 0:
            if (first_greater != false) {
                // For a falling table, scans forward to the first point at or below the target and
                // interpolates back toward the previous point. For example, common {40, 10, 0} and
                // primary {0, 1, 2} give 0.5 for 25.
                for (i = 0; i < table_size; i++) {
                    if (common_value >= common_values[i]) {
                        if (i == 0) {
                            result = primary_values[i];

                            break;
                        }

                        dX = common_values[i - 1] - common_value;
                        dx = common_values[i - 1] - common_values[i];
                        dy = primary_values[i] - primary_values[i - 1];

                        result = primary_values[i - 1] + dX / dx * dy;

                        break;
                    }
                }
            } else { // first common_value is lesser
                // For a rising table, mirrors interpolate_table: common {0, 10, 40} and primary
                // {0, 1, 2} give 1.5 for 25, recovering the forward example.
                for (i = table_size - 1; i >= 0; i--)
                    if (common_value >= common_values[i]) {
                        if (i == table_size - 1) {
                            result = primary_values[i];

                            break;
                        }

                        dX = common_value - common_values[i];
                        dx = common_values[i + 1] - common_values[i];
                        dy = primary_values[i + 1] - primary_values[i];

                        result = primary_values[i] + dX / dx * dy;

                        break;
                    }
            }

            break;

        case 1:
            if (first_greater) {
                // Same scans as type 0, but distances are measured in log10 of the common values.
                for (i = 0; i < table_size; i++)
                    if (common_value >= common_values[i]) {

                        if (i == 0) {
                            result = primary_values[i];

                            break;
                        }

                        dX = log10(common_values[i - 1]) - log10(common_value);
                        dx = log10(common_values[i - 1]) - log10(common_values[i]);
                        dy = primary_values[i] - primary_values[i - 1];

                        result = primary_values[i - 1] + dX / dx * dy;

                        break;
                    }
            } else { // first common_value is lesser
                for (i = table_size - 1; i >= 0; i--)
                    if (common_value >= common_values[i]) {

                        if (i == table_size - 1) {
                            result = primary_values[i];

                            break;
                        }

                        dX = log10(common_value) - log10(common_values[i]);
                        dx = log10(common_values[i + 1]) - log10(common_values[i]);
                        dy = primary_values[i + 1] - primary_values[i];

                        result = primary_values[i] + dX / dx * dy;

                        break;
                    }
            }

            break;

        default:
            break;
        }

        return result;
    }

    static double log10(double d)
    {
        // log(0) gives -Infinity and a negative argument gives NaN; neither is reported.
        return Math.log(d) / Math.log(10);
    }

    /**
     * Return the same fields as getName and getDi.
     */
    public String   getDeviceName()  {
        return name;
    }
    public int  getDeviceIndex()  {
        return deviceIndex;
    }

    /**
     * Swaps the bytes inside each 16-bit half; the masks after the shifts discard sign-extended
     * bits.
     */
    private Integer swapABCDtoBADC(Number number) {
        int value = number.intValue();
        return (value << 8 & 0xFF000000) |
            (value & 0xFF000000) >> 8 & 0x00FF0000 |
            (value & 0x000000FF) << 8 & 0x0000FF00 |
            (value & 0x0000FF00) >> 8 & 0x000000FF;
    }

    /**
     * Swaps the two 16-bit halves.
     */
    private Integer swapABCDtoCDAB(Number number) {
        int value = number.intValue();
        return (value & 0xFFFF0000) >> 16 & 0x0000FFFF |
          (value & 0x0000FFFF) << 16 & 0xFFFF0000;
    }

    /**
     * Command-line check: builds reading scaling (property 12) for the device named by the first
     * argument, or a default name. It then unscales the string "1A" and formats a 4-byte raw
     * pattern with alternateScaleObject.
     */
    public static void main(String[] args) throws AcnetException {
        // hard coded defaults for quick testing
        String device = "E:SBNEB0";
        byte[] pt = new byte[] { 0, 0, 26, 0 };
        String strSet = "1A";
        Object set;
        byte[] uns = new byte [] { 0, 0, 0, 0 };

        if (args.length > 0) {
            device = args[0];
        }

        // Authentication is enabled before the constructor below runs its database query.
        Init.enableKerberosAuthentication();

        int property = 12; // READING
        ReadSetScaling rs = new ReadSetScaling(device, property);

        System.out.println("name = " + rs.name);
        System.out.println("di = " + rs.deviceIndex);
        System.out.println("pi = " + property);
        System.out.println("");

        byte[] un = rs.unscale(strSet);
        System.out.println("unscaled string =" + strSet.toString() +
                           "; result byte[4] = " + un[0] + " " + un[1] + " " + un[2] + " " + un[3]);

        // The cast assumes the device uses a string format, which returns a String.
        String result = (String) rs.alternateScaleObject(pt, 0, 4, rs.deviceIndex, property);

        System.out.println("raw data byte[4] = " + pt[0] + " " + pt[1] + " " + pt[2] + " " + pt[3] +
                           ";  conversion result HEX string = " + result.toString());

        System.out.println();

    }
}
