/*
 * Fixed tables for the chloac client: the device names it reads in BIG_INPUT, cut into seven
 * groups by the OFFSET_ values, the output ids that go with each group, coefficient sets, index
 * names for positions inside a group, and ranges, bounds and unit factors. Nothing here executes,
 * and every field of an interface is implicitly public, static and final. Group sizes and table
 * lengths agree with each other, as traced below, so adding or removing a name means updating the
 * offsets, counts and output tables together.
 */
package gov.velvetro.controls.daq.oac.clients.chloac;

public interface ChloacConstant
{
	// Offsets of the instrument groups in BIG_INPUT
	final static int OFFSET_EFF_INPUT = 0;
	/**
	 * A group runs from its offset to just before the next offset. The efficiency group is 0 to
	 * 35, which is 36 names, or 6 × 6: six 11-value sets in CB1_eff_constants and six entries in
	 * eff_range. The flow group is 36 to 122, 87 names in threes (T:1CDP1, T:1CPT1, T:1CTT1 at 36
	 * to 38), so instrument i starts at 36 + 3i. 87 / 3 = 29, the count of flow_output_id ids and
	 * of five-value sets in flow_constants.
	 */
	final static int OFFSET_FLOW_INPUT = 36;
	/**
	 * The cold-compressor group is 123 to 221, 99 names. The first NUM_COLDCOMP × NUM_CC_DEVICES =
	 * 24 × 4 = 96 come in fours, followed by T:F4PATM, T:BRPATM and L:CBAR at 219 to 221. Each
	 * four ends with its TRCX name at slot 3, the value of TRCX, so compressor 1 has it at 123 + 4
	 * + 3 = 130, T:A2TRCX.
	 */
	final static int OFFSET_COLD_COMP_INPUT = 123;
	/**
	 * The wet-efficiency group is 222 to 337, 116 names in 29 fours, one four for each of the 29
	 * ids of wet_eff_output. Four is also the count of WET_EFF_ indices and of wetEff_range
	 * entries. The first four is Z:CTOTWI, Z:CTOP4H, Z:CTOTWO, Z:CTOPWO at 222 to 225.
	 */
	final static int OFFSET_WET_EFF_INPUT = 222;
	/**
	 * The LHE group is 338 to 371, 34 names: T:TFT09 fifteen times, T:TFP01 to T:TFP15, then
	 * T:1DL10K, T:1DP302, T:1DL11K and T:1DP454. lhe_output has six ids, the same count as the G_
	 * indices 0 to 5.
	 */
	final static int OFFSET_LHE_INPUT = 338;
	/**
	 * The cryo group is four names, 372 to 375, in the order of the CRYO_T_ indices, so 372 +
	 * CRYO_T_A0TRH6 = 374 is T:A0TRH6.
	 */
	final static int OFFSET_CRYO_INPUT = 372;
	/**
	 * The fraction group is the last two names, T:A4FLVV at 376 and T:A4FLVP at 377, which makes
	 * BIG_INPUT 378 entries long. A name appended at the end falls into this group.
	 */
	final static int OFFSET_FRACTION_INPUT = 376;
	
	/**
	 * Twelve names, in six pairs that differ only in IT versus RT.
	 */
	final static String BIG_OUTPUT[] = {
												"G:1CEIT1", "G:1CERT1", "G:1CEIT2", "G:1CERT2", "G:1CEIT3", "G:1CERT3",
												"G:2CEIT1",  "G:2CERT1", "G:2CEIT2", "G:2CERT2", "G:2CEIT3", "G:2CERT3"
											};
												
		// Output instrument id's
	final static int flow_output_id[] =	{116503, 116504, 116505, 116506, 116507, 116508, 116509,
										116510, 116511, 116512, 116513, 116514, 116515, 116516,
										116517, 116496, 116518, 116519, 116520, 116521, 116522,
										116523, 116524, 116525, 116526, 116527, 116528, 116529, 116530};
										
	/**
	 * 24 ids, matching NUM_COLDCOMP by count, running 146826 to 146849 with no gap.
	 */
	final static int cold_comp_output[] = {146826, 146827, 146828, 146829, 146830, 146831,
											146832, 146833, 146834, 146835, 146836, 146837, 146838,
											146839, 146840, 146841, 146842, 146843, 146844, 146845,
											146846, 146847, 146848, 146849};
			
	/**
	 * 29 ids, the number of fours in the wet-efficiency group (116 / 4).
	 */
	final static int wet_eff_output[] = {292945, 292946, 292947, 292948, 292949, 292950, 292951, 
										 292952, 292953, 292954, 292955, 292956, 292957, 
										 292958, 292959, 292960, 169646, 169647, 169648, 169649,
										 296456, 296457,  292885, 292884,314255, 314256, 
										 314257, 314258, 314259};

	final static int lhe_output[] = {140708, 140709, 140710, 140713, 140711, 140712};
	                                       	
	/**
	 * Two ids here for the cryo group, and one on the next line for the fraction group.
	 */
	final static int cryo_output[] = {121559, 141183};	                                       	
	
	final static int fraction_output[] = {167121};

	
	// Input instrument names
	final static String BIG_INPUT[] = {					"T:1CTG7", "T:1CPT7",
														"T:1CTG8", "T:1CPT8", "T:1CSPT1", "T:1CFT4",
														"T:1CTG9", "T:1CPT9", "T:1CTG10", "T:1CPT10",
														"T:1CSPT2", "T:1CFT6", "T:1CTG13", "T:1CPT13",
														"T:1CTG14", "T:1CPT14", "T:1CSPT3", "T:1CFT7",
														
														"T:A1TI12", "T:A1PI8", "T:A1TREX", "T:CHCH09", 
														"T:2CSPT1", "T:2CFT1", "T:A2TI12", "T:A2PI8", 
														"T:A2TREX", "T:CHCH09", "T:2CSPT2", "T:2CFT6", 
														"T:A3TI12", "T:A3PI8" , "T:A3TREX", "T:CHCH09", 
														"T:2CSPT3", "T:A3FI1M",
														
														"T:1CDP1", "T:1CPT1", "T:1CTT1", "T:1CDP2",
														"T:1CPT2", "T:1CTT2", "T:1CDP3", "T:1CPT3", 
														"T:1CTT3", "T:1CDP4", "T:1CPT20", "T:1CTT7", 
														"T:1CDP5", "T:1CPT5", "T:1CTT5", "T:1CDP6", 
														"T:1CPT21", "T:1CTT20", "T:1DF307", "T:1CPT2 ",
														"T:1DT322",
														
														"T:1DF443", "T:1DP431", "T:1DT474","T:1DF444",
														"T:1DP432", "T:1DT475", "T:1DF405", "T:1DP401",
														"T:1DR409", "T:1DF406", "T:1DP417", "T:1DR408",
														"T:1DF427", "T:1DP473", "T:1DR471", "T:1DF428",
														"T:1DP472", "T:1DR424", "T:1DF429", "T:1DP401",
														"T:1DR409", "T:1DF430", "T:1DP430", "T:1DR464",
														
														"T:2CDP1", "T:2CPT1", "T:2CTT1", "T:2CDP2", 
														"T:2CPT2", "T:2CTT2", "T:2CDP3", "T:2CPT3", 
														"T:2CTT3", "T:2CDP4", "T:2CPT20", "T:2CTT7", 
														"T:2CDP5", "T:2CPT5", "T:2CTT5", "T:2CDP6", 
														"T:2CPT21", "T:2CTT20", "T:2DF307", "T:2CPT2", 
														"T:2DT322", "T:2DF490", "T:2DP490", "T:2DT490",
														
														"T:2DF405", "T:2DP401", "T:2DR409", "T:2DF406", 
														"T:2DP417", "T:2DR408", "T:2DF427", "T:2DP473", 
														"T:2DR471", "T:2DF428", "T:2DP472", "T:2DR424", 
														"T:2DF429", "T:2DP401", "T:2DR409", "T:2DF430", 
														"T:2DP430", "T:2DR464", "T:A1PI11", "T:A1PICX", 
														"T:A1PI11", "T:A1TRCX", "T:A2PI11", "T:A2PICX", 
														"T:A2PI11", "T:A2TRCX", "T:A3PI11", "T:A3PICX", 
														"T:A3PI11", "T:A3TRCX", "T:A4PI11", "T:A4PICX",
														
														"T:A4PI11", "T:A4TRCX", "T:B1PI11", "T:B1PICX", 
														"T:B1PI11", "T:B1TRCX", "T:B2PI11", "T:B2PICX", 
														"T:B2PI11", "T:B2TRCX", "T:B3PI11", "T:B3PICX", 
														"T:B3PI11", "T:B3TRCX", "T:B4PI11", "T:B4PICX", 
														"T:B4PI11", "T:B4TRCX", "T:C1PI11", "T:C1PICX", 
														"T:C1PI11", "T:C1TRCX", "T:C2PI11", "T:C2PICX", 
														"T:C2PI11", "T:C2TRCX", "T:C3PI11", "T:C3PICX", 
														"T:C3PI11", "T:C3TRCX", "T:C4PI11", "T:C4PICX", 
														 
														"T:C4PI11", "T:C4TRCX", "T:D1PI11", "T:D1PICX",
														"T:D1PI11", "T:D1TRCX", "T:D2PI11", "T:D2PICX",
														"T:D2PI11", "T:D2TRCX", "T:D3PI11", "T:D3PICX", 
														"T:D3PI11", "T:D3TRCX", "T:D4PI11", "T:D4PICX", 
														 
														"T:D4PI11", "T:D4TRCX", "T:E1PI11", "T:E1PICX",
														"T:E1PI11", "T:E1TRCX", "T:E2PI11", "T:E2PICX", 
														"T:E2PI11", "T:E2TRCX", "T:E3PI11", "T:E3PICX", 
														"T:E3PI11", "T:E3TRCX", "T:E4PI11", "T:E4PICX",
														"T:E4PI11", "T:E4TRCX", "T:F1PI11", "T:F1PICX", 
														"T:F1PI11", "T:F1TRCX", "T:F2PI11", "T:F2PICX", 
														"T:F2PI11", "T:F2TRCX", "T:F3PI11", "T:F3PICX", 
														"T:F3PI11", "T:F3TRCX", "T:F4PI11", "T:F4PICX", 
														 
														"T:F4PI11", "T:F4TRCX", "T:F4PATM", "T:BRPATM", 
														"L:CBAR", "Z:CTOTWI", "Z:CTOP4H", "Z:CTOTWO", 
														"Z:CTOPWO", "Z:CTOTDI", "Z:CTOP3H", "Z:CTOTDO", 
														"Z:CTOPDO", "Z:CTBTWI", "Z:CTBP4H", "Z:CTBTWO", 
														"Z:CTBPWO", "Z:CTBTDI", "Z:CTBP3H", "Z:CTBTDO", 
														"Z:CTBPDO", "M:G1TD12",

														"M:G1PT12", "M:G1TREX", "M:G1PTEX", "M:G1TDDE", 
														"M:G1PT8", "M:G1TI9", "M:G1PTDE", "M:G2TD12", 
														"M:G2PT12", "M:G2TREX", "M:G2PTEX", "M:G2TDDE", 
														"M:G2PT8", "M:G2TI9", "M:G2PTDE", "M:M1TD12", 
														"M:M1PT12", "M:M1TREX", "M:M1PTEX", "M:M1TDDE", 
														"M:M1PT8", "M:M1TI9", "M:M1PTDE", "M:M2TD12", 
														"M:M2PT12", "M:M2TREX", "M:M2PTEX", "M:M2TDDE", 
														"M:M2PT8", "M:M2TI9", "M:M2PTDE", 
														
														"N:NTDWEI", "N:NPX4HP", "N:NTDWEO", "N:NPTWE", 
														"N:NTDDEI", "N:NPX3HP", "N:NTDDEO", "N:NPTDE", 
														"N:STDWEI", "N:SPX4HP", "N:STDWEO", "N:SPTWE", 
														"N:STDDEI", "N:SPX3HP", "N:STDDEO", "N:SPTDE",
														
														"T:E1TR12", "T:E1PI12", "T:E1TREX", "T:E1A126",
														"T:E2TR12", "T:E2PI12", "T:E2TREX", "T:E2A126", 
														"T:E3TR12" , "T:E3PI12", "T:E3TREX", "T:E3A126", 
														"T:E4TR12", "T:E4PI12", "T:E4TREX", "T:E4A126", 
														
														"T:HBTWEINT", "T:HBPTX4HP", "T:HBTWEOUTT", 
														"T:HBPTLHEDWRA", "T:HBTDEINT" , "T:HBPTX3HP", 
														"T:HBTDEOUTT", "T:HBPT257H",
														
														"Z:CTRTDI", "Z:CTRP3H", "Z:CTRTDO", 
														"Z:CTRPDO", "Z:CTRTWI", "Z:CTRP4H", 
														"Z:CTRTWO", "Z:CTRPWO",
														
														"C:3TR130", "C:3PT130G", "C:3TR134", 
														"C:3PI134G", "C:3TR134", "C:3PI134G", 
														"C:3TL145", "C:3PT145G", "C:3TR160", 
														"C:3PT160G", "C:3TR165", "C:3PT165G", 
														"C:3TR165", "C:3PT165G", "C:3TR175", 
														"C:3PT175G", "C:3TR180", "C:3PT180G", 
														"C:3TR185", "C:3PT186G",
														
														"T:TFT09", "T:TFT09", "T:TFT09", "T:TFT09",
														"T:TFT09", "T:TFT09", "T:TFT09", "T:TFT09",
														"T:TFT09", "T:TFT09", "T:TFT09", "T:TFT09",
														"T:TFT09", "T:TFT09", "T:TFT09",
														
														"T:TFP01", "T:TFP02", "T:TFP03", "T:TFP04",
														"T:TFP05", "T:TFP06", "T:TFP07", "T:TFP08",
														"T:TFP09", "T:TFP10", "T:TFP11", "T:TFP12",
														"T:TFP13", "T:TFP14", "T:TFP15",
														"T:1DL10K",	"T:1DP302", "T:1DL11K", "T:1DP454",
														
														"T:A0PIH3","T:A0HTVP","T:A0TRH6","T:A0TPH6",
														"T:A4FLVV", "T:A4FLVP"
		};
	
	// Efficiency constants for the compressors, 11 per compressor
		final static double CB1_eff_constants[] = {
		//1
		55000,		.1647,		.655,		.82,		
		1.282,		55451.274,	3.0,		-.30486,
		3.42986,	-2.46717, 	-.16367,	
		//2
		55000,		0.166597,	0.632, 		0.81,	
	    0.66, 		60266.05, 	3.0,		-0.20117,
		3.14220, 	-2.36304,	-0.02785,	
		//3					
		43000,		0.06938,	0.652,		0.80,
		0.621,		26516.13,	2.625,		-0.08954,
		2.85624,	-2.55224, 	0.48375, 
		//4						
		55000,		0.1651847,	0.66, 		0.82,	
		1.282, 		55451.274, 	3.0,		-0.05139,
		1.30148, 	2.28988,	-3.35857,	
		//5			
		55000,		0.166597,	0.633,		0.81,
		0.6599768,	60266.04,	3.0, 		-1.22195,
		7.91243,	-9.76509, 	3.76048,
		//6						
		43000,		0.06937627,	0.653, 		0.80, 	
		0.622, 		26516.129, 	2.6335, 	-1.08107,	
		6.713,		-7.20833,	2.12572, 
	};
	
	/**
	 * These are not marked final, but as interface fields they are public static final like the
	 * rest. CB1_eff_constants above holds 66 values, six sets of 11, and set k starts at 11k, so
	 * set 2 starts at 22 and set 5 at 55, both with 43000. eff_range holds 0, 5, 0, 5, 0, 0, and
	 * its first four values repeat EFF_TEMP_RANGE and EFF_PSIA_RANGE twice.
	 */
	double 
	EFF_TEMP_RANGE = 0.0,									
	EFF_PSIA_RANGE = 5.0,										
	EFF_FLOW_RANGE = 0.0,
	EFF_SPEED_RANGE = 0.0,

	eff_range[] = {0.0, 5.0, 0.0, 5.0, 0.0, 0.0},	
	
	// Rotometer constants
	CB1_B0_ROTO = -0.22175,
	CB1_B1_ROTO = 2.39362,
	CB1_B2_ROTO = -4.98569,
	CB1_B3_ROTO = 3.64598,
	CB1_B4_ROTO = -0.83144,
	
	
	CB2_B0_ROTO = 0.112,
	CB2_B1_ROTO = 0.66244,
	CB2_B2_ROTO = -2.10158,
	CB2_B3_ROTO = 1.72454,
	CB2_B4_ROTO = -0.3964,
	
	PASCALS = 6894.75729,
	CALCULATION_ERROR = -1.0;
			

	
	// Flow constants, 5 per instrument
	double flow_constants[] = {
		5.356,		1.120017,	0.9797,		0.9991,	
		1.0008,		9.14,		1.143453,	0.9797,	
		0.9872, 	1.0003,		3.692,		1.076649,	
		0.9797, 	0.9991,		0.992,		2.659,	
		1.111299, 	0.9797,		0.999,		0.9917,	
		1.41,		1.027442,	0.9797, 	0.9995, 
		0.9916,		1.937,		1.027918,	0.9797,
		0.999,		0.9916,		1.872,		1.027918,
		0.9796,		0.9999,		0.9916,		1.467,
		1.027918,	0.9787,		0.9983,		0.9916,
		1.467,		1.027918,	0.9787,		0.9983,		0.9916,
		0.498,		1.027918,	0.9851,		0.9946,
		0.9916,		0.728,		1.027918,	0.9822, 
		0.9954,		0.9916,		0.466,		1.027918,
		0.9829,		0.9956,		0.9916,		0.728,		
		1.027918,	0.9822, 	0.9954,		0.9916,
		0.053,		1.027918,	0.9858, 	0.9946,		
		0.9916,		0.645,		1.027918,	0.9731, 
		0.9952,		0.9916,		5.356,		1.120017,
		0.9797,		0.9991,		1.0008,		9.14, 		
		1.143453,	0.9797,		0.9872,		1.0003,	
		3.692,		1.076649,	0.9797, 	0.9991,		
		0.992,		2.659,		1.111299,	0.9797,	
		0.999,		0.9917,		1.41,		1.027442,
		0.9797,		0.9995,		0.9916,		1.937,
		1.027918,	0.9797,		0.999,		0.9916,
		1.872,		1.027918,	0.9796,		0.9999,
		0.9916, 	1.467,		1.027918,	0.9787,
		0.9983,		0.9916,		0.498,		1.027918,
		0.9851,		0.9946,		0.9916,		0.728,		
		1.027918,	0.9822, 	0.9954,		0.9916,		
		0.466,		1.027918,	0.9829,		0.9956,		
		0.9916,		0.728,		1.027918,	0.9822,
		0.9954,		0.9916,		0.053,		1.027918,
		0.9858,		0.9946,		0.9916,		0.645,
		1.027918,	0.9731,		0.9952,		0.9916			
		};
	
	
	// Index numbers for cold compressor constants
	final static int
	DELTA_P = 0, 		// Difference in the pressure
	PRESSURE = 1, 		// Pressure
	TEMPERATURE = 2;	// Temperature
	
	/**
	 * flow_constants above holds 145 values, 29 sets of five. Instrument i uses 5i to 5i + 4, so
	 * the last instrument, 28, uses 140 to 144, starting with 0.645. flow_range is
	 * FLOW_TEMP_RANGE, FLOW_PSIA_RANGE and FLOW_FLOW_RANGE in that order, three values to match
	 * the three names of each flow instrument.
	 */
	final static double
	// Density constant
	DENSITY_CONST = 0.062428,
	CONST_45 = 45.218624,
	FLOW_TEMP_RANGE = 0.0,
	FLOW_PSIA_RANGE = 3.0,
	FLOW_FLOW_RANGE = 0.0,
	
	flow_range[] = {0.0, 3.0, 0.0};		
	
	// Indices for the output arrays for the coldcomp
	final static int
	D = 0,					// Density
	F = 1,					// Rotometer flow
	C = 2,					// Efficiency
	Y = 3,					// Polytropic head (actual)
	FA = 4,					// Helium flow (actual)
	
	// Number of coldcomps
	NUM_COLDCOMP = 24,
	// Number of devices in a ColdComp
	NUM_CC_DEVICES = 4;
	
final static double
	DEFAULT_PATM = 14.5;
final static int
	DELAY = 150;
/**
 * Low and high bounds paired by name with the PI11, PICX and TRCX slots of each cold-compressor
 * four: 4 to 25, 1 to 12 and 4 to 15. The TICI slot has no pair here.
 */
final static double
	PI11_LO = 4.0, 
	PI11_HI = 25.0,
	PICX_LO = 1.0, 
	PICX_HI = 12.0, 
	TRCX_LO = 4.0, 
	TRCX_HI = 15.0,
	EFF_OUT_RANGE = -1.0,
	CRITICAL_PSIA = 32.8;
// Array index constants
final static int PI11 = 0, 
				 PICX = 1,
   				 TICI = 2,
   				 TRCX = 3,
   				 MOD10 = 10;
   				 
final static double PSIGTOPSIA = 14.7,
   				 T_WEPFIX = 168973.0;
 // Constant for wet efficiency   
final static double DEF_CONSTAN = 35; 

	// Refrigerator Drier Constants
final static int WET_EFF_TEMP_IN = 0;
/**
 * Together with WET_EFF_TEMP_IN above, these are the positions 0 to 3 inside each wet-efficiency
 * four and inside wetEff_range.
 */
final static int WET_EFF_PSIA_IN = 1;
final static int WET_EFF_TEMP_OUT = 2;
final static int WET_EFF_PSIA_OUT = 3;

final static double WET_EFF_TEMP_RANGE = 0.0;
final static double WET_EFF_PSIA_RANGE = 1.0;

/**
 * The values go TEMP, PSIA, TEMP, PSIA in index order, so wetEff_range[WET_EFF_PSIA_OUT] is
 * WET_EFF_PSIA_RANGE, 1.0, and both temperature slots are 0.0.
 */
final static double wetEff_range[] = {0.0, 1.0, 0.0, 1.0};
	
/**
 * RADIUS is DIAMETER / 2 = 96 / 2 = 48 inches. DIAMETER equals DIAMETER10K, while DIAMETER11K is
 * 90.
 */
final static double PERCENT_OF_HELIUM = 1.1,
					DEWAR_DEFAULT_VAL = 0.0,
					DEWAR10KVOL = 11307,
					DEWAR11KVOL = 11650.7,
					GAL_CUBIC_FOOT = 7.48052,
					DEWAR_SHRINKAGE = 0.9919,
					CRITICAL_POINT = 2.245,
					DIAMETER10K    = 96.0,
					DIAMETER11K    = 90.0,
					DIAMETER       = 96.0,		//inches
					RADIUS         = 48,		//48 inches
					VOLUME_GAS_TANK = 30000,
					CONVERT_METERS_CUBED = 35.314667,
					CONVERT25_39   = 999.9704409999999;  
						 
	// Indices for dewar readings
	final static int G_CHVHEL = 0,
					G_CHV10K  = 1,
					G_CHV11K  = 2,
					G_CHVTF   = 3,
					G_CHLHEH  = 4,
					G_CHLHED  = 5;
					
/**
 * PSIA is 14.696 while PSIGTOPSIA above is 14.7, so the two give results 0.004 psi apart and
 * cannot be swapped without changing outputs.
 */
final static double DENSITY_STP_CONST = .1656906726205418,
					PSIA = 14.696,
					CONVERT_1000 = 1000.0,
					PI = 3.1415927;


final static int NUM_CHL_TANKS = 13,
				 START_TANK_SUM = 3,
				 AVERAGE_TANK_TEMP = 9,
				 STOP_TANK_SUM = 10;

/**
 * TORR × TORR_TO_PASCALS = 760 × 133.3228 ≈ 101325. A0TIHS_LOWER and A0TIHS_UPPER bound a span of
 * 0 to 95.
 */
final static double TORR = 760,
					TORR_TO_PASCALS = 133.3228330708421,
					A0TIHS_UPPER = 95.0,
					A0TIHS_LOWER = 0.0;
/**
 * Slots inside the cryo group, to be added to OFFSET_CRYO_INPUT.
 */
final static int	CRYO_T_A0PIH3 = 0,
					CRYO_T_A0HTVP = 1,
					CRYO_T_A0TRH6 = 2, 
					CRYO_T_A0TPH6 = 3;
/**
 * Bounds paired by suffix with the fraction names: FLVP 3 to 25 with T:A4FLVP at 377, and FLVV 0
 * to 100 with T:A4FLVV at 376.
 */
final static double	FLVP_LOWER = 3.0,
					FLVP_UPPER = 25.0,
					FLVV_LOWER = 0.0,
					FLVV_UPPER = 100.0;

}
