/*
 * Holds an int shown as fixed-width uppercase hex, where length is a size in bytes. toString
 * formats once and caches the text; equality and hashing use only the value, not the length.
 */
package gov.velvetro.controls.applications.jpp.acquire;

public class RowData extends Number {
    
    private static final long serialVersionUID = 1L;
    
    private static final int  DEFAULT_LENGTH = 8;
    
    protected final int value;
    protected final int length;
    private String   text = null;

    public RowData(int value){
        this(value, DEFAULT_LENGTH);
    }
    
    public RowData(int value, int length) {
        this.value = value;
        this.length = length;
    }

    public double doubleValue() {
        return (double)value;
    }

    public float floatValue() {
        return (float)value;
    }

    public int intValue() {
        return value;
    }

    public long longValue() {
        return (long)value;
    }

    public int hashCode() {
        long v = Double.doubleToLongBits((double)value);
        return ((int)(v ^ (v >>> 32)));
    }

    public boolean equals(Object o) {
        return o instanceof RowData && ((RowData)o).value == value;
    }

    public String toString(){
        if (text == null)
            text = getFormattedValue(value, length);
        return text;
    }
    
    public static String getFormattedValue(int value, int length){
        StringBuffer buf = new StringBuffer();
        int myLength;
        // Byte sizes 1, 2 and 4 map to 2, 4 and 8 hex digits; any other size uses 8.
        switch(length){
            case 1: myLength = 2; break;
            case 2: myLength = 4; break;
            case 4: myLength = 8; break;
            default: myLength = 8;
        }
        buf.append(Integer.toHexString(value).toUpperCase());
        for (int i = buf.length(); i < myLength; i++)
            buf.insert(0, '0');
        // After zero padding only the last myLength digits are kept, so high bits drop: 0x1234 at
        // size 1 shows 0x34, and -1 at size 2 shows 0xFFFF.
        return "0x" + buf.substring(buf.length() - myLength, buf.length());
    }
}
