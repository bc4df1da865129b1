package gov.velvetro.controls.daq.oac.clients.estats;

/**
 * A utility class holding switches between the Sybase and Postgres
 * variants. Differing code can be conditionally included (or excluded)
 * by testing the values of the static constants DO_POSTGRES and DO_SYBASE.
 */
final class Postgres {
	/**
	 * These are compile-time constants inlined into the classes that test them, so those classes
	 * must be recompiled after a change.
	 */
	static public final boolean DO_SYBASE = false;
	static public final boolean DO_POSTGRES = true;

	static public final boolean DO_SYBASE_MOD = false;
	static public final boolean DO_POSTGRES_MOD = true;
}
