package gov.velvetro.controls.daq.tools.ObjectBuilder;

import java.lang.reflect.Method;

import javax.swing.JComponent;

/**
 * Associates a constructor or method parameter with a specific name and
 * an instance of a <code>JComponent</code> (via a factory method).
 * This class will be used via a <code>ClassDescriptor</code>.
 **/
public class ParameterDescriptor{
    protected ClassDescriptor cd;
    protected Class paramType;
    protected String name = null;
    protected String description = null;
    /**
     * Name of a public no-argument method on the class info object
     * that returns an <code>ObjectBuilderComponent</code> for this parameter.
     */
    protected String createComponentMethodName;
    protected Method createComponentMethod;
    protected boolean validCreateComponentMethod;
    protected int paramIndex;

    /**
     * Creates a descriptor for a constructor/initialization parameter.
     * @param name the label for the parameter.
     * @param description a brief description of the parameter
     * @param createComponentMethodName the name of the method used to create
     * the component for this parameter.
     */
    public ParameterDescriptor(String name, String description,
        String createComponentMethodName){
        this.name = name;
        this.description = description;
        this.createComponentMethodName = createComponentMethodName;
        // The factory method can only be used when a name was given. It is resolved lazily in
        // createComponent.
        validCreateComponentMethod = (createComponentMethodName != null);
    }

    /**
     * Used for cloning <code>ParameterDescriptors</code>.
     * @param orig the original <code>ParameterDescriptor</code> instance
     */
    protected ParameterDescriptor(ClassDescriptor cd, Class paramType, int paramIndex, ParameterDescriptor orig){
        // Names and descriptions are copied, but the copy is bound to its own class descriptor,
        // type and index. The cached Method is not copied, so each copy resolves it again.
        this.cd = cd;
        this.paramType = paramType;
        this.paramIndex = paramIndex;
        name = orig.name;
        description = orig.description;
        createComponentMethodName = orig.createComponentMethodName;
        validCreateComponentMethod = orig.validCreateComponentMethod;
    }

    /**
     * Used to create descriptors for parameters without a
     * component factory method.
     */
    protected ParameterDescriptor(ClassDescriptor cd, Class paramType, int paramIndex){
        this.cd = cd;
        this.paramType = paramType;
        this.paramIndex = paramIndex;
        // This defaults to Class.toString(), for example "int" or "class java.lang.String".
        description = paramType.toString();
        createComponentMethodName = null;
        validCreateComponentMethod = false;
    }

    /**
     * @return the type of the parameter.
     */
    public Class getType(){
        return paramType;
    }

    /**
     * @return the index of the parameter (0-based).
     */
    public int getIndex(){
        return paramIndex;
    }

    /**
     * @return the fully qualified type name of the
     * parameter as a <code>String</code>.
     */
    public String getTypeName(){
        return paramType.getName();
    }

    /**
     * @return the name of the parameter.
     */
    public String getName(){
    // The name is derived once and cached. It comes from the type's class descriptor first, and
    // falls back to parsing the type's toString() text.
    if (name == null){
        try{
        name =
            ClassDescriptorFactory.getClassDescriptor(paramType).getName();
        }catch(Exception e){
        name = ClassDescriptor.getClassName(paramType.toString());
        }
    }
    return name;
    }

    /**
     * This returns the field directly, which stays null until getName has derived it.
     */
    public String toString(){
        return name;
    }

    /**
     * @return the description of the parameter.
     */
    public String getDescription(){
    if (description == null){
        description = paramType.getName();
    }
    return description;
    }

    /**
     * Note: If a component factory method for the parameter is
     * not available or cannot be invoked, a default component is returned
     * via <code>ObjectBuilderComponentFactory.getDefaultComponent().</code>
     * @return the <code>JComponent</code> object for this parameter.
     */
    public JComponent createComponent(){
        if (validCreateComponentMethod){
        try{
            // The method is looked up on the runtime class of cd's class info object, and invoked
            // on that same object.
            if (createComponentMethod == null){
            Class cls = cd.getClassInfo().getClass();
                createComponentMethod =
                cls.getMethod(createComponentMethodName);
            }
            ObjectBuilderComponent populator =
                (ObjectBuilderComponent)createComponentMethod.invoke(cd.getClassInfo());
            // The new component is seeded with an empty spec of the parameter type. The result
            // must be both an ObjectBuilderComponent and a JComponent.
            populator.setComponentValue(new ObjectSpec(ClassDescriptorFactory.getClassDescriptor(paramType)));
            return (JComponent)(populator);
        }catch(Exception e){
            e.printStackTrace();
            // After any failure, this descriptor always uses the default component from then on.
            validCreateComponentMethod = false; // can't use again
        }
        }
        return ObjectBuilderComponentFactory.getDefaultComponent(paramType);
    }
}
