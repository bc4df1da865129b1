package gov.velvetro.controls.daq.oac.clients.netpng;

/**
 * These are flags to change code behavior during the transition 
 * from using sybase to using postgres
 *
 */
final class Postgres 
{
    public static final boolean DO_SYBASE = false;
    public static final boolean DO_POSTGRES = true;
    
    /**
     * The _MOD flags mirror the base flags and change with them.
     */
    public static final boolean DO_SYBASE_MOD = DO_SYBASE;
    public static final boolean DO_POSTGRES_MOD = DO_POSTGRES;
}
