package gov.velvetro.controls.tools.functors;

import java.util.List;

/**
 *
 * <p>An AbstractUnrollingFunctor extends an AbstractFunctor and provides
 * additional support for a Functor which is to be implemented by an
 * "unroll()" method, which produces a simpler functor which when
 * evaluated can compute the same answer as when evaluating us.
 *
 * <p>AbstractUnrollingFunctor provides a call() method that evaluates us
 * by unrolling us into a simpler type of functor and evaluating the results
 * instead.  Obviously the unrolling is up to the sub-class.
 *
 * <p>AbstractUnrollingFunctor provides an evaluate() method that simply
 * calls the call() method.
 *
 *
 *
 * @see Functor
 * @see AbstractFunctor
 * @see java.lang.Cloneable
 *
 */
public abstract class AbstractUnrollingFunctor extends AbstractFunctor
{
  /**
   * Return a simplified Functor that can compute the same results as
   * when direct evaluation occurs.
   *
   * The unroll() method is at the heart of this functor when it has
   * to be evaluated.  It should "unroll" the structure of this functor
   * into a new functor that can compute the same results as we would.
   * That functor is then itself evaluated.
   *
   * @return a simpler Functor that can come up with the same results.
   *
   * @see Functor
   *
   */
  public abstract Functor unroll();

  /**
   * Unroll us and evaluate the unrolled functor to compute our results.
   *
   */
  public Object call() { return unroll().evaluate(); }

  /**
   * Call our call() method to compute our results.
   * The call() method will do an unroll() and evaluate the result.
   *
   * @see gov.velvetro.controls.tools.functors.AbstractFunctor
   *
   */
  public Object evaluate() { return call(); }
 
  /**
   * Construct an unrolling functor.
   *
   * @param name The name of this functor.
   *
   */
  public AbstractUnrollingFunctor(String name) { super(name); }

  /**
   * Construct an unrolling functor.
   *
   * @param name The name of this functor.
   * @param args The List of arguments of this functor.
   *
   */
  public AbstractUnrollingFunctor(String name, List args) { super(name,args); }

  /**
   * Construct an unrolling functor.
   *
   * @param name The name of this functor.
   * @param args The array of arguments of this functor.
   *
   */
  public AbstractUnrollingFunctor(String name, Object [] args) { super(name,args); }
}
