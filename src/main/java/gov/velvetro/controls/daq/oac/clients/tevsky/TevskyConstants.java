package gov.velvetro.controls.daq.oac.clients.tevsky;

/**
 * Data indices used as keys into the OAC client repository.
 */
interface TevskyConstants
{
	// data index (DI) for the Z_TEVSKY device
	static final int Z_TEVSKY_DI = 175075;
	
	// data index (DI) for the L1TRND device
	static final int T_L1TRND_DI = 211698;	
}
