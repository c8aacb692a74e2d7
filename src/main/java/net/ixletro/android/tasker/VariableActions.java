package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The variable actions of group 120 as ExecuteService runs them: set, set random, clear, inc, dec,
 * convert, join, split, section, search-replace and the array actions push, pop and clear. Arg 0
 * is always the variable; locals go to and come from the run's bundle, globals through
 * VariableUtil. Query (595) asks the user through its dialog scene (AlertActions.showDialogScene).
 */
final class VariableActions
{
	private static final String LOGTAG = "E";

	static final int ACTION_ARRAY_PUSH = 355;
	static final int ACTION_ARRAY_POP = 356;
	static final int ACTION_ARRAY_CLEAR = 357;
	static final int ACTION_SET_RANDOM = 545;
	static final int ACTION_SET_VARIABLE = 547;
	static final int ACTION_CLEAR_VARIABLE = 549;
	static final int ACTION_SPLIT_VARIABLE = 590;
	static final int ACTION_JOIN_VARIABLE = 592;
	static final int ACTION_CONVERT_VARIABLE = 596;
	static final int ACTION_SECTION_VARIABLE = 597;
	static final int ACTION_SEARCH_REPLACE_VARIABLE = 598;
	static final int ACTION_QUERY_VARIABLE = 595;
	static final int ACTION_INC_VARIABLE = 888;
	static final int ACTION_DEC_VARIABLE = 890;

	private final Context context;
	private final Random random = new Random();

	VariableActions(Context context)
	{
		this.context = context;
	}

	static boolean handles(int code)
	{
		switch (code)
		{
		case ACTION_ARRAY_PUSH:
		case ACTION_ARRAY_POP:
		case ACTION_ARRAY_CLEAR:
		case ACTION_SET_RANDOM:
		case ACTION_SET_VARIABLE:
		case ACTION_CLEAR_VARIABLE:
		case ACTION_SPLIT_VARIABLE:
		case ACTION_JOIN_VARIABLE:
		case ACTION_CONVERT_VARIABLE:
		case ACTION_SECTION_VARIABLE:
		case ACTION_SEARCH_REPLACE_VARIABLE:
		case ACTION_QUERY_VARIABLE:
		case ACTION_INC_VARIABLE:
		case ACTION_DEC_VARIABLE:
			return true;
		default:
			return false;
		}
	}

	ActionResult run(TaskAction action, Bundle locals)
	{
		String name = action.getStringArg(0).getValue();
		switch (action.getCode())
		{
		case ACTION_SET_VARIABLE:
			return set(action, name, locals);
		case ACTION_CLEAR_VARIABLE:
			// arg 1: name is a pattern
			VariableUtil.clearVariables(context, name, action.getBoolArg(1).getValue(), false, true, locals);
			return ActionResult.OK;
		case ACTION_INC_VARIABLE:
		case ACTION_DEC_VARIABLE:
			return incDec(action, name, locals);
		case ACTION_SET_RANDOM:
		{
			// args 1 and 2: min and max
			int min = arg(action, 1, locals);
			int max = arg(action, 2, locals);
			if (max < min)
				return ActionResult.Err;
			store(name, String.valueOf(min + random.nextInt(max - min + 1)), locals);
			return ActionResult.OK;
		}
		case ACTION_CONVERT_VARIABLE:
			return convert(action, name, locals);
		case ACTION_JOIN_VARIABLE:
		{
			// arg 1 the joiner, arg 2 delete the parts
			List parts = VariableUtil.expandArray(context, name + "()", locals);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < parts.size(); i++)
			{
				if (i > 0)
					sb.append(action.getStringArg(1).getValue());
				sb.append(parts.get(i));
			}
			if (action.getBoolArg(2).getValue())
				VariableUtil.deleteArray(context, name, locals);
			store(name, sb.toString(), locals);
			return ActionResult.OK;
		}
		case ACTION_SPLIT_VARIABLE:
			return split(action, name, locals);
		case ACTION_SECTION_VARIABLE:
			return section(action, name, locals);
		case ACTION_SEARCH_REPLACE_VARIABLE:
			return searchReplace(action, name, locals);
		case ACTION_ARRAY_PUSH:
			// arg 1 the position, arg 2 the value, arg 3 fill a gap instead of moving every item up
			VariableUtil.pushArrayItem(context, name, arg(action, 1, locals), text(action, 2, locals),
					action.getBoolArg(3).getValue(), locals);
			return ActionResult.OK;
		case ACTION_ARRAY_POP:
			// arg 1 the position, arg 2 the variable for the value taken out
			VariableUtil.popArrayItem(context, name, arg(action, 1, locals), action.getStringArg(2).getValue().trim(), locals);
			return ActionResult.OK;
		case ACTION_ARRAY_CLEAR:
			VariableUtil.deleteArray(context, name, locals);
			return ActionResult.OK;
		case ACTION_QUERY_VARIABLE:
			return new AlertActions(context).showDialogScene(action, locals);
		default:
			return ActionResult.Err;
		}
	}

	/**
	 * arg 1 the value, arg 2 do maths, arg 3 append.
	 */
	private ActionResult set(TaskAction action, String name, Bundle locals)
	{
		String value = text(action, 1, locals);
		if (action.getBoolArg(2).getValue())
		{
			Double d = ConditionEvaluator.evaluateMath(value);
			if (d == null)
				return ActionResult.Err;
			value = formatNumber(d);
		}
		if (action.getBoolArg(3).getValue())
		{
			String old = VariableUtil.resolveValue(context, name, locals);
			if (old != null)
				value = old + value;
		}
		store(name, value, locals);
		return ActionResult.OK;
	}

	/**
	 * arg 1 the amount. An unset variable counts as 0.
	 */
	private ActionResult incDec(TaskAction action, String name, Bundle locals)
	{
		Double current = number(VariableUtil.resolveValue(context, name, locals), true);
		if (current == null)
			return ActionResult.Err;
		int amount = arg(action, 1, locals);
		double value = current + ((action.getCode() == ACTION_INC_VARIABLE) ? amount : -amount);
		store(name, formatNumber(value), locals);
		return ActionResult.OK;
	}

	/**
	 * arg 1 the function (an index of ActionSpecs.conversionFunctions), arg 2 the variable for
	 * the result, else the variable itself.
	 */
	private ActionResult convert(TaskAction action, String name, Bundle locals)
	{
		String value = VariableUtil.resolveValue(context, name, locals);
		if (value == null)
			return ActionResult.Err;
		int function = action.getIntArg(1).getValue();
		String result;
		try
		{
			result = convert(function, value);
		}
		catch (RuntimeException e)
		{
			Logger.warn(LOGTAG, "convert " + name + ": " + e);
			result = null;
		}
		if (result == null)
		{
			Logger.warn(LOGTAG, "convert " + name + ": cannot apply function " + function + " to " + value);
			return ActionResult.Err;
		}
		store(target(action, 2, name), result, locals);
		return ActionResult.OK;
	}

	/**
	 * value converted by function; null when value does not suit it.
	 */
	private String convert(int function, String value) throws RuntimeException
	{
		switch (function)
		{
		case 0: // byteToKbyte
			return scale(value, 1.0 / 1024);
		case 1: // byteToMbyte
			return scale(value, 1.0 / (1024 * 1024));
		case 2: // byteToGbyte
			return scale(value, 1.0 / (1024 * 1024 * 1024));
		case 3: // datetimeToSec: the form of %DATE %TIME
			try
			{
				Date d = dateTimeFormat().parse(value.trim());
				return String.valueOf(d.getTime() / 1000);
			}
			catch (java.text.ParseException e)
			{
				return null;
			}
		case 4: // secToDatetime
		case 5: // secToDatetimeM
		case 6: // secToDatetimeL
		{
			Double secs = number(value, false);
			if (secs == null)
				return null;
			Date d = new Date((long) (secs * 1000));
			if (function == 4)
				return dateTimeFormat().format(d);
			int style = (function == 5) ? DateFormat.MEDIUM : DateFormat.LONG;
			return DateFormat.getDateTimeInstance(style, style).format(d);
		}
		case 7: // htmlToText
			return Html.fromHtml(value).toString();
		case 8: // celsToFahr
		{
			Double c = number(value, false);
			return (c == null) ? null : formatNumber(c * 9 / 5 + 32);
		}
		case 9: // fahrToCels
		{
			Double f = number(value, false);
			return (f == null) ? null : formatNumber((f - 32) * 5 / 9);
		}
		case 10: // centToInch
			return scale(value, 1 / 2.54);
		case 11: // inchToCent
			return scale(value, 2.54);
		case 12: // metreToFeet
			return scale(value, 1 / 0.3048);
		case 13: // feetToMetre
			return scale(value, 0.3048);
		case 14: // kgToPound
			return scale(value, 1 / 0.45359237);
		case 15: // poundToKg
			return scale(value, 0.45359237);
		case 16: // kmToMile
			return scale(value, 1 / 1.609344);
		case 17: // mileToKm
			return scale(value, 1.609344);
		case 18: // urlDecode
			try
			{
				return URLDecoder.decode(value, "UTF-8");
			}
			catch (java.io.UnsupportedEncodingException e)
			{
				return null;
			}
		case 19: // urlEncode
			try
			{
				return URLEncoder.encode(value, "UTF-8");
			}
			catch (java.io.UnsupportedEncodingException e)
			{
				return null;
			}
		case 20: // binToDec
			return String.valueOf(Long.parseLong(value.trim(), 2));
		case 21: // decToBin
			return Long.toBinaryString(Long.parseLong(value.trim()));
		case 22: // hexToDec
			return String.valueOf(Long.parseLong(value.trim(), 16));
		case 23: // decToHex
			return Long.toHexString(Long.parseLong(value.trim()));
		case 24: // base64encode
			return Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
		case 25: // base64decode
			return new String(Base64.decode(value, Base64.DEFAULT));
		case 26: // toMd5
			return Digests.md5Hex(value);
		case 27: // toSha1
			return Digests.sha1Hex(value);
		case 28: // toLowerCase
			return value.toLowerCase();
		case 29: // toUpperCase
			return value.toUpperCase();
		case 30: // toUpperCaseFirst
			return (value.length() == 0) ? value : value.substring(0, 1).toUpperCase() + value.substring(1);
		default:
			return null;
		}
	}

	/**
	 * The date as %DATE shows it and the time as %TIME does, one space apart.
	 */
	private SimpleDateFormat dateTimeFormat()
	{
		DateFormat date = android.text.format.DateFormat.getDateFormat(context);
		String pattern = (date instanceof SimpleDateFormat) ? ((SimpleDateFormat) date).toPattern() : "yyyy-MM-dd";
		SimpleDateFormat f = new SimpleDateFormat(pattern + " HH:mm", Locale.US);
		f.setLenient(false);
		return f;
	}

	/**
	 * arg 1 the splitter (empty: white space), arg 2 delete the variable split. The parts go to
	 * name1, name2, ... in place of the earlier ones.
	 */
	private ActionResult split(TaskAction action, String name, Bundle locals)
	{
		String value = VariableUtil.resolveValue(context, name, locals);
		if (value == null)
			return ActionResult.Err;
		String splitter = action.getStringArg(1).getValue();
		String[] parts = (splitter.length() == 0) ? value.trim().split("\\s+") : value.split(Pattern.quote(splitter), -1);
		VariableUtil.deleteArray(context, name, locals);
		for (int i = 0; i < parts.length; i++)
			store(name + (i + 1), parts[i], locals);
		if (action.getBoolArg(2).getValue() && !VariableUtil.isBuiltIn(name))
			VariableUtil.clearVariables(context, name, false, false, true, locals);
		return ActionResult.OK;
	}

	/**
	 * arg 1 the first character (from 1), arg 2 the length, arg 3 adapt a section that runs past
	 * the end to the value, else that is an error; arg 4 the variable for the result, else the
	 * variable itself.
	 */
	private ActionResult section(TaskAction action, String name, Bundle locals)
	{
		String value = VariableUtil.resolveValue(context, name, locals);
		if (value == null)
			return ActionResult.Err;
		int from = arg(action, 1, locals) - 1;
		int length = arg(action, 2, locals);
		if (from < 0 || length < 0)
			return ActionResult.Err;
		int to = from + length;
		if (to > value.length())
		{
			if (!action.getBoolArg(3).getValue())
			{
				Logger.warn(LOGTAG, "section " + name + ": past the end of " + value);
				return ActionResult.Err;
			}
			to = value.length();
			from = Math.min(from, to);
		}
		store(target(action, 4, name), value.substring(from, to), locals);
		return ActionResult.OK;
	}

	/**
	 * arg 1 the regular expression, arg 2 ignore case, arg 3 multi-line, arg 4 one match only,
	 * arg 5 the array for the matches, arg 6 replace the matches, arg 7 with this.
	 */
	private ActionResult searchReplace(TaskAction action, String name, Bundle locals)
	{
		String value = VariableUtil.resolveValue(context, name, locals);
		if (value == null)
			return ActionResult.Err;
		int flags = 0;
		if (action.getBoolArg(2).getValue())
			flags |= Pattern.CASE_INSENSITIVE;
		if (action.getBoolArg(3).getValue())
			flags |= Pattern.MULTILINE;
		boolean once = action.getBoolArg(4).getValue();
		Pattern pattern = Pattern.compile(text(action, 1, locals), flags);

		String matchesName = action.getStringArg(5).getValue().trim();
		if (matchesName.length() > 0)
		{
			List matches = new ArrayList();
			Matcher m = pattern.matcher(value);
			while (m.find())
			{
				matches.add(m.group());
				if (once)
					break;
			}
			VariableUtil.deleteArray(context, matchesName, locals);
			for (int i = 0; i < matches.size(); i++)
				store(matchesName + (i + 1), (String) matches.get(i), locals);
		}

		if (action.getBoolArg(6).getValue())
		{
			Matcher m = pattern.matcher(value);
			String with = text(action, 7, locals);
			store(name, once ? m.replaceFirst(with) : m.replaceAll(with), locals);
		}
		return ActionResult.OK;
	}

	// ------------------------------------------------------------------ helpers

	private String text(TaskAction action, int index, Bundle locals)
	{
		return ExecuteService.getArgString(context, index, action, locals);
	}

	private int arg(TaskAction action, int index, Bundle locals)
	{
		return ExecuteService.getArgInt(context, index, action, locals);
	}

	/**
	 * The variable named by string arg index, or name when that is empty.
	 */
	private static String target(TaskAction action, int index, String name)
	{
		String t = action.getStringArg(index).getValue().trim();
		return (t.length() == 0) ? name : t;
	}

	private void store(String name, String value, Bundle locals)
	{
		VariableUtil.storeValue(context, name, value, true, locals);
	}

	/**
	 * s as a number; null, with a log, when it is not one. An empty or null s is 0 if emptyIsZero.
	 */
	private static Double number(String s, boolean emptyIsZero)
	{
		if (s == null || s.trim().length() == 0)
			return emptyIsZero ? Double.valueOf(0) : null;
		try
		{
			return Double.valueOf(s.trim());
		}
		catch (NumberFormatException e)
		{
			Logger.warn(LOGTAG, "not a number: " + s);
			return null;
		}
	}

	private static String scale(String value, double factor)
	{
		Double d = number(value, false);
		return (d == null) ? null : formatNumber(d * factor);
	}

	/**
	 * Whole numbers without a decimal point.
	 */
	static String formatNumber(double d)
	{
		if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
			return String.valueOf((long) d);
		return String.valueOf(d);
	}
}
