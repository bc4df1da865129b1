/*
 * Holds one FSM transition: a two-value header (id, next state) followed by its condition group's
 * block. execute forwards the step's operation to that group, and the owning state uses the stored
 * next state only when the group returns true.
 */
package gov.velvetro.controls.applications.FiniteStateMachines.FsmEmulator;

import java.io.Serializable;

public class FsmTransition implements Serializable
{
	private static final long serialVersionUID = 1L;

	private transient int id			= 0;
	private transient int transitionIndex	= 0;
	private transient String name	= null;

	private int nextState			= 0;
	private FsmMultipleConditions multipleConditions	= null;

public FsmTransition()
{
}

public FsmTransition(int transitionIndex)
{
	this.transitionIndex = transitionIndex;
	name = new String("Transition " + (transitionIndex + 1));
}

/**
 * The condition group is created with this transition's index and continues reading right after
 * the two header values; the returned position is past the group's block.
 */
public int expand(double[] fsmData, int position, FsmDataBaseHandler fsmHandler)
{
	id					= (int)fsmData[position++];
	nextState			= (int)fsmData[position++];

	multipleConditions	= new FsmMultipleConditions(transitionIndex);
	position			= multipleConditions.expand(fsmData, position, fsmHandler);

	return(position);
}

public double[] compress()
{
	int position						= 0;
	double[] data						= new double[getLength()];
	data[position++]		= id;
	data[position++]		= nextState;
	
	double[] mConditions				= multipleConditions.compress();
	for(int i=0; i<mConditions.length; i++)
		data[position++]			= mConditions[i];
	
	return(data);
}

public int getLength()
{
	// Two header values plus the condition group's length; the group must exist.
	return(2 + multipleConditions.getLength());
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

public int getNextState()
{
    return(nextState);
}
public FsmMultipleConditions getMultipleConditions()
{
    return(multipleConditions);
}

public int getIndex()
{
    return(transitionIndex);
}
public void setIndex(int transitionIndex)
{
    this.transitionIndex = transitionIndex;
}
public void setNextState(int nextState)
{
    this.nextState = nextState;
}
public String toString()
{
// Shows the target one-based, e.g. "Transition 1" with nextState 2 gives "Transition 1 To State
// 3"; a null name prints as "null".
StringBuffer string = new StringBuffer(String.valueOf(name));

	string.append((" To State " + (nextState + 1)));
	return(new String(string));
}
public boolean execute(int operation)
{
	// The operation value is the index the group compares with its when setting.
	return(multipleConditions.execute(operation));
}
public void init()
{
	multipleConditions = new FsmMultipleConditions(transitionIndex);
	multipleConditions.init();
}

public void delete()
{
	if(multipleConditions != null)
		multipleConditions.delete();
	multipleConditions = null;
}
/**
 * Copies nextState and a new copy of the condition group; id, name and index are not copied.
 */
public void copy(FsmTransition source)
{
	delete();

	// Copy Source Information
	nextState = source.getNextState();
	
	multipleConditions = new FsmMultipleConditions(transitionIndex);
	multipleConditions.copy(source.getMultipleConditions());
}
}
