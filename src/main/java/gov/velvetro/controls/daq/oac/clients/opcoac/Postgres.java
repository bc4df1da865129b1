/*
 * Compile-time flags choosing Postgres over Sybase, for both the plain and the mod variants.
 */
package gov.velvetro.controls.daq.oac.clients.opcoac;

final class Postgres {

    public static final boolean DO_SYBASE = false;
    public static final boolean DO_POSTGRES = true;

    public static final boolean DO_SYBASE_MOD = false;
    public static final boolean DO_POSTGRES_MOD = true;

}
