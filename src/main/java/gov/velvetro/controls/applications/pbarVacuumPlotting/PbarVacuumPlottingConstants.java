/*
 * Two separate code sets, one for machine sections (1 to 6) and one for device groups (1 to 5).
 * Their values overlap, so a code such as 1 means something only in the context of the parameter
 * it is given for.
 */
package gov.velvetro.controls.applications.pbarVacuumPlotting;

public class PbarVacuumPlottingConstants
{
    public static final int ACCUMULATOR = 1;
    public static final int DEBUNCHER = 2;
    public static final int D_TO_A_LINE = 3;
    public static final int AP1LINE = 4;
    public static final int AP2LINE = 5;
    public static final int AP3LINE = 6;
    
    public static final int ALL_VAC_DEVICES = 1;
    public static final int ION_GAUGES = 2;
    public static final int ION_PUMPS = 3;
    public static final int PIRANIS = 4;
    public static final int COLD_CATHODES = 5;
}
