package gov.velvetro.controls.daq.oac.clients.tor910;

/**
 * Holds the ACNET device names used for the 8GeV BPM extraction data: the
 * position devices, the matching intensity devices and the extraction
 * related devices.
 * 
 * @see Tor910
 * @see PbarExtractionBPMDataBase
 * 
 */
public final class PbarExtractionAcnetNames
{

	/*
	 * ALL_8GEV Position device names (69)
	 */
	public static final String[] positionDeviceNames =
	{
			// these are 8GeV Hpg periperhal device names
			"I:VP701 ", "I:HP702 ", "I:VP703 ", "I:HP704 ", "I:VP705 ",
			"I:HP706 ", "I:VP707 ", "I:HP708 ", "I:VP709 ", "I:HP710 ",
			"I:VP711 ", "I:HP712 ", "I:VP714 ", "I:HP714 ", "I:HP714B",
			"I:HPF11 ", "I:VPF11 ", "I:VPF12 ", "I:HPF13 ", "I:VPF14 ",
			"I:HPF15 ", "I:VPF16 ", "I:HPF17 ", "I:VPF17 ",

			// these are 8GeV Bpm Antiproton Horn device names
			"M:BPH100", "M:BPV100", "M:BPH101", "M:BPV101", "M:BPH102",
			"M:BPV102", "M:BPH103", "M:BPV103", "M:BPH104", "M:BPV104",
			"M:BPH105", "M:BPV105", "M:BPH106", "M:BPV106",

			// these are 8GeV Bpm Antiproton device names
			"D:BPH929", "D:BPV929", "D:BPH928", "D:BPV927", "D:BPH926",
			"D:BPV925", "D:BPH924", "D:BPV923", "D:BPH922", "D:BPV921",
			"D:BPH920", "D:BPV919", "D:BPH918", "D:BPV917", "D:BPH916",
			"D:BPV915", "D:BPH914", "D:BPH913", "D:BPV912", "D:BPH911",
			"D:BPV910", "D:BPH909", "D:BPV908", "D:BPH907", "D:BPV906",
			"D:BPH905", "D:BPH904", "D:BPV93B", "D:BPV93A", "D:BPH902",
			"D:BPV901" };

	/*
	 * ALL_8GEV Intensity device names (69)
	 */

	public static final String[] intensityDeviceNames =
	{
			// these are 8GeV Hpg periperhal device names
			"I:VI701 ", "I:HI702 ", "I:VI703 ", "I:HI704 ", "I:VI705 ",
			"I:HI706 ", "I:VI707 ", "I:HI708 ", "I:VI709 ", "I:HI710 ",
			"I:VI711 ", "I:HI712 ", "I:VI714 ", "I:HI714 ", "I:HI714B",
			"I:HIF11 ", "I:VIF11 ", "I:VIF12 ", "I:HIF13 ", "I:VIF14 ",
			"I:HIF15 ", "I:VIF16 ", "I:HIF17 ", "I:VIF17 ",

			// these are 8GeV Bpm Antiproton Horn device names
			"M:BIH100", "M:BIV100", "M:BIH101", "M:BIV101", "M:BIH102",
			"M:BIV102", "M:BIH103", "M:BIV103", "M:BIH104", "M:BIV104",
			"M:BIH105", "M:BIV105", "M:BIH106", "M:BIV106",

			// these are 8GeV Bpm Antiproton device names
			"D:BIH929", "D:BIV929", "D:BIH928", "D:BIV927", "D:BIH926",
			"D:BIV925", "D:BIH924", "D:BIV923", "D:BIH922", "D:BIV921",
			"D:BIH920", "D:BIV919", "D:BIH918", "D:BIV917", "D:BIH916",
			"D:BIV915", "D:BIH914", "D:BIH913", "D:BIV912", "D:BIH911",
			"D:BIV910", "D:BIH909", "D:BIV908", "D:BIH907", "D:BIV906",
			"D:BIH905", "D:BIH904", "D:BIV93B", "D:BIV93A", "D:BIH902",
			"D:BIV901" };

	/**
	 * The two arrays above are parallel: entry i in each names the same detector. Their groups
	 * hold 24 + 14 + 31 = 69 entries, which matches PbarExtractionBPMData.ALL_8GEV_BPM_DETECTORS
	 * and the order of the database columns. Names shorter than eight characters keep trailing
	 * spaces to pad them to eight.
	 */
	public static final String[] acnetDeviceNames =
	{ "A:EXTRTI" // start return extraction
			, "A:EXTRTF" // stop return extraction
			, "A:SHTNUM", "A:EXTITH" };

	/**
	 * Holds no instance state. Every member is static and filled at class load.
	 */
	public PbarExtractionAcnetNames()
	{
		super();
		/*
		 * the public positionDeviceNames, intensityDeviceNames and
		 * acnetDeviceNames members are initialized statically
		 */
	}

	/* String representation method for class. */
	@Override
	public String toString()
	{
		// Uses the same format as the default Object.toString(): the class name, then '@', then
		// the hash code in hex.
		return (this.getClass().getName() + '@' + Integer
				.toHexString(hashCode()));
	} /* end toString() method */

}
