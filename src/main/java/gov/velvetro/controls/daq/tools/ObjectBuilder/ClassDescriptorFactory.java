/*
 * Caches one ClassDescriptor per class in a static table keyed by both class name and Class
 * object, so either kind of lookup finds entries made through the other. A miss builds and
 * registers a descriptor; hits and misses alike return a clone, letting callers change the
 * constructor selection without affecting the cached copy. Wrappers of the eight primitives are
 * registered at class load.
 */
package gov.velvetro.controls.daq.tools.ObjectBuilder;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * ClassDescriptorFactory allows the user to build and retain information on
 * different classes. It allows classes to be added and queried. If a ClassInfo
 * class is available, it information is used as well. The factory is shared,
 * and this can reduce time when processing and building complex objects.
 */
public class ClassDescriptorFactory {
	/**
	 * Declared before the static block, so it is already true while the primitive entries are
	 * registered.
	 */
	protected static boolean verbose = true;

	/**
	 * Keys mix Strings and Class objects.
	 */
	static Hashtable<Serializable, ClassDescriptor> classes = new Hashtable<Serializable, ClassDescriptor>(100);

	static {
		addPrimitiveClass(boolean.class, Boolean.class);
		addPrimitiveClass(char.class, Character.class);
		addPrimitiveClass(byte.class, Byte.class);
		addPrimitiveClass(short.class, Short.class);
		addPrimitiveClass(int.class, Integer.class);
		addPrimitiveClass(long.class, Long.class);
		addPrimitiveClass(float.class, Float.class);
		addPrimitiveClass(double.class, Double.class);
	}

	/**
	 * For int.class and Integer.class, builds the descriptor from "java.lang.Integer" and files it
	 * under that name, "int", int.class and Integer.class, so primitives resolve to their
	 * wrapper's constructors; failures are only printed.
	 */
	static void addPrimitiveClass(Class c1, Class c2) {
		String c1Name = c2.getName();
		String c2Name = c1.getName();

		try {
			ClassDescriptor cd = new ClassDescriptor(c1Name);
			classes.put(c1Name, cd);
			classes.put(c2, cd);
			classes.put(c2Name, cd);
			classes.put(c1, cd);

			if (verbose) {
				System.out.println("ClassDescriptorFactory: Added " + c1Name + " to table");
				System.out.println("ClassDescriptorFactory: Added " + c2Name + " to table");
			}
		} catch (Exception e) {
			System.out.println("ClassDescriptorFactory: Error adding " + c1Name + " to table");
		}
	}

	final static String factoryName = "ClassDescriptorFactory: ";

	/**
	 * Unloadable names are reported and skipped, so the result can be shorter than the input.
	 */
	public static ClassDescriptor[] getClassDescriptorArray(String[] s) {
		Vector<ClassDescriptor> v = new Vector<ClassDescriptor>(s.length);
		for (int i = 0; i < s.length; i++) {
			try {
				v.add(getClassDescriptor(s[i]));
			} catch (ClassNotFoundException e) {
				System.out.println(factoryName + "'" + s[i] + "' not found");
			}
		}
		return v.toArray(new ClassDescriptor[0]);
	}

	public static ClassDescriptor[] getClassDescriptorArray(Class[] c) {
		Vector<ClassDescriptor> v = new Vector<ClassDescriptor>(c.length);
		for (int i = 0; i < c.length; i++)
			v.add(getClassDescriptor(c[i]));
		return v.toArray(new ClassDescriptor[0]);
	}

	public static ClassDescriptor getClassDescriptor(String s) throws ClassNotFoundException {
		ClassDescriptor cd = classes.get(s);
		if (cd == null) {
			cd = new ClassDescriptor(s);
			classes.put(s, cd);
			classes.put(cd.classDef, cd);
			if (verbose)
				System.out.println(factoryName + "Added " + s + " to table");
		}
		return (ClassDescriptor) cd.clone();
	}

	public static ClassDescriptor getClassDescriptor(Class c) {
		ClassDescriptor cd = classes.get(c);
		if (cd == null) {
			cd = new ClassDescriptor(c);
			classes.put(c.getName(), cd);
			classes.put(cd.classDef, cd);

			if (verbose)
				System.out.println(factoryName + "Added " + c.getName() + " to table");
		}
		return (ClassDescriptor) cd.clone();
	}
}
