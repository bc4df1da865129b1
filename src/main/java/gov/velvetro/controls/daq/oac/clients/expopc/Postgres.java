/*
 * Holds four constant flags: the two POSTGRES flags are true and the two SYBASE flags are false.
 */
package gov.velvetro.controls.daq.oac.clients.expopc;

final class Postgres {
	public final static boolean DO_SYBASE = false;
	public final static boolean DO_POSTGRES = true;
	
	public final static boolean DO_SYBASE_MOD = false;
	public final static boolean DO_POSTGRES_MOD = true;
	

}
