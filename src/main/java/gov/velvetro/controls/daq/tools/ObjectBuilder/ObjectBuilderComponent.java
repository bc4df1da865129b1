package gov.velvetro.controls.daq.tools.ObjectBuilder;

/**
 * Implementations are also used as Swing components, and callers cast freely between this type and
 * JComponent.
 */
public interface ObjectBuilderComponent {
	
	/**
	 * mutator
	 * 
	 * shows the user which constructor and parameter values
	 * were used to construct a given object
	 */
	public void setComponentValue(ObjectSpec obj);

	/**
	 * accessor
	 * 
	 * returns the value currently entered in the UI
	 */
	public ObjectSpec getComponentValue();

	/**
	 * mutator
	 * 
	 * @param obj object to examine for own definition of
	 * how to display it in the GUI 
	 * @return true if the object was handled, false otherwise
	 */
	public boolean setComponentValue(Object obj);


}
