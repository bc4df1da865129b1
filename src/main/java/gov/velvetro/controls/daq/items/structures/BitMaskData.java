/*
 * Holds a numbered bit mask as two parallel arrays, one bit number and one text per position,
 * sized from numBits when it is constructed. Callers fill the arrays through the setters, or by
 * writing into the arrays the getters return, and then read entries by index. Static counters
 * shared by every instance track constructions and reports, and reportStatistics and
 * clearStatistics expose and reset them.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * Class for bit mask information
 */

public class BitMaskData implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * When true, each constructor prints the new object through toString. These counters are
	 * class-wide and are not part of an instance's serialized state.
	 */
	private static transient boolean classBugs = false;
    private static transient int numConstructor = 0;
    private static transient Date lastClearedStatistics = null;
    private static transient int numReportStatistics = 0;
    private int bitMaskId;
    private int numBits;
    private int[] bitNumbers;
    private String[] text;
    public int[] getBitNumbers()
    {
        return bitNumbers;
    }
    public void setBitNumbers(int[] bitNumbers)
    {
        this.bitNumbers = bitNumbers;
    }
    public String[] getText()
    {
        return text;
    }
    public void setText(String[] text)
    {
        this.text = text;
    }
    public void setBitMaskId(int bitMaskId)
    {
        this.bitMaskId = bitMaskId;
    }
    /**
     * Only changes the count; the arrays keep their size. toString reads numBits entries from both
     * arrays, so it throws ArrayIndexOutOfBoundsException if either array is shorter than the new
     * count.
     */
    public void setNumBits(int numBits)
    {
        this.numBits = numBits;
    }
    
    public BitMaskData(int bitMaskId, int numBits)
    {
        this.bitMaskId = bitMaskId;
        this.numBits = numBits;
        // Both arrays get exactly numBits slots. Bit numbers start at 0 and texts at null, which
        // toString prints as "null". A negative numBits throws NegativeArraySizeException before
        // the counter is incremented.
        bitNumbers = new int[numBits];
        text = new String[numBits];
        numConstructor++;
        if(classBugs)
        {
            System.out.println("constructor: " + this);
        }
    }
    public int getBitMaskId()
    {
        return bitMaskId;
    }
    public int getNumBits()
    {
        return numBits;
    }

    public int getBitNumber(int index)
    {
        return bitNumbers[index];
    }
    public String getText(int index)
    {
        return text[index];
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("BitMaskData, bitMaskId: " + bitMaskId + ", numBits: " + numBits);
        for(int i=0; i<numBits; i++)
        {
            sb.append("\n\n\tbitNumber " + bitNumbers[i]
                              + ", text: " + text[i]);
        }
        return sb.toString();
    }
    public static String reportStatistics()
    {
        numReportStatistics++;
        StringBuffer sb = new StringBuffer();
        sb.append("\r\nBitMaskData:");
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
        lastClearedStatistics = new Date();
        numConstructor = 0;
    }
    /**
     * 
     * @param classBugs - set if we are to output debugs for the class
     */
    public static void setClassBugs(boolean classBugs) {
        BitMaskData.classBugs = classBugs;
    }
    
    /**
     * 
     * @return true if class debugs are on
     */
    public static boolean isClassBugs() {
        return classBugs;
    }
}
