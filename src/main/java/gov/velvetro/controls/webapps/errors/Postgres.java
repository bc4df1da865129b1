package gov.velvetro.controls.webapps.errors;

/*
 *	This class is the top-level flag for turning on or off the use of the
 *	database drivers.
*/
final class Postgres {
	/**
	 * Compile-time constants: classes using them need recompiling after a change.
	 */
	public static final boolean DO_SYBASE = false;
	public static final boolean DO_POSTGRES = true;
	public static final boolean DO_SYBASE_MOD = false;
	public static final boolean DO_POSTGRES_MOD = true;
}
