package gov.velvetro.controls.tools.math.functionals;

import gov.velvetro.controls.tools.expressions.DefaultContext;
import gov.velvetro.controls.tools.expressions.Expression;

/**
 *
 * <p>Title:  ExpressionXY</p>
 *
 **/
public class ExpressionXY extends FunctionalAdapter {
  /**
   * Constructor
   */
  public ExpressionXY() {
    super();
  }

  /**
   * Constructor
   * @param String expressionX
   * @param String expressionY
   */
  public ExpressionXY(String expressionX, String expressionY) {
    super();
    setExpressionX(expressionX);
    setExpressionY(expressionY);
  }

  /**
   * A null expression leaves its coordinate unchanged while the other one is still applied.
   */
  String expressionX=null;
  Expression exprX=null;

  String expressionY=null;
  Expression exprY=null;

  /**
   * set X expression
   * @param expression String
   */
  public void setExpressionX(String expression) {
    this.expressionX=expression;
    exprX = (expression == null) ? null : new Expression(expression);
  }

  /**
   * set Y expression
   * @param expression String
   */
  public void setExpressionY(String expression) {
    this.expressionY=expression;
    exprY = (expression == null) ? null : new Expression(expression);
  }

  /**
   * get expression X
   * @return String
   */
  public String getExpressionX() {
    return expressionX;
  }

  /**
   * get expression Y
   * @return String
   */
  public String getExpressionY() {
    return expressionY;
  }


  /**
   * Functional context
   */
  class FuncContext extends DefaultContext {
    /**
     * x and y start as NaN. Other names fall through to DefaultContext.
     */
    double x = Double.NaN, y = Double.NaN;
    /**
     * get value
     * @param variableName String
     * @return double
     */
    public double getValue(String variableName) {
      if (variableName.equalsIgnoreCase("x")) return x;
      else if (variableName.equalsIgnoreCase("y")) return y;
      return super.getValue(variableName);
    }
    /**
     * set x
     * @param x double
     */
    public void setX(double x) {
      this.x = x;
    }
    /**
     * set y
     * @param y double
     */
    public void setY(double y) {
      this.y = y;
    }
  }


  /**
   * apply functional
   * @param data Basic1DData, input/output
   */
  public void transform(Basic1DData data) {
    data.description = "Expression YX";

    FuncContext context = new FuncContext();

    // Both coordinates are loaded before either is rewritten. The context is not updated between
    // the two computes, so the X expression still sees the original Y.
    for (int i = 0; i < data.data[0].length; i++) {
      context.setY(data.data[1][i]);
      context.setX(data.data[0][i]);

      if (exprY!=null) data.data[1][i] = exprY.compute(context);
      if (exprX!=null) data.data[0][i] = exprX.compute(context);
    }
    if (getNext() != null) getNext().transform(data);
  }

  /**
   * @return string XY expression for X->... for Y->...
   */
  public String toString() {
    return "XY expression for X->"+expressionX+ " for Y->"+expressionY;
  }

}
