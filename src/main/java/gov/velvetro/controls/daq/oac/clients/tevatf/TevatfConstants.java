/*
 * Holds the integer device indices, state numbers, a bit mask and coefficients that Tevatf reads
 * unqualified by implementing this interface, so every field is implicitly public, static and
 * final. Tevatf builds its collider-state event from CLDRST_DI, compares incoming state numbers
 * with HEP_STATE, and fetches the average, desired, tolerance and monitor items by the tune device
 * indices. Each beam's indices are also packed into one ten-element array that is handed to its
 * TuneMonitor. The *_INDEX constants name positions in those arrays, so array order and index
 * values must change together.
 */
package gov.velvetro.controls.daq.oac.clients.tevatf;

/**
* Interface to declare the constants used through-out the Tevatf class.
*/
interface TevatfConstants
{
  /**
   * Tevatf builds its StateEvent on this index. It then recognizes incoming events by matching
   * each event's device name, ignoring case, with that StateEvent's name.
   */
  public static final int  CLDRST_DI                 = 146764;
  /**
   * In Tevatf.update only a state number equal to this one starts both tune monitors. Every other
   * state number, including an unknown one, falls to the default branch and stops them.
   */
  public static final int  HEP_STATE                 = 14;
  public static final int  LOW_BETA_SLOT             = 25;

// Device indices of the orbit correction elements
  public static final int  T_QFA4H                   = 138721;
  public static final int  T_QFE1H                   = 138747;
  public static final int  T_QFF3H                   = 7095;
  public static final int  T_QDD1H                   = 138734;
  public static final int  T_QDE2H                   = 138760;
  public static final int  T_QDF4H                   = 7056;
  public static final int  T_QE19H                   = 148342;
  public static final int  T_QE26H                   = 148354;
  public static final int  T_QE28H                   = 148366;
  public static final int  T_QF28H                   = 148390;
  public static final int  T_QF32H                   = 148402;
  public static final int  T_QE47H                   = 148378;
  public static final int  T_QF33H                   = 143983;

  public static final int  C_S4F2AH                  = 57190;
  public static final int  C_S4C2AH                  = 57281;
  public static final int  C_S4C2BH                  = 57294;
  public static final int  C_S5F1AH                  = 57138;
  public static final int  C_S5F3AH                  = 57216;
  public static final int  C_S5A2AH                  = 56956;
  public static final int  C_S5A3AH                  = 57021;
  public static final int  C_S5D3AH                  = 57008;

// AH Orbit Correction Constants

  public static final double AH_QF_COEFF = 0.1679;
  public static final double AH_QD_COEFF = -0.5230;

  public static final double AH_PF_COEFF = 0.1679;
  public static final double AH_PD_COEFF = -0.5230;
    
  public static final double AH_S4_COEFF = -24.3589;
  public static final double AH_S5_COEFF = -2.9036;

// AV Orbit Correction Constants

  public static final double AV_QF_COEFF = 0.0536;
  public static final double AV_QD_COEFF = -0.1627;

  public static final double AV_PF_COEFF = 0.0536;
  public static final double AV_PD_COEFF = -0.1627;

  public static final double AV_S4_COEFF = -1.3041;
  public static final double AV_S5_COEFF = -13.4179;

// DT Tunes Variables...
  public static final int PBAR_HORZ_TUNE_DI                 = 180041;   // Measured tunes Pbar
  public static final int PBAR_VERT_TUNE_DI                 = 180045;   // Measured tunes Pbar

  public static final int PROT_HORZ_TUNE_DI                 = 180049;   // Measured tunes Prot
  public static final int PROT_VERT_TUNE_DI                 = 180053;   // Measured tunes Prot

  /**
   * Tevatf fetches these average-tune items as readings and writes 0.0 to them once, right after
   * creating each TuneMonitor.
   */
  public static final int PBAR_AVG_HORZ_TUNE_DI             = 201273;   // Average tunes Pbar
  public static final int PBAR_AVG_VERT_TUNE_DI             = 201144;   // Average tunes Pbar

  public static final int PROT_AVG_HORZ_TUNE_DI             = 201816;   // Average tunes Prot
  public static final int PROT_AVG_VERT_TUNE_DI             = 201817;   // Average tunes Prot

  /**
   * Tevatf fetches each desired-tune index twice, under property 12 as a reading and under
   * property 13 as a setting. It passes only the reading item to TuneMonitor.
   */
  public static final int DESIRED_PBAR_HORZ_TUNE_DI         = 201274;   // Pbar tune user-set desired value
  public static final int DESIRED_PBAR_VERT_TUNE_DI         = 201145;

  public static final int DESIRED_PROT_HORZ_TUNE_DI         = 201818;   // Prot tune user-set desired value
  public static final int DESIRED_PROT_VERT_TUNE_DI         = 201819;

  /**
   * These tolerance indices use the same reading-and-setting pair as the desired tunes, and again
   * only the reading goes to TuneMonitor.
   */
  public static final int PBAR_HORZ_TUNE_TOL_DI             = 201275;   // Pbar tune user-set tolerance
  public static final int PBAR_VERT_TUNE_TOL_DI             = 201148;

  public static final int PROT_HORZ_TUNE_TOL_DI             = 201820;   // Prot tune user-set tolerance
  public static final int PROT_VERT_TUNE_TOL_DI             = 201821;

  /**
   * Each monitor index is fetched under property 4 as the status item handed to TuneMonitor. It is
   * also fetched under property 3 as a control item that Tevatf only observes.
   */
  public static final int PBAR_TUNE_MON_DI                  = 201176;   // Pbar tune monitor On/Off
  public static final int PROT_TUNE_MON_DI                  = 201822;   // Prot tune monitor On/Off

  public static final int PBAR_SCHOTTKY_OAC_MODE_DI         = 188897;   // Pbar Schottky OAC mode
  public static final int PROT_SCHOTTKY_OAC_MODE_DI         = 180035;   // Prot Schottky OAC mode

  /**
   * 0x200 is 512, which is 1 << 9, so masking a value with it keeps just bit 9. For example, 0x203
   * & 0x200 is 0x200, which is non-zero, while 0x1FF & 0x200 is 0.
   */
  public static final int AVG_36_BUNCH_MODE                 = 0x200;    // Bit 9 is 36 bunch mode

  /**
   * Passed as the array argument to the pbar TuneMonitor. Element i holds the pbar device index
   * for the *_INDEX constant whose value is i, so PBAR_DI_ARRAY[SCHOTTKY_MODE_INDEX] is 188897.
   */
  public static final int [] PBAR_DI_ARRAY  =  new int [] { PBAR_HORZ_TUNE_DI,
                                                            PBAR_VERT_TUNE_DI,
                                                            PBAR_AVG_HORZ_TUNE_DI,
                                                            PBAR_AVG_VERT_TUNE_DI,
                                                            DESIRED_PBAR_HORZ_TUNE_DI,
                                                            DESIRED_PBAR_VERT_TUNE_DI,
                                                            PBAR_HORZ_TUNE_TOL_DI,
                                                            PBAR_VERT_TUNE_TOL_DI,
                                                            PBAR_TUNE_MON_DI,
                                                            PBAR_SCHOTTKY_OAC_MODE_DI };

  /**
   * Uses the same layout for protons, so PROT_DI_ARRAY[AVG_HORZ_TUNE_INDEX] is 201816. An entry
   * added to one array needs a matching entry at the same position in the other, plus a new index
   * constant.
   */
  public static final int [] PROT_DI_ARRAY  =  new int [] { PROT_HORZ_TUNE_DI,
                                                            PROT_VERT_TUNE_DI,
                                                            PROT_AVG_HORZ_TUNE_DI,
                                                            PROT_AVG_VERT_TUNE_DI,
                                                            DESIRED_PROT_HORZ_TUNE_DI,
                                                            DESIRED_PROT_VERT_TUNE_DI,
                                                            PROT_HORZ_TUNE_TOL_DI,
                                                            PROT_VERT_TUNE_TOL_DI,
                                                            PROT_TUNE_MON_DI,
                                                            PROT_SCHOTTKY_OAC_MODE_DI };

  /**
   * These are positions into both DI arrays. Each value must equal the position of the matching
   * device index in PBAR_DI_ARRAY and PROT_DI_ARRAY; for example, index 8 selects PBAR_TUNE_MON_DI
   * 201176 or PROT_TUNE_MON_DI 201822.
   */
  public static final int HORZ_TUNE_INDEX                          = 0;
  public static final int VERT_TUNE_INDEX                          = 1;

  public static final int AVG_HORZ_TUNE_INDEX                      = 2;
  public static final int AVG_VERT_TUNE_INDEX                      = 3;

  public static final int DESIRED_HORZ_TUNE_INDEX                  = 4;
  public static final int DESIRED_VERT_TUNE_INDEX                  = 5;

  public static final int HORZ_TUNE_TOL_INDEX                      = 6;
  public static final int VERT_TUNE_TOL_INDEX                      = 7;

  public static final int TUNE_MON_INDEX                           = 8;
  public static final int SCHOTTKY_MODE_INDEX                      = 9;

}
