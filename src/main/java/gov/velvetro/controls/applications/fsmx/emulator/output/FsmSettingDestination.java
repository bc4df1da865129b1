/*
 * Sends a named matrix value as a setting through a DaeDestinationInterface and turns a non-zero
 * status into an exception. The interface must be set with setInterface before send is called.
 */
package gov.velvetro.controls.applications.fsmx.emulator.output;

import gov.velvetro.controls.applications.fsm.emulator.output.FsmDestination;
import gov.velvetro.controls.applications.fsm.interfaces.FsmDestinationInterface;
import gov.velvetro.controls.applications.fsmx.interfaces.DaeDestinationInterface;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

public class FsmSettingDestination extends FsmDestination {

    private DaeDestinationInterface destinationInterface;
    private String name;
    private int nRows;
    private int nCols;

    public FsmSettingDestination(String name, int nRows, int nCols) {
        this.name = name;
        this.nRows = nRows;
        this.nCols = nCols;
    }

	public String getName() {
		return(name);
	}

	public void setName(String name) {
		this.name = name;
	}

    public int getNrows() {
        return nRows;
    }

    public int getNcols() {
        return nCols;
    }

    public void setNrows(int row) {
        nRows = row;
    }

    public void setNcols(int col) {
        nCols = col;
    }

    /**
     * The status from sendSetting decides the result: 0 returns normally, and any other value,
     * e.g. 255, throws "Setting <name> : ff".
     */
    public void send(MatrixData data) throws Exception {
        try {
        int code = destinationInterface.sendSetting(name, data);
        if (code != 0) {
        	throw new Exception("Setting " + name + " : " + Integer.toHexString(code));
        }
        } catch (Exception e) {
        	throw e;
        }
    }

    public void setInterface(FsmDestinationInterface fdi) {
        // Any FsmDestinationInterface that is not a DaeDestinationInterface fails here with
        // ClassCastException.
        destinationInterface = (DaeDestinationInterface)fdi;
    }

    public String toString() {
      // A 1 x 1 shape prints only the upper-cased name, while 2 by 3 prints e.g. "NAME [2 x 3]".
      String shape = (nRows * nCols == 1) ? "" : " ["+nRows+" x "+nCols+"]";
      return(name.toUpperCase()+shape);
    }

    public String getDescription() {
        return "Setting";
    }
}
