/*
 * Holds one FSM state. Its block is a five-value header followed by all transition blocks, then
 * all action blocks, and expand, compress and getLength agree on this layout. A positive fsm id
 * makes expand load a nested FsmEmulator one level deeper, and a non-nested execute then hands the
 * whole step to it. Otherwise a step runs actions with codes 1 (entering only) and 2, tests
 * transitions in order until one fires, and runs actions with code 3 after it. The next state may
 * be read through the scratch buffer. The add and delete methods keep each count equal to its
 * array length and renumber survivors.
 */
package gov.velvetro.controls.applications.FiniteStateMachines.FsmEmulator;

import java.io.Serializable;

public class FsmState implements Serializable
{
	private static final long serialVersionUID = 1L;

	private transient int id				= 0;
	private transient String name			= null;
	private transient int fsmId				= 0;
	private transient int nestedFsmLevel	= 0;
	private int stateIndex					= 0;
	private int unused						= 0;

	private int nTransitions		= 0;
	private int nActions	= 0;

	private FsmTransition[] transition = null;
	private FsmAction[] action	= null;

	private FsmEmulator stateFsm	= null;
	private transient double[] scratchData = null;

public FsmState()
{
}

public FsmState(int stateIndex)
{
	this.stateIndex = stateIndex;
	// Default name is one-based, e.g. index 0 gives "State 1".
	name = new String("State " + (stateIndex + 1));
}

public FsmState(int nestedFsmLevel, int stateIndex)
{
	this.nestedFsmLevel	= nestedFsmLevel;
	this.stateIndex = stateIndex;
	name = new String("State " + (stateIndex + 1));
}

/**
 * Transitions and then actions each advance the position; the result points past the last action
 * block. The nested FSM's data comes from read(1, fsmId) on the handler, not from this array. A
 * handler is created when none is passed, and its setup errors are ignored. A failed read or
 * expand leaves stateFsm null, so execute runs this state's own actions and transitions.
 */
public int expand(double[] fsmData, int position, FsmDataBaseHandler fsmHandler)
{
	id					= (int)fsmData[position++];
	fsmId				= (int)fsmData[position++];
	unused				= (int)fsmData[position++];
	nTransitions		= (int)fsmData[position++];
	nActions	= (int)fsmData[position++];

	transition			= new FsmTransition[nTransitions];
	for(int i=0; i<nTransitions; i++)
	{
		transition[i]	= new FsmTransition(i);
		position		= transition[i].expand(fsmData, position, fsmHandler);
	}

	action		= new FsmAction[nActions];
	for(int i=0; i<nActions; i++)
	{
		action[i]	= new FsmAction(i);
		position	= action[i].expand(fsmData, position, fsmHandler);
	}

	// If triggered by state FSM, expand State FSM
	if(fsmId > 0)
	{
        stateFsm = new FsmEmulator((nestedFsmLevel + 1));
        FsmDataBaseHandler handler = fsmHandler;
        if(fsmHandler == null)
        {
            handler  = new FsmDataBaseHandler();
            try{handler.setup();}catch(Exception exception){}
        }
        try
        {
            double[] subFsmData  = handler.read(1, fsmId);
            stateFsm.expand(subFsmData, 0, handler);
        }catch(Exception exception){stateFsm = null;}
	}

	return(position);
}

public double[] compress()
{
	int position					= 0;
	// Sized by getLength so the header, transitions and actions fill it exactly in expand's order.
	double[] data					= new double[getLength()];
	data[position++]				= id;
	data[position++]				= fsmId;
	data[position++]				= unused;
	data[position++]				= nTransitions;
	data[position++]				= nActions;

	for(int i=0; i<nTransitions; i++)
	{
		double[] transitionData	= transition[i].compress();
		for(int j=0; j<transitionData.length; j++)
			data[position++]		= transitionData[j];
	}

	for(int i=0; i<nActions; i++)
	{
		double[] actionData	= action[i].compress();
		for(int j=0; j<actionData.length; j++)
			data[position++]	= actionData[j];
	}

	return(data);
}

public int getLength()
{
	// Five header values plus every transition and action length.
	int length	= 5;
	
	for(int i=0; i<nTransitions; i++)
		length += transition[i].getLength();

	for(int i=0; i<nActions; i++)
		length += action[i].getLength();

	return(length);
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
public int getNtransitions()
{
    return(nTransitions);
}
public FsmTransition getTransition(int transitionIndex)
{
    // Index wraps modulo the count; the same holds for getAction.
    return(transition[transitionIndex % nTransitions]);
}
public int getNactions()
{
    return(nActions);
}
public FsmAction getAction(int actionIndex)
{
    return(action[actionIndex%nActions]);
}


public FsmEmulator getFsm()
{
	return(stateFsm);
}

public void setFsm(int fsmId)
{
	this.fsmId = fsmId;
}

public int getIndex()
{
    return(stateIndex);
}
public void setIndex(int stateIndex)
{
    this.stateIndex = stateIndex;
}
public String toString()
{
// A nested FSM's name takes precedence. A custom name is appended only when it differs from the
// default label.
String string = "State " + (stateIndex + 1);

	// E.g. index 0 named "Pump" gives "State 1 : Pump", while a name of "State 1" gives just
	// "State 1".
	if(stateFsm != null)
	        string = string.concat(" : " + stateFsm.getName());
	else if(name != null && !name.trim().equals(string.trim()))
		string = string.concat(" : " + name);

	return(string);
}
public void setData(double[] scratchData)
{
	this.scratchData = scratchData;
}
/**
 * entering controls only the code-1 action pass. Each transition is executed with 2, which its
 * condition group compares with its when value, so only groups with when 2 (the init default) can
 * evaluate their conditions. The first transition that fires ends the loop and triggers the code-3
 * action pass. If none fires, the current state is returned. When called nested, the state's own
 * stateFsm is ignored.
 */
public int execute(boolean nested, boolean entering, int state, int nStates)
{
boolean stateFsmFlag	= (!nested && stateFsm != null);

	// Execute Entering Actions
	for(int i=0; !stateFsmFlag && entering && i<nActions; i++)
		action[i].execute(1);

	// Execute In-State Actions
	for(int i=0; !stateFsmFlag && i<nActions; i++)
		action[i].execute(2);

	// Execute In-State Transitions
	boolean transitionFlag	= false;
	int toState				= state;
	for(int i=0; !stateFsmFlag && !transitionFlag && i<nTransitions; i++)
	{
		transitionFlag = transition[i].execute(2);
		toState = (transitionFlag ? getNextState(i, state, nStates) : state);
	
		// Execute Transition Actions
		for(int j=0; transitionFlag && j<nActions; j++)
			action[j].execute(3);
	}

	// Execute State FSM
	if(stateFsmFlag)
		toState = stateFsm.executeState(this, state, nStates);

	return(toState);
}

/**
 * A negative target n reads scratchData[-n - 1], truncated to int; e.g. -3 reads scratchData[2].
 * Any result outside 0 to nStates - 1 keeps the current state; e.g. 5 with nStates 4 returns
 * state.
 */
private int getNextState(int transition, int state, int nStates)
{
int outputState	= this.transition[transition].getNextState();

	// Negative next state refers to a scratch data slot
	if(outputState < 0)
		outputState = (int)scratchData[(-outputState) - 1];
	outputState = (outputState < 0 || outputState >= nStates ? state : outputState);

	return(outputState);
}

public void init()
{
	// Appends one default transition and one default action to whatever already exists.
	addTransitions(1);
	
	addActions(1);
}

public void delete()
{
	deleteTransitions(null);
	
	deleteActions(null);
}

/**
 * Only transitions and actions are copied, each into a new object; id, fsmId, name and any nested
 * emulator are left as they were.
 */
public void copy(FsmState source)
{
	delete();
	
	// Copy Source Information
	nTransitions			= source.getNtransitions();
	nActions		= source.getNactions();

	transition	= new FsmTransition[nTransitions];
	for(int i=0; i<nTransitions; i++)
	{
		transition[i]	= new FsmTransition(i);
		transition[i].copy(source.getTransition(i));
	}

	action	= new FsmAction[nActions];
	for(int i=0; i<nActions; i++)
	{
		action[i]	= new FsmAction(i);
		action[i].copy(source.getAction(i));
	}
	
}
public void addTransitions(int amount)
{
	// If nothing to add, bail out
	if(amount <= 0)
		return;
	
// Existing transitions are reused by reference; new ones get their array position as index and are
// initialized.
FsmTransition[] transition	= new FsmTransition[(nTransitions + amount)];
	
	// Keep existing transitions and initialize new ones to default values
	for(int i=0; i<(nTransitions + amount); i++)
	{
		if(i < nTransitions)
			transition[i] = this.transition[i];
		else
		{
			transition[i] = new FsmTransition(i);
			transition[i].init();
		}
	}
	
	// Replace current transition list
	nTransitions += amount;
	this.transition	= transition;
}

/**
 * A null list means all transitions; listed indices wrap modulo the count. Survivors are packed in
 * order and renumbered from 0; e.g. deleting [0] from three leaves old 1 and 2 as 0 and 1.
 */
public void deleteTransitions(int[] transitionIndex)
{
	if(transitionIndex == null)
	{
		transitionIndex	= new int[nTransitions];
		for(int i=0; i<nTransitions; i++)
			transitionIndex[i]	= i;
	}

	// Disconnect and nullify selected transitions
	for(int i=0; transitionIndex != null && i<transitionIndex.length; i++)
	{
		int index				= transitionIndex[i]%nTransitions;
		transition[index].delete();
		transition[index]		= null;
	}
	
	// Identify kept Transitions
	int keep	= 0;
	for(int i=0; i<nTransitions; i++)
		keep		+= (transition[i] != null ? 1:0);
	FsmTransition[] transition	= new FsmTransition[keep];
	
	// Update kept transitions
	int index	= 0;
	for(int i=0; i<nTransitions; i++)
	{
		if(this.transition[i] == null)
			continue;
		this.transition[i].setIndex(index);
		transition[index++]	= this.transition[i];
	}
	
	// Replace current transition list
	nTransitions = index;
	this.transition	= transition;
}

public void addActions(int amount)
{
	// If nothing to add, bail out
	if(amount <= 0)
		return;
	
// Existing actions are reused by reference; new ones get their array position as index and are
// initialized.
FsmAction[] action	= new FsmAction[(nActions + amount)];
	
	// Keep existing actions and initialize new ones to default values
	for(int i=0; i<(nActions + amount); i++)
	{
		if(i < nActions)
			action[i] = this.action[i];
		else
		{
			action[i] = new FsmAction(i);
			action[i].init();
		}
	}
	
	// Replace current action list
	nActions += amount;
	this.action	= action;
}

/**
 * A null list means all actions; indices wrap modulo the count, and survivors are packed in order
 * and renumbered from 0.
 */
public void deleteActions(int[] actionIndex)
{
	if(actionIndex == null)
	{
		actionIndex	= new int[nActions];
		for(int i=0; i<nActions; i++)
			actionIndex[i]	= i;
	}
	
	// Disconnect and nullify selected actions
	for(int i=0; actionIndex != null && i<actionIndex.length; i++)
	{
		int index				= actionIndex[i]%nActions;
		action[index].delete();
		action[index]		= null;
	}
	
	// Identify kept Actions
	int keep	= 0;
	for(int i=0; i<nActions; i++)
		keep		+= (action[i] != null ? 1:0);
	FsmAction[] action	= new FsmAction[keep];
	
	// Update kept actions
	int index	= 0;
	for(int i=0; i<nActions; i++)
	{
		if(this.action[i] == null)
			continue;
		this.action[i].setIndex(index);
		action[index++]	= this.action[i];
	}
	
	// Replace current action list
	nActions 	= index;
	this.action	= action;
}
}
