package gov.velvetro.controls.daq.oac.clients.pidlup;

/**
 * Conditional compilation flags
 */
final class Postgres {

    public static final boolean DO_SYBASE         = false;         // includes any Sybase code
    /**
     * With DO_POSTGRES false the Pidlup data sets stay null and every CV device counts as a
     * non-motor.
     */
    public static final boolean DO_POSTGRES         = true;        // includes any Postgres code

    public static final boolean DO_SYBASE_MOD     = false;         // includes any Sybase-MOD code
    public static final boolean DO_POSTGRES_MOD     = true;        // includes any Postgres-MOD code

}
