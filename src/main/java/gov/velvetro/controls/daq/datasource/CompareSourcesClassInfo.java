/*
 * Describes the five-argument CompareSources constructor to the object builder, with a display
 * title and one labeled parameter descriptor per argument, in the constructor's order.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

public class CompareSourcesClassInfo extends ClassInfo {
	/**
	 * Named and typed like the CompareSources constructor; the descriptor it builds does not
	 * depend on the arguments.
	 */
	public ConstructorDescriptor CompareSources(
		DataSource ds1, DataSource ds2, boolean returnSource1, boolean returnSource2, boolean returnDelta) {
		
		return new ConstructorDescriptor("Compare Given Data Sources",
			"", new ParameterDescriptor[] {
				new ParameterDescriptor("Data Source 1", "", null),
				new ParameterDescriptor("Data Source 2", "", null),
				new ParameterDescriptor("Return Source 1", "", null),
				new ParameterDescriptor("Return Source 2", "", null),
				new ParameterDescriptor("Return Source Delta", "", null),
			});
	}
}
