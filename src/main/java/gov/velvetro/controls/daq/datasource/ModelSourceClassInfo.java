package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.tools.JobEditor.pickers.TestOrModelSourcePicker;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

import javax.swing.JComponent;

/**
 * Describes the ModelSource constructor for an object builder, with one model-name parameter
 * edited through a TestOrModelSourcePicker.
 */
public class ModelSourceClassInfo extends ClassInfo{
	public ModelSourceClassInfo(){
		super();
	}
	/**
	 * The modelName argument is unused; the last descriptor string matches the name of
	 * createModelSourcePicker below.
	 */
	public ConstructorDescriptor ModelSource(String modelName){
		return new ConstructorDescriptor("ModelSource(String modelName)", "", new ParameterDescriptor[]{
				new ParameterDescriptor("Model Name", "The name of the model", "createModelSourcePicker")});
	}
	public JComponent createModelSourcePicker(){
		return new TestOrModelSourcePicker(true);
	}
}
