/*
 * Contract for a chainable transform of X/Y curves, taking a Basic1DData, an interleaved xyxy
 * array or separate arrays, plus unit mapping and a link to the next functional.
 */
package gov.velvetro.controls.tools.math.functionals;

import javax.swing.JPanel;

/**
 *
 * <p>Title: Functional</p>

 */
public interface Functional {
  void transform(Basic1DData data);
  double[] transform(double[] array);
  double[][] transform(double x[],double y[]);
  String getXUnits(String xUnits);
  String getYUnits(String yUnits);
  void dialog(JPanel parent);
  Functional getNext();
  void setNext(Functional next);
}
