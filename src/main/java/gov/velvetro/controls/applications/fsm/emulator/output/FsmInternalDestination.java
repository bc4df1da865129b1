/*
 * Stores matrix results as named variables in a map shared with other parts of the emulator
 * instead of sending them anywhere. setMap hands in the map, and each send writes the data under
 * this destination's name. The row and column counts are kept only for display. setMap must be
 * called before send.
 */
package gov.velvetro.controls.applications.fsm.emulator.output;

import gov.velvetro.controls.applications.fsm.interfaces.FsmDestinationInterface;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.util.HashMap;

public class FsmInternalDestination extends FsmDestination {
  private FsmDestinationInterface destinationInterface;
  private String name;
  private int nRows;
  private int nCols;
  /**
   * Held by reference, so writes here are visible to every holder of the same map; null until
   * setMap is called, and send fails with a NullPointerException before that.
   */
  private HashMap<String, MatrixData> internalMap;
  
//-----------------------------------------------------------------------------------
  
  public FsmInternalDestination (String name, int nRows, int nCols) {
    this.name = name;
    this.nRows = nRows;
    this.nCols = nCols;
  }
  
//-----------------------------------------------------------------------------------

  public String getName () {
    return name;
  }
  
//-----------------------------------------------------------------------------------
  
  public void setName (String name) {
    this.name = name;
  }
    
//-----------------------------------------------------------------------------------
  
  public int getNrows () {
    return nRows;
  }
  
//-----------------------------------------------------------------------------------

  public int getNcols () {
    return nCols;
  }
  
//-----------------------------------------------------------------------------------
  
  public void setNrows (int nRows) {
    this.nRows = nRows;
  }
  
//-----------------------------------------------------------------------------------

  public void setNcols (int nCols) {
    this.nCols = nCols;
  }
  
//-----------------------------------------------------------------------------------
  
  public void setMap (HashMap<String, MatrixData> internalMap) {
    this.internalMap = internalMap;
  }
  
//-----------------------------------------------------------------------------------
  
  public void send (MatrixData md) throws Exception {
    try {
      // A later send, or another destination with the same name, overwrites the earlier value;
      // renaming through setName after values were stored leaves the old key in the map.
      internalMap.put(name, md);
    } 
    catch (Exception e) { throw e; }
  }

//-----------------------------------------------------------------------------------

  public void setInterface (FsmDestinationInterface destinationInterface) {
    this.destinationInterface = destinationInterface;
  }
  
//-----------------------------------------------------------------------------------
  
  public String toString () {
    // For name "level" with 2 rows and 1 column this gives "LEVEL [2 x 1]", while a 1 x 1 variable
    // shows just "LEVEL".
    String matrix = (nRows * nCols) == 1 ? "" : " [" + nRows + " x " + nCols + "]";
    return  name.toUpperCase() + matrix;
  }
  
//-----------------------------------------------------------------------------------
  
  public String getDescription() { return "Variable"; } 

}
