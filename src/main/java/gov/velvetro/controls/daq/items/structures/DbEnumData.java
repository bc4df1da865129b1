/*
 * Loads enumerated-type values from structdata.generic_structure_enums into a static map keyed by
 * enumerated id, where each id holds a TreeMap of entries keyed by order number. populate queries
 * the adbs server, turns each row into an instance through the ResultSet constructor and files it
 * by id, and dumpPools prints what was loaded. Each entry pairs a numeric value and an atomic
 * length with a description. Class-wide counters track constructions and reports.
 */
package gov.velvetro.controls.daq.items.structures;

import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * This class contains data for an enumerated type.
 */

public class DbEnumData implements DbServer.Constants, Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared by all instances; when classBugs is set, both constructors print the new entry.
	 */
	private static transient boolean classBugs = false;
    private static transient int numConstructor = 0;
    private static transient Date lastClearedStatistics = null;
    private static transient int numReportStatistics = 0;
    private int orderNumber;
    private int value;
    private int atomicLength;
    private String description;
    public DbEnumData(int orderNumber, int value, int atomicLength, String description)
    {
        this.orderNumber = orderNumber;
        this.value = value;
        this.atomicLength = atomicLength;
        this.description = description;
        numConstructor++;
        if(classBugs)
        {
            System.out.println("constructor: " + this);
        }
    }
    /**
     * Expects the populate query's column order: 2 is the order number, 3 the value, 4 the atomic
     * length and 5 the description, which is trimmed. Column 6, the stored description length, is
     * not read. A failed read, such as trim on a null description, prints the stack trace, leaves
     * the remaining fields at 0 or null and skips the counter.
     */
    public DbEnumData(ResultSet rs)
    {
        try
        {            
            orderNumber = rs.getInt(2);
            value = rs.getInt(3);
            atomicLength = rs.getInt(4);
            description = rs.getString(5).trim();
            numConstructor++;
            if(classBugs)
            {
                System.out.println("constructor, " + this);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public int getOrderNumber()
    {
        return orderNumber;
    }
    public int getValue()
    {
        return value;
    }
    public int getAtomicLength()
    {
        return atomicLength;
    }
    public String getDescription()
    {
        return description;
    }
    /**
     * Computed from the trimmed description rather than from the database length column, so a
     * stored "Open  " gives 4. It throws NullPointerException when description is null.
     */
    public int getDescriptionLength()
    {
        return description.length();
    }

    /**
     * Null until populate runs; every populate call swaps in a fresh map.
     */
    private static transient HashMap<Integer, TreeMap<Integer, DbEnumData>> allDbEnumDataMapByEnumeratedId = null;
    public static void populate()
    {
        allDbEnumDataMapByEnumeratedId = new HashMap<Integer, TreeMap<Integer, DbEnumData>>();
        String command = "select enumerated_id, order_number, value, atomic_length, description, description_length from structdata.generic_structure_enums order by enumerated_id, order_number";
        try
        {
            ResultSet rs = DbServer.getDbServer("adbs").executeQuery(command);
            while(rs.next())
            {
                int enumeratedId = rs.getInt(1);
                // An id's TreeMap is created on its first row. A row that repeats an id and order
                // number overwrites the earlier entry.
                if(allDbEnumDataMapByEnumeratedId.get(enumeratedId) == null)
                {
                    allDbEnumDataMapByEnumeratedId.put(enumeratedId, new TreeMap<Integer, DbEnumData>());
                }
                TreeMap<Integer, DbEnumData> treeMap = allDbEnumDataMapByEnumeratedId.get(enumeratedId);
                DbEnumData dbEnumData = new DbEnumData(rs);
                treeMap.put(dbEnumData.orderNumber, dbEnumData);
            }
            rs.close();
        }
        catch(Exception e)
        {
            // Rows filed before a failure stay in the map; the error is only printed.
            System.out.println(e);
            e.printStackTrace();
        }
    }
    
    public static String dumpPools(boolean ignorePoolDesignation, boolean producer, 
                                   boolean filter, boolean logging, boolean datalogger, 
                                   boolean dispatcher, boolean consumer, boolean statistics)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("DbEnumData[stats]:");
        // If populate has not run, only the header and line end come back. Ids follow HashMap
        // order, and entries ascend by order number within each id.
        if(allDbEnumDataMapByEnumeratedId != null)
        {
            for(TreeMap<Integer, DbEnumData> treeMap : allDbEnumDataMapByEnumeratedId.values())
            {
                for(DbEnumData dbEnumData : treeMap.values())
                {
                    sb.append("\r\n\t" + dbEnumData);
                }
            }
        }
        sb.append("\r\n");
        return sb.toString();
    }

    public String toString()
    {
        // Calls description.length(), so an entry with a null description throws
        // NullPointerException here as well.
        return "DbEnumData, orderNumber: " + orderNumber
        + ", value: " + value + ", atomicLength: " + atomicLength 
        + ", description: " + description + ", descriptionLength: " + description.length();
    }
    public static String reportStatistics()
    {
        // Incremented before the text is built, so the report line for it always shows at least 1.
        numReportStatistics++;
        StringBuffer sb = new StringBuffer();
        sb.append("\r\nDbEnumData:");
        if(numConstructor != 0)
        {
            sb.append("\r\n\tnumConstructor: " + numConstructor);
        }
        if(lastClearedStatistics != null)
        {
            sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        }
        if(numReportStatistics != 0)
        {
            sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        }
        sb.append("\r\n");
        return sb.toString();
    }
    public static void clearStatistics()
    {
        // Only the construction count is reset; numReportStatistics keeps counting.
        lastClearedStatistics = new Date();
        numConstructor = 0;
    }
    /**
     * 
     * @param classBugs - set if we are to output debugs for the class
     */
    public static void setClassBugs(boolean classBugs) {
        DbEnumData.classBugs = classBugs;
    }
    
    /**
     * 
     * @return true if class debugs are on
     */
    public static boolean isClassBugs() {
        return classBugs;
    }
}
