/*
 * Serves a status value by looking up its name in a map set through setMap. The row and column
 * counts are used only by the getters and toString.
 */
package gov.velvetro.controls.applications.fsm.emulator.input;

import gov.velvetro.controls.applications.fsm.interfaces.FsmSourceInterface;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.util.HashMap;

/**
 * FsmStatusSource
 */
public class FsmStatusSource extends FsmSource {
    
    private FsmSourceInterface sourceInterface;
    
	// standard interrogation
    private String     name;
    private int        nRows;
    private int        nCols;

    // statuses
    private HashMap<String,MatrixData> statusMap;

    /**
     * FsmStatusSource
     */
    public FsmStatusSource(String in, int nR, int nC) {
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
	statusMap = m;
    }
    /**
     * @exception Exception
     * @return MatrixData
     */
    @Override
    public MatrixData receive() throws Exception {
	try {
	    // No lock is taken on the map. An unknown name gives null, and an unset map throws
	    // NullPointerException, which is rethrown.
	    return statusMap.get(name);
	}
	catch (Exception e) {
	    throw e;
	}
    }

    public void setInterface(FsmSourceInterface fsi) {
	sourceInterface = fsi;
    }

    public String getDescription() {
	return "Status";
    }
    public String toString() {
	// Unlike the other sources, a 1x1 status still ends with a space, as in "Status VALVE ", while
	// 2 by 3 gives "Status VALVE [2 x 3] ".
	String res = nRows*nCols == 1 ? " " : " [" + nRows + " x " + nCols + "] ";
	return "Status " + name.toUpperCase() + res;
    }

}
