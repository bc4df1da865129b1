/*
 * Delivers matrix results to a client under this destination's own name: send wraps each
 * MatrixData in a MessageData tagged with the name and passes it to the FsmDestinationInterface
 * supplied through setInterface. The row and column counts are only stored and reported; send does
 * not check them against the data. setInterface has to be called before the first send.
 */
package gov.velvetro.controls.applications.fsm.emulator.output;

import gov.velvetro.controls.applications.fsm.emulator.data.MessageData;
import gov.velvetro.controls.applications.fsm.interfaces.FsmDestinationInterface;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

public class FsmClientDestination extends FsmDestination {
  /**
   * Set only through setInterface and null until then, so a send before that call fails with a
   * NullPointerException.
   */
  private FsmDestinationInterface destinationInterface;
  private String name;
  private int nRows;
  private int nCols;
  
//-----------------------------------------------------------------------------------
  
  public FsmClientDestination (String name, int nRows, int nCols) {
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
  
  public void send (MatrixData md) throws Exception {
    try {
      // The name travels as the message tag, so renaming through setName changes how later
      // messages are labelled.
      destinationInterface.sendToClient(new MessageData(name, md));
    } 
    catch (Exception e) { 
      throw e; 
    } 
  }

//-----------------------------------------------------------------------------------

  public void setInterface (FsmDestinationInterface destinationInterface) {
    this.destinationInterface = destinationInterface;
  }
  
//-----------------------------------------------------------------------------------
  
  public String toString () {
    // A 1 x 1 shape gets no suffix; with 3 rows and 4 columns the suffix is " [3 x 4] " with a
    // trailing space, so name "pump" gives "Client PUMP [3 x 4] ".
    String matrix = (nRows * nCols) == 1 ? "" : " [" + nRows + " x " + nCols + "] ";
    return  "Client " + name.toUpperCase() + matrix;
  }
  
//-----------------------------------------------------------------------------------
  
  public String getDescription() { return "Client"; } 

}
