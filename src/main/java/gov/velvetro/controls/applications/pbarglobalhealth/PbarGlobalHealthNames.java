package gov.velvetro.controls.applications.pbarglobalhealth;

/**
 * This class supplies the names of the event80, event00, and timed global
 * devices.
 *
 */

public class PbarGlobalHealthNames
{
    /**
     * Class debugging flag
     */
    private static boolean classBugs = false;

    /**
     * Event 80 Devices
     */
    private static final String[] event80DeviceNames = new String[]{ "M:TR105B",
                                                                     "D:TGTCHK",
                                                                     "D:INJFLX",
                                                                     "D:FLXBTL",
                                                                     "A:STCKAV",
                                                                     "A:EMT3HN",
                                                                     "A:EMT3VN",
                                                                     "A:STCKCT",
                                                                     "D:R1HLFB",
                                                                     "A:IBMINJ",
                                                                     "A:LFTOVR",
                                                                     "A:STMEDS",
                                                                     "A:FRWDTH",
                                                                     "D:BPMI10",
                                                                     "Z:PRDCTD",
                                                                     "D:TGTPWR",
                                                                     "A:R1HLFB",
                                                                     "A:CENFRQ",
                                                                     "D:724TOR",
                                                                     "D:BPM705",
                                                                     "D:BPM706",
                                                                     "D:BPM716",
                                                                     "D:BPM718",
                                                                     "I:VP701",
                                                                     "I:HPF11",
                                                                     "M:BPH105",
                                                                     "A:OSCCNS",
                                                                     "G:RD2116",
                                                                     "G:TURN14",
                                                                     "I:14SUM3"
                                                                   };

    /**
     * Event 00 Devices
     */
    private static final String[] event00DeviceNames = new String[]{ "D:REG120",
                                                                     "D:REGAP2"
                                                                   };

    /**
     * Timed Devices
     */
    private static final String[] timedDeviceNames = new String[]{ "A:STCKRT",
                                                                   "A:PRDCTN",
                                                                   "A:IBEAM",
                                                                   "V:APSMOD",
                                                                   "A:R2DDS1",
                                                                   "A:XFRNXT"
                                                                 };

    /** M:TOR109 Tuning Guide Link Names
     */
    private static final String[] m_tor109LinkNames = new String[] {
        " Main Injector Tuning ", " AP1 Line "};

    /** M:TOR109 Tuning Guide URLs
     */
    private static final String[] m_tor109URLs = new String[] {
  "http://www-tuning.example/TuningGuide/tuning-guide.htm#Tuning-MI",
  "http://www-tuning.example/TuningGuide/tuning-guide.htm#Tuning-AP1"};

    /** D:TGTCHK Tuning Guide Link Names
     */
    private static final String[] d_tgtchkLinkNames = new String[] {
        " Target Station ", " AP2 Line "};

    /** D:TGTCHK Tuning Guide URLs
     */
    private static final String[] d_tgtchkURLs = new String[] {
  "http://www-tuning.example/TuningGuide/tuning-guide.htm#Tuning-TargetStation",
  "http://www-tuning.example/TuningGuide/tuning-guide.htm#Tuning-AP2"};

    /**
     * Returns the event 80 device name at the given index
     * @param index int
     * @return String
     */
    public static String getEvent80DeviceName( int index )
    {
        // Indexes run from 0 to 29, in the order the event 80 array is declared. Any other index
        // throws ArrayIndexOutOfBoundsException. Reordering the array changes which device every
        // existing index returns.
        return event80DeviceNames[index];
    }

    /**
     * Returns the event 80 device names
     * @return String[]
     */
    public static String[] getEvent80DeviceNames()
    {
        // This returns the static array itself, not a copy. A caller that writes into it changes
        // the names every other caller sees.
        return event80DeviceNames;
    }

    /**
     * Returns the event 00 device name at the given index
     * @param index int
     * @return String
     */
    public static String getEvent00DeviceName( int index )
    {
        // Only indexes 0 and 1 are valid here. Any other index throws
        // ArrayIndexOutOfBoundsException.
        return event00DeviceNames[index];
    }

    /**
     * Returns the event 00 device names
     * @return String[]
     */
    public static String[] getEvent00DeviceNames()
    {
        // This returns the shared static array. Writes by a caller are seen by every other caller.
        return event00DeviceNames;
    }

    /**
     * Returns the timed device name at the given index
     * @param index int
     * @return String
     */
    public static String getTimedDeviceName( int index )
    {
        // Indexes run from 0 to 5. Any other index throws ArrayIndexOutOfBoundsException.
        return timedDeviceNames[index];
    }

    /**
     * Returns the timed device names
     * @return String[]
     */
    public static String[] getTimedDeviceNames()
    {
        // This returns the shared static array. Writes by a caller are seen by every other caller.
        return timedDeviceNames;
    }

    /**
     * Returns array of m_tor109LinkNames
     * @return    m_tor109LinkNames
     */
    public static String[] getM_tor109LinkNames()
    {
    // These link names line up by index with the URLs from getM_tor109URL. Both arrays hold two
    // entries, so adding a name needs a matching URL at the same position.
    return m_tor109LinkNames;
    }

    /**
     * Returns d_tgtchkURLs
     * @param     index
     * @return    d_tgtchkURLs
     */
    public static String getD_tgtchkURL( int index )
    {
        // The index matches the position in getD_tgtchkLinkNames. Only 0 and 1 are valid; anything
        // else throws ArrayIndexOutOfBoundsException.
        return d_tgtchkURLs[index];
        }

    /**
     * Returns d_tgtchkLinkNames
     * @return    d_tgtchkLinkNames
     */
    public static String[] getD_tgtchkLinkNames()
    {
        // These link names line up by index with getD_tgtchkURL. The array is shared, not copied.
        return d_tgtchkLinkNames;
        }

    /**
     * Returns m_tor109URLs
     * @param     index
     * @return    m_tor109URLs
     */
    public static String getM_tor109URL( int index )
    {
        // The index matches the position in getM_tor109LinkNames. Only 0 and 1 are valid; anything
        // else throws ArrayIndexOutOfBoundsException.
        return m_tor109URLs[index];
    }

    /**
     *  Creates String representation showing Class and HashCode
     *
     * @return String Representation showing Class and HashCode
     */
    @Override
    public String toString()
    {
        // This gives the same class-name and hash form as Object.toString. All state is static, so
        // there is nothing instance-specific to show.
        return getClass().getName() + "@" + Integer.toHexString( hashCode() );
    }
}
