/*
 * Supplies the names and operators the parser recognizes, stores objects by name, and applies an
 * operator to named operands.
 */
package gov.velvetro.controls.applications.FiniteStateMachines.FsmEmulator;

public interface ExpressionContext {
	String[] getOperators();
	String[] getConstants();
	String[] getVariableNames();
	ExpressionObject getVariableValue(String name);
	boolean setVariableValue(String name, ExpressionObject object);
	ExpressionObject computeOperator(ExpressionObject parent, String operator, String sources[]) throws Exception;
}
