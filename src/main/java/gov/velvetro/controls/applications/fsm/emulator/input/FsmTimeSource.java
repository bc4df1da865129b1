/*
 * Reports the current wall-clock time in milliseconds as a matrix of the configured size, with
 * every element holding the same reading.
 */
package gov.velvetro.controls.applications.fsm.emulator.input;

import gov.velvetro.controls.applications.fsm.interfaces.FsmSourceInterface;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

/**
 * FsmTimeSource
 */
public class FsmTimeSource extends FsmSource {
    
    private FsmSourceInterface sourceInterface;
    
	// standard interrogation
    private int        nRows;
    private int        nCols;

    /**
     * FsmTimeSource
     */
    public FsmTimeSource(int nR, int nC) {
	nRows       = nR;
	nCols       = nC;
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
     * @exception Exception
     * @return MatrixData
     */
    @Override
    public MatrixData receive() throws Exception {
	try {
		// The clock is read once per call, so all elements match; for a 2x1 source at 1000 ms the
		// result is [1000.0, 1000.0]. Millisecond values fit a double exactly, well within its
		// 53-bit mantissa.
		long   millis = System.currentTimeMillis();
		double[] data = new double[nRows*nCols];
		
		for (int i=0; i<data.length; i++)
			data[i] = millis;
		
		return MatrixData.buildMatrix(nRows, nCols, data, 0, null);
	}
	catch (Exception e) {
	    throw e;
	}
    }

    public void setInterface(FsmSourceInterface fsi) {
	sourceInterface = fsi;
    }

    public String getDescription() {
	return "Time";
    }
    public String toString() {
	// Prints "Time" for a 1x1 source and "Time [2 x 3]" for a 2 by 3 one.
	String res = nRows*nCols == 1 ? "" : " [" + nRows + " x " + nCols + "]";
	return "Time" + res;
    }

}
