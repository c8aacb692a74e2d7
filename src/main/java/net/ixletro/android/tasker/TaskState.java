/*
 * Represents one configured state: a numeric state code plus a list of typed argument objects
 * whose count and types TaskerStates defines for that code. It is built either from a code, which
 * fills in default arguments, or from a serialized ActionDataReader, which also migrates older
 * layouts. createTab writes the state back, and copy goes through that round trip. The typed
 * getters and setters check each index against the type code TaskerStates declares (0 int, 1
 * string, 3 bool, 5 bundle). checkMatch compares the arguments with current readings, stores the
 * result in the inherited dirty flag and reports whether it flipped, while handleVariableChange
 * drops cached cell lists, relying on collectVariables having run first.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TaskState extends TaskerContext implements TabFactory, ArgSource {
	/**
	 * Selects the TaskerStates definition used for argument count, types, labels and the matching
	 * branch in checkMatch.
	 */
	private int stateCode;
	/**
	 * Positional arguments with one ActionArg per parameter, where index i must hold the type
	 * TaskerStates reports for parameter i.
	 */
	private List args;

	// cell cache
	private List cells = null;
	/**
	 * cells and ignoreCells are parsed lazily in checkMatch from string args 0 and 1, and are
	 * reset to null to force a reparse. The Volatile flags record whether the raw arg text
	 * contains a variable, so handleVariableChange can tell whether a change can affect the cache.
	 */
	private boolean cellsVolatile = false;
	private List ignoreCells = null;
	private boolean ignoreCellsVolatile = false;
	/**
	 * Holds the variable names referenced by the args, filled by collectVariables. Null means
	 * none, in which case handleVariableChange reports no change.
	 */
	private Set varNames = null;

	public static String elementTag() {
		return "State";
	}
	/**
	 * Requires args to exist already, because initParams fills it with the default arguments for
	 * the code.
	 */
	private void initForCode(int code) {
		stateCode = code;
		TaskerStates.getState(stateCode).initParams(args);
	}

	/**
	 * Only another TaskState is compared: by custom name when set, otherwise by toString, ignoring
	 * case. The comparison runs from the other object's name to this one's, and any other
	 * TaskerContext compares as 0.
	 */
	@Override
	public int compareTo(Object o) {
		TaskerContext mine = this;

		TaskerContext other = (TaskerContext) o;

		int diff = 0;
		if (other.getClass() == TaskState.class) {
			TaskState otherState = (TaskState) other;
			String theirName = otherState.hasCustomName() ?
					otherState.getCustomName()
					: otherState.toString();
			String myName = mine.hasCustomName() ? mine.getCustomName() : mine.toString();
			diff = theirName.compareToIgnoreCase(myName);
		}
		return diff;
	}

	public TaskState(int code) {
		super(4);

		args = new ArrayList();
		initForCode(code);
	}

	/**
	 * Reads the code, then one argument per parameter, then the inherited fields. The migrations
	 * below inspect arguments already added, so this order matters.
	 */
	public TaskState(ActionDataReader es) {
		super(4);

		args = new ArrayList();
		es.checkTypeAndVersion(elementTag(), elementVersion());

		stateCode = es.getInt("code");

		for (int ai = 0; ai < TaskerStates.getParamCount(stateCode); ai++) {
			ActionDataReader argTab = null;
			// old layout of code 40 without a second arg: insert a default first arg
			// and move the stored first arg to the second position
			if (stateCode == 40 && es.readArg(ActionDataReader.argKey("arg", 1)) == null &&
					es.readArg("a1") == null) {
				if (ai == 0) {
					argTab = new IntArg(0).createTab(0);
				} else if (ai == 1) {
					argTab = es.readArg(ActionDataReader.argKey("arg", 0));
					if (argTab == null) {
						argTab = es.readArg("a0");
					}
				}
			} else {
				argTab = es.readArg(ActionDataReader.argKey("arg", ai));
				if (argTab == null) {
					// fall back to the old key format
					argTab = es.readArg("a" + String.valueOf(ai));
				}
			}

			TaskerStates.getState(stateCode).addArg(ai, argTab, args);


			// For code 7, a first arg stored with a tab version below 2 has "CDMA: " rewritten to
			// "CDMA:" in its value.
			if (stateCode == 7 && ai == 0) {
				if (argTab.getVersion() < 2)
					this.getStringArg(ai).replaceInValue("CDMA: ", "CDMA:");
			}
		}

		// adjust subscribe/unsubscribe ops
		if (TaskerStates.isCondition(stateCode)) {
			// Condition states saved without a second arg get the missing arguments filled in by
			// ActionAvailability.
			if (!es.has(ActionDataReader.argKey("arg", 1))) {
				ActionAvailability.fillMissingArgs(this, stateCode, ActionCategory.Condition);
			}
		}
		// Base-class data is loaded last, after the arguments are in place.
		super.loadFrom(es);
	}
	
	public static int elementVersion() {
		return 1;
	}

	/**
	 * Logs and returns false when the index is past the end of args or the requested type code
	 * differs from the declared one. The getters then hand back a fresh default object that is not
	 * stored, and the setters do nothing.
	 */
	private boolean checkArg(int argNum, int argType) {
		if (argNum >= args.size()) {
			Logger.error("TaskerContext",
					"state: " + stateCode + " arg: " + argNum + " type: " +
					argType + ": not that many args");
			return false;
		}
		if (argType != TaskerStates.getParamTypeCode(stateCode, argNum)) {
			Logger.error("TaskerContext",
					"state: " + stateCode + " arg: " + argNum + " type: " +
					argType + ": not that arg type");
			return false;
		}
		return true;
	}

	public final ActionArg getTaskArg(int argNum) {
		return (ActionArg)args.get(argNum);
	}

	@Override
	public final ImageArgIcon getImageArg(int argNum) {
		return null;
	}

	@Override
	public final StringItem getStringArg(int argNum) {
		return checkArg(argNum, 1) ? (StringItem)args.get(argNum) : new StringItem("error, see logs");
	}

	public final BundleArg getBundleArg(int argNum) {
		return checkArg(argNum, 5) ? (BundleArg)args.get(argNum) : new BundleArg();
	}

	@Override
	public final IntArg getIntArg(int argNum) {
		return checkArg(argNum, 0) ? (IntArg)args.get(argNum) : new IntArg(1);
	}

	public final BoolArg getBoolArg(int argNum) {
		return checkArg(argNum, 3) ? (BoolArg)args.get(argNum) : new BoolArg(0);
	}

	public final int getCode() {
		return stateCode;
	}

	@Override
	public final int getArgType(int argNum) {
		return TaskerStates.getParamTypeCode(stateCode, argNum);
	}

	@Override
	public final String getLabel(Resources res) {
		return buildDescription(res, false);
	}

	@Override
	public final int getArgCount() {
		return args.size();
	}

	/**
	 * Reads string arg ai and substitutes global variables into it using the given context.
	 */
	public final String getArgText(Context context, int ai) {
		return VariableUtil.replaceGlobalVariables(context, getStringArg(ai).getValue());
	}

	/**
	 * Formats one argument by its declared type. A plain int shows its text, except code 106 arg 2
	 * holding a literal, which uses TaskerStates' value text. An option-list int indexes the
	 * option names, so value 5 with three options gives "index 5". An unknown type gives ???.
	 */
	public final String getArgString(Resources res, int argLevel) {
		int argType = TaskerStates.getParamTypeCode(stateCode, argLevel);

		String argString = null;
		switch(argType) {
		case 0:
			if (TaskerStates.isParamPlain(stateCode, argLevel)) {
				IntArg intArg = getIntArg(argLevel);
				if (stateCode == 106 && argLevel == 2 && !intArg.isVariable()) {
					argString = TaskerStates.getParamValueText(res, stateCode, argLevel, intArg.getValue());
				} else {
					argString = intArg.getText();
				}
			} else {
				String[] options = TaskerStates.getOptionNames(res, stateCode, argLevel);
				if (options != null) {
					int optIndex = getIntArg(argLevel).getValue();
					if (optIndex >= options.length)
						argString = "index " + optIndex;
					else
						argString = options[optIndex];
				} else
					argString = getIntArg(argLevel).getText();
			}
			break;
		case 1:
			argString = getStringArg(argLevel).getValue();
			break;
		case 3:
			argString = getBoolArg(argLevel).getText(res);
			break;
		case 4:
			argString = getImageArg(argLevel).getDisplayName();
			break;
		case 5:
			argString = getBundleArg(argLevel).getSummary();
			break;
		default:
			Logger.error("TaskerContext",
					"getArgString: unknown arg type: " + Integer.toString(argType));
			argString = "???";
			break;
		}
		return argString;
	}

	public final String buildDescription(Resources res, boolean includeArgNames) {
		String rootDesc = null;

		// Conditions carry their own label in string arg 2 and show only arg 0 below it. When that
		// label is empty, the state's name is used.
		boolean passThru = TaskerStates.isCondition(stateCode);

		if (passThru) {
			rootDesc = getStringArg(2).getValue();
		}

		if (TextUtils.isEmpty(rootDesc)) {
			rootDesc = TaskerStates.getStateName(stateCode);
		}

		// Pinned states, whose match result checkMatch inverts, are prefixed with a resource
		// string.
		if (isPinned()) {
			rootDesc = ResourceUtils.getString(res, 1477, new Object[0]) + " " + rootDesc;
		}

		// For a non-condition whose args show a and b, this yields "Name a, b", or "Name [ n0:a
		// n1:b ]" with arg names. Empty values show as *, and an arg that throws is replaced by an
		// error marker instead of aborting the description.
		if (getArgCount() > 0) {
			rootDesc += " ";
			if (includeArgNames)
				rootDesc += "[ ";

			for (int i = 0; i < getArgCount(); i++) {
				try {
					if (!passThru || i == 0) {
						if (i > 0)
							rootDesc += includeArgNames ? " " : ", ";

						if (includeArgNames)
							rootDesc += getArgName(res, i) + ":";
						String as = getArgString(res, i);
						if (TextUtils.isEmpty(as)) {
							as = "*";
						}
						rootDesc += as;
					}
				} catch (Exception e) {
					rootDesc += " !error getting description! ";
				}
			}

			if (includeArgNames)
				rootDesc += " ]";
		}
		return rootDesc;
	}

	public final String getArgName(Resources resources, int argNum) {
		return TaskerStates.getParamLabel(resources, stateCode, argNum);
	}

	public final void resetToCode(int newCode) {
		args.clear();
		initForCode(newCode);
	}

	public final void setIntArg(int argNum, int val) {
		if (checkArg(argNum, 0))
			((IntArg)args.get(argNum)).setValue(val);
	}

	public final void setBundleArg(int argNum, Bundle val) {
		if (checkArg(argNum, 5))
			((BundleArg)args.get(argNum)).setBundle(val);
	}

	@Override
	public final void setArgString(int argNum, String val) {
		if (checkArg(argNum, 1))
			((StringItem)args.get(argNum)).setValue(val);
	}

	public final void setBoolArg(int argNum, boolean val) {
		if (checkArg(argNum, 3))
			((BoolArg)args.get(argNum)).setValue(val);
	}

	/**
	 * Copies by serializing with task ID 0 and constructing a new state from the result.
	 */
	public final TaskState copy() {
		return new TaskState(createTab(0));
	}

	/**
	 * An argument's own visibility wins, and the state definition's default applies only when it
	 * is Unset.
	 */
	@Override
	public final Visibility getArgStatus(int argNum) {
		Visibility mode = getTaskArg(argNum).getVisibility();
		if (mode == Visibility.Unset) {
			mode = TaskerStates.getParamInfo(stateCode, argNum);
		}
		return mode;
	}
	
	@Override
	public final void resolve(PackageManager pm, DataProvider varMap) {
		int argByte = 0;
		for (Iterator it = args.iterator(); it.hasNext(); argByte++) {
			ActionArg ta = ((ActionArg)it.next());
			ta.resolve(pm, varMap);
			if (ta.isModified()) {
				flagged = true;
			}
		}
	}

	/**
	 * Computes whether the current readings satisfy this state and stores the result in dirty.
	 * values, selectablesPackages and isSystem are lists whose meaning depends on the code, and
	 * several branches read only index 0. Returns true only when dirty, after the pinned
	 * inversion, differs from its value on entry. Codes without a branch leave dirty as it was.
	 */
	public final boolean checkMatch(Context context, List values, List selectablesPackages, List isSystem) {
		boolean wasMatched = dirty;

		if (stateCode == 150 ||
				stateCode == 50 ||
				stateCode == 100 ||
				stateCode == 5 ||
				stateCode == 170 ||
				stateCode == 125 ||
				stateCode == 2)
		{
			// A null list counts as not matched; otherwise the first value is parsed as "true" or
			// "false".
			dirty = values != null && Boolean.parseBoolean((String)values.get(0));
		} else if (stateCode == 147) {
			dirty = false;
			// Entry i of each list describes one item: isSystem holds a sender number, values the
			// address checked against arg 1, and selectablesPackages the text globbed against arg
			// 2. Selection 0 accepts any sender, and a single matching item sets dirty.
			int senderMatchSelection = getIntArg(0).getValue();
			for (int i = 0; i < values.size(); i++) {
				int sender = TaskerUtils.parseInteger((String)isSystem.get(i));
				if (senderMatchSelection == 0 || senderMatchSelection == sender) { // all senders or this sender?
					String uriStr = getArgText(context, 1);
					String smsBody = getArgText(context, 2);
					String from = (String)values.get(i);
					if (ConditionEvaluator.isEmptyOrGlobMatch(smsBody, (String)selectablesPackages.get(i)) &&
							(TextUtils.isEmpty(uriStr) || ResolverUtil.matches(context.getContentResolver(), uriStr, from)))
						dirty = true;
				}
			}
		} else if (stateCode == 3) {
			dirty = false;

			if (values != null && values.size() > 0) {
				String nfcPayload = getArgText(context, 0);
				String tagTechs = getArgText(context, 1);

				for (int i = 0; i < values.size(); i++) {
					String tagTech = (String) values.get(i);
					if (TextUtils.isEmpty(tagTech)) {
						Logger.debug("TaskerContext", "ignoring empty BTData");
					} else {
						// Each value is split into two parts, with arg 1 globbed against the first
						// and arg 0 against the second, where an empty arg matches anything. The
						// first matching entry ends the loop.
						String tagTech1 = ComponentParser.getFirstPart(tagTech);
						String tagTech2 = ComponentParser.getSecondPart(tagTech);

						Logger.debug("TaskerContext",
								"comp: " + tagTechs + "/" + nfcPayload + " - " + tagTech1 + "/" + tagTech2);
						boolean m = ConditionEvaluator.isEmptyOrGlobMatch(tagTechs, tagTech1);
						if (m)
							m = ConditionEvaluator.isEmptyOrGlobMatch(nfcPayload, tagTech2);
						if (m) {
							dirty = true;
							break;
						}
					}
				}
			}
		} else if (stateCode == 120) {
			// The first value is parsed as an integer and must equal int arg 0 exactly.
			dirty = new Integer((String)values.get(0)).intValue() == getIntArg(0).getValue();
		} else if (stateCode == 105) {
			int keyCode = getIntArg(0).getValue();
			// The list is indexed by the key code itself. Without needLongPress a count of 1 or
			// more matches; with it the count must be 2 or more, so a count of 1 matches only in
			// the first case.
			int pressCount = TaskerUtils.parseInteger((String)values.get(keyCode));
			boolean needLongPress = getBoolArg(1).getValue();
			Logger.debug("TaskerContext", "button: " + keyCode + " count: " + pressCount + " need held: " + needLongPress);

			dirty = (pressCount > 0 && !needLongPress) || (pressCount > 1 && needLongPress);
		} else if (stateCode == 165) {
			dirty = ConditionEvaluator.conditionsMatch(context.getResources(), getIntArg(1).getValue(),
					(String)values.get(0), (String)values.get(1));
		} else if (stateCode == 7) {
			// The ignore list is parsed once and then cached, and ignoreCellsOk is recomputed only
			// on that reparse.
			String currentCell = TaskerUtils.isEmptyList(values) ? null : (String)values.get(0);
			boolean ignoreCellsOk = true;

			if (ignoreCells == null) {
				Logger.debug("TaskerContext", "null ignore cells, reparse");
				ignoreCells = new ArrayList();
				ignoreCellsVolatile = VariableUtil.hasVariable(getStringArg(1).getValue());
				ignoreCellsOk = parseEntries(getArgText(context, 1), ignoreCells);
			}

			// A missing current cell, an ignore list that failed to parse or a cell on the ignore
			// list all leave dirty unchanged, so the previous result persists.
			if (currentCell == null) {
				Logger.debug("TaskerContext", "no current cell, skip match");
			} else if (!ignoreCellsOk) {
				Logger.debug("TaskerContext", "problem parsing ignore cells, skip match");
			} else if (ignoreCells.contains(currentCell)) {
				Logger.debug("TaskerContext", "cell seen " + currentCell + " in ignore set, skip match");
			} else  {
				dirty = false;
				if (cells == null) {
					Logger.debug("TaskerContext", "null cells, reparse");
					cells = new ArrayList();
					cellsVolatile = VariableUtil.hasVariable(getStringArg(0).getValue());
					parseEntries(getArgText(context, 0), cells);
				}

				Logger.debug("TaskerContext", "cell seen: " + currentCell +
						" wanted: " + TaskerUtils.joinWithSpaces(cells));

				// This is a plain list lookup: the cell must equal one of the parsed entries
				// exactly, with no globbing.
				if (cells.contains(currentCell)) {
					Logger.debug("TaskerContext", "match cell ID: " + currentCell);
					dirty = true;
				}
			}
		} else if (stateCode == 107) {
			dirty = false;

			if (!TaskerUtils.isEmptyList(values)) {
				String nfcPayload = getArgText(context, 0);

				// An empty wanted value matches any non-empty list of ids.
				if (TextUtils.isEmpty(nfcPayload)) {
					dirty = true;
				} else {
					for (String tagId : (List<String>) values) {
						if (ResolverUtil.matches(context.getContentResolver(), nfcPayload, tagId)) {
							dirty = true;
							break;
						}
					}
				}
			}
		} else if (stateCode == 142 ||
                stateCode == 143) {
			String wanted = getArgText(context, 0);
			dirty = false;
			if (values != null) {
				for (Iterator it = values.iterator(); it.hasNext(); ) {
					// A single value matching the glob in arg 0 is enough.
					if (ConditionEvaluator.globMatch(wanted, (String) it.next())) {
						dirty = true;
						break;
					}
				}
			}
		} else if (stateCode == 160) {
			dirty = false;
			if (values != null) {
                // Starts as matched, and each of the first three args that is non-empty must
                // glob-match the value at the same index. For index 0 on SDK 17 or later, a value
                // wrapped in double quotes and longer than 2 chars is unwrapped first, so
                // "\"home\"" is compared as home.
                dirty = true;
				// check each of the first three args
				for (int i = 0; i < 3; i++) {
					String required = getArgText(context, i);
					String actual = (String)values.get(i);
					if (required.length() > 0) {
						if (!((i == 0 &&
								actual != null && ConditionEvaluator.globMatch(required,
								TaskerUtils.getSdkVersion() >= 17 && actual != null &&
										actual.length() > 2 &&
										actual.startsWith("\"") && actual.endsWith("\"") ? actual.substring(1, actual.length() - 1)
										: actual))
										|| (i != 0 && actual != null && ConditionEvaluator.globMatch(required, actual)))) {
                            dirty = false;
                            break;
                        }
                    }
                }
			}
		} else if (stateCode == 106) {
			dirty = false;
			if (values != null) {
				float strength1 = Float.parseFloat((String)values.get(0));
				float strength2 = Float.parseFloat((String)values.get(1));
				// The three readings are summed and truncated, so 1.5, 2.5 and 3.7 give 7. If arg
				// 2 equals TaskerStates.getParamKind(106, 2) there is no upper bound; otherwise
				// the strength must lie between arg 1 and arg 2 inclusive.
				int strength = (int)(Float.parseFloat((String)values.get(2)) + (strength1 + strength2));

				int high = TaskerStates.getParamKind(106, 2);
				int highWanted = getIntArg(2).getValue();
				if (highWanted == high)
					high = Integer.MAX_VALUE;
				else
					high = highWanted;

				dirty = strength >= getIntArg(1).getValue() && strength <= high;
			}
		} else if (stateCode == 122) {
			// Arg 0 value 0 asks for portrait, and any other value asks for landscape.
			int wantedOr = getIntArg(0).getValue() == 0 ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;

			int currOr = 0;
			if (values != null)
				currOr = TaskerUtils.parseInteger((String)values.get(0));

			if (currOr == 0) {
				// no orientation given, derive it from the display size
				DisplayMetrics dm = context.getResources().getDisplayMetrics();

				// A width equal to the height counts as portrait.
				if (dm.widthPixels > dm.heightPixels) {
					currOr = Configuration.ORIENTATION_LANDSCAPE;
				} else {
					currOr = Configuration.ORIENTATION_PORTRAIT;
				}
			}
			Logger.debug("TaskerContext", "stc: wanted: " + wantedOr + " have " + currOr);
			dirty = wantedOr == currOr;
		} else if (stateCode == 40) {
			int direction = getIntArg(0).getValue();
			String wantedNumber = getArgText(context, 1);
			String incoming = values == null ? null : (String)values.get(0);
			String outgoing = selectablesPackages == null ? null : (String)selectablesPackages.get(0);

			// Direction 0 checks the incoming number, 1 the outgoing and 2 both. The outgoing
			// check can only set dirty, so with direction 2 a match on either side is enough. An
			// empty wanted number accepts any number.
			boolean wantIn = direction == 0 || direction == 2;
			boolean wantOut = direction == 1 || direction == 2;
			boolean haveIn = !TextUtils.isEmpty(incoming);
			boolean haveOut = !TextUtils.isEmpty(outgoing);

			Logger.debug("TaskerContext", "call: wantednum: " + wantedNumber + " wantin: " + wantIn + " wantout: " + wantOut +
					" havein: " + incoming + " haveout: " + outgoing);

			dirty = false;
			if (wantIn && haveIn)
				dirty = TextUtils.isEmpty(wantedNumber) || ResolverUtil.matches(context.getContentResolver(), wantedNumber, incoming);
			if (wantOut && haveOut && (TextUtils.isEmpty(wantedNumber) || ResolverUtil.matches(context.getContentResolver(), wantedNumber, outgoing)))
				dirty = true;
        } else if (stateCode == 110) {
			// The first value is a 1-based index into the bool args, with 0 meaning none, so "2"
			// reads bool arg 1.
			int check = new Integer((String)values.get(0) );
			if (check == 0)
				dirty = false;
			else {
				check--; // convert 1-based to index
				dirty = getBoolArg(check).getValue();
			}
        } else if (stateCode == 140 ||
                stateCode == 145 ||
                stateCode == 103 ||
                stateCode == 104)
		{
			if (values == null)
				dirty = false;
			else {
				// Inclusive range check: with args 10 and 20, readings 10 and 20 both match and 21
				// does not.
				int val = new Integer((String)values.get(0));
				dirty = val >= getIntArg(0).getValue() && val <= getIntArg(1).getValue();
			}
		} else if (stateCode == 30 ||
				stateCode == 80 ||
				stateCode == 10) {
			boolean incIn = values != null && Boolean.parseBoolean((String)values.get(0));
			boolean incOut = selectablesPackages != null && Boolean.parseBoolean((String)selectablesPackages.get(0));
			boolean incSystem = isSystem != null && Boolean.parseBoolean((String)isSystem.get(0));

			// sel 0 accepts incoming or outgoing, 1 incoming, 2 outgoing and 3 system. Any other
			// value is logged and counts as no match.
			int sel = getIntArg(0).getValue();

			boolean res = false;

			if (sel == 0) {
				res = incIn || incOut;
			} else if (sel == 1) {
				res = incIn;
			} else if (sel == 2) {
				res = incOut;
			} else if (sel == 3) {
				res = incSystem;
			} else {
				Logger.error("TaskerContext", "fourWayCheck: bad sel value: " + sel);
			}

			dirty = res;
		} else if (stateCode == 123) {
            int sel = getIntArg(0).getValue();

            // A non-zero sel wants a true reading, while sel 0 matches a false or missing reading.
            dirty = (sel != 0) == (values != null ? Boolean.parseBoolean((String)values.get(0)) : false);
        } else
            Logger.error("TaskerContext", "checkMatch: unhandled state code: " + stateCode);



		if (isPinned()) {
			// invert logic
			dirty = !dirty;
		}

		// The final, possibly inverted value is compared against the one held on entry.
		boolean changed = (wasMatched != dirty);

		if (changed)
			Logger.debug("State", "checkMatch: code " + stateCode + ": " + wasMatched + " -> " + dirty);
		return changed;
	}

	/**
	 * Splits text into lines and keeps the part of each trimmed line before the first /, trimmed,
	 * skipping empty results, so "123/a\n 456 " adds 123 and 456. The result becomes false when a
	 * line yields no tokens, as a line of only / does with String.split. list may be null to
	 * validate only.
	 */
	public static boolean parseEntries(String text, List list) {
		String[] lines = text.split("\n");

		boolean parseOk = !TaskerUtils.isArrayEmpty(lines);

		if (parseOk) {
			for (int i = 0; i < lines.length; i++) {
				String line = lines[i].trim();

				String[] tokens = line.split("/");
				if (TaskerUtils.isArrayEmpty(tokens))
					parseOk = false;
				else {
					String first = tokens[0].trim();
					if (list != null && !TextUtils.isEmpty(first))
						list.add(first);
				}
			}
		}

		return parseOk;
	}

	/**
	 * Returns true when the variable is among those collected by collectVariables. In that case
	 * each cached cell list is dropped only if its arg held variables and its raw text names this
	 * variable, so the next checkMatch reparses it.
	 */
	public final boolean handleVariableChange(String name) {
		boolean relChange = false;

		if (varNames != null) {
			if (varNames.contains(name)) {
				relChange = true;
			}
		}

		if (relChange) {
			// invalidate cached cell lists that use the variable
			if (cellsVolatile &&
					VariableUtil.containsVariable(getStringArg(0).getValue(), name, false)) {
				Logger.debug("TaskerContext", "var " + name + " changed, reset cell set");
				cells = null;
			}
			if (ignoreCellsVolatile &&
					VariableUtil.containsVariable(getStringArg(1).getValue(), name, false)) {
				Logger.debug("TaskerContext", "var " + name + " changed, reset ignore cell set");
				ignoreCells = null;
			}
		}

		return relChange;
	}

	@Override
	public final ActionDataReader createTab(int taskID) {
		// Writes the tag and version, the code, the arguments through the state definition, and
		// then the inherited fields. The constructor taking an ActionDataReader reads this layout
		// back.
		ActionDataReader es = new ActionDataReader(elementTag(), elementVersion());
		es.putInt("code", stateCode);
		TaskerStates.getState(stateCode).saveArgs(es, args, taskID);

		super.saveTo(es);
		return es;
	}

	public final void collectVariables() {
		varNames = new HashSet();
		VariableUtil.collectArgNames(this, varNames, false, true);

		// An empty set is replaced by null, which handleVariableChange treats as having no
		// variables.
		if (varNames.size() == 0)
			varNames = null;
	}

	public final String getCodeName() {
		return TaskerStates.getState(stateCode).getSettingName();
	}

	/**
	 * Returns a freshly built copy of this state.
	 */
	@Override
	public final TaskerContext getParent() {
		return copy();
	}
}
