/*
 * Parses one bracketed expression or a list of named ones, then evaluates them, optionally after
 * binding variable values by name.
 */
package gov.velvetro.controls.applications.FiniteStateMachines.FsmEmulator;

public interface ExpressionParser {
	void parse(ExpressionContext expressionContext, String expression) throws Exception;
	void parse(ExpressionContext expressionContext, String[] expressions) throws Exception;
	ExpressionObject compute() throws Exception;
	ExpressionObject compute(String[] variableNames, Object[] variableValues) throws Exception;
}
