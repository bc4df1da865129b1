/*
 * Holds a display rule as an id, an integer parameter array and an arbitrary value.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

public class RuleDisplay 
	{
	private int id = 0;
	private int[] parameters = null; 
	private Object value = null;
	
	public RuleDisplay(int id, int[] parameters, Object value)
		{
		this.id = id;
		this.parameters = parameters;
		this.value = value;
		
		return;
		}
	
	public int getId()
		{
		return(id);
		}

	public int[] getParameters()
		{
		return(parameters);
		}

	public Object getValue()
		{
		return(value);
		}

	public void setId(int id)
		{
		this.id = id;
		
		return;
		}

	public void setParameters(int[] parameters)
		{
		this.parameters = parameters;
		
		return;
		}

	public void setValue(Object value)
		{
		this.value = value;
		
		return;
		}

	/**
	 * The parameter array is cloned so edits to one rule do not change the other, but the value
	 * object is shared.
	 */
	public void copy(RuleDisplay rd)
		{
		id = rd.id;
		parameters = rd.getParameters().clone();
		value = rd.getValue();
		
		return;	
		}
	}
