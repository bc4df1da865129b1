/*
 * Collects the numeric constants shared across the CRG package: size limits, open modes, ramp,
 * group and send identifiers, state codes, single-bit ramp type flags and field masks. They are
 * interface fields, so they are implicitly public, static and final. A class that implements the
 * interface, as DfgList does, can name them without qualification. Every value is a plain int
 * code, float or double compared by value, so renumbering one changes the result of every
 * comparison made against it.
 */
package gov.velvetro.controls.applications.crg;

public interface CrgConstants {

	/**
	 * Upper bounds on counts and string lengths, shared so arrays, loops and text fields sized
	 * from them agree with one another.
	 */
	static final int MAX_CLK_EVTS_PER_RAMP = 8;
	static final int MAX_NBR_SLOTS = 64;
	static final int MAX_DFG_SLOTS = 30;
	static final int MAX_NAME_LENGTH = 36;
	static final int MAX_NBR_RAMPS = 40;
	static final int MAX_NBR_RAMPS_PER_GROUP = 32;
	static final int MAX_NBR_ACTIVE_GROUPS = 30;
	static final int MAX_TITLE_LENGTH = 36;
	static final int MAX_COMMENT_LENGTH = 36;
	static final int MAX_TIMER_DESCRIP_LENGTH = 30;
	static final int MAX_NBR_FILES = 24;
	static final int MAX_PLOT_TITLE_LENGTH = 16;
	static final int MAX_RAMP_SEQ_NAME = 8;
	static final int MAX_TECAR_SLOTS = 254;
	static final int MAX_PACKET_LEN = 3072;
	static final int MAX_CARD_LEVELS = 32;
	static final int MAX_NBR_CARD_RAMPS = 16;			// per group per card
	static final int MAX_TD_SEND = 6;					// Talking to Tunnel Diodes
	static final int MAX_CONFIG_SEND = 3;				// Configuring the DFG
	static final int MAX_COLLIDER_STATES = 5;
	static final int MAX_SQL_READ_WAIT = 100;		// msec
	static final int MAX_SQL_COPY_WAIT = 130;		// msec

	static final int DIO_TD = 0;						// For Diode comm to the MAX410 and AD5302
	static final int CALC_WIN_WIDTH = 58;				// Calc Properties Window (Character count)

	static final float MAX_465_DT = 32.0f;				// microseconds
	
		/*
		 * Constants for the Mode used to open the CRG
		 */
	static final int	mode_NULL = 0;
	/**
	 * Mode codes run consecutively from mode_NULL (0) to mode_PARSE (10), so every mode is a
	 * distinct small int.
	 */
	static final int	mode_ADJUST = 1;
	static final int	mode_READ = 2;
	static final int	mode_MODIFY = 3;
	static final int	mode_SAVE = 4;
	static final int	mode_COPY = 5;
	static final int	mode_ACTIVATE = 6;
	static final int	mode_DATABASE = 7;
	static final int	mode_SCRIPT = 8;
	static final int	mode_ADJUST_CIRCUITS = 9;
	static final int	mode_PARSE = 10;
	
	/**
	 * The two file codes sit at 100 and 101, above every mode_ value, so neither can equal a mode
	 * code.
	 */
	static final int SHIFT_SAVE_FILE = 100;
	static final int SHIFT_BACKUP_FILE = 101;

	/*
	 * 	Load Command string components
	 */
	
	public static final int RAMP_ENERGY_ID = 1;
	public static final int RAMP_PROTON_INJ_ID = 2;
	public static final int RAMP_PBAR_INJ_ID = 3;
	public static final int RAMP_OPEN_HELIX_ID = 4;
	public static final int RAMP_CENTRAL_ORBIT_ID = 5;
	public static final int RAMP_LOWBETA_ID = 6;
	public static final int RAMP_COLLISIONS_ID = 7;
	public static final int RAMP_UNSQUEEZE_ID = 8;
	public static final int RAMP_CLOSE_HELIX_ID = 9;
	public static final int RAMP_RF_ID = 10;
	public static final int RAMP_TECAR_ID = 11;
	public static final int RAMP_TIMER_ID = 12;
	public static final int RAMP_ANODE_ID = 13;
	public static final int RAMP_POLARITY_PLUS_ID = 15;
	public static final int RAMP_POLARITY_MINUS_ID = 16;
	public static final int RAMP_DFG_ENERGY_ID = 17;
	public static final int RAMP_DFG_DECELERATE_ID = 18;
	public static final int RAMP_SMOOTH_ACC_SQZ_ID = 19;
	public static final int RAMP_SMOOTH_DEC_UNSQZ_ID = 20;
	public static final int RAMP_END_OF_STORE_ID = 21;
	public static final int RAMP_AFT_PROT_REMOV_ID = 22;
	public static final int RAMP_DECELERATE_ID = 23;
	public static final int RAMP_PBAR_EXT_ID = 24;
	public static final int RAMP_LBC_ENER_ID = 25;
	public static final int RAMP_LBC_ADV1_ID = 26;
	public static final int RAMP_LBC_DEC1_ID = 27;
	public static final int RAMP_LBC_SQZ_ID = 28;
	public static final int RAMP_LBC_UNSQZ_ID = 29;
	public static final int RAMP_C0_SHUNT_ENERGY_ID = 30;
	/**
	 * Ordinary ramp ids above cover 1 to 30 with no constant for 14; the parse and adjust ids use
	 * 999 and 998, well outside that range, so they never equal an ordinary id.
	 */
	public static final int RAMP_PARSE_ID = 999;
	public static final int RAMP_ADJUST_ID = 998;
	
	/**
	 * Each type is a different single bit, so several can share one int by OR-ing them and be
	 * tested with a bitwise AND; for example RAMP_TYPE_ENERGY | RAMP_TYPE_PLUS is 0x201, and 0x201
	 * & RAMP_TYPE_TIME is 0.
	 */
	static final int RAMP_TYPE_ENERGY     	= 0x00000001;
	static final int RAMP_TYPE_TIME       	= 0x00000002;
	static final int RAMP_TYPE_LOWBETA    	= 0x00000004;
	static final int RAMP_TYPE_RF         	= 0x00000008;
	static final int RAMP_TYPE_TECAR      	= 0x00000010;
	static final int RAMP_TYPE_OTHER      	= 0x00000020;
	static final int RAMP_TYPE_ANODE      	= 0x00000040;
	static final int RAMP_TYPE_PARSE      	= 0x00000080;
	static final int RAMP_TYPE_B2MIN      	= 0x00000100;
	static final int RAMP_TYPE_PLUS    		= 0x00000200;
	static final int RAMP_TYPE_MINUS    	= 0x00000400;
	static final int RAMP_TYPE_ADJUST     	= 0x00000800;
	static final int RAMP_TYPE_TRIM     	= 0x00001000;
	
	static final int FILE_TYPE_QBS = 1;
	
	/**
	 * Five state codes, 0 to 4, which matches MAX_COLLIDER_STATES = 5 and allows them to index an
	 * array of that size.
	 */
	static final int RAMPING_STATE = 0;
	static final int INJ_STATE = 1;
	static final int FLATTOP_STATE = 2;
	static final int LOWBETA_STATE = 3;
	static final int COLLIDING_STATE = 4;
	
	static final int B0_LOCATION = 1;
	static final int D0_LOCATION = 2;
	
	/**
	 * Send codes run from 1 to 10 with no zero value, so 0 never equals any of them.
	 */
	static final int SEND_RAMP = 1;
	static final int SEND_CONFIGURE = 2;
	static final int SEND_RELOAD = 3;
	static final int SEND_RESET = 4;
	static final int SEND_CLKEVT = 5;
	static final int SEND_SPECIAL_QUENCH = 6;
	static final int SEND_SPECIAL_FTCOPY = 7;
	static final int SEND_SPECIAL_STOPCONT = 8;
	static final int SEND_SPECIAL_ARCHIVAL = 9;
	static final int SEND_SPECIAL_CLEAR = 10;
	
		/*
		 * Various Constants used in numerous Classes
		 */
	static final int MAX_E = 32767;
	static final double ENERGY_SCALING = 29.097096000000004;
	static final double ANODE_SCALING = 6553.4;
	
	/**
	 * Group ids run from 1 to 26 and then jump to 30, with no constants for 27 to 29; some of
	 * these names lack the _ID suffix but are used in the same way.
	 */
	static final int GROUP_TECAR_ID = 1;
	static final int GROUP_RF_ID = 2;
	static final int GROUP_TUNE_ID = 3;
	static final int GROUP_CHROM_ID = 4;
	static final int GROUP_SKEW_ID = 5;
	static final int GROUP_B0_ID = 6;
	static final int GROUP_D0_ID = 7;
	static final int GROUP_HOR_SEP_ID = 8;
	static final int GROUP_VER_SEP_ID = 9;
	static final int GROUP_FEEDDOWN_ID = 10;
	static final int GROUP_TIMERS_ID = 11;
	static final int GROUP_POLARITY_ID = 12;
	static final int GROUP_INJ_ID = 13;
	static final int GROUP_ABORT_ID = 14;
	static final int GROUP_B0_HOR_CORR = 15;
	static final int GROUP_B0_VER_CORR = 16;
	static final int GROUP_D0_HOR_CORR = 17;
	static final int GROUP_D0_VER_CORR = 18;
	static final int GROUP_EXTRACTION = 19;
	static final int GROUP_F0_HOR_CORR = 20;
	static final int GROUP_F0_VER_CORR = 21;
	static final int GROUP_ARC_HOR_CORR = 22;
	static final int GROUP_ARC_VER_CORR = 23;
	static final int GROUP_LBCON_ID = 24;					
	static final int GROUP_A0_HOR_CORR = 25;					
	static final int GROUP_A0_VER_CORR = 26;
	static final int GROUP_C0_SHUNT_ID = 30;
	
	static final int TABLE_TYPE_GI = 1;
	static final int TABLE_TYPE_FT = 2;
	static final int TABLE_TYPE_HI = 3;
	
	static final int MAX_NBR_DFGS = 114;
	
	/**
	 * The masks split one int into byte fields: for 0x00070305, GROUP_MASK leaves 0x00070000,
	 * PARAM_MASK leaves 0x00000300, RAMP_MASK leaves 0x05, and DI_MASK leaves 0x00070300, the
	 * group and param bytes together.
	 */
	static final int GROUP_MASK = 0x00FF0000;
	static final int RAMP_MASK = 0x000000FF;
	static final int PARAM_MASK = 0x0000FF00;
	static final int DI_MASK = 0x00FFFF00;
	
}
