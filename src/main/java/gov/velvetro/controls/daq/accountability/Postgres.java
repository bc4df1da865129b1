/*
 * Holds constant flags with the Postgres options switched on and the Sybase options off.
 */
package gov.velvetro.controls.daq.accountability;

final class Postgres {
	public static final boolean DO_SYBASE = false;
	public static final boolean DO_POSTGRES = true;
	public static final boolean DO_SYBASE_MOD = false;
	public static final boolean DO_POSTGRES_MOD = true;
}
