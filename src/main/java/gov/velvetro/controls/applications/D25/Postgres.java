/*
 * Compile-time constant switches: both Postgres flags are true, both Sybase flags false.
 */
package gov.velvetro.controls.applications.D25;

final class Postgres {
	public static final boolean DO_SYBASE = false;
	public static final boolean DO_POSTGRES = true;

	public static final boolean DO_SYBASE_MOD = false;
	public static final boolean DO_POSTGRES_MOD = true;
}
