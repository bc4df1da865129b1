package gov.velvetro.controls.tools.svg;

import java.awt.BasicStroke;

/**
 * Class SVGStroke is a BasicStroke with SVG default settings.
 *
 * <p>Title: SVGStroke</p>
 *
 */
public class SVGStroke extends BasicStroke {

  /**
   * Define the standard stroke.
   */

  private static final float DEFAULT_WIDTH = 1f;
  private static final int DEFAULT_CAP = BasicStroke.CAP_BUTT;
  private static final int DEFAULT_JOIN = BasicStroke.JOIN_MITER;
  private static final float DEFAULT_MITERLIMIT = 10.0f;

  /**
   * <p>Constructor SVGStroke constructs the stroke in based on defaults.
   */
  public SVGStroke() {
    this(DEFAULT_WIDTH);
  }

  /**
   * Constructor SVGStroke constructs the stroke in based on defaults and the given width.
   * @param width float is the original width of the stroke
   */
  public SVGStroke(float width) {
    // BasicStroke rejects a negative width with IllegalArgumentException.
    super(width,DEFAULT_CAP,DEFAULT_JOIN,DEFAULT_MITERLIMIT);
  }

  /**
   * Constructor SVGStroke constructs the dashed stroke in based on defaults and the given width
   * and dash pattern.
   * @param width float is the original width of the stroke
   * @param dashes float[] is the dash pattern
   */
  public SVGStroke(float width, float[] dashes) {
    // A dash phase of 0 starts the pattern at its first dash. An empty, negative or all-zero dash
    // array makes BasicStroke throw IllegalArgumentException.
    super(width,DEFAULT_CAP,DEFAULT_JOIN,DEFAULT_MITERLIMIT,dashes,0f);
  }

}
