package gov.velvetro.controls.tools.acl;

/**
 * These are compile-time constants, so code that uses them inlines their values and must be
 * recompiled when they change. DO_POSTGRES_MOD is never true when DO_POSTGRES is false.
 */
final class Postgres {

	// Don't do Sybase stuff.
	public static final boolean DO_SYBASE = false;

	// Do Postgres stuff.
	public static final boolean DO_POSTGRES = true;

	// Don't do Sybase modified stuff.
	public static final boolean DO_SYBASE_MOD = false;

	// Do the Postgres modifications.
	public static final boolean DO_POSTGRES_MOD = DO_POSTGRES && true;
}
