/*
 * Holds one comparison for a state machine: an operation code and two FsmInput operands. It
 * flattens to a double array laid out as the operation followed by each input's own values, and
 * rebuilds from the same layout. expand and compress share that layout and getLength gives its
 * size. execute evaluates both inputs and compares the results element by element. init, expand or
 * copy must run first, because the input array starts null.
 */
package gov.velvetro.controls.applications.FiniteStateMachines.FsmEmulator;

import java.io.Serializable;

public class FsmCondition implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Zero-based position used only for labels. It is transient, so default deserialisation brings
     * it back as 0.
     */
    private transient int conditionIndex = 0;
    private int operation = 0;
    private FsmInput input[] = null;

    public FsmCondition() {
    }

    public FsmCondition( int conditionIndex ) {
	this.conditionIndex = conditionIndex;
    }    

    /**
     * Each input reads its own slice and returns where it stopped. For example, starting at 10
     * with inputs of 3 values each returns 17.
     */
    public int expand( double data[], int index ) {
	operation = (int)data[index++];
	input = new FsmInput[2];
	for( int i=0; i<2;i++ ) {
	    input[i] = new FsmInput( i );
	    index = input[i].expand( data, index );
	}
	return index;
    }

    public double[] compress() {
	int index   = 0;
	int length  = getLength();
	double data[]  = new double[length];
	double subData[];
	
	data[index++] = operation;
	for( int i=0; i<2;i++ ) {
	    subData = input[i].compress();
	    for( int j=0; j<subData.length;j++ )
		data[index++] = subData[j];
	}
	return data;
    }

    public int getLength() {
	int length = 1;
	for( int i=0; i<2;i++ )
	    length += input[i].getLength();
	return length;
    }
    
    public int getOperation() { 
	return operation;
    }
    public FsmInput getInput( int index ) { 
	return input[index%2];
    }
    public int getIndex() {
	return conditionIndex;
    }
    public void setIndex( int conditionIndex ) {
	this.conditionIndex = conditionIndex;
    }
    public void setOperation( int operation ) {
	this.operation = operation;
    }

    /**
     * Operation codes start at 1, so code 1 selects OPERATION_NAMES[0].
     */
    public String toString() {
	return new String("Condition "+(conditionIndex+1)+" : " + input[0].getDesc() +
			  " " + FsmDefinitions.OPERATION_NAMES[(operation-1)] + 
			  " " + input[1].getDesc() ); 
    }
    
    public boolean execute() {
	Object  inputObjects[] = new Object[2];
	
	for( int i=0; i<2; i++ )
	    inputObjects[i] = input[i].execute(true);
	
	return compareObjects( inputObjects );
    }

    /**
     * Every element of the first array must satisfy the operation against the same position in the
     * second. The loop stops at the first failure. An empty first array, or a code outside 1 to 5,
     * yields true. For code 2, [1,2] against [2,3] is true, but [1,5] against [2,3] fails at the
     * second element.
     */
    private boolean compareObjects( Object inputObjects[] ) {
	boolean doesCompare = true;
	double  array[][]   = new double[2][];
	
	for( int i=0; i<2; i++ ) {
	    array[i] = ((ExpressionObject)inputObjects[i]).compressObject();
	}
	
	// operation: 1 ==, 2 <, 3 <=, 4 >, 5 >=
	for( int i=0; doesCompare==true && i<array[0].length;i++ ) 
	    switch( operation ) {
	    case 1:
		doesCompare = (array[0][i] == array[1][i]);
		break;
	    case 2:
		doesCompare = (array[0][i] < array[1][i]);
		break;
	    case 3:
		doesCompare = (array[0][i] <= array[1][i]);
		break;
	    case 4:
		doesCompare = (array[0][i] > array[1][i]);
		break;
	    case 5:
		doesCompare = (array[0][i] >= array[1][i]);
		break;
	    }

	return doesCompare;    
    }

    public void init() {
	this.operation = 1;
	input = new FsmInput[2];
	for( int i=0; i<2;i++ ) {
	    input[i] = new FsmInput( i );
	    input[i].init();
	}
    }
    
    /**
     * The null guard lets this run on an uninitialised or already deleted condition.
     */
    public void delete() {
	for( int i=0; input!=null && i<2; i++ ) {
	    input[i].delete();
	    input[i] = null;
	}
	input = null;
    }

    /**
     * Releases the current operands, then builds both as copies through FsmInput.copy;
     * conditionIndex is left unchanged.
     */
    public void copy( FsmCondition condition ) {
	this.delete();
	operation = condition.getOperation();
	input = new FsmInput[2];
	for( int i=0; i<2;i++ ) {
	    input[i] = new FsmInput( i );
	    input[i].copy( condition.getInput(i) );
	}
    }
}
