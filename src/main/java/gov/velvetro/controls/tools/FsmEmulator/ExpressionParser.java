/*
 * Declares a parser that takes one or more expression strings with an ExpressionContext, then
 * computes an ExpressionObject, optionally given named objects.
 */
package gov.velvetro.controls.tools.FsmEmulator;

public interface ExpressionParser
{
    public void parse(ExpressionContext context, String expression)throws Exception;
    public void parse(ExpressionContext context, String[] expressions)throws Exception;

    public ExpressionObject compute()throws Exception;
    public ExpressionObject compute(String[] names, Object[] objects)throws Exception;
}
