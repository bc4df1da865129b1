package gov.velvetro.controls.daq.scaling;

import gov.velvetro.controls.daq.callback.GenericRMITransferValue;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.kerberos.protocol.Init;
import gov.velvetro.controls.service.proto.Lookup_v2;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This maps named control operations to raw control values and back, using per-device tables
 * indexed by operation order 0..255. Scaling a raw value to a label is not supported.
 */
public class BasicControlScaling extends Scaler
        implements GenericRMITransferValueScalable, BasicControlDefs, Serializable, gov.velvetro.controls.db.DbServer.Constants {
    private static final long serialVersionUID = 1L;

    /**
     * This is static, so switching it changes the trace output of every instance.
     */
    static boolean classBugs = false;

    // Schema bindings.
    String            name;
    int               deviceFlags = 0;
    int               di;
    int               pi;

    // controls
    static final int MIN_CNTRL            = 1;
    static final int MAX_CNTRL            = 256;

    /**
     * This is indexed by operation order, 0..255. Every accessor checks it before reading data,
     * text or shortText, so it is the single record of which slots hold values.
     */
    boolean[]         attributeDefined    = new boolean[MAX_CNTRL];

    /**
     * data, text and shortText are indexed by order. order_number lists the defined orders in the
     * sequence they were loaded, and num_control counts them.
     */
    class ControlPDB implements Serializable
    {
        private static final long serialVersionUID = 6271652227252588815L;
        int               pdb_id;
        short             pdb_len;

        int[]             data                = new int[MAX_CNTRL];

        // Default control values, set when the matching short name is found.
        int               reset;
        int               on;
        int               off;
        int               pos;
        int               neg;
        int               ramp;
        int               dc;
        int               spare1;
        int               spare2;
        int               num_control;
        int[]             order_number        = new int[MAX_CNTRL];
        String[]          text                = new String[MAX_CNTRL];
        String[]          shortText           = new String[MAX_CNTRL];
        String            fill;
    }
    ControlPDB pdb = new ControlPDB();

    // Debugging
    static int        numReportStatistics = 0;
    static int        numBasicControlScalingDigitalControlQuery = 0;
    static long       sumBasicControlScalingDigitalControlQuery = 0;

    static boolean    doInit              = true;
    static String     SqlPDBSelectPrefix  = null;
    static String     SqlPDBSelectString  = null;

    public BasicControlScaling()
    {
    }

    /******************************************************************************
     * Constructs a BasicControlScaling object from binary information
     * obtained from the proto service or other similar method.
     *
     * @param info - A structure containing the necessary control definitions
     ******************************************************************************/
    public BasicControlScaling(Lookup_v2.DeviceInfo info) throws AcnetException
    {
        // Devices without control information are rejected before any table is touched.
        if (info.control == null)
            throw new AcnetException(-1778);

        pdb.num_control = 0;
        // attr.order must lie in 0..255 because every table here has 256 slots. Only the first
        // num_control entries of order_number are meaningful. If an order appears twice, it is
        // listed twice and the later attribute overwrites the earlier one's value and names.
        for(Lookup_v2.ControlAttribute attr : info.control.attributes) {
            int n = attr.order;
            attributeDefined[n] = true;
            pdb.data[n] = attr.value;
            pdb.text[n] = attr.longName;
            pdb.shortText[n] = attr.shortName;
            // order_number here keeps the order in which the attributes arrived, which may not be
            // ascending.
            pdb.order_number[pdb.num_control] = n;
            ++pdb.num_control;
        }
    }

    /***************************************************************************
     * Constructs a BasicControlScaling object from a result set containing the
     * device index ("di") column.  The control attributes of that device are
     * then read from the database.
     *
     * @param    rs - The result set returned from the DBServer.
     *
     * @throws AcnetException
     **************************************************************************/
    public BasicControlScaling(ResultSet rs) throws AcnetException
    {
        // rs must already be positioned on a row that has a "di" column. Only the control
        // attributes are loaded on this path; name, deviceFlags and pi are left at their defaults.
        getPdbFromResultSet(rs);
    }

    /***************************************************************************
     * Constructs a BasicControlScaling object.
     *
     * @param devName - The device name of the control device.
     * @param pi - The primary index.
     *
     * @throws AcnetException
     **************************************************************************/
    public BasicControlScaling(String devName, int pi) throws AcnetException
    {
        this.pi = pi;

        // devName goes through PQLQuote before it is placed in the clause. pi is an int, so only
        // digits are concatenated.
        String where = "name = " + DbServer.PQLQuote(devName) + " AND " +
                       "(P.pi = " + this.pi + ") " ;
        // A where clause that selects several rows still yields one object, built from the first
        // row.
        getPDBInfo(where);

        if (classBugs)
            System.out.println(this);
    }

    /***************************************************************************
     * Constructs a BasicControlScaling object.
     *
     * @param   di - Device index.
     * @param pi - The primary index.
     *
     * @throws AcnetException
     **************************************************************************/
    public BasicControlScaling(int di, int pi) throws AcnetException
    {
        this.pi = pi;

        // di and pi are ints, so this clause is formed from numbers only.
        String where = "D.di = " + di + " AND " +
                       "(P.pi = " + this.pi + ") " ;
        getPDBInfo(where);

        if (classBugs)
            System.out.println(this);
    }

    /***************************************************************************
     * Reads the digital control attributes of the device in the result set.
     *
     * @param rs - The result set returned from the DBServer.
     *
     * @throws AcnetException
     **************************************************************************/
    private void getPdbFromResultSet(ResultSet rs) throws AcnetException         // PDB values
    {
        long start;

        // The header fields and num_control are reset so that order_number is rebuilt from zero.
        pdb.pdb_id = 0;
        pdb.pdb_len = 0;
        pdb.num_control = 0;
        pdb.fill = null;

        // Retrieve the data into an array of objects.
        try
        {
            numBasicControlScalingDigitalControlQuery++;
            int di = rs.getInt("di");
            // The query is built from the integer di alone, so only digits come from the row.
            String query = "SELECT value,order_number,long_name,short_name FROM accdb.digital_control " +
                           "WHERE di = " + di + " AND " + "order_number < 256 " +
                           "order by order_number";
            if (classBugs)
                System.out.println("BasicControlScaling digital_control, " + query);
            start = System.currentTimeMillis();
            ResultSet drs = DbServer.getDbServer("adbs").executeQuery(query);
            while (drs.next())
            {
                int data = drs.getInt(1);
                int operationOrder = drs.getInt(2);
                attributeDefined[operationOrder]    = true;
                pdb.data[operationOrder]            = data;
                // A null name makes trim throw, and that is reported through the general catch as
                // an AcnetException.
                pdb.text[operationOrder]            = drs.getString(3).trim();
                pdb.shortText[operationOrder]       = drs.getString(4).trim();
                pdb.order_number[pdb.num_control++] = operationOrder;
            }
            // The elapsed time is only added when the query loop completes, but the query count
            // was already raised, so the average taken from the two may be skewed by failures.
            sumBasicControlScalingDigitalControlQuery += System.currentTimeMillis() - start;
            drs.close();
        }
        catch (SQLException e)
        {
            System.out.println(e);
            throw new AcnetException("Error retrieving database digital control information", e);
        }
        catch (Exception e)
        {
            System.out.println(e);
            throw new AcnetException("Retrieval or reformating of digital control PDB failed.", e);
        }

        if (classBugs)
            System.out.println("getPdbFromResultSet, on: " + 
                    Integer.toHexString(pdb.data[1]));
        if (classBugs)
            System.out.println("getPdbFromResultSet, off: " + 
                    Integer.toHexString(pdb.data[2]));

        // Assign the default control data, according to the names;
        // first check for a valid data array value.
        if (attributeDefined[0] && pdb.shortText[0].equals("RESET"))
            pdb.reset = pdb.data[0];
        if (attributeDefined[1] && pdb.shortText[1].equals("ON"))
            pdb.on = pdb.data[1];
        if (attributeDefined[2] && pdb.shortText[2].equals("OFF"))
            pdb.off = pdb.data[2];
        if (attributeDefined[3] && pdb.shortText[3].equals("POSITIVE"))
            pdb.pos = pdb.data[3];
        if (attributeDefined[4] && pdb.shortText[4].equals("NEGATIVE"))
            pdb.neg = pdb.data[4];
        if (attributeDefined[5] && pdb.shortText[5].equals("RAMP"))
            pdb.ramp = pdb.data[5];
        if (attributeDefined[6] && pdb.shortText[6].equals("DC"))
            pdb.dc = pdb.data[6];
    }

    public static int getPDBResultSetCount()
    {
        return 9;
    }

    /***************************************************************************
     * Fills in the class data for the device given using the database.
     *
     * @param where - The where clause string limiting the returned result set of the query.
     *
     * @throws AcnetException
     **************************************************************************/
    private void getPDBInfo(String where) throws AcnetException
    {
        // jl is declared outside the try so the error message can name the column being read. It
        // is incremented before each read, so a failed read reports its own column. A value of 0
        // means the failure came before any column was read.
        int jl = 0;

        // The column order must match the flags, name and di reads below. getPdbFromResultSet then
        // reads "di" by label from the same row, so a di column must stay in the select list.
        String query = "SELECT D.flags, D.name, D.di, " +
                       getPDBSelectSql("D") +
                       " FROM accdb.device D, accdb.property P WHERE " + where + " AND (P.di = D.di)";

        try
        {
            if (classBugs)
                System.out.println("BasicControlScaling, " + query);
            ResultSet rs = DbServer.getDbServer("adbs").executeQuery(query);
            // The row read below is whichever row the query returns first.
            rs.next();

            jl = 0;
            deviceFlags = rs.getInt(++jl);
            name = rs.getString(++jl);
            di = rs.getInt(++jl);

            // This reads from the row already positioned by rs.next(); it does not advance the
            // result set.
            getPdbFromResultSet(rs);
        }
        catch (SQLException e)
        {
            System.out.println(e);
            throw new AcnetException("Error retrieving database information, column=" + jl, e);
        }
        catch (Exception e)
        {
            System.out.println(e);
            throw new AcnetException("Retrieval or reformating of PDB failed.", e);
        }
    }

    @Override
    public String toString()
    {
        String str;

        str = "name=" + name +
              ", di=" + di +
              ", pdb_id=" + pdb.pdb_id +
              ", pdb_len=" + pdb.pdb_len +
              ", num_control=" + pdb.num_control +
              ", reset = " + pdb.reset +
              ", on = " + pdb.on +
              ", off = " + pdb.off +
              ", pos = " + pdb.pos +
              ", neg = " + pdb.neg +
              ", ramp = " + pdb.ramp +
              ", dc = " + pdb.dc +
              ", spare1 = " + pdb.spare1 +
              ", spare2 = " + pdb.spare2 +
              ", fill = \"" + pdb.fill +
              "\"";
        str += ", data: ";
        // Only slots 0..6, the default operation slots, are dumped, whether or not they are
        // defined.
        for (int n = 0; n < 7; n++)
        {
            str += Integer.toHexString(pdb.data[n]) + " ";
        }
        return str;
    }

    /***************************************************************************
     * Scale the number from binary to english.  Of course, this operation is
     * undefined for a control operation.
     *
     * @param   value - binary value
     *
     * @throws NotDefinedException
     **************************************************************************/
    public Object scale(int value) throws NotDefinedException
    {
        // There is no scaled form of a control value, so the int form always throws.
        throw new NotDefinedException("Operation not supported for this class.");
    }

    /***************************************************************************
     * This routine converts the word data from FrontEnd to Double.  The
     * english (scaled) units are special for the operation.
     *
     * @param   rawData - the binary data
     * @param offset - the starting point in rawData to extract the value
     * @param length - the length of the data in bytes.
     *
     * @throws AcnetException
     **************************************************************************/
    @Override
    public Object scale(byte[] rawData, int offset, int length) throws AcnetException
    {
        // The raw integer of the given length is returned boxed as a Double.
        return new Double(OpenAccessClientData.getRawInt(rawData, offset, length));
    }

    @Override
    public GenericRMITransferValue scaleToGenericRMITransferValue(byte[] rawData, int offset, int length) throws AcnetException {
        return (GenericRMITransferValue) scale(rawData, offset, length);
    }

    /***************************************************************************
     * Get the label of the scaling operation.  This method is undefined for the
     * Basic Control scaling class, since it is just control.
     *
     * @return - the scaling label
     *
     * @throws NotDefinedException
     **************************************************************************/
    @Override
    public String getLabel() throws NotDefinedException
    {
        // Control devices carry no units label, so this always throws; getLabels does the same.
        throw new NotDefinedException("Operation not supported for this class.");
    }

    /***************************************************************************
     * Get the labels of the scaling operation.  This method is undefined for the
     * Basic Control Scaling class, since it is just control.
     *
     * @return - the scaling label
     *
     * @throws NotDefinedException
     **************************************************************************/
    @Override
    public String[] getLabels() throws NotDefinedException
    {
        throw new NotDefinedException("Operation not supported for this class.");
    }

    /***************************************************************************
     * Convert the English field data to binary field data.  This method uses
     * unscale(Object) to convert from english to binary.
     *
     * @param  english - engish representation of the converted field data
     *
     * @return - the binary word
     *
     * @throws NotDefinedException
     **************************************************************************/
    @Override
    public byte[] unscaleRaw(Object english, int size) throws NotDefinedException
    {
        // unscale runs first, so an undefined operation throws before any bytes are built.
        return OpenAccessClientData.getRawBytes(unscale(english), size);
    }

    /***************************************************************************
     * Convert the English field data to binary field data.
     *
     * @param  data - data can be either a String or a Number or an Exception will
     * be thrown.  If it is a String, the operation must match one of the members
     * of the Control PDB for this class.
     *
     * @return - the binary word
     *
     * @throws NotDefinedException
     **************************************************************************/
    public int unscale(Object data) throws NotDefinedException
    {
        // A Number is taken as an operation order, not as a raw control value: 1 returns data[1],
        // and 1.9 also returns data[1] because intValue truncates. An order that is not defined
        // throws NotDefinedException.
        if (data instanceof Number)
            return getControlData(((Number)data).intValue());
        else if (data instanceof String)
        {
            String str = ((String)data);
            // Orders are tried in order_number sequence. At each order the short name is tested
            // before the long name, without regard to case, and the first match wins. Every entry
            // in order_number is defined, so getShortText and getControlText cannot throw here. A
            // null name never matches, because equalsIgnoreCase(null) is false.
            for (int n = 0; n < pdb.num_control ; n++)
            {
                int j = pdb.order_number[n];
                // getShortText and getControlText only check attributeDefined, which every listed
                // order satisfies.
                if (str.equalsIgnoreCase(getShortText(j)))
                    return getControlData(j);
                if (str.equalsIgnoreCase(getControlText(j)))
                    return getControlData(j);
            }
        }
        throw new NotDefinedException("Control operation not defined.");
    }

    /***************************************************************************
     * Test if the control operation of the operation order given is defined.
     *
     * @param   jl - The control operation order (position defined in the PDB).
     *
     * @return - <code>True</code> if the operation is defined.
     **************************************************************************/
    public boolean isDefined(int jl)
    {
        // Any order outside 0..255 raises ArrayIndexOutOfBoundsException rather than a false
        // result.
        return attributeDefined[jl];
    }

    /***************************************************************************
     * Return the array of attributes defined for this device.
     *
     * @return The attributes defined.
     **************************************************************************/
    public boolean[] getAttributes()
    {
        // The array itself is returned, so writes by the caller change which operations this
        // object treats as defined.
        return(attributeDefined);
    }

    /***************************************************************************
     * Get the control data given the order.
     *
     * @param     order - The order of the control operation to get.
     *
     * @return - The control data.
     *
     * @throws NotDefinedException
     **************************************************************************/
    public int getControlData(int order) throws NotDefinedException
    {
        // As in the other accessors, an order outside 0..255 throws ArrayIndexOutOfBoundsException
        // instead of NotDefinedException.
        if (!attributeDefined[order])
        {
            if (classBugs)
                System.out.println("BasicControlScaling, !attributeDefined, " + order + ", " + this);
            throw new NotDefinedException("Control operation not defined.");
        }
        int data = pdb.data[order];
        if (classBugs)
            System.out.println("getControlData " + order + " returning " + data + ", " + this);
        return data;
    }

    /***************************************************************************
     * Get the control text or a descriptor of a control operation.
     *
     * @param   order - The control operation.
     *
     * @return - The control data description.
     *
     * @throws NotDefinedException
     **************************************************************************/
    public String getControlText(int order) throws NotDefinedException
    {
        if (!attributeDefined[order])
        {
            if (classBugs)
                System.out.println("BasicControlScaling, !attributeDefined, " + order + ", " + this);
            throw new NotDefinedException("Control operation not defined.");
        }
        String data = pdb.text[order];
        if (classBugs)
            System.out.println("getControlData " + order + " returning " + data + ", " + this);
        return data;
    }

    /***************************************************************************
     * get the control short text or a descriptor of a control operation.
     *
     * @param   order - the control operation.
     *
     * @return - The control data short description.
     *
     * @throws NotDefinedException
     **************************************************************************/
    public String getShortText(int order) throws NotDefinedException
    {
        if (!attributeDefined[order])
        {
            if (classBugs)
                System.out.println("BasicControlScaling, !attributeDefined, " + order + ", " + this);
            throw new NotDefinedException("Control operation not defined.");
        }
        String data = pdb.shortText[order];
        if (classBugs)
            System.out.println("getShortData " + order + " returning " + data + ", " + this);
        return data;
    }

    /***************************************************************************
     * Convert the data to the control operation.
     *
     * @param operationValue - the control operation to convert.
     *
     * @return - the order of the control operation
     *
     * @throws NotDefinedException
     **************************************************************************/
    public int getControlOperation(int operationValue) throws NotDefinedException
    {
        if (classBugs)
            System.out.println("BasicControlScaling, operationValue: " + operationValue + ", " + this);
        // This is the reverse of getControlData: it maps a raw value back to its order. If two
        // operations share a value, the one listed first in order_number wins. A value held by no
        // operation throws.
        for (int j = 0; j < pdb.num_control; j++)
        {
            int jl = pdb.order_number[j];
            if (classBugs)
                System.out.println("BasicControlScaling, jl: " + jl + ", attDef: " + attributeDefined[jl] + ", data: " + Integer.toHexString(pdb.data[jl]));
            if (operationValue == pdb.data[jl])
                return jl;
        }
        if (classBugs)
            System.out.println("BasicControlScaling, operationValue: " + operationValue + ", not matched");
        throw new NotDefinedException("Operation not matched.");
    }

    // Functions to return the default control data.
    public int getReset() throws NotDefinedException
    {
        // The slot's short name is checked again rather than reading pdb.reset and the other named
        // fields, which only the database path fills. trim lets "ON " from the lookup path match,
        // since only the database path trims names.
        if (attributeDefined[0] && pdb.shortText[0].trim().equals("RESET"))
            return getControlData(0);
        else
            throw new NotDefinedException("Control operation not defined.");
    }

    public int getOn() throws NotDefinedException
    {
        if (attributeDefined[1] && pdb.shortText[1].trim().equals("ON"))
            return getControlData(1);
        else
            throw new NotDefinedException("Control operation not defined.");
    }

    public int getOff() throws NotDefinedException
    {
        if (attributeDefined[2] && pdb.shortText[2].trim().equals("OFF"))
            return getControlData(2);
        else
            throw new NotDefinedException("Control operation not defined.");
    }
    
    public int getPositive() throws NotDefinedException
    {
        if (attributeDefined[3] && pdb.shortText[3].trim().equals("POSITIVE"))
            return getControlData(3);
        else
            throw new NotDefinedException("Control operation not defined.");
    }
    
    public int getNegative() throws NotDefinedException
    {
        if (attributeDefined[4] && pdb.shortText[4].trim().equals("NEGATIVE"))
            return getControlData(4);
        else
            throw new NotDefinedException("Control operation not defined.");
    }
    
    public int getRamp() throws NotDefinedException
    {
        if (attributeDefined[5] && pdb.shortText[5].trim().equals("RAMP"))
            return getControlData(5);
        else
            throw new NotDefinedException("Control operation not defined.");
    }
    
    public int getDc() throws NotDefinedException
    {
        if (attributeDefined[6] && pdb.shortText[6].trim().equals("DC"))
            return getControlData(6);
        else
            throw new NotDefinedException("Control operation not defined.");
    }

    /***************************************************************************
     * Get the SQL required to retrieve the PDB.
     *
     * @param tablePrefix - A prefix, usually the device table, to limit a conflict
     * of names for column names.
     **************************************************************************/
    public static String getPDBSelectSql(String tablePrefix)
    {
        // For example, "D" gives "D.di".
        return (tablePrefix+".di");
    }

    /***************************************************************************
     * Test to determine if the device is marked as <code>obsolete</code>.
     * @return - <code>True</code> if the device is marked as obsolete.  <code>
     * False</code> otherwise.
     **************************************************************************/
    public boolean obsoleteDevice()
    {
        // For example, flags 0x40 and 0xC0 give true, and flags 0x3F gives false.
        return (deviceFlags & 0x40) != 0;
    }

    /***************************************************************************
     * Test to determine if the device is marked as <code>deleted</code>.
     *
     * @return - <code>True</code> if the device is marked as deleted.  <code>
     * False</code> otherwise.
     **************************************************************************/
    public boolean deletedDevice()
    {
        // This is true when any bit above the low seven is set. For example, 0x80 gives true,
        // while 0x40 gives false here even though obsoleteDevice is true.
        return (deviceFlags & ~0x7f) != 0;
    }

    /***************************************************************************
     * Test the data to see if it matches the value of an operation.
     *
     * @param   data - The data to test.
     *
     * @return - <code>True</code> if the data matches the value of the <code>
     * RESET</code> operation, <code>false</code> otherwise.
     *
     * @throws NotDefinedException
     **************************************************************************/
    public boolean    isReset(int data)   throws NotDefinedException
    {
        if (attributeDefined[0] && pdb.shortText[0].trim().equals("RESET"))
        {
            // When the slot is not defined or its short name differs, this throws rather than
            // returning false.
            return data == getControlData(0);
        }
        else
        {
            throw new NotDefinedException("Control operation not defined.");
        }
    }

    /***************************************************************************
     * Test the data to see if it matches the value of an operation.
     *
     * @param   data - The data to test.
     *
     * @return - <code>True</code> if the data matches the value of the <code>
     * ON</code> operation, <code>false</code> otherwise.
     *
     * @throws NotDefinedException
     **************************************************************************/
    public boolean    isOn(int data)      throws NotDefinedException
    {
        if (attributeDefined[1] && pdb.shortText[1].trim().equals("ON"))
        {
            return data == getControlData(1);
        }
        else
        {
            throw new NotDefinedException("Control operation not defined.");
        }
    }

    /***************************************************************************
     * Test the data to see if it matches the value of an operation.
     *
     * @param   data - The data to test.
     *
     * @return - <code>True</code> if the data matches the value of the <code>
     * OFF</code> operation, <code>false</code> otherwise.
     *
     * @throws NotDefinedException
     **************************************************************************/
    public boolean    isOff(int data)     throws NotDefinedException
    {
        if (attributeDefined[2] && pdb.shortText[2].trim().equals("OFF"))
        {
            return data == getControlData(2);
        }
        else
        {
            throw new NotDefinedException("Control operation not defined.");
        }
    }

    /***************************************************************************
     * Test the data to see if it matches the value of an operation.
     *
     * @param   data - The data to test.
     *
     * @return - <code>True</code> if the data matches the value of the <code>
     * POSITIVE</code> operation, <code>false</code> otherwise.
     *
     * @throws NotDefinedException
     **************************************************************************/
    public boolean    isPositive(int data) throws NotDefinedException
    {
        if (attributeDefined[3] && pdb.shortText[3].trim().equals("POSITIVE"))
        {
            return data == getControlData(3);
        }
        else
        {
            throw new NotDefinedException("Control operation not defined.");
        }
    }

    /***************************************************************************
     * Test the data to see if it matches the value of an operation.
     *
     * @param   data - The data to test.
     *
     * @return - <code>True</code> if the data matches the value of the <code>
     * NEGATIVE</code> operation, <code>false</code> otherwise.
     *
     * @throws NotDefinedException
     **************************************************************************/
    public boolean    isNegative(int data) throws NotDefinedException
    {
        if (attributeDefined[4] && pdb.shortText[4].trim().equals("NEGATIVE"))
        {
            return data == getControlData(4);
        }
        else
        {
            throw new NotDefinedException("Control operation not defined.");
        }
    }

    /***************************************************************************
     * Test the data to see if it matches the value of an operation.
     *
     * @param   data - The data to test.
     *
     * @return - <code>True</code> if the data matches the value of the <code>
     * RAMP</code> operation, <code>false</code> otherwise.
     *
     * @throws NotDefinedException
     **************************************************************************/
    public boolean    isRamp(int data)    throws NotDefinedException
    {
        if (attributeDefined[5] && pdb.shortText[5].trim().equals("RAMP"))
        {
            return data == getControlData(5);
        }
        else
        {
            throw new NotDefinedException("Control operation not defined.");
        }
    }

    /***************************************************************************
     * Test the data to see if it matches the value of an operation.
     *
     * @param   data - The data to test.
     *
     * @return - <code>True</code> if the data matches the value of the <code>
     * DC</code> operation, <code>false</code> otherwise.
     *
     * @throws NotDefinedException
     **************************************************************************/
    public boolean    isDc(int data)      throws NotDefinedException
    {
        if (attributeDefined[6] && pdb.shortText[6].trim().equals("DC"))
        {
            return data == getControlData(6);
        }
        else
        {
            throw new NotDefinedException("Control operation not defined.");
        }
    }

    /***************************************************************************
     * This program could be used from the command line to print out the
     * PDB information for a given device, using a fixed property index.
     *
     * @param new_args - new_args[0], if given, is the ACNET device name to use
     * instead of the default one.
     *
     * @throws Exception
     **************************************************************************/
    public static void main(String[] new_args) throws Exception        // for testing
    {
        // Kerberos is enabled before the constructor runs, because the constructor goes straight
        // to the database.
        Init.enableKerberosAuthentication();

        String accDevName = "Z:H200A ";
        int    pi = 3;

        if (new_args.length > 0)
            accDevName = new_args[0];

        // The device is looked up by name together with the fixed property index pi.
        BasicControlScaling    cscale = new BasicControlScaling(accDevName, pi);
        System.out.println("");

        System.out.println("cscale: " + cscale);
        System.out.println(" num_control = " + cscale.pdb.num_control);
        System.out.println("name = " + cscale.name + " " + cscale.obsoleteDevice());
        System.out.println("di = " + cscale.di);
        System.out.println("pdb.pdb_id = " + cscale.pdb.pdb_id);
        System.out.println("pdb.pdb_len = " + cscale.pdb.pdb_len);

        System.out.print("pdb.pdb_data: ");
        for (int i = 0; i < cscale.pdb.num_control; i++)
        {
            int j = cscale.pdb.order_number[i];
            System.out.print("0x" + Integer.toHexString(cscale.pdb.data[j]) + " ");
        }
        System.out.println("");
            
        try {
                    System.out.print("getReset() = ");
                    System.out.print(cscale.getReset() + " ");
                System.out.println(cscale.getControlText(0));
        } catch (Exception e) {System.out.println(e);}

        try {
            System.out.print("getOn() = ");
            System.out.print("0x" + Integer.toHexString(cscale.getOn()) + " ");
            System.out.println(cscale.getControlText(1));
        } catch (Exception e) {System.out.println(e);}
        try {
            System.out.print("getOff() = ");
            System.out.print("0x" + Integer.toHexString(cscale.getOff()) + " ");
            System.out.println(cscale.getControlText(2));
        } catch (Exception e) {System.out.println(e);}
        try {
            System.out.print("getPositive() = ");
            System.out.print("0x" + Integer.toHexString(cscale.getPositive()) + " ");
            System.out.println(cscale.getControlText(3));
        } catch (Exception e) {System.out.println(e);}
        try {
            System.out.print("getNegative() = ");
            System.out.print("0x" + Integer.toHexString(cscale.getNegative()) + " ");
            System.out.println(cscale.getControlText(4));
        } catch (Exception e) {System.out.println(e);}
        try {
            System.out.print("getRamp() = ");
            System.out.print("0x" + Integer.toHexString(cscale.getRamp()) + " ");
            System.out.println(cscale.getControlText(5));
        } catch (Exception e) {System.out.println(e);}
        try {
            System.out.print("getDc() = ");
            System.out.print("0x" + Integer.toHexString(cscale.getDc()) + " ");
            System.out.println(cscale.getControlText(6));
        } catch (Exception e) {System.out.println(e);}
        for (int k = 0; k < cscale.pdb.num_control; k++)
        {
            int j = cscale.pdb.order_number[k];
            try {
                System.out.print("getControlData(" + j + ") = ");
                System.out.print(cscale.getControlData(j));
                System.out.print(" " + cscale.pdb.shortText[j] + " " + cscale.pdb.text[j]);
                System.out.print(" short " + cscale.unscale(cscale.pdb.shortText[j].trim()));
                System.out.print(" long " + cscale.unscale(cscale.pdb.text[j].trim()));
                System.out.println();
            } catch (Exception e) {System.out.println(e);}
            // This call is outside the try, so an unmatched value ends the run.
            System.out.println("Data to Operation " + cscale.getControlOperation(cscale.pdb.data[j]));
        }
        try {
            System.out.print("unscale(reset) = ");
            // main is static, so reset, on and the other bare names here do not refer to pdb
            // fields; they resolve through the supertypes.
            System.out.print(cscale.unscale(reset));
            System.out.print(" short " + cscale.unscale("RESET"));
            System.out.println(" long " + cscale.unscale("Reset"));
        } catch (Exception e) {System.out.println(e);}
        try {
            System.out.print("unscale(on) = ");
            System.out.print(cscale.unscale(on));
            System.out.print(" short " + cscale.unscale("ON"));
            System.out.println(" long " + cscale.unscale("On"));
        } catch (Exception e) {System.out.println(e);}
        try {
            System.out.print("unscale(off) = ");
            System.out.print(cscale.unscale(off));
            System.out.print(" short " + cscale.unscale("OFF"));
            System.out.println(" long " + cscale.unscale("Off"));
        } catch (Exception e) {System.out.println(e);}
        try {
            System.out.print("unscale(pos) = ");
            System.out.print(cscale.unscale(pos));
            System.out.print(" short " + cscale.unscale("POSITIVE"));
            System.out.println(" long " + cscale.unscale("Positive"));
        } catch (Exception e) {System.out.println(e);}
        try {
            System.out.print("unscale(neg) = ");
            System.out.print(cscale.unscale(neg));
            System.out.print(" short " + cscale.unscale("NEGATIVE"));
            System.out.println(" long " + cscale.unscale("Negative"));
        } catch (Exception e) {System.out.println(e);}
        try {
            System.out.print("unscale(ramp) = ");
            System.out.print(cscale.unscale(ramp));
            System.out.print(" short " + cscale.unscale("RAMP"));
            System.out.println(" short " + cscale.unscale("Ramp"));
        } catch (Exception e) {System.out.println(e);}
        try {
            System.out.print("unscale(dc) = ");
            System.out.print(cscale.unscale(dc));
            System.out.print(" short " + cscale.unscale("DC"));
            System.out.println(" long " + cscale.unscale("DC"));
        } catch (Exception e) {System.out.println(e);}
        try {
            System.out.print("getLabel() = ");
            System.out.println(cscale.getLabel());
        } catch (Exception e) {System.out.println(e);}
        try {
            System.out.print("getLabels() = ");
            System.out.println(cscale.getLabels());
        } catch (Exception e) {System.out.println(e);}
    }

    /**
     * This does nothing. di is only set by getPDBInfo, and pi only by the two constructors that
     * take it.
     */
    @Override
    public void setDiPi(int di, int pi)
    {
    }

    public static void setClassBugs(boolean _classBugs)
    {
        classBugs = _classBugs;
    }

    public static boolean isClassBugs()
    {
        return(classBugs);
    }
    
    
    public static String reportStatistics()
    {
        // The count is raised before the test, so the line at 931 is always printed; the other
        // counters only appear once they are nonzero.
        numReportStatistics++;
        StringBuffer rval = new StringBuffer();
        rval.append("\r\nBasicControlScaling statistics:");
        
        if (0 != numReportStatistics)
        {
            rval.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        }
        
        if (0 != numBasicControlScalingDigitalControlQuery)
        {
            rval.append("\r\n\tnumBasicControlScalingDigitalControlQuery: " + numBasicControlScalingDigitalControlQuery);
        }
        if (0 != sumBasicControlScalingDigitalControlQuery)
        {
            rval.append("\r\n\tsumBasicControlScalingDigitalControlQuery: " + sumBasicControlScalingDigitalControlQuery);
        }
        rval.append("\r\n");
        return(rval.toString());
    }
}
