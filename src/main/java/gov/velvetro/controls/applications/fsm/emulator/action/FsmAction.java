package gov.velvetro.controls.applications.fsm.emulator.action;

import gov.velvetro.controls.applications.fsm.emulator.FsmBase;
import gov.velvetro.controls.applications.fsm.emulator.FsmStatistics;
import gov.velvetro.controls.applications.fsm.emulator.condition.FsmMultipleConditions;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmOutput;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.util.LinkedList;
import java.util.List;

/**
 * State action: runs its outputs when its conditions pass and logs each result to the statistics
 * object.
 */
public class FsmAction extends FsmBase
{
	// Statistics.
	private FsmStatistics statistics;

	// Actions conditions.
	private FsmMultipleConditions conditions = new FsmMultipleConditions();
	
	// Actions outputs.
	private List<FsmOutput> outputs = new LinkedList<FsmOutput>();

	/**
	 * Get the multiple conditions.
	 * 
	 * @return	Multiple conditions
	 */
	public FsmMultipleConditions getConditions()
	{
		return conditions;
	}

	/**
	 * Set the multiple conditions.
	 * 
	 * @param conditions	Multiple conditions
	 */
	public void setConditions(FsmMultipleConditions conditions)
	{
		this.conditions = conditions;
	}

	/**
	 * Get the number of outputs.
	 * 
	 * @return	Number of outputs
	 */
	public int getNoutputs()
	{
		return outputs.size();
	}

	/**
	 * Get the list of outputs.
	 * 
	 * @return	List of outputs
	 */
	public List<FsmOutput> getOutputs()
	{
		return outputs;
	}

	/**
	 * Set the list of outputs.
	 * 
	 * @param outputs	List of outputs
	 */
	public void setOutputs(List<FsmOutput> outputs)
	{
		this.outputs = outputs;
	}

	/**
	 * Set the statistics object.
	 * 
	 * @param statistics	Statistics object
	 */
	public void setStatistics(FsmStatistics statistics)
	{
		this.statistics = statistics;
	}

	/**
	 * Execute all outputs (action command).
	 * It must always return true so there is no reason to cope to a return value.
	 * 
	 * @param value	Value passed to the conditions evaluation
	 * @return	Always true
	 * 
	 * @throws Exception	the primary exception is rethrown unchanged.
	 */
	public boolean execute(int value) throws Exception
	{
		try
		{
			// setStatistics must be called first; with passing conditions and at least one output
			// a null statistics throws.
			if (conditions.execute(value))
			{
				// An output that throws stops the rest; results already logged stay.
				for (FsmOutput output : outputs)
				{
					MatrixData data = output.execute();
					
					statistics.addOutput(System.currentTimeMillis(), output.getID(), data.data(), data.errorCode(), data.errorText());
				}
			}
			
			// Also true when the conditions fail, so callers cannot tell whether outputs ran.
			return true;
		}
		catch (Exception e)
		{
			throw e;
		}
	}
}
