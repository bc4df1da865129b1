/*
 * Describes the SaveFileReportItem constructor to the object builder: its signature string and one
 * labelled descriptor per boolean, in parameter order.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

public class SaveFileReportItemClassInfo extends ClassInfo {
	/**
	 * The arguments go unused; only the descriptor returned matters.
	 */
	public ConstructorDescriptor SaveFileReportItem(boolean getInitialReport, 
											   		boolean getFinalReport,
											   		boolean getErrorReport,
											   		boolean getPeriodicRepor) {
		// This signature string must match the real four-boolean constructor for the builder to
		// find it.
		return new ConstructorDescriptor(
					"SaveFileReportItem(boolean,  boolean,  boolean, boolean)",
		"",
		new ParameterDescriptor[]{
				new ParameterDescriptor(
						"Get initial report ", "Get initial report", null),
				new ParameterDescriptor(
						"Get final report ", "Get final report", null),
				new ParameterDescriptor(
						"Get error report ", "Get error report", null),
				new ParameterDescriptor(
						"Get periodic repor ", "get periodic repor", null)});
	}
}
