/*
 * Holds compile-time boolean switches that select Postgres over Sybase, plus a second pair of
 * switches with the _MOD suffix.
 */
package gov.velvetro.controls.applications.messagearchive;

final class Postgres {

	public static final boolean DO_SYBASE = false;
	public static final boolean DO_POSTGRES = true;

	public static final boolean DO_SYBASE_MOD = false;
	public static final boolean DO_POSTGRES_MOD = true;
}
