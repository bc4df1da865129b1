/*
 * Holds constant boolean flags: the Sybase ones false, the Postgres ones true.
 */
package gov.velvetro.controls.webapps.Tlg.server;

final class Postgres {

    public static final boolean DO_SYBASE = false, DO_POSTGRES = true;
    public static final boolean DO_SYBASE_MOD = false, DO_POSTGRES_MOD = true;
	
}
