package gov.velvetro.controls.applications.fsmx.repository;

/** This class contains switches for enabling SYBASE and Postgres.
 */
final class Postgres 
{
	/**
	 * These are compile-time constants, so changing one means recompiling every class that reads
	 * it.
	 */
	public static final boolean DO_SYBASE   = false;
	public static final boolean DO_POSTGRES = true;

	public static final boolean DO_SYBASE_MOD   = false;
	public static final boolean DO_POSTGRES_MOD = true;
}
