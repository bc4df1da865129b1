/*
 * Ties one function to one destination: execute runs the FsmFunction and forwards a successful
 * result to the FsmDestination. When a status name and map are both set, it also records the
 * outcome in that map under the status name. setInterface passes straight through to the current
 * destination, so it must be called again after setDestination replaces it.
 */
package gov.velvetro.controls.applications.fsm.emulator.output;

import gov.velvetro.controls.applications.fsm.emulator.FsmBase;
import gov.velvetro.controls.applications.fsm.emulator.function.FsmFunction;
import gov.velvetro.controls.applications.fsm.interfaces.FsmDestinationInterface;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.util.HashMap;

public class FsmOutput extends FsmBase { 
  private FsmDestination destination;
  private String statusName = "";
  private HashMap<String, MatrixData> statusMap;
  /**
   * Starts as a fresh FsmFunction, so execute has something to run before setFunction is called.
   */
  private FsmFunction function = new FsmFunction();
  
//-----------------------------------------------------------------------------------
  
  public FsmOutput (FsmDestination destination) {
    this.destination = destination;
  }
 
//-----------------------------------------------------------------------------------
 
  public FsmDestination getDestination () {
    return destination;
  }
  
//-----------------------------------------------------------------------------------
  
  public void setDestination (FsmDestination destination) {
    this.destination = destination;
  }
  
//-----------------------------------------------------------------------------------
  
  public FsmFunction getFunction () {
    return function;
  }
  
//-----------------------------------------------------------------------------------
  
  public void setFunction (FsmFunction function) {
    this.function = function;
  }
  
//-----------------------------------------------------------------------------------
  
  public void setInterface (FsmDestinationInterface fdi) {
    this.destination.setInterface(fdi);
  }
  
//-----------------------------------------------------------------------------------
  
  public void setStatusName (String statusName) {
    this.statusName = statusName;
  }
  
//-----------------------------------------------------------------------------------
    
  public void setMap (HashMap<String, MatrixData> statusMap) {
    this.statusMap = statusMap;
  }
  
//-----------------------------------------------------------------------------------
    
  public MatrixData execute () throws Exception {
    try {
      MatrixData md = function.execute();
      // Only error code 0 is sent; a failed result is still returned and recorded in the status
      // map, but it never reaches the destination.
      if (md.errorCode() == 0) destination.send(md);
      if (!"".equals(statusName) && (statusMap != null)) 
          statusMap.put(statusName, MatrixData.buildError(md.errorCode(), md.errorText()));
      return md;
    } 
    catch (Exception e) { 
      // Any exception, including one thrown by the destination during send, becomes an error
      // result with code -1, so callers of execute never see it.
      MatrixData md = MatrixData.buildError(-1, getClass().getName() + " reporting exception " + e);
      if (!"".equals(statusName) && (statusMap != null)) statusMap.put(statusName, md);
      return md; 
    }
  }
  
//-----------------------------------------------------------------------------------

  public String toString () {
    return destination.toString();
  }
  
}
