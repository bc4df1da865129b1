/*
 * Holds a fixed matrix that receive returns unchanged on each call. setData parses a text form and
 * toString writes the same forms back, so a value shown to a user can be read in again.
 */
package gov.velvetro.controls.applications.fsm.emulator.input;

import gov.velvetro.controls.applications.fsm.interfaces.FsmSourceInterface;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

/**
 * FsmConstantSource
 */
public class FsmConstantSource extends FsmSource {
    
    private FsmSourceInterface sourceInterface;
    
	private MatrixData data;

    /**
     * FsmConstantSource
     */
    public FsmConstantSource(MatrixData d) {
    	data = d;
    }
    
	/**
	 * Accepts "2.5", "2.5[2 x 3]" (six entries of 2.5), "0x1F" (31 in one cell) or "Matrix[2 x 2]
	 * (1,2,3,4)". Any parse failure leaves a 1x1 matrix from buildMatrix(1, 1).
	 */
	public void setData(String in) {
		try {
			int[]    rc      = dim(in);
			double[] mtx     = new double[rc[0]*rc[1]];
			double   val     = 0.0;
			
			if (in.startsWith("Matrix"))
				val = 0.0;
			
			// if hex, make it a value
			else if (in.startsWith("0x"))
				val = Integer.parseInt(in.substring(2).trim(), 16);
			
			// convert to a double
			else
				val = Double.parseDouble(in.indexOf("[") < 0 ? in : in.substring(0, in.indexOf("[")));
			
			for (int i=0; i<mtx.length; i++)
				mtx[i] = val;
			// For the Matrix form the listed values replace the filled array, while the dimensions
			// still come from the bracket part.
			if (in.startsWith("Matrix")) {
				int s = in.indexOf("(") + 1;
				int e = in.indexOf(")");
				String[] values = in.substring(s, e).split(",");
				mtx = new double[values.length];
				for (int ii=0; ii<mtx.length; ii++)
					mtx[ii] = Double.parseDouble(values[ii].trim());
			}
			data = MatrixData.buildMatrix(rc[0], rc[1], mtx, 0, null);
		}
		catch (Exception e) {
			data = MatrixData.buildMatrix(1, 1);
		}
	}
	
	public int getNrows() {
		return data.nRows();
	}
	public int getNcols() {
		return data.nCols();
	}
    
	/**
	 * Size setters do nothing here, because the dimensions always come from the stored matrix.
	 */
	public void setNrows(int in) {
	}
	public void setNcols(int in) {
	}

	/**
	 * @exception Exception
	 * @return MatrixData
	 */
	@Override
	public MatrixData receive() throws Exception {
		try {
			return data;
		}
		catch (Exception e) {
			throw e;
		}
	}

    public void setInterface(FsmSourceInterface fsi) {
	sourceInterface = fsi;
    }

    public String getDescription() {
	return "Constant";
    }
    public String toString() {
		int  num = data.nRows() * data.nCols();
		String res = num == 1 ? "" : "[" + data.nRows() + " x " + data.nCols() + "]";
		boolean same = true;
		// Checks whether every element equals its neighbour. A uniform 2x2 of 4.0 prints as "4.0
		// [2 x 2]", and a mixed one prints as "Matrix[2 x 2] (1.0,2.0,3.0,4.0)".
		for (int i=1; same && i<num; i++)
			same = data.data()[i-1] == data.data()[i] ? true : false;
		if (num == 1 || same)
			return data.data()[0] + " " + res;
		else {
			String str = "Matrix" + res + " (";
			for (int i=0; i<num; i++) {
				str += i == (num - 1) ? "" + data.data()[i] : data.data()[i] + ",";
			}
			return str + ")";
		}
    }

    private int[] dim(String in) {
    	int[] rc = {1, 1};
    	
    	try {
    		// Reads the text between the first [ and ] and splits it on x, so "[2 x 3]" gives 2
    		// rows and 3 columns.
    		int[] bounds = {in.indexOf("["), in.indexOf("]")};
    		String[] parts = in.substring(bounds[0]+1, bounds[1]).trim().split("x");
    		rc[0] = Integer.parseInt(parts[0].trim());
    		rc[1] = Integer.parseInt(parts[1].trim());
    	}
    	catch (Exception e) {
    		// no valid dimensions given, keep what was parsed
    	}
    	
    	return rc;
    }

}
