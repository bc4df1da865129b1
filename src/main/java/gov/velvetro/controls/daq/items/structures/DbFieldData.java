/*
 * Describes one field of a data structure as read from the database. A field has a number, data
 * type, atomic length, element count, edit and bit-mask flags, a description, a specific data
 * type, four general values, the ids of its default, minimum and maximum values, and a data id.
 * Instances come either from explicit arguments or from a ResultSet row, every field has a setter
 * for later adjustment, and clone makes a field-by-field copy. Class-wide counters record
 * constructions and report calls.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.Date;

/**
 * This class contains the database information of a data structure.
 */

public class DbFieldData implements Cloneable, Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared across all instances and outside an instance's serialized state; when classBugs is
	 * true, each constructor prints the new object.
	 */
	private static transient boolean classBugs = false;
    private static transient int numConstructor = 0;
    private static transient Date lastClearedStatistics = null;
    private static transient int numReportStatistics = 0;
    /**
     * Protected, so subclasses and classes in this package can use these directly. All are ints
     * except description, so the defaults are 0 and null.
     */
    protected int fieldNumber;
    protected int dataType;
    protected int atomicLength;
    protected int numElements;
    /**
     * The flags are stored as ints exactly as given; no range is checked on them or on any other
     * field.
     */
    protected int editThisField;
    protected int isBitMask;
    protected String description;
    protected int specificDataType;
    protected int value1;
    protected int value2;
    protected int value3;
    protected int value4;
    protected int defaultValueId;
    protected int minimumValueId;
    protected int maximumValueId;
    protected int dataId;
    
    /**
     * Stores the sixteen arguments as given, increments the class-wide construction count and,
     * with classBugs set, prints the result.
     */
    public DbFieldData(int fieldNumber, int dataType, int atomicLength, int numElements, int editThisField, int isBitMask, String description,
                     int specificDataType, int value1, int value2, int value3, int value4,
                     int defaultValueId, int minimumValueId, int maximumValueId, int dataId )
    {
        this.fieldNumber = fieldNumber;
        this.dataType = dataType;
        this.atomicLength = atomicLength;
        this.numElements = numElements;
        this.editThisField = editThisField;
        this.isBitMask = isBitMask;
        this.description = description;
        this.specificDataType = specificDataType;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.defaultValueId = defaultValueId;
        this.minimumValueId = minimumValueId;
        this.maximumValueId = maximumValueId;
        this.dataId = dataId;
        numConstructor++;
        if(classBugs)
        {
            System.out.println("constructor: " + this);
        }
    }
    /**
     * Reads columns by position: 1 to 7 fill field number through description, column 8 is
     * skipped, and 9 to 17 fill specific data type through data id, so the query feeding it must
     * keep that order. If the description is null or any read fails, the stack trace is printed,
     * later fields stay at 0 or null and numConstructor is not incremented.
     */
    public DbFieldData(ResultSet rs)
    {
          try
          {
              fieldNumber      = rs.getInt(1);
              dataType         = rs.getInt(2);
              atomicLength     = rs.getInt(3); 
              numElements      = rs.getInt(4);
              editThisField    = rs.getInt(5);
              isBitMask        = rs.getInt(6);
              // Trimming removes padding, so a stored "Temp   " is kept as "Temp".
              description      = rs.getString(7).trim();
              specificDataType = rs.getInt(9);
              value1           = rs.getInt(10);
              value2           = rs.getInt(11);
              value3           = rs.getInt(12);
              value4           = rs.getInt(13);
              defaultValueId   = rs.getInt(14);
              minimumValueId   = rs.getInt(15);
              maximumValueId   = rs.getInt(16);
              dataId           = rs.getInt(17);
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
    
    public int getFieldNumber()
    {
        return fieldNumber;
    }
    public void setFieldNumber(int fieldNumber)
    {
        this.fieldNumber = fieldNumber;
    }
    public int getDataType()
    {
        return dataType;
    }
    public void setDataType(int dataType)
    {
        this.dataType = dataType;
    }
    public int getAtomicLength()
    {
        return atomicLength;
    }
    public void setAtomicLength(int atomicLength)
    {
        this.atomicLength = atomicLength;
    }
    public int getNumElements()
    {
        return numElements;
    }
    public void setNumElements(int numElements)
    {
        this.numElements = numElements;
    }
    public int getEditThisField()
    {
        return editThisField;
    }
    public void setEditThisField(int editThisField)
    {
        this.editThisField = editThisField;
    }
    public int getIsBitMask()
    {
        return isBitMask;
    }
    public void setIsBitMask(int isBitMask)
    {
        this.isBitMask = isBitMask;
    }
    public String getDescription()
    {
        return description;
    }
    public void setDescription(String description)
    {
        this.description = description;
    }
    public int getSpecificDataType()
    {
        return specificDataType;
    }
    public void setSpecificDataType(int specificDataType)
    {
        this.specificDataType = specificDataType;
    }
    public int getValue1()
    {
        return value1;
    }
    public void setValue1(int value1)
    {
        this.value1 = value1;
    }
    public int getValue2()
    {
        return value2;
    }
    public void setValue2(int value2)
    {
        this.value2 = value2;
    }
    public int getValue3()
    {
        return value3;
    }
    public void setValue3(int value3)
    {
        this.value3 = value3;
    }
    public int getValue4()
    {
        return value4;
    }
    public void setValue4(int value4)
    {
        this.value4 = value4;
    }
    public int getDefaultValueId()
    {
        return defaultValueId;
    }
    public void setDefaultValueId(int defaultValueId)
    {
        this.defaultValueId = defaultValueId;
    }
    public int getMinimumValueId()
    {
        return minimumValueId;
    }
    public void setMinimumValueId(int minimumValueId)
    {
        this.minimumValueId = minimumValueId;
    }
    public int getMaximumValueId()
    {
        return maximumValueId;
    }
    public void setMaximumValueId(int maximumValueId)
    {
        this.maximumValueId = maximumValueId;
    }
    public int getDataId()
    {
        return dataId;
    }
    public void setDataId(int dataId)
    {
        this.dataId = dataId;
    }
    
    /**
     * Lists the fields alphabetically by name rather than in declaration order; expect that order
     * when reading debug output.
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("DbFieldData [atomicLength=").append(atomicLength).append(", dataId=").append(dataId).append(", dataType=").append(dataType)
            .append(", defaultValueId=").append(defaultValueId).append(", description=").append(description).append(", editThisField=")
            .append(editThisField).append(", fieldNumber=").append(fieldNumber).append(", isBitMask=").append(isBitMask).append(", maximumValueId=")
            .append(maximumValueId).append(", minimumValueId=").append(minimumValueId).append(", numElements=").append(numElements)
            .append(", specificDataType=").append(specificDataType).append(", value1=").append(value1).append(", value2=").append(value2)
            .append(", value3=").append(value3).append(", value4=").append(value4).append("]");
        return builder.toString();
    }
    public static String reportStatistics()
    {
        // Incremented first, so every report shows its own call with a count of at least 1. The
        // numConstructor and lastClearedStatistics lines appear only when nonzero or set.
        numReportStatistics++;
        StringBuffer sb = new StringBuffer();
        sb.append("\r\nDbFieldData:");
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
        // Stamps the clear time and zeroes the construction count; numReportStatistics is not
        // reset.
        lastClearedStatistics = new Date();
        numConstructor = 0;
    }
    /**
     * 
     * @param classBugs - set if we are to output debugs for the class
     */
    public static void setClassBugs(boolean classBugs) {
        DbFieldData.classBugs = classBugs;
    }
    
    /**
     * 
     * @return true if class debugs are on
     */
    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * Object.clone copies every field into a new instance without running a constructor, so
     * numConstructor and the debug print are untouched. The ints are independent in the copy,
     * while description refers to the same immutable String.
     */
    @Override
    public Object clone()
    {
        Object returnValue = null;
        try
        {
            // Because the class implements Cloneable, this call succeeds; the catch would print
            // the error and return null.
            returnValue = super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            System.out.println("Cannot clone DbFieldData " + e);
        }
        return returnValue;
    }
}
