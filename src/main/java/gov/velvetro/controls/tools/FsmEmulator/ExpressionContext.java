/*
 * Declares the operations of an expression evaluator: a list of operator strings, named variable
 * values held as ExpressionObject, evaluation of an expression string, and applying an operator to
 * an object.
 */
package gov.velvetro.controls.tools.FsmEmulator;

public interface ExpressionContext
{
    public String[] getOperators();

    public void setDigitValue(String digit, ExpressionObject value);
    public ExpressionObject getVariableValue(String variable);

    public ExpressionObject evaluate(String expression)throws Exception;

    public void setVariables(String[] variables, ExpressionObject[] values);
    public boolean setVariableValue(String variable, ExpressionObject value);

    public ExpressionObject computeOperator(ExpressionObject object, String operator, String[] names)throws Exception;
}
