package gov.velvetro.controls.applications.fsm.emulator.input;

import gov.velvetro.controls.applications.fsm.emulator.FsmBase;
import gov.velvetro.controls.applications.fsm.interfaces.FsmSourceInterface;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

/**
 * An input that reads its data from an FsmSource.
 */
public class FsmInput extends FsmBase {
    
    // the source
    private FsmSource source;

    /**
     * FsmInput
     * <p>
     * construct the input on top of the given source
     */
    public FsmInput(FsmSource fs) {
	super();
	source = fs;
    }


    public FsmSource getSource() {
	return source;
    }
    public void setSource(FsmSource s) {
	source = s;
    }
    
    public void setInterface(FsmSourceInterface fsi) {
	// source must be set before this call.
	source.setInterface(fsi);
    }

    /**
     * @exception Exception
     * @returns MatrixData
     */
    public MatrixData execute() throws Exception {
	// A failing receive is not thrown. It becomes a zero-filled matrix of the source's size with
	// error code -1 and the message as error text.
	try {
	    return source.receive();
	}
	catch (Exception e) {
	    String s = this.getClass().getName() + " reporting exception " + e.getMessage();
	    int    nR = source.getNrows();
	    int    nC = source.getNcols();
	    MatrixData data = MatrixData.buildMatrix(nR, nC, new double[nR*nC], -1, null);
	    data.setErrorText(s);
	    return data;
	}
    }

    public String toString() {
	return source.toString();
    }
}
