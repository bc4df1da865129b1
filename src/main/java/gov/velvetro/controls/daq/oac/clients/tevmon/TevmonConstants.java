/*
 * Holds shared integer constants, which Tevmon and its LongDampMonitor inherit by implementing
 * this package-private interface. Most are device indices: in Tevmon, CLDRST_DI supplies the state
 * events, PLBRIS_DI and LDGAIN_DI are read by the timed job, and LNGDMPMON_DI selects the status
 * record. The state numbers are compared with the state reported by CLDRST events.
 */
package gov.velvetro.controls.daq.oac.clients.tevmon;

interface TevmonConstants {
	
	// device index constants:
	public static final int Z_TEVMON_DI = 199080;
	public static final int CLDRST_DI = 146764;
	
	// some accelerator state constants: (CLDRS names)
	public static final int REMOVE_HALO = 13;
	/**
	 * update starts the longitudinal monitor only when the CLDRST state equals this value, and
	 * stops it for every other value.
	 */
	public static final int HEP_STATE = 14;
	
	public static final int PLBRIS_DI = 187640;
	public static final int DELDEV_DI = 204763;
	public static final int LDGAIN_DI = 111879;
	public static final int LNGDMPMON_DI = 198979;
	public static final int PROT_FBING_DI = 149526;
	public static final int PROT_FBIWG_DI = 149527;
	public static final int PBAR_FBING_DI = 149528;
	public static final int PBAR_FBIWG_DI = 149529;
	public static final int PBAR_HEMIT_DI = 174831;
	public static final int PBAR_VEMIT_DI = 174832;
	public static final int PROT_HEMIT_DI = 174834;
	public static final int PROT_VEMIT_DI = 174833;

	/**
	 * Each DEL_ index sits beside the index with the same name minus the prefix.
	 */
	public static final int DEL_PROT_FBING_DI = 204410;
	public static final int DEL_PBAR_FBING_DI = 204409;

	public static final int DEL_PROT_HEMIT_DI = 204570;
	public static final int DEL_PROT_VEMIT_DI = 204571;
	public static final int DEL_PBAR_HEMIT_DI = 204572;
	public static final int DEL_PBAR_VEMIT_DI = 204573;
	
    public static final int PROT_LEN_DI = 167116;
    public static final int DEL_PROT_LEN_DI = 204574;
    public static final int PBAR_LEN_DI = 167110;
    public static final int DEL_PBAR_LEN_DI = 204575;

	public static final int PROT_SL_HORZ_SIGMA_DI = 187269;
	public static final int DEL_PROT_SL_HORZ_SIGMA_DI = 219944;
	
    public static final int PROT_SL_VERT_SIGMA_DI = 187263;
    public static final int DEL_PROT_SL_VERT_SIGMA_DI = 219945;
    
    public static final int PBAR_SL_HORZ_SIGMA_DI = 187280;
    public static final int DEL_PBAR_SL_HORZ_SIGMA_DI = 219946;
    
    public static final int PBAR_SL_VERT_SIGMA_DI = 187275;
    public static final int DEL_PBAR_SL_VERT_SIGMA_DI = 219947;

}
