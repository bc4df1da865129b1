package gov.velvetro.controls.daq.oac.clients.cryopc;

/**
 * package private class that keeps track of whether postgres is being used
 * in commands, sys updates, etc.
 */

final class Postgres
{
	/**
	 * These are static final constants, so code that branches on them has the branch fixed at
	 * compile time. Postgres is on and Sybase is off, for both pairs.
	 */
	public static final boolean DO_SYBASE = false;
	public static final boolean DO_POSTGRES = true;

	public static final boolean DO_SYBASE_MOD = false;
	public static final boolean DO_POSTGRES_MOD = true;


}
