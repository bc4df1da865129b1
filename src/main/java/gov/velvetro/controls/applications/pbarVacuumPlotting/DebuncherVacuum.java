/*
 * Holds fixed Debuncher vacuum device name lists as static arrays: a combined list, the full ion
 * pump list with its split by the first digit of the pump number, and separate Pirani and cold
 * cathode lists. Each getter returns the same array instance on every call, and nothing is
 * computed or changed after class loading, so calls need no order. Ion gauge names appear only in
 * the combined list, since no separate ion gauge list or getter exists here.
 */
package gov.velvetro.controls.applications.pbarVacuumPlotting;

/**
 * Device name lists for the Debuncher, grouped by gauge type. Each getter returns its shared
 * array, not a copy, so callers must not write into it.
 */
public final class DebuncherVacuum
{
    /**
     * Ion gauges come first, then ion pumps, Piranis and cold cathodes. Entries are looked up by
     * name, so the order within each group carries no meaning.
     */
    private static final String[] debAllDevices = {"D:IG100", "D:IG104", "D:IG109", "D:IG114A",
            "D:IG114B", "D:IG114C", "D:IG200A", "D:IG200C", "D:IG204", "D:IG207", "D:IG214A",
            "D:IG214B", "D:IG300B", "D:IG300D", "D:IG303", "D:IG305", "D:IG309", "D:IG314",
            "D:IG400", "D:IG404", "D:IG409", "D:IG414", "D:IG500D", "D:IG500U", "D:IG503", "D:IG506",
            "D:IG509", "D:IG514A", "D:IG514B", "D:IG600", "D:IG603", "D:IG609", "D:IG614A",
            "D:IG614B", "D:IG862", "D:IP103", "D:IP104", "D:IP105", "D:IP106", "D:IP107", "D:IP110",
            "D:IP113", "D:IP116", "D:IP119", "D:IP201", "D:IP202", "D:IP203", "D:IP204", "D:IP205",
            "D:IP207", "D:IP210", "D:IP213", "D:IP216", "D:IP301", "D:IP302", "D:IP304", "D:IP305",
            "D:IP306", "D:IP307", "D:IP310", "D:IP313", "D:IP316", "D:IP319", "D:IP401", "D:IP403",
            "D:IP407", "D:IP410", "D:IP413", "D:IP416", "D:IP501", "D:IP502", "D:IP503", "D:IP504",
            "D:IP505", "D:IP506", "D:IP507", "D:IP509", "D:IP510", "D:IP513", "D:IP516", "D:IP519",
            "D:IP601", "D:IP602", "D:IP603", "D:IP605", "D:IP607", "D:IP610", "D:IP613", "D:IP616",
            "D:TC100", "D:TCSR10", "D:TC214", "D:TC203", "D:TCSR30", "D:TC314", "D:TC500D",
            "D:TC514", "D:TC514M", "D:TC614M", "D:CC100", "D:CC203", "D:CC214", "D:CC314", "D:CC514"};
    /**
     * Holds 54 names in the same order as the ion pump block of debAllDevices, which starts at
     * index 35 right after its 35 ion gauges. deb123IonPumps followed by deb456IonPumps gives
     * exactly this array.
     */
    private static final String[] debIonPumps = {"D:IP103", "D:IP104", "D:IP105", "D:IP106",
            "D:IP107", "D:IP110", "D:IP113", "D:IP116", "D:IP119", "D:IP201", "D:IP202", "D:IP203",
            "D:IP204", "D:IP205", "D:IP207", "D:IP210", "D:IP213", "D:IP216", "D:IP301", "D:IP302",
            "D:IP304", "D:IP305", "D:IP306", "D:IP307", "D:IP310", "D:IP313", "D:IP316", "D:IP319",
            "D:IP401", "D:IP403", "D:IP407", "D:IP410", "D:IP413", "D:IP416", "D:IP501", "D:IP502",
            "D:IP503", "D:IP504", "D:IP505", "D:IP506", "D:IP507", "D:IP509", "D:IP510", "D:IP513",
            "D:IP516", "D:IP519", "D:IP601", "D:IP602", "D:IP603", "D:IP605", "D:IP607", "D:IP610",
            "D:IP613", "D:IP616"};
    /**
     * Pumps whose number starts with 1, 2 or 3.
     */
    private static final String[] deb123IonPumps = {"D:IP103", "D:IP104", "D:IP105", "D:IP106",
            "D:IP107", "D:IP110", "D:IP113", "D:IP116", "D:IP119", "D:IP201", "D:IP202", "D:IP203",
            "D:IP204", "D:IP205", "D:IP207", "D:IP210", "D:IP213", "D:IP216", "D:IP301", "D:IP302",
            "D:IP304", "D:IP305", "D:IP306", "D:IP307", "D:IP310", "D:IP313", "D:IP316", "D:IP319"};
    /**
     * Pumps whose number starts with 4, 5 or 6.
     */
    private static final String[] deb456IonPumps = {"D:IP401", "D:IP403", "D:IP407", "D:IP410",
            "D:IP413", "D:IP416", "D:IP501", "D:IP502", "D:IP503", "D:IP504", "D:IP505", "D:IP506",
            "D:IP507", "D:IP509", "D:IP510", "D:IP513", "D:IP516", "D:IP519", "D:IP601", "D:IP602",
            "D:IP603", "D:IP605", "D:IP607", "D:IP610", "D:IP613", "D:IP616"};
    /**
     * Six Pirani names; each shares its number with one cold cathode in debColdCaths, for example
     * D:TC119 and D:CC119.
     */
    private static final String[] debPiranis = {"D:TC102", "D:TC119", "D:TC201", "D:TC319",
            "D:TC504", "D:TC519"};
    /**
     * Six names in the same order as debPiranis, so index i in each list names the same location
     * number.
     */
    private static final String[] debColdCaths = {"D:CC102", "D:CC119", "D:CC201", "D:CC319",
            "D:CC504", "D:CC519"};

    /**
     * Returns 104 names: 35 ion gauges, 54 ion pumps, 10 Piranis and 5 cold cathodes, in that
     * order.
     */
    public static String[] getAllDebVacDevices()
    {
        return debAllDevices;
    }
    
    public static String[] getDebIonPumps()
    {
        return debIonPumps;
    }
    
    /**
     * Returns 28 names, the first 28 entries of debIonPumps.
     */
    public static String[] getDeb123IonPumps()
    {
        return deb123IonPumps;
    }
    
    /**
     * Returns 26 names, the entries of debIonPumps from D:IP401 to the end.
     */
    public static String[] getDeb456IonPumps()
    {
        return deb456IonPumps;
    }
    
    public static String[] getDebPiranis()
    {
        return debPiranis;
    }
    
    public static String[] getDebColdCaths()
    {
        return debColdCaths;
    }
    
    public String toString() 
    {
        // Same form as Object's default. There is no instance state to show.
        return getClass().getName() + '@' + Integer.toHexString(hashCode());
    }

}
