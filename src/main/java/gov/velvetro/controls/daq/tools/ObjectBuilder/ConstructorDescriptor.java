package gov.velvetro.controls.daq.tools.ObjectBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * ConstructorDescriptor encapsulates the information regarding a constructor
 * for a class. In addition to the constructor parameters, documentation is
 * provided allowing the reflection to provide a more complete set of
 * information to the user.
 */
public class ConstructorDescriptor {

	// Back pointer to ClassDescription
	protected ClassDescriptor cd;

	// Standard constructor stuff
	protected Constructor theConstructor;
	/**
	 * These come from the reflected constructor. The public template constructors below leave them
	 * unset.
	 */
	protected Class[] parameterTypes;

	// Standard and 'extra' information
	protected boolean hasEnhancedInfo;
	protected String name;
	protected String description;

	// Array of parameters
	protected ParameterDescriptor[] parameters;

	// THis sets the order of the constructors within the menu
	protected int orderingValue = 0;

	// Stores mapping from Object classes to primitive translations
	static HashMap<Class, Class> primitiveClasses = new HashMap<Class, Class>(8);

	static {
		primitiveClasses.put(Boolean.class, boolean.class);
		primitiveClasses.put(Character.class, char.class);
		primitiveClasses.put(Byte.class, byte.class);
		primitiveClasses.put(Short.class, short.class);
		primitiveClasses.put(Integer.class, int.class);
		primitiveClasses.put(Long.class, long.class);
		primitiveClasses.put(Float.class, float.class);
		primitiveClasses.put(Double.class, double.class);
	}

	/**
	 * Creates a ConstructorDescriptor with enhanced information using the
	 * passed information.
	 * 
	 * @param name
	 *            Descriptive name for the constructor
	 * @param desc
	 *            Textual Description of the constructor
	 * @param parms
	 *            Array of ParamaeterDescriptors for the constructor
	 */
	public ConstructorDescriptor(String name, String desc, ParameterDescriptor[] parms) {
		// Template for ClassInfo methods. doReflection copies its name, description, ordering and
		// parameters into a descriptor bound to the real Constructor.
		this.name = name;
		this.description = desc;
		parameters = parms;
		hasEnhancedInfo = true;
	}

	/**
	 * Creates a ConstructorDescriptor with enhanced information using the
	 * passed information.
	 * 
	 * @param name
	 *            Descriptive name for the constructor
	 * @param desc
	 *            Textual Description of the constructor
	 * @param parms
	 *            Array of ParamaeterDescriptors for the constructor
	 * @param order
	 *            Order in which the constructor appears in the menu
	 */
	public ConstructorDescriptor(String name, String desc, ParameterDescriptor[] parms, int order) {
		this.name = name;
		this.description = desc;
		parameters = parms;
		hasEnhancedInfo = true;
		orderingValue = order;
	}

	/**
	 * This is an internal constructor and should not be called.
	 */
	protected ConstructorDescriptor(ClassDescriptor cd, Constructor cons, ConstructorDescriptor si,
			ParameterDescriptor[] args) {
		this.cd = cd;
		setConstructor(cons);
		name = si.name;
		description = si.description;
		orderingValue = si.orderingValue;
		parameters = args;
		hasEnhancedInfo = true;
	}

	/**
	 * This is an internal constructor and should not be called.
	 */
	protected ConstructorDescriptor(ClassDescriptor cd, Constructor cons) {
		this.cd = cd;
		setConstructor(cons);
		hasEnhancedInfo = false;

		// One plain parameter descriptor per reflected parameter type, so parameters and
		// parameterTypes have equal length.
		parameters = new ParameterDescriptor[parameterTypes.length];
		for (int i = 0; i < parameterTypes.length; i++)
			parameters[i] = new ParameterDescriptor(cd, parameterTypes[i], i);

		// TODO - Change toString() to something more meaningful
		description = cons.toString();
	}

	/**
	 * Sets the Constructor to be used
	 * 
	 * @param cons
	 *            Constructor object
	 */
	protected void setConstructor(Constructor cons) {
		theConstructor = cons;
		parameterTypes = theConstructor.getParameterTypes();
	}

	/**
	 * @return The name of the constructor (class name and parameters)
	 */
	public String getName() {
		// Built on first call and cached: the short class name followed by the parameter names in
		// parentheses.
		if (name == null)
			name = cd.getName() + typeSignatureToString();

		return name;
	}

	/**
	 * @return The ordering value of the constructor for ordering in menu
	 */
	public int getOrderingValue() {
		return orderingValue;
	}

	/**
	 * Creates a new instance using the constructor
	 * 
	 * @param arguments
	 *            Array of arguments needed to call the constructor
	 * @return The newly created Object
	 * @throws InvocationTargetException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public Object newInstance(Object[] arguments) throws InvocationTargetException, InstantiationException, IllegalAccessException {
		// Exceptions thrown inside the constructor arrive wrapped in InvocationTargetException.
		return (theConstructor.newInstance(arguments));
	}

	/**
	 * Converts this constructor to a string
	 * 
	 * @return The name of the constructor
	 */
	public String toString() {
		return getName();
	}

	/**
	 * @return The descriptive comment for the constructor
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return The signature (parameter types) of the constructor
	 */
	public String typeSignatureToString() {
		StringBuffer buf = new StringBuffer("(");

		// Reads parameters by parameterTypes indexes, so parameters must hold at least that many
		// entries.
		for (int j = 0; j < parameterTypes.length; j++) {
			buf.append(parameters[j].getName());
			if ((j + 1) < parameterTypes.length)
				buf.append(",");
		}
		buf.append(")");
		return buf.toString();
	};

	/**
	 * Read-only iterator; remove always throws.
	 */
	class ArrayIterator implements Iterator {

		int currentIndex;
		Object[] theArray;

		public ArrayIterator(Object[] oa) {
			theArray = oa;
			currentIndex = 0;
		}

		public boolean hasNext() {
			return currentIndex < theArray.length;
		}

		public Object next() {
			if (hasNext())
				return theArray[currentIndex++];
			else
				throw new NoSuchElementException();
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * @return An Iterator over the parameters
	 */
	public Iterator getParameterIterator() {
		return (new ArrayIterator(parameters));
	}

	/**
	 * @return The array of ParameterDescriptors
	 */
	public ParameterDescriptor[] getParameters() {
		return parameters;
	}

	/**
	 * @return The number of parameters
	 */
	public int getParameterCount() {
		// Counted from the reflected types, not from the parameters array.
		return parameterTypes.length;
	}

	/**
	 * Compares the passed parameter types with the calls internal parameter
	 * tyope
	 * 
	 * @param compareTypes
	 *            An array of Class objects for comparison
	 * @return true if parameters are compatible with the passed parameters
	 */
	public boolean signatureCompare(Class[] compareTypes) {
		// Lengths must match. Each argument type must either be the wrapper of a primitive
		// parameter or be assignable to the parameter, so String matches an Object parameter.
		if (compareTypes.length == parameterTypes.length) {
			for (int i = 0; i < parameterTypes.length; i++) {
				Class source = compareTypes[i];
				Class destin = parameterTypes[i];
				if (primitiveClasses.get(source) == destin)
					continue;
				if (destin.isAssignableFrom(source))
					continue;
				return false;
			}
			return true;
		} else
			return false;
	}

	/**
	 * @return True is the ConstructorDescriptor comes from a ClassInfo object
	 *         instead of reflection
	 */
	public boolean hasEnhancedInfo() {
		return hasEnhancedInfo;
	}
}
