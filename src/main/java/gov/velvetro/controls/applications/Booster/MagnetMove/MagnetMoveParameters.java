package gov.velvetro.controls.applications.Booster.MagnetMove;

import gov.velvetro.controls.applications.Booster.MagnetMove.moveeditor.MagnetMoveEditor;

/****************************************************************************
*                                                                           *
*                        MagnetMoveParameters                               *
*                                                                           *
*****************************************************************************
* This class contains the parameters needed for orbit calculations.
* horizontal and vertical sets should be kept separate by assignment to two
* different objects.
*****************************************************************************/

public class MagnetMoveParameters {

/**
 * Values match the order of PLANE_TEXT and hence the plane selection box index.
 */
static final int HORIZONTAL_PLANE = 0;
static final int VERTICAL_PLANE   = 1;
static final String[] PLANE_TEXT = {"Horizontal", "Vertical"};

public int                 plane;
public double              tune;

/**
 * Null until the move editor is opened; the panel resets it to null once the editor frame reports
 * closed.
 */
public MagnetMoveEditor    moveDataWin;

public String              bpmFilePath;
public String              magnetMoveFilePath;


public MagnetMoveParameters(int plane)
 {
  this.plane       = plane;
  // Every new parameter set starts from this tune, for either plane.
  this.tune        = 6.75;
  this.magnetMoveFilePath = "";
  this.bpmFilePath         = "";

  this.moveDataWin = null;
 }
} // end MagnetMoveParameters
