/*
 * Holds fixed device-name lists for a third vacuum line. The full list is the 12 ion pumps, then
 * the 2 Piranis, then the 2 cold cathodes, so it has 16 names. Each getter returns its shared
 * array, so any change a caller makes to one is seen by all callers.
 */
package gov.velvetro.controls.applications.pbarVacuumPlotting;

public final class AP3LineVacuum
{
    /**
     * Any name added to a group list must also be added here in the same order, or the full list
     * and the groups stop matching.
     */
    private static final String[] ap3AllDevices = {"D:IP902", "D:IP907", "D:IP908", "D:IP911",
            "D:IP913", "D:IP915", "D:IP919", "D:IP920", "D:IP921", "D:IP922", "D:IP924", "D:IP925",
            "D:TC908", "D:TC920", "D:CC908", "D:CC920"};
    private static final String[] ap3IonPumps = {"D:IP902", "D:IP907", "D:IP908", "D:IP911",
            "D:IP913", "D:IP915", "D:IP919", "D:IP920", "D:IP921", "D:IP922", "D:IP924", "D:IP925"};
    private static final String[] ap3Piranis = {"D:TC908", "D:TC920"};
    private static final String[] ap3ColdCaths = {"D:CC908", "D:CC920"};

    public static String[] getAllAp3VacDevices()
    {
        return ap3AllDevices;
    }

    public static String[] getAp3IonPumps()
    {
        return ap3IonPumps;
    }

    public static String[] getAp3Piranis()
    {
        return ap3Piranis;
    }

    public static String[] getAp3ColdCaths()
    {
        return ap3ColdCaths;
    }

    /**
     * Gives the same text as Object's default toString.
     */
    public String toString() 
    {
        return getClass().getName() + '@' + Integer.toHexString(hashCode());
    }
    
}
