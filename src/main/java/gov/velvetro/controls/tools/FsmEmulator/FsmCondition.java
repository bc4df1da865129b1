/*
 * Holds one comparison between exactly two FsmInput values. It is stored as an operation code
 * followed by each input's data, with expand, compress and getLength agreeing on that order.
 * execute asks each input for a value and an error object, flattens both to doubles, fails on any
 * non-zero error, then compares the values element by element.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import java.io.Serializable;

public class FsmCondition implements Serializable
{
    private transient int conditionIndex = 0;
    
    /**
     * Codes 1 to 6 select the comparison in compareObjects; init sets 1, and toString indexes
     * OPERATION_NAMES by operation-1, so it needs a code of at least 1.
     */
    private int operation = 0;
    private FsmInput[] input = null;
    
    public FsmCondition()
    {}

    public FsmCondition(int index)
    {
        conditionIndex = index;
    }
    
    /**
     * Reads the operation and then both inputs, returning the position after the last value read.
     */
    public int expand(double[] data, int start)
    {
        int i, k=start;
        
        operation = (int)data[k++];
        
        input = new FsmInput[2];
        for(i=0; i<2; i++)
	{
            input[i] = new FsmInput(i);
            k = input[i].expand(data, k);
	}
        
        return k;
    }

    public double[] compress()
    {
        int i, j, k=0;
        double[] data = new double[getLength()];

        data[k++] = operation;

        for(i=0; i<2; i++)
        {
            double[] in = input[i].compress();
	    for(j=0; j<in.length; j++)
                data[k++] = in[j];
        }
        
        return data;
    }
    
    public int getLength()
    {
        // The 1 counts the operation slot.
        int s = 1;
        
        for(int i=0; i<2; i++)
            s += input[i].getLength();
        
        return s;
    }
    
    public int getOperation()
    {
        return operation;
    }
 
    public FsmInput getInput(int i)
    {
        // For non-negative i this maps onto the two inputs, e.g. 3 gives input 1.
        return input[i%2];
    }

    public int getIndex()
    {
        return conditionIndex;
    }
    
    public void setIndex(int i)
    {
        conditionIndex = i;
    }
 
    public void setOperation(int op)
    {
        operation = op;
    }

    public String toString()
    {
        return new String("Condition "+(conditionIndex+1)+" : "+input[0].getDesc()+" "+
	                  FsmDefinitions.OPERATION_NAMES[operation-1]+" "+input[1].getDesc());
    }

    public boolean execute()
    {
        Object[] o = new Object[2];
        Object[] e = new Object[2];
        
        for(int i=0; i<2; i++)
        {
	    // Each input's result is cast to Object[], with element 0 taken as the value and element 1
	    // as its error.
	    Object[] r = (Object[])input[i].execute(true);
            o[i] = r[0];
            e[i] = r[1];
        }

        return compareObjects(o, e);
    }
    
    private boolean compareObjects(Object[] o, Object[] e)
    {
        int i, s;
        boolean b = true;
        
        double[][] oo = new double[2][];
        double[][] ee = new double[2][];

        for(i=0; i<2; i++)
        {
            oo[i] = ((ExpressionObject)o[i]).compressObject();
            ee[i] = ((ExpressionObject)e[i]).compressObject();
        }
        
        // any non-zero error value makes the condition false
        s = Math.min(ee[0].length, ee[1].length);
        for(i=0; b && i<s; i++)
            b = (ee[0][i] == 0) && (ee[1][i] == 0);

        // Every element up to the shorter length must pass: A={1,2,3}, B={1,5} with code 3 (<=)
        // gives true and A's 3 is ignored, while code 2 (<) fails at 1<1. Empty arrays or an
        // unknown code leave b true.
        s = Math.min(oo[0].length, oo[1].length);
	for(i=0; b && i<s; i++)
        {
	    switch (operation)
	    {
		case 1 : // A == B
		    b = oo[0][i] == oo[1][i];
		break;
		
		case 2 : // A <  B
		    b = oo[0][i] <  oo[1][i];   
		break;
		
		case 3 : // A <= B
		    b = oo[0][i] <= oo[1][i];   
		break;
		
		case 4 : // A >  B
		    b = oo[0][i] >  oo[1][i];   
		break;
		
		case 5 : // A >= B
		    b = oo[0][i] >= oo[1][i];   
		break;

		case 6 : // A != B
		    b = oo[0][i] != oo[1][i];
		break;
	    }
	}
	
	return b;
    }

    public void init()
    {    
	operation = 1;
	
        input = new FsmInput[2];
        for(int i=0; i<2; i++)
        {
            input[i] = new FsmInput(i);
            input[i].init();
        }
    }
    
    public void delete()
    {
	for(int i=0; input != null && i<2; i++)
        {
	    input[i].delete();
            input[i] = null;
	}

        input = null;
    }

    /**
     * Copies the operation and builds new inputs; this condition's own index stays.
     */
    public void copy(FsmCondition c)
    {
        delete();
        
        operation = c.getOperation();
        
        input = new FsmInput[2];
        for(int i=0; i<2; i++)
        {
            input[i] = new FsmInput(i);
            input[i].copy(c.getInput(i));
        }
    }
}
