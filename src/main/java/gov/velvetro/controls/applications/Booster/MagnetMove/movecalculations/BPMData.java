/*
 * Loads BPM readings into a [plane][LONG or SHORT][period] table, either from a text file holding
 * one value per line or from the editor's data set, and flags whether loading finished.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove.movecalculations;

import gov.velvetro.controls.applications.Booster.MagnetMove.moveeditor.MagnetMoveEditor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Vector;

/**
 *  Class for storing BPM orbit data taken by the BPM orbit acquisition
 *  system (BOS).  Actual data is pulled from a BOS configuration file
 *  and stored in a three dimensional array.
 */
public class BPMData {

  private StreamTokenizer tokenStream;
  private double bpmValue;

  public double[][][] bpmData = new double[2][2][Period.N_PERIODS];
  public boolean bpmDataExists;

  public BPMData(String orbitFile)
        throws IOException {

    FileReader configuration = new FileReader(orbitFile);
    tokenStream = new StreamTokenizer(new BufferedReader(configuration));
    tokenStream.eolIsSignificant(true);
    // Either letter starts a comment that runs to end of line, so comment-only lines yield no
    // tokens and parseLine skips them.
    tokenStream.commentChar('C');
    tokenStream.commentChar('c');

    bpmValue = 0.0;
    bpmDataExists = false;

    for (int plane = 0; plane<2; plane++) {
      for (int type = 0; type < 2; type++) {
        // At end of file parseLine returns -1 (TT_EOF); the slots not yet reached keep 0.0, and
        // bpmDataExists is still set below.
        for (int period = 0; (period < Period.N_PERIODS) && (parseLine() != -1); period++) {
          bpmData[plane][type][period] = bpmValue;
        }
      }
    }
    configuration.close();

    bpmDataExists = true;
  }

  public BPMData(MagnetMoveEditor editor) {

    Vector bpmVector = new Vector();
    bpmData          = new double[2][2][Period.N_PERIODS];
    bpmDataExists    = false;

    for (int plane = 0; plane < 2; plane++) {
      bpmVector = MagnetMoveEditor.frame.getMagnetMoveDataSet().getBPMDataArray(plane);

      // An empty list for either plane returns with bpmDataExists false, which can happen after
      // plane 0 was already filled.
      if (bpmVector.isEmpty()){
        return;
      }

      for (int period=0; period < Period.N_PERIODS; period++) {
        for (int type = 0; type < 2; type++) {
          // Each list holds period-major pairs: period 3 with SHORT (type 1) reads index 3*2+1 =
          // 7.
          bpmValue = Double.parseDouble(bpmVector.elementAt(period*2+type).toString());
          bpmData[plane][type][period] = bpmValue;

        }
      }
    }
    bpmDataExists = true;
  }

  /**
   * Advances to the next line that holds a token, stores that line's first token in bpmValue and
   * returns TT_EOL; it returns TT_EOF only when end of file comes before any token.
   */
  private int parseLine()
        throws IOException {

    int numTokens = 0;

    while (numTokens == 0) {
      while (tokenStream.nextToken() != StreamTokenizer.TT_EOL) {

        if (tokenStream.ttype == StreamTokenizer.TT_EOF) {
          if (numTokens == 0)
            return tokenStream.ttype;
          break;

        } else {
          if (++numTokens == 1) {
            bpmValue = tokenStream.nval;
          }
        }
      }
    }
    return StreamTokenizer.TT_EOL;
  }
}
