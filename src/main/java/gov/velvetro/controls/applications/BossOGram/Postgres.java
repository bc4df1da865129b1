/*
 * Holds four compile-time boolean flags: the two Postgres flags are true and the two Sybase flags
 * false.
 */
package gov.velvetro.controls.applications.BossOGram;

final class Postgres
{
	final static public boolean DO_SYBASE		= false;
	final static public boolean DO_POSTGRES		= true;
	final static public boolean DO_SYBASE_MOD		= false;
	final static public boolean DO_POSTGRES_MOD 	= true;
}
