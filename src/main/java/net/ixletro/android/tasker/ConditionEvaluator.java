/*
 * Decides whether a condition holds for a numbered operator and a left and right string value,
 * choosing between boolean parsing, glob matching, regex matching and numeric comparison.
 * conditionsMatch dispatches on the operator, sends glob patterns through appendStateSuffix first,
 * and sends numeric operands through evaluateMath, which yields null on failure and otherwise
 * rounds to three decimals. Failures are logged and leave the result false.
 */
package net.ixletro.android.tasker;

import android.content.res.Resources;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class ConditionEvaluator
{
	// operators: 0 always true, 1/2 glob match/no match, 3 less than, 4 greater than,
	// 5 equal, 6 not equal, 7 even, 8 odd, 9/10 true/false, 11/12 regex match/no match
	public static boolean isComparisonOperator(int op) 
	{
		// Only these six count as comparisons; the glob and regex operators are not included.
		return	op == 5 ||
				op == 6 ||
				op == 4 || 
				op == 3 || 
				op == 7 || 
				op == 8;
	}
		
	public static boolean isUnaryOperator(int op)
	{
		return	op == 7 || 
				op == 8 || 
				op == 9 || 
				op == 10;
	}

	public static boolean isBinaryOperator(int op) 
	{
		return !isUnaryOperator(op);
	}

	public static String appendStateSuffix(Resources r, String val) 
	{				
		if (!TextUtils.isEmpty(val))
		{			
			// A value equal to resource string 278, but not literally on, gains a /on alternative:
			// if that string is X, the glob becomes X/on and matches either X or on. Resource 1001
			// does the same with off.
			if (!val.equals("on") && val.equals(ResourceUtils.getString(r, 278, new Object[0])))
				val += "/on";
			else
			if (!val.equals("off") && val.equals(ResourceUtils.getString(r, 1001, new Object[0])))
				val += "/off";
		}

		return val;
	}

	public static boolean conditionsMatch(Resources r, int oper, String leftValue, String rightValue)
	{
		boolean result = false;
		
		if (oper == 0)
		{
			result = true;
		}
		else
		{
			try 
			{
				// Boolean parsing is true only for the text true in any letter case; null or
				// anything else gives false.
				if (oper == 9)
					return new Boolean(leftValue);

				if (oper == 10)
					return !(new Boolean(leftValue));

				boolean unary = isUnaryOperator(oper);
				String rhs = rightValue;
				if (unary)
					// no right hand side for unary operators
					rhs = null;
				
				if (oper == 1)
				{
					return globMatch(appendStateSuffix(r, rhs), leftValue);
				}
					
				
				if (oper == 2) 
				{
					return !(globMatch(appendStateSuffix(r, rhs), leftValue));
				}

				if (oper == 11)
					return regexMatch(rhs, leftValue);
				
				if (oper == 12)
					return !(regexMatch(rhs, leftValue));

				boolean leftEmpty = TextUtils.isEmpty(leftValue);
				boolean rightEmpty = TextUtils.isEmpty(rhs);

				boolean bothEmpty = leftEmpty && rightEmpty;
				boolean eitherEmpty = (leftEmpty || rightEmpty) && !bothEmpty;

				if (oper == 5 || oper == 6)
				{
					// Two empty sides are equal and one empty side is unequal, so = on empty and
					// empty is true, and != on empty and 5 is true, without any arithmetic.
					if (bothEmpty) return (oper == 5);
					if (eitherEmpty) return (oper == 6);
				} 
				else
				if (oper == 3 || oper == 4)
				{
					// Less than and greater than are false when either side is empty.
					if (leftEmpty || rightEmpty)
						return false;
				}
				
				Double lValue;			
				if (oper == 7 || oper == 8)							
				{
					if (leftEmpty)
						return false;
				}
				
				lValue = ConditionEvaluator.evaluateMath(leftValue);

				if (lValue == null)
				{
					Logger.warn("Expr", "math eval: bad LHS expression: " + leftValue);
				}
				else
				{				
					if (unary)
					{
						if (oper == 8)
							result = (lValue % 2 != 0);
						else
						if (oper == 7)
							result = (lValue % 2 == 0);
						else
							Logger.error("Expr", "bad unary operator: " + oper);
					}
					else
					{														
						Double rValue = ConditionEvaluator.evaluateMath(rhs);

						if (rValue == null)
							Logger.error("Expr", "math eval: bad RHS expression: " + rhs);

						else
						{
						    switch (oper)
						    {
					        case 5:
						    	// Both sides were rounded to three decimals, so 1.0004 and 1
						    	// compare equal.
						    	result = lValue.doubleValue() == rValue.doubleValue(); 
						    	break;
		    	
					        case 6:
						    	result = lValue.doubleValue() != rValue.doubleValue(); 
						    	break;
    	
					        case 4:
					        	result = lValue > rValue;
					        	break;

					        case 3:
					        	result = lValue < rValue;
					        	break;

					        default:
					        	Logger.error("Expr", "conditionsMatch: unexpected operator: " + oper);
					        	break;
						    }
						}
	        		}
				}
			}
			catch (Exception e)
			{
				// Any exception is logged with both raw operands and leaves the result false.
				Logger.logException("Expr", "conditionsMatch: op: " + oper + 
						                   " lhs " + leftValue + 
						                   " rhs " + rightValue, e);
			}
		}

		return result;
	}
		
	public static boolean isEmptyOrGlobMatch(String pattern, String str)
	{
		return TextUtils.isEmpty(pattern) || globMatch(pattern, str);
	}
	
	public static boolean regexMatch(String pattern, String mseStr)
	{
		boolean match = false;
		
		if (TextUtils.isEmpty(pattern))
			Logger.warn("Expr", "regexMatch: null or empty pattern with target " + mseStr);
		else
		if (mseStr == null)
			Logger.warn("Expr", "regexMatch: pattern " + pattern + " with null match target");
		else
		{
			try 
			{
				Pattern p = Pattern.compile(pattern);
				 
				Matcher m = p.matcher(mseStr);
				// find accepts a match anywhere in the target, whereas globMatch requires the
				// whole string to match.
				match = m.find();
			} 
			catch (PatternSyntaxException e) 
			{
				Logger.warn("Expr", "regexMatch: bad pattern: " + pattern);
			}
		}
		 
		return match;
		
	}
		
	public static boolean globMatch(String globString, String mString)
	{
		boolean match = false;
		
		if (TextUtils.isEmpty(globString))
			Logger.warn("Expr", "null or empty pattern with target " + mString);
		else
		if (mString == null)
			Logger.warn("Expr", "pattern " + globString + " with null match target");
		else
		{
			// only * and + are treated as wildcards

			boolean returnResult = true;
			
			// leading ! negates
			if (globString.charAt(0) == '!')
			{
				returnResult = !returnResult; 
				globString = globString.substring(1);
			}
			
			// Slashes separate alternatives, so a/b matches a or b; outer slashes are trimmed
			// first so no empty alternative appears at either end.
			while (globString.startsWith("/"))
				globString = globString.substring(1);

			while (globString.endsWith("/"))
				globString = globString.substring(0, globString.length() - 1);


				
			String globStrings[] = globString.split("/"); 
			
			String spTokens[], base;
			String regex;

			for (int i = 0; i < globStrings.length; i++)
			{
				base = globStrings[i];
			
				// an all lower case pattern matches case-insensitively
				boolean lowerCasePattern = base.toLowerCase().equals(base);

				// Splitting on * and + gives the literal pieces; split drops trailing empty
				// pieces, so a* yields just a.
				spTokens = base.split("[\\*\\+]");
				
				// glob symbols
				
				List<Integer> symbols = new ArrayList<Integer>();

				int sPos;
				
				for (sPos = 0; sPos < base.length(); sPos++)
				{
					int icp = base.codePointAt(sPos);
					if (icp == 42 || icp == 43) // * or +
						symbols.add(Integer.valueOf(icp));
				}
				
				regex = "";
				// Leading and trailing wildcards are added by these flags, because the loop below
				// emits no gap before the first literal and no piece follows a trailing wildcard.
				boolean leadingStar = base.startsWith("*");		
				boolean leadingPlus = base.startsWith("+");
				if (leadingStar || leadingPlus) 
					base = base.substring(1);

				boolean trailingStar = base.endsWith("*");
				boolean trailingPlus = base.endsWith("+");
				if (trailingStar || trailingPlus)
					base = base.substring(0, base.length()-1);

				int nMatchable = 0;
				
				// Worked example: a*b+c gives pieces a, b, c and symbols *, +, producing quoted a,
				// then .*, quoted b, .+, quoted c.
				for (sPos = 0; sPos < spTokens.length; sPos++)
				{
					if (nMatchable > 0)
					{
						if (symbols.get(sPos - 1).intValue() == 42)
							regex += ".*";
						else 
							regex += ".+";
					}

					if (spTokens[sPos].length() > 0)
					{
						regex += Pattern.quote(spTokens[sPos]);
						nMatchable++;
					} 
				}
				
				if (leadingStar) regex = ".*" + regex;
				else if (leadingPlus) regex = ".+" + regex;

				if (trailingStar) regex = regex + ".*";
				else if (trailingPlus) regex = regex + ".+";

				// DOTALL lets wildcards cross line breaks; the pattern wifi matches WiFi
				// case-insensitively, but the pattern WiFi matches only WiFi.
				int compileFlags = Pattern.DOTALL;
				if (lowerCasePattern)
					compileFlags |= Pattern.CASE_INSENSITIVE;
					
				try 
				{
					Pattern p = Pattern.compile(regex, compileFlags);
					 
					Matcher m = p.matcher(mString);

					// The whole target must match, and the first alternative that does ends the
					// loop.
					if (m.matches())
					{
						match = true;
						break;
					}
				} 
				catch (PatternSyntaxException e) 
				{
					Logger.error("Expr", "bad regex syntax: " + base);
				}
			}
			
			// Negation is applied once after all alternatives, so !a/b holds only when neither a
			// nor b matches.
			if (!returnResult)
			{
				match = !(match);				
			}
				 
		}
		
		return match;
	}

	public final static Double evaluateMath(String s) 
	{
		Double result = null;

		try
		{
			// whitespace is removed before evaluation
	    	ExpressionEvaluator eval = new ExpressionEvaluator();
	    	result = eval.evaluate(s.replaceAll("\\s", ""));
		}
	    catch (Exception e)
	    {
	    	// Any exception, including one caused by a null input, is logged and turns into null.
	    	Logger.warn("Expr", s + ": " + e.getMessage());
	    	result = null;
	    }

		if (result != null)
		{
			try 
			{
				// Rounds half-up on the decimal text of the double, so 2.0005 becomes 2.001.
				BigDecimal bd = new BigDecimal(result.toString());
				bd = bd.setScale(3, BigDecimal.ROUND_HALF_UP);
				result = bd.doubleValue();
			}
			catch (NumberFormatException e)
			{
				// NaN or infinite results make BigDecimal throw, and the unrounded value is
				// returned.
				Logger.logException("Expr", "mathEval: round: " + result, e);
			}
		}
			
		return result;
	}
	
}
