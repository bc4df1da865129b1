/*
 * Holds compile-time boolean switches; the Postgres flags are on and the Sybase flags are off.
 */
package gov.velvetro.controls.tools.RackMonitors;

final class Postgres {
    public static final boolean DO_SYBASE = false;
    public static final boolean DO_POSTGRES = true;

    public static final boolean DO_SYBASE_MOD = false;
    public static final boolean DO_POSTGRES_MOD = true;
}
