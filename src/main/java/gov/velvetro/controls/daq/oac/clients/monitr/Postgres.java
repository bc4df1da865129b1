package gov.velvetro.controls.daq.oac.clients.monitr;

/**
 * Being compile-time constants, these switches are inlined where used, so changing them needs
 * recompiling those classes.
 */
final class Postgres
{
    /**
     * Switches for Sybase and Postgres
     */
    public static final boolean DO_SYBASE=false;
    public static final boolean DO_POSTGRES=true;

    /**
     * Switches for Sybase class and Postgres class
     */
    public static final boolean DO_SYBASE_MOD=false;
    public static final boolean DO_POSTGRES_MOD=true;

}
