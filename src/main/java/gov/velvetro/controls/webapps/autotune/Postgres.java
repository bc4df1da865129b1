/*
 * Constant database-path switches; each _MOD flag is ANDed with its base flag, so it can never be
 * true while that flag is false.
 */
package gov.velvetro.controls.webapps.autotune;

final class Postgres
{
	public static final boolean DO_SYBASE = false;
	public static final boolean DO_POSTGRES = true;
	public static final boolean DO_SYBASE_MOD = false && DO_SYBASE;
	public static final boolean DO_POSTGRES_MOD = true && DO_POSTGRES;
}
