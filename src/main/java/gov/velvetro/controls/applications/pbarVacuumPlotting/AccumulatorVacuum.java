/*
 * Holds fixed lists of Accumulator vacuum device names: a combined list, one list per gauge type,
 * and the ion pump list split by the first digit of the pump number, each handed out by a static
 * getter. Every array is built once when the class loads and is never rebuilt, so the getters need
 * no call order and each call returns the same instance.
 */
package gov.velvetro.controls.applications.pbarVacuumPlotting;

/**
 * Device name lists for the Accumulator, grouped by gauge type. Each getter returns its shared
 * array rather than a copy, so a caller that writes into one changes it for every later caller of
 * any method here.
 */
public final class AccumulatorVacuum
{
    /**
     * Ion gauges come first, then ion pumps, Piranis and cold cathodes. The ion pump names match
     * allAccIonPumps, but the order of a few entries differs, so code must not rely on position.
     */
    private static final String[] accAllDevices = {"A:IG100", "A:IG104", "A:IG109", "A:IG114A",
            "A:IG114B", "A:IG114C", "A:IG200A", "A:IG200C", "A:IG204", "A:IG207", "A:IG214A",
            "A:IG214B", "A:IG300B", "A:IG300D", "A:IG303", "A:IG305", "A:IG309", "A:IG314",
            "A:IG404", "A:IG409", "A:IG414", "A:IG400U", "A:IG400D", "A:IG500", "A:IG503",
            "A:IG506", "A:IG509", "A:IG514A", "A:IG514B", "A:IG600", "A:IG603", "A:IG609",
            "A:IG614A", "A:IG614B", "A:IG862", "A:IP100A", "A:IP100B", "A:IP105", "A:IP107",
            "A:IP109", "A:IP111", "A:IP114A", "A:IP114B", "A:IP114C", "A:IP214B", "A:IP214A",
            "A:IP211", "A:IP209", "A:IP207", "A:IP205", "A:IP200E", "A:IP200D", "A:IP200C",
            "A:IP200B", "A:IP200A", "A:IP300A", "A:IP300B", "A:IP300C", "A:IP300D", "A:IP300E",
            "A:IP305", "A:IP307", "A:IP309", "A:IP311", "A:IP314", "A:IP414", "A:IP411", "A:IP409",
            "A:IP407", "A:IP405", "A:IP401", "A:IP400U", "A:IP400D", "A:IP400", "A:IP500", "A:IP505",
            "A:IP507", "A:IP509", "A:IP511", "A:IP514A", "A:IP514B", "A:IP514C", "A:IP614C",
            "A:IP614B", "A:IP614A", "A:IP611", "A:IP609", "A:IP607", "A:IP605", "A:IP600B",
            "A:IP600A", "A:TC100", "A:TCSR10", "A:TC214", "A:TC203", "A:TCSR30", "A:TC314",
            "A:TC500", "A:TC514", "A:TC514M", "A:TC614M", "A:CC100", "A:CC203", "A:CC214", "A:CC314",
            "A:CC514"};
    /**
     * Same 35 names in the same order as the ion gauge block at the head of accAllDevices, so
     * index i here matches index i there for any i below 35.
     */
    private static final String[] accIonGauges = {"A:IG100", "A:IG104", "A:IG109", "A:IG114A",
            "A:IG114B", "A:IG114C", "A:IG200A", "A:IG200C", "A:IG204", "A:IG207", "A:IG214A",
            "A:IG214B", "A:IG300B", "A:IG300D", "A:IG303", "A:IG305", "A:IG309", "A:IG314",
            "A:IG404", "A:IG409", "A:IG414", "A:IG400U", "A:IG400D", "A:IG500", "A:IG503",
            "A:IG506", "A:IG509", "A:IG514A", "A:IG514B", "A:IG600", "A:IG603", "A:IG609",
            "A:IG614A", "A:IG614B", "A:IG862"};
    /**
     * Holds 56 names, and acc123IonPumps followed by acc456IonPumps gives exactly this array,
     * entry for entry. Renaming a pump therefore means editing this list, one of the split lists
     * and accAllDevices.
     */
    private static final String[] allAccIonPumps = {"A:IP100A", "A:IP100B", "A:IP105", "A:IP107",
            "A:IP109", "A:IP111", "A:IP114A", "A:IP114B", "A:IP114C", "A:IP214A", "A:IP214B",
            "A:IP211", "A:IP209", "A:IP207", "A:IP205", "A:IP200E", "A:IP200D", "A:IP200C",
            "A:IP200B", "A:IP200A", "A:IP300A", "A:IP300B", "A:IP300C", "A:IP300D", "A:IP300E",
            "A:IP305", "A:IP307", "A:IP309", "A:IP311", "A:IP314", "A:IP414", "A:IP411", "A:IP409",
            "A:IP407", "A:IP405", "A:IP401", "A:IP400U", "A:IP400D", "A:IP400", "A:IP500", "A:IP505",
            "A:IP507", "A:IP509", "A:IP511", "A:IP514A", "A:IP514B", "A:IP514C", "A:IP614C",
            "A:IP614B", "A:IP614A", "A:IP611", "A:IP609", "A:IP607", "A:IP605", "A:IP600B",
            "A:IP600A"};
    /**
     * Pumps whose number starts with 1, 2 or 3.
     */
    private static final String[] acc123IonPumps = {"A:IP100A", "A:IP100B", "A:IP105", "A:IP107",
            "A:IP109", "A:IP111", "A:IP114A", "A:IP114B", "A:IP114C", "A:IP214A", "A:IP214B",
            "A:IP211", "A:IP209", "A:IP207", "A:IP205", "A:IP200E", "A:IP200D", "A:IP200C",
            "A:IP200B", "A:IP200A", "A:IP300A", "A:IP300B", "A:IP300C", "A:IP300D", "A:IP300E",
            "A:IP305", "A:IP307", "A:IP309", "A:IP311", "A:IP314"};
    /**
     * Pumps whose number starts with 4, 5 or 6.
     */
    private static final String[] acc456IonPumps = {"A:IP414", "A:IP411", "A:IP409", "A:IP407",
            "A:IP405", "A:IP401", "A:IP400U", "A:IP400D", "A:IP400", "A:IP500", "A:IP505", "A:IP507", "A:IP509",
            "A:IP511", "A:IP514A", "A:IP514B", "A:IP514C", "A:IP614C", "A:IP614B", "A:IP614A",
            "A:IP611", "A:IP609", "A:IP607", "A:IP605", "A:IP600B", "A:IP600A"};
    /**
     * Ten Pirani names, in the same order as the Pirani block of accAllDevices; each cold cathode
     * in accColdCaths shares its number with one of these, for example A:CC214 and A:TC214.
     */
    private static final String[] accPiranis = {"A:TC100", "A:TCSR10", "A:TC214", "A:TC203",
            "A:TCSR30", "A:TC314", "A:TC500", "A:TC514", "A:TC514M", "A:TC614M"};
    /**
     * Five names, matching the last block of accAllDevices in the same order.
     */
    private static final String[] accColdCaths = {"A:CC100", "A:CC203", "A:CC214", "A:CC314",
            "A:CC514"};

    /**
     * Returns 106 names: 35 ion gauges, 56 ion pumps, 10 Piranis and 5 cold cathodes, which equals
     * the summed lengths of the ion gauge, full ion pump, Pirani and cold cathode getters.
     */
    public static String[] getAllAccVacDevices()
    {
        return accAllDevices;
    }

    public static String[] getAccIonGauges()
    {
        return accIonGauges;
    }

    /**
     * The two split getters partition this list, so combining this result with either of them
     * yields those pumps twice.
     */
    public static String[] getAllAccIonPumps()
    {
        return allAccIonPumps;
    }

    /**
     * Returns 30 names, the first 30 entries of getAllAccIonPumps.
     */
    public static String[] getAcc123IonPumps()
    {
        return acc123IonPumps;
    }

    /**
     * Returns 26 names, the entries of getAllAccIonPumps from A:IP414 to the end.
     */
    public static String[] getAcc456IonPumps()
    {
        return acc456IonPumps;
    }

    public static String[] getAccPiranis()
    {
        return accPiranis;
    }

    public static String[] getAccColdCaths()
    {
        return accColdCaths;
    }

    public String toString() 
    {
        // Same form as Object's default. There is no instance state to show.
        return getClass().getName() + '@' + Integer.toHexString(hashCode());
    }
    
}
