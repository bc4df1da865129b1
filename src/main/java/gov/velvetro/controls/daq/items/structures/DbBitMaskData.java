/*
 * Loads the per-bit descriptions of bit masks from structdata.generic_structure_bit_masks into a
 * static map keyed by bit mask id, where each id holds a TreeMap of entries keyed by order number.
 * populate runs the query on the adbs server, builds one instance per row through the ResultSet
 * constructor and files it under its id. dumpPools then walks that map into text. Each entry
 * carries a bit value, a default value and three descriptions: one general, one for a zero bit and
 * one for a set bit.
 */
package gov.velvetro.controls.daq.items.structures;

import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * This class contains the data for a specific entry that is displayed when decoding a bit mask.
 */

public class DbBitMaskData implements DbServer.Constants, Serializable
{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Class-wide debug flag and counters; when the flag is set, both constructors print the new
	 * object.
	 */
	private static transient boolean classBugs = false;
    private static transient int numConstructor = 0;
    private static transient Date lastClearedStatistics = null;
    private static transient int numReportStatistics = 0;
    private int orderNumber;
    private int bitValue;
    private int defaultValue;
    private String description;
    private String descriptionIfZero;
    private String descriptionIfOne;
    
    public DbBitMaskData(int orderNumber, int bitValue, int defaultValue, String description, 
                         String descriptionIfZero, String descriptionIfOne)
    {
        this.orderNumber = orderNumber;
        this.bitValue = bitValue;
        this.defaultValue = defaultValue;
        this.description = description;
        this.descriptionIfZero = descriptionIfZero;
        this.descriptionIfOne = descriptionIfOne;
        numConstructor++;
        if(classBugs)
        {
            System.out.println("constructor: " + this);
        }
    }
    /**
     * Reads a row in the populate query's column order: column 2 is the order number, 3 the bit
     * number (stored as bitValue), 4 the default value, and 5, 7 and 9 the three descriptions,
     * which are trimmed. The length columns 6, 8 and 10 are skipped. If any read fails, including
     * trim on a null description, the stack trace is printed, later fields keep 0 or null and
     * numConstructor is not incremented.
     */
    public DbBitMaskData(ResultSet rs)
    {
        try
        {
            orderNumber = rs.getInt(2);
            bitValue = rs.getInt(3);
            defaultValue = rs.getInt(4);
            description = rs.getString(5).trim();
            descriptionIfZero = rs.getString(7).trim();
            descriptionIfOne = rs.getString(9).trim();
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
    
    /**
     * Null until populate first runs. Each call replaces it with a new map, so earlier contents
     * are discarded rather than merged.
     */
    private static transient HashMap<Integer, TreeMap<Integer, DbBitMaskData>> allDbBitMaskDataMapByBitMaskId = null;
    /**
     *  Populate allDbBitMaskDataMapByBitMaskId from the database,
     *  grouped by bit mask id and ordered by order number.
     */
    public static void populate()
    {
        allDbBitMaskDataMapByBitMaskId = new HashMap<Integer, TreeMap<Integer, DbBitMaskData>>();
        String command = "select bit_mask_id, order_number, bit_number, default_value, description, description_length, description_if_0, description_length_if_0, description_if_1, description_length_if_1 from structdata.generic_structure_bit_masks order by bit_mask_id, order_number";
        try
        {
            ResultSet rs = DbServer.getDbServer("adbs").executeQuery(command);
            while(rs.next())
            {
                int bitMaskId = rs.getInt(1);
                // The first row seen for an id creates its TreeMap. A later row with the same id
                // and order number replaces the earlier entry.
                if(allDbBitMaskDataMapByBitMaskId.get(bitMaskId) == null)
                {
                    allDbBitMaskDataMapByBitMaskId.put(bitMaskId, new TreeMap<Integer, DbBitMaskData>());
                }
                TreeMap<Integer, DbBitMaskData> treeMap = allDbBitMaskDataMapByBitMaskId.get(bitMaskId);
                DbBitMaskData dbBitMaskData = new DbBitMaskData(rs);
                treeMap.put(dbBitMaskData.orderNumber, dbBitMaskData);
            }
            rs.close();
        }
        catch(Exception e)
        {
            // On a failure the map keeps whatever rows were filed before it, and the error is
            // printed rather than thrown to the caller.
            System.out.println(e);
            e.printStackTrace();
        }
    }
    
    public int getOrderNumber()
    {
        return orderNumber;
    }

    public int getBitValue()
    {
        return bitValue;
    }

    public int getDefaultValue()
    {
        return defaultValue;
    }

    public String getDescription()
    {
        return description;
    }

    public String getDescriptionIfZero()
    {
        return descriptionIfZero;
    }

    public String getDescriptionIfOne()
    {
        return descriptionIfOne;
    }
    
    public String toString()
    {
        return "DbBitMaskData, " +
        "orderNumber: " + orderNumber
        + ", bitValue: " + bitValue
        + ", defaultValue: " + defaultValue 
        + ", description: " + description
        + ", descriptionIfZero: " + descriptionIfZero
        + ", descriptionIfOne: " + descriptionIfOne;
    }
    public static String dumpPools(boolean ignorePoolDesignation, boolean producer, 
                                   boolean filter, boolean logging, boolean datalogger, 
                                   boolean dispatcher, boolean consumer, boolean statistics)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("DbBitMaskData[stats]:");
        // Before populate has run, only the header and line end are returned. Ids come in HashMap
        // order, while each id's entries are listed by ascending order number.
        if(allDbBitMaskDataMapByBitMaskId != null)
        {
            for(TreeMap<Integer, DbBitMaskData> treeMap : allDbBitMaskDataMapByBitMaskId.values())
            {
                for(DbBitMaskData dbBitMaskData : treeMap.values())
                {
                    sb.append("\r\n\t" + dbBitMaskData);
                }
            }
        }
        sb.append("\r\n");
        return sb.toString();
    }
    public static String reportStatistics()
    {
        // Counted before the text is built, so the report always includes itself with a count of
        // at least 1.
        numReportStatistics++;
        StringBuffer sb = new StringBuffer();
        sb.append("\r\nDbBitMaskData:");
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
        // Resets the construction count and stamps the time, but numReportStatistics keeps
        // running.
        lastClearedStatistics = new Date();
        numConstructor = 0;
    }
    /**
     * 
     * @param classBugs - set if we are to output debugs for the class
     */
    public static void setClassBugs(boolean classBugs) {
        DbBitMaskData.classBugs = classBugs;
    }
    
    /**
     * 
     * @return true if class debugs are on
     */
    public static boolean isClassBugs() {
        return classBugs;
    }
}
