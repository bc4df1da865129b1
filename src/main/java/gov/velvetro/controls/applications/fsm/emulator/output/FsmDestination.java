/*
 * Common contract for the places an FSM output writes its result to: each subclass keeps a
 * declared row and column shape, sends a MatrixData and reports a short description.
 */
package gov.velvetro.controls.applications.fsm.emulator.output;

import gov.velvetro.controls.applications.fsm.interfaces.FsmDestinationInterface;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.io.Serializable;

public abstract class FsmDestination implements Serializable {
	
  public abstract String getDescription();
	
  public abstract int getNrows();
  public abstract int getNcols();
  
  public abstract void setNrows(int nrows);
  public abstract void setNcols(int ncols);
  
  public abstract void send (MatrixData md) throws Exception;
  
  public abstract void setInterface (FsmDestinationInterface destinationInterface);

}
