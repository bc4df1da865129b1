/*
 * Holds the numeric codes for when a condition applies, how several condition results combine, and
 * how values compare, plus display labels in the same order as each code set, which starts at 1.
 * The first compare checks matrices from FsmCondition element by element. The second folds in one
 * condition result at a time for FsmMultipleConditions, using a one-element array to say whether
 * more results are still needed.
 */
package gov.velvetro.controls.applications.fsm.emulator.condition;

import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.util.List;

public class CompareData {
    public static final int    WHEN_ENTERING_STATE = 1;
    public static final int    WHEN_WITHIN_STATE   = 2;
    public static final int    WHEN_EXITING_STATE  = 3;
    
    public static final int    OPERATIONS_IS_TRUE    = 1;
    public static final int    OPERATIONS_IS_ANDED   = 2;
    public static final int    OPERATIONS_IS_ORED    = 3;
    public static final int    OPERATIONS_IS_NANDED  = 4;
    public static final int    OPERATIONS_IS_NORED   = 5;
    
    public static final int    OPERATION_IS_EQUAL        = 1;
    public static final int    OPERATION_IS_LESSTHAN     = 2;
    public static final int    OPERATION_IS_MORETHAN     = 3;
    public static final int    OPERATION_IS_LESSOREQUAL  = 4;
    public static final int    OPERATION_IS_MOREOREQUAL  = 5;
    public static final int    OPERATION_IS_NOTEQUAL     = 6;
    
    public static final String[] WHEN = {
	"On Entering State",
	"Within State",
	"On Exiting State"
    };

        public static final String[] OPERATIONS = {
	"True",
	"Anded",
	"Ored",
	"Nanded",
	"Nored"
    };

    public static final String[] OPERATION = {
	"==",
	"<",
	">",
	"<=",
	">=",
	"!=",
    };

    public CompareData() {
	super();
    }

    /**
     * compare the inputs element by element with the given operation,
     * each input against the next one
     */
    public static boolean compare(int op, List<MatrixData> in) { 

	// Starts true, so an empty list, a single input or an unknown op code all return true.
	boolean  ok     = true;
	int      nr     = -1;

	/*
	 * validate
	 */
	for (MatrixData mat : in) {
	    // The first matrix only sets the expected length. Each later one must have that same
	    // length and error code 0, or ok turns false and no element is compared.
	    ok = (nr == -1) ? ok : (nr == mat.data().length && 0 == mat.errorCode() && ok);
	    nr = mat.data().length;
	}
		 
	/*
	 * perform necessary operation
	 */
	for (int ir=0; ir<nr && ok; ir++) {
	    // Inputs are chained pairwise. With LESSTHAN and inputs [1,2], [3,4], [5,6], row 0 checks
	    // 1<3 and 3<5, and row 1 checks 2<4 and 4<6. The first false stops both loops.
	    for (int i=0; i<in.size()-1 && ok; i++) {
		switch (op) {
		case OPERATION_IS_EQUAL:
		    ok = in.get(i).data()[ir] == in.get(i+1).data()[ir];
		    break;
		case OPERATION_IS_LESSTHAN:
		    ok = in.get(i).data()[ir] < in.get(i+1).data()[ir];
		    break;
		case OPERATION_IS_MORETHAN:
		    ok = in.get(i).data()[ir] > in.get(i+1).data()[ir];
		    break;
		case OPERATION_IS_LESSOREQUAL:
		    ok = in.get(i).data()[ir] <= in.get(i+1).data()[ir];
		    break;
		case OPERATION_IS_MOREOREQUAL:
		    ok = in.get(i).data()[ir] >= in.get(i+1).data()[ir];
		    break;
		case OPERATION_IS_NOTEQUAL:
		    ok = in.get(i).data()[ir] != in.get(i+1).data()[ir];
		    break;
		}
	    }
	}
	return ok;
    }

    /**
     * compare one boolean with an operator and a pending
     * boolean requiring further comparisons
     */
    public static boolean compare(int op, boolean b, boolean[] pending) {
	// pending[0] stays true while another result could still change the outcome. For ANDED a false
	// b settles the result as false, and for ORED a true b settles it as true; NANDED and NORED
	// invert the answer. For TRUE the method returns false and leaves pending unchanged.
	boolean ok = false;
	switch (op) {
	case OPERATIONS_IS_TRUE:
	    break;
	case OPERATIONS_IS_ANDED:
	    ok         = b;
	    pending[0] = b;
	    break;
	case OPERATIONS_IS_ORED:
	    ok         = b;
	    pending[0] = !b;
	    break;
	case OPERATIONS_IS_NANDED:
	    ok         = !b;
	    pending[0] = b;
	    break;
	case OPERATIONS_IS_NORED:
	    ok         = !b;
	    pending[0] = !b;
	    break;
	}

	return ok;
    }
}
