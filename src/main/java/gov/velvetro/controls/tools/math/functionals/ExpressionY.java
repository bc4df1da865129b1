package gov.velvetro.controls.tools.math.functionals;

import gov.velvetro.controls.tools.expressions.DefaultContext;
import gov.velvetro.controls.tools.expressions.Expression;

/**
 *
 * <p>Title: ExpressionY</p>
 *
 **/
public class ExpressionY extends FunctionalAdapter {
  /**
   * Constructor
   */
  public ExpressionY() {
    super();
  }

  /**
   * Constructor
   * @param String expression
   */
  public ExpressionY(String expression) {
    super();
    setExpression(expression);
  }

  /**
   * expr stays null until setExpression is called, and transform then passes the data on
   * unchanged.
   */
  String expression=null;
  Expression expr=null;

  /**
   * set expression
   * @param expression String
   */
  public void setExpression(String expression) {
    this.expression=expression;
    expr = new Expression(expression);
  }

  /**
   * get expression
   * @return expression String
   */
  public String getExpression() {
    return expression;
  }

  /**
   * Functional context
   */
  class FuncContext extends DefaultContext{
    /**
     * x and y start as NaN. Names other than x or y go to DefaultContext.
     */
    double x=Double.NaN, y=Double.NaN;
    /**
     * getValue
     * @param variableName String
     * @return double
     */
    public double getValue(String variableName){
      if (variableName.equalsIgnoreCase("x")) return x;
      else if (variableName.equalsIgnoreCase("y")) return y;

      return super.getValue(variableName);
    }

    /**
     * set x
     * @param x double
     */
    public void setX(double x){ this.x=x; }

    /**
     * set y
     * @param y double
     */
    public void setY(double y){ this.y=y; }
  }

  /**
   * apply functional
   * @param data Basic1DData, input/output
   */
  public void transform(Basic1DData data){
    data.description="Expression Y";
    if (expr==null) {
    } else {
      // The context is reused per point with both coordinates set, so the expression may use x.
      // Only Y is rewritten.
      FuncContext context=new FuncContext();

      for (int i = 0; i < data.data[0].length; i++) {
        context.setY(data.data[1][i]);
        context.setX(data.data[0][i]);

        data.data[1][i] = expr.compute(context);
      }
    }
    if(getNext()!=null) getNext().transform(data);
  }

  /**
   *@return strng Y converted according to expression...
   */
  public String toString(){
    return "Y converted according to expression "+expression;
  }

}
