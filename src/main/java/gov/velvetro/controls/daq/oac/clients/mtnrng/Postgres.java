package gov.velvetro.controls.daq.oac.clients.mtnrng;

/**
 * Build-time switches that choose the database for this client and for modules. Postgres is set
 * for both.
 */
final class Postgres {
	
	// set this to use Sybase for MTNRNG
	public static final boolean DO_SYBASE = false;
	// set this to use Postgres for MTNRNG
	public static final boolean DO_POSTGRES = true;
	
	// set this to use Sybase for modules (beam intensity)
	public static final boolean DO_SYBASE_MOD = false;
	// set this to use Postgres for modules (beam intensity)
	public static final boolean DO_POSTGRES_MOD = true;
}
