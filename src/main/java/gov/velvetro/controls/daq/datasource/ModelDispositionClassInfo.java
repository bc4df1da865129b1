/*
 * Describes the ModelDisposition constructor for an object builder, with one model-name parameter
 * that is edited through a TestOrModelSourcePicker.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.tools.JobEditor.pickers.TestOrModelSourcePicker;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

import javax.swing.JComponent;

public class ModelDispositionClassInfo extends ClassInfo{
	public ModelDispositionClassInfo(){
		super();
	}
	/**
	 * The modelName argument is unused; the descriptor's last string matches the name of
	 * createModelDispositionPicker below.
	 */
	public ConstructorDescriptor ModelDisposition(String modelName){
		return new ConstructorDescriptor("ModelDisposition(String modelName)", "", new ParameterDescriptor[]{
				new ParameterDescriptor("Model Name", "The name of the model", "createModelDispositionPicker")});
	}
	public JComponent createModelDispositionPicker(){
		return new TestOrModelSourcePicker(true);
	}
}
