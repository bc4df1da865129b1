package gov.velvetro.controls.daq.acquire;

/**
 * When DO_POSTGRES is true enables the postgres specific changes to the server side
 */

 final class Postgres
 {
 	/**
 	 * Compile-time constants are inlined into the classes that use them, so changing one requires
 	 * recompiling those classes.
 	 */
 	public static final boolean  DO_SYBASE = false;
 	public static final boolean  DO_POSTGRES = true;
    public static final boolean  DO_SYBASE_MOD = false;
    public static final boolean  DO_POSTGRES_MOD = true;

}
