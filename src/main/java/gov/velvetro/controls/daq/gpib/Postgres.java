/*
 * Holds compile-time switches choosing between Sybase and PostgreSQL handling; only the PostgreSQL
 * flags are true.
 */
package gov.velvetro.controls.daq.gpib;

final class Postgres {
	// Database Options
    public static final boolean DO_SYBASE = false;
    public static final boolean DO_POSTGRES = true;

    // Sybase
	public static final boolean DO_SYBASE_MOD = false;

	// PostgreSQL
	public static final boolean DO_POSTGRES_MOD = true;
}
