package gov.velvetro.controls.tools.functors;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The Functor interface. Each functor can have many arguments and environment
 * objects. Each argument may be a simple object or a functor. To evaluate the
 * functor, all collected arguments and environment objects are evaluated (if
 * the argument element is a functor then it will be evaluated) and then the
 * function itself will be evaluated.
 */
public interface Functor extends Cloneable, Comparable, Callable<Object> {
    
    /**
     * @return name of the functor
     */
    public String name();
    
    /**
     * Evaluates the functor. All arguments and environment 
     * are collected and evaluated then the exact function will 
     * be evaluated using these arguments
     * 
     * @return result of the evaluation
     */
    public Object evaluate();

    /**
     * Arguments are positional. The functors in Example read argument 0 and 1 in the order they
     * were passed at construction.
     */
    public void addArguments(Object[] arguments);
        
    public void addArguments(List arguments);
        
    public void addArgument(Object argument);

    /**
     * DAESetScalar sets index 0 and then 1 on an empty list. Implementations must therefore accept
     * an index equal to nArguments().
     */
    public void setArgument(int index, Object argument);
    
    /**
     * The value may itself be a functor. Callers in Example cast it to Number only after
     * FUtils.evaluateArguments has run.
     */
    public Object getArgument(int index);
    
    public int nArguments();
    
    public void setArguments(Object[] arguments);

    public void setArguments(List arguments);
    
    public List getArguments();
    
    
    /**
     * @return string representation of the functor
     */
    public String toString();
    
    /**
     * Equality test. functor is equal to other object if and 
     * only if: 
     * 1. other object is of the same class
     * 2. all arguments of other functor are equal to the arguments 
     * of this functor
     * Any other precondition should be tested by overriding this method.
     * 
     * @param other object
     * @return true if and only if {@code other} is equal to this functor
     */
    public boolean equals(Object other);
    
    /**
     * Returns the comment for this functor. May be empty.
     * Comment is the string descriptor of the function itself.
     * For example, for the functor that represents function f(x,y) it will be
     * string "f(x,y)"
     * 
     */
     public String comment(); 

     /**
      * @return copy of this functor
      */
     public Object clone(); 
     
     /**
      * Compares two functors for order. Returns a negative integer, 
      * zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
     * 
     */
     public int compareTo(Object object);
}
