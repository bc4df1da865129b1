/*
 * Maps ACNET status codes to symbolic names and numeric text, and counts the codes seen. A static
 * block reads the constants of AcnetErrors by reflection into two lookup maps, and every later
 * lookup uses them. Codes are always narrowed to a signed 16-bit value first, so an unsigned form
 * such as 64001 and its signed form -1535 find the same entries. getInstance keeps one shared
 * AcnetError per code, and AcnetErrorCache counts how often each code occurs.
 */
package gov.velvetro.controls.acnet;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * An ACNET status code and its texts. A code packs the facility number in the low byte and the
 * signed error number in the high byte: facility 1 with error -6 gives -6 * 256 + 1 = -1535
 * (ACNET_REQTMO). The names come from the constants of AcnetErrors.
 */
public class AcnetError implements AcnetErrors
{
    private static final Map<Integer, String> namesByCode = new HashMap<Integer, String>();
    private static final Map<String, Integer> codesByName = new HashMap<String, Integer>();
    private static final Map<Integer, AcnetError> instances = new HashMap<Integer, AcnetError>();

    static {
        // Only public fields are returned, and the order of names depends on what getFields
        // returns.
        for (Field f : AcnetErrors.class.getFields()) {
            int m = f.getModifiers();
            if (f.getType() != int.class || !Modifier.isStatic(m) || f.getName().startsWith("FACILITY_"))
                continue;
            try {
                // Casting to short stores each constant as a signed 16-bit value, matching the
                // keys used by the lookups below.
                int code = (short) f.getInt(null);
                codesByName.put(f.getName(), code);
                // The first name declared for a code is its text; zero reads ACNET_SUCCESS.
                if (code == 0)
                    namesByCode.put(0, "ACNET_SUCCESS");
                else if (!namesByCode.containsKey(code))
                    namesByCode.put(code, f.getName());
            }
            catch (IllegalAccessException e) {}
        }
    }

    private final int errorCode;

    public AcnetError(int errorCode)
    {
        // Narrowing here makes 64001 (0xfa01) and -1535 the same error, so equals and hashCode
        // agree for both forms.
        this.errorCode = (short) errorCode;
    }

    public AcnetError(int facility, int errorNumber)
    {
        this(facilityErrorToErrorCode(facility, errorNumber));
    }

    public static AcnetError getInstance(int errorCode)
    {
        synchronized (instances) {
            // The key is narrowed the same way as in the constructor, so a repeated code in either
            // form returns the cached object.
            AcnetError e = instances.get((int) (short) errorCode);
            if (e == null) {
                e = new AcnetError(errorCode);
                instances.put(e.errorCode, e);
            }
            return e;
        }
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public int getFacilityCode()
    {
        return getFacilityCode(errorCode);
    }

    public int getFacilityNumber()
    {
        return getFacilityCode(errorCode);
    }

    public int getErrorNumber()
    {
        return getErrorNumber(errorCode);
    }

    public String getText()
    {
        return getText(errorCode);
    }

    public String getVerboseText()
    {
        String name = namesByCode.get(errorCode);
        // For a known code this gives the name followed by the numeric text in brackets, for
        // example "NAME [1 -6]".
        return name == null ? getNumericText() : name + " [" + getNumericText() + "]";
    }

    public String getNumericText()
    {
        return errorCodeToNumericText(errorCode);
    }

    public boolean isValid()
    {
        // True only for a code that matched some AcnetErrors constant when the class loaded.
        return namesByCode.containsKey(errorCode);
    }

    @Override
    public boolean equals(Object o)
    {
        return (o instanceof AcnetError) && ((AcnetError) o).errorCode == errorCode;
    }

    @Override
    public int hashCode()
    {
        return errorCode;
    }

    @Override
    public String toString()
    {
        return getText();
    }

    /** The facility number, the low byte of the code. */
    public static int getFacilityCode(int errorCode)
    {
        return errorCode & 0xff;
    }

    /** The signed error number, the high byte of the 16-bit code. */
    public static int getErrorNumber(int errorCode)
    {
        // The byte cast sign-extends the high byte: for -1535, 0xfa becomes -6.
        return (byte) ((errorCode >> 8) & 0xff);
    }

    public static int facilityErrorToErrorCode(int facility, int errorNumber)
    {
        // (-6 << 8) | 1 gives -1535. Only the low byte of the facility is used, so facility 257
        // acts as 1, and the short cast drops bits above 16.
        return (short) ((errorNumber << 8) | (facility & 0xff));
    }

    /** The symbolic name of a code, or its numeric text when the code is unknown. */
    public static String getText(int errorCode)
    {
        String name = namesByCode.get((int) (short) errorCode);
        return name == null ? errorCodeToNumericText(errorCode) : name;
    }

    public static boolean validError(int errorCode) throws SQLException
    {
        return namesByCode.containsKey((int) (short) errorCode);
    }

    /** The symbolic name of a code; an unknown code is an IllegalArgumentException. */
    public static String errorCodeToText(int errorCode) throws SQLException
    {
        String name = namesByCode.get((int) (short) errorCode);
        if (name == null)
            throw new IllegalArgumentException("unknown ACNET error " + errorCodeToNumericText(errorCode));
        return name;
    }

    public static String errorCodeToVerboseText(int errorCode) throws SQLException
    {
        return getInstance(errorCode).getVerboseText();
    }

    /** "facility error", for example "1 -6" for ACNET_REQTMO. */
    public static String errorCodeToNumericText(int errorCode)
    {
        return getFacilityCode(errorCode) + " " + getErrorNumber(errorCode);
    }

    public static String acnetHexStatus(int status)
    {
        // Negative codes print as their unsigned 16-bit form: -1535 gives "0xfa01".
        return "0x" + String.format("%04x", status & 0xffff);
    }

    /**
     * Accepts a symbolic name (ACNET_REQTMO), a "facility error" pair ("1 -6" or "1:-6") or a
     * number. Anything else is an IllegalArgumentException.
     */
    public static int textToErrorCode(String text) throws SQLException
    {
        if (text == null)
            throw new IllegalArgumentException("null error text");
        String t = text.trim();
        // Names are matched in upper case, so "acnet_reqtmo" is accepted too.
        Integer code = codesByName.get(t.toUpperCase());
        if (code != null)
            return code;
        // A leading separator leaves an empty first part, which fails to parse and ends in the
        // exception below, as does an empty string.
        String[] parts = t.split("[\\s:]+");
        try {
            if (parts.length == 2)
                return facilityErrorToErrorCode(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
            if (parts.length == 1)
                return (short) Integer.decode(parts[0]).intValue();
        }
        catch (NumberFormatException e) {}
        throw new IllegalArgumentException("unknown ACNET error text: " + text);
    }

    /**
     * Counts the error codes seen, for reports. The owner, when given, is named in the report.
     */
    public static class AcnetErrorCache
    {
        private final Object owner;
        /**
         * A TreeMap, so the report lists codes in ascending signed order, with negative errors
         * first.
         */
        private final TreeMap<Integer, int[]> counts = new TreeMap<Integer, int[]>();
        private int totalErrorCount = 0;

        public AcnetErrorCache()
        {
            this(null);
        }

        public AcnetErrorCache(Object owner)
        {
            this.owner = owner;
        }

        public synchronized AcnetError put(int errorCode)
        {
            // Counts are kept under the narrowed code from the shared instance, so both forms of a
            // code add to one count.
            AcnetError e = getInstance(errorCode);
            int[] n = counts.get(e.errorCode);
            if (n == null)
                counts.put(e.errorCode, n = new int[1]);
            n[0]++;
            totalErrorCount++;
            return e;
        }

        public synchronized int getNumErrorCodes()
        {
            return counts.size();
        }

        public synchronized int getTotalErrorCount()
        {
            return totalErrorCount;
        }

        public synchronized void clear()
        {
            counts.clear();
            totalErrorCount = 0;
        }

        public synchronized String cacheReport()
        {
            StringBuffer sb = new StringBuffer();
            if (owner != null)
                sb.append("\r\n\t").append(owner.getClass().getName());
            for (Map.Entry<Integer, int[]> e : counts.entrySet())
                sb.append("\r\n\t").append(acnetHexStatus(e.getKey())).append(" ")
                  .append(getText(e.getKey())).append(": ").append(e.getValue()[0]);
            sb.append("\r\n\ttotal: ").append(totalErrorCount).append("\r\n");
            return sb.toString();
        }
    }
}
