/*
 * Evaluates a transition's condition group. Its block is a five-value header (fsm id, fire state,
 * operation, when, condition count) followed by each FsmCondition's own block, and expand and
 * compress walk it in the same order. A positive fsm id makes expand load a nested FsmEmulator
 * through the database handler, and execute then asks that emulator instead of the conditions. The
 * operation code selects how condition results combine. addConditions and deleteConditions keep it
 * consistent with the count: dropping to zero conditions sets it to 1, and adding conditions turns
 * 1 into 2.
 */
package gov.velvetro.controls.applications.FiniteStateMachines.FsmEmulator;

import java.io.Serializable;

public class FsmMultipleConditions implements Serializable
{
	private static final long serialVersionUID = 1L;

	private transient int fsmId				= 0;
	private transient int mConditionsIndex	= 0;

	private int fireState		= 0;
	private int operation		= 0;
	private int when			= 0;
	private int nConditions		= 0;
	private FsmCondition[] condition = null;

private FsmEmulator multipleConditionsFsm = null;

public FsmMultipleConditions()
{
}

public FsmMultipleConditions(int mConditionsIndex)
{
    this.mConditionsIndex = mConditionsIndex;
}

/**
 * Each condition's expand advances the position, so the returned position lies just past the last
 * condition block. The nested FSM's data is fetched with read(1, fsmId) from the handler rather
 * than from this array. If no handler is passed, one is created and set up here. Any exception
 * leaves multipleConditionsFsm null, so execute falls back to the local conditions.
 */
public int expand(double[] fsmData, int position, FsmDataBaseHandler fsmHandler)
{
	fsmId				= (int)fsmData[position++];
	fireState			= (int)fsmData[position++];
	operation			= (int)fsmData[position++];
	when				= (int)fsmData[position++];
	nConditions			= (int)fsmData[position++];

	condition			= new FsmCondition[nConditions];
	for(int i=0; i<nConditions; i++)
	{
		condition[i]	= new FsmCondition(i);
		position		= condition[i].expand(fsmData, position);
	}

	// If triggered by Multiple Condition FSM, expand Multiple Condition FSM
	if(fsmId > 0)
	{
        multipleConditionsFsm = new FsmEmulator();
        FsmDataBaseHandler handler = fsmHandler;
        if(fsmHandler == null)
        {
            handler  = new FsmDataBaseHandler();
            try{handler.setup();}catch(Exception exception){multipleConditionsFsm = null;}
        }
        try
        {
            double[] subFsmData  = handler.read(1, fsmId);
            multipleConditionsFsm.expand(subFsmData, 0, handler);
        }catch(Exception exception){multipleConditionsFsm = null;}
	}

	return(position);
}

public double[] compress()
{
    int position			= 0;
// The array size comes from getLength, so the header plus every condition block fill it exactly,
// in expand's order.
double[] data			= new double[getLength()];

	data[position++]	= fsmId;
	data[position++]	= fireState;
	data[position++]	= operation;
	data[position++]	= when;
	data[position++]	= nConditions;
	for(int i=0; i<nConditions; i++)
	{
		double[] alarmData	= condition[i].compress();
		for(int j=0; j<alarmData.length; j++)
			data[position++] = alarmData[j];
	}

	return(data);
}

public int getLength()
{
// Five header values plus each condition's own length; e.g. two conditions of 4 values each give
// 13.
int length = 5;
	
	for(int i=0; i<nConditions; i++)
		length += condition[i].getLength();

	return(length);
}

// Accessor Functions
public int getOperation()
{
    return(operation);
}

public int getWhen()
{
    return(when);
}

public int getNconditions()
{
    return(nConditions);
}
public FsmCondition getCondition(int conditionIndex)
{
    // The index wraps modulo the count, so with 3 conditions index 4 returns condition 1.
    return(condition[conditionIndex % nConditions]);
}

public FsmEmulator getFsm()
{
	return(multipleConditionsFsm);
}

public void setFsm(int fsmId)
{
	this.fsmId = fsmId;
}

public int getIndex()
{
    return(mConditionsIndex);
}
public void setIndex(int mConditionsIndex)
{
    this.mConditionsIndex = mConditionsIndex;
}
public void setOperation(int operation)
{
    this.operation = operation;
    // Choosing operation 1 removes every condition.
    if(operation == 1)
        delete();
    else if(nConditions == 0)
        ;
}
public void setWhen(int when)
{
    this.when = when;
}

public String toString()
{
StringBuffer string = new StringBuffer("Multiple Conditions ");

	// when is one-based into MOPERATION_NAMES, so when 2 shows entry 1.
	string.append((FsmDefinitions.MOPERATION_NAMES[when - 1]));
	return(new String(string));
}

/**
 * With a nested FSM, the result is that emulator's executeCondition(fireState) and no local
 * condition runs. Otherwise only a call whose index equals when does anything: operation 1 returns
 * true outright, and operations 2 to 5 evaluate conditions in order and stop at the first deciding
 * result. Operation 2 stops at the first false and returns false, or true if all pass. Operation 3
 * returns true at the first false and false if all pass. Operation 4 returns true at the first
 * true and false if none pass. Operation 5 returns false at the first true and true if none pass.
 * Any other operation runs every condition and returns false. For example, results true, false,
 * true under operation 2 stop at the second and return false, and the third is never executed.
 */
public boolean execute(int index)
{
boolean multiConditionTypeFsm = (multipleConditionsFsm != null);

boolean condition	= false;

	// Execute nested FSM
	if(multiConditionTypeFsm)
		condition = multipleConditionsFsm.executeCondition(fireState);
	// Otherwise true only if index matches when and operation is 1
	else if(index == when && operation == 1)
		condition = true;

	// Initialize and execute
	boolean mcondition	= (!multiConditionTypeFsm && index == when && !condition);
	for(int i=0; mcondition && i<nConditions; i++)
	{
		// Execute Condition
		boolean result = this.condition[i].execute();
		// Transform result
		switch(operation)
		{
			case 2:
				mcondition = (condition = result);
				break;

			case 3:
				mcondition = !(condition = !result);
				break;

			case 4:
				mcondition = !(condition = result);
				break;

			case 5:
				mcondition = (condition = !result);
				break;
		}
	}

	return(condition);
}

/**
 * Sets operation 2 and when 2, then appends one default condition.
 */
public void init()
{
	operation	= 2;
	when		= 2;
    addConditions(1);
};

public void delete()
{
    deleteConditions(null);
}

/**
 * Only operation, when and the conditions are copied, each condition into a fresh object; fsmId,
 * fireState and any nested emulator stay as they were.
 */
public void copy(FsmMultipleConditions source)
{
	delete();
	
	// Copy Source Information
	operation		= source.getOperation();
	when			= source.getWhen();
	nConditions		= source.getNconditions();
	condition		= new FsmCondition[nConditions];
	for(int i=0; i<nConditions; i++)
	{
		condition[i] = new FsmCondition(i);
		condition[i].copy(source.getCondition(i));
	}
}
public void addConditions(int amount)
{
	// If nothing to add, bail out
	if(amount <= 0)
		return;
	
// Existing condition objects are reused by reference. New ones are appended, built with their
// array position as index and initialized.
FsmCondition[] condition	= new FsmCondition[(nConditions + amount)];
	
	// Keep existing conditions and initialize new ones to default values
	for(int i=0; i<(nConditions + amount); i++)
	{
		if(i < nConditions)
			condition[i] = this.condition[i];
		else
		{
			condition[i] = new FsmCondition(i);
			condition[i].init();
		}
	}
	
	// Replace current condition list
	nConditions += amount;
	this.condition	= condition;
	
	// If operation was none, set it to do
	operation = (operation == 1 ? 2 : operation);
}

/**
 * A null list means every condition. Listed indices wrap modulo the count, and each hit is deleted
 * and its slot nulled. The survivors are then packed in their original order and renumbered from
 * 0; e.g. deleting [1] from four conditions turns old 0, 2, 3 into 0, 1, 2.
 */
public void deleteConditions(int[] conditionIndex)
{
	if(conditionIndex == null)
	{
		conditionIndex	= new int[nConditions];
		for(int i=0; i<nConditions; i++)
			conditionIndex[i]	= i;
	}

	// Disconnect and nullify selected conditions
	for(int i=0; conditionIndex != null && i<conditionIndex.length; i++)
	{
		int index			= conditionIndex[i]%nConditions;
		condition[index].delete();
		condition[index]	= null;
	}
	
	// Identify kept Mconditions
	int keep	= 0;
	for(int i=0; i<nConditions; i++)
		keep		+= (condition[i] != null ? 1:0);
	FsmCondition[] condition	= new FsmCondition[keep];
	
	// Update kept conditions
	int index	= 0;
	for(int i=0; i<nConditions; i++)
	{
		if(this.condition[i] == null)
			continue;
		this.condition[i].setIndex(index);
		condition[index++]	= this.condition[i];
	}
	
	// Replace current condition list
	nConditions = index;
	this.condition	= condition;
	
	// If no more conditions, set operation to none
	operation =  (operation == 1 || nConditions == 0 ? 1 : operation);
}
}
