/*
 * Holds the int constants that the tevhlx client package uses: device codes, tev and helix state
 * values, bit positions for separator polarities and a mode flag, per-location device codes and
 * polarity readings. Fields of an interface are implicitly public, static and final, and because
 * the interface has no access modifier, only types in this package can implement it or refer to
 * it. Several names share one value, so code that compares readings against these constants cannot
 * tell those names apart.
 */
package gov.velvetro.controls.daq.oac.clients.tevhlx;

interface TevhlxConstants
{
  //tevhlx device codes
  final int Z_TEVHLX = 190488;
  final int Z_TEVHL2 = 190733;
  final int Z_TEVHL3 = 193077;

  final int GLOBAL_HELIX_DI = 190517;
  final int V_HELIX_DI = 171151;
  /**
   * Has the same code as V_HELIX_DI, so both names refer to one device code.
   */
  final int HELIX_STATE_DI = 171151;

  //tev state device codes
  final int INJECTION_PORCH_STATE = 1;
  /**
   * Values compared with a tev state reading.
   */
  final int REVERSE_INJECTION_STATE = 3;

  //global helix device codes
  final int PROTON_HELIX_GLOBAL = 1;
  final int SEPS_OFF_GLOBAL = 0;
  /**
   * SEPS_OFF_GLOBAL and CENTRAL_ORBIT_GLOBAL are both 0, so a global reading of 0 matches both;
   * proton is 1, pbar is -1 and 999 lies outside that range.
   */
  final int CENTRAL_ORBIT_GLOBAL = 0;
  final int PBAR_HELIX_GLOBAL = -1;
  final int INVALID_HELIX_GLOBAL = 999;

  //helix state codes
  final int UNDEFINED_STATE = 0;
  final int SEPS_OFF_STATE = 1;
  /**
   * SEPS_OFF_STATE and CENTRAL_ORBIT_STATE share 1; the helix state codes run from 0 (undefined)
   * to 4 (invalid).
   */
  final int CENTRAL_ORBIT_STATE = 1;
  final int PROTON_HELIX_STATE = 2;
  final int PBAR_HELIX_STATE = 3;
  final int INVALID_HELIX_STATE = 4;

  /**
   * Bit positions in a status word: horizontal locations use 9 to 15, the mode flag uses 16 and
   * vertical locations use 24 to 31, not in location order (A17 horizontal is 9 and B11 horizontal
   * is 15).
   */
  final int B11_HOR_INDEX = 15;
  final int B17_HOR_INDEX = 14;
  final int C49_HOR_INDEX = 13;
  final int D11_HOR_INDEX = 12;
  final int D48_HOR_INDEX = 11;
  final int A17_HOR_INDEX = 9;
  final int A49_HOR_INDEX = 10;
  final int B11_VER_INDEX = 31;
  final int B48_VER_INDEX = 24;
  final int C17_VER_INDEX = 30;
  final int C49_VER_INDEX = 29;
  final int D11_VER_INDEX = 28;
  final int D17_VER_INDEX = 27;
  final int A17_VER_INDEX = 26;
  final int A49_VER_INDEX = 25;
  final int SOME_SEPS_CONDITION_MODE_INDEX = 16;
  /**
   * Equals 1 << 16 (65536), the single bit at SOME_SEPS_CONDITION_MODE_INDEX, so a word has the
   * flag set when word & mask is nonzero.
   */
  final int SOME_SEPS_CONDITION_MODE_MASK = 0x10000;

  final int LBSEQ_DI = 147619;
  final int CLDRST_DI = 146764;

  /**
   * Each location below has five codes in the same order: minus, plus, polarity, polarity SF and
   * polarity bit.
   */
  final int B11_HOR_MINUS_DI = 55790;
  final int B11_HOR_PLUS_DI = 55791;
  final int B11_HOR_POL_DI = 189855;
  final int B11_HOR_POL_SF_DI = 190062;
  final int B11_HOR_POL_BIT_DI = 193961;

  final int B17_HOR_MINUS_DI = 47416;     
  final int B17_HOR_PLUS_DI = 47417;      
  final int B17_HOR_POL_DI = 150615;
  final int B17_HOR_POL_SF_DI = 150622;
  final int B17_HOR_POL_BIT_DI = 193962;

  final int C49_HOR_MINUS_DI = 59449;
  final int C49_HOR_PLUS_DI = 59389;
  final int C49_HOR_POL_DI = 190128;
  final int C49_HOR_POL_SF_DI = 190141;
  final int C49_HOR_POL_BIT_DI = 193963;

  final int D11_HOR_MINUS_DI = 59471;
  final int D11_HOR_PLUS_DI = 59427;
  final int D11_HOR_POL_DI = 190148;
  final int D11_HOR_POL_SF_DI = 190155;
  final int D11_HOR_POL_BIT_DI = 193964;

  final int D48_HOR_MINUS_DI = 61551;
  final int D48_HOR_PLUS_DI = 61563;
  final int D48_HOR_POL_DI = 190179;
  final int D48_HOR_POL_SF_DI = 190186;
  final int D48_HOR_POL_BIT_DI = 193965;

  final int A17_HOR_MINUS_DI = 207261;
  final int A17_HOR_PLUS_DI = 207277;
  final int A17_HOR_POL_DI = 207293;
  final int A17_HOR_POL_SF_DI = 207301;
  final int A17_HOR_POL_BIT_DI = 207294;

  final int A49_HOR_MINUS_DI = 55771;
  final int A49_HOR_PLUS_DI = 55772;
  final int A49_HOR_POL_DI = 190207;
  final int A49_HOR_POL_SF_DI = 190214;
  final int A49_HOR_POL_BIT_DI = 193958;

  final int B11_VER_MINUS_DI = 55792;
  final int B11_VER_PLUS_DI = 55793;
  final int B11_VER_POL_DI = 190086;
  final int B11_VER_POL_SF_DI = 190093;
  final int B11_VER_POL_BIT_DI = 193966;

  final int B48_VER_MINUS_DI = 67434;
  final int B48_VER_PLUS_DI = 66560;
  final int B48_VER_POL_DI = 67540;
  final int B48_VER_POL_SF_DI = 67545;
  final int B48_VER_POL_BIT_DI = 207318;

  final int C17_VER_MINUS_DI = 39909;
  final int C17_VER_PLUS_DI = 39910;
  final int C17_VER_POL_DI = 190100;
  final int C17_VER_POL_SF_DI = 190107;
  final int C17_VER_POL_BIT_DI = 193967;

  final int C49_VER_MINUS_DI = 59460;
  final int C49_VER_PLUS_DI = 59400;
  final int C49_VER_POL_DI = 190114;
  final int C49_VER_POL_SF_DI = 190121;
  final int C49_VER_POL_BIT_DI = 193968;

  final int D11_VER_MINUS_DI = 59482;
  final int D11_VER_PLUS_DI = 59438;
  final int D11_VER_POL_DI = 190162;
  final int D11_VER_POL_SF_DI = 190169;
  final int D11_VER_POL_BIT_DI = 193969;

  final int D17_VER_MINUS_DI = 190316;
  final int D17_VER_PLUS_DI = 190300;
  final int D17_VER_POL_DI = 190176;
  final int D17_VER_POL_SF_DI = 190240;
  final int D17_VER_POL_BIT_DI = 193970;

  final int A17_VER_MINUS_DI = 55751;
  final int A17_VER_PLUS_DI = 55752;
  final int A17_VER_POL_DI = 190193;
  final int A17_VER_POL_SF_DI = 190200;
  final int A17_VER_POL_BIT_DI = 193971;

  final int A49_VER_MINUS_DI = 55773;
  final int A49_VER_PLUS_DI = 55774;
  final int A49_VER_POL_DI = 190221;
  final int A49_VER_POL_SF_DI = 190228;
  final int A49_VER_POL_BIT_DI = 193972;

  //The values that are read for polarity
  final int PLUS_POLARITY_BIT_READING = 1;
  /**
   * A polarity bit reading of 1 means plus and -1 means minus; any other value matches neither
   * constant.
   */
  final int MINUS_POLARITY_BIT_READING = -1;

}
