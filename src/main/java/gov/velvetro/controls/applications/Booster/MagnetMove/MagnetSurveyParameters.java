/*
 * Holds the fixed ring geometry and the per-run settings for magnet survey calculations. Static
 * constants describe the planes, magnet ends, corners and lengths. Each instance carries fit
 * parameters, the import file path, a tolerance and the open survey editor. The constructor resets
 * these to defaults and fills the shared radial_offset table.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove;

import gov.velvetro.controls.applications.Booster.MagnetMove.surveyeditor.MagnetSurveyEditor;

/****************************************************************************
*                                                                           *
*                       MagnetSurveyParameters                              *
*                                                                           *
*****************************************************************************
* This class contains the parameters needed for magnet survey calculations
*
* Constant values should be final and static. Control values that may be
* changed from panel to panel need to be in some other class.
****************************************************************************/

public class MagnetSurveyParameters {

  public static final int         NUMBER_PLANES        = 2;
  public static final int         HORIZONTAL_PLANE     = 0;
  public static final int         VERTICAL_PLANE       = 1;

  /**
   * Each corner has two ends, so a corner and an end together select one of NUMBER_SEGMENTS =
   * NUMBER_CORNERS × NUMBER_ENDS = 8 segments.
   */
  public static final int         NUMBER_ENDS          = 2;
  public static final int         UPSTREAM_END         = 0;
  public static final int         DOWNSTREAM_END       = 1;

  public static final int         NUMBER_CORNERS       = 4;
  public static final int         NUMBER_PERIODS       = 24;
  public static final int         NUMBER_MAGNETS       = 4;
  public static final int         NUMBER_SEGMENTS      = 8;
  public static final int         NUMBER_FIT_PARAMETERS= 6;

  public static final char[]      CORNER_DESIGNATION   = {'A', 'B', 'C', 'D'};
  /**
   * Gives one sign per corner in CORNER_DESIGNATION order: A and D are positive, B and C are
   * negative.
   */
  public static final double[]    POSITION_SIGN        = {1.0, -1.0, -1.0,  1.0};

  public static final double      MAGNET_WIDTH         =  0.38147;
  public static final double      MAGNET_LENGTH        =  2.91451;
  public static final double      LONG_ST_LEN          =  5.97836;
  public static final double      SHORT_ST_LEN         =  1.17661;
  public static final double      MAGNET_GAP_LEN       =  0.47196;
  public static final double      GIRDER_LENGTH        =  6.30098;
  public static final double      PERIOD_LENGTH        =  19.75693;

  /**
   * Static, so every instance shares one table. The reference is final but the contents are not,
   * and each new instance rewrites the whole table in its constructor.
   */
  public static final double[][]  radial_offset        = new double[NUMBER_PERIODS][NUMBER_SEGMENTS];

  public               double[]   fit_parameters       = new double[NUMBER_FIT_PARAMETERS];

  public               String     importFilePath;

  public               double     tolerance;

  /**
   * Null until the panel opens a survey editor. The panel sets it back to null once that editor's
   * frame reports that it is closed.
   */
  public   MagnetSurveyEditor     surveyDataWin;
  
// Constructor
  public MagnetSurveyParameters()
  {
    this.importFilePath = "";
    this.tolerance      = 0.0001;

    for (int iparam = 0; iparam < NUMBER_FIT_PARAMETERS; iparam++)
       fit_parameters[iparam] = 0.0;

    // Default radial offset of each corner end, signed by corner position.
    for (int iperiod = 0; iperiod < NUMBER_PERIODS; iperiod++){
    for (int icorner = 0; icorner < NUMBER_CORNERS; icorner++){
    for (int iend = 0; iend < NUMBER_ENDS; iend++){
      // The segment index is corner*2+end. Corner C (2) at the downstream end (1) gives segment 5,
      // which is set to 0.001 × -1.0 = -0.001.
      radial_offset[iperiod][(icorner*2)+iend]= 0.001*POSITION_SIGN[icorner];
    }}}

    this.surveyDataWin  = null;
  } // end constructor
} // end MagnetSurveyParameters
