package gov.velvetro.controls.daq.tools.ObjectBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * This class serves as a tree node for <code>ObjectBuilder</code>.
 * It can represent either an object built from child <code>ObjectSpec</code>s
 * (its constructor parameters) or a single value that can be represented
 * as a <code>String</code>.
 */
public class ObjectSpec
{
	String value;
	String valueDescription;
	ClassDescriptor objectType; 
	ArrayList<ObjectSpec> objSpecs;
	int depth;
	int index;
	ObjectSpec parent;
	ObjectBuilderInstanceException instanceException;

	/**
	 * overloaded base constructor
	 * @param objectType the object type
	 * @param value the value as a <code>String</code>
	 * or <code>null</code> if the <code>ObjectSpec</code> corresponds to an object instead
	 * of a single value.
	 * @param valueDescription a string shown in place of the value, or <code>null</code>
	 * to derive one from the value.
	 */
	public ObjectSpec(ClassDescriptor objectType, String value, String valueDescription){
		objSpecs = new ArrayList<ObjectSpec>();
		this.objectType = objectType;
		setValue(value,valueDescription);
		// A new spec is always a root: depth 0, index -1 and no parent. addObjectSpec changes
		// these when the spec is attached.
		depth = 0;
		index = -1;
		parent = null;
		instanceException = null;
	}

	public ObjectSpec(byte value){
		this(byte.class,Byte.toString(value),null);
	}

	public ObjectSpec(byte value, String valueDescription){
		this(byte.class,Byte.toString(value),valueDescription);
	}

	public ObjectSpec(short value){
		this(short.class,Short.toString(value),null);
	}

	public ObjectSpec(short value, String valueDescription){
		this(short.class,Short.toString(value),valueDescription);
	}

	public ObjectSpec(int value){
		this(int.class,Integer.toString(value),null);
	}

	public ObjectSpec(int value, String valueDescription){
		this(int.class,Integer.toString(value),valueDescription);
	}

	public ObjectSpec(long value){
		this(long.class,Long.toString(value),null);
	}

	public ObjectSpec(long value, String valueDescription){
		this(long.class,Long.toString(value), valueDescription);
	}

	public ObjectSpec(float value){
		this(float.class,Float.toString(value),null);
	}

	public ObjectSpec(float value, String valueDescription){
		this(float.class,Float.toString(value),valueDescription);
	}

	public ObjectSpec(double value){
		this(double.class,Double.toString(value),null);
	}

	public ObjectSpec(double value, String valueDescription){
		this(double.class,Double.toString(value),valueDescription);
	}

	public ObjectSpec(boolean value){
		this(boolean.class,Boolean.toString(value),null);
	}

	public ObjectSpec(boolean value, String valueDescription){
		this(boolean.class,Boolean.toString(value),valueDescription);
	}

	/**
	 * convenience overloaded construction - used instead
	 * of <pre>(objectType,null,null)</pre>
	 * @param objectType the object type
	 */
	public ObjectSpec(ClassDescriptor objectType){
		this(objectType,null,null);
	}

	/**
	 * convenience construction - used instead
	 * of <pre>(objectType,value,null)</pre>
	 * @param objectType the value type
	 * @param value the <code>String</code> value of the object
	 */
	public ObjectSpec(ClassDescriptor objectType, String value){
		this(objectType,value,null);
	}

	/**
	 * convenience overloaded constructor.
	 * Same as <pre>(ClassDescriptorFactory.getClassDescriptor(className), value, valueDescription)</pre>
	 * @param className the class name for the object
	 * @param value the <code>String</code> value of the object.
	 * @param valueDescription a string that describes the current value to the user
	 * in place of the actual value.
	 */
	public ObjectSpec(String className, String value, String valueDescription)
	throws ClassNotFoundException {
		this(ClassDescriptorFactory.getClassDescriptor(className),value,valueDescription);
	}

	/**
	 * same as <pre>(className,null,null)</pre>
	 * @param className the class name for the object
	 */
	public ObjectSpec(String className) throws ClassNotFoundException {
		this(className,null,null);
	}

	/**
	 * convenience overloaded constructor.
	 * Same as <pre>(className, value, null)</pre>
	 * @param className the class name for the object
	 * @param value the <code>String</code> value of the object.
	 */
	public ObjectSpec(String className, String value) throws ClassNotFoundException {
		this(className, value, null);
	}
	
	public ObjectSpec(Class objectType, String value, String valueDescription){
		this(ClassDescriptorFactory.getClassDescriptor(objectType),value,valueDescription);
	}
	
	public ObjectSpec(Class objectType,String value){
		this(ClassDescriptorFactory.getClassDescriptor(objectType),value, null);
	}
	
	public ObjectSpec(Class objectType){
		this(ClassDescriptorFactory.getClassDescriptor(objectType),null, null);
	}

	/**
	 * A null value makes this spec an object node rather than a value. When no description is
	 * given, one is derived: null shows "(undefined)", "" shows "(blank)", and anything else shows
	 * the value itself.
	 */
	public void setValue(String value, String valueDescription){
		this.value = value;
		this.valueDescription = valueDescription;
		if (valueDescription == null){
			if (value == null){
				this.valueDescription = "(undefined)";
			}else if (value.equals("")){
				this.valueDescription = "(blank)";
			}else{
				this.valueDescription = this.value;
			}
		}
	}
	
	public String getValue(){
		return value;
	}
	/**
	 * The value is parsed on every call. Text that does not fit the type throws
	 * NumberFormatException; for example, "200" parses as a short but not as a byte.
	 */
	public byte getByteValue() throws NumberFormatException{
		return Byte.valueOf(value);
	}

	public short getShortValue() throws NumberFormatException{
		return Short.valueOf(value);
	}

	public int getIntValue() throws NumberFormatException{
		return Integer.valueOf(value);
	}

	public long getLongValue() throws NumberFormatException{
		return Long.valueOf(value);
	}

	public float getFloatValue() throws NumberFormatException{
		return Float.valueOf(value);
	}

	public double getDoubleValue() throws NumberFormatException{
		return Double.valueOf(value);
	}

	public void setValueDescription(String valueDescription){
		this.valueDescription = valueDescription;
	}
	
	public String getValueDescription(){
		return valueDescription;
	}
	

	/**
	 * @return true if this <code>ObjectSpec</code> holds a single value
	 * rather than an object.
	 */
	public boolean hasValue(){
		// Only null counts as "no value", so an empty string is still a value.
		return (value != null);
	}
	
	public boolean isObject(){
		return !hasValue();
	}
	
	public ClassDescriptor getObjectType(){
		return objectType;
	}
	
	public String getObjectTypeName(){
		return objectType.getClassType().getName();
	}
	
	/**
	 * ObjectSpecs for the constructor parameters should be added in the order
	 * corresponding to the parameters for the corresponding constructor.
	 * @param objSpec the ObjectSpec for the next parameter that the constructor takes.
	 */
	public void addObjectSpec(ObjectSpec objSpec){
		// The parent, depth and index are set here and nowhere else. Depth is not pushed down to
		// objSpec's existing children, so depths stay consistent only when trees are built from
		// the root down.
		objSpec.parent = this;
		objSpec.depth = depth + 1;
		// The index equals the child's position in objSpecs, which must follow the constructor's
		// parameter order.
		objSpec.index = objSpecs.size();
		objSpecs.add(objSpec);
	}
	
	public int getDepth(){
		return depth;
	}
	
	/**
	 * @return -1 for the root <code>ObjectSpec</code>, otherwise,
	 * its index in its parent <code>ObjectSpec</code>'s list of children
	 */
	public int getIndex(){
		return index;
	}
	
	/**
	 * @return the parent or null if this is the root <code>ObjectSpec</code>.
	 */
	public ObjectSpec getParent(){
		return parent;
	}
	
	public ObjectSpec getRoot(){
		ObjectSpec specPtr = this;
		while (specPtr.getParent() != null){
			specPtr = specPtr.getParent();
		}
		return specPtr;
	}
	
	/**
	 * @return all ancestors of this <code>ObjectSpec</code> including
	 * itself starting with the root (tree path from <code>getRoot()</code>)
	 */
	public ObjectSpec[] getPath(){
		// Each ancestor is inserted at the front, so a spec at depth 2 yields [root, parent,
		// this]. The capacity depth + 1 matches the path length when depths are consistent.
		ArrayList<ObjectSpec> reversePath = new ArrayList<ObjectSpec>(depth + 1);
		reversePath.add(0,this);
		ObjectSpec treePtr = getParent();
		while (treePtr != null){
			reversePath.add(0,treePtr);
			treePtr = treePtr.getParent();
		}
		return reversePath.toArray(new ObjectSpec[reversePath.size()]);
	}
	
	/**
	 * @return the constructor parameter name as given by the parent's
	 * parameter descriptors, or if this information is not
	 * available the name of the object type.
	 */
	public String getParameterName(){
		// Any failure in the parent's constructor lookup, or an index outside its parameters,
		// falls back to the type name.
		ObjectSpec parent = getParent();
		if (parent != null){
			try{
				return parent.getParameterInfo()[index].getName();
			}catch(Exception e){/* fall back to the type name */}
		}
		return getObjectType().getName();
	}
	
	protected void setInstanceException(ObjectBuilderInstanceException instanceException){
		this.instanceException = instanceException;
	}
	
	public ObjectBuilderInstanceException getInstanceException(){
		return instanceException;
	}
	
	public boolean instanceExceptionError(){
		return (instanceException != null);
	}
	
	/**
	 * This requires a non-null instanceException, so check instanceExceptionError first.
	 */
	public boolean instanceExceptionErrorFromChild(){
		return (instanceException.objSpec != this);
	}
	
	/**
	 * Converts the <code>ObjectSpec</code> to a printable string.
	 * A value is shown as its description in single quotes, e.g. <i>'foobar'</i>;
	 * an object is shown as its type name followed by its children in
	 * parentheses, each prefixed with its parameter name when available.
	 * @return The string representation of <code>this</code>
	 */
	public String toString(){
		// A value shows as its description, not its raw value.
		if (hasValue()){
			return "'" + valueDescription + "'";
		}else{
			ParameterDescriptor paramDescs[] = null;
			ObjectSpec objSpecs[] = getObjectSpecs();
			try{
				// Parameter names are used only when the constructor matching the exact child
				// types has enhanced info and the same parameter count. Any lookup failure prints
				// the children unnamed. For example, with names known the result is "T(a = '1', b
				// = '2')"; otherwise it is "T('1', '2')".
				ConstructorDescriptor cd = objectType.getConstructorDescriptor(getObjectSpecTypes());
				if (cd.hasEnhancedInfo() && (cd.getParameterCount() == objSpecs.length)){
					paramDescs = cd.getParameters();
				}
			}catch(Exception e){}
			
			StringBuffer sb = new StringBuffer(objectType.getName() + "(");
			for (int n = 0; n < objSpecs.length; n++){
				if (paramDescs != null){
					sb.append(paramDescs[n].getName());
					sb.append(" = ");
				}
				sb.append(objSpecs[n].toString());
				if ((n + 1) < objSpecs.length){
					sb.append(", ");
				}
			}
			sb.append(")");
			return sb.toString();
		}
	}
	
	/**
	 * An <code>ObjectSpec</code> is considered equal if its object type,
	 * instance exception and value are equal, or for objects, if all
	 * children are equal.  It doesn't matter at which positions in the tree the 
	 * <code>ObjectSpec</code> instances are.
	 */
	public boolean equals(Object o){
		// The parent, depth, index and value description are ignored. Children are compared
		// pairwise in order, recursively.
		boolean equals = false;
		if (o instanceof ObjectSpec){
			ObjectSpec objSpec = (ObjectSpec)o;
			if (getObjectType().equals(objSpec.getObjectType())){
				// Instance exceptions are compared by identity, not with equals.
				if (getInstanceException() == objSpec.getInstanceException()){
					if (hasValue() == objSpec.hasValue()){
						if (hasValue()){
							if (getValue().equals(objSpec.getValue())){
								equals = true;
							}
						}else{
							// for objects, check the children
							ObjectSpec childSpecs[] = getObjectSpecs();
							ObjectSpec objSpecChildren[] = objSpec.getObjectSpecs();
							if (childSpecs.length == objSpecChildren.length){
								equals = true;
								for (int n = 0; n < childSpecs.length; n++){
									if (!childSpecs[n].equals(objSpecChildren[n])){
										equals = false;
										break;
									}
								}
							}
						}
					}
				}
			}
		}
		return equals;
	}

	/**
	 * @return true if this <code>ObjectSpec</code>'s <code>objectType</code>
	 * is a class that implements <code>java.util.Collection</code>.
	 */
	public boolean isCollection(){
		return Collection.class.isAssignableFrom(objectType.getClassType());
	}
	
	/**
	 * @return The array of child <code>ObjectSpecs</code>; of zero length
	 * and not <code>null</code> if there are no children.
	 */
	public ObjectSpec[] getObjectSpecs(){
		// A new array is built on each call, so changing it leaves the children unchanged.
		return objSpecs.toArray(new ObjectSpec[objSpecs.size()]);
	}
	
	/**
	 * used to look up the matching constructor
	 * @return The array of Class instances for the
	 * constructor/initialization parameters (child <code>ObjectSpecs</code>).
	 */
	public Class[] getObjectSpecTypes(){
		// The order matches the children, which is the order used for the constructor lookup.
		ObjectSpec specs[] = getObjectSpecs();
		Class objSpecTypes[] = new Class[specs.length];
		for (int n = 0; n < specs.length; n++){
			objSpecTypes[n] = specs[n].getObjectType().getClassType();
		}
		return objSpecTypes;
	}

	/**
	 * @return The iterator object over the children <code>ObjectSpecs</code>,
	 * in the order the children were added.
	 */
	public Iterator<ObjectSpec> getObjectSpecIterator(){
		return objSpecs.iterator();
	}

	/**
	 * @return the parameter descriptors of the constructor matching
	 * the types of the child <code>ObjectSpecs</code>.
	 */
	public ParameterDescriptor[] getParameterInfo()
	throws NoSuchMethodException{
		// The lookup uses the exact child types in child order. A different order or count selects
		// a different constructor, or none.
		ObjectSpec objSpecs[] = getObjectSpecs();
		Class classParamTypes[] = new Class[objSpecs.length];
		for (int index = 0; index < objSpecs.length; index++){
			classParamTypes[index] = objSpecs[index].getObjectType().getClassType();
		}
		return objectType.getConstructorDescriptor(classParamTypes).getParameters();
	}
	
	/**
	 * create and initialize the object.
	 * @return the Object instance.
	 */
	public Object newInstance()
	throws ObjectBuilderInstanceException {
		// Building is delegated to ObjectBuilder, which is given the whole subtree rooted here.
		return ObjectBuilder.newInstance(this);
	}
}
