/*
 * Holds one FSM action: a FsmMultipleConditions set and a Vector of FsmOutput objects run when the
 * conditions hold. expand and compress move the action to and from a flat double array, laid out
 * as a signed id, the output count, the condition data and then each output's data, with getLength
 * giving the exact size. execute either evaluates inline or starts an ExecuteThread that calls the
 * same executeAction. multipleConditions and outputs start null, so expand, init or copy must run
 * before compress, getLength, execute or expand(XmlParser).
 */
package gov.velvetro.controls.tools.FsmEmulator;

import java.io.Serializable;
import java.util.Vector;

public class FsmAction implements Serializable
{
    /**
     * Transient fields are skipped by Java serialization; id comes back from the double array
     * through expand.
     */
    private transient int id = 0;
    private transient int actionIndex = 0;
    private transient String name = null;
    
    private boolean isThreaded = false;
    private int nOutputs = 0;
    
    private FsmMultipleConditions multipleConditions = null;
    private Vector outputs = null;

    public FsmAction()
    {}

    public FsmAction(int index)
    {
        actionIndex = index;
        // The shown name is one-based, so index 0 gives "Action 1".
        name = new String("Action "+(actionIndex+1));
    }
    
    /**
     * Reads from start and returns the position just past the last value read; nested reads must
     * follow the order compress writes.
     */
    public int expand(double[] data, int start)
    {
        int i, k=start;
        
        // a negative id marks a threaded action
        int vv = (int)data[k++];
        // The sign carries the threaded flag: -3 gives id 2 threaded, 2 gives id 2 not threaded,
        // and compress reverses this (id 2 threaded writes -3), so id 0 threaded becomes -1 and
        // stays distinct from 0.
        id = (vv<0) ? (Math.abs(vv)-1) : vv; 
        nOutputs = (int)data[k++];
        
        isThreaded = vv<0;

        // The condition set gets a negative index derived from this action, e.g. action 0 gives -1
        // and action 2 gives -3.
        multipleConditions = new FsmMultipleConditions(-actionIndex-1);
        k = multipleConditions.expand(data, k);

        outputs = new Vector();
        for(i=0; i<nOutputs; i++)
        {
            FsmOutput output = new FsmOutput(i);
            k = output.expand(data, k);

            outputs.add(output);
        }

        return k;
    }

    public void expand(XmlParser parser)
    {
        multipleConditions.expand(parser);
    }

    public double[] compress()
    {
        int i, j, k=0;
        // The array is sized by getLength, which must count exactly the values written below.
        double[] data = new double[getLength()];

        data[k++] = (isThreaded) ? -id-1 : id;
        data[k++] = nOutputs;

        double[] cc = multipleConditions.compress();
        for(i=0; i<cc.length; i++)
            data[k++] = cc[i];
        
        for(i=0; i<nOutputs; i++)
        {
            FsmOutput output = (FsmOutput)outputs.get(i);

            double[] oo = output.compress();
	    for(j=0; j<oo.length; j++)
                data[k++]= oo[j];
        }

        return data;
    }

    public int getLength()
    {
        // The 2 covers the signed id and output-count slots.
        int s = 2 + multipleConditions.getLength();

        for(int i=0; i<nOutputs; i++)
        {
            FsmOutput output = (FsmOutput)outputs.get(i);
            s += output.getLength();
        }
        
        return s;
    }

    public String getName()
    {
        return name;
    }
    
    public void setName(String n)
    {
        name = n;
    }

    public boolean isThreaded()
    {
        return isThreaded;
    }
    
    public void setThreaded(boolean b)
    {
        isThreaded = b;
    }

    public int getNoutputs()
    {
        return nOutputs;
    }

    public FsmMultipleConditions getMultipleConditions()
    {
        return multipleConditions;
    }
    
    public FsmOutput getOutput(int i)
    {
        // The index wraps modulo the count, e.g. with 3 outputs i=4 returns output 1; with no
        // outputs the modulo throws ArithmeticException.
        return (FsmOutput)outputs.get(i%nOutputs);
    }

    public int getIndex()
    {
        return actionIndex;
    }
    
    public void setIndex(int i)
    {
        actionIndex = i;
    }

    public String toString()
    {
        return name;
    }

    /**
     * Runs executeAction off the calling thread; isRunning is true only while run is inside
     * executeAction, which execute checks before starting another.
     */
    public class ExecuteThread extends Thread
    {
        public boolean isRunning = false;
        public int when = 0;

        public ExecuteThread(int w)
        {
            when = w;
        }

        public void run()
        {
            isRunning = true;
            
            try
            {
                executeAction(when);
            }
            catch(Exception e)
            {
                System.out.println("Executing Action Thread : "+e);
            }

            isRunning = false;
        }
    }

    private ExecuteThread executeThread = null;
    
    /**
     * For a threaded action the result only says whether a new thread was started, not whether the
     * conditions held; while one is running it returns false without starting another. A
     * non-threaded action returns executeAction's result.
     */
    public boolean execute(int when)
    {
        boolean b = false;
        
        if(isThreaded && (executeThread == null || !executeThread.isRunning))
        {
            // Drops the reference to a finished earlier thread before a new one replaces it.
            stopThread();
            
            executeThread = new ExecuteThread(when);
            try
            {
                executeThread.start();
                b = true;
            }
            catch(Exception e)
            {}    
        }
        else if(isThreaded && executeThread.isRunning)
        {
            b = false;
        }
        else if(!isThreaded)
            b = executeAction(when);
        
        return b;
    }

    /**
     * interrupt only signals the thread and does not wait for it to end; the cleared reference
     * lets the next execute start a fresh thread.
     */
    public void stopThread()
    {
        try
        {
            if(executeThread != null)
            {
		executeThread.interrupt();
                executeThread = null;
            }
        }
        catch(Exception e)
        {
            System.out.println("Stopping Action Thread : "+e);
        }
    }

    /**
     * A failure while evaluating the conditions counts as false; when they hold, outputs run in
     * order and a failing output is logged without stopping the rest.
     */
    private boolean executeAction(int when)
    {
        boolean b = false;
        
        try
        {
            b = multipleConditions.execute(when);
        }
        catch(Exception e)
        {
            System.out.println("Executing Multiple Conditions : "+e);
        }
        
        if(b)
        {
            for(int i=0; i<nOutputs; i++)
            {
                try
                {
                    ((FsmOutput)outputs.get(i)).execute();
                }
                catch(Exception e)
                {
                    System.out.println("Executing Output : "+e);
                }
            }
        }
        
        return b;
    }

    public void init()
    {
        // delete leaves nOutputs at 0, so the single output added below gets index 0.
        delete();

        multipleConditions = new FsmMultipleConditions(-actionIndex-1);
        multipleConditions.init();
        
        addOutputs(1);
    }

    /**
     * Afterwards multipleConditions and outputs are null and nOutputs is 0, so getLength, compress
     * and execute need init, expand or copy first.
     */
    public void delete()
    {
        if(multipleConditions != null)
            multipleConditions.delete();
        multipleConditions = null;

        deleteOutputs(null);

        outputs = null;
    }    
    
    /**
     * Builds new condition and output objects from the source; name, id and actionIndex of this
     * action are kept, not copied.
     */
    public void copy(FsmAction action)
    {
        delete();
        
        multipleConditions = new FsmMultipleConditions(-actionIndex-1);
        multipleConditions.copy(action.getMultipleConditions());

        isThreaded = action.isThreaded();

        nOutputs = action.getNoutputs();
	outputs = new Vector();
	
	for(int i=0; i<nOutputs; i++)
        {
	    FsmOutput output = new FsmOutput(i);
            output.copy(action.getOutput(i));

	    outputs.add(output);
	}
    }
    
    /**
     * New outputs are numbered on from the current count, e.g. with 2 outputs and n=3 they get
     * indices 2, 3 and 4; nOutputs is raised only after the loop because the numbering uses the
     * old value.
     */
    public void addOutputs(int n)
    {
        if(n<=0)
            return;
        
        if(outputs == null)
            outputs = new Vector();

        for(int i=0; i<n; i++) 
        {
            FsmOutput output = new FsmOutput(i+nOutputs);
            output.init();
            
            outputs.add(output);
        }
        
        nOutputs += n;
    }

    /**
     * Null removes every output; otherwise with indices {1,3} it removes element 1, then element
     * 2, which was 3 before the shift. Remaining outputs keep the index they were created with.
     */
    public void deleteOutputs(int[] indices)
    {
        if(indices == null)
        {
            indices = new int[nOutputs];
            for(int i=0; i<nOutputs; i++)
                indices[i] = i;
        }
        
        // indices are ascending; each removal shifts the later ones down by one
        for(int i=0; i<indices.length; i++)
        {
            FsmOutput output = (FsmOutput)outputs.get(indices[i]-i);

            outputs.remove(output);
                
            output.delete();
            output = null;
        }
        
        nOutputs -= indices.length;
    }
}
