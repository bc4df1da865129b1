/*
 * Holds compile-time switches that choose between the Sybase and Postgres code paths; each
 * Postgres flag is always the negation of its Sybase flag, so exactly one of each pair is true.
 */
package gov.velvetro.controls.applications.HeliumLossControl.db;

final class Postgres {
	
	public static final boolean DO_SYBASE = false;
	public static final boolean DO_POSTGRES = ! DO_SYBASE;
	
	public static final boolean DO_SYBASE_MOD = false;
	public static final boolean DO_POSTGRES_MOD = ! DO_SYBASE_MOD;

}
