package gov.velvetro.controls.applications.Booster.MagnetMove.movecalculations;

import gov.velvetro.controls.applications.Booster.waller.utilities.Math2;
import gov.velvetro.controls.applications.Booster.waller.utilities.Matrix;

/**
 *  Class to store parameters describing a segment of a Booster period.
 *  These segments are defined by long and short straight sections and
 *  focusing and defocusing magnets.  Focusing magnets can be for horizontal
 *  focusing or vertical focusing.  Defocusing magnets defocus in the
 *  direction opposite to that of focusing magnets.  The general treatment
 *  is the "thick-lens" approximation of transport matrices. Straight
 *  sections are treated as drifts.
 **/

public class Element {

  /** Focusing type values **/

  public static final int H_FOCUS          = 0;
  public static final int H_DFOCUS         = 1;
  public static final int V_DFOCUS         = 2;
  public static final int V_FOCUS          = 3;
  public static final int DRIFT            = 100;
  /**
   * Segment count is ceil(length/0.15), clamped to 3..13. E.g. 0.47196 m gives 4 segments of 0.118
   * m; 5.97836 m gives 40, clamped to 13 segments of 0.4599 m.
   */
  public final  double MAX_SEG_LENGTH = 0.15; // meters

  /**  Individual variables   **/

  public  int    opticsType;
  public  double k;
  public  double rho;
  public  double q;

  public  int    numberSegments;
  public  double elementLength;
  public  double segmentLength;
  public  Matrix elementMatrix;
  public  Matrix segmentMatrix;


  /** Constructor for drift **/

  public Element(double driftLength) {

    // initElement must run first: transportMatrix reads segmentLength, which it sets.
    initElement(driftLength);
    opticsType    = DRIFT;
    k             = 0.0;
    rho           = 0.0;
    elementMatrix = transportMatrix(elementLength);
    segmentMatrix = transportMatrix(segmentLength);
  }

  /** Constructor for Element segment **/

  public Element(double elementLength, int opticsType, double k, double rho) {
    initElement(elementLength);
    this.opticsType = opticsType;
    this.k   = k;
    this.rho = rho;
    elementMatrix = transportMatrix(this.elementLength);
    segmentMatrix = transportMatrix(this.segmentLength);
  }


  /** initialize element **/

  private void initElement(double sourceElementLength) {

    // Store element information
    elementLength = sourceElementLength;
    numberSegments = (int) Math.ceil(elementLength/MAX_SEG_LENGTH);
    if (numberSegments > 13) numberSegments = 13;
    if (numberSegments < 3)  numberSegments = 3;
    segmentLength  = elementLength/numberSegments;

    // Initialize matrices
    elementMatrix = new Matrix(3,3);
    segmentMatrix = new Matrix(3,3);
    elementMatrix.identMatrix();
    segmentMatrix.identMatrix();
  }


  /** Method to get element transport matrix for the given distance **/

   public Matrix transportMatrix(double distance) {

    // The third column carries the momentum-offset term; an unknown type returns the identity.
    Matrix outMatrix = new Matrix(3,3);
    outMatrix.identMatrix();
    double[][] matrix = outMatrix.getMatrix();

    switch (opticsType) {
      case H_FOCUS:
      case V_DFOCUS:
        // q is stored as a side effect and read by MagnetData.evalKick. It does not depend on
        // distance, so either call leaves the same value.
        q            = Math.sqrt((k/rho)+(1.0/(rho*rho)));
        double qdist = q*distance;
        matrix[0][0] = Math.cos(qdist);
        matrix[0][1] = Math.sin(qdist)/q;
        matrix[1][0] = -q*Math.sin(qdist);
        matrix[1][1] = Math.cos(qdist);
        if (opticsType == H_FOCUS) {
          // Only the horizontal types bend in this plane, so only they get a dispersion column.
          matrix[0][2] = (1.0 - Math.cos(qdist))/(rho*q*q);
          matrix[1][2] = Math.sin(qdist)/(rho*q);
        }
        break;

      case H_DFOCUS:
      case V_FOCUS:
        // Defocusing types use hyperbolic functions with q = sqrt(k/rho).
        q            = Math.sqrt(k/rho);
        qdist        = q*distance;
        matrix[0][0] = Math2.cosh(qdist);
        matrix[0][1] = Math2.sinh(qdist)/q;
        matrix[1][0] = q*Math2.sinh(qdist);
        matrix[1][1] = Math2.cosh(qdist);
        if (opticsType == H_DFOCUS) {
          matrix[0][2] = (Math2.cosh(qdist) - 1.0)/(rho*q*q);
          matrix[1][2] = Math2.sinh(qdist)/(rho*q);
        }
        break;

      case DRIFT:
        // Drifts leave q at its default of 0.
        matrix[0][1] = distance;
        break;
    }
    outMatrix.setMatrix(matrix);

    return outMatrix;
  }
}
