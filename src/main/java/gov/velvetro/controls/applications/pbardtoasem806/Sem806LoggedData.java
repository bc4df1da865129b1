package gov.velvetro.controls.applications.pbardtoasem806;

/**
 * Fields are public and read directly by other classes. d_806haTimes is static, so every instance
 * shares one timestamp table, which the plot classes read as d_806haTimes[0][index] in seconds
 * since 1970.
 */
public final class Sem806LoggedData {
    private static final long serialVersionUID = 1L;

    /**
     * Static, so setClassBugs switches console output for every instance at once.
     */
    private static boolean classBugs = false;
    
    /**The number of wires measured in this scan. */
    public double[][] d_806ha = null;

    /**Timestamp: sec since 1970 */
    public static long[][] d_806haTimes = null;

    /**The number of wires measured in this scan. */
    public double[][] d_806va = null;

    /**Estimated standard deviation in the reading of the bin */
    public double[][] d_806hs = null;
 
    /**Estimated standard deviation in the reading of the bin */
    public double[][] d_806vs = null;
 
    /**Measurement timestamp millisecond */
    public double[][] d_806hm = null;
 
    /**Measurement timestamp millisecond */
    public double[][] d_806vm = null;
 
    /**Deflector position/counts */
    public double[][] d_806ha2 = null;
 
    /**Deflector position/counts */
    public double[][] d_806va2 = null;

    /**Second estimate of bin's standard deviation*/
    public double[][] d_806hs2 = null;
 
    /**Second estimate of bin's standard deviation*/
    public double[][] d_806vs2 = null;

    /**Estimated background actually subtracted from the wire is bin counts */
    public double[][] d_806hwa = null;

    /**Estimated background actually subtracted from the wire is bin counts */
    public double[][] d_806vwa = null;

    /**Number of wires in acquired scan for 806ha */
    public int d_806haCount = 0;

    /**Number of wires in acquired scan for 806va */
    public  int d_806vaCount = 0;

    /**Number of wires in acquired scan for 806hs */
    public  int d_806hsCount = 0;

    /**Number of wires in acquired scan for 806vs */
    public  int d_806vsCount = 0;

    /**Number of wires in acquired scan for 806hm */
    public  int d_806hmCount = 0;

    /**Number of wires in acquired scan for 806vm */
    public  int d_806vmCount = 0;

    /**Number of wires in acquired scan for 806ha2 */
    public int d_806ha2Count = 0;

    /**Number of wires in acquired scan for 806va2 */
    public  int d_806va2Count = 0;

    /**Number of wires in acquired scan for 806hs2 */
    public  int d_806hs2Count = 0;

    /**Number of wires in acquired scan for 806vs2 */
    public  int d_806vs2Count = 0;

    /**Number of wires in acquired scan for 806hwa */
    public  int d_806hwaCount = 0;

    /**Number of wires in acquired scan for 806vwa */
    public  int d_806vwaCount = 0; 

    
    /**
     * Reports the call and returns the 806ha count.
     * 
     * @return the value of d_806haCount
     */
    public int getLoggedDataCount() {
        // Every call is reported to the status display and as a published message, and to the
        // console only when classBugs is set. Returns d_806haCount as it stands, which is 0 until
        // it is assigned.
        Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Sem806LoggedData.getLoggedDataCount() method called");
        Sem806.publishMessage("Time: " + Sem806.timeStamper() + " Sem806LoggedData.getLoggedDataCount() method called");
        if (classBugs) System.out.println("Time: " + Sem806.timeStamper() + " Sem806LoggedData.getLoggedDataCount() method called");
        return d_806haCount;
    } // public int getLoggedDataCount() 

    
    /**
     * Pseudo setter for class debugging messages.
     * 
     * @param onOff
     *            Enable/disable class debugging messages.
     */
    public static void setClassBugs(boolean onOff) {
            classBugs = onOff;

    } // public static void setClassBugs(boolean onOff)

    
    @Override
    public String toString() {
        // Same format as Object.toString, class name and hash code, so no field values appear.
        return getClass().getName() + '@' + Integer.toHexString(hashCode());
    }
} // public class Sem806LoggedData
