package gov.velvetro.controls.tools.functors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 *
 * We implement Functor here and our sub-classes do not directly implement
 * Functor, instead they subclass AbstractFunctor.
 *
 *
 *
 * @see Functor
 * @see java.lang.Cloneable
 *
 */
public abstract class AbstractFunctor implements Functor
{
  /**
   * Call our evaluate() method to compute our value.
   *
   */
  public Object call() { return evaluate(); }

  /**
   * Compute our value.
   *
   */
  public abstract Object evaluate();

  /**
   * Return our name.
   *
   * This method returns the name of the function (e.g. the word left of the
   * open parenthesis) that we represent.
   *
   */
  public String name() { return myName; }

  /**
   * Set our arguments from the provided List.
   *
   */
  public void setArguments(List list) { myArgs = list; }

  /**
   * Set our arguments from the provided Object array.
   *
   */
  public void setArguments(Object [] args)
  {
    // Copying the array into an ArrayList makes the list growable, which the add methods need;
    // Arrays.asList alone is fixed-size.
    myArgs = new ArrayList<>(Arrays.asList(args));
    ((ArrayList)myArgs).trimToSize();
  }

  /**
   * Retrieve our argument list.
   *
   */
  public List getArguments() { return myArgs; }

  /**
   * Append one more arguments from the provided Object array to our arguments.
   *
   */
  public void addArguments(Object [] args)
  {
    // If the arguments came from setArguments(List), the caller's own list is stored, so it is
    // what gets extended here.
    if (myArgs == null) setArguments(args);
    else myArgs.addAll(Arrays.asList(args));
    // The list may be any List type when given through setArguments(List), hence the type check
    // before trimming.
    if (myArgs instanceof ArrayList) ((ArrayList)myArgs).trimToSize();
  }

  /**
   * Append one more argument from the provided List to our arguments.
   *
   */
  public void addArguments(List list)
  {
    if (myArgs == null) setArguments(list);
    else myArgs.addAll(list);
    if (myArgs instanceof ArrayList) ((ArrayList)myArgs).trimToSize();
  }

  /**
   * Append one more argument to our arguments.
   *
   */
  public void addArgument(Object o)
  {
    // singletonList cannot grow, so it is copied.
    if (myArgs == null) myArgs = new ArrayList<>(Collections.singletonList(o));
    else myArgs.add(o);
    if (myArgs instanceof ArrayList) ((ArrayList)myArgs).trimToSize();
  }

  /**
   * Set the specified argument to the value provided.
   * Add nulls to our argument list until it's big enough to incoude the
   * specified index.
   *
   */
  public void setArgument(int i, Object o)
  {
    if (myArgs == null) myArgs = new ArrayList<>();
    while (myArgs.size() <= i) myArgs.add(null);
    myArgs.set(i,o);
    if (myArgs instanceof ArrayList) ((ArrayList)myArgs).trimToSize();
  }

  /**
   * Return the value of the specified argument.
   *
   */
  public Object getArgument(int i)
  {
    // With no argument list, any index gives NoSuchElementException; otherwise List.get does the
    // bounds check.
    if (myArgs == null) throw new NoSuchElementException();
    return myArgs.get(i);
  }

  /**
   * Return the number of arguments we have.
   *
   */
  public int nArguments() { return myArgs == null ? 0 : myArgs.size(); }

  /**
   * Return a one-liner comment for this functor, or null.
   *
   * A default comment generally explains why we don't implement some
   * standard method, and is for internal maintenance use only.  It almost
   * definitely has no user-visible value (except possibly when debugging).
   * However, subclasses may provide user-visible comments.
   *
   * @return null by default.
   *
   */
  public String comment() { return null; }

  /**
   * Return a printable representation of this functor.
   *
   * @return name() followed by a parenthesized list of arguments delimited
   *         by commas (on separate lines), indented to show nesting structure.
   *
   */
  public String toString() { return toString(0); }

  /**
   * Return the body of toString() recursively.
   *
   */
  public String toString(int indent)
  {
    StringBuffer buf = new StringBuffer();

    for (int i=0; i < indent; i++) buf.append(' ');
    buf.append(name());
    if (nArguments() == 0)
    {
      buf.append("()");
      return buf.toString();
    }
    else
    {
      buf.append('(');
      /*
       * Inline the comment rather than wait until the end when we
       * are allegedly done.  This helps expose typographical errors
       * sooner.
       */
      String cmt = comment();
      if (cmt != null) buf.append("   // ").append(cmt);
      }
    for (int i=0; i < getArguments().size(); i++)
    {
      if (i != 0) buf.append(',');
      buf.append('\n');
      Object o = getArgument(i);
      // Nested functors are indented two more spaces. Example: f with args 1 and g() prints as
      // "f(\n  1,\n  g()\n)".
      if (o instanceof AbstractFunctor) buf.append(((AbstractFunctor)o).toString(indent+2));
      else
      {
        for (int j=0; j < indent+2; j++) buf.append(' ');
        // Other arguments are appended through their string form, and null as "null".
        buf.append(o);
      }
    }
    buf.append('\n');
    for (int i=0; i < indent; i++) buf.append(' ');
    buf.append(')');

    return buf.toString();
  }

  /**
   * Is this Functor == a given Functor?
   *
   * We have equivalence if the provided parameter is a functor instance
   * and has the same name() and arguments as us, each compared by
   * their equals() method.
   *
   * @see gov.velvetro.controls.tools.functors.Functor
   *
   */
  public boolean equals(Object o)
  {
    if (!(o instanceof Functor)) return false;
    // myName.equals is called here, so the name must be non-null for equality checks.
    if (!myName.equals(((Functor)o).name())) return false;
    if (nArguments() != ((Functor)o).nArguments()) return false;
    boolean rc = true;
    for (int i=0; rc && i < nArguments(); i++)
    {
      // The loop stops at the first pair that differs.
      rc &= Objects.equals(myArgs.get(i), ((Functor)o).getArguments().get(i));
    }
    return rc;
  }

  /**
   * Clone this object.
   *
   */
  public Object clone()
  {
    try
    {
      // Object.clone copies fields shallowly. The list is then rebuilt: Functor arguments are
      // cloned and all others are shared. The clone always holds an ArrayList.
      AbstractFunctor clone = (AbstractFunctor) super.clone();
      if (clone.myArgs != null)
      {
        clone.myArgs = new ArrayList<>();
        for (Object arg : myArgs)
        {
          if (arg instanceof Functor)
            clone.myArgs.add(((Functor) arg).clone());
          else
            clone.myArgs.add(arg);
        }
        ((ArrayList)clone.myArgs).trimToSize();
      }
      return clone;
    }
    catch (CloneNotSupportedException ex)
    {
      // CloneNotSupportedException is rethrown unchecked, so callers need no handling.
      throw new RuntimeException(ex);
    }
  }

  /**
   * Our ordering is by name, which is abitrary.
   * This method is here to make AbstractFunctor a valid Comparable object.
   *
   * @see gov.velvetro.controls.tools.functors.Functor
   * @see java.lang.Comparable
   *
   */
  public int compareTo(Object o)
  {
    // Functors that share a name compare as 0 even if equals() is false for them.
    return name().compareTo(((Functor)o).name());
  }


  // Members.

  private String myName = null;
  /**
   * Null means no arguments were ever set, and nArguments() reports 0.
   */
  private List myArgs = null;

  public AbstractFunctor(String name) { myName = name; }
  public AbstractFunctor(String name, List args)
  {
    myName = name;
    setArguments(args);
  }
  public AbstractFunctor(String name, Object [] args)
  {
    myName = name;
    setArguments(args);
  }

}
