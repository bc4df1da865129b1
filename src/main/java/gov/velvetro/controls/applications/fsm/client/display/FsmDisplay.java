/*
 * Holds an FSM diagram for display: descriptive strings (path, name, owner, created and modified)
 * plus lists of states, outputs and inputs. The constructor sets every string and starts each list
 * as an empty LinkedList. The getters return the live lists, so a caller who adds to them changes
 * this model, and the count methods read the current list size.
 */
package gov.velvetro.controls.applications.fsm.client.display;

import gov.velvetro.controls.applications.fsm.client.display.input.FsmInputDisplay;
import gov.velvetro.controls.applications.fsm.client.display.output.FsmOutputDisplay;
import gov.velvetro.controls.applications.fsm.client.display.state.FsmStateDisplay;

import java.util.LinkedList;
import java.util.List;

public class FsmDisplay extends FsmDisplayBase
{
	private String path;
	private String name;
	private String created;
	private String modified;
	private String owner;

	private List<FsmStateDisplay>  states;  // States
	private List<FsmOutputDisplay> outputs; // Outputs
	private List<FsmInputDisplay>  inputs;  // Inputs

	public FsmDisplay()
	{
		super();
		this.path     = "";
		this.name     = "";
		this.created  = "'";
		this.modified = "";
		this.owner    = "";

		this.states  = new LinkedList<FsmStateDisplay>();
		this.outputs = new LinkedList<FsmOutputDisplay>();
		this.inputs   = new LinkedList<FsmInputDisplay>();
	}

	public String getPath()
	{
		return this.path;
	}
	
	public String getName()
	{
		return this.name;
	}

	public String getOwner()
	{
		return this.owner;
	}

	public String getCreated()
	{
		return this.created;
	}

	public String getModified()
	{
		return this.modified;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	public void setCreated(String created)
	{
		this.created = created;
	}

	public void setModified(String modified)
	{
		this.modified = modified;
	}

	public int getNstates()
	{
		// Counts come from the list in use; after a null was set, this call throws.
		return states.size();
	}
	
	public List<FsmStateDisplay> getStates()
	{
		return states;
	}

	/**
	 * Replaces the list reference rather than copying it, so the caller's list and this model
	 * share later changes.
	 */
	public void setStates(List<FsmStateDisplay> states)
	{
		this.states = states;
	}
	
	public int getNoutputs()
	{
		// Reads the size of whichever outputs list is currently set.
		return outputs.size();
	}

	public List<FsmOutputDisplay> getOutputs()
	{
		return outputs;
	}

	public void setOutputs(List<FsmOutputDisplay> outputs)
	{
		this.outputs = outputs;
	}

	public int getNinputs()
	{
		// Reads the size of whichever inputs list is currently set.
		return inputs.size();
	}
	
	public List<FsmInputDisplay> getInputs()
	{
		return inputs;
	}

	public void setInputs(List<FsmInputDisplay> inputs)
	{
		this.inputs = inputs;
	}
}
