package gov.velvetro.controls.webapps.Fsm.server;

/**
 * Flags selecting the Postgres database instead of Sybase.
 */
final class Postgres {
    /**
     * Only the Postgres flags are true; these are compile-time constants.
     */
    public static final boolean DO_SYBASE = false;
    public static final boolean DO_POSTGRES = true;
    public static final boolean DO_SYBASE_MOD = false;
    public static final boolean DO_POSTGRES_MOD = true;
}
