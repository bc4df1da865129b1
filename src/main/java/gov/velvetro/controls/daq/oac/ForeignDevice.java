/*
 * Caches, in static maps, the foreign-device mapping rows plus their data-type and control-system
 * lookup tables, all read from accdb tables through the "adbs" database server.
 * getForeignDeviceProperties rebuilds the three maps, at most once a minute unless forced. It must
 * run before instances can resolve names, because the name getters and toString look up the type
 * and control-system maps by the ids each device row holds. getForeignDevice finds a device by the
 * client data's di/pi key, and static counters record hits, misses, reloads and skips for
 * reportStatistics.
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ForeignDevice implements DbServer.Constants {
    /**
     * Shared debug switch; when true, the constructors here and in ControlSystemType and
     * ForeignDataType print each row read, and lookup misses are printed.
     */
    protected static boolean classBugs;

    /**
     * Epoch milliseconds at which the last reload began; 0 means none yet or statistics cleared,
     * so the next getForeignDeviceProperties call reloads even when not forced.
     */
    private static long lastUpdateMillis;
    /**
     * Duration of the last reload, from lastUpdateMillis to the end of the third query.
     */
    private static long numMillisToPopulate;

    private static int numReportStatistics;

    private static Date lastClearedStatistics;

    private static int numGetForeignDeviceSuccess;
    private static int numGetForeignDeviceFailure;

    private static int numGetForeignDevicePropertiesLookup;
    private static int numGetForeignDevicePropertiesSkip;
    /**
     * Devices keyed by the packed di/pi value, data types keyed by their value column, control
     * systems keyed by their id.
     */
    private static Map<Integer, ForeignDevice> foreignDiPiMap;
    private static Map<Integer, ForeignDataType> foreignDataTypeMap;
    private static Map<Integer, ControlSystemType> controlSystemTypeMap;

    static {
        ForeignDevice.classBugs = false;
        ForeignDevice.lastUpdateMillis = 0L;
        ForeignDevice.numMillisToPopulate = 0L;
        ForeignDevice.numReportStatistics = 0;
        ForeignDevice.lastClearedStatistics = null;
        ForeignDevice.numGetForeignDeviceSuccess = 0;
        ForeignDevice.numGetForeignDeviceFailure = 0;
        ForeignDevice.numGetForeignDevicePropertiesLookup = 0;
        ForeignDevice.numGetForeignDevicePropertiesSkip = 0;
        // Synchronized wrappers lock the map for each single get, put or clear; a reload spans
        // many such calls, so readers can meet partly filled maps while it runs.
        ForeignDevice.foreignDiPiMap = Collections.synchronizedMap( new HashMap<Integer, ForeignDevice>() );
        ForeignDevice.foreignDataTypeMap = Collections.synchronizedMap( new HashMap<Integer, ForeignDataType>() );
        ForeignDevice.controlSystemTypeMap = Collections.synchronizedMap( new HashMap<Integer, ControlSystemType>() );
    }
    private int di = 0;
    private int pi = 0;
    private int controlSystemType = 0;
    private int fieldNumber = 0;
    private String pvName = null;
    private int startingIndex = 0;
    private int numberElements = 0;
    private int dataType = 0;
    private int dataLength = 0;
    private Date modifyDate = null;

    /**
     * Reads columns 1 to 10 by position, matching the select list in getForeignDeviceProperties;
     * the first failing read is printed, and that field and later ones keep their 0 or null
     * defaults.
     */
    public ForeignDevice( final ResultSet rs ) {
        try {
            di = rs.getInt( 1 );
            // pi is read as a byte, so it keeps its value only from -128 to 127, while the map key
            // built from the same column reads it with getInt.
            pi = rs.getByte( 2 );
            controlSystemType = rs.getInt( 3 );
            fieldNumber = rs.getInt( 4 );
            pvName = rs.getString( 5 );
            startingIndex = rs.getInt( 6 );
            numberElements = rs.getInt( 7 );
            dataType = rs.getInt( 8 );
            dataLength = rs.getInt( 9 );
            modifyDate = rs.getTimestamp( 10 );
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
        // The debug print calls toString, which resolves this row's type and control system, so
        // those maps must be filled before devices are built.
        if ( ForeignDevice.classBugs ) {
            System.out.println( "ForeignDevice: " + this );
        }
    }

    /**
     * Resolves names through the control-system and type maps, so both must hold entries for this
     * row's ids.
     */
    public String toString() {
        final StringBuffer buff = new StringBuffer();
        buff.append( "di: " ).append( di ).append( ", " );
        buff.append( "pi: " ).append( pi ).append( ", " );
        buff.append( "csType: " ).append( controlSystemType ).append( ", " );
        buff.append( "fieldNum: " ).append( fieldNumber ).append( ", " );
        buff.append( "pvName: " ).append( pvName ).append( "\r\n\t" );
        buff.append( "strtIndx: " ).append( startingIndex ).append( ", " );
        buff.append( "numEle: " ).append( numberElements ).append( ", " );
        buff.append( "dType: " ).append( dataType ).append( ", " );
        buff.append( "dLen: " ).append( dataLength ).append( ", " );
        buff.append( "modDate: " ).append( modifyDate ).append( "\r\n\t" );
        buff.append( "CtrlSysName: " ).append( getControlSystemName() ).append( ", " );
        buff.append( "CtrlSysDesc: " ).append( getControlSystemDescription() ).append( ", " );
        buff.append( "CtrlSysMaxDevNamLen: " ).append( getControlSystemMaximumDeviceNameLength() ).append( "\r\n\t" );
        buff.append( "TypeName: " ).append( getForeignDataTypeName() ).append( ", " );
        buff.append( "typeDesc: " ).append( getForeignDataTypeDescription() );
        return buff.toString();
    }

    public int getDeviceIndex() {
        return di;
    }

    public int getPropertyIndex() {
        return pi;
    }

    public int getControlSystemType() {
        return controlSystemType;
    }

    /**
     * Requires controlSystemTypeMap to hold an entry for this row's id; getForeignDeviceProperties
     * loads that map.
     */
    public String getControlSystemName() {
        final Integer key = new Integer( controlSystemType );
        return ForeignDevice.controlSystemTypeMap.get( key ).getName();
    }

    public String getControlSystemDescription() {
        final Integer key = new Integer( controlSystemType );
        return ForeignDevice.controlSystemTypeMap.get( key ).getDescription();
    }

    public int getControlSystemMaximumDeviceNameLength() {
        final Integer key = new Integer( controlSystemType );
        return ForeignDevice.controlSystemTypeMap.get( key ).getMaxDeviceNameLength();
    }

    public int getFieldNumber() {
        return fieldNumber;
    }

    public String getProcessVariableName() {
        return pvName;
    }

    public int getStartingIndex() {
        return startingIndex;
    }

    public int getNumberElements() {
        return numberElements;
    }

    public int getDataType() {
        return dataType;
    }

    /**
     * Looked up by dataType alone in a map keyed by the value column, so the control system id
     * plays no part in the match.
     */
    public String getForeignDataTypeName() {
        final Integer key = new Integer( dataType );
        return ForeignDevice.foreignDataTypeMap.get( key ).getName();
    }

    public String getForeignDataTypeDescription() {
        final Integer key = new Integer( dataType );
        return ForeignDevice.foreignDataTypeMap.get( key ).getDescription();
    }

    public int getDataLength() {
        return dataLength;
    }

    public static void setClassBugs( final boolean b ) {
        ForeignDevice.classBugs = b;
    }

    public static boolean isClassBugs() {
        return ForeignDevice.classBugs;
    }

    /**
     * Matches only when data.getDiPiKey() equals a key packed as in getForeignDeviceProperties;
     * null is returned when no row exists for it.
     */
    public static ForeignDevice getForeignDevice( final OpenAccessClientData data ) {
        // The hit or miss counter is set from this first lookup; the returned device comes from a
        // second lookup of the same key.
        if ( ForeignDevice.foreignDiPiMap.get( data.getDiPiKey() ) != null ) {
            ++ForeignDevice.numGetForeignDeviceSuccess;
        } else {
            ++ForeignDevice.numGetForeignDeviceFailure;
            if ( ForeignDevice.classBugs ) {
                System.out.println( "ForeignDevice, cannot locate " + data );
            }
        }
        return ForeignDevice.foreignDiPiMap.get( data.getDiPiKey() );
    }

    /**
     * Rebuilds all three caches from the database. Example: after a load at t=0 s, an unforced
     * call at 30 s only bumps the skip counter, and one at 60 s or later reloads. The first call
     * ever always loads, since lastUpdateMillis starts at 0.
     */
    public static void getForeignDeviceProperties( final boolean force ) {
        // reload at most once a minute unless forced
        if ( force || System.currentTimeMillis() - ForeignDevice.lastUpdateMillis >= 60000L ) {
            ++ForeignDevice.numGetForeignDevicePropertiesLookup;
            // Stamped before the queries so that numMillisToPopulate measures the whole reload.
            ForeignDevice.lastUpdateMillis = System.currentTimeMillis();
            // All three maps are emptied first, so rows removed from the tables also leave the
            // cache.
            ForeignDevice.foreignDiPiMap.clear();
            ForeignDevice.foreignDataTypeMap.clear();
            ForeignDevice.controlSystemTypeMap.clear();
            // Types and control systems load before devices because a device's debug print
            // resolves both; a failing query is printed and the next query still runs.
            String sql = "SELECT control_system_id, value, name, description FROM accdb.foreign_data_types";
            ResultSet localResultSet = null;
            try {
                localResultSet = DbServer.getDbServer( "adbs" ).executeQuery( sql );
                Integer key;
                while ( localResultSet.next() ) {
                    // Keyed by column 2, the value; rows sharing a value overwrite each other and
                    // the last one read is kept.
                    key = new Integer( localResultSet.getInt( 2 ) );
                    ForeignDevice.foreignDataTypeMap.put( key, new ForeignDataType( localResultSet ) );
                }
                localResultSet.close();
            } catch ( Exception ex ) {
                ex.printStackTrace();
            }
            sql = "SELECT name, description, max_device_name_len, control_system_id FROM accdb.control_systems";
            localResultSet = null;
            try {
                localResultSet = DbServer.getDbServer( "adbs" ).executeQuery( sql );
                Integer key;
                while ( localResultSet.next() ) {
                    // Keyed by column 4, the control system id.
                    key = new Integer( localResultSet.getInt( 4 ) );
                    ForeignDevice.controlSystemTypeMap.put( key, new ControlSystemType( localResultSet ) );
                }
                localResultSet.close();
            } catch ( Exception ex2 ) {
                ex2.printStackTrace();
            }
            sql = "SELECT di, pi, system_type, field_number, pv_name, " + "start_index, num_elements, data_type, data_length, modify_date " + "FROM accdb.foreign_device_mapping";
            localResultSet = null;
            try {
                localResultSet = DbServer.getDbServer( "adbs" ).executeQuery( sql );
                while ( localResultSet.next() ) {
                    // key packs the device index in the low 24 bits and the property index above
                    final int index = (localResultSet.getInt( 1 ) & 0xFFFFFF) | localResultSet.getInt( 2 ) << 24;
                    // Example: di 1000 with pi 12 gives 12 << 24 = 201326592, plus 1000, key
                    // 201327592; a di above 0xFFFFFF loses its high bits, so 0x1000001 packs like
                    // di 1. A later row with the same key replaces an earlier one.
                    final Integer key = new Integer( index );
                    ForeignDevice.foreignDiPiMap.put( key, new ForeignDevice( localResultSet ) );
                }
                localResultSet.close();
            } catch ( Exception ex3 ) {
                ex3.printStackTrace();
            }
            // Measured from the start stamp even when one or more queries failed.
            ForeignDevice.numMillisToPopulate = System.currentTimeMillis() - ForeignDevice.lastUpdateMillis;
        } else {
            ++ForeignDevice.numGetForeignDevicePropertiesSkip;
        }
    }

    /**
     * Lists every cached device through toString, which needs the type and control-system maps
     * loaded; statistics are appended only when dumpStatistics is set, and that call itself bumps
     * the report counter.
     */
    public static String dumpPools( final boolean dumpDevices, final boolean dumpTypes, final boolean dumpControlSystems,
                                    final boolean dumpMappings, final boolean dumpProperties,
                                    final boolean dumpStatistics, final boolean verbose, final boolean details ) {
        final StringBuffer buff = new StringBuffer();
        buff.append( "ForeignDevices[stats]" );
        for ( final ForeignDevice test : ForeignDevice.foreignDiPiMap.values() ) {
            buff.append( "\r\n\t" + test + "\r\n" );
        }
        if ( dumpStatistics ) {
            buff.append( reportStatistics() );
        }
        buff.append( "\r\n" );
        return buff.toString();
    }

    /**
     * Adds only counters that are nonzero or set; the report counter is incremented first, so it
     * always appears and includes this call.
     */
    public static String reportStatistics() {
        ++ForeignDevice.numReportStatistics;
        final StringBuffer buff = new StringBuffer();
        buff.append( "\r\nForeignDevice:" );
        if ( ForeignDevice.lastUpdateMillis != 0L ) {
            buff.append( "\r\n\tLastUpdate: " + new Date( ForeignDevice.lastUpdateMillis ) );
        }
        if ( ForeignDevice.foreignDiPiMap.size() != 0 ) {
            buff.append( "\r\n\tforeignDiPiMap.size: " + ForeignDevice.foreignDiPiMap.size() );
        }
        if ( ForeignDevice.numGetForeignDeviceSuccess != 0 ) {
            buff.append( "\r\n\tnumGetForeignDeviceSuccess: " + ForeignDevice.numGetForeignDeviceSuccess );
        }
        if ( ForeignDevice.numGetForeignDeviceFailure != 0 ) {
            buff.append( "\r\n\tnumGetForeignDeviceFailure: " + ForeignDevice.numGetForeignDeviceFailure );
        }
        if ( ForeignDevice.numGetForeignDevicePropertiesLookup != 0 ) {
            buff.append( "\r\n\tnumGetForeignDevicePropertiesLookup: " + ForeignDevice.numGetForeignDevicePropertiesLookup );
        }
        if ( ForeignDevice.numGetForeignDevicePropertiesSkip != 0 ) {
            buff.append( "\r\n\tnumGetForeignDevicePropertiesSkip: " + ForeignDevice.numGetForeignDevicePropertiesSkip );
        }
        if ( ForeignDevice.numMillisToPopulate != 0L ) {
            buff.append( "\r\n\tnumMillisToPopulate: " + ForeignDevice.numMillisToPopulate );
        }
        if ( ForeignDevice.lastClearedStatistics != null ) {
            buff.append( "\r\n\tlastClearedStatistics: " + ForeignDevice.lastClearedStatistics );
        }
        if ( ForeignDevice.numReportStatistics != 0 ) {
            buff.append( "\r\n\tnumReportStatistics: " + ForeignDevice.numReportStatistics );
        }
        return buff.toString();
    }

    /**
     * Resets the counters and records the clear time, leaving numReportStatistics as is; zeroing
     * lastUpdateMillis also makes the next getForeignDeviceProperties call reload.
     */
    public static void clearStatistics() {
        ForeignDevice.lastClearedStatistics = new Date();
        ForeignDevice.lastUpdateMillis = 0L;
        ForeignDevice.numGetForeignDeviceSuccess = 0;
        ForeignDevice.numGetForeignDeviceFailure = 0;
        ForeignDevice.numGetForeignDevicePropertiesLookup = 0;
        ForeignDevice.numGetForeignDevicePropertiesSkip = 0;
        ForeignDevice.numMillisToPopulate = 0L;
    }
}
