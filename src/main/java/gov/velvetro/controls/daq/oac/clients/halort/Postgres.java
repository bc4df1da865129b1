package gov.velvetro.controls.daq.oac.clients.halort;

/* lightweight class to define Sybase or Postgres config */
final class Postgres
{
	/**
	 * Compile-time switches select Postgres and leave Sybase off.
	 */
	public static final boolean DO_SYBASE = false;
	public static final boolean DO_POSTGRES = true;
	
	public static final boolean DO_SYBASE_MOD = false;
	public static final boolean DO_POSTGRES_MOD = true;
}
