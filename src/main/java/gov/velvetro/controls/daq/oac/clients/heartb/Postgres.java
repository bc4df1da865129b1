/*
 * Compile-time flags for this package: both Postgres switches are true and both Sybase switches
 * are false.
 */
package gov.velvetro.controls.daq.oac.clients.heartb;

final class Postgres {
	public static final boolean DO_SYBASE = false;
	public static final boolean DO_POSTGRES = true;
	public static final boolean DO_SYBASE_MOD = false;
	public static final boolean DO_POSTGRES_MOD = true;
}
