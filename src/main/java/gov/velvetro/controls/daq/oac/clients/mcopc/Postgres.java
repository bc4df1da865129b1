/*
 * Compile-time flags choosing Postgres over Sybase; each _MOD flag holds only when its base flag
 * does.
 */
package gov.velvetro.controls.daq.oac.clients.mcopc;

final class Postgres {
	public static final boolean DO_SYBASE		= false;
	public static final boolean DO_POSTGRES		= true;
	public static final boolean DO_SYBASE_MOD	= false & DO_SYBASE;
	public static final boolean DO_POSTGRES_MOD	= true & DO_POSTGRES;
}
