/*
 * Holds a defined type as a triple of type, data type id and enumerated id, fixed at construction
 * and exposed through getters only. Entries are Comparable, ordered first by type and then by data
 * type id, so sorted collections group them by type. Class-wide counters record constructions and
 * report calls.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;
import java.util.Date;

/**
 * A class containing data associated with defined types.  This class is used for entries in a database.
 */

public class DefinedTypeEntry implements Serializable, Comparable<DefinedTypeEntry>
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Class-wide debug flag and counters; with classBugs set, the constructor prints the new
	 * entry.
	 */
	private static transient boolean classBugs = false;
    private static transient int numConstructor = 0;
    private static transient Date lastClearedStatistics = null;
    private static transient int numReportStatistics = 0;
    private int type;
    private int dataTypeId;
    private int enumeratedId;
    
    public DefinedTypeEntry(int type, int dataTypeId, int enumeratedId)
    {
        this.type = type;
        this.dataTypeId = dataTypeId;
        this.enumeratedId = enumeratedId;
        numConstructor++;
        if(classBugs)
        {
            System.out.println("constructor: " + this);
        }
    }

    public int getType()
    {
        return type;
    }
    public int getDataTypeId()
    {
        return dataTypeId;
    }
    public int getEnumeratedId()
    {
        return enumeratedId;
    }
    
    /**
     * equals is not overridden here, so only the same instance compares as 0. Otherwise the lower
     * type sorts first, and with equal types the lower data type id does: type 2, id 5 against
     * type 2, id 7 gives -1, while type 3 against type 2 gives 1. enumeratedId plays no part.
     */
    @Override
    public int compareTo(DefinedTypeEntry other)
    {
        int returnValue = 0;
        if(this.equals(other))
        {
            returnValue = 0;
        }
        else if(this.type == other.getType())
        {
            if(this.dataTypeId < other.getDataTypeId())
            {
                returnValue = -1;
            }
            else
            {
                returnValue = 1;
            }
        }
        else if(this.type < other.getType())
        {
            returnValue = -1;
        }
        else
        {
            returnValue = 1;
        }
        return returnValue;
    }
    
    public String toString()
    {
        return
        "DefinedTypeEntry, type: " + type + ", dataTypeId: " + dataTypeId + ", enumeratedId: " + enumeratedId; 
    }
    public static String reportStatistics()
    {
        // Counted before the text is built, so the report always lists itself.
        numReportStatistics++;
        StringBuffer sb = new StringBuffer();
        sb.append("\r\nDefinedTypeEntry:");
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
        // Zeroes the construction count and records when that happened; the report count carries
        // on.
        lastClearedStatistics = new Date();
        numConstructor = 0;
    }
    /**
     * 
     * @param classBugs - set if we are to output debugs for the class
     */
    public static void setClassBugs(boolean classBugs) {
        DefinedTypeEntry.classBugs = classBugs;
    }
    
    /**
     * 
     * @return true if class debugs are on
     */
    public static boolean isClassBugs() {
        return classBugs;
    }
}
