package net.ixletro.android.tasker;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * Evaluates an arithmetic expression (numbers, + - * / ^ %, brackets and the usual functions
 * such as sqrt, sin, abs) to a number. A malformed expression throws, and the caller decides what
 * that means.
 */
public final class ExpressionEvaluator
{
	public ExpressionEvaluator()
	{
	}

	public final Double evaluate(String expression)
	{
		Expression e = new ExpressionBuilder(expression).build();
		return Double.valueOf(e.evaluate());
	}
}
