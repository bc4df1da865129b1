/*
 * Pairs each spectrum analyzer setting with its SCPI command header and a display units suffix.
 * Each suffix starts with a space so it can be appended directly after a number.
 */
package gov.velvetro.controls.applications.PbarDebuncherTunes;

public enum SaParam {
	
	CF("SENS:FREQ:CENT", " MHz"),
	SP("SENS:FREQ:SPAN", " kHZ"),
	RBW("SENS:BWID:RES", " Hz"),
	VBW("SENS:BWID:VID", " Hz"),
	ST("SENS:SWE:TIME", " S"),
	ATT("SENS:POW:RF:ATT", " dB"),
	RL("DISP:WIND:TRAC:Y:RLEV", " dBm"),
	VS("DISP:WIND:TRAC:Y:PDIV", " dB"),
	AVE("SENS:AVER:COUNT", " ");

	private String command;
	private String units;

	SaParam(String c, String u) {
		this.command = c;
		this.units = u;
	};
	
	public String getCommand() {
		return command;
	}
	
	public String getUnits() {
		return units;
	}
};
