/*
 * Holds compile-time boolean constants that select the Postgres path and turn off the Sybase path.
 */
package gov.velvetro.controls.daq.oac.clients.setsdb;

final class Postgres {
    public static final boolean DO_SYBASE = false;
    public static final boolean DO_POSTGRES = true;

    public static final boolean DO_SYBASE_MOD = false;
    public static final boolean DO_POSTGRES_MOD = true;
}
