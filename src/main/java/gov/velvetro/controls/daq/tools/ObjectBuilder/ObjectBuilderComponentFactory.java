/*
 * Picks an editor component for a class by reflection. getDefaultComponent(Class) handles arrays
 * with a list editor; for other classes it looks up the overload below whose single parameter type
 * equals the class and invokes it. The result is then loaded with a new spec built from the
 * class's descriptor. A failure anywhere on that path falls back to a ConstructorPanel for the
 * class, and then to an undefined placeholder.
 */
package gov.velvetro.controls.daq.tools.ObjectBuilder;

import gov.velvetro.controls.daq.datasource.DataSource;

import javax.swing.JComponent;

/**
 * 
 * returns various instances of ObjectBuilderComponent for a given 
 * object class
 *
 */
public class ObjectBuilderComponentFactory {
	/**
	 * Set once in the static block to this class, so that the overloads below can be found with
	 * getMethod.
	 */
	static Class factoryClass;    
    
	static {
		try {
			factoryClass = Class.forName("gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponentFactory");
		}
		catch (ClassNotFoundException e) {
			// ignored
		}
	}
	public static JComponent getDefaultComponent(Class cls) {
		JComponent comp;
		try {
			// arrays are very special, need to special case them here
			Class classes[];
			if (cls.isArray()) {
				comp = new ObjectBuilderArrayComponent(cls);
			}
			else {
				// find the method in this class that matches the class of
				// the passed in format parameter
				classes = new Class[1];
				classes[0] = cls;
				// getMethod needs an exact parameter-type match, so only the listed types find an
				// overload. For example, int.class picks the int overload and gives a text field.
				// A subclass, such as one of DataSource, throws instead and drops to the fallback.
				comp = (JComponent)factoryClass.getMethod("getDefaultComponent", classes).invoke(null, ClassDescriptor.createFakeParams(classes));
			}

			((ObjectBuilderComponent)comp).setComponentValue(new ObjectSpec(ClassDescriptorFactory.getClassDescriptor(cls)));
		}
		catch (Exception outer) {
			// Also reached when loading the spec into the chosen component fails. The next step is
			// a panel of the class's constructors and pickers, and an
			// ObjectBuilderUndefinedComponent naming the class if that fails too.
			try {
				comp = new ConstructorPanel(cls.getName());
			}
			catch (Exception inner) {
				comp = new ObjectBuilderUndefinedComponent(cls.getName());
			}
		}
		
		return comp;
	}

	// Factory methods
	
	public static JComponent getDefaultComponent(boolean bool) {
		// Only the chosen overload matters; the argument is never read.
		return new ObjectBuilderCheckBoxComponent();
	}
	
	public static JComponent getDefaultComponent(Boolean  bool) {
		return new ObjectBuilderCheckBoxComponent();
	}
	
	public static JComponent getDefaultComponent(String lng) {
		return new ObjectBuilderInputComponent();
	}
	
	public static JComponent getDefaultComponent(Long lng) {
		return new ObjectBuilderInputComponent();
	}
	
	public static JComponent getDefaultComponent(long lng) {
		return new ObjectBuilderInputComponent();
	}
	
	public static JComponent getDefaultComponent(Integer lng) {
		return new ObjectBuilderInputComponent();
	}
	
	public static JComponent getDefaultComponent(int lng) {
		return new ObjectBuilderInputComponent();
	}
	
	public static JComponent getDefaultComponent(Byte lng) {
		return new ObjectBuilderInputComponent();
	}
	
	public static JComponent getDefaultComponent(byte lng) {
		return new ObjectBuilderInputComponent();
	}
	
	public static JComponent getDefaultComponent(Character lng) {
		return new ObjectBuilderInputComponent();
	}
	
	public static JComponent getDefaultComponent(char lng) {
		return new ObjectBuilderInputComponent();
	}
	
	public static JComponent getDefaultComponent(Double lng) {
		return new ObjectBuilderInputComponent();
	}
	
	public static JComponent getDefaultComponent(double lng) {
		return new ObjectBuilderInputComponent();
	}
	
	public static JComponent getDefaultComponent(Float lng) {
		return new ObjectBuilderInputComponent();
	}
	
	public static JComponent getDefaultComponent(float lng) {
		return new ObjectBuilderInputComponent();
	}
	
	public static JComponent getDefaultComponent(Short lng) {
		return new ObjectBuilderInputComponent();
	}
	
	public static JComponent getDefaultComponent(short lng) {
		return new ObjectBuilderInputComponent();
	}
	
	/**
	 * Matches only the exact DataSource class.
	 */
	public static JComponent getDefaultComponent(DataSource lng) {
		return new DataSourcePickerPanel();
	}

	/**
	 * Reached when the class is exactly Object. It gives a button that opens a ClassPanel built
	 * with no arguments.
	 */
	public static JComponent getDefaultComponent(Object obj) {
		return new ObjectBuilderGenericClassPickerComponent(new ClassPanel());
	}

}
