/*
 * Compile-time boolean constants; each Postgres flag is true and each Sybase flag false.
 */
package gov.velvetro.controls.daq.items.rampdevice;

 /*package*/ final class Postgres
  {
	public static final boolean DO_SYBASE=false;
	public static final boolean DO_POSTGRES=true;
	
	public static final boolean DO_SYBASE_MOD=false;
	public static final boolean DO_POSTGRES_MOD=true;
  }
