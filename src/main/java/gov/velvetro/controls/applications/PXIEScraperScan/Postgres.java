/*
 * Constants selecting the database: the Postgres flags are true, the Sybase flags false.
 */
package gov.velvetro.controls.applications.PXIEScraperScan;

final class Postgres {
	
	public static final boolean DO_SYBASE = false;
	public static final boolean DO_POSTGRES = true;
	
	public static final boolean DO_SYBASE_MOD = false;
	public static final boolean DO_POSTGRES_MOD = true;
	
}
