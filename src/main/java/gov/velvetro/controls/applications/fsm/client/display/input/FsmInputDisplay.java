/*
 * A diagram input that turns typed text into a numeric vector and sends it to the job manager
 * under this input's ID. calculate first tries the text as a plain number. Otherwise it evaluates
 * the text as an expression with a DefaultContext. setJobManager must be called before send.
 */
package gov.velvetro.controls.applications.fsm.client.display.input;

import gov.velvetro.controls.applications.fsm.client.daq.JobManagerBase;
import gov.velvetro.controls.applications.fsm.client.display.FsmDisplayBase;
import gov.velvetro.controls.applications.fsm.emulator.data.MessageData;
import gov.velvetro.controls.tools.expressionsplus.DefaultContext;
import gov.velvetro.controls.tools.expressionsplus.Expression;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.util.LinkedList;
import java.util.List;

public class FsmInputDisplay extends FsmDisplayBase
{
    private JobManagerBase jobManager;
    
	public FsmInputDisplay()
	{
		super();
	}

	public FsmInputDisplay(String name, int x, int y, int width, int height)
	{
		super(name, x, y, width, height);
	}

	public void setJobManager(JobManagerBase jobManager)
	{
		this.jobManager = jobManager;
	}
	
	public void send(String message) throws Exception
	{
		try
		{
			// The job manager is called while a job runs, and send throws if setJobManager was
			// never called.
			this.jobManager.sendMessage(new MessageData(getID(), calculate(message)));
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	private MatrixData calculate(String expression) throws Exception
	{
		try
		{
			try
			{
				// A plain number such as "3.5" becomes the one-element vector [3.5].
				return MatrixData.buildVector(new double[]{Double.parseDouble(expression)});
				
			}
			catch(Exception e)
			{
				// Text that is not a number, such as "2*3", is evaluated as an expression instead.
				LinkedList<MatrixData> argList = new LinkedList<MatrixData>();
	    		Expression expr = new Expression(new DefaultContext());
	    		try
	    		{
		    		// parse returns the text used for parsing, and argList is passed to compute as
		    		// parse left it.
		    		expr.parse(parse(expression, argList));
		    		return expr.compute(argList);
	    		}
	    		catch(Exception ex)
	    		{
	    			throw ex;
	    		}
			}
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	private String parse(String expression, List<MatrixData> argList) throws Exception
	{
		return expression;
	}
}
