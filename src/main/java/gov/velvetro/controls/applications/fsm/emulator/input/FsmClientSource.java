/*
 * Serves a matrix stored under its name in a shared client map that the caller supplies through
 * setMap. The row and column counts are used only by the getters and toString.
 */
package gov.velvetro.controls.applications.fsm.emulator.input;

import gov.velvetro.controls.applications.fsm.interfaces.FsmSourceInterface;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.util.HashMap;

/**
 * FsmClientSource
 */
public class FsmClientSource extends FsmSource {
    
    private FsmSourceInterface sourceInterface;
    
	// standard interrogation
    private String     name;
    private int        nRows;
    private int        nCols;

    // clients
    protected HashMap<String,MatrixData> clientMap;

    /**
     * FsmClientSource
     */
    public FsmClientSource(String in, int nR, int nC) {
	this.name   = in;
	nRows       = nR;
	nCols       = nC;
    }
    
    public String getName() {
	return name;
    }
    public void setName(String s) {
	name = s;
    }
    
    public int getNrows() {
	return nRows;
    }
    public int getNcols() {
	return nCols;
    }
    
    public void setNrows(int in) {
	nRows = in;
    }
    public void setNcols(int in) {
	nCols = in;
    }
    
    public void setMap(HashMap<String,MatrixData> m) {
	clientMap = m;
    }
    /**
     * @exception Exception
     * @returns MatrixData
     */
    @Override
    public MatrixData receive() throws Exception {
	try {
	    // Locks on the map object itself, so writers that lock the same map cannot change it
	    // mid-read. A missing name gives null, and the map must be set before the first call.
	    synchronized (clientMap) {
		return clientMap.get(name);
	    }
	}
	catch (Exception e) {
	    throw e;
	}
    }

    public void setInterface(FsmSourceInterface fsi) {
	sourceInterface = fsi;
    }

    public String getDescription() {
	return "Client";
    }
    public String toString() {
	// A 1x1 source named pump prints as "Client PUMP"; a 2 by 3 one prints as "Client PUMP [2 x 3]
	// ".
	String res = nRows*nCols == 1 ? "" : " [" + nRows + " x " + nCols + "] ";
	return "Client " + name.toUpperCase() + res;
    }

}
