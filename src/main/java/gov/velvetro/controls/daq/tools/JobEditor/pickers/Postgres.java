package gov.velvetro.controls.daq.tools.JobEditor.pickers;

/*
 * Postgres SQL Code Fragment Database Switch (default is Postgres)
 */
final 	class Postgres
{	
	/**
	 * Compile-time database switches. In each pair only the Postgres flag is true.
	 */
	public static final boolean DO_SYBASE = false,
	 						    DO_POSTGRES = true,
								DO_SYBASE_MOD = false,
	 						    DO_POSTGRES_MOD = true;
}
