package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.tools.JobEditor.pickers.TestOrModelSourcePicker;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

import javax.swing.JComponent;

/**
 * Describes TestDisposition to the object builder: one constructor taking a single client name.
 */
public class TestDispositionClassInfo extends ClassInfo
{

	public ConstructorDescriptor TestDisposition(String clientOrModelOrNodeName)
	{
		// The picker is referred to by method name, so renaming createTestDispositionPicker means
		// changing this string too.
		ParameterDescriptor[] parameterDescriptors = { new ParameterDescriptor("Test Client Name",
				"The test client name", "createTestDispositionPicker") };

		return new ConstructorDescriptor("TestDisposition(String clientOrModelOrNodeName)", "", parameterDescriptors);
	}

	// Editor picker for each parameter that requires one.

	/* The JComponent method createTestDispositionPicker() creates and returns a picker
	 * used to select the test client name parameter.
	 */
	public JComponent createTestDispositionPicker()
	{
		return new TestOrModelSourcePicker(false);
	}

}
