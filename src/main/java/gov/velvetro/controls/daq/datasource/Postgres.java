/*
 * Constant compile-time switches that turn the Postgres code paths on and the Sybase ones off.
 */
package gov.velvetro.controls.daq.datasource;

final class Postgres {
    
    public static final boolean DO_SYBASE = false;
  
	public static final boolean DO_POSTGRES = true;
	public static final boolean DO_SYBASE_MOD = false;
    public static final boolean DO_POSTGRES_MOD = true;

}
