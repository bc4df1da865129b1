package gov.velvetro.controls.tools.math.functionals;

import gov.velvetro.controls.tools.expressions.DefaultContext;
import gov.velvetro.controls.tools.expressions.Expression;

/**
 *
 * <p>Title: ExpressionX</p>
 *
 **/
public class ExpressionX extends FunctionalAdapter {
  /**
   * Constructor
   */
  public ExpressionX() {
    super();
  }

  /**
   * Constructor
   * @param String expression
   */
  public ExpressionX(String expression) {
    super();
    setExpression(expression);
  }

  /**
   * expr is built only by setExpression. After the default constructor it stays null, and
   * transform passes the data on unchanged.
   */
  String expression=null;
  Expression expr=null;

  /**
   * Set expression
   * @param String expression
   */
  public void setExpression(String expression) {
    this.expression=expression;
    expr = new Expression(expression);
  }

  /**
   * Get expression
   * @return String Expression
   */
  public String getExpression() {
    return expression;
  }

  /**
   * Functional context
   */
  class FuncContext extends DefaultContext{
    /**
     * x and y start as NaN. Other names, matched case-insensitively, fall through to
     * DefaultContext.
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
    data.description="Expression X";
    if (expr==null) {
    } else {
      // One context serves every point, and both coordinates are set before each compute. Only X
      // is rewritten; Y keeps its value.
      FuncContext context=new FuncContext();

      for (int i = 0; i < data.data[0].length; i++) {
        context.setY(data.data[1][i]);
        context.setX(data.data[0][i]);

        data.data[0][i] = expr.compute(context);
      }
    }

    if(getNext()!=null) getNext().transform(data);
  }

  /**
   * @return string X converted according to expression ...
   */
  public String toString(){
    return "X converted according to expression "+expression;
  }

}
