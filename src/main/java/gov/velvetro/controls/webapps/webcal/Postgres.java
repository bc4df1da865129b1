package gov.velvetro.controls.webapps.webcal;

/**
 * Compile-time constants are inlined into the classes that read them, so changing one means
 * recompiling those classes.
 */
final class Postgres {
	
	// These values control the way things are compiled.
	
	public static final boolean DO_SYBASE = false; // includes the old Sybase stuff
	public static final boolean DO_POSTGRES = true; // includes the newer PostGreSQL stuff
	
	public static final boolean DO_SYBASE_MOD = false; // includes the old Sybase stuff
	public static final boolean DO_POSTGRES_MOD = true; // includes the newer PostGreSQL stuff	
}
