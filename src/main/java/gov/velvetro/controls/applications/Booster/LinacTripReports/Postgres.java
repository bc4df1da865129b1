package gov.velvetro.controls.applications.Booster.LinacTripReports;

/**
 * Switch from Sybase (appdb) to Postgres (adbs).
 * 
 * Set ONLY ONE of the DO_SYBASE or DO_POSTGRES constants to true, the other to false.
 */
final class Postgres {

    public static final boolean DO_SYBASE = false;
    /**
     * LTRDatabase and the notes delete branch on DO_POSTGRES; true selects the adbs server and the
     * tripadmin templates.
     */
    public static final boolean DO_POSTGRES = true;
    
    public static final boolean DO_SYBASE_MOD = DO_SYBASE;
    public static final boolean DO_POSTGRES_MOD = DO_POSTGRES;
}
