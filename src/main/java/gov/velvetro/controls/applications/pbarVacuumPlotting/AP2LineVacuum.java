/*
 * Holds fixed device-name lists for another vacuum line, grouped in the same way. The full list is
 * the 13 ion pumps, then the 4 Piranis, then the 3 cold cathodes, so it has 20 names. Each getter
 * returns its shared array, so any change a caller makes to one is seen by all callers.
 */
package gov.velvetro.controls.applications.pbarVacuumPlotting;

public final class AP2LineVacuum
{
    /**
     * Any name added to a group list must also be added here in the same order, or the full list
     * and the groups stop matching.
     */
    private static final String[] ap2AllDevices = {"D:IP704", "D:IP706", "D:IP708", "D:IP710",
            "D:IP712", "D:IP713", "D:IP714", "D:IP720", "D:IP725", "D:IP726", "D:IP728", "D:IP730",
            "D:IP733S", "D:TC714", "D:TC724", "D:TC728", "D:TC733", "D:CC714", "D:CC724", "D:CC728"};
    private static final String[] ap2IonPumps = {"D:IP704", "D:IP706", "D:IP708", "D:IP710",
            "D:IP712", "D:IP713", "D:IP714", "D:IP720", "D:IP725", "D:IP726", "D:IP728", "D:IP730",
            "D:IP733S"};
    private static final String[] ap2Piranis = {"D:TC714", "D:TC724", "D:TC728", "D:TC733"};
    private static final String[] ap2ColdCaths = {"D:CC714", "D:CC724", "D:CC728"};

    public static String[] getAllAp2VacDevices()
    {
        return ap2AllDevices;
    }

    public static String[] getAp2IonPumps()
    {
        return ap2IonPumps;
    }

    public static String[] getAp2Piranis()
    {
        return ap2Piranis;
    }

    public static String[] getAp2ColdCaths()
    {
        return ap2ColdCaths;
    }

    /**
     * Gives the same text as Object's default toString.
     */
    public String toString() 
    {
        return getClass().getName() + '@' + Integer.toHexString(hashCode());
    }
    
}
