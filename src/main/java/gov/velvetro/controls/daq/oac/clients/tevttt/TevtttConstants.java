/*
 * Holds host names, device indices and two numeric constants shared by the package's classes,
 * which get them as inherited members by implementing this interface. Tevttt reads RF_FREQ_DI and
 * posts (reading + RF_OFFSET) / RF_HARMONIC to REV_FREQ_DI in millihertz. A reading of 0 gives
 * 50000000 / 1113 ≈ 44923.63 Hz, posted as about 44923630. A reading of 3000 gives about 44926.33
 * Hz.
 */
package gov.velvetro.controls.daq.oac.clients.tevttt;

interface TevtttConstants
{
	public static final String HORZ_PLL_NAME = "loop-h.example";

	public static final String VERT_PLL_NAME = "loop-v.example";

	// device indices
	public static final int Z_TEVTTT_DI = 193720;
	// horizontal
	public static final int HORZ_PLL_FREQ_DI = 193843;

	public static final int HORZ_AVG_FREQ_DI = 193842;

	public static final int HORZ_PLL_ERROR_DI = 193901;

	public static final int HORZ_PLL_TUNE_DI = 196310;

	public static final int HORZ_PLL_DPHASE_DI = 201119;

	public static final int HORZ_PLL_GAIN_DI = 201167;

	public static final int HORZ_PLL_GAIN150_DI = 201192;

	public static final int HORZ_PLL_GAIN980_DI = 201200;

	public static final int HORZ_PLL_PHASE_OFFSET_DI = 201202;

	public static final int HORZ_PLL_ON_TIME_DI = 201233;

	public static final int HORZ_PLL_OFF_TIME_DI = 201234;
	// horizontal control/status
	public static final int HORZ_RESET_DI = 201284;
	// vertical
	public static final int VERT_PLL_FREQ_DI = 196239;

	public static final int VERT_AVG_FREQ_DI = 196241;

	public static final int VERT_PLL_ERROR_DI = 196240;

	public static final int VERT_PLL_TUNE_DI = 196313;

	public static final int VERT_PLL_DPHASE_DI = 201120;

	public static final int VERT_PLL_GAIN_DI = 201166;

	public static final int VERT_PLL_GAIN150_DI = 201199;

	public static final int VERT_PLL_GAIN980_DI = 201201;

	public static final int VERT_PLL_PHASE_OFFSET_DI = 201203;

	public static final int VERT_PLL_ON_TIME_DI = 201235;

	public static final int VERT_PLL_OFF_TIME_DI = 201236;
	// vertical control/status
	public static final int VERT_RESET_DI = 201285;
	// RF packet
	public static final int RF_FREQ_DI = 116318;
	// RF frequency offset
	public static final double RF_OFFSET = 50000000;
	// Harmonic
	public static final int RF_HARMONIC = 1113;
	// Revolution frequency
	public static final int REV_FREQ_DI = 196227;
	// Signal Generator
	public static final String SIG_GEN_NAME = "waveform-unit.example";

	/**
	 * These three indices match SigGenModule's DI_MAPPING row, which lists them in voltage,
	 * frequency, control order; SIG_GEN_NAME matches its IP_NAME entry, so a change here must be
	 * made there too.
	 */
	public static final int SG_CONTROL_DI = 226568;

	public static final int SG_VOLTAGE_DI = 226464;

	public static final int SG_FREQUENCY_DI = 226463;
	// Chromaticity Tracker
	public static final String HORZ_CT_NAME = "chroma-h.example";

	/**
	 * Each chromaticity tracker has one host name and four device indices, and the horizontal and
	 * vertical sets have the same layout.
	 */
	public static final int HORZ_CT_CONTROL_DI = 226569;

	public static final int HORZ_CT_PHASE_DC_OFFSET_DI = 226579;

	public static final int HORZ_CT_MAG_DI = 227268;

	public static final int HORZ_CT_CHROM_DI = 226580;

	public static final String VERT_CT_NAME = "chroma-v.example";

	public static final int VERT_CT_CONTROL_DI = 226586;

	public static final int VERT_CT_PHASE_DC_OFFSET_DI = 226587;

	public static final int VERT_CT_MAG_DI = 227270;

	public static final int VERT_CT_CHROM_DI = 226588;
}
