/*
 * Resolves, stores and clears "%"-prefixed variables for the rest of the program. isLocalName
 * sorts names into two kinds: locals live in a Bundle the caller passes in, and globals live in
 * one SharedPreferences file. Names listed in VARIABLE_NAMES are built-ins, which getValue
 * computes from system services or falls back to reading from preferences.
 * replaceVariablesFiltered scans text with the regexes and unescapes "\%" forms, sends bracketed
 * references through expandArray and queryArrayIndex, and substitutes the values it finds. Arrays
 * are stored as a base name plus a numeric suffix, and pushArrayItem and popArrayItem shift those
 * keys. Writes to globals broadcast set or cleared intents, scanForMonitored records referenced
 * built-ins in the shared pendingIndexes set, and updateGpsFix and updateNetFix compare each
 * location fix with the previous one to send change notifications.
 */
package net.ixletro.android.tasker;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All-static helper for "%" variables. Globals live in the SharedPreferences file
 * Constants.VARIABLES, locals in a Bundle supplied by the caller, and the built-ins listed in
 * VARIABLE_NAMES are mostly computed on demand. Most public methods synchronize on the class.
 */
public final class VariableUtil
{
	/**
	 * The '%' character; storeValue rejects names that don't start with it, and looksLikeVar tests
	 * for it at position 0.
	 */
	static public final char PREFIX_CHAR = "%".charAt(0);

	/**
	 * Indexed directly by TelephonyManager.getSimState() in getValue, so the order must follow the
	 * platform's SIM state values 0 to 5; getValue logs any other state and leaves the default in
	 * place.
	 */
	private static final String[] SIM_STATES = { "unknown", "absent", "pinrequired", "pukrequired", "netlocked", "ready" };


	/**
	 * Maps each volume variable name to an AudioManager stream constant. getValue reads the level
	 * with getStreamVolume, and volumeVariableForStream does the reverse lookup.
	 */
	private static final Map VOLUME_STREAMS = new HashMap();

	/**
	 * The fixes seen on the previous call to updateGpsFix and updateNetFix. They are null until a
	 * fix arrives, and a null fix is stored as well, so the next non-null fix counts as a first
	 * fix again.
	 */
	private static Location lastGpsFix = null;
	private static Location lastNetFix = null;


	/**
	 * Milliseconds added to the GPS fix time to produce %LOCTMS. Long.MAX_VALUE means no offset is
	 * known yet, and %LOCTMS then keeps its default. The field is volatile because setTimeOffset
	 * writes it without holding the class lock.
	 */
	static private volatile long timeOffset = Long.MAX_VALUE;

	static
	{
		VOLUME_STREAMS.put("%VOLA", AudioManager.STREAM_ALARM);
		VOLUME_STREAMS.put("%VOLC", AudioManager.STREAM_VOICE_CALL);
		VOLUME_STREAMS.put("%VOLM", AudioManager.STREAM_MUSIC);
		VOLUME_STREAMS.put("%VOLN", AudioManager.STREAM_NOTIFICATION);
		VOLUME_STREAMS.put("%VOLR", AudioManager.STREAM_RING);
		VOLUME_STREAMS.put("%VOLS", AudioManager.STREAM_SYSTEM);
		VOLUME_STREAMS.put("%VOLD", AudioManager.STREAM_DTMF);
	}

	/**
	 * A bare name is "%", then a word character other than underscore, then one or more word
	 * characters, then a final word character other than underscore, so the shortest match is four
	 * characters. For example "%abc" matches but "%ab" does not, and in "%FOO_" only "%FOO"
	 * matches.
	 */
	static private Pattern varPattern = Pattern.compile("%[\\w&&[^_]][\\w\\d]+[\\w\\d&&[^_]]", 0);
	/**
	 * The same name plus an optional bracketed specifier. The lazy ".*?" stops at the first ")",
	 * so "%arr(1:3)" matches as a whole.
	 */
	static private Pattern varCallPattern = Pattern.compile("%[\\w&&[^_]][\\w\\d]+[\\w\\d&&[^_]](\\(.*?\\))?", 0);
	/**
	 * Also takes up to two backslashes in front of the "%". replaceVariablesFiltered therefore
	 * sees "\%X" and "\\%X" as single matches that it can unescape.
	 */
	static private Pattern escapedVarPattern = Pattern.compile("\\\\{0,2}%[\\w&&[^_]][\\w\\d]+[\\w\\d&&[^_]](\\(.*?\\))?", 0);


	/**
	 * A built-in's position in this array is its index everywhere in the class; for example 38 is
	 * %MEMF and 57 is %MTRACK. getValue, isSupported, the index lists and the notify calls all use
	 * these positions as literals, so inserting or reordering entries shifts their meaning.
	 */
	static private final String[] VARIABLE_NAMES = {
		"%AIR",
		"%AIRR",
		"%BATT",
		"%BLUE",
		"%CALS",
		"%CALTITLE",
		"%CALDESCR",
		"%CALLOC",
		"%CDATE",
		"%CNAME",
		"%CNUM",
		"%CTIME",
		"%CODATE",
		"%CODUR",
		"%CONAME",
		"%CONUM",
		"%COTIME",
		"%CELLID",
		"%CELLSIG",
		"%CELLSRV",
		"%CLIP",
		"%CPUFREQ",
		"%CPUGOV",
		"%DATE",
		"%DAYM",
		"%DAYW",
		"%DEVID",
		"%DEVMAN",
		"%DEVMOD",
		"%DEVPROD",
		"%DEVTID",
		"%BRIGHT",
		"%DTOUT",
		"%EFROM",
		"%ECC",
		"%ESUBJ",
		"%EDATE",
		"%ETIME",
		"%MEMF",
		"%GPS",
		"%HTTPR",
		"%HTTPD",
		"%HTTPL",
		"%IMETHOD",
		"%KEYG",
		"%LAPP",
		"%FOTO",
		"%LIGHT",
		"%LOC",
		"%LOCACC",
		"%LOCALT",
		"%LOCSPD",
		"%LOCTMS",
		"%LOCN",
		"%LOCNACC",
		"%LOCNTMS",
		"%MFIELD",
		"%MTRACK",
		"%MUTED",
		"%NIGHT",
		"%NTITLE",
		"%PNUM",
		"%PRESSURE",
		"%PACTIVE",
		"%PENABLED",
		"%ROAM",
		"%ROOT",
		"%SCREEN",
		"%SDK",
		"%SILENT",
		"%SIMNUM",
		"%SIMSTATE",
		"%SPHONE",
		"%SPEECH",
		"%QTIME",
		"%TRUN",
		"%TNET",
		"%SMSRF",
		"%SMSRN",
		"%SMSRB",
		"%SMSRD",
		"%MMSRS",
		"%SMSRT",
		"%TIME",
		"%TIMEMS",
		"%TIMES",
		"%UIMODE",
		"%UPS",
		"%VOICE",
		"%VOLA",
		"%VOLC",
		"%VOLD",
		"%VOLM",
		"%VOLN",
		"%VOLR",
		"%VOLS",
		"%WIFII",
		"%WIFI",
		"%WIMAX",
		"%WIN",
	};

	/**
	 * Has one slot per built-in index; setCachedValue and getCachedValue read and write slot 39.
	 */
	static private String[] cachedValues = new String[VARIABLE_NAMES.length];

	/**
	 * Maps each built-in name to its position in VARIABLE_NAMES and is filled once by the static
	 * block below. indexOfName and isBuiltIn depend on it.
	 */
	static public Map variableIndex = new HashMap();

	static {
		// Builds the map once at class load so that name lookups are hash lookups; for example
		// "%BATT" maps to 2 and "%WIN" to 99.
		for (int i=0; i<VARIABLE_NAMES.length; i++) {
			variableIndex.put(VARIABLE_NAMES[i], Integer.valueOf(i));
		}
	}

	// built-in variables that are noted as pending when referenced
	static private int[] listedIndexes = 
	{
		8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 39, 56,
		60, 57, 77, 78, 79, 80, 81, 82, 45, 47, 62, 76, 86, 99,
	};

	/**
	 * An ordered list of built-in indexes. getTrackedLabels and getTrackedName address it by
	 * position, not by index, so the order of these adds fixes the label order and the position
	 * meaning. For example, position 1 holds 3, which is %BLUE.
	 */
	static private List trackedIndexes = new ArrayList();
	/**
	 * Built-in indexes referenced by scanned text, as Integers. scanForMonitored fills it,
	 * clearPending empties it, isPending and the SMS and call helpers query it, and getPending
	 * hands out the live set.
	 */
	static private Set pendingIndexes = new HashSet();
	static {
		trackedIndexes.add(Integer.valueOf(0));
		trackedIndexes.add(Integer.valueOf(3));
		trackedIndexes.add(Integer.valueOf(8));
		trackedIndexes.add(Integer.valueOf(9));
		trackedIndexes.add(Integer.valueOf(10));
		trackedIndexes.add(Integer.valueOf(11));
		trackedIndexes.add(Integer.valueOf(12));
		trackedIndexes.add(Integer.valueOf(13));
		trackedIndexes.add(Integer.valueOf(14));
		trackedIndexes.add(Integer.valueOf(15));
		trackedIndexes.add(Integer.valueOf(16));
		trackedIndexes.add(Integer.valueOf(17));
		trackedIndexes.add(Integer.valueOf(18));
		trackedIndexes.add(Integer.valueOf(19));
		trackedIndexes.add(Integer.valueOf(39));
		trackedIndexes.add(Integer.valueOf(33));
		trackedIndexes.add(Integer.valueOf(34));
		trackedIndexes.add(Integer.valueOf(35));
		trackedIndexes.add(Integer.valueOf(36));
		trackedIndexes.add(Integer.valueOf(37));
		trackedIndexes.add(Integer.valueOf(40));
		trackedIndexes.add(Integer.valueOf(41));
		trackedIndexes.add(Integer.valueOf(42));
		trackedIndexes.add(Integer.valueOf(47));
		trackedIndexes.add(Integer.valueOf(48));
		trackedIndexes.add(Integer.valueOf(49));
		trackedIndexes.add(Integer.valueOf(50));
		trackedIndexes.add(Integer.valueOf(51));
		trackedIndexes.add(Integer.valueOf(52));
		trackedIndexes.add(Integer.valueOf(53));
		trackedIndexes.add(Integer.valueOf(54));
		trackedIndexes.add(Integer.valueOf(55));
		trackedIndexes.add(Integer.valueOf(56));
		trackedIndexes.add(Integer.valueOf(57));
		trackedIndexes.add(Integer.valueOf(60));
		trackedIndexes.add(Integer.valueOf(62));
		trackedIndexes.add(Integer.valueOf(63));
		trackedIndexes.add(Integer.valueOf(64));
		trackedIndexes.add(Integer.valueOf(67));
		trackedIndexes.add(Integer.valueOf(69));
		trackedIndexes.add(Integer.valueOf(73));
		trackedIndexes.add(Integer.valueOf(75));
		trackedIndexes.add(Integer.valueOf(74));
		trackedIndexes.add(Integer.valueOf(76));
		trackedIndexes.add(Integer.valueOf(77));
		trackedIndexes.add(Integer.valueOf(78));
		trackedIndexes.add(Integer.valueOf(79));
		trackedIndexes.add(Integer.valueOf(80));
		trackedIndexes.add(Integer.valueOf(81));
		trackedIndexes.add(Integer.valueOf(82));
		trackedIndexes.add(Integer.valueOf(86));
		trackedIndexes.add(Integer.valueOf(97));
		trackedIndexes.add(Integer.valueOf(88));
		trackedIndexes.add(Integer.valueOf(89));
		trackedIndexes.add(Integer.valueOf(90));
		trackedIndexes.add(Integer.valueOf(91));
		trackedIndexes.add(Integer.valueOf(92));
		trackedIndexes.add(Integer.valueOf(93));
		trackedIndexes.add(Integer.valueOf(94));
		trackedIndexes.add(Integer.valueOf(95));
		trackedIndexes.add(Integer.valueOf(99));
	}

	/**
	 * The title last stored by recordPlayingTitle with record set to true. clearPlayingTitle
	 * compares it with the stored %MTRACK to decide whether to clear the track or restore it.
	 */
	static private volatile String taskerPlayingTitle = null;
	/**
	 * The cached result of isSignatureValid; it is null until the first call and is never reset
	 * afterwards.
	 */
	static private Boolean signatureOk = null;

	/**
	 * Computes the check once and caches it. The result defaults to true and becomes false only
	 * when Kid.isKidApp is false and the package reports exactly one signature whose hashCode
	 * differs from the fixed constant. Any exception while reading the package info leaves the
	 * result true.
	 */
	static public boolean isSignatureValid(Context c)
	{
		if (signatureOk == null)
		{
			// The result is set to true before the checks, so an early return or an exception
			// still leaves a cached answer.
			signatureOk = new Boolean(true);
			if (!Kid.isKidApp(c))
			{
				PackageManager pm = c.getPackageManager();
				try
				{
					PackageInfo pi = pm.getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES);
					if (pi != null && pi.signatures != null && 
						pi.signatures.length == 1 && pi.signatures[0].hashCode() != 362962616)
						signatureOk = new Boolean(false);
				}
				catch (Exception e) {}
			}
		}

		return signatureOk;
	}

	/**
	 * Every global read and write goes through this single private preferences file (mode 0),
	 * named by Constants.VARIABLES.
	 */
	static public SharedPreferences getPrefs(Context c)
	{
		return c.getSharedPreferences(Constants.VARIABLES, 0);
	}

	/**
	 * Removes every key made of name followed by a suffix that TaskerUtils.parseInteger accepts,
	 * and returns how many were removed. For "%arr" it removes "%arr1" and "%arr12" but not "%arr"
	 * or "%arrx". A local name needs a non-null bundle. Global removals are committed together and
	 * send no change broadcasts.
	 */
	static public synchronized int deleteArray(Context c, String name, Bundle localsBundle)
	// how many vars matched name and were deleted?
	{
		List keys = new ArrayList();
		int nl = name.length();
		boolean local = isLocalName(name);

		Collection keySet = null;

		if (local)
		{
			keySet = localsBundle.keySet();
		}
		else
		{
			SharedPreferences sp = getPrefs(c);
			keySet = sp.getAll().keySet();
		}

		Iterator i = keySet.iterator();
		while (i.hasNext())
		{
			String k = (String) i.next();

			// Requiring the key to be longer than name guarantees a suffix exists before it is
			// parsed as a number.
			if (k.startsWith(name) && k.length() > nl)
			{
				Integer n = TaskerUtils.parseInteger(k.substring(nl));
				if (n != null)
					keys.add(k);
			}
		}

		// Matching keys are collected first and removed afterwards, so the key set is not changed
		// while it is being iterated.
		int matchN = keys.size();
		if (matchN > 0)
		{
			if (local)
			{
				i = keys.iterator();
				while (i.hasNext())
				{
					String k = (String) i.next();
					localsBundle.remove(k);
				}
			}
			else
			{
				SharedPreferences sp = getPrefs(c);
				SharedPreferences.Editor e = sp.edit();

				i = keys.iterator();
				while (i.hasNext())
				{
					String k = (String) i.next();
					e.remove(k);
				}

				e.commit();
			}
		}

		return matchN;
	}

	/**
	 * A name is local when it has no upper-case letter and its digit count differs from length
	 * minus one. For "%foo": no upper case, 0 digits versus 3, so local. "%FOO" is global. "%123"
	 * has 3 digits versus 3, so it is not local. An empty string gives 0 versus -1 and counts as
	 * local. A null name logs a warning and returns false.
	 */
	static public boolean isLocalName(String name)
	{
		if (name != null)
		{
			boolean hasUpperCase = false;
			int digitsN = 0;
			int len = name.length();
			for (int i=0; i<len; i++)
			{
				char c = name.charAt(i);
				// The loop stops at the first upper-case letter, so the digit count may be
				// partial, but the result is false in that case whatever the count.
				if (Character.isUpperCase(c))
				{
					hasUpperCase = true;
					break;
				}

				if (Character.isDigit(c))
					digitsN++;
			}

			// local if no upper case and number of digits not equal to length-1
			return !hasUpperCase && 
				digitsN != name.length()-1;
		}
		else
		{
			Logger.warn("Variables", "ilvn: null name");
			return false;
		}
	}

	static private String onOff(boolean state)
	{
		return (state) ? "on" : "off";
	}

	/**
	 * Out-of-range indexes log an error and return "%UNKNOWNVAR" instead of throwing, so callers
	 * always get a usable name string.
	 */
	static public String nameForIndex(int varIndex)
	{
		if (varIndex >= VARIABLE_NAMES.length)
		{
			Logger.error("Variables", "variable index " + varIndex + " too large");
			return "%UNKNOWNVAR";
		}
		else if (varIndex < 0)
		{
			Logger.error("Variables", "variable index " + varIndex + " < 0");
			return "%UNKNOWNVAR";
		}
		else
			return VARIABLE_NAMES[varIndex];
	}

	/**
	 * Returns -1 for any name not in VARIABLE_NAMES, including every user global.
	 */
	static public int indexOfName(String var)
	{
		Integer i = (Integer) variableIndex.get(var);
		return (i == null) ? -1 : i.intValue();
	}

	static public boolean isBuiltIn(String name)
	{
		return indexOfName(name) != -1;
	}

	/**
	 * Walks all arguments. Type 1 is read as a string argument and its text is scanned. Type 0 is
	 * an int argument and counts only when it holds a variable name. Other types are skipped.
	 * Names are added to the exclude set through collectNames with the same filters.
	 */
	static public synchronized void collectArgNames(ArgSource as, Set exclude, boolean locals, boolean builtIn)
	{
		for (int i=0; i<as.getArgCount(); i++)
		{
			if (as.getArgType(i) == 1)
			{
				collectNames(as.getStringArg(i).getValue(), exclude, locals, builtIn);
			}
			else if (as.getArgType(i) == 0)
			{
				IntArg ia = as.getIntArg(i);
				if (ia.isVariable())
					collectNames(ia.getVariableName(), exclude, locals, builtIn);
			}
		}
	}

	/**
	 * With bDetect, scanning runs with its own detect flag off, so referenced listed built-ins are
	 * marked pending rather than just detected.
	 */
	static public synchronized void scanOrCollectArgs(ArgSource as, boolean bDetect, Set exclude, boolean locals, boolean builtIn)
	{
		if (bDetect)
			scanArgsForMonitored(as, false);
		else
			collectArgNames(as, exclude, locals, builtIn);
	}

	/**
	 * The same dispatch as scanOrCollectArgs, for a single string.
	 */
	static public synchronized void scanOrCollect(String s, boolean bDetect, Set exclude, boolean locals, boolean builtIn)
	{
		if (bDetect)
			scanForMonitored(s, false);
		else
			collectNames(s, exclude, locals, builtIn);
	}

	/**
	 * Adds every bare name that varPattern finds in s, with no brackets. Locals are dropped unless
	 * locals is true, and built-ins are dropped unless builtIn is true. For example, "%foo %BATT
	 * %Bar" with both flags false adds only "%Bar".
	 */
	static public synchronized void collectNames(String s, Set exclude, boolean locals, boolean builtIn)
	{
		Matcher matcher = varPattern.matcher(s);
		while (matcher.find()) 
		{
			String vName = matcher.group();
			if ((locals || !isLocalName(vName)) &&
			    (builtIn || !isBuiltIn(vName)))
				exclude.add(vName);
		}
	}

	/**
	 * Only string arguments are examined, and null strings are skipped with a warning. With
	 * bDetect the scan stops at the first argument that references a listed built-in and returns
	 * true without marking anything. Without it every argument is scanned and pending marks build
	 * up in pendingIndexes.
	 */
	static public synchronized boolean scanArgsForMonitored(ArgSource as, boolean bDetect)
	{
		boolean anyArgVariables = false;

		for (int i=0; i<as.getArgCount(); i++)
		{
			if (as.getArgType(i) == 1)
			{
				String s = as.getStringArg(i).getValue();
				if (s == null)
					Logger.warn("Variables", "scanForVars: ignoring null string arg");
				else
				{
					if (scanForMonitored(s, bDetect))
					{
						anyArgVariables = true;
						if (bDetect)
							break;
					}
				}
			}
		}
		return anyArgVariables;
	}

	/**
	 * For each built-in found in s, looks up its position in listedIndexes. Only listed built-ins
	 * count: %SMSRF (index 77) is listed and sets the result, while %BATT (index 2) is ignored. In
	 * detect mode the method returns true at the first hit; otherwise it adds each hit's index to
	 * pendingIndexes.
	 */
	static public boolean scanForMonitored(String s, boolean bDetect)
	{
		boolean anyArgVariables = false;
		Matcher matcher = varPattern.matcher(s);
		while (matcher.find()) 
		{
			String varName = matcher.group();
			if (isBuiltIn(varName))
			{
				if (!pendingIndexes.contains(varName))
				{
					int iv = indexOfName(varName);
					int pos = TaskerUtils.indexOfInt(iv, listedIndexes);
					if (pos != -1)
					{
						// listed variable, mark as pending
						anyArgVariables = true;
						if (bDetect)
							break;
						else
							pendingIndexes.add(iv);
					}
				}
			}
		}
		return anyArgVariables;
	}

	/**
	 * With prefix, bare names are matched and any name that starts with name counts, so "%arr"
	 * finds "%arr3". Without prefix, whole references including brackets must equal name exactly,
	 * so "%arr(1)" is found only when name is "%arr(1)".
	 */
	static public synchronized boolean containsVariable(String s, String name, boolean prefix)
	{
		Matcher matcher = prefix ? varPattern.matcher(s) : varCallPattern.matcher(s);
		while (matcher.find())
		{
			String found = matcher.group();
			if (found.equals(name) || (prefix && found.startsWith(name)))
				return true;
		}
		return false;
	}

	static public boolean isVariableName(String name)
	{
		// matches() tests the whole string, so "%arr(1)" is not a variable name but is accepted by
		// isVariableReference.
		return varPattern.matcher(name).matches();
	}

	static public boolean isVariableReference(String name)
	{
		return varCallPattern.matcher(name).matches();
	}

	static public boolean firstVariableIsLocal(String name)
	{
		// Only the first variable found in the text is tested.
		Matcher m = varPattern.matcher(name);
		return (m.find() && isLocalName(m.group()));
	}

	static public boolean hasVariable(String name)
	{
		Matcher m = varPattern.matcher(name);
		return m.find();
	}

	/**
	 * True when the text starts with the "%" prefix, so it is meant as one variable name;
	 * isVariableName tells whether it is a valid one.
	 */
	static public boolean looksLikeVar(String name)
	{
		return name.indexOf(PREFIX_CHAR) == 0;
	}

	static public boolean isArrayReference(String name)
	// variable reference with a bracketed specifier
	{
		// isVariableReference allows a bracket only as the trailing specifier group, so any "("
		// means a specifier is present.
		return (isVariableReference(name) &&
			name.contains("("));
	}

	static public boolean isValidArrayReference(String name)
	// variable reference whose content specifier, if any, is valid
	{
		if (!isVariableReference(name))
			return false;

		// The specifier lies between the last "(" and the final character, which is ")" because
		// the whole string matched varCallPattern.
		int ob = name.lastIndexOf("(");
		if (ob == -1)
			return true; // no brackets

		String spec = name.substring(ob+1, name.length()-1);

		if (TextUtils.isEmpty(spec))
			return false;
		else
		{
			// Accepted forms are the four index queries, "#?" regex lookups, a plain number and a
			// variable name. A range such as "1:3" matches none of these, so "%arr(1:3)" returns
			// false here even though expandArray handles it, and "%arr()" returns false through
			// the empty check.
			boolean valid =
				(spec.equals("#")      ||
				 spec.equals("#<")     ||
				 spec.equals("#>")     ||
				 spec.equals("<")      ||
				 spec.equals(">")      ||
				 spec.startsWith("#?") ||
				 TextUtils.isDigitsOnly(spec) ||
				 isVariableName(spec));
			return valid;
		}
	}

	static public boolean isTracked(String name)
	{
		// A non-built-in name gives -1, which is never in trackedIndexes, so the result is false.
		int iv = indexOfName(name);
		return (trackedIndexes.contains(iv));
	}
	
	static public String stripIndex(String name)
	{
		// gets base name for variable that may have a numeric suffix
		return name.replaceFirst("[0-9]+$", "");
	}

	static public boolean endsWithDigit(String varName)
	// does varName seem to be a numbered array element?
	{
		// Reads the last character without a length check, so name must be non-empty.
		// getGlobalNames uses this test to recognise array items such as "%Arr3".
		char c = varName.charAt(varName.length()-1);
		return (c >= '0' && c <= '9');
	}

	static public String baseName(String varName)
	{
		// returns just before trailing digits if any

		return varName.replaceFirst("[0-9]+$", "");
	}

	/**
	 * Upper-cases the first lower-case letter of every local reference, which makes it global by
	 * isLocalName's rule. Text between matches is copied through unchanged using appendIndex. For
	 * example, "x %foo(1) %BAR" becomes "x %Foo(1) %BAR". A null or empty input is returned as it
	 * is.
	 */
	static public String capitalizeLocals(String name)
	{
		if (!TextUtils.isEmpty(name))
		{
			Matcher matcher = varCallPattern.matcher(name);

			int appendIndex = 0;
			StringBuilder output = new StringBuilder();
			while (matcher.find()) 
			{
				int mStart = matcher.start();
				int mEnd = matcher.end();

				// all non-matching output
				String nonMatched = name.substring(appendIndex, mStart);
				output.append(nonMatched);

				String match = matcher.group();
				if (isLocalName(match))
				{
					// upper-case the first lower-case letter, rest is left as-is

					boolean uppered = false;
					StringBuilder sbMatch = new StringBuilder();
					for (int p=0; p<match.length(); p++)
					{
						char c = match.charAt(p);

						if (!uppered && Character.isLowerCase(c))
						{
							c = Character.toUpperCase(c);
							uppered = true;
						}

						sbMatch.append(c);
					}

					match = sbMatch.toString();

					output.append(match);
				}
				else
					output.append(match);

				appendIndex = mEnd;
			}

			// final no-match
			String nonMatched = name.substring(appendIndex, name.length());
			output.append(nonMatched);

			name = output.toString();
		}

		return name;
	}

	static public String stripPrefix(String name)
	{
		// strip % from start of name
		return name.substring(1, name.length());
	}

	/**
	 * Puts the sorted list of currently available names into the intent under the "dvn" extra.
	 */
	static public synchronized void putAvailableNames(final Context c,
			     TaskerData sceneVariables,
			     Task tempVar,
			     Intent i,
			     java.util.Collection sceneVarsIn)
	{
		i.putStringArrayListExtra("dvn",
					  getAvailableNames(c, sceneVariables, 
					    -2, 
					    tempVar, sceneVarsIn));
	}

	/**
	 * Takes the union of the TaskerData names for the given tag options, the names tempVar adds
	 * and any extra scene names, then sorts them case-insensitively. Names are gathered in the Set
	 * returned by getNames, so a name supplied by more than one source appears once.
	 */
	static private synchronized ArrayList getAvailableNames(final Context c,
						TaskerData sceneVariables,
						int tagOptions,
						Task tempVar,
						java.util.Collection sceneVarsIn)
	// Return sorted list of names available now
	{
		c.getPackageManager();

		Set result = sceneVariables.getNames(tagOptions, false);

		if (tempVar != null)
{
			tempVar.addNames(false, result, true, false);
}

		if (sceneVarsIn != null)
		{
			Iterator i = sceneVarsIn.iterator();
			while (i.hasNext())
			{
				String n = (String) i.next();
				result.add(n);
			}
		}

		ArrayList list = TaskerUtils.toArrayList(result);
		Collections.sort(list, new CaseInsensitiveComparator());

		return list;
	}

	/**
	 * Keeps the order of existing and appends each stored global that is neither a built-in nor
	 * numbered. Each membership test is a linear scan of the list.
	 */
	static public synchronized ArrayList mergeUserVariableNames(Context c, List existing)
	{
		ArrayList list = new ArrayList();
		if (existing != null)
			list.addAll(existing);

		Iterator i = getGlobalNames(c, false, false).iterator();
		while (i.hasNext())
		{
			String n = (String) i.next();
			if (!list.contains(n))
				list.add(n);
		}

		return list;
	}

	/**
	 * Reads every key in the variables file. Built-ins are skipped unless builtIn is true, and
	 * keys ending in a digit are skipped unless numbered is true. For example, keys "%Arr1",
	 * "%Count" and "%BATT" with both flags false give {"%Count"}.
	 */
	static public synchronized Set getGlobalNames(Context c, boolean builtIn, boolean numbered)
	{
		Set result = new HashSet();

		Iterator i = getPrefs(c).getAll().entrySet().iterator();
		while (i.hasNext())
		{
			String key = (String) ((Map.Entry) i.next()).getKey();
			if ((!builtIn && isBuiltIn(key)) || (!numbered && endsWithDigit(key)))
				continue;
			result.add(key);
		}

		return result;
	}

	/**
	 * Not synchronized; the volatile field makes the new offset visible to getValue on other
	 * threads.
	 */
	static public void setTimeOffset(long to)
	{
		timeOffset = to;
	}

	static public synchronized String getValueByIndex(Context c, int vi)
	{
		// Uses "" as the default, so a built-in with no computed value and no stored value gives
		// "".
		return getValueOrEmpty(c, nameForIndex(vi)); 
	}

	/**
	 * A local is read from the bundle and is null when absent; the bundle must be non-null for
	 * local names. Anything else goes through getValue with a null default, so built-ins are
	 * computed.
	 */
	static public synchronized String lookupValue(Context c, String var, String defaultVarValue, Bundle sceneVariables)
	{
		String s = null;

		if (isLocalName(var))
		{
			if (sceneVariables.containsKey(var))
				s = sceneVariables.getString(var);
		}
		else
			s = getValue(c, var, null);

		return s;
	}

	static public synchronized String replaceVariables(Context c, String inStringIn, Bundle sceneVariables)
	{
		// Leaves unset variables as their names, because zeroIfUnset is false.
		return replaceVariablesZeroing(c, inStringIn, false, sceneVariables);
	}

	static public synchronized String replaceVariablesZeroing(Context c,
						String inStringIn,
						boolean zeroIfUnset,
						Bundle sceneVariables)
	{
		// With zeroIfUnset, unset variables become "0"; getIntValue relies on this to get a
		// number.
		return replaceVariablesFiltered(c, inStringIn, zeroIfUnset, false, sceneVariables);
	}

	/**
	 * Rebuilds the text match by match, copying the gaps unchanged. With local %n = "3" and global
	 * %Name unset, "a \%Name b %n %Name" becomes "a %Name b 3 %Name". An unset name stays as
	 * written, or becomes "0" when zeroIfUnset is set. Bracketed references expand to comma-joined
	 * values. ignoreGlobal leaves every non-local name, built-ins included, untouched. Empty or
	 * null input is returned as it is.
	 */
	static public synchronized String replaceVariablesFiltered(Context c,
						String inStringIn,
						boolean zeroIfUnset,
						boolean ignoreGlobal,
						Bundle sceneVariables)
	{
		String inString = inStringIn;

		// Null means "keep the variable's own name in the output".
		final String unknownVarValue = (zeroIfUnset) ? "0" : null;

		if (!TextUtils.isEmpty(inString))
		{
			// - find %vars that might need updating
			Matcher matcher = escapedVarPattern.matcher(inString);

			int appendIndex = 0;
			StringBuilder output = new StringBuilder();
			while (matcher.find()) 
			{
				int mStart = matcher.start();
				int mEnd = matcher.end();

				// all non-matching output
				String nonMatched = inString.substring(appendIndex, mStart);
				output.append(nonMatched);

				String match = matcher.group();
				String outMatched = null;

				// unescape escaped vars such as "\%FRED" and "\\%JIM"

				if (match.charAt(0) == '\\')
				{
					if (match.charAt(1) == '\\')
					{
						output.append("\\");
						match = match.substring(2);
					}
					else
					{
						match = match.substring(1);
						outMatched = match;
					}
				}

				if (outMatched == null)
				{
					if (ignoreGlobal && !isLocalName(match))
					// ignoring global variable
					{
						// leave as name, no look up
						outMatched = match;
					}
					else
					{
						// Any reference with a bracket is expanded as an array; for example
						// "%arr(1:2)" with items "a" and "b" gives "a,b".
						if (match.contains("("))
						// array expansion
						{
							List values = expandArray(c, match, sceneVariables);
							outMatched = TaskerUtils.joinList(",", values);
						}
						else
						// looking up single variable
						{
							// resolveValue gives null for an unset local and "" for an unset
							// global, and both become unknownVarValue; a null there leaves the
							// name in place below.
							outMatched = resolveValue(c, match, sceneVariables);
							if (TextUtils.isEmpty(outMatched) || outMatched.equals(""))
								outMatched = unknownVarValue;
						}
					}
				}

				if (outMatched != null)
					match = outMatched;

				output.append(match);
				appendIndex = mEnd;
			}

			// final no-match
			String nonMatched = inString.substring(appendIndex, inString.length());
			output.append(nonMatched);

			inString = output.toString();
		}

		return inString;
	}

	static public synchronized String replaceGlobalVariables(Context c, String var)
	{
		// With no bundle, local references resolve to null and stay as their names, while globals
		// and built-ins are substituted.
		return replaceVariablesFiltered(c, var, false, false, null);
	}

	/**
	 * Turns a bracketed reference into a list of strings. The specifier sets minIndex and
	 * maxIndex, using -7, -6 and -5 for count, highest and lowest, and -1 for "up to the highest
	 * set index". For example "%arr(2:4)" returns the values of %arr2 to %arr4, "%arr(#)" returns
	 * the element count as one string, and "%arr(%i)" uses %i's numeric value as the index. Unset
	 * items are returned as their own names.
	 */
	static public synchronized List expandArray(Context c, String var, Bundle sceneVariables)
	// return values in array
	{
		List values = new ArrayList();

		final int count = -7;
		final int highest = -6;
		final int lowest = -5;
		final String errStr = "0";

		int ob = var.lastIndexOf("(");
		// The specifier is the trimmed text between the last "(" and the final character; the base
		// name is everything before that bracket.
		String contentSpec = var.substring(ob+1, var.length()-1).trim();
		String baseName = var.substring(0, ob);

		int minIndex;
		// maxIndex starts at the highest sentinel, so "#<", which sets only minIndex, still
		// reaches the query branch below.
		int maxIndex = highest;

		// An empty specifier or ":" means the whole array, from index 1 to the highest set index.
		if (contentSpec.length() == 0 || contentSpec.equals(":"))
		// all
		{
			maxIndex = -1;
			minIndex = 1;
		}
		else if (contentSpec.equals("#"))
		// count
		{
			minIndex = count;
			maxIndex = count;
		}
		else if (contentSpec.equals("#<"))
		// highest set index
		{
			minIndex = highest;
		}
		else if (contentSpec.equals("#>"))
		// lowest set index
		{
			minIndex = lowest;
			maxIndex = lowest;
		}
		else if (contentSpec.equals("<"))
		// item at highest set index
		{
			// The highest set index is resolved now, giving a single-element range. With no items
			// the query returns 0, so the result is the name "%arr0".
			maxIndex = queryArrayIndex(c, baseName, highest, sceneVariables);
			minIndex = maxIndex;
		}
		else if (contentSpec.equals(">"))
		// item at lowest set index
		{
			// When no items exist the lowest query returns 0, as it does for "<".
			maxIndex = queryArrayIndex(c, baseName, lowest, sceneVariables);
			minIndex = maxIndex;
		}
		else if (contentSpec.startsWith("#?"))
		{
			// regexp

			if (contentSpec.length() == 2)
			{
				// A bare "#?" is logged, and both bounds become -1 before falling through to the
				// general handling.
				Logger.warn("Variables", "empty content specifier");
				maxIndex = minIndex = -1;
			}
			else
			{
				// Variables inside the pattern are substituted first, so "#?%pat" uses %pat's
				// value. The branch returns at once with the matching indexes as ascending
				// strings, or a single "0" when nothing matches.
				String regex = contentSpec.substring(2);
				regex = replaceVariables(c, regex, sceneVariables);

				List indexes = findMatchingIndexes(c, baseName, regex, sceneVariables);
				if (indexes.isEmpty())
					values.add(errStr);
				else
				{
					Iterator k = indexes.iterator();
					while (k.hasNext())
					{
						Integer i = (Integer) k.next();
						values.add(String.valueOf(i.intValue()));
					}
				}

				return values;
			}
		}
		else if (contentSpec.startsWith(":"))
		{
			// :n
			String numStr = contentSpec.substring(1);
			if (TextUtils.isDigitsOnly(numStr))
			{
				maxIndex = Integer.parseInt(numStr);
				minIndex = 1;
			}
			else
			{
				maxIndex = getIntValue(c, numStr, sceneVariables);
				minIndex = 1;
			}
		}
		else if (contentSpec.endsWith(":"))
		{
			// n:
			String numStr = contentSpec.substring(0, contentSpec.length()-1);
			if (TextUtils.isDigitsOnly(numStr))
			{
				minIndex = Integer.parseInt(numStr);
				maxIndex = -1;
			}
			else
			{
				minIndex = getIntValue(c, numStr, sceneVariables);
				maxIndex = -1;
			}
		}
		else
		// a:b
		{
			// "a:b" with each bound either digits or a variable, for example "2:%last".
			final int colIdx = contentSpec.indexOf(":");
			if (colIdx != -1)
			{
				String minNumStr = contentSpec.substring(0, colIdx);
				String maxNumStr = contentSpec.substring(colIdx+1);
				if (TextUtils.isDigitsOnly(minNumStr))
					minIndex = Integer.parseInt(minNumStr);
				else
				{
					minIndex = getIntValue(c, minNumStr, sceneVariables);
				}

				if (TextUtils.isDigitsOnly(maxNumStr))
					maxIndex = Integer.parseInt(maxNumStr);
				else
				{
					maxIndex = getIntValue(c, maxNumStr, sceneVariables);
				}
			}
			else
			// n - single item
			{
				// A single index, given as digits or as a variable.
				if (TextUtils.isDigitsOnly(contentSpec))
				{
					maxIndex = Integer.parseInt(contentSpec);
					minIndex = maxIndex;
				}
				else
				{
					maxIndex = getIntValue(c, contentSpec, sceneVariables);
					minIndex = maxIndex;
				}
			}
		}

		// An open upper bound is replaced by the highest set index. An empty array gives 0, so the
		// range from 1 to 0 adds nothing.
		if (maxIndex == -1)
			maxIndex = queryArrayIndex(c, baseName, highest, sceneVariables);

		// Only the three query sentinels are below -1, so this branch returns exactly one value.
		if (minIndex < -1)
		// count or index query
		{
			String r = String.valueOf(queryArrayIndex(c, baseName, minIndex, sceneVariables));
			values.add(r);
		}
		else
		{
			// Walks the inclusive range from minIndex upward; for example "2:4" visits %arr2,
			// %arr3 and %arr4.
			for (int idx = minIndex; idx <= maxIndex; idx += (minIndex > maxIndex) ? -1 : 1)
			{
				String varName = baseName + String.valueOf(idx);
				String value = resolveValue(c, varName, sceneVariables);

				// An unset or empty item is output as its own name, for example "%arr3", so the
				// list keeps one entry per index.
				if (TextUtils.isEmpty(value)||
				    value.equals(""))
					value = varName; // default to variable name if not set

				values.add(value);
			}
		}

		return values;
	}

	static public boolean isCallerVariable(int vi)
	{
		// True for indexes 8 to 11, which are %CDATE, %CNAME, %CNUM and %CTIME.
		return (vi == 10 ||
			vi == 8 ||
			vi == 11 ||
			vi == 9);
	}

	static private int getIntValue(Context c, String varName, Bundle sceneVariables)
	{
		// Substitutes variables with unset ones set to "0" and parses the result; when
		// parseInteger gives null the value is 0. For example "%n" with %n = "5" gives 5.
		Integer i = TaskerUtils.parseInteger(replaceVariablesZeroing(c, varName, true, sceneVariables));
		return (i == null) ? 0 : i.intValue();
	}

	/**
	 * Collects the numeric suffixes of name's items whose values pass ConditionEvaluator.globMatch
	 * against regex, sorted ascending. For example, %arr1 = "cat", %arr2 = "dog" and %arr5 = "cow"
	 * with pattern "c*" give [1, 5]. A local array with a null bundle gives an empty list.
	 */
	static private synchronized List findMatchingIndexes(Context c, String name, String regex, Bundle sceneVariables)
	// find indexes of items of array name whose values match regex
	{
		List matches = new ArrayList();

		SharedPreferences sp = getPrefs(c);

		int nl = name.length();

		Iterator i = null;
		boolean local = isLocalName(name);
		Collection keySet = null;

		if (local)
		{
			if (sceneVariables != null)
				keySet = sceneVariables.keySet();
		}
		else
		{
			keySet = sp.getAll().keySet();
		}

		if (keySet != null)
		{
			i = keySet.iterator();
			while (i.hasNext())
			{
				String k = (String) i.next();
				if (k.startsWith(name) && k.length() > nl)
				{
					Integer n = TaskerUtils.parseInteger(k.substring(nl));
					if (n != null)
					{
						String v = (local) ? sceneVariables.getString(k) : sp.getString(k, null);
						if (ConditionEvaluator.globMatch(regex, v))
							matches.add(n);
					}
				}
			}

			Collections.sort(matches);
		}

		return matches;
	}

	static public void notifySetByIndex(Context c, int varIndex)
	// broadcast that a built-in variable was set
	{
		// Resolves the index to its name and sends the set action.
		broadcastChange(c, "net.ixletro.android.tasker.VSETUM", nameForIndex(varIndex));
	}

	/**
	 * Every change except %QTIME is handed to MonitorService.handleIntent with the name in the
	 * "vname" extra. Non-built-ins are also broadcast with setPackage set to this app's package,
	 * so only components of this package receive that copy.
	 */
	static private void broadcastChange(Context c, String action, String varName)
	{
		// %QTIME changes are not broadcast
		if (!varName.equals(VARIABLE_NAMES[74]))
		{
			Intent i = new Intent(action); 
			i.putExtra("vname", varName);
			MonitorService.handleIntent(c, i, -1);

			if (!isBuiltIn(varName))
			{
				Intent appIntent = new Intent(action);
				appIntent.setPackage(c.getPackageName());
				appIntent.putExtra("vname", varName);
				c.sendBroadcast(appIntent);
			}
		}
	}

	/**
	 * Treats each array position as a built-in index, so itemStrings must follow VARIABLE_NAMES
	 * order. The array is changed in place.
	 */
	static public void markUnsupported(Context c, String[] itemStrings)
	// prefix unsupported items with *
	{
		for (int idx = 0; idx < itemStrings.length; idx++)
		{
			boolean use = isSupported(c, idx);
			if (!use)
				itemStrings[idx] = "*" + itemStrings[idx];
		}
	}

	static public final String[] getTrackedLabels(Resources r)
	{
		// The label resource array is indexed by built-in index and must have an entry for every
		// tracked index; the result follows trackedIndexes order.
		String[] varList = new String[trackedIndexes.size()];
		String[] allVars = ResourceUtils.getStringArray(r, 79);
		for (int i=0; i<trackedIndexes.size(); i++)
		{
			varList[i] = allVars[((Integer) trackedIndexes.get(i)).intValue()];
		}

		return varList;
	}

	static public final String getTrackedName(int index)
	{
		// Takes a position in trackedIndexes, not a variable index; for example, position 1 gives
		// "%BLUE".
		return nameForIndex(((Integer) trackedIndexes.get(index)).intValue());
	}

	/**
	 * Built-ins with a branch below are computed live. Every other name, including built-ins
	 * without a branch such as %CDATE or %SMSRF, is read from the preferences with defaultValue.
	 * Some branches can assign null returned by a system call, which replaces the default. Any
	 * exception is logged, and the value keeps whatever it held before the throw, usually
	 * defaultValue.
	 */
	static public synchronized String getValue(Context c,
						String name,
						String defaultValue)
	{
		String value = defaultValue;

		int vi = indexOfName(name);

		try {

			if (name.equals("%LOCPRV"))
				value = "gps";
			else if (vi == 38) // %MEMF
			{
				ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
				if (am == null)
				{
					Logger.error("Variables", ResourceUtils.getString(c, 1675, new Object[0]));
				}
				else
				{
					ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
					am.getMemoryInfo(mi);
					// Available bytes are divided by 1048576 with integer division; for example
					// 536870912 bytes gives "512MB".
					long meg = 1024L*1024L, mb = mi.availMem/meg;
					value = Long.toString(mb) + "MB";
				}
			}
			else if (vi == 46) // %FOTO
			{
				String fn = latestPhoto();
				if (fn != null)
					value = fn;
			}
			else if (VOLUME_STREAMS.containsKey(name))
			{
				AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);

				if (am == null)
				{
					Logger.warn("Variables", ResourceUtils.getString(c, 408, new Object[0]));
				}
				else
				{
					try
					{
						int level = am.getStreamVolume(((Integer) VOLUME_STREAMS.get(name)).intValue());
						value = Integer.toString(level);
					}
					catch (java.lang.IllegalArgumentException e)
					{
						Logger.warn("Variables", "audio stream not present on device: " + name);
					}
				}
			}
			else if (vi == 43) // %IMETHOD
			{
				// The result is "label,subtype label,mode,locale", with "?" for any missing part.
				// The label falls back to the package name when the input method has none.
				if (InputMethodManagerMirror.isAvailable())
				{
					InputMethodInfo ime = TaskerUtils.getCurrentInputMethodInfo(c);
					if (ime != null)
					{
						PackageManager pm = c.getPackageManager();

						String packageName = ime.getPackageName();
						InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
						Object subType = InputMethodManagerMirror.getCurrentInputMethodSubtype(imm);

						CharSequence cs = ime.loadLabel(pm);
						String label = (cs == null) ?  ime.getPackageName() : cs.toString();

						String mode = InputMethodSubtypeMirror.getMode(subType);
						if (TextUtils.isEmpty(mode))
							mode = "?";

						String locale = InputMethodSubtypeMirror.getLocale(subType);
						if (TextUtils.isEmpty(locale))
							locale = "?";

						String subLabel = InputMethodSubtypeMirror.getDisplayName(subType, c, packageName, pm.getApplicationInfo(packageName, 0));
						subLabel = (subLabel == null) ? "?" : subLabel.toString();
						if (TextUtils.isEmpty(subLabel))
							subLabel = "?";

						value = label + "," +
							subLabel + "," +
							mode + "," +
							locale;
					}
				}
			}
			else if (vi == 23) // %DATE
			{
				value = Clock.formatDate(c, Clock.now());
			}
			else if (vi == 25) // %DAYW
			{
				// Calendar.DAY_OF_WEEK gives 1 to 7, which DateUtils takes directly; LENGTH_LONG
				// returns the full localized day name.
				value = DateUtils.getDayOfWeekString(Clock.now().get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_LONG); 
			}
			else if (vi == 24) // %DAYM
			{
				int n = Clock.now().get(Calendar.DAY_OF_MONTH);
				value = String.valueOf(n);
			}
			else if (vi == 1) // %AIRR
			{
				ContentResolver contentResolver = c.getContentResolver();
				if (contentResolver != null)
				{
					// The global settings table is read when GlobalSettingsMirror initializes;
					// otherwise the same key is read from the System settings table.
					if (GlobalSettingsMirror.initialize())
					{
						value = GlobalSettingsMirror.getGlobalString(contentResolver, "airplane_mode_radios");
					}
					else
					{
						value = android.provider.Settings.System.getString(contentResolver, "airplane_mode_radios");
					}
				}
			}
			else if (vi == 0) // %AIR
			{
				ContentResolver contentResolver = c.getContentResolver();
				if (contentResolver != null)
				{
					int setting = TaskerUtils.getIntSettingById(contentResolver, 333);
					// Any non-zero setting is reported as "on".
					value = onOff(setting != 0);
				}
			}
			else if (vi == 31) // %BRIGHT
			{
				ContentResolver contentResolver = c.getContentResolver();
				if (contentResolver != null)
					value = String.valueOf(TaskerUtils.getIntSetting(contentResolver, "screen_brightness"));
			}
			else if (vi == 32) // %DTOUT
			{
				ContentResolver contentResolver = c.getContentResolver();
				if (contentResolver != null)
					value = String.valueOf(TaskerUtils.getIntSetting(contentResolver, "screen_off_timeout") / 1000);
			}
			else if (vi == 39) // %GPS
			{
				LocationManager locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
				if (locationManager == null)
				{
					Logger.error("Variables", ResourceUtils.getString(c, 1275, new Object[0]));
				}
				else
				{
					boolean gpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
					value = onOff(gpsOn);
				}
			}
			else if (vi == 67) // %SCREEN
			{
				value = onOff(MonitorService.isScreenOn());
			}
			else if (vi == 69) // %SILENT
			{
				AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
				if (am == null)
				{
					Logger.warn("Variables", ResourceUtils.getString(c, 408, new Object[0]));
				}
				else
				{
					int mode = am.getRingerMode();
					// RINGER_MODE_NORMAL and any unlisted mode are reported as "off".
					switch (mode)
					{
						case AudioManager.RINGER_MODE_SILENT:
							value = "on";
							break;
						case AudioManager.RINGER_MODE_VIBRATE:
							value = "vibrate";
							break;
						default:
							value = "off";
							break;
					}
				}
			}
			else if (vi == 68) // %SDK
				value = String.valueOf(TaskerUtils.getSdkVersion());
			else if (vi == 26) // %DEVID
			{
				value = Build.ID;
			}
			else if (vi == 30) // %DEVTID
			{
				TelephonyManager telephonyManager = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null)
				{
					value = telephonyManager.getDeviceId();
				}
			}
			else if (vi == 27) // %DEVMAN
			{
				value = Build.MANUFACTURER;
			}
			else if (vi == 28) // %DEVMOD
			{
				value = Build.MODEL;
			}
			else if (vi == 29) // %DEVPROD
			{
				value = Build.PRODUCT;
			}
			else if (vi == 66) // %ROOT
			{
				boolean root = RootUtil.isRooted();
				value = root ? "yes" : "no";
			}
			else if (vi == 87) // %UPS
			{
				long up = SystemClock.elapsedRealtime(); // milliseconds since device boot
				// Uptime is reported in whole seconds; for example 90500 ms gives "90".
				value = Long.toString(up/1000);
			}
			else if (vi == 85) // %TIMES
			{
				long msecs = System.currentTimeMillis(); // milliseconds since 1970
				value = Long.toString(msecs/1000);
			}
			else if (vi == 84) // %TIMEMS
			{
				long msecs = System.currentTimeMillis(); // milliseconds since 1970
				value = Long.toString(msecs);
			}
			else if (vi == 45) // %LAPP
			{
				PackageManager pm = c.getPackageManager();
				if (pm != null)
				{
					ComponentName cn = MonitorService.getLastComponent();
					if (cn == null)
						Logger.debug("Variables", "no last app");
					else
					{
						String package_name = cn.getPackageName();
						String class_name = cn.getClassName();

						// Launcher activities and the contacts package get fixed labels. For other
						// apps, any ":" suffix is cut from the package name before the activity
						// label is looked up. A lookup failure is logged and leaves the default.
						if (class_name.startsWith("com.android.launcher"))
							value = "Launcher";
						else if (package_name.equals("com.android.contacts"))
							value = "Contacts";
						else
						{
							final int colIdx = package_name.indexOf(":");
							if (colIdx != -1)
								package_name = package_name.substring(0, colIdx);

							ComponentName pcn = new ComponentName(package_name, class_name);

							ActivityInfo ai = null;
							try { ai = pm.getActivityInfo(pcn, 0); } catch (Exception e) { Logger.warn("Variables", e .toString());   }

							if (ai == null)
								Logger.debug("Variables", "no activity info for " + pcn.toShortString());
							else
							{
								CharSequence cs = ai.loadLabel(pm);
								String s = cs.toString();
								if (s != null)
									value = s;
							}
						}
					}
				}
			}
			else if (vi == 18) // %CELLSIG
			{
				value = String.valueOf(MonitorService.getCellSignal());
			}
			else if (vi == 19) // %CELLSRV
			{
				String[] cellServices = ResourceUtils.getStringArray(c, 58);
				// The service state is shifted by one so that a state of -1 selects entry 0 of the
				// label array.
				value = cellServices[MonitorService.getServiceState()+1];
			}
			else if (vi == 17) // %CELLID
			{
				String s = MonitorService.getCellId();
				if (s != null)
					value = s;
			}
			else if (vi == 97) // %WIFI
			{
				WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
				if (wm == null)
				{
					Logger.error("Variables", ResourceUtils.getString(c, 896, new Object[0]));
				}
				else
				{
					boolean enabled = (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
					value = onOff(enabled);
				}
			}
			else if (vi == 98) // %WIMAX
			{
				if (WimaxCompat.isAvailable())
				{
					boolean enabled = (WimaxCompat.getState() == 3);
					value = onOff(enabled);
				}
			}
			else if (vi == 96) // %WIFII
			{
				WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
				if (wm == null)
				{
					// With no WifiManager, the value becomes a message string taken from the
					// resources.
					value = ResourceUtils.getString(c, 896, new Object[0]);
				}
				else
				{
					ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

					boolean connected = false;
					if (cm != null)
					{
						NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						connected = ni != null && ni.isConnected();
					}

					// When Wi-Fi is connected the value describes that connection. Otherwise each
					// scan result becomes one block, with blocks separated by blank lines. Signal
					// levels are bucketed into 10 steps, 0 to 9.
					if (connected)
					{
						WifiInfo winfo = wm.getConnectionInfo();
						if (winfo == null)
							Logger.warn("Variables", "CM reports Wifi connection, but no info");
						else
						{
							value = ">>> CONNECTION <<<\n\n" +
								winfo.getSSID() +
								"\n\nMac: " +
								winfo.getBSSID() + 
								"\nIP : " + TaskerUtils.formatIpAddress(winfo.getIpAddress()) +
								"\nSig: " +
								WifiManager.calculateSignalLevel( winfo.getRssi(), 10) +
								"\nSpd: " +
								winfo.getLinkSpeed() +
								"Mbps";
						}
					}
					else
					{
						List scanResults = wm.getScanResults();

						if (scanResults != null)
						{
							StringBuilder sb = new StringBuilder();
							int i = 0;

							sb.append(">>> SCAN <<<\n\n");

							for (Iterator resultI = scanResults.iterator(); resultI.hasNext(); )
							{
								if (i > 0)
									sb.append("\n\n");

								ScanResult r = (ScanResult) resultI.next();

								sb.append(r.SSID +
									  "\nMac: " + r.BSSID +
									  "\nCap: " + r.capabilities +
									  "\nSig: " + WifiManager.calculateSignalLevel(r.level, 10) +
									  "\nChl: " + Integer.toString(TaskerUtils.frequencyToChannel(r.frequency)));

								i++;
							}

							value = sb.toString();
						}
					}
				}
			}
			else if (vi == 3) // %BLUE
			{
				BTDevice b = new BTDevice(c);
				if (b.isUnavailable())
				{
					Logger.error("Variables", ResourceUtils.getString(c, 138, new Object[0]));
				}
				else
				{
					// 13: turning off
					boolean enabled = b.isEnabled() && (b.getState() != 13);
					value = onOff(enabled);
				}
			}
			else if (vi == 44) // %KEYG
			{
				if (KeyguardUtil.isAvailable(c))
				{
					boolean locked = KeyguardUtil.isLocked();
					value = onOff(locked);
				}
				else
				{
					Logger.error("Variables", ResourceUtils.getString(c, 1773, new Object[0]));
				}
			}
			else if (vi == 75) // %TRUN
			{
				String s = ExecuteService.getRunningTasks();
				if (s != null)
					value = s;
			}
			else if (vi == 83) // %TIME
			{
				value = Clock.formatTime(Clock.now());
			}
			else if (vi == 20) // %CLIP
			{
				TaskerUtils.prepareLooper();
				Clipboard clip = Clipboard.get();
				if (clip.isAvailable())
					value = clip.getText(c);
				else
					Logger.error("Variables", ResourceUtils.getString(c, 135, new Object[0]));
			}
			else if (vi == 48 ||
				 vi == 53) // %LOC, %LOCN
			{
				// vi decides the provider: GPS for %LOC, network for %LOCN.
				Location loc = LocationUtil.getLastLocation(c, (vi == 48) ? 
							LocationManager.GPS_PROVIDER : 
							LocationManager.NETWORK_PROVIDER);
				if (loc != null)
					value = GeoUtils.formatLocation(loc);
			}
			else if (vi == 49 ||
				 vi == 54) // %LOCACC, %LOCNACC
			{
				Location loc = LocationUtil.getLastLocation(c, (vi == 49) ? 
							LocationManager.GPS_PROVIDER : 
							LocationManager.NETWORK_PROVIDER);
				// Accuracy is in metres and truncated; for example 12.7 gives "12".
				if (loc != null)
					value = Integer.toString((int) loc.getAccuracy());
			}
			else if (vi == 50) // %LOCALT
			{
				Location loc = LocationUtil.getLastLocation(c, LocationManager.GPS_PROVIDER);
				if (loc != null)
					value = String.valueOf(loc.getAltitude());
			}
			else if (vi == 51) // %LOCSPD
			{
				Location loc = LocationUtil.getLastLocation(c, LocationManager.GPS_PROVIDER);
				if (loc != null)
					value = String.valueOf(loc.getSpeed());
			}
			else if (vi == 65) // %ROAM
			{
				TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
				boolean roaming = (tm != null && tm.isNetworkRoaming());
				value = onOff(roaming);
			}
			else if (vi == 72) // %SPHONE
			{
				AudioManager aMgr = (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);
				boolean  sph = (aMgr!=null && aMgr.isSpeakerphoneOn());
				value = onOff(sph);
			}
			else if (vi == 58) // %MUTED
			{
				AudioManager aMgr = (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);
				boolean  mute = (aMgr!=null && aMgr.isMicrophoneMute());
				value = onOff(mute);
			}
			else if (vi == 61) // %PNUM
			{
				TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null)
					value = tm.getLine1Number();
			}
			else if (vi == 22) // %CPUGOV
			{
				String s = CpuControl.getGovernor(0);
				if (!TextUtils.isEmpty(s))
					value = s;
			}
			else if (vi == 71) // %SIMSTATE
			{
				TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null)
				{
					int state = tm.getSimState();
					if (state >= 0 && state < SIM_STATES.length)
						value = SIM_STATES[state];
					else
						Logger.warn("Variables", "bad sim state: " + state);
				}
			}
			else if (vi == 70) // %SIMNUM
			{
				TelephonyManager telephonyManager = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null)
				{
					String  simNo = telephonyManager.getSimSerialNumber();
					if (simNo != null)
						value = simNo;
				}
			}
			else if (vi == 59) // %NIGHT
			{
				if (UiModeCompat.hasNightMode())
				{
					int mode = UiModeCompat.getNightMode(UiModeCompat.getManager(c));
					// Mode 2 is reported as "on", 1 as "off", and any other value as "auto".
					if (mode == 2)
						value = onOff(true);
					else if (mode == 1)
						value = onOff(false);
					else
						value = "auto";
				}
			}
			else if (vi == 86) // %UIMODE
			{
				if (UiModeCompat.hasModeType())
				{
					int mode = UiModeCompat.getModeType(UiModeCompat.getManager(c));
					// Mode 3 is reported as "car", 2 as "desk", and anything else as "normal".
					if (mode == 3)
						value = "car";
					else if (mode == 2)
						value = "desk";
					else
						value = "normal";
				}
			}
			else if (vi == 21) // %CPUFREQ
				value = String.valueOf(CpuControl.getFrequency(0));
			else if (vi == 52) // %LOCTMS
			{
				Location loc = LocationUtil.getLastLocation(c, LocationManager.GPS_PROVIDER);
				if (loc != null)
				{
					long offset = timeOffset;
					if (offset == Long.MAX_VALUE)
					{
						// don't know offset yet, don't set
						Logger.debug("Variables", "not setting %LOCTMS, offset not yet known");
					}
					else
					{
						long ct = System.currentTimeMillis();

						long ft = loc.getTime();

						// The fix time plus the offset, in seconds; for example a fix time of
						// 1000000 ms with an offset of 5000 gives "1005".
						long tm = ft + offset;
						Logger.debug("Variables", "curtime: " + ct + " loctime " + ft + " offset " + offset + " adjusted " + tm);
						value = String.valueOf(tm/1000);  // seconds
					}
				}
			}
			else if (vi == 55) // %LOCNTMS
			{
				Location loc = LocationUtil.getLastLocation(c, LocationManager.NETWORK_PROVIDER);
				// The network fix time is used without the offset.
				if (loc != null)
					value = String.valueOf(loc.getTime()/1000);
			}
			else if (vi == 4) // %CALS
			{
				Map map = Clock.getCalendars(c.getContentResolver(), -1, true, true);
				if (map != null)
					value = TaskerUtils.joinChars(TaskerUtils.toArrayList(map.keySet()), '\n');
			}
			else if (vi == 5 ||
				 vi == 6 ||
				 vi == 7) // %CALTITLE, %CALDESCR, %CALLOC
			{
				// Only the first event current at this second is used, and a null field becomes
				// "".
				List events = Clock.getCurrentEvents(c, System.currentTimeMillis()/1000);

				if (!TaskerUtils.isEmptyList(events))
				{
					ElapsedRecord er = (ElapsedRecord) events.get(0);
					if (vi == 5)
						value = er.label;
					else if (vi == 6)
						value = er.detail;
					else
						value = er.subLabel;

					if (value == null)
						value = "";
				}
			}
			else if (vi == 2) // %BATT
			{
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.intent.action.BATTERY_CHANGED");
				// Registering a null receiver for the sticky battery broadcast returns its last
				// intent without keeping a receiver registered.
				Intent intent = c.registerReceiver(null, filter, null, null);
				if (intent == null)
					Logger.error("Variables", "null intent from register battery changed receiver");
				else
					value = Integer.toString(TaskerUtils.getBatteryPercent(intent.getExtras()));
			}
			else
				value = getPref(c, name, defaultValue);
		}
		catch (Exception e)
		{
			Logger.exception("Variables", "getValue: variable: " + name, e);
		}

		return value;
	}

	/**
	 * Scans one level of non-hidden subfolders under DCIM on external storage and keeps the ".jpg"
	 * file with the newest modification time. A strictly greater time is needed to replace the
	 * current pick, so the first file found wins a tie. Returns the folder from
	 * TaskerUtils.toRelativeFile joined with the file name, or null when nothing is found.
	 */
	static private String latestPhoto()
	{
		String result = null;

		File srcDir = TaskerUtils.getExternalStorageDir();
		if (srcDir != null)
		{
			File dcimDir = new File(srcDir, "DCIM");
			if (dcimDir.exists())
			{
				File [] subDirs = dcimDir.listFiles();
				if (subDirs != null)
				{
					long latest = 0L;

					// look through subfolders, picking up latest modified jpeg

					for (int di=0; di<subDirs.length; di++)
					{
						if (subDirs[di].isDirectory())
						{
							String camDirName = subDirs[di].getName();
							// Folders whose names start with "." are skipped.
							if (camDirName.charAt(0) != '.')
							{
								File camDir = new File(dcimDir, camDirName);

								File[] images = camDir.listFiles();

								if (images != null)
								{
									for (int i=0; i<images.length; i++)
									{
										File img = images[i];
										String imgName = img.getName();
										if (img.isFile() && imgName.endsWith(".jpg"))
										{
											long newL = img.lastModified();
											if (newL > latest)
											{
												latest = newL;
												File bigPhoto = new File(TaskerUtils.toRelativeFile(subDirs[di]), imgName);
												result = bigPhoto.toString();
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return result;
	}

	static public synchronized String getValueOrEmpty(Context c, String name)
	{
		// Uses "" as the default, so unset globals give "" rather than null.
		return getValue(c, name, "");
	}

	static public synchronized String resolveValue(Context c,
						String name,
						Bundle sceneVariables)
	{
		// A local reads the bundle and gives null when there is no bundle or no value. Anything
		// else goes through getValueOrEmpty, so built-ins are computed.
		return (isLocalName(name)) ? ((sceneVariables == null) ? null : sceneVariables.getString(name)) : getValueOrEmpty(c, name);
	}

	static public synchronized String getStoredValue(Context c, String name, Bundle sceneVariables)
	{
		// Returns raw stored values only and never computes a built-in. A local name needs a
		// non-null bundle.
		return isLocalName(name) ? sceneVariables.getString(name) : getStoredGlobal(c, name);
	}

	static public synchronized String getStoredGlobal(Context c, String name)
	{
		return getPref(c, name, "");
	}

	static private synchronized String getPref(Context c,
						String name,
						String defaultValue)
	{
		SharedPreferences sp = getPrefs(c);
		return sp.getString(name, defaultValue);
	}

	/**
	 * The first fix notifies %LOC and %LOCACC, plus altitude and speed when the fix has them.
	 * After that, notifications go out only when the fix time changes: %LOCTMS, then each field
	 * that differs from the previous fix.
	 */
	static public synchronized void updateGpsFix(Context c)
	{
		Location loc = LocationUtil.getLastLocation(c, LocationManager.GPS_PROVIDER);
		if (loc == null)
			Logger.debug("Variables", "got null fix from location manager for GPS");
		else
		{
			if (lastGpsFix == null)
			{
				notifySetByIndex(c, 48);
				notifySetByIndex(c, 49);
				if (loc.hasAltitude())
					notifySetByIndex(c, 50);
				if (loc.hasSpeed())
					notifySetByIndex(c, 51);
			}
			else
			{
				if (loc.getTime() != lastGpsFix.getTime())
				{
					notifySetByIndex(c, 52);

					if (lastGpsFix.getAccuracy() != loc.getAccuracy())
						notifySetByIndex(c, 49);
					if (!(lastGpsFix.getLatitude() == loc.getLatitude() &&
					      lastGpsFix.getLongitude() == loc.getLongitude()))
						notifySetByIndex(c, 48);
					if (loc.getAltitude() != lastGpsFix.getAltitude())
						notifySetByIndex(c, 50);
					if (loc.getSpeed() != lastGpsFix.getSpeed())
						notifySetByIndex(c, 51);
				}
			}
		}

		// update for next iteration
		lastGpsFix = loc;
	}

	/**
	 * Works like updateGpsFix for the network provider. A first fix notifies only %LOCN; later
	 * fixes with a new time notify %LOCNTMS and any changed accuracy or position.
	 */
	static public synchronized void updateNetFix(Context c)
	{
		Location loc = LocationUtil.getLastLocation(c, LocationManager.NETWORK_PROVIDER);
		if (loc == null)
			Logger.debug("Variables", "got null fix from location manager for net");
		else
		{
			if (lastNetFix == null)
			{
				notifySetByIndex(c, 53);
			}
			else
			{
				if (loc.getTime() != lastNetFix.getTime())
				{
					notifySetByIndex(c, 55);

					if (lastNetFix.getAccuracy() != loc.getAccuracy())
						notifySetByIndex(c, 54);
					if (!(lastNetFix.getLatitude() == loc.getLatitude() &&
					      lastNetFix.getLongitude() == loc.getLongitude()))
						notifySetByIndex(c, 53);
				}
			}
		}

		// update for next iteration
		lastNetFix = loc;
	}

	static public void notifyCellIdCleared(Context c, int vi)
	{		
		// Sends the cleared action for %CELLID, index 17.
		notifyCleared(c, nameForIndex(17));
	}

	static public boolean smsVariablesPending()
	// any SMS/MMS variables pending?
	{
		// Covers indexes 77 to 82, from %SMSRF to %SMSRT.
		return (isPending(77) ||
				isPending(78) ||
				isPending(79) ||
				isPending(80) ||
				isPending(81) ||
				isPending(82));
	}

	static public boolean outgoingCallVariablesPending()
	{
		// Covers indexes 12 to 16, the %CO... outgoing-call variables.
		return isPending(12) ||
			isPending(13) ||
			isPending(14) ||
			isPending(15) ||
			isPending(16);
	}

	static public boolean isPending(int vi)
	{
		return pendingIndexes.contains(vi);
	}

	static public synchronized void clearPending()
	{
		pendingIndexes.clear();
	}

	static public Set getPending()
	{
		// Returns the shared set itself, so callers see later changes and their own edits affect
		// isPending.
		return pendingIndexes;
	}

	/**
	 * Every index is supported unless a branch says otherwise. %LAPP is never supported. %VOICE
	 * depends on action 903 being available. Contact-based variables need a contacts provider.
	 * %SPEECH, %WIN and %NTITLE need SDK 4 or later. %LIGHT, %PRESSURE, %MFIELD and %IMETHOD need
	 * their sensor or input-method support.
	 */
	static public boolean isSupported(Context c, int vi)
	{
		boolean  sup = true;
		if (vi == 45)
			sup = false;
		else if (vi == 88)
			sup = ActionSpecs.isAvailable(903);
		else if (vi == 45)
		{
			int sdk = TaskerUtils.getSdkVersion();
			sup = !(sdk >= 5 && sdk < 8);
		}
		else if (vi == 9 ||
			 vi == 78 ||
			 vi == 14)
			sup = ResolverUtil.hasContactsProvider();
		else if (vi == 73 ||
			 vi == 99 ||
			 vi == 60)
			sup = TaskerUtils.getSdkVersion() >= 4;
		else if ((vi == 47 &&
			!TaskerUtils.hasSensor(c, 5)) ||
			(vi == 62 &&
			!TaskerUtils.hasSensor(c, 6)) ||
			(vi == 56 &&
			!TaskerUtils.hasSensor(c, 2)) ||
			(vi == 43 &&
			!InputMethodManagerMirror.isAvailable()))
			sup = false;

		return sup;
	}

	static public void checkAccessibility(Context c, int vi)
	{
		// %WIN and %NTITLE depend on the accessibility service, so a warning is shown when it
		// isn't running.
		if ((vi == 99 || vi == 60) && !MyAccessibilityService.isRunning())
			TaskerUtils.showWarningRes(c, 832, new Object[0]);
	}

	/**
	 * Simple index references are resolved first, so "%arr(2)" is tested as "%arr2". Complex
	 * references such as "%arr(#)" resolve to null and give false. A null bundle checks only the
	 * preferences file. A built-in that isn't stored counts as set when getValue returns non-null.
	 */
	static public synchronized boolean isValueSet(Context c, String varName, Bundle sceneVariables)
		// does the variable have a set value?
	{
		boolean result = false;

		String varNameToUse = resolveIndexReference(c, varName, sceneVariables);
		if (varNameToUse != null)
		{
			boolean stored;
			if (sceneVariables == null)
				stored = isGlobalSet(c, varNameToUse);
			else
				stored = isSet(c, varNameToUse, sceneVariables);

			if (stored)
				result = true;
			else if (isBuiltIn(varNameToUse))
				// built-in variables count as set when they have a value
				result = (getValue(c, varNameToUse, null) != null);
		}

		return result;
	}


	static public synchronized boolean isGlobalSet(Context c, String varName)
	{
		SharedPreferences sp = getPrefs(c);
		return sp.contains(varName);
	}


	static public synchronized boolean isSet(Context c,
						String var,
						Bundle sceneVariables)
	{
		// A local name with no bundle is treated as unset.
		return (isLocalName(var)) ? ((sceneVariables == null) ? false : sceneVariables.containsKey(var)) : isGlobalSet(c, var);
	}


	static public void notifyCleared(Context c, String name)
	{
		broadcastChange(c, "net.ixletro.android.tasker.VCLEARUM", name);
	}

	static public void notifySet(Context c, String name)
	{
		broadcastChange(c, "net.ixletro.android.tasker.VSETUM", name);
	}

	/**
	 * "%arr(3)" becomes "%arr3", and "%arr(%i)" becomes "%arr" plus %i's integer value. Plain
	 * names pass through unchanged. A specifier that is neither digits nor a variable name, such
	 * as "#", leaves a complex reference, which is logged and turned into null.
	 */
	static public String resolveIndexReference(Context c, String name, Bundle localsBundle)
	// replaces a simple index specifier by the item name, null if still an array reference
	{
		if (isArrayReference(name))
		{
			int ob = name.lastIndexOf("(");
			if (ob != -1)
			{
				String spec = name.substring(ob+1, name.length()-1);
				String arrayName = name.substring(0, ob);
				Integer index;
				if (TextUtils.isDigitsOnly(spec))
					index = TaskerUtils.parseInteger(spec);
				else if (isVariableName(spec))
					index = getIntValue(c, spec, localsBundle);
				else
					index = null;

				if (index != null && index.intValue() >= 0)
					name = arrayName + index;
			}
		}

		if (isArrayReference(name))
		{
			Logger.warn("Variables", "rsir: complex array reference: " + name);
			name = null;
		}

		return name;
	}

	static public synchronized int queryArrayIndex(Context c,
					  String name,
					  int effect, // -5: lowest index, -6: highest index, else count
					  Bundle localsBundle)
	{
		// Counting and highest both start from 0. Because highest starts at 0, negative suffixes
		// never win and an empty array reports 0.
		int result = 0;
		final int maxIndex = Integer.MAX_VALUE;
		final int lowest = -5;
		final int highest = -6;

		// Lowest starts at Integer.MAX_VALUE so that any real suffix is smaller; if no suffix is
		// found it is reset to 0 at the end.
		if (lowest == effect)
			result = maxIndex;

		boolean local = isLocalName(name);

		// A local array with no bundle has nothing to search and returns 0.
		if (local && localsBundle == null)
			// trying to reference a local var without a bundle to find it in
			;
		else
		{
			int nl = name.length();

			Collection keySet = (local) ? localsBundle.keySet() : getPrefs(c).getAll().keySet();

			Iterator i = keySet.iterator();
			while (i.hasNext())
			{
				String k = (String) i.next();

				// For example, keys %arr1, %arr3 and %arr7 give a lowest of 1, a highest of 7 and
				// a count of 3. "%arr" itself and "%arrx" are not counted.
				if (k.startsWith(name) && k.length() > nl)
				{

					Integer n = TaskerUtils.parseInteger(k.substring(nl));
					if (n != null)
					{
						if (lowest == effect)
						{
							if (n.intValue() < result)
								result = n.intValue();
						}
						else if (highest == effect)
						{
							if (n.intValue() > result)
								result = n.intValue();
						}
						else
						{
							result++;
						}
					}
				}
			}

			// result is now min used index or max used index or count, else 0

			if (lowest == effect &&
			    result == maxIndex)
				result = 0;
		}


		return result;
	}

	/**
	 * The index is clamped to the highest set index. Each item above it moves down one slot, and
	 * the top slot is removed. With %arr1 = a, %arr2 = b and %arr3 = c, popping index 1 leaves
	 * %arr1 = b and %arr2 = c, and "a" goes to targetName. An empty targetName discards the value,
	 * and a null popped value clears the target. Global changes are committed once and notified
	 * once, for the popped slot's name.
	 */
	static public synchronized void popArrayItem(Context c, String name, int index, String targetName, final Bundle localsBundle)
	// removes item at index, moving higher items down; the removed value goes to targetName
	{
		int maxIndex = queryArrayIndex(c, name, -6, localsBundle);  // max

		if (index > maxIndex)
			index = maxIndex;

		String nameAtIndex = name + String.valueOf(index);

		final String nullString = null;
		String originalValue = nullString;
		String nextNameToDo = null;
		boolean  shiftedBelow = false;

		if (isLocalName(name))
		{
			originalValue = localsBundle.getString(nameAtIndex);

			localsBundle.remove(nameAtIndex);

			int pos = index;
			// When the index equals the highest index the loop does not run and nextNameToDo stays
			// null, so only the popped slot is removed.
			while (pos < maxIndex)
			{
				nextNameToDo = name + String.valueOf(pos+1);
				String nameToDo = name + String.valueOf(pos);

				String source  = localsBundle.getString(nextNameToDo);
				if (source == null)
					localsBundle.remove(nameToDo);
				else
					localsBundle.putString(nameToDo, source);

				pos++;
			}

			if (nextNameToDo != null)
				localsBundle.remove(nextNameToDo);  // clean up
		}
		else
		{
			SharedPreferences sp = getPrefs(c);
			SharedPreferences.Editor e = sp.edit();

			// work from index up to max, moving each next item down

			originalValue = sp.getString(nameAtIndex, nullString);

			e.remove(nameAtIndex);

			int pos = index;
			while (pos < maxIndex)
			{
				nextNameToDo = name + String.valueOf(pos+1);
				String nameToDo = name + String.valueOf(pos);

				String source  = sp.getString(nextNameToDo, nullString);
				if (source == null)
					e.remove(nameToDo);
				else
				{
					e.putString(nameToDo, source);
					// A value moved into the popped slot means the name now holds something, so a
					// set is broadcast instead of a cleared.
					if (pos == index)
						shiftedBelow = true;
				}

				pos++;
			}

			if (nextNameToDo != null)
				e.remove(nextNameToDo);  // clean up

			e.commit();
			if (shiftedBelow)
				notifySet(c, nameAtIndex);
			else
				notifyCleared(c, nameAtIndex);
		}

		if (targetName.length() > 0)
		{
			if (originalValue == null)
				clearVariables(c, targetName, false, false, true, localsBundle);
			else
				storeValue(c, 
					       targetName,
					       originalValue,
					       true,
					       localsBundle);
		}
	}

	/**
	 * An index above the highest set index becomes highest plus one, which appends. Each step
	 * writes the carried value and picks up the slot's old value to carry upward. Without shuffle
	 * every slot up to highest plus one is rewritten: with %arr1 = a, %arr3 = c, pushing x at 1
	 * gives %arr1 = x, %arr2 = a, %arr3 removed, %arr4 = c. With shuffle the loop stops once the
	 * carried value is null, so the same push leaves %arr3 = c untouched.
	 */
	static public synchronized void pushArrayItem(
				 Context c,
				 String name,
				 int index,  // greater than max gives max+1 (append)
				 String value,  // may be null for delete
				 boolean shuffle,
				 final Bundle localsBundle)
	// set at index, moving existing values up; with shuffle, stops at the first unset item
	{
		int maxIndex = queryArrayIndex(c, name, -6, localsBundle);  // max

		if (index > maxIndex)
			index = maxIndex+1;

		boolean local = isLocalName(name);
		SharedPreferences sp = null;
		SharedPreferences.Editor e = null;

		if (!local)
		{
			sp = getPrefs(c);
			e = sp.edit();
		}

		String origS;
		for (int pos = index;
		     (shuffle && value != null) || (!shuffle && pos <= maxIndex+1);
		     pos++, value = origS)
		{
			String key = name + String.valueOf(pos);
			if (local)
			{
				origS = localsBundle.getString(key);
				if (value == null)
					localsBundle.remove(key);
				else
					localsBundle.putString(key, value);
			}
			else
			{
				origS = sp.getString(key, null);
				if (value == null)
					e.remove(key);
				else
					e.putString(key, value);
			}
		}

		if (!local)
		{
			e.commit();
			// Only globals are committed and notified, with one set notification for the first
			// slot written.
			notifySet(c, name + index);
		}
	}

	static public synchronized void store(Context c, String name, String value)
	{
		// Always notifies and passes no bundle, so a local name is logged and not stored.
		storeValue(c, name, value, true, null);
	}

	static public synchronized void storeByIndex(Context c, int vi, String value)
	{
		store(c, nameForIndex(vi), value);
	}

	/**
	 * Rejects, with a log entry, a null or empty name, a null value, or a name not starting with
	 * "%"; a null value never clears anything. Locals go into the bundle without a notification.
	 * Globals are committed and then notified when notify is true.
	 */
	static public synchronized void storeValue(Context c, String name, String value, boolean notify, final Bundle localsBundle)
	// Write to either preference or local bundle
	// depending on its local status.
	{
		if (name == null)
			Logger.warn("Variables", "store: ignoring null key, value " + value);
		else if (name.length() == 0)
			Logger.error("Variables", "store: ignoring zero-length key, value " + value);
		else if (value == null)
			Logger.warn("Variables", "store: ignoring key " + name + " with null value");
		else if (name.charAt(0) != PREFIX_CHAR)
			Logger.error("Variables", "store: ignoring bad key name " + name + ", value " + value);
		else
		{
			if (isLocalName(name))
			// local var
			{
				if (localsBundle == null)
				// no bundle to store in, do nothing
				{
					Logger.error("Variables", "store: attempt to store local name (" + name + ") with null bundle");
				}
				else
					localsBundle.putString(name, value);
			}
			else
			{
				SharedPreferences sp = getPrefs(c);
				// The commit writes the value before notifySet runs, so it is already stored when
				// the broadcast is handed off.
				sp.edit().putString(name,value).commit();

				if (notify)
					notifySet(c, name);
			}
		}
	}

	static public synchronized void clearByIndex(Context c, int vi)
	{
		// builtIn is true, so built-ins can be cleared here; each removal is notified and no
		// bundle is used.
		clearVariables(c, nameForIndex(vi), false, true, true, null);
	}

	static public synchronized void clearVariable(Context c, String name)
	{
		clearVariables(c, name, false, true, true, null);
	}

	/**
	 * A local name with a null bundle is logged, and any preference stored under that name is
	 * removed. A pattern clear walks getGlobalNames with numbered items included, and sends one
	 * cleared notification per removed key when notify is set. All global removals share one
	 * editor and are committed once at the end.
	 */
	static public synchronized void clearVariables(Context c, String name, boolean pattern, boolean builtIn, boolean notify, Bundle localsBundle)
	// an empty name clears everything
	{
		// For an empty name, the bundle is emptied if given and every stored global is removed,
		// stored built-ins only when builtIn is true. With pattern, stored names are tested with
		// ConditionEvaluator.globMatch against name. A non-pattern clear of a built-in is refused unless
		// builtIn is true. name must not be null.
		int len = name.length();
		boolean local = isLocalName(name);

		if (local || len == 0)
		{
			if (len == 0)
			{
				if (localsBundle != null)
					localsBundle.clear();
			}
			else if (localsBundle == null)
			{
				Logger.error("Variables", "attempt to clear local variable " + name + " with null bundle");
				if (getPrefs(c).contains(name))
					getPrefs(c).edit().remove(name).commit();
			}
			else if (pattern)
			{
				// The keys are copied to an array first, so removals don't change the set being
				// walked.
				Object[] keys = localsBundle.keySet().toArray();
				for (int k=0; k<keys.length; k++)
				{
					if (ConditionEvaluator.globMatch(name, (String) keys[k]))
						localsBundle.remove((String) keys[k]);
				}
			}
			else
				localsBundle.remove(name);
		}

		if (!local || len == 0)
		{
			SharedPreferences sp = getPrefs(c);
			SharedPreferences.Editor e = null;

			if (len == 0)
			{
				// An empty name becomes the "*" pattern, which skips the glob test below and
				// removes every listed global.
				name = "*";
				pattern = true;
			}

			if (pattern)
			{
				Iterator i = getGlobalNames(c, builtIn, true).iterator();
				while (i.hasNext())
				{
					String k = (String) i.next();
					if (!name.equals("*") && !ConditionEvaluator.globMatch(name, k))
						continue;

					if (e == null)
						e = sp.edit();
					e.remove(k);
					if (notify)
						notifyCleared(c, k);
				}
			}
			else if (!builtIn && isBuiltIn(name))
				Logger.warn("Variables", "ignoring attempted clear of built-in variable " + name);
			else if (sp.contains(name))
			{
				e = sp.edit();
				e.remove(name);
				if (notify)
					notifyCleared(c, name);
			}

			if (e != null)
				e.commit();
		}
	}

   /**
    * With bTaskerPlaying true, %MTRACK is cleared only if it still holds the title recorded here,
    * and the recorded title is then forgotten. With it false, a remembered title is stored into
    * %MTRACK again; with no remembered title, %MTRACK is cleared.
    */
   static public synchronized void clearPlayingTitle(Context c, boolean bTaskerPlaying)
   {
	   Logger.debug("Variables", "cpt: Tasker ? " + bTaskerPlaying + ", taskerPlaying: " + taskerPlayingTitle);

	   if (bTaskerPlaying)
	   {
			if (isTitleSet(c, 57) &&
			    taskerPlayingTitle != null &&
			    taskerPlayingTitle.equals(getTitle(c, 57)))
			{
				Logger.debug("Variables", "playing t currently, clear");
				
				clearByIndex(c, 57);
			}

			taskerPlayingTitle = null;
	   }
	   else
	   {
		   if (taskerPlayingTitle != null)
		   {
			   Logger.debug("Variables", "not tasker, have TT, record it");
			   recordPlayingTitle(c, taskerPlayingTitle, true);
		   }
		   else
		   {
			   clearByIndex(c, 57);
		   }

	   }
   }

	/**
	 * Stores the title in %MTRACK with a set notification. With record true it also remembers the
	 * title for clearPlayingTitle.
	 */
	static public synchronized void recordPlayingTitle(Context c,
							  String title,
							  boolean record)
	{
		Logger.debug("Variables", "rpt: got title " + title);

		storeByIndex(c, 57, title);

		if (record)
			taskerPlayingTitle = title;
	}

	/**
	 * Checks whether %MTRACK is stored in the preferences.
	 */
	static private synchronized boolean isTitleSet(Context c, int vi)
	{
		return isGlobalSet(c, nameForIndex(57));
	}

	static private synchronized String getTitle(Context c, int vi)
	{
		// Reads the stored %MTRACK, or "" when it is absent.
		return getStoredGlobal(c, nameForIndex(57));
	}

	static public synchronized void setCachedValue(int vi, String value)
	{
		// Writes slot 39, the one getCachedValue reads.
		cachedValues[39] = value;
	}

	static public synchronized String getCachedValue(int vi)
	{
		return cachedValues[39];
	}

	/**
	 * A reverse lookup over the volume map. Each stream constant appears once in the map, so the
	 * match is unique. Returns null for a stream with no variable.
	 */
	static public String volumeVariableForStream(int stream)
	{
		Iterator i = VOLUME_STREAMS.keySet().iterator();
		while (i.hasNext())
		{
			String name = (String) i.next();
			if (((Integer) VOLUME_STREAMS.get(name)).intValue() == stream)
				return name;
		}
		return null;
	}

}
