package gov.velvetro.controls.applications.syndi.runtime;

import gov.velvetro.controls.tools.timed.TimedNumber;

import org.w3c.dom.Element;

/**
 * Defines the interface for a runtime object that represents a synoptic object
 * as rendered by the viewer engine. This type of object is responsible for
 * interpreting and storing the information from the XML document in a form that
 * is more accessible to the classes with responsibility for things like
 * animations or status reporting, which may not be directly related to the way
 * the data is organized in the XML document.
 *
 */
public interface RuntimeComponent {
	
	/**
	 * Initializes this object based on the <code>XML Component Element</code> in the synoptic XML document
	 * @param xmlElem the component element
	 * @throws Exception if the element cannot be interpreted
	 */
    void init(Element xmlElem) throws Exception;
    
    /**
     * Links an input of this component to an output of another
     * @param inputIndex input of this component
     * @param source the source component
     * @param outputIndex output of the source component
     */
    void setInput(int inputIndex, RuntimeComponent source, int outputIndex);
    /**
     * Returns the component linked to the given input through setInput.
     */
    RuntimeComponent getInput(int index);
    
    /**
     * Links an output from this component to an input of another
     * @param outputIndex output of this component
     * @param nextComp the receiving component
     * @param inputIndex input of the receiving component
     */
    void setOutput(int outputIndex, RuntimeComponent nextComp, int inputIndex);
    /**
     * Returns the component linked to the given output through setOutput.
     */
    RuntimeComponent getOutput(int outputIndex);
    
    /**
     * Accepts new timed values from other components on the same chain, but associated with an <code>index</code>
     * @param newValue the new value
     * @param inputIndex input the value arrives on
     */
    void offer(TimedNumber newValue, int inputIndex);

    /**
     * Returns a unit tag for display.
     * @param index data index
     * @return the data tag
     */
	String getDataTag(int index);
	
	/**
	 * Determines whether this type of object can be used to change a value in the live system.
     *
	 * @return {@code true} if this object can be used to set a live value,
     * {@code false} otherwise
	 */
	boolean doesSetting();
}
