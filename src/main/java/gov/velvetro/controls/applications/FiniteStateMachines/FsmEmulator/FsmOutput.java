/*
 * Holds one FSM output: a destination descriptor followed by an FsmFunction, and expand and
 * compress handle the two blocks in that order. execute evaluates the function, flattens the
 * resulting matrix, and hands it to FsmDefinitions.setOutputData with the destination and the
 * scratch buffer set by setData. The flag that call returns is kept in isOutputed and passed back
 * in on the next call. Name, index, scratch buffer, flag and last output are transient.
 */
package gov.velvetro.controls.applications.FiniteStateMachines.FsmEmulator;

import java.io.Serializable;

public class FsmOutput implements Serializable
{
	private static final long serialVersionUID = 1L;

	private transient int outputIndex	= 0;
	private transient String name		= null;
	
	private transient double[] scratchData	= null;
	private transient boolean isOutputed	= false;
	private transient double[] outputData	= null;

	private double[] destinationInfo = null;
	private FsmFunction function	= null;

public FsmOutput()
{
}

public FsmOutput(int outputIndex)
{
	this.outputIndex = outputIndex;
}

/**
 * FsmDefinitions.getOutputLength sizes the descriptor. The function, created with this output's
 * index, then reads its block from the position right after the descriptor. The returned position
 * is past both blocks.
 */
public int expand(double[] fsmData, int position)
{
int length = FsmDefinitions.getOutputLength(fsmData, position);

	destinationInfo = new double[length];
	for(int i=0; i<destinationInfo.length; i++)
		destinationInfo[i] = fsmData[position++];

	// Expand Subfunction
	function 		= new FsmFunction(outputIndex);
	position		= function.expand(fsmData, position);
	
	return(position);
}

public double[] compress()
{
	int position						= 0;
	// Same layout as expand: descriptor values first, then the function's compressed block.
	double[] data						= new double[getLength()];
	for(int i=0; i<destinationInfo.length; i++)
		data[position++]				= destinationInfo[i];
		
	double[] expression					= function.compress();
	for(int i=0; i<expression.length; i++)
		data[position++]		= expression[i];

	return(data);
}

public int getLength()
{
	// The function must exist, since its length is always added.
	return((destinationInfo != null ? destinationInfo.length : 0) + function.getLength());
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

public FsmFunction getFunction()
{
	return(function);
}

public boolean isOutputed()
{
	return(isOutputed);
}

public double[] getData()
{
	return(outputData);
}

public void setIsOutputed(boolean isOutputed)
{
	this.isOutputed = isOutputed;
}

public double[] getDestinationInfo()
{
    return(destinationInfo);
}

public double getDestinationInfo(int position)
{
    // The position wraps modulo the descriptor length; a null or empty descriptor throws.
    return(destinationInfo[position%destinationInfo.length]);
}

public int getIndex()
{
    return(outputIndex);
}

public void setIndex(int outputIndex)
{
    this.outputIndex = outputIndex;
}

public void setDestinationInfo(int position, double value)
{
	destinationInfo[position%destinationInfo.length] = value;
}

public void setDestinationInfo(double[] value)
{
	destinationInfo = new double[value.length];
	for(int i=0; i<value.length; i++)
		destinationInfo[i] = value[i];
}

public String getDesc()
{
	return(FsmDefinitions.getOutputDescription(destinationInfo));
}

public String toString()
{
StringBuffer string = new StringBuffer("Output ");

	string.append((outputIndex + 1));
	string.append(" : ");
	string.append(getDesc());

	return(new String(string));		
}

public void setData(double[] scratchData)
{
	this.scratchData = scratchData;
}

/**
 * The previous isOutputed value is passed in and replaced by the result.
 */
public void mapOutputData(double[] data)
{
	// Map result to destinations
	isOutputed = FsmDefinitions.setOutputData(destinationInfo, isOutputed, data, scratchData);
}

public void execute()
{
	try
	{
		// Any exception is printed and swallowed. If the function itself throws, outputData keeps
		// the previous step's values.
		outputData = ((DefaultMatrixExpressionObject) function.execute(true)).compressObject();
		mapOutputData(outputData);
	}catch(Exception exception){exception.printStackTrace();}
}

public void init()
{
	// Default destination: a single 1x1 value
	destinationInfo				= new double[4];
	destinationInfo[0]		= -6.0;
	destinationInfo[1]		= 1;
	destinationInfo[2]		= 1;
	destinationInfo[3]		= 0;
	
	function = new FsmFunction(outputIndex);
	function.init();
}

public void delete()
{
	destinationInfo	= null;

	if(function != null)
		function.delete();
	function = null;
}

/**
 * Copies the descriptor values and the function into new objects; this output keeps its own index
 * and name.
 */
public void copy(FsmOutput source)
{
	delete();
	
	// Copy Source Information
	double[] data					= source.getDestinationInfo();
	destinationInfo					= new double[data.length];
	for(int i=0; i<data.length; i++)
		destinationInfo[i]			= data[i];

	function = new FsmFunction(outputIndex);
	function.copy(source.getFunction());
}
}
