package gov.velvetro.controls.applications.astamps.registers;

/*
 * flags selecting between Sybase and Postgres databases
 */
final class Postgres
{
	// true if using database linden (Postgres)
	public static final boolean DO_SYBASE = false;
	/**
	 * DatabaseAccess reads the linden tables while true, the appdb tables otherwise.
	 */
	public static final boolean DO_POSTGRES = true;

	public static final boolean DO_SYBASE_MOD = false;
	public static final boolean DO_POSTGRES_MOD = true;
}
