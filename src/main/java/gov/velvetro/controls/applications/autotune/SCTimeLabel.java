/*
 * Shows the super-cycle position from each message as "SC Time: time/length" with one decimal; for
 * example, 12.34 and 60 give "SC Time: 12.3/60.0".
 */
package gov.velvetro.controls.applications.autotune;

import java.text.DecimalFormat;

import javax.swing.SwingConstants;

public class SCTimeLabel extends UpdatingLabel {
  static final long serialVersionUID = -5950003158046133209L;
  
  private static final DecimalFormat format = new DecimalFormat("0.0");

  public SCTimeLabel(Servlet servlet) {
    super(servlet);
    setHorizontalAlignment(SwingConstants.LEFT);
    setToolTipText("Time in super cycle");
  }
  
  @Override
  protected void update(MessageServletEvent e) {
    double time = e.getScTime();
    double length = e.getScLength();
    // A value missing from the message arrives as NaN, and a single space blanks the text.
    if (Double.isNaN(time) || Double.isNaN(length)) setText(" ");
    else setText("SC Time: " + format.format(time) + "/" + format.format(length));
  }
}
