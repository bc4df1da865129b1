package gov.velvetro.controls.applications.display400mevlinebpm.constants;

// handle definition of using Sybase or Postgres database
final class Postgres {
	static public final boolean DO_SYBASE = false;
	static public final boolean DO_POSTGRES = true;
	/**
	 * With DO_POSTGRES true this is false || false, which gives false; DO_POSTGRES_MOD is true.
	 */
	static public final boolean DO_SYBASE_MOD = false || !DO_POSTGRES;
	static public final boolean DO_POSTGRES_MOD = true && DO_POSTGRES;	
}
