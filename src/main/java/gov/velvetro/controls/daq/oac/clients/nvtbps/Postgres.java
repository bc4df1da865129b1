/*
 * Holds compile-time flags that select Postgres; both Sybase flags work out to false.
 */
package gov.velvetro.controls.daq.oac.clients.nvtbps;

final class Postgres {
    public static final boolean DO_SYBASE = false;
    public static final boolean DO_POSTGRES = true;

    public static final boolean DO_SYBASE_MOD = !DO_POSTGRES;
    public static final boolean DO_POSTGRES_MOD = DO_POSTGRES;
}
