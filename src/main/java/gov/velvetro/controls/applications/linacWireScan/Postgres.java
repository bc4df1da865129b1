package gov.velvetro.controls.applications.linacWireScan;

/**
 * Flags selecting the Sybase and/or Postgres databases
 */

final class Postgres {
	/**
	 * Compile-time flags. As set, only the Postgres flags are true.
	 */
	public static final boolean DO_SYBASE = false;
	public static final boolean DO_POSTGRES = true;
	
	public static final boolean DO_SYBASE_MOD = false;
	public static final boolean DO_POSTGRES_MOD = true;

	

}
