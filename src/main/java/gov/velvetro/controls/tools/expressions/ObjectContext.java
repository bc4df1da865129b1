package gov.velvetro.controls.tools.expressions;

/**
 * Context for ObjectExpression.computeObject: variables hold any object (numbers, byte arrays,
 * sequences...) and the context itself defines what the operators do with them. A method that
 * cannot combine its arguments returns null.
 */
public interface ObjectContext extends Context {

    public Object getObjectValue(String name);

    public void setObjectValue(String name, Object value);

    /**
     * A function called with one argument; a call without argument, as in "average()", passes
     * null.
     */
    public Object computeObjectFunction(String name, Object arg);

    /**
     * A function called with several arguments.
     */
    public Object computeObjectMFunction(String name, Object[] args);

    public Object addObjects(Object arg1, Object arg2);

    public Object subObjects(Object arg1, Object arg2);

    public Object mulObjects(Object arg1, Object arg2);

    public Object divObjects(Object arg1, Object arg2);

    public Object powObjects(Object arg1, Object arg2);

    public Boolean lessObjects(Object arg1, Object arg2);

    public Boolean greaterObjects(Object arg1, Object arg2);

    public Boolean equalObjects(Object arg1, Object arg2);
}
