package gov.velvetro.controls.applications.BeamPhaseMonitor;

/**
 * Compile-time switches: the PostgreSQL variants are on and the Sybase ones are off.
 */
final class Postgres {
	
	/**
	 * flag to enable Sybase stored procedure support.
	 */
	public static final boolean DO_SYBASE = false;
	
	/**
	 * flag to enable PostgreSQL stored procedure support.
	 */
	public static final boolean DO_POSTGRES = true;
	
	public static final boolean DO_SYBASE_MOD = false;
	
	public static final boolean DO_POSTGRES_MOD = true;
}
