/*
 * Holds integer and character constants: a point range of 1 to 1001, a record length of 1001, a
 * header size of 10, a '#' preamble character, and trace indices 0 to 2.
 */
package gov.velvetro.controls.applications.PbarAccumulatorCalcAndPlotTunes;

/**
 * This class contains the constants for the HP SA network oscilloscopes.
 *
 */
public class PbarAccumulatorCalcAndPlotTunesHPSAConstants {
  public static final int MINIMUM_STARTING_POINT = 1;
  public static final int MAXIMUM_LAST_POINT = 1001;
  public static final int HORIZONTAL_RECORDLENGTH_1001 = 1001;
  public static final int DATA_HEADER = 10;
  public static final char WAVEFORM_PREAMBLE_CHAR = '#';

  public static final int Trace_A = 0;
  public static final int Trace_B = 1;
  public static final int Trace_C = 2;
}
