/*
 * Describes one class's public constructors through reflection, enriched where a companion info
 * class exists. Both constructors run doReflection, which fills two lists (every constructor, and
 * only those the info class described), loads pickers and looks up an optional toObjectSpec
 * converter; setConstructorType must follow, since it picks which list the lookup and listing
 * methods expose. Cloning copies field references only, so clones share the lists but can each
 * select a list.
 */
package gov.velvetro.controls.daq.tools.ObjectBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * The ClassDescriptor class reflects the various constructors available. The
 * constructors attached to a given object. It uses reflection and a special
 * "class info" class to provide strings and other information to improve the
 * quality of the information provided to the user.
 */
public class ClassDescriptor implements Cloneable {

	public static final int ALL_CONSTRUCTORS = 0;
	public static final int ONLY_ENHANCED_CONSTRUCTORS = 1;

	String fullClassName;
	String className;
	Class classDef;
	Class classInfo = null;
	ClassInfo classInfoObj = null;
	ArrayList<ConstructorDescriptor> allConstructors;
	ArrayList<ConstructorDescriptor> enhancedConstructors;
	ArrayList<ConstructorDescriptor> constructors;

	/**
	 * Zero-like values per primitive type, used by createFakeParams.
	 */
	protected static HashMap<Class, Comparable> primitiveObjects = new HashMap<Class, Comparable>(8);

	static {
		primitiveObjects.put(boolean.class, new Boolean(false));
		primitiveObjects.put(char.class, new Character(' '));
		primitiveObjects.put(byte.class, new Byte((byte) 0));
		primitiveObjects.put(short.class, new Short((short) 0));
		primitiveObjects.put(int.class, new Integer(0));
		primitiveObjects.put(long.class, new Long((long) 0));
		primitiveObjects.put(float.class, new Float(0.0));
		primitiveObjects.put(double.class, new Double(0.0));
	}

	PickerDescriptor[] pickers = new PickerDescriptor[0];

	Method objectSpecMethod = null;

	public ClassDescriptor(Class c) {
		classDef = c;

		fullClassName = c.getName();
		className = getClassName(fullClassName);

		doReflection();

		setConstructorType(ONLY_ENHANCED_CONSTRUCTORS);
	}

	public ClassDescriptor(String s) throws ClassNotFoundException {
		fullClassName = s;
		className = getClassName(fullClassName);

		doReflection(s);

		setConstructorType(ONLY_ENHANCED_CONSTRUCTORS);
	}

	public ClassDescriptor(String s, int types) throws ClassNotFoundException {
		this(s);
		// Replaces the enhanced-only choice already made by this(s).
		setConstructorType(types);
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new Error("ClassDescriptor.clone() failure");
		}
	}

	/**
	 * Returns the first descriptor in the selected list whose signature accepts the types;
	 * signatureCompare lets a wrapper match its primitive, so {Integer.class} matches a
	 * constructor taking int. Throws if only the unselected list holds a match.
	 */
	public ConstructorDescriptor getConstructorDescriptor(Class[] c) throws NoSuchMethodException {
		java.util.Iterator<ConstructorDescriptor> i = constructors.iterator();
		while (i.hasNext()) {
			ConstructorDescriptor cd = i.next();
			if (cd.signatureCompare(c))
				return cd;
		}
		throw new NoSuchMethodException("ClassDescriptor: Constructor not found in constructor list");
	}

	/**
	 * Keeps the last dot-separated token: "java.lang.String" gives "String".
	 */
	public static String getClassName(String s) {
		String s2 = "";
		StringTokenizer st = new StringTokenizer(s, ".");
		while (st.hasMoreTokens())
			s2 = st.nextToken();
		return s2;
	}

	/**
	 * For "a.b.Foo" this is "a.b.FooClassInfo".
	 */
	protected String getInfoClassName() {
		return fullClassName + "ClassInfo";
	}

	/**
	 * Primitive types get a placeholder and every other type gets null, since reflection cannot
	 * pass null to a primitive parameter; this lets an info method with the constructor's
	 * signature be invoked.
	 */
	protected static Object[] createFakeParams(Class[] c) {
		Object[] oa = new Object[c.length];
		for (int i = 0; i < c.length; i++)
			oa[i] = primitiveObjects.get(c[i]);
		return oa;
	}

	protected void doReflection(String s) throws ClassNotFoundException {
		classDef = Class.forName(s);
		doReflection();
	}

	protected void doReflection() {
		boolean useClassInfo;

		// Any failure to load or instantiate the info class leaves a plain ClassInfo and disables
		// enrichment for every constructor.
		try {
			classInfo = Class.forName(getInfoClassName());
			classInfoObj = (ClassInfo) classInfo.newInstance();
			useClassInfo = true;
		} catch (Exception e) {
			// If it didn't work, no class info
			classInfoObj = new ClassInfo();
			useClassInfo = false;
		}

		Constructor[] ca = classDef.getConstructors();
		allConstructors = new ArrayList<ConstructorDescriptor>(ca.length);
		enhancedConstructors = new ArrayList<ConstructorDescriptor>(ca.length);

		// For each constructor
		for (int i = 0; i < ca.length; i++) {

			Class[] parameterTypes = ca[i].getParameterTypes();

			ConstructorDescriptor cd = null;

			// Try to get enhanced descriptions on the
			// constructor
			if (useClassInfo) {
				try {
					// The info method must be named as the simple class name with exactly the
					// constructor's parameter types; its returned descriptor supplies name,
					// description, ordering and parameter details.
					Method m = classInfo.getMethod(className, parameterTypes);
					ConstructorDescriptor infoCD = (ConstructorDescriptor) m.invoke(classInfoObj,
							createFakeParams(parameterTypes));
					ParameterDescriptor[] pds = infoCD.parameters;
					ParameterDescriptor[] parameters = new ParameterDescriptor[parameterTypes.length];

					// Merges by position: surplus info parameters are ignored and missing ones
					// fall back to reflection, e.g. two info entries for three parameters leave
					// the third plain.
					for (int j = 0; j < parameterTypes.length; j++) {
						if ((pds == null) || (j >= pds.length))
							parameters[j] = new ParameterDescriptor(this, parameterTypes[j], j);
						else
							parameters[j] = new ParameterDescriptor(this, parameterTypes[j], j, pds[j]);
					}

					cd = new ConstructorDescriptor(this, ca[i], infoCD, parameters);
					enhancedConstructors.add(cd);
				} catch (Exception e) {
					// A missing or failing info method gives a plain descriptor, kept in the full
					// list only.
					cd = new ConstructorDescriptor(this, ca[i]);
				}
			} else {
				// No class info, so just use reflection
				// information
				cd = new ConstructorDescriptor(this, ca[i]);
			}

			allConstructors.add(cd);
		}

		allConstructors.trimToSize();
		enhancedConstructors.trimToSize();

		// Loaded before setConstructorType, which counts pickers.
		pickers = PickerDescriptor.getPickersForClass(this);

		try {
			// Any failure, including no info class having been loaded, leaves objectSpecMethod
			// null, and toObjectSpec then returns null.
			objectSpecMethod = classInfo.getMethod("toObjectSpec", classDef);
		} catch (Exception e) {
			// This is ok
		}
	}

	public void setConstructorType(int type) {
		// A class with three constructors, no info class and no pickers exposes all three; with
		// pickers but no described constructors, the empty enhanced list is exposed.
		if ((type == ONLY_ENHANCED_CONSTRUCTORS) && ((enhancedConstructors.size() > 0) || (pickers.length > 0)))
			constructors = enhancedConstructors;
		else
			constructors = allConstructors;
	}

	public PickerDescriptor[] getPickers() {
		return pickers;
	}

	public ObjectSpec toObjectSpec(Object o) {
		if ((classInfoObj == null) || (objectSpecMethod == null))
			return null;

		// Invocation failures are printed and also yield null.
		try {
			return (ObjectSpec) objectSpecMethod.invoke(classInfoObj, o);
		} catch (Exception e) {
			System.out.println("ClassDescriptor.toObjectSpec() exception = " + e);
			e.printStackTrace();
			return null;
		}
	}

	public ConstructorDescriptor[] getConstructors() {
		return constructors.toArray(new ConstructorDescriptor[constructors.size()]);
	}

	public String getName() {
		// Array names such as "[Ljava.lang.String;" don't fit getClassName, so arrays use the
		// component type, giving "String[]".
		if (classDef.isArray())
			return getClassName(classDef.getComponentType().getName()) + "[]";
		else
			return className;
	}

	public Class getClassType() {
		return classDef;
	}

	public String toString() {
		return className;
	}

	public boolean equals(Object o) {
		return classDef == ((ClassDescriptor) o).classDef;
	}

	public ClassInfo getClassInfo() {
		return classInfoObj;
	}

	public java.util.Iterator<ConstructorDescriptor> getConstructorIterator() {
		return constructors.iterator();
	}
}
