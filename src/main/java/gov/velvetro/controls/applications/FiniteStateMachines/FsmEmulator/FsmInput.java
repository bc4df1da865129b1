/*
 * Holds one FSM input's source descriptor as a flat array of doubles, copied out of the FSM data
 * array by expand and written back unchanged by compress. Before evaluation, setData hands in the
 * device, event, user and scratch buffers. mapInputObject then has FsmDefinitions.getInputData
 * fill a matrix whose rows and columns come from descriptor entries 1 and 2. Only the index and
 * the descriptor are serialized; the name and the buffers are transient.
 */
package gov.velvetro.controls.applications.FiniteStateMachines.FsmEmulator;

import java.io.Serializable;

public class FsmInput implements Serializable
{
	private static final long serialVersionUID = 1L;

	private transient String name	= null;
	private int inputIndex	= 0;

	private transient double[] inputDeviceData = null;
	private transient double[] inputEventData = null;
	private transient double[] inputUserData = null;
	private transient double[] scratchData = null;


	private double[] sourceInfo	= null;

public FsmInput()
{
}

public FsmInput(int inputIndex)
{
	this.inputIndex = inputIndex;
}

/**
 * FsmDefinitions.getInputLength decides how many values belong to this input. They are copied from
 * position onward, and the position just past them is returned so the caller can read the next
 * block; e.g. position 10 with length 5 returns 15.
 */
public int expand(double[] fsmData, int position)
{
int length = FsmDefinitions.getInputLength(fsmData, position);

	sourceInfo = new double[length];
	for(int i=0; i<sourceInfo.length; i++)
		sourceInfo[i] = fsmData[position++];

return(position);
}

public double[] compress()
{
	return(sourceInfo);
}

public int getLength()
{
	return(sourceInfo != null ? sourceInfo.length : 0);
}

// Accessor Functions
public String getName()
{
	return(name);
}
public void setName(String name)
{
	this.name = name;
}
/**
 * The position wraps modulo the descriptor length, so position 7 on a five-value descriptor reads
 * entry 2. A null or empty descriptor throws here.
 */
public double getSourceInfo(int position)
{
	return(sourceInfo[position%sourceInfo.length]);
}
public double[] getSourceInfo()
{
    return(sourceInfo);
}
public int getIndex()
{
    return(inputIndex);
}
public void setIndex(int inputIndex)
{
    this.inputIndex = inputIndex;
}
public void setSourceInfo(int position, double value)
{
	sourceInfo[position%sourceInfo.length] = value;
}
/**
 * Copies the values, so later changes to the caller's array do not reach this input.
 */
public void setSourceInfo(double[] value)
{
	sourceInfo = new double[value.length];
	for(int i=0; i<value.length; i++)
		sourceInfo[i] = value[i];
}

public String toString()
{
StringBuffer string = new StringBuffer("Input ");

	string.append((inputIndex + 1));
	string.append(" : ");
	string.append(getDesc());

	return(new String(string));		
}

public String getDesc()
{
	return(FsmDefinitions.getInputDescription(sourceInfo));
}

public String getParserDescription()
{
// One-based parser label, e.g. index 0 gives "x.1".
StringBuffer string = new StringBuffer("x.");

	string.append((inputIndex + 1));
	return(new String(string));
}

/**
 * Stores references, not copies; mapInputObject reads these buffers, so call this first.
 */
public void setData(double[] inputDeviceData, double[] inputEventData, double[] inputUserData, double[] scratchData)
{
	this.inputDeviceData = inputDeviceData;
	this.inputEventData = inputEventData;
	this.inputUserData = inputUserData;
	this.scratchData = scratchData;
}

public DefaultMatrixExpressionObject mapInputObject(boolean quiet)
{
// Entries 1 and 2 of the descriptor are truncated to int and used as the matrix dimensions; init's
// default gives 1 x 1.
int rows = (int)sourceInfo[1];
int columns = (int)sourceInfo[2];
int[] dim = {rows, columns};
	
double[] inputData = FsmDefinitions.getInputData(quiet, sourceInfo, scratchData, inputDeviceData, inputEventData, inputUserData);
DefaultMatrixExpressionObject inputObject = new DefaultMatrixExpressionObject(dim, inputData);

	return(inputObject);
}

public Object execute(boolean quiet)
{
	return(mapInputObject(quiet));
}

public void init()
{
	// Default input: a single 1x1 value
	sourceInfo = new double[5];
	// Entries 1 and 2 set to 1 make mapInputObject build a 1 x 1 matrix.
	sourceInfo[0]	= -1.0;
	sourceInfo[1]	= 1.0;
	sourceInfo[2]	= 1.0;
	sourceInfo[3]	= 0.0;
	sourceInfo[4]	= 1.0;
}

public void delete()
{
	sourceInfo = null;
}

/**
 * Copies only the descriptor values; this input's name and index stay as they were.
 */
public void copy(FsmInput source)
{
	// Copy Source Information
	double[] data = source.getSourceInfo();
	sourceInfo = new double[data.length];
	for(int i=0; i<data.length; i++)
		sourceInfo[i] = data[i];
	
}
}
