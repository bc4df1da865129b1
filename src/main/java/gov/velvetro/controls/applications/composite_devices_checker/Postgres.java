package gov.velvetro.controls.applications.composite_devices_checker;

/**
 * Compile-time constants, so users must be recompiled after a change.
 */
final class Postgres
{
	/**
	 * Sybase connect: 
	 * 
	 * reality = false, developers copy = false
	 * 
	 * Postgres connect:
	 * 
	 * reality = true, developers copy = true
	 */
	
    public static final boolean DO_SYBASE = false;
    public static final boolean DO_POSTGRES = !DO_SYBASE;
    
    /**
     * Always false.
     */
    public static final boolean DO_SYBASE_MOD = DO_SYBASE && false;
    /**
     * Always equal to DO_POSTGRES.
     */
    public static final boolean DO_POSTGRES_MOD = DO_POSTGRES && true;
}
