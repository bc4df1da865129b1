/*
 * Fixed compile-time flags choosing the database back end; the _MOD flags copy the two base flags.
 */
package gov.velvetro.controls.daq.oac.clients.snap;

final class Postgres {
	public static final boolean DO_SYBASE = false;
	public static final boolean DO_POSTGRES = true;

	public static final boolean DO_SYBASE_MOD = DO_SYBASE;
	public static final boolean DO_POSTGRES_MOD = DO_POSTGRES;
}
