/*
 * Describes one constructor of a terminal output disposition for ObjectBuilder. A method with that
 * class's name returns an "All Options" descriptor holding six parameter descriptors, each with a
 * label and help text.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

public class DaqEngineTerminalOutputDispositionClassInfo extends ClassInfo
{

public DaqEngineTerminalOutputDispositionClassInfo()
	{}

/**
 * The arguments are not read in the body; the six descriptors line up by position with the six
 * parameters.
 */
public ConstructorDescriptor DaqEngineTerminalOutputDisposition(String name, boolean useRmi, boolean sendToFile, boolean errorsOnly, boolean monitorsChange, boolean labelReports)
	{
	return new ConstructorDescriptor("All Options",
	"Pick terminal output with all options",
	new ParameterDescriptor[]
		{
		new ParameterDescriptor("Description Text", "Text label printed with associated output", null),
		new ParameterDescriptor("Use RMI", "Use RMI", null),
		new ParameterDescriptor("Print To File", "Redirect output text to file", null),
		new ParameterDescriptor("Only Errors", "Only errors", null),
		new ParameterDescriptor("Monitor Change", "Monitor change for output", null),
		new ParameterDescriptor("Label Reports", "Don't know exactly what this does", null),
		});
	}
}
