/*
 * Serves an internal variable by looking up its name in a map passed in through setMap. The stored
 * row and column counts are used only by the getters and toString.
 */
package gov.velvetro.controls.applications.fsm.emulator.input;

import gov.velvetro.controls.applications.fsm.interfaces.FsmSourceInterface;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.util.HashMap;

/**
 * FsmInternalSource
 */
public class FsmInternalSource extends FsmSource {
    
    private FsmSourceInterface sourceInterface;
    
	// standard interrogation
    private String     name;
    private int        nRows;
    private int        nCols;

    // internal variables
    private HashMap<String,MatrixData> internalMap;

    /**
     * FsmInternalSource
     */
    public FsmInternalSource(String in, int nR, int nC) {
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
	internalMap = m;
    }
    /**
     * @exception Exception
     * @returns MatrixData
     */
    @Override
    public MatrixData receive() throws Exception {
	try {
	    // Reads the shared map without any locking. A name that is not present gives null, and
	    // calling this before setMap throws NullPointerException, which is rethrown.
	    return internalMap.get(name);
	}
	catch (Exception e) {
	    throw e;
	}
    }

    public void setInterface(FsmSourceInterface fsi) {
	sourceInterface = fsi;
    }

    public String getDescription() {
	return "Variable";
    }
    public String toString() {
	// A variable named level with 2 rows and 3 columns prints as "LEVEL [2 x 3]"; a 1x1 one prints
	// as just "LEVEL".
	String res = nRows*nCols == 1 ? "" : " [" + nRows + " x " + nCols + "]";
	return name.toUpperCase() + res;
    }

}
