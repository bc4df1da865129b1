package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.tools.JobEditor.pickers.TestOrModelSourcePicker;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

import javax.swing.JComponent;

/**
 * Describes TestSource to the object builder: one constructor whose single client name is chosen
 * with a picker.
 */
public class TestSourceClassInfo extends ClassInfo
{

	/**
	 * Class constructor parameter descriptors used when creating and editing objects. 
	 * 
	 * @param clientOrModelOrNodeName - the test client name
	 * @return the descriptor of the TestSource(String) constructor
	 */
	public ConstructorDescriptor TestSource(String clientOrModelOrNodeName)
	{
		// Each parameter has its name and description for the editor, and the name of the
		// method in this class that creates a picker to select a value for this parameter.
		ParameterDescriptor[] parameterDescriptors = { new ParameterDescriptor("Test Client Name",
				"The test client name", "createTestSourcePicker") };

		// This string names the constructor being described, so it must follow the
		// TestSource(String) signature.
		return new ConstructorDescriptor("TestSource(String clientOrModelOrNodeName)", "", parameterDescriptors);
	}

	// Editor picker for each parameter that requires one.

	/* The JComponent method createTestSourcePicker() creates and returns a picker
	 * used to select the test client name parameter.
	 */
	public JComponent createTestSourcePicker()
	{
		return new TestOrModelSourcePicker(false);
	}

}
