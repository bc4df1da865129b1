package gov.velvetro.controls.applications.Booster.MagnetMove.movecalculations;

import gov.velvetro.controls.applications.Booster.waller.utilities.PrintfFormat;

import java.io.IOException;

/**
 *  Class for computing the orbit displacement of the entire booster ring.
 *  The orbit generated is the dispersion-free vacuum orbit for a particular
 *  focusing plane.  The orbit data structure contains the orbit displacement
 *  at every observation point around the ring.  The data structure uses the
 *  same parameterization as the Twiss parameters so the displacement can be
 *  retrieved by period, element, and segment.  The <code>printOrbit</code>
 *  method will print to the screen the orbit displacement at the BPM locations
 *  in the straight segments.
 */
public class BoosterOrbit {

  /**
   * Inner length per element is set in the constructor from the Twiss segment count.
   */
  public double orbitDisplacement[][][] = new double[Period.N_PERIODS][Period.N_ELEMENTS][];

  /**
   *  Computes the vacuum orbit assuming only the dipole kicks added by the magnet
   *  moves are responsible for the orbit shape.  The
   *  calculation also assumes that effects from chromaticity are small.
   */

  public BoosterOrbit(Twiss twiss, MagnetData kicks){

    // Compute the orbit function at all points in the ring
    for (int period = 0; period < Period.N_PERIODS; period++) {
      for (int element = 0; element < Period.N_ELEMENTS; element++) {
        // Segment count comes from zArray; betaArray and psiArray must have the same shape.
        int numberSegments = twiss.zArray[period][element].length;
        orbitDisplacement[period][element] = new double[numberSegments];

        for (int segment = 0; segment < numberSegments; segment++) {
          double observedState = 0.0;
          double betaObs       = twiss.betaArray[period][element][segment];
          double psiObs        = twiss.psiArray[period][element][segment];

          // Now sum over all the kick events
          for (int kick = 0; kick < kicks.kickEntries; kick++) {
            int kickPeriod         = kicks.kickPeriod[kick];
            int kickElement        = kicks.kickElement[kick];
            int kickSegment        = kicks.kickSegment[kick];
            double kickAngle       = kicks.kickAngle[kick];
            double betaKick        = twiss.betaArray[kickPeriod][kickElement][kickSegment];
            double psiKick         = twiss.psiArray[kickPeriod][kickElement][kickSegment];
            double phaseDifference = psiObs - psiKick;

            // Wraps the phase into one turn when the observer lies upstream of the kick. E.g. nu
            // 6.75, psiObs 1, psiKick 3 gives -2 + 42.41 = 40.41.
            if (phaseDifference < 0.0) {
              phaseDifference += 2.0*Math.PI*twiss.nu;
            }

            // Closed-orbit response to a thin kick: theta*sqrt(betaObs*betaKick)*cos(dpsi -
            // pi*nu), divided below by 2*sin(pi*nu). An integer tune makes that divisor zero.
            double kickFunction = kickAngle*Math.sqrt(betaObs*betaKick)*
            Math.cos(phaseDifference-Math.PI*twiss.nu);

            observedState += kickFunction;
          }
          observedState /= 2.0*Math.sin(Math.PI*twiss.nu);
          orbitDisplacement[period][element][segment] = observedState;
        }
      }
    }
  }

  /**
   *   Method to print the orbit displacement and BPM positions during a magnet move.
   */

  public static void printOrbit(int focusPlane, BPMData bpmData, Twiss twiss,
                                MagnetData kicks, BoosterOrbit orbit) {

    // The factors of 1000 below scale the meter-based orbit and corrections to millimeters.
    PrintfFormat fmt = new PrintfFormat("% 3.3f");

    System.out.println("\n" + Period.PLANE_TEXT[focusPlane] +
                       " orbit move & final position at upstream & downstream ends of straight sections \n");
    System.out.println("PERIOD\t  DISP\t CORR\t INITIAL BPM\t FINAL BPM");
    System.out.println("====================================================");

    double finalPosition[][] = new double[Period.N_PERIOD_TYPES][Period.N_PERIODS];
    int bpmCount = 0;
    double initialAverage=0.0;
    double finalAverage=0.0;

    for (int period = 0; period < Period.N_PERIODS; period++) {
      for (int element = 0; element < Period.N_ELEMENTS; element++) {

        int periodType = -1;
        // Only the long straight (element 0) and the mid straight (element 4) carry BPMs. Other
        // elements keep -1 and are excluded by the test below.
        if (element == 0) periodType = Period.LONG;
        if (element == 4) periodType = Period.SHORT;

        int lastSegment = orbit.orbitDisplacement[period][element].length - 1;
        // Visits only the first and last segment. A step of zero would never end, so elements need
        // at least two segments.
        for (int segment = 0; segment <= lastSegment; segment += lastSegment) {

          double displacement = 1000.0*orbit.orbitDisplacement[period][element][segment];
          double zPosition    = twiss.zArray[period][element][segment];

          if (((segment == 0) || (segment == lastSegment)) &&
                ((element == 0) || (element == 4))) {

            double correction = 0.0;
            // Only the downstream end gets the correction and counts toward the averages; the
            // upstream line prints a correction of zero.
            if (segment == lastSegment) {
              correction = 1000.0*kicks.bpmCorrection[period][periodType];
              // Final position is the measured BPM value plus the computed move minus the BPM's
              // own move.
              finalPosition[periodType][period] = bpmData.bpmData[focusPlane][periodType][period] + displacement -
                    correction;

              initialAverage += bpmData.bpmData[focusPlane][periodType][period];
              finalAverage   += finalPosition[periodType][period];
              ++bpmCount;
            }

            System.out.println("  " + (period + 1) + Period.PERIOD_TYPE_NOTATION[periodType] + "\t" +
                               fmt.sprintf(displacement) + "\t" + fmt.sprintf(correction) +
                               "\t   " + fmt.sprintf(bpmData.bpmData[focusPlane][periodType][period]) +
                               "\t  " + fmt.sprintf(bpmData.bpmData[focusPlane][periodType][period] +
                                                    displacement - correction));
          }
        }
      }
    }
    System.out.println();
    // bpmCount is always 48, two BPMs per period.
    System.out.println("Averages (Initial, Final): " + fmt.sprintf((initialAverage/(double) bpmCount)) + "\t" +
                       fmt.sprintf(( finalAverage/(double) bpmCount)));

    System.out.println("\n");
  }
  /**
   * Reads fixed file names from the working directory and uses tune 6.75 for both planes.
   */
  public static void main(String[] args)
        throws IOException {

    BPMData bpm                = new BPMData("mar0999_orb");

    //  Get horizontal orbit and print
    int horizontalFocusPlane   = Period.HORIZONTAL;
    Twiss horizontalTwiss      = new Twiss(horizontalFocusPlane, 6.75);
    MagnetData horizontalKicks = new MagnetData(horizontalFocusPlane,"mar999");
    BoosterOrbit horizontalOrbit = new BoosterOrbit(horizontalTwiss, horizontalKicks);
    printOrbit(horizontalFocusPlane, bpm, horizontalTwiss, horizontalKicks,
               horizontalOrbit);

    //  Get vertical orbit and print
    int verticalFocusPlane     = Period.VERTICAL;
    Twiss verticalTwiss        = new Twiss(verticalFocusPlane, 6.75);
    MagnetData verticalKicks  = new MagnetData(verticalFocusPlane,"mar999");
    BoosterOrbit verticalOrbit = new BoosterOrbit(verticalTwiss, verticalKicks);
    printOrbit(verticalFocusPlane, bpm, verticalTwiss, verticalKicks,
               verticalOrbit);
  }
}
