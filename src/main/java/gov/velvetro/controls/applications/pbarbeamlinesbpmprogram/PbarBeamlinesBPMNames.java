/*
 * Holds fixed name tables for four beamlines and hands out the set that matches the beamline code
 * chosen when an instance is built. Codes 0 to 3 pick the AP2, P1-P2-AP1, P1-P2-AP1-AP3 and D to A
 * tables, in the same order as beamlineNames. Every getter tests the code with four separate if
 * statements and returns null for any other code. Each beamline has horizontal, vertical and
 * combined monitor label lists, a full device name list, a logged subset and a short saved list,
 * and index-based getters read one entry from the combined or saved list. All tables are static,
 * so every instance with the same code returns the same array objects.
 */
package gov.velvetro.controls.applications.pbarbeamlinesbpmprogram;

/**
 * The only per-instance state is the beamline code, set once in the constructor; everything else
 * is shared static data.
 */
public final class PbarBeamlinesBPMNames {
	/**
	 * Beamline code, 0 to 3 for the known lines; the initial 0 is always overwritten by the
	 * constructor.
	 */
	private int beamline = 0;

	/**
	 * 16 horizontal labels for AP2; together with the 18 vertical labels below they make up the 34
	 * entries of allAP2LineBPMs.
	 */
	private static final String[] 	AP2LineHorizontalBPMs = 
		{"H704", "H705", "H707", "H709", "H711", "H713", "H716", "H717", "H719",
			"H722", "H723", "H726", "H728", "H730", "H732", "H734"};

	private static final String[] 	AP2LineVerticalBPMs = 
		{"V701", "V702", "V703", "V706", "V708", "V710", "V712", "V714", "V715",
			"V718", "V720", "V721", "V724", "V725", "V727", "V729", "V731", "V733"};

	/**
	 * Combined AP2 list in numeric order 701 to 734, so entry i carries the number 701 + i; for
	 * example index 3 is H704. getBeamlineBPM indexes into this array.
	 */
	private static final String[] 	allAP2LineBPMs = 
		{"V701", "V702", "V703", "H704", "H705", "V706", "H707", "V708", "H709",
		 "V710", "H711", "V712", "H713", "V714", "V715", "H716", "H717", "V718",
		 "H719", "V720", "V721", "H722", "H723", "V724", "V725", "H726", "V727",
		 "H728", "V729", "H730", "V731", "H732", "V733", "H734"};

	/**
	 * 74 names: 34 D:BPM names, then 34 D:BPI names, both numbered 701 to 734 in the same order as
	 * allAP2LineBPMs. Combined index i therefore pairs with entries i and i + 34 here. Six further
	 * names close the list.
	 */
	private static final String[] 	ap2LineBPMAcnetDeviceNames = 
		{"D:BPM701", "D:BPM702", "D:BPM703", "D:BPM704", "D:BPM705", "D:BPM706",
		"D:BPM707", "D:BPM708", "D:BPM709", "D:BPM710", "D:BPM711", "D:BPM712",
		"D:BPM713", "D:BPM714", "D:BPM715", "D:BPM716", "D:BPM717", "D:BPM718",
		"D:BPM719", "D:BPM720", "D:BPM721", "D:BPM722", "D:BPM723", "D:BPM724",
		"D:BPM725", "D:BPM726", "D:BPM727", "D:BPM728", "D:BPM729", "D:BPM730",
		"D:BPM731", "D:BPM732", "D:BPM733", "D:BPM734", 
		"D:BPI701", "D:BPI702", "D:BPI703", "D:BPI704", "D:BPI705", "D:BPI706",
		"D:BPI707", "D:BPI708", "D:BPI709", "D:BPI710", "D:BPI711", "D:BPI712",
		"D:BPI713", "D:BPI714", "D:BPI715", "D:BPI716", "D:BPI717", "D:BPI718",
		"D:BPI719", "D:BPI720", "D:BPI721", "D:BPI722", "D:BPI723", "D:BPI724",
		"D:BPI725", "D:BPI726", "D:BPI727", "D:BPI728", "D:BPI729", "D:BPI730",
		"D:BPI731", "D:BPI732", "D:BPI733", "D:BPI734", 	
		"M:TOR105",	"D:IBEAMH", "V:APSMOD", "D:IC728", "A:BEAM", "D:BEAM"};

	/**
	 * Same as the first 68 entries of ap2LineBPMAcnetDeviceNames, that is, the list without its
	 * six trailing names.
	 */
	private static final String[] 	e_864AP2LoggedDeviceNames = 
		{"D:BPM701", "D:BPM702", "D:BPM703", "D:BPM704", "D:BPM705", "D:BPM706",
		"D:BPM707", "D:BPM708", "D:BPM709", "D:BPM710", "D:BPM711", "D:BPM712",
		"D:BPM713", "D:BPM714", "D:BPM715", "D:BPM716", "D:BPM717", "D:BPM718",
		"D:BPM719", "D:BPM720", "D:BPM721", "D:BPM722", "D:BPM723", "D:BPM724",
		"D:BPM725", "D:BPM726", "D:BPM727", "D:BPM728", "D:BPM729", "D:BPM730",
		"D:BPM731", "D:BPM732", "D:BPM733", "D:BPM734", 
		"D:BPI701", "D:BPI702", "D:BPI703", "D:BPI704", "D:BPI705", "D:BPI706",
		"D:BPI707", "D:BPI708", "D:BPI709", "D:BPI710", "D:BPI711", "D:BPI712",
		"D:BPI713", "D:BPI714", "D:BPI715", "D:BPI716", "D:BPI717", "D:BPI718",
		"D:BPI719", "D:BPI720", "D:BPI721", "D:BPI722", "D:BPI723", "D:BPI724",
		"D:BPI725", "D:BPI726", "D:BPI727", "D:BPI728", "D:BPI729", "D:BPI730",
		"D:BPI731", "D:BPI732", "D:BPI733", "D:BPI734" };

	/**
	 * Six names read one at a time through getBeamlineSavedAcnetDeviceName, so valid indexes for
	 * AP2 are 0 to 5.
	 */
	private static final String[] ap2LineSavedAcnetDeviceNames = 
		{"M:TOR105", "D:BEAMH", "D:IC728", "V:APSMOD", "A:BEAM", "D:BEAM"};

	// P1P2AP1... pbar_EH
	private static final String[] 	P1P2AP1LineHorizontalBPMs = 
		{"H702", "H704", "H706", "H708", "H710", "H712", "H714", "H714B", "HF11", 
			"HF13", "HF15", "HF17", "H100", "H101", "H102", "H103", "H104", "H105",
			"H106", "H107", "H108"};

	/**
	 * 21 vertical labels, matching the 21 horizontal labels above in count.
	 */
	private static final String[] 	P1P2AP1LineVerticalBPMs = 
		{"V701", "V703", "V705", "V707", "V709", "V711", "V714", "VF11", 
			"VF12", "VF14", "VF16", "VF17", "V100", "V101", "V102", "V103", "V104",
			"V105", "V106", "V107", "V108"};

	/**
	 * 42 labels: the 21 horizontal and 21 vertical lists merged in line order.
	 */
	private static final String[] 	allP1P2AP1LineBPMs = 
		{"V701", "H702",  "V703", "H704",  "V705", "H706",  "V707", "H708", "V709", 
			"H710", "V711", "H712", "V714", "H714", "H714B", "HF11", "VF11", "VF12", 
			"HF13", "VF14", "HF15", "VF16", "HF17", "VF17",
			"H100", "V100", "H101", "V101", "H102", "V102", "H103", "V103", "H104", 
			"V104", "H105", "V105", "H106", "V106", "H107", "V107", "H108", "V108"};


	/**
	 * 88 names: 42 in the same order as allP1P2AP1LineBPMs, then 42 more in that order again, then
	 * four names that also form P1P2AP1LineSavedAcnetDeviceNames. Combined index i lines up with
	 * entries i and i + 42.
	 */
	private  static final String[] P1P2AP1LineBPMAcnetDeviceNames	= 
		{"I:VP701", "I:HP702", "I:VP703", "I:HP704",
		"I:VP705", "I:HP706", "I:VP707", "I:HP708", "I:VP709", "I:HP710",
		"I:VP711", "I:HP712", "I:VP714", "I:HP714", "I:HP714B", "I:HPF11",
		"I:VPF11", "I:VPF12", "I:HPF13", "I:VPF14", "I:HPF15", "I:VPF16",
		"I:HPF17", "I:VPF17", 
		"M:BPH100", "M:BPV100", "M:BPH101", "M:BPV101", "M:BPH102", "M:BPV102",
		"M:BPH103", "M:BPV103", "M:BPH104", "M:BPV104", "M:BPH105", "M:BPV105",
		"M:BPH106", "M:BPV106", "M:BPH107", "M:BPV107", "M:BPH108", "M:BPV108",
		"I:VI701", "I:HI702", "I:VI703", "I:HI704",
		"I:VI705", "I:HI706", "I:VI707", "I:HI708", "I:VI709", "I:HI710",
		"I:VI711", "I:HI712", "I:VI714", "I:HI714", "I:HI714B", "I:HIF11",
		"I:VIF11", "I:VIF12", "I:HIF13", "I:VIF14", "I:HIF15", "I:VIF16",
		"I:HIF17", "I:VIF17", 
		"M:BIH100", "M:BIV100", "M:BIH101", "M:BIV101", "M:BIH102", "M:BIV102",
		"M:BIH103", "M:BIV103", "M:BIH104", "M:BIV104", "M:BIH105", "M:BIV105",
		"M:BIH106", "M:BIV106", "M:BIH107", "M:BIV107", "M:BIH108", "M:BIV108",
		"I:TOR702",	"M:TOR105", "V:APSMOD", "A:BEAM"};

	/**
	 * The first 84 entries of P1P2AP1LineBPMAcnetDeviceNames, dropping the four trailing names.
	 */
	private static final String[] pbar_EHP1P2AP1LoggedDeviceNames = 
		{"I:VP701", "I:HP702", "I:VP703", "I:HP704",
		 "I:VP705", "I:HP706", "I:VP707", "I:HP708", "I:VP709", "I:HP710",
		 "I:VP711", "I:HP712", "I:VP714", "I:HP714", "I:HP714B", "I:HPF11",
		 "I:VPF11", "I:VPF12", "I:HPF13", "I:VPF14", "I:HPF15", "I:VPF16",
		 "I:HPF17", "I:VPF17", 
		 "M:BPH100", "M:BPV100", "M:BPH101", "M:BPV101", "M:BPH102", "M:BPV102",
		 "M:BPH103", "M:BPV103", "M:BPH104", "M:BPV104", "M:BPH105", "M:BPV105",
		 "M:BPH106", "M:BPV106", "M:BPH107", "M:BPV107", "M:BPH108", "M:BPV108",
		 "I:VI701", "I:HI702", "I:VI703", "I:HI704",
		 "I:VI705", "I:HI706", "I:VI707", "I:HI708", "I:VI709", "I:HI710",
		 "I:VI711", "I:HI712", "I:VI714", "I:HI714", "I:HI714B", "I:HIF11",
		 "I:VIF11", "I:VIF12", "I:HIF13", "I:VIF14", "I:HIF15", "I:VIF16",
		 "I:HIF17", "I:VIF17", 
		 "M:BIH100", "M:BIV100", "M:BIH101", "M:BIV101", "M:BIH102", "M:BIV102",
		 "M:BIH103", "M:BIV103", "M:BIH104", "M:BIV104", "M:BIH105", "M:BIV105",
		 "M:BIH106", "M:BIV106", "M:BIH107", "M:BIV107", "M:BIH108", "M:BIV108"};

	/**
	 * Four entries, so valid saved indexes for this line are 0 to 3.
	 */
	private static final String[] 	P1P2AP1LineSavedAcnetDeviceNames	= 
		{"I:TOR702", "M:TOR105", "V:APSMOD", "A:BEAM"};


	// P1P2AP1AP3... pbar_EH
	private static final  String[] 	P1P2AP1AP3LineHorizontalBPMs = 
		{"H702", "H704", "H706", "H708", "H710", "H712", "H714", "H714B", "HF11", 
			"HF13", "HF15", "HF17", "H100", "H101", "H102", "H103", "H104", "H105",
			"H106", "H929", "H928", "H926", "H924", "H922", "H920", "H918", "H916",
			"H914", "H913", "H911", "H909", "H907", "H905", "H904", "H902"};

	private static final  String[] 	P1P2AP1AP3LineVerticalBPMs = 
		{"V701", "V703", "V705", "V707", "V709", "V711", "V714", "VF11", 
			"VF12", "VF14", "VF16", "VF17", "V100", "V101", "V102", "V103",
			"V104", "V105", "V106", "V929", "V927", "V925", "V923", "V921", 
			"V919", "V917", "V915", "V912", "V910", "V908", "V906", 
			"V93B", "V93A", "V901"};

	/**
	 * 69 labels: the 35 horizontal and 34 vertical lists merged in line order. The 9xx part runs
	 * from 929 down toward 901.
	 */
	private static final String[] 	allP1P2AP1AP3LineBPMs = 
		{"V701", "H702",  "V703", "H704",  "V705", "H706",  "V707", "H708", "V709", 
			"H710", "V711", "H712", "V714", "H714", "H714B", "HF11", "VF11", "VF12", 
			"HF13", "VF14", "HF15", "VF16", "HF17", "VF17",
			"H100", "V100", "H101", "V101", "H102", "V102", "H103", "V103", "H104", 
			"V104", "H105", "V105", "H106", "V106",
			"H929", "V929", "H928", "V927", "H926", "V925", "H924", "V923", 
			"H922", "V921", "H920", "V919", "H918", "V917", "H916", "V915", "H914", 
			"H913", "V912", "H911", "V910", "H909", "V908", "H907", "V906", 
			"H905", "H904", "V93B", "V93A", "H902","V901"};

	/**
	 * 142 names: two blocks of 69 that follow the order of allP1P2AP1AP3LineBPMs, so index i pairs
	 * with entries i and i + 69. The same four names as the saved list follow them.
	 */
	private  static final String[] P1P2AP1AP3LineBPMAcnetDeviceNames	= 
		{"I:VP701", "I:HP702", "I:VP703", "I:HP704",
		"I:VP705", "I:HP706", "I:VP707", "I:HP708", "I:VP709", "I:HP710",
		"I:VP711", "I:HP712", "I:VP714", "I:HP714", "I:HP714B", "I:HPF11",
		"I:VPF11", "I:VPF12", "I:HPF13", "I:VPF14", "I:HPF15", "I:VPF16",
		"I:HPF17", "I:VPF17", 
		"M:BPH100", "M:BPV100", "M:BPH101", "M:BPV101", "M:BPH102", "M:BPV102",
		"M:BPH103", "M:BPV103", "M:BPH104", "M:BPV104", "M:BPH105", "M:BPV105",
		"M:BPH106", "M:BPV106", 
		"D:BPH929", "D:BPV929", "D:BPH928", "D:BPV927", "D:BPH926", "D:BPV925", 
		"D:BPH924", "D:BPV923", "D:BPH922", "D:BPV921", "D:BPH920", "D:BPV919", 
		"D:BPH918", "D:BPV917", "D:BPH916", "D:BPV915", "D:BPH914", "D:BPH913", 
		"D:BPV912", "D:BPH911", "D:BPV910", "D:BPH909", "D:BPV908", "D:BPH907", 
		"D:BPV906", "D:BPH905", "D:BPH904", "D:BPV93B", "D:BPV93A", "D:BPH902", 
		"D:BPV901",
		"I:VI701", "I:HI702", "I:VI703", "I:HI704",
		"I:VI705", "I:HI706", "I:VI707", "I:HI708", "I:VI709", "I:HI710",
		"I:VI711", "I:HI712", "I:VI714", "I:HI714", "I:HI714B", "I:HIF11",
		"I:VIF11", "I:VIF12", "I:HIF13", "I:VIF14", "I:HIF15", "I:VIF16",
		"I:HIF17", "I:VIF17", 
		"M:BIH100", "M:BIV100", "M:BIH101", "M:BIV101", "M:BIH102", "M:BIV102",
		"M:BIH103", "M:BIV103", "M:BIH104", "M:BIV104", "M:BIH105", "M:BIV105",
		"M:BIH106", "M:BIV106", 
		"D:BIH929", "D:BIV929", "D:BIH928", "D:BIV927", "D:BIH926", "D:BIV925", 
		"D:BIH924", "D:BIV923", "D:BIH922", "D:BIV921", "D:BIH920", "D:BIV919", 
		"D:BIH918", "D:BIV917", "D:BIH916", "D:BIV915", "D:BIH914", "D:BIH913", 
		"D:BIV912", "D:BIH911", "D:BIV910", "D:BIH909", "D:BIV908", "D:BIH907", 
		"D:BIV906", "D:BIH905", "D:BIH904", "D:BIV93B", "D:BIV93A", "D:BIH902", 
		"D:BIV901",
		"I:TOR702", "D:TOR910", "V:APSMOD", "A:BEAM"};

	/**
	 * The first 138 entries of P1P2AP1AP3LineBPMAcnetDeviceNames, without the four trailing names.
	 */
	private static final String[] pbar_EHP1P2AP1AP3LoggedDeviceNames = 
		{"I:VP701", "I:HP702", "I:VP703", "I:HP704",
		 "I:VP705", "I:HP706", "I:VP707", "I:HP708", "I:VP709", "I:HP710",
		 "I:VP711", "I:HP712", "I:VP714", "I:HP714", "I:HP714B", "I:HPF11",
		 "I:VPF11", "I:VPF12", "I:HPF13", "I:VPF14", "I:HPF15", "I:VPF16",
		 "I:HPF17", "I:VPF17", 
		 "M:BPH100", "M:BPV100", "M:BPH101", "M:BPV101", "M:BPH102", "M:BPV102",
		 "M:BPH103", "M:BPV103", "M:BPH104", "M:BPV104", "M:BPH105", "M:BPV105",
		 "M:BPH106", "M:BPV106", 
		 "D:BPH929", "D:BPV929", "D:BPH928", "D:BPV927", "D:BPH926", "D:BPV925", 
		 "D:BPH924", "D:BPV923", "D:BPH922", "D:BPV921", "D:BPH920", "D:BPV919", 
		 "D:BPH918", "D:BPV917", "D:BPH916", "D:BPV915", "D:BPH914", "D:BPH913", 
		 "D:BPV912", "D:BPH911", "D:BPV910", "D:BPH909", "D:BPV908", "D:BPH907", 
		 "D:BPV906", "D:BPH905", "D:BPH904", "D:BPV93B", "D:BPV93A", "D:BPH902", 
		 "D:BPV901",
		 "I:VI701", "I:HI702", "I:VI703", "I:HI704",
		 "I:VI705", "I:HI706", "I:VI707", "I:HI708", "I:VI709", "I:HI710",
		 "I:VI711", "I:HI712", "I:VI714", "I:HI714", "I:HI714B", "I:HIF11",
		 "I:VIF11", "I:VIF12", "I:HIF13", "I:VIF14", "I:HIF15", "I:VIF16",
		 "I:HIF17", "I:VIF17", 
		 "M:BIH100", "M:BIV100", "M:BIH101", "M:BIV101", "M:BIH102", "M:BIV102",
		 "M:BIH103", "M:BIV103", "M:BIH104", "M:BIV104", "M:BIH105", "M:BIV105",
		 "M:BIH106", "M:BIV106", 
		 "D:BIH929", "D:BIV929", "D:BIH928", "D:BIV927", "D:BIH926", "D:BIV925", 
		 "D:BIH924", "D:BIV923", "D:BIH922", "D:BIV921", "D:BIH920", "D:BIV919", 
		 "D:BIH918", "D:BIV917", "D:BIH916", "D:BIV915", "D:BIH914", "D:BIH913", 
		 "D:BIV912", "D:BIH911", "D:BIV910", "D:BIH909", "D:BIV908", "D:BIH907", 
		 "D:BIV906", "D:BIH905", "D:BIH904", "D:BIV93B", "D:BIV93A", "D:BIH902", 
		 "D:BIV901"};

	/**
	 * Four entries, the same as the last four of P1P2AP1AP3LineBPMAcnetDeviceNames; valid indexes
	 * are 0 to 3.
	 */
	private static final String[] 	P1P2AP1AP3LineSavedAcnetDeviceNames	= 
		{"I:TOR702", "D:TOR910", "V:APSMOD", "A:BEAM"};

	// D to A
	private static final String[] 	DtoALineHorizontalBPMs = 
		{"H801", "H802", "H806", "H807"};

	private static final String[] 	DtoALineVerticalBPMs = 
		{"V803", "V804", "V805"};

	/**
	 * Seven labels in numeric order 801 to 807. The D:BPM and D:BPI blocks of
	 * DtoALineBPMAcnetDeviceNames follow the same order, so index i pairs with entries i and i + 7
	 * of that 18-name list.
	 */
	private static final String[] 	allDtoALineBPMs = 
		{"H801", "H802", "V803", "V804", "V805", "H806", "H807"};

	private static final String[] 	DtoALineBPMAcnetDeviceNames = 
		{"D:BPM801", "D:BPM802", "D:BPM803", "D:BPM804", "D:BPM805", "D:BPM806",
			"D:BPM807", "D:BPI801", "D:BPI802", "D:BPI803", "D:BPI804", "D:BPI805",
			"D:BPI806", "D:BPI807", 
			"M:TOR105",	"D:IC728", "V:APSMOD", "D:BEAM"};

	/**
	 * The first 14 entries of DtoALineBPMAcnetDeviceNames.
	 */
	private static final String[]   pbar_EHDtoALoggedDeviceNames = 
		{"D:BPM801", "D:BPM802", "D:BPM803", "D:BPM804", "D:BPM805", "D:BPM806",
			"D:BPM807", "D:BPI801", "D:BPI802", "D:BPI803", "D:BPI804", "D:BPI805",
			"D:BPI806", "D:BPI807"};

	/**
	 * Four names, the same as the last four of DtoALineBPMAcnetDeviceNames.
	 */
	private static final String[] 	DtoALineSavedAcnetDeviceNames = 
		{"M:TOR105", "D:IC728", "V:APSMOD", "D:BEAM"};


	/**
	 * Display names whose positions are the beamline codes tested by every getter: index 0 is AP2
	 * and index 3 is D to A.
	 */
	private static final String[] beamlineNames = {"AP2", "P1-P2-AP1 120 GeV", "P1-P2-AP1-AP3 8GeV", "D to A"};

	/**
	 * No range check is made here; a code outside 0 to 3 is accepted and only shows up later as
	 * null results from the getters.
	 */
	public PbarBeamlinesBPMNames(int beamline) {
		this.beamline = beamline;
	}

	/**
	 * Picks the horizontal label array for the code; for example, code 3 returns the 4-entry D to
	 * A list. The code can equal at most one of the tested values, so at most one assignment
	 * happens and the ifs need no else.
	 */
	public String[] getHorizontalBPMs() {
		String[] horizontalBPMs = null;
		if(beamline == 0){
			horizontalBPMs = AP2LineHorizontalBPMs;
		}
		if(beamline == 1){
			horizontalBPMs = P1P2AP1LineHorizontalBPMs;
		}
		if(beamline == 2){
			horizontalBPMs = P1P2AP1AP3LineHorizontalBPMs;
		}
		if(beamline == 3){
			horizontalBPMs = DtoALineHorizontalBPMs;
		}
		return horizontalBPMs;
	}

	/**
	 * Same selection for vertical labels; code 2 gives 34 entries and code 0 gives 18.
	 */
	public String[] getVerticalBPMs() {
		String[] verticalBPMs = null;
		if(beamline == 0){
			verticalBPMs = AP2LineVerticalBPMs;
		}
		if(beamline == 1){
			verticalBPMs =P1P2AP1LineVerticalBPMs;
		}
		if(beamline == 2){
			verticalBPMs = P1P2AP1AP3LineVerticalBPMs;
		}
		if(beamline == 3){
			verticalBPMs = DtoALineVerticalBPMs;
		}
		return verticalBPMs;
	}


	/**
	 * Returns the combined, line-ordered label list whose indexes getBeamlineBPM uses.
	 */
	public String[] getAllBeamLineBPMs() {
		String[] localAllBeamLineBPMs = null;
		if(beamline == 0){
			localAllBeamLineBPMs = allAP2LineBPMs;
		}
		if(beamline == 1){
			localAllBeamLineBPMs = allP1P2AP1LineBPMs;
		}
		if(beamline == 2){
			localAllBeamLineBPMs = allP1P2AP1AP3LineBPMs;
		}
		if(beamline == 3){
			localAllBeamLineBPMs = allDtoALineBPMs;
		}
		return localAllBeamLineBPMs;
	}


	/**
	 * Reads entry index of the combined list. The index must be below its length (34, 42, 69 or 7
	 * for codes 0 to 3), or an ArrayIndexOutOfBoundsException is thrown. With an unknown code no
	 * array is touched, and null comes back whatever index is passed. Example: code 1 with index
	 * 13 gives H714.
	 */
	public String getBeamlineBPM(int index) {		
		String beamlineBPM = null;
		if(beamline == 0){
			beamlineBPM = allAP2LineBPMs[index];
		}
		if(beamline == 1){
			beamlineBPM = allP1P2AP1LineBPMs[index];
		}
		if(beamline == 2){
			beamlineBPM = allP1P2AP1AP3LineBPMs[index];
		}
		if(beamline == 3){
			beamlineBPM = allDtoALineBPMs[index];
		}
		return beamlineBPM;
	}

	/**
	 * Returns the full device name list, which has 74, 88, 142 or 18 entries for codes 0 to 3.
	 */
	public String[] getBeamlineBPMAcnetDeviceNames() {		
		String[] beamlineBPMAcnetDeviceNames = null;
		if(beamline == 0){
			beamlineBPMAcnetDeviceNames = ap2LineBPMAcnetDeviceNames;
		}
		if(beamline == 1){
			beamlineBPMAcnetDeviceNames = P1P2AP1LineBPMAcnetDeviceNames;
		}
		if(beamline == 2){
			beamlineBPMAcnetDeviceNames = P1P2AP1AP3LineBPMAcnetDeviceNames;
		}
		if(beamline == 3){
			beamlineBPMAcnetDeviceNames = DtoALineBPMAcnetDeviceNames;
		}
		return beamlineBPMAcnetDeviceNames;
	}

	/**
	 * Returns the logged subset, which for each code is the device name list without its trailing
	 * extra names (68, 84, 138 or 14 entries).
	 */
	public String[] getLoggedDeviceNames() {
		String[] loggedDeviceNames = null;
		if(beamline == 0){
			loggedDeviceNames = e_864AP2LoggedDeviceNames;
		}
		if(beamline == 1){
			loggedDeviceNames = pbar_EHP1P2AP1LoggedDeviceNames;
		}
		if(beamline == 2){
			loggedDeviceNames = pbar_EHP1P2AP1AP3LoggedDeviceNames;
		}
		if(beamline == 3){
			loggedDeviceNames = pbar_EHDtoALoggedDeviceNames;
		}

		return loggedDeviceNames;
	}


	/**
	 * Reads one saved name. Valid indexes are 0 to 5 for code 0 and 0 to 3 for the others; larger
	 * indexes throw ArrayIndexOutOfBoundsException, and an unknown code yields null. Example: code
	 * 2 with index 1 gives D:TOR910.
	 */
	public String getBeamlineSavedAcnetDeviceName(int index) {		
		String beamlineSavedAcnetDeviceName = null;
		if(beamline == 0){
			beamlineSavedAcnetDeviceName = ap2LineSavedAcnetDeviceNames[index];
		}
		if(beamline == 1){
			beamlineSavedAcnetDeviceName = P1P2AP1LineSavedAcnetDeviceNames[index];
		}
		if(beamline == 2){
			beamlineSavedAcnetDeviceName = P1P2AP1AP3LineSavedAcnetDeviceNames[index];
		}
		if(beamline == 3){
			beamlineSavedAcnetDeviceName = DtoALineSavedAcnetDeviceNames[index];
		}
		return beamlineSavedAcnetDeviceName;
	}

	/**
	 * Static, so the names can be listed before any instance exists; it returns the shared array
	 * itself.
	 */
	public static String[] getBeamlineNames() {
		return beamlineNames;
	}

	/**
	 * Uses the index passed in, not this instance's code, so a caller must pass the code itself to
	 * get this line's name. Only indexes 0 to 3 are valid.
	 */
	public String getBeamlineName(int index) {
		return beamlineNames[index];
	}

	/**
	 * Builds the same class-name@hex-hash text that Object.toString produces.
	 */
	public String toString() {
		return getClass().getName() + "@" + Integer.toHexString(hashCode());
	}
}
