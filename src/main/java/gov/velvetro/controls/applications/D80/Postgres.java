package gov.velvetro.controls.applications.D80;

/**
 * Switches selecting between Sybase and Postgres database handling.
 */
final class Postgres {
    /**
     * If true, enable Sybase persistence
     */
    public static final boolean DO_SYBASE = false;
    /**
     * If true, enable Postgres persistence
     */
    public static final boolean DO_POSTGRES = true;
    /**
     * If true, enable the Sybase-specific database access changes
     */
    public static final boolean DO_SYBASE_MOD = false;
    /**
     * If true, enable the Postgres-specific database access changes
     */
    public static final boolean DO_POSTGRES_MOD = true;
}
