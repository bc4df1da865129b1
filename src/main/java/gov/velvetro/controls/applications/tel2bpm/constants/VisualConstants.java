/*
 * Defines fixed RGB colours for graphs and panels as shared java.awt.Color instances, created once
 * when the class loads. Most groups are families of shades of one hue, one per numbered series
 * with a brighter sum colour. Each component must lie in 0..255, or the Color constructor throws
 * IllegalArgumentException.
 */
package gov.velvetro.controls.applications.tel2bpm.constants;

import java.awt.Color;

public class VisualConstants {
	public static final Color HANDLER_NAME_BACKGROUND = new Color(220, 220, 220);
	public static final Color HANDLER_STEP_BACKGROUND = new Color(255, 255, 255);

	
	/**
	 * Two greys, DY lighter than DX.
	 */
	public static final Color DX_COLOR = new Color (50, 50, 50);
	public static final Color DY_COLOR = new Color (100, 100, 100);
	
	/**
	 * Families run X in reds, Y in greens and S in blues; each SUMM colour is the brightest of its
	 * family.
	 */
	public static final Color BX1_COLOR = new Color (200, 0, 0);
	public static final Color BX2_COLOR = new Color (200, 100, 0);
	public static final Color BX3_COLOR = new Color (200, 0, 100);
	public static final Color BX_SUMM_COLOR = new Color (255, 0, 0);
	
	public static final Color BY1_COLOR = new Color (0, 150, 0);
	public static final Color BY2_COLOR = new Color (150, 200, 0);
	public static final Color BY3_COLOR = new Color (0, 200, 150);
	public static final Color BY_SUMM_COLOR = new Color (30, 255, 30);
	
	/**
	 * BS2 and BS3 have identical components, so their series look the same on a graph.
	 */
	public static final Color BS1_COLOR = new Color (100, 0, 200);
	public static final Color BS2_COLOR = new Color (0, 100, 200);
	public static final Color BS3_COLOR = new Color (0, 100, 200);
	public static final Color BS_SUMM_COLOR = new Color (0, 0, 255);
	
	
	/**
	 * The W colours repeat the component values of the B colours 1 to 3, but each is its own
	 * object.
	 */
	public static final Color WX1_COLOR = new Color (200, 0, 0);
	public static final Color WX2_COLOR = new Color (200, 100, 0);
	public static final Color WX3_COLOR = new Color (200, 0, 100);
	
	
	public static final Color WY1_COLOR = new Color (0, 150, 0);
	public static final Color WY2_COLOR = new Color (150, 200, 0);
	public static final Color WY3_COLOR = new Color (0, 200, 150);
	
	public static final Color WS1_COLOR = new Color (100, 0, 200);
	public static final Color WS2_COLOR = new Color (0, 100, 200);
	public static final Color WS3_COLOR = new Color (0, 100, 200);
	
	/**
	 * Error levels run green for small, blue for medium and red for big.
	 */
	public static final Color SMALL_ERROR = new Color (0, 225, 0);
	public static final Color MEDIUM_ERROR = new Color (0, 0, 225);
	public static final Color BIG_ERROR = new Color (255, 0, 0);
	
	public static final Color AXES_NUMBERS_COLOR = new Color (50, 50, 50);
	
	/**
	 * Orbit colours are darker and trajectory colours lighter, both in X, Y, S order.
	 */
	public static final Color XORBIT_COLOR = new Color (0, 0, 100);
	public static final Color YORBIT_COLOR = new Color (0, 100, 0);	
	public static final Color SORBIT_COLOR = new Color (100, 0, 0);
	
	public static final Color XTRAJECTORY_COLOR = new Color (50, 50, 150);
	public static final Color YTRAJECTORY_COLOR = new Color (50, 150, 50);	
	public static final Color STRAJECTORY_COLOR = new Color (150, 50, 50);
	
}
