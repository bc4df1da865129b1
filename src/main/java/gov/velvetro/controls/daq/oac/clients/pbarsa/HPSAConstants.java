/*
 * Fixed numbers for reading the spectrum analyzer; the 1001-point record length caps how many
 * trace values one sweep read stores.
 */
package gov.velvetro.controls.daq.oac.clients.pbarsa;

public class HPSAConstants {
	public static final int MINIMUM_STARTING_POINT = 1;
	public static final int MAXIMUM_LAST_POINT = 1001;
	public static final int HORIZONTAL_RECORDLENGTH_1001 = 1001;
	public static final int DATA_HEADER = 10;
	public static final char WAVEFORM_PREAMBLE_CHAR = '#';
	/**
	 * Trace numbers 0 to 2 become the trace letter A to C by adding them to 'A'.
	 */
	public static final int Trace_A = 0;
	public static final int Trace_B = 1;
	public static final int Trace_C = 2;
}
