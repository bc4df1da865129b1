package gov.velvetro.controls.applications.Booster.MagnetMove.movecalculations;

import gov.velvetro.controls.applications.Booster.waller.utilities.Matrix;

/**
 *  Class representing a period of the Booster ring.  A period is defined by
 *  its physical dimensions (length of long and short straight sections, length
 *  of a magnet, and length of a girder involved in vertical magnet moves).  The
 *  individual focusing segments of period are represented by arrays of Element
 *  objects.  Together, the transport matrix of these elements defines the
 *  Booster period and ring transport matrices.
 */

public class Period {

  /** Booster configuration parameters **/

  public final static int N_PERIODS      = 24;
  public final static int N_ELEMENTS     = 8;
  public final static int N_MAGNETS      = 4;
  public final static int N_PERIOD_TYPES = 2;
  public final static int LONG           = 0;
  public final static int SHORT          = 1;
  public final static int HORIZONTAL     = 0;
  public final static int VERTICAL       = 1;
  public final static String[] PLANE_TEXT    = {"Horizontal", "Vertical"};
  public final static String[] PERIOD_TYPE_TEXT     = {"Long", "Short"};
  public final static String[] PERIOD_TYPE_NOTATION = {"L", "S"};

  /** Period configuration parameters **/

  public double  ringLength;
  public double  periodLength;
  public Matrix  ringMatrix;
  public Matrix  periodMatrix;

  public double  magnetLength;
  public double  girderLength;
  public double[] elementStart;
  public double[] elementEnd;
  public Element[] elements;


  /** Constructor **/

  public Period(int plane) {

    Element driftShortStraight = new Element(0.47196);
    Element driftMidStraight   = new Element(1.17661);
    Element driftLongStraight  = new Element(5.97836);
    Element focusMagnet;
    Element defocusMagnet;

    if (plane == Period.VERTICAL){
      focusMagnet   = new Element(2.91451, Element.V_FOCUS,  2.204, 41.2110);
      defocusMagnet = new Element(2.91451, Element.V_DFOCUS, 2.767, 48.4880);

    }
    else {  // Horizontal
      focusMagnet   = new Element(2.91451, Element.H_FOCUS,  2.204, 41.2110);
      defocusMagnet = new Element(2.91451, Element.H_DFOCUS, 2.767, 48.4880);
    }
    elements = new Element[N_ELEMENTS];

    // Beam order: long straight, D, short, F, mid, F, short, D. Magnets are at odd indices.
    elements[0] = driftLongStraight;
    elements[1] = defocusMagnet;
    elements[2] = driftShortStraight;
    elements[3] = focusMagnet;
    elements[4] = driftMidStraight;
    elements[5] = focusMagnet;
    elements[6] = driftShortStraight;
    elements[7] = defocusMagnet;

    /** period parameters **/

    magnetLength = elements[1].elementLength;
    // Girder is two magnets plus the short straight between them: 2*2.91451 + 0.47196 = 6.30098.
    girderLength = magnetLength  +  elements[2].elementLength  +
    magnetLength;

    elementStart    = new double[N_ELEMENTS];
    elementEnd      = new double[N_ELEMENTS];
    double position = 0.0;
    // elementStart[0] stays at its default of 0.
    elementEnd[0]   = elements[0].elementLength;

    for (int i=1; i < N_ELEMENTS; i++) {
      position +=  elements[i-1].elementLength;
      elementStart[i] = position;
      elementEnd[i]   = elementStart[i] + elements[i].elementLength;
    }

    // 5.97836 + 1.17661 + 2*0.47196 + 4*2.91451 = 19.75693 m; the ring is 24 times that, 474.16632
    // m.
    periodLength =  elementStart[N_ELEMENTS -1] +
    elements[N_ELEMENTS -1].elementLength;

    ringLength =  N_PERIODS * periodLength;

    /** initialize period and ring transport matrices **/

    periodMatrix = new Matrix(3,3);
    periodMatrix.identMatrix();
    // Multiplied in beam order from element 0; reordering changes the period matrix.
    for (int i=0; i < N_ELEMENTS; i++)
      periodMatrix = periodMatrix.multMatrix(elements[i].elementMatrix);

    ringMatrix = new Matrix(3,3);
    ringMatrix.identMatrix();
    for (int i=0; i < N_PERIODS; i++)
      ringMatrix = ringMatrix.multMatrix(periodMatrix);
  }


  /** Method to get transfer matrix evaluated from specified segment around
   * the ring to the point specified by element and segment indices.
   */

  public Matrix transferMatrix (int element, int segment) {
    // From the very start of the period the one-turn map is the ring matrix itself.
    if ((element == 0) && (segment == 0))
      return ringMatrix;

    int  maxSegment    = elements[element].numberSegments;
    double segLength   = elements[element].segmentLength;
    Matrix workMatrix = new Matrix(3,3);

    // Incremental segment along desired element
    int nSegments = maxSegment - segment;
    // The first factor covers from the segment to the element's end. E.g. segment 4 of 13 covers 9
    // segments.
    if (segment == 0)                workMatrix = elements[element].elementMatrix;
    else if (nSegments == 1)         workMatrix = elements[element].segmentMatrix;
    else                             workMatrix = elements[element].transportMatrix(nSegments * segLength);

    // remaining transport in this period
    for (int i=element+1; i < N_ELEMENTS; i++)
      workMatrix = workMatrix.multMatrix (elements[i].elementMatrix);

    // remaining transport to get back to desired period
    for (int i=1; i < N_PERIODS; i++)
      workMatrix = workMatrix.multMatrix (periodMatrix);

    // transport to this period
    for (int i=0; i < element; i++)
      workMatrix = workMatrix.multMatrix (elements[i].elementMatrix);

    // transport to this segment
    nSegments = maxSegment - nSegments;
    // nSegments now equals segment. With the 9 above, the 4 added here complete exactly one turn;
    // segment 0 adds nothing.
    if      (nSegments == 1)          workMatrix = workMatrix.multMatrix(elements[element].segmentMatrix);
    else if (nSegments >=  2)         workMatrix = workMatrix.multMatrix(elements[element].transportMatrix(nSegments*segLength));

    return  workMatrix;
  }
}
