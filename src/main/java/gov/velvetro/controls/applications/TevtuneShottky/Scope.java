package gov.velvetro.controls.applications.TevtuneShottky;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.tools.scopes.TDS3xxxScopeControl;

/**
 * Class that handles the VME controller connected to the gpib of the scope
 * In the constructor it opens the conenction and sets the address of the
 * scope and address of the controller
  */

public class Scope {
  TDS3xxxScopeControl myScope;
  public double[][] plotData1=null;
  public double[][] plotData2=null;
  public double[][] plotData3=null;
  public double[][] plotData4=null;
  String VMENode = "mcr02";
  int address  = 199;

  /**
   * Opens the scope at the VME node and address, recalls setup 1, sets a 10000-point record that
   * matches the tds3xxxSetupData length, then arms acquisition.
   */
  public Scope() {

    DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
    myScope = new TDS3xxxScopeControl(VMENode, address, user, false);
    myScope.tds3xxxSendScopeCommand("RECALL:SETUP 1");
    myScope.tds3xxxSendScopeCommand("HORizontal:RECORDlength 10000");
    myScope.tds3xxxSetupData(1,10000);
    myScope.tds3xxxArmAquire();

  }
  /**
   * 1 recalls setup 1 and 2 recalls setup 3; any other value sends nothing.
   */
  public void ReCallSetup(int whichOne){
    switch(whichOne) {
    case 1:
      myScope.tds3xxxSendScopeCommand("RECALL:SETUP 1");
      break;
    case 2:
      myScope.tds3xxxSendScopeCommand("RECALL:SETUP 3");
      break;
    }
    return;
  }

}
