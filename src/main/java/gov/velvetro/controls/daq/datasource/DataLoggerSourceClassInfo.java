/*
 * Describes DataLoggerSource's two constructors for the object builder. Each method returns a
 * descriptor holding a constructor signature string and its parameter list, and each method's
 * argument serves only to select the overload.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.tools.JobEditor.pickers.DataLoggerNamePicker;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

import javax.swing.JComponent;

public class DataLoggerSourceClassInfo extends ClassInfo
{

	public ConstructorDescriptor DataLoggerSource(String t) {
			// The third argument names createDataLoggerNamePicker below, so the string and the
			// method name must change together; the int form passes null and gets no picker.
			return new ConstructorDescriptor("DataLoggerSource(String)", "",
				new ParameterDescriptor[] {
					new ParameterDescriptor("DataLoggerName", "", "createDataLoggerNamePicker")
				});
	}

	public ConstructorDescriptor DataLoggerSource(int t) {
			return new ConstructorDescriptor("DataLoggerSource(int)", "",
				new ParameterDescriptor[] {
					new ParameterDescriptor("DataLoggerId", "", null)
				});
	}

    public JComponent createDataLoggerNamePicker()
    {
        return new DataLoggerNamePicker();
    }

};
