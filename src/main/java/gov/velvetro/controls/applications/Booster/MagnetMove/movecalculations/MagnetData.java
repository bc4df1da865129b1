/*
 * Turns magnet moves, read from a six-column move file or from the editor's move table, into
 * per-magnet displacement and roll totals, BPM corrections and a list of per-segment kick angles.
 * Both constructors zero the totals and add each move into them by the same rules. They then call
 * evalKick, which reads the totals and the Period element layout to fill the parallel kick arrays.
 * The fields move, period, magnet, end, correction and mode hold the current move and are
 * overwritten for each one.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove.movecalculations;

import gov.velvetro.controls.applications.Booster.MagnetMove.moveeditor.MagnetMoveEditor;
import gov.velvetro.controls.applications.Booster.MagnetMove.moveeditor.MoveTablePane;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Iterator;
import java.util.Vector;

/**
 *  Class for evaluating the magnitude and location of "kick" events
 *  added to each period as the result of magnet moves (either
 *  horizontal, vertical, or rolls).  The constructors read the moves from
 *  a move configuration file or from the editor's move data and store the
 *  displacement of magnets in each period due to magnet moves.  The
 *  kicks are then converted to the angular deflection of the beam from the
 *  unperturbed orbit.
 */

public class MagnetData {

  /**
   * Each moved magnet takes one entry per segment, which is 13 for the magnets Period builds, so
   * 46 magnets fit fully in 598 entries.
   */
  static final int MAX_KICK_ENTRIES = 600;

  private StreamTokenizer  tokenStream;

  private int     move;
  private int     period;
  private int     magnet;
  private int     end;
  private int     mode;
  private double  correction;

  private static final double scaleMMtoMeters = 1.0/1000.0;
  private static final double ratioDtoF = 0.8508438413361169;

  /**
   * kickPeriod, kickElement, kickSegment and kickAngle are parallel arrays; only the first
   * kickEntries slots are valid, and BoosterOrbit sums over exactly those.
   */
  public int     kickEntries;
  public int[]   kickPeriod;
  public int[]   kickElement;
  public int[]   kickSegment;
  public double[] kickAngle;

  /**
   * Values are in meters, indexed [period][LONG or SHORT]; BoosterOrbit subtracts them from the
   * final BPM position.
   */
  public double[][] bpmCorrection;
  /**
   * Both arrays are indexed [period][magnet] from 0 and summed in meters over every move that
   * touches a magnet.
   */
  public double[][] magnetDisplacement;
  public double[][] magnetRoll;

  public MagnetData(int focusPlane, String mmFile)
        throws IOException {

    // Maps each magnet to its girder partner: 0 with 1 and 2 with 3, counting from 0.
    int[] oppositeMagnet = {1, 0, 3, 2};
    Period booster       = new Period(focusPlane);

    magnetDisplacement   = new double[Period.N_PERIODS][Period.N_MAGNETS];
    magnetRoll           = new double[Period.N_PERIODS][Period.N_MAGNETS];
    bpmCorrection        = new double[Period.N_PERIODS][Period.N_PERIOD_TYPES];

    // Initialize matrices

    for (int p = 0; p < Period.N_PERIODS; p++) {
      for (int m = 0; m < Period.N_MAGNETS; m++) {
        magnetDisplacement[p][m] = 0.0;
        magnetRoll[p][m]         = 0.0;
      }
    }

    for (int p = 0; p < Period.N_PERIODS; p++) {
      for (int pt = 0; pt < Period.N_PERIOD_TYPES; pt++) {
        bpmCorrection[p][pt] = 0.0;
      }
    }

    // Set up the move configuration file to be parsed by token

    FileReader configuration = new FileReader(mmFile);
    tokenStream = new StreamTokenizer(new BufferedReader(configuration));
    tokenStream.eolIsSignificant(true);
    tokenStream.commentChar('C');
    tokenStream.commentChar('c');

    mode      = 0;
    end       = 0;
    magnet    = 0;
    period    = 0;
    move      = 0;
    correction = 0.0;

    // Each line gives move, period, magnet, end, correction and mode. Period and magnet count from
    // 1, so a 0 or too-large value throws ArrayIndexOutOfBoundsException.
    while (parseLine() != -1) {
      // Calculate corresponding BPM corrections

      if (mode <= 2) {
        // Only modes up to 2 shift a BPM. End 1 of magnet 1 feeds the long-straight correction,
        // and end 1 of magnet 3 feeds the short one.
        if ((magnet == 1) && (end == 1))
          bpmCorrection[period-1][Period.LONG] += scaleMMtoMeters*correction;
        if ((magnet == 3) && (end == 1))
          bpmCorrection[period-1][Period.SHORT] += scaleMMtoMeters*correction;
      }

      // Evaluate effective correction of magnet pair
      switch (mode) {

        case 1:   // Horizontal moves
          // A horizontal move counts half its millimetre value as displacement of that magnet.
          magnetDisplacement[period-1][magnet-1] +=
          scaleMMtoMeters*correction/2.0;
          break;

        case 2:   // Vertical moves
          double magnetHalf = booster.magnetLength/2.0;
          double girderHalf = booster.girderLength;
          // A vertical move is split across the girder by lever arm. With magnetHalf 1.457255 and
          // girderHalf 6.30098 (two magnets plus the short straight), a 1 mm move gives the moved
          // magnet 0.000769 m and its partner 0.000231 m, which sum to the whole move.
          double effective = correction*((girderHalf-magnetHalf)/girderHalf)*scaleMMtoMeters;
          magnetDisplacement[period-1][magnet-1] += effective;
          magnetDisplacement[period-1][oppositeMagnet[magnet-1]] +=
          correction*(magnetHalf/girderHalf)*scaleMMtoMeters;

          break;

        case 3:   // Roll moves
          magnetRoll[period-1][magnet-1] += scaleMMtoMeters*correction;
          break;
      }
    }

    // Close configuration file
    configuration.close();
    // This call must follow the parse loop, because evalKick reads the totals built above.
    evalKick(booster);
  }

  public MagnetData(int plane, MagnetMoveEditor editor){

    int[]       oppositeMagnet   = {1, 0, 3, 2};
    Vector      vector           = new Vector();

    // Get the MoveTableModel to look up the pick lists

    MoveTablePane.MoveTableModel moveTableModel = ((MoveTablePane) MagnetMoveEditor.frame.getContentPaneComponent("MoveTablePane")).getMoveTableModel();
    Period booster       = new Period(plane);

    magnetDisplacement   = new double[Period.N_PERIODS][Period.N_MAGNETS];
    magnetRoll           = new double[Period.N_PERIODS][Period.N_MAGNETS];
    bpmCorrection        = new double[Period.N_PERIODS][Period.N_PERIOD_TYPES];

    // Initialize matrices

    for (int p = 0; p < Period.N_PERIODS; p++) {
      for (int m = 0; m < Period.N_MAGNETS; m++) {
        magnetDisplacement[p][m] = 0.0;
        magnetRoll[p][m]         = 0.0;
      }
    }

    for (int p = 0; p < Period.N_PERIODS; p++) {
      for (int pt = 0; pt < Period.N_PERIOD_TYPES; pt++) {
        bpmCorrection[p][pt] = 0.0;
      }
    }


    // get move data

    vector = MagnetMoveEditor.frame.getMagnetMoveDataSet().getMoveDataArray(plane);
    Iterator i = vector.iterator();

    while (i.hasNext()) {
      Vector row = (Vector) i.next();
      period     = Integer.parseInt(row.elementAt(0).toString());
      magnet     = Integer.parseInt(row.elementAt(1).toString());
      // Adding one to the column lookups lets the rules below, written for end 1 and modes 1 to 3,
      // serve both sources.
      end        = moveTableModel.getMoveTableColumnEntry(4, row.elementAt(2).toString()) + 1;
      correction = Double.parseDouble(row.elementAt(3).toString());
      mode       = moveTableModel.getMoveTableColumnEntry(6, row.elementAt(4).toString()) + 1;

      // Calculate corresponding BPM corrections

      if (mode <= 2) {
        if ((magnet == 1) && (end == 1))
          bpmCorrection[period-1][Period.LONG] += scaleMMtoMeters*correction;
        if ((magnet == 3) && (end == 1))
          bpmCorrection[period-1][Period.SHORT] += scaleMMtoMeters*correction;
      }

      // Evaluate effective correction of magnet pair
      switch (mode) {

        case 1:   // Horizontal moves
          magnetDisplacement[period-1][magnet-1] +=
          scaleMMtoMeters*correction/2.0;
          break;

        case 2:   // Vertical moves
          double magnetHalf = booster.magnetLength/2.0;
          double girderHalf = booster.girderLength;
          double effective = correction*((girderHalf-magnetHalf)/girderHalf)*scaleMMtoMeters;
          magnetDisplacement[period-1][magnet-1] += effective;
          magnetDisplacement[period-1][oppositeMagnet[magnet-1]] +=
          correction*(magnetHalf/girderHalf)*scaleMMtoMeters;

          break;

        case 3:   // Roll moves
          magnetRoll[period-1][magnet-1] += scaleMMtoMeters*correction;
          break;
      }
    }
    evalKick(booster);
  }


  /**
   * Adds one kick per segment for each magnet whose displacement or roll is nonzero, placed at
   * element 2*m+1, so magnets 0 to 3 sit at elements 1, 3, 5 and 7 of Period.
   */
  private void evalKick(Period booster) {

    int[] rollFactor     = {0, 1, 1, 0};
    double[] polarity    = {1.0, -1.0};
    double[] thetaFactor = new double[2];
    thetaFactor[0]       = 0.07072433177565035;

    thetaFactor[1]       = thetaFactor[0]*ratioDtoF;

    // initialize arrays

    kickPeriod  = new int[MAX_KICK_ENTRIES];
    kickElement = new int[MAX_KICK_ENTRIES];
    kickSegment = new int[MAX_KICK_ENTRIES];
    kickAngle   = new double[MAX_KICK_ENTRIES];

    kickEntries = 0;

    for (int p = 0; p < Period.N_PERIODS; p++) {
      for (int m = 0; m < Period.N_MAGNETS; m++) {

        if ((magnetDisplacement[p][m] == 0.0) &&
              (magnetRoll[p][m] == 0.0)) {
          continue;

        } else {
          int element      = 2*m + 1;
          int maxSegment   = booster.elements[element].numberSegments;
          double segLength = booster.elements[element].segmentLength;
          // q was stored on the Element when its constructor built the transport matrices, so it
          // reflects that element's k and rho.
          double q         = booster.elements[element].q;
          int magneType    = booster.elements[element].opticsType;
          // Indexing polarity by the low bit of the type gives +1 for H_FOCUS and V_DFOCUS and -1
          // for H_DFOCUS and V_FOCUS. After the inversion below, kick1 equals
          // displacement*polarity*segLength*q*q.
          double norm      = polarity[magneType & 1]*segLength*q*q;
          norm             = 1.0/norm;

          for (int segment = 0; segment < maxSegment; segment++) {
            if (kickEntries < MAX_KICK_ENTRIES) {
              double kick1 = magnetDisplacement[p][m]/norm;
              // rollFactor picks thetaFactor[0] for H_FOCUS and V_FOCUS and the ratioDtoF-scaled
              // thetaFactor[1] for the two defocusing types. The roll kick is shared evenly over
              // the segments, while kick1 is already per segment through segLength.
              double kick2 = magnetRoll[p][m]*thetaFactor[rollFactor[magneType]]/maxSegment;

              kickPeriod[kickEntries]   = p;
              kickElement[kickEntries]  = element;
              kickSegment[kickEntries]  = segment;
              kickAngle[kickEntries]    = kick1 + kick2;
              kickEntries +=1;

            } else {
              // The break leaves only this magnet's segment loop, so each later moved magnet
              // prints the message again and adds nothing.
              System.out.println("Maximum kick entries exceeded!");
              break;
            }
          }
        }
      }
    }
  }


  /**
   * Collects up to six numeric tokens from the next non-empty line into the move fields, ignoring
   * extra tokens and leaving missing columns at 0. It returns TT_EOF (-1) only when end of file
   * comes before any token.
   */
  private int parseLine()
        throws IOException {

    double[] tokenValue = new double[6];
    int degreeOfFreedom = 0;
    while (degreeOfFreedom == 0) {
      while (tokenStream.nextToken() != StreamTokenizer.TT_EOL) {

        if (tokenStream.ttype == StreamTokenizer.TT_EOF) {
          if (degreeOfFreedom == 0)
            return tokenStream.ttype;
          break;

        } else {
          if (degreeOfFreedom < 6) {
            tokenValue[degreeOfFreedom++] = tokenStream.nval;
          }
        }
      }
    }
    move       = (int) tokenValue[0];
    period     = (int) tokenValue[1];
    magnet     = (int) tokenValue[2];
    end        = (int) tokenValue[3];
    correction = tokenValue[4];
    mode       = (int) tokenValue[5];

    return StreamTokenizer.TT_EOL;
  }
}
