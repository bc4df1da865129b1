/*
 * Holds two pairs of constant flags, each enabling Postgres and disabling Sybase.
 */
package gov.velvetro.controls.daq.oac.clients.mieffs;

final class Postgres {
	public static final boolean DO_SYBASE = false, DO_POSTGRES = true;
	public static final boolean DO_SYBASE_MOD = false, DO_POSTGRES_MOD = true;
}
