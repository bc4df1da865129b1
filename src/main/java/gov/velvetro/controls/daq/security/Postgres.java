/*
 * Holds four public compile-time boolean constants, two true and two false, and nothing else.
 */
package gov.velvetro.controls.daq.security;

final class Postgres
{
	
	public static final boolean DO_SYBASE = false;
		
	public static final boolean DO_POSTGRES = true;
		
	public static final boolean DO_SYBASE_MOD = false;
		
	public static final boolean DO_POSTGRES_MOD = true;
}
