/*
 * Holds constant database-selection flags; only the two Postgres flags are true.
 */
package gov.velvetro.controls.daq.oac.clientAbstracts;

final class Postgres {

	public final static boolean DO_SYBASE = false;
	
	public final static boolean DO_POSTGRES = true;
	
	public final static boolean DO_SYBASE_MOD = false;
	
	/**
	 * Tied to DO_POSTGRES, so changing that flag changes this one.
	 */
	public final static boolean DO_POSTGRES_MOD = DO_POSTGRES;
}
