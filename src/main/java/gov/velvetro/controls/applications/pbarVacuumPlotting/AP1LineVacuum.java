/*
 * Holds fixed device-name lists for one vacuum line. The full list is the ion-pump list, then the
 * Pirani list, then the cold-cathode list, in that order, so 5 + 3 + 2 gives 10 names. The getters
 * return the arrays themselves, so a write by one caller is seen by all callers.
 */
package gov.velvetro.controls.applications.pbarVacuumPlotting;

public final class AP1LineVacuum
{
    private static final String[] ap1AllDevices = {"M:IP100", "M:IP103", "M:IP104", "M:IP106",
            "M:IP107", "M:TC100", "M:TC105", "M:TC107", "M:CC100", "M:CC105"};
    private static final String[] ap1IonPumps = {"M:IP100", "M:IP103", "M:IP104", "M:IP106",
            "M:IP107"};
    private static final String[] ap1Piranis = {"M:TC100", "M:TC105", "M:TC107"};
    private static final String[] ap1ColdCaths = {"M:CC100", "M:CC105"};

    /**
     * Returns the shared array, not a copy.
     */
    public static String[] getAllAp1VacDevices()
    {
        return ap1AllDevices;
    }

    public static String[] getAp1IonPumps()
    {
        return ap1IonPumps;
    }

    public static String[] getAp1Piranis()
    {
        return ap1Piranis;
    }

    public static String[] getAp1ColdCaths()
    {
        return ap1ColdCaths;
    }
        
    /**
     * Gives the same text as Object's default toString.
     */
    public String toString() 
    {
        return getClass().getName() + '@' + Integer.toHexString(hashCode());
    }
    
}
