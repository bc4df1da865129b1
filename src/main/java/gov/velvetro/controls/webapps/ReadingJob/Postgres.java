/*
 * Holds compile-time boolean switches that enable the Postgres options, plain and modified, and
 * leave the Sybase options turned off.
 */
package gov.velvetro.controls.webapps.ReadingJob;

/**
 * Package-private, so only classes in this same package can read these flags.
 */
final class Postgres
{
	// Postgres
	public final static boolean DO_SYBASE        = false;
	public static final boolean DO_POSTGRES      = true;
	// Postgres modified
	public static final boolean DO_SYBASE_MOD    = false;
	public static final boolean DO_POSTGRES_MOD  = true;
}
