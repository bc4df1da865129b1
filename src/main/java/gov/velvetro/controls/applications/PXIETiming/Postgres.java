package gov.velvetro.controls.applications.PXIETiming;

/**
 * Global flags selecting whether the Sybase or the Postgres
 * database is used
 */

final class Postgres 
{

    /**
     * Compile-time constants: code branching on them must be recompiled to switch databases.
     */
    public static final boolean DO_SYBASE = false;
    public static final boolean DO_POSTGRES = true;

    public static final boolean DO_SYBASE_MOD = false;
    public static final boolean DO_POSTGRES_MOD = true;

}
