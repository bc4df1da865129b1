package gov.velvetro.controls.applications.HINSTimerPlot;

import java.awt.Color;

/**
 * Class for the global Definition of good and bad colors
 */

public class ApplicationColor
{
  /**
   * Green channel at 192 instead of 255, darker than Color.GREEN.
   */
  public static final Color DARK_GREEN = new Color(0,192,0);
}
