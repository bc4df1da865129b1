/*
 * Serves a reading from a map keyed by an id, which setMap stores along with the map, and shapes
 * it to this source's row and column counts. The name only labels the source in toString and its
 * accessors.
 */
package gov.velvetro.controls.applications.fsm.emulator.input;

import gov.velvetro.controls.applications.fsm.interfaces.FsmSourceInterface;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.util.HashMap;

/**
 * FsmReadingSource
 */
public class FsmReadingSource extends FsmSource {
    
    private FsmSourceInterface sourceInterface;
    
	// standard interrogation
    private String     id;
    private String     name;
    private int        nRows;
    private int        nCols;

    // readings
    private HashMap<String,MatrixData> dataMap;
    

    /**
     * FsmReadingSource
     */
    public FsmReadingSource(String in, int nR, int nC) {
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
    
    /**
     * Id and map are set together because receive looks up by id, not by name.
     */
    public void setMap(String in, HashMap<String,MatrixData> m) {
    	id      = in;
    	dataMap = m;
    }
    
    /**
     * @exception Exception
     * @return MatrixData
     */
    @Override
    public MatrixData receive() throws Exception {
	try {
		// Builds a fresh matrix of the declared size from the map entry on each call. A missing id
		// passes null to buildMatrix, and an unset map throws, which is rethrown.
		return MatrixData.buildMatrix(nRows, nCols, dataMap.get(id));
	}
	catch (Exception e) {
	    throw e;
	}
    }

    public void setInterface(FsmSourceInterface fsi) {
	sourceInterface = fsi;
    }

    public String getDescription() {
	return "Reading";
    }
    public String toString() {
	String res = nRows*nCols == 1 ? "" : " [" + nRows + " x " + nCols + "]";
	return name.toUpperCase() + res;
    }

}
