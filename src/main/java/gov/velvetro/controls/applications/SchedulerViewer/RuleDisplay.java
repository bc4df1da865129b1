package gov.velvetro.controls.applications.SchedulerViewer;

/**
 * Holds one rule's id, parameters and value as given; value is untyped, so callers cast it.
 */
public class RuleDisplay
{

	private int id = 0;
	private int[] parameters = null;
	private Object value = null;

	public RuleDisplay(int id, int[] parameters, Object value)
	{
		this.id = id;
		// The array is stored as passed, not copied, so later changes to it by the caller show
		// through getParameters; setParameters does the same.
		this.parameters = parameters;
		this.value = value;
	}


	/**
	 * Accessor method for the identifier for the rule straight from the Rule
	 * Engine.
	 * <p>
	 * @see RuleEngine
	 * @return The identifier for the rule straight from the Rule Engine.
	 */
	public int getId()
	{
		return id;
	}


	/**
	 * Accessor method for parameters for the rule straight from the Rule
	 * Engine.
	 * <p>
	 * @see RuleEngine
	 * @return The parameters for the rule straight from the Rule Engine.
	 */
	public int[] getParameters()
	{
		return parameters;
	}


	/**
	 * Accessor method for the value of the rule straight from the Rule
	 * Engine.
	 * <p>
	 * @see RuleEngine
	 * @return The value returned from the applied Rule.
	 */
	public Object getValue()
	{
		return value;
	}


	/**
	 * Sets the identifier for the rule straight from the Rule Engine.
	 * <p>
	 * @see RuleEngine
	 * @param id
	 *            The identifier for the rule straight from the Rule Engine.
	 */
	public void setId(int id)
	{
		this.id = id;
	}


	/**
	 * Sets the parameters for the rule straight from the Rule Engine.
	 * <p>
	 * @see RuleEngine
	 * @param obj
	 *            The parameters for the rule straight from the Rule Engine.
	 */
	public void setParameters(int[] obj)
	{
		parameters = obj;
	}


	/**
	 * Sets the last value returned from the rule straight from the Rule Engine.
	 * <p>
	 * @see RuleEngine
	 * @param obj
	 *            The value returned from the rule straight from the Rule
	 *            Engine.
	 */
	public void setValue(Object obj)
	{
		value = obj;
	}
}
