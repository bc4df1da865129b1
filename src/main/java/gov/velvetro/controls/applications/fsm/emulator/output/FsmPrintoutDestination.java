/*
 * Sends matrix results to a client as printout messages and formats matrix data as text. send
 * ignores the destination name and always tags the MessageData with "Printout", so every printout
 * destination shares the same label. prettyPrint is static and works on any MatrixData without an
 * instance.
 */
package gov.velvetro.controls.applications.fsm.emulator.output;

import gov.velvetro.controls.applications.fsm.emulator.data.MessageData;
import gov.velvetro.controls.applications.fsm.interfaces.FsmDestinationInterface;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;
import gov.velvetro.controls.tools.expressionsplus.data.StringData;

public class FsmPrintoutDestination extends FsmDestination {
  /**
   * Null until setInterface is called; send needs it set first.
   */
  private FsmDestinationInterface destinationInterface;
  private String name;
  private int nRows;
  private int nCols;
 
//-----------------------------------------------------------------------------------
  
  public FsmPrintoutDestination (String name, int nRows, int nCols) {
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
      destinationInterface.sendToClient(new MessageData("Printout", md));
    } 
    catch (Exception e) { throw e; }
  }

//-----------------------------------------------------------------------------------

  public void setInterface (FsmDestinationInterface destinationInterface) {
    this.destinationInterface = destinationInterface;
  }
  
//-----------------------------------------------------------------------------------
  
  public String toString () {
    // Shape 1 x 1 prints just "Printout", while shape 4 x 2 prints "Printout [4 x 2]".
    String matrix = (nRows * nCols) == 1 ? "" : " [" + nRows + " x " + nCols + "]";
    return  "Printout" + matrix;
  }
  
//-----------------------------------------------------------------------------------
  
  public String getDescription() { return "Printout"; } 
  
//-----------------------------------------------------------------------------------

  public static String prettyPrint (MatrixData data) {
    StringBuilder text = new StringBuilder();
    if (data instanceof StringData) {
      text.append(((StringData)data).toString());
    } 
    else if (data.data().length == 1) {
      if (data.errorCode() == 0) {
        text.append(data.data()[0]);
      } 
      else {
        text.append(data.data()[0]);
        text.append(" : ");
        text.append(Integer.toHexString(data.errorCode()));
      }
    }
    else {
      // Data with no elements also lands here and prints only the header.
      text.append(data.getTime());
      text.append(" Matrix [");
      text.append(data.nRows());
      text.append("x");
      text.append(data.nCols());
      text.append("] : ");
      text.append(Integer.toHexString(data.errorCode()));
      text.append("\n");
      for (int row = 0; row < data.nRows(); row++) {
        for (int col = 0; col < data.nCols(); col++) {
          text.append("\t");
          // Values are laid out row by row, so in a 2 x 3 matrix row 1, column 2 reads index 1 * 3
          // + 2 = 5.
          text.append(data.data()[row * data.nCols() + col]);
        }
        text.append("\n");
      }
    }
    return text.toString();
  }
  
}
