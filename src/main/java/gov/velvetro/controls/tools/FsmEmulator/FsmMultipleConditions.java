package gov.velvetro.controls.tools.FsmEmulator;

import java.io.Serializable;
import java.util.Vector;

/**
 * FSM MultipleCondition Wrapper class.
 * This class contains the information needed to cause a
 * group of FSM states to transition to another group
 * of FSM states when all Conditions have been satisfied.
 */
public class FsmMultipleConditions implements Serializable
{
    /**
     * FSM MultipleConditions Index.
     */
    private transient int mConditionsIndex = 0;

    /**
     * Undocumuneted FSM ID.
     */
    private transient int fsmId = 0;

    /**
     * Undocumunented FSM.
     */
    private transient FsmEmulator multipleConditionsFsm = null;

    /**
     * States that will be active after transition.
     */
    private int fireState = 0;

    /**
     * Operation to be performed on conditions.
     *   1 = ignore conditions and always execute at specified time.
     *   2 = AND all condition results.(Default)
     *   3 = OR the opposite of all condition results.
     *   4 = OR all condition results.
     *   5 = AND the opposite of all condition results.
     */
    private int operation = 0;

    /**
     * When to execute this entry.
     */
    private int when = 0;

    /**
     * Number of conditions this state has.
     */
    private int nConditions = 0;

    /**
     * Vector of state conditions.
     */
    private Vector conditions = null;

    /**
     * Fsm File Name.
     */
    private String nestedFsmName = null;

    /**
     * Default Constructor.
     */
    public FsmMultipleConditions()
    {
    }

    /**
     * Constructor.
     */
    public FsmMultipleConditions(int mConditionsIndex)
    {
       this.mConditionsIndex = mConditionsIndex;
    }

    /**
     * Expansion Method.
     * This method will expand Fsm data into a
     * meaningfull instance of a Condition.
     * All data in the array is required to expand.
     *
     * @param data compressed Fsm data.
     * @param pos in the data array to start expanding.
     */
    public int expand(double data[], int pos)
    {
        fsmId      = (int)data[pos++];
        fireState  = (int)data[pos++];
        operation  = (int)data[pos++];
        when       = (int)data[pos++];
	nConditions= (int)data[pos++];

        conditions = new Vector();
        for (int j = 0; j < nConditions; j++)
        {
            FsmCondition temp = new FsmCondition(j);
            pos = temp.expand(data, pos);
            conditions.add(temp);
        }

	if(fsmId > 0)
	{
		multipleConditionsFsm = new FsmEmulator();
		try
		{
			double dat[] = (double[])FsmEmulator.serverInterface.getFsmData("Fsm:Data:" + fsmId);
			multipleConditionsFsm.expand(dat, 0);
		}
		catch(Exception e){e.printStackTrace();}
	}
        return pos;
    }

    /**
     * Expansion Method.
     * This method will expand a subtransition into
     * an instance of a FSM.
     *
     * @param parser to be used.
     */
    public void expand(XmlParser parser)
    {
	if(nestedFsmName == null || nestedFsmName.trim() == null)
		return;
	try
	{
		FsmEmulator tempFsm = new FsmEmulator();
		tempFsm.init();
		parser.read(nestedFsmName, tempFsm);
		multipleConditionsFsm = new FsmEmulator();
		multipleConditionsFsm.init();
		multipleConditionsFsm.copy(tempFsm);
	}
	catch(Exception e){e.printStackTrace();}

    }

    /**
     * Compression Method.
     * This method will compress an instance
     * of a FSM into an array of doubles.
     *
     * @return an array of compressed doubles.
     */
    public double[] compress()
    {
        int pos = 0;
        double data[] = new double[getLength()];

        data[pos++] = fsmId;
        data[pos++] = fireState;
        data[pos++] = operation;
        data[pos++] = when;
        data[pos++] = nConditions;

        for (int j = 0; j < nConditions; j++)
        {
            FsmCondition temp = (FsmCondition)conditions.get(j);
            double temp2[] = temp.compress();
            for (int k = 0; k < temp2.length; k++)
            {
                data[pos++] = temp2[k];
            }
        }
        return data;
    }

    /**
     * Length Method.
     * This method will return the number of
     * doubles that represent this compressed Fsm.
     *
     * @return number of doubles in the compressed Fsm.
     */
    public int getLength()
    {

        int length = 5;
        for (int j = 0; j < nConditions; j++)
        {
            length += ((FsmCondition)conditions.get(j)).getLength();
        }
        return length;
    }

    /**
     * Operation access method.
     *
     * @return the operation for this multiple condition group.
     */
    public int getOperation()
    {
        return operation;
    }

    /**
     * When access method.
     *
     * @return the when value for this multiple condition group.
     */
    public int getWhen()
    {
        return when;
    }

    /**
     * Number of Conditions access method.
     *
     * @return the number of conditions in
     * this multiple condition group.
     */
    public int getNconditions()
    {
        return nConditions;
    }

    /**
     * Condition access method.
     *
     * @param index
     * @return the condition in this multiple condition
     * group located in the position specified by index
     * and wrapped if it exceeds the number of conditions
     * in this multiple condition group,
     */
    public FsmCondition getCondition(int index)
    {
        return (FsmCondition)conditions.get(index%nConditions);
    }

    /**
     * Fsm access method.
     *
     * @return the multiple condition fsm.
     */
    public FsmEmulator getFsm()
    {
	return multipleConditionsFsm;
    }

    /**
     * Fsm id set method.
     *
     * @param id of the multiple condition fsm.
     */
    public void setFsm(int id)
    {
	this.fsmId = id;
    }


    /**
     * Index access method.
     *
     * @return this multiple conditions index.
     */
    public int getIndex()
    {
        return mConditionsIndex;
    }

    /**
     * Index set method.
     *
     * @param index for this multiple condition group.
     */
    public void setIndex(int index)
    {
        this.mConditionsIndex = index;
    }

    /**
     * Operation set method.
     *
     * @param operation to be set for this multiple condition group.
     */
    public void setOperation(int operation)
    {
        this.operation = operation;
        if (operation == 1)
        {
            delete();
        }
        else if (nConditions == 0)
        {
        }
    }

    /**
     * When set method.
     *
     * @param when to be set for this multiple condition group.
     */
    public void setWhen(int when)
    {
        this.when = when;
    }

    /**
     * String method.
     *
     * @return a description of multiple conditions based on operation.
     */
    public String toString()
    {
        return new String("Multiple Conditions "+
                           FsmDefinitions.MOPERATION_NAMES[operation-1]);
    }

    /**
     * Execution method.
     *
     * This method will evaluate all conditions based on operation
     * and return the combined result for this multiple condition
     * group.
     *
     * @param step current step, compared against when.
     * @return the combined result of the conditions.
     */
    public boolean execute(int step)
    {
	boolean isFsm = multipleConditionsFsm != null;
        boolean result = isFsm ? multipleConditionsFsm.executeCondition(fireState) :
				(step == when && operation == 1);
        boolean execute = !isFsm && step == when && !result;

	for (int c = 0; execute && c < nConditions; c++)
        {
            boolean temp = getCondition(c).execute();
            switch (operation)
            {
                case 2 : result = execute = temp; break;
                case 3 : result = !temp; execute = temp; break;
                case 4 : result = temp; execute = !temp; break;
                case 5 : result = execute = !temp;   break;
            }
        }
        return result;
    }

    /**
     * Initializer method.
     * This method will initialize this
     * instance of a multiple condition group.
     * It will start this node off with a
     * condition if multiple conditions are
     * used.
     */
    public void init()
    {
        operation = 2;
        when = 2;
        addConditions(1);
    }

    /**
     * Delete method.
     * This method will delete
     * the data in this node.
     */
    public void delete()
    {
        deleteConditions(null);
        conditions = null;
    }

    /**
     * Instance copy method.
     *
     * @param instance to be copied.
     */
    public void copy(FsmMultipleConditions instance)
    {
        delete();
        operation = instance.getOperation();
        when = instance.getWhen();
        nConditions = instance.getNconditions();
        conditions = new Vector();
        for (int i = 0; i < nConditions; i++)
        {
            FsmCondition temp = new FsmCondition(i);
            temp.copy(instance.getCondition(i));
            conditions.add(temp);
        }
    }

    /**
     * Method to add conditions.
     *
     * @param n is number of conditions to add.
     */
    public void addConditions(int n)
    {
        if(n <= 0)
        {
            return;
        }
        if(conditions == null)
        {
            conditions = new Vector();
        }
        for(int j = 0; j < n; j++)
        {
            FsmCondition condition = new FsmCondition(nConditions+j);
            condition.init();
            conditions.add(condition);
        }
        nConditions += n;
        operation = (operation == 1) ? 2:operation;
    }

    /**
     * Method to delete conditions.
     *
     * @param indexToDelete is which conditions to delete.
     */
    public void deleteConditions(int indexToDelete[])
    {
        if(indexToDelete == null)
        {
            indexToDelete = new int[nConditions];
            for (int i = 0; i < nConditions; i++)
            {
                indexToDelete[i] = i;
            }
        }
        for(int i=0; i < indexToDelete.length; i++)
        {
            FsmCondition temp =
                    (FsmCondition)conditions.get(indexToDelete[i]-i);
            conditions.remove(temp);
            temp.delete();
            temp = null;
        }
        nConditions -= indexToDelete.length;
        operation = (nConditions == 0) ? 1:operation;
    }
}
