package gov.velvetro.controls.daq.tools.ObjectBuilder;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * Builds objects recursively from an ObjectSpec tree. Children are built before their parent.
 */
public class ObjectBuilder {



    /**
     * This method creates an instance of the class, Collection
     * or array described by the ObjectSpec.
     * @param objInstance the ObjectSpec
     * @exception ObjectBuilderInstanceException if something goes wrong in the creation of the instance.
     */
    public static Object newInstance(ObjectSpec objInstance) throws ObjectBuilderInstanceException {
	Object obj = null;

	ClassDescriptor cd = objInstance.getObjectType();

	Class cls = cd.getClassType();

	// A spec with a value is always built from its string, even when its type is a Collection or
	// an array.
	if (objInstance.hasValue()) {
	    obj = newValueInstance(objInstance);
	} else if (Collection.class.isAssignableFrom(cls)) {
	    //if cls is a Collection

	    // get the children
	    ObjectSpec objects[] = objInstance.getObjectSpecs();

	    // The collection class needs an accessible no-argument constructor. Children are added in
	    // spec order.
	    try {
		// create the Collection
		obj = cls.newInstance();

		// populate the collection
		for (int i=0; i < objects.length; i++) {
		    ((Collection)obj).add(newInstance(objects[i]));
		}

	    } catch (ObjectBuilderInstanceException e) {
		// A child's exception is recorded on this spec as well and rethrown unchanged, so every
		// ancestor refers to the spec that actually failed.
		objInstance.setInstanceException(e);
		throw e;
	    } catch (Exception e) {
		ObjectBuilderInstanceException is = new ObjectBuilderInstanceException("Error creating collection:" + cls.getName(), e, objInstance);
		objInstance.setInstanceException(is);
		throw is;
	    }
	} else if (cls.isArray()) {
	    //not a collection but an array
	    // get the children
                 

	    ObjectSpec objects[] = objInstance.getObjectSpecs();

	    // Array length equals the child count. For primitive component types Array.set unwraps the
	    // value, and a null or mismatched child throws IllegalArgumentException, wrapped below.
	    try {
		// create the array
		obj = Array.newInstance(cls.getComponentType(), objects.length);

		// populate the array
		for (int i=0; i < objects.length; i++) {
		    Array.set(obj, i, newInstance(objects[i]));
		}

	} catch (ObjectBuilderInstanceException e) {
	    objInstance.setInstanceException(e);
	    throw e;
	} catch (Exception e) {
	    ObjectBuilderInstanceException is = new ObjectBuilderInstanceException("Error creating array:" + cls.getName(), e, objInstance);
	    objInstance.setInstanceException(is);
	    throw is;
	}

    } else {

	// now handle the non-collection non-array classes 

	//get the child ojects
	ObjectSpec objects[] = objInstance.getObjectSpecs(); 
	Class classes[] = objInstance.getObjectSpecTypes();
	Object objs[] = new Object[objects.length];

	try {
	    // make instance of constructor
	    ConstructorDescriptor cons =cd.getConstructorDescriptor(classes);
	    // The constructor is chosen from the children's types before any child is built.
	    for (int i=0; i<objs.length; i++)
		objs[i] = newInstance(objects[i]);
	    obj = cons.newInstance(objs);
	} catch (ObjectBuilderInstanceException e) {
	    objInstance.setInstanceException(e);
	    throw e;
	} catch (Exception e) {
	    ObjectBuilderInstanceException is = new ObjectBuilderInstanceException("Error creating: ", e, objInstance);
	    objInstance.setInstanceException(is);
	    throw is;
	}

    }   
 
    return obj;
    }

    /**
     * This method returns the string value to be parsed.
     * Certain conditions can result in a blank value when
     * a numeric type is expected.  This method compensates.
     * @param objInstance the ObjectSpec
     * @return String the value
     */
    static String getValueForInstance(ObjectSpec objInstance) {
	// a blank value for a numeric type is treated as 0
	String val = objInstance.getValue();

	Class classe = objInstance.getObjectType().getClassType();

	// Only Number subclasses get the default, e.g. a blank Integer becomes new Integer("0").
	// Primitive types such as int.class are not Number-assignable and stay blank.
	if ((val == null || val.equals("")) && Number.class.isAssignableFrom(classe))
	    val = "0";

	return val;
    }

    /**
     * This method creates an instance of the class described
     * by the ObjectSpec from its string value.
     * @param objInstance the ObjectSpec
     * @exception ObjectBuilderInstanceException if something goes wrong in the creation of the instance.
     */
    static Object newValueInstance(ObjectSpec objInstance) throws ObjectBuilderInstanceException {
	ClassDescriptor cd = objInstance.getObjectType();
	String val = getValueForInstance(objInstance);

	// array object to hold args
	Object args[] = new Object[1];
	Class classes[] = new Class[1];

	// val is a String here, so the target class must have a single-String constructor.
	classes[0] = val.getClass();
	args[0] = val;

	try {
	    return cd.getConstructorDescriptor(classes).newInstance(args);
	} catch (Exception e) {
	    ObjectBuilderInstanceException is = new ObjectBuilderInstanceException("Invalid input: '" + objInstance.getValueDescription() + "' for field ", e, objInstance);
	    objInstance.setInstanceException(is);
	    throw is;
	}
    }
}
