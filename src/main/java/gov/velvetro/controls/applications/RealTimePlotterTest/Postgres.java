/*
 * Holds four constant boolean flags in two pairs, each pair with one true and one false.
 */
package gov.velvetro.controls.applications.RealTimePlotterTest;

final class Postgres
{
	public static final boolean DO_SYBASE = false;
	public static final boolean DO_POSTGRES = true;

	public static final boolean DO_SYBASE_MOD = false;
	public static final boolean DO_POSTGRES_MOD = true;
}
