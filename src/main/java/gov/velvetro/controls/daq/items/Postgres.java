/*
 * Holds fixed boolean switches: the two Postgres flags are true and the two Sybase flags are
 * false.
 */
package gov.velvetro.controls.daq.items;

final class Postgres 
{
	public final static boolean DO_SYBASE			= false;
	public final static boolean DO_POSTGRES			= true;
    public final static boolean DO_SYBASE_MOD		= false;
    public final static boolean DO_POSTGRES_MOD		= true;
}
