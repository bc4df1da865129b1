/*
 * Describes the single-string StructDataItem constructor for ObjectBuilder: its signature text and
 * one parameter labelled Device Request String, with no default object.
 */
package gov.velvetro.controls.daq.items.structures;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

public class StructDataItemClassInfo extends ClassInfo {

    // Methods

	public ConstructorDescriptor StructDataItem(final String deviceRequestString) {
		// The label has a trailing space that the identifier lacks.
		return new ConstructorDescriptor(
				"StructDataItem(String deviceRequestString)",
				"",
				new ParameterDescriptor[] {
					new ParameterDescriptor(
							"Device Request String "	/* label */ ,
							"Device Request String"	/* identifier */,
							null /* object */
						)
					}
			);
	}
	  }
