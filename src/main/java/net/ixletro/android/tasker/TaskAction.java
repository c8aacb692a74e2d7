/*
 * Models one task action: a code, a list of typed arguments laid out by ActionSpecs, an optional
 * condition (operator plus left and right operands), a label, enabled and send-event flags, and
 * optional extra list items. An action is built either fresh from a code or from an
 * ActionDataReader; the reader path rewrites older formats and merged codes into the current
 * argument layout. createTab writes the action back, and copy round-trips through both. Typed
 * getters and setters check each slot's type against ActionSpecs, log a mismatch, and fall back to
 * a detached placeholder or drop the write.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TaskAction implements ArgSource, TabFactory {
	/**
	 * One ActionArg per slot, where index i matches option i of the code's spec; typed accessors
	 * cast elements only after checkArgType agrees.
	 */
	private List params;
	/**
	 * Stays -1 until a constructor sets it, and getCode logs when it is still -1.
	 */
	private int code;
	private boolean dirty;

	private long timestamp;
	private int displayIndex;

	/**
	 * A value of 0 means no condition, and then lhs and rhs are neither written by createTab nor
	 * tested.
	 */
	private int operator;
	private String lhs;
	private String rhs;
	private String groupName;

	private String label;
	private boolean sendEvent;
	private boolean enabled;

	/**
	 * extras is the list element built by initExtras; extraItems holds the saved and searched
	 * items and is null when the action has none.
	 */
	private ListElement extras;
	private List extraItems;

	/**
	 * createTab stamps this version, and the reading constructor rewrites args only when the
	 * stored version is lower.
	 */
	private static final int currentVersion = 3;

	public TaskAction() {
		params = new ArrayList();
		dirty = false;
		extras = null;
		extraItems = null;
		timestamp = 0;
		displayIndex = 0;
		groupName = null;
		code = -1;
	}

	public TaskAction(int code) {
		this();

		this.code = code;
		operator = 0;
		rhs = null;
		lhs = null;
		label = null;
		sendEvent = true;
		enabled = true;

		// The code's spec fills params with its defaults, so the number and types of slots match
		// the spec from the start.
		ActionSpecs.getSpec(this.code).initParams(params);
	}

	public TaskAction(ActionDataReader sd) {
		this();

		int incomingVersion = sd.checkTypeAndVersion("Action", currentVersion);

		code = sd.getInt("code");
		sendEvent = sd.getBoolean("se", true);
		enabled = sd.getBoolean("on", true);
		operator = sd.getInt("op", 0);
		lhs = sd.getString("lhs");
		rhs = sd.getString("rhs");
		if (sd.has("label"))
			label = sd.getString("label");

		// Once a branch has built params by hand, this flag makes the later merge branches, the
		// generic per-slot loop and the extras load skip.
		boolean isSpecial = false;
		if (incomingVersion < currentVersion) {
			// rebuild the args of actions saved in an older format
			switch(code) {
			// Stored args 0 to 4 land in slots 1 to 5, with stored args 2 and 3 swapped into slots
			// 4 and 3; slot 0 is left empty and slot 6 gets a fixed text.
			case 15:
				// Filling params with nulls lets the following set calls write slots in any order;
				// set past the list size would throw.
				reserveArgs(7);
				params.set(0, new StringItem());
				params.set(1, new StringItem(
						sd.readArg(ActionDataReader.argKey("arg", 0)), true));
				params.set(2, new BoolArg(
						sd.readArg(ActionDataReader.argKey("arg", 1))));
				params.set(3, new BoolArg(
						sd.readArg(ActionDataReader.argKey("arg", 3))));
				params.set(4, new BoolArg(
						sd.readArg(ActionDataReader.argKey("arg", 2))));
				params.set(5, new StringItem(
						sd.readArg(ActionDataReader.argKey("arg", 4)), false));
				params.set(6, new StringItem("Lock"));
				isSpecial = true;
				break;
			// Stored args 0 to 2 move to slots 1 to 3; slot 5 takes the spec's option flags for
			// that slot and slot 6 a BoolArg of 1.
			case 436:
				reserveArgs(7);
				params.set(0, new StringItem());
				params.set(1, new StringItem(
						sd.readArg(ActionDataReader.argKey("arg", 0)), false));
				params.set(2, new BoolArg(
						sd.readArg(ActionDataReader.argKey("arg", 1))));
				params.set(3, new StringItem(
						sd.readArg(ActionDataReader.argKey("arg", 2)), false));
				params.set(4, new StringItem("Enter Key"));

				IntArg flags = new IntArg();
				flags.setValue(ActionSpecs.getOptionFlags(code, 5));
				params.set(5, flags);

				params.set(6, new BoolArg(1));
				isSpecial = true;
				break;
			// Stored arg 5 moves up to slot 2 and stored arg 2 down to the int slot 4.
			case 550:
				reserveArgs(6);
				params.set(0, new StringItem(
						sd.readArg(ActionDataReader.argKey("arg", 0)), false));
				params.set(1, new StringItem(
						sd.readArg(ActionDataReader.argKey("arg", 1)), false));
				params.set(2, new StringItem(
						sd.readArg(ActionDataReader.argKey("arg", 5)), false));
				params.set(3, new StringItem("Popup"));
				params.set(4, new IntArg(
						sd.readArg(ActionDataReader.argKey("arg", 2))));
				params.set(5, new BoolArg(1));
				isSpecial = true;
				break;
			case 560:
			case 565:
				// Codes 560 and 565 both become 552, and slot 1 records the old code: 0 for 560, 1
				// for 565.
				int oldcode = code;
				code = 552;
				reserveArgs(9);
				params.set(0, new StringItem(
						sd.readArg(ActionDataReader.argKey("arg", 0)), false));
				IntArg newType = new IntArg();
				newType.setValue(oldcode == 560 ? 0 : 1);
				params.set(1, newType);

				params.set(2, new StringItem(
						sd.readArg(ActionDataReader.argKey("arg", 1)), false));

				params.set(3, new StringItem(
						sd.readArg(ActionDataReader.argKey("arg", 2)), false));

				params.set(4, new StringItem(""));

				params.set(5, new StringItem(
						sd.readArg(ActionDataReader.argKey("arg", 5)), false));
				params.set(6, new StringItem("Popup Task Buttons"));

				// The flags are looked up after code became 552, so they come from slot 7 of the
				// 552 spec.
				flags = new IntArg();
				flags.setValue(ActionSpecs.getOptionFlags(code, 7));
				params.set(7, flags);
				
				params.set(8, new BoolArg(1));
				isSpecial = true;
				break;
			case 595:
				// Stored args 0 and 1 swap into slots 1 and 0, while stored args 2 to 4 keep their
				// index.
				reserveArgs(8);
				params.set(1, new StringItem(
						sd.readArg(ActionDataReader.argKey("arg", 0)), false));
				params.set(0, new StringItem(
						sd.readArg(ActionDataReader.argKey("arg", 1)), false));
				params.set(2, new IntArg(
						sd.readArg(ActionDataReader.argKey("arg", 2))));
				params.set(3, new StringItem(
						sd.readArg(ActionDataReader.argKey("arg", 3)), false));
				params.set(4, new StringItem(
						sd.readArg(ActionDataReader.argKey("arg", 4)), false));
				params.set(5, new StringItem("Variable Query"));

				flags = new IntArg();
				flags.setValue(ActionSpecs.getOptionFlags(code, 6));
				params.set(6, flags);

				params.set(7, new BoolArg(1));
				isSpecial = true;
				break;
			default:
				break;
			}
		}

		// codes 10, 11 and 12 are merged into code 101
		if (!isSpecial && (code == 12 || code == 11 || code == 10)) {
			// When stored arg 3 is absent, the save has no leading int arg, so every source index
			// shifts down by one and slot 0 gets IntArg(0); for example, the text then comes from
			// arg 0 and the ignore flag from arg 2.
			int offset = 0;
			int smsarg = 1;
			int xlated = 2;
			int ignore = 3;

			if (!sd.has(ActionDataReader.argKey("arg", 3))) {
				offset = -1;
				smsarg = 0;
				xlated = 1;
				ignore = 2;
			}

			reserveArgs(9);
			if (offset == -1)
				params.set(0, new IntArg(0));
			else
				params.set(0, new IntArg(
						sd.readArg(ActionDataReader.argKey("arg", 0))));

			params.set(1, new StringItem(
					sd.readArg(ActionDataReader.argKey("arg", smsarg)), false));
			// The old code becomes the mode in slot 2: 12 gives 2, 11 gives 1 and 10 gives 0.
			int smsMode;
			if (code == 12)
				smsMode = 2;
			else if (code == 11)
				smsMode = 1;
			else
				smsMode = 0;
			params.set(2, new IntArg(smsMode));
			params.set(3, new BoolArg(
					sd.readArg(ActionDataReader.argKey("arg", ignore))));
			params.set(4, new BoolArg(
					sd.readArg(ActionDataReader.argKey("arg", xlated))));
			params.set(5, new StringItem());
			params.set(6, new IntArg(0));
			params.set(7, new IntArg(0));
			params.set(8, new IntArg(0));
			code = 101;
			isSpecial = true;
		}

		// codes 878 and 879 are merged into code 877; -1 marks an arg that gets an empty value
		if (!isSpecial && (code == 879 || code == 878)) {
			// A -1 source leaves an empty StringItem in that slot. Code 878 fills string slots 0,
			// 3, 4 and 5 from stored args. Code 879 fills slots 3, 4, 6 and 7. Both take slot 1
			// from srcFor1 and slot 8 from stored arg 5. Both then become code 877.
			boolean variant878 = code == 878;
			reserveArgs(9);
			int srcFor0;
			int srcFor1;
			int srcFor3;
			int srcFor4;
			int srcFor5;
			int srcFor6;
			int srcFor7;
			if (variant878) {
				srcFor0 = 0;
				srcFor3 = 2;
				srcFor1 = 1;
				srcFor4 = 3;
				srcFor6 = -1;
				srcFor5 = 4;
				srcFor7 = -1;
			}
			else {
				srcFor3 = 3;
				srcFor1 = 2;
				srcFor7 = 0;
				srcFor6 = 1;
				srcFor0 = -1;
				srcFor4 = 4;
				srcFor5 = -1;
			}

			params.set(0, srcFor0 == -1 ? new StringItem() : new StringItem(
					sd.readArg(ActionDataReader.argKey("arg", 0)), false));
			params.set(1, new IntArg(
					sd.readArg(ActionDataReader.argKey("arg", srcFor1))));
			params.set(2, new StringItem());
			params.set(3, new StringItem(
					sd.readArg(ActionDataReader.argKey("arg", srcFor3)), false));
			params.set(4, new StringItem(
					sd.readArg(ActionDataReader.argKey("arg", srcFor4)), false));
			params.set(5, srcFor5 == -1 ? new StringItem() : new StringItem(
					sd.readArg(ActionDataReader.argKey("arg", 4)), false));
			params.set(6, srcFor6 == -1 ? new StringItem() : new StringItem(
					sd.readArg(ActionDataReader.argKey("arg", 1)), false));
			params.set(7, srcFor7 == -1 ? new StringItem() : new StringItem(
					sd.readArg(ActionDataReader.argKey("arg", 0)), false));
			params.set(8, new IntArg(
					sd.readArg(ActionDataReader.argKey("arg", 5))));
			code = 877;
			isSpecial = true;
		}

		// On the generic path, each spec slot reads the stored arg with the same index unless a
		// per-code rule below picks another source or a default.
		if (!isSpecial) {
			for (int i = 0; i < ActionSpecs.getSpec(code).getArgCount(); i++) {
				ActionDataReader argSource = null;
				String argKey = ActionDataReader.argKey("arg", i);

				// Code 111 saved without stored arg 3 gets an empty string inserted at slot 1, and
				// each later slot i reads stored arg i-1; slot 0 reads as usual.
				if (code == 111) {
					if (sd.readArg(ActionDataReader.argKey("arg", 3)) == null) {
						if (i == 1)
							argSource = new StringItem("").createTab(0);
						else if (i > 0)
							argSource = sd.readArg(ActionDataReader.argKey("arg", i - 1));
					}
				}
				else if ((code != 118 && code != 116) || sd.readArg(ActionDataReader.argKey("arg", 6)) != null) {
					// Code 810 without stored arg 3 gets a BoolArg of 1 in slot 3.
					if (code == 810 && sd.readArg(ActionDataReader.argKey("arg", 3)) == null && i == 3) {
						argSource = new BoolArg(1).createTab(0);
					}
					else if (code == 47 && sd.readArg(ActionDataReader.argKey("arg", 5)) == null) {
						if (i == 5)
							argSource = sd.readArg(ActionDataReader.argKey("arg", 4));
						else if (i == 4)
							argSource = new BoolArg(1).createTab(0);
					}
					else if (code == 455 && i == 4 && !sd.has(argKey)) {
						int idx = TaskerUtils.indexOfInt(1, ActionSpecs.outputFormatKeys);
						if (idx != -1)
							argSource = new IntArg(idx).createTab(0);
					}
					else if (code == 135 && !sd.has(ActionDataReader.argKey("arg", 2))) {
						if (i == 0)
							argSource = new IntArg().createTab(0);
						else if (i == 1)
							argSource = sd.readArg(ActionDataReader.argKey("arg", 0));
						else if (i == 2)
							argSource = new StringItem().createTab(0);
					}
					else if (incomingVersion == 3 && !sd.has(argKey) &&
						((code == 550 && i == 5) ||
						(code == 552 && i == 8) ||
						(code == 551 && i == 4) ||
						(code == 595 && i == 7) ||
						(code == 436 && i == 6))
						) {
						argSource = new BoolArg(1).createTab(0);
					}
				}
				else if (i == 3) {
					argSource = new StringItem("").createTab(0);
				}
				else if (i > 3) {
					argSource = sd.readArg(ActionDataReader.argKey("arg", i - 1));
				}

				// gets arg if not handled above
				if (argSource == null)
					argSource = sd.readArg(argKey);

				// The code's spec turns argSource into the typed arg for slot i and adds it to
				// params.
				ActionSpecs.getSpec(code).addArg(i, argSource, params);

				// In saves older than version 2, code 115 stored slot-0 indexes from 8 up one
				// lower than now, so 8 becomes 9 while 7 stays 7.
				if (incomingVersion < 2 && code == 115 && i == 0) {
					int codeIndex = getIntArg(i).getValue();
					if (codeIndex >= 8) {
						codeIndex++;
						setArgInt(i, codeIndex);
					}
				}
			}

			// optional extras
			if(ListElement.hasItems(sd)) {
				extraItems = new ArrayList();
				ListElement.loadItems(sd, extraItems);
			}
		}

		// This runs after every path, including the rewritten ones, so any plugin action saved
		// without stored arg 1 gets its missing args filled.
		if (ActionSpecs.isPlugin(code) && !sd.has(ActionDataReader.argKey("arg", 1)))
			ActionAvailability.fillMissingArgs(this, code, ActionCategory.Action);
	}

	@Override
	public ActionDataReader createTab(int version) {
		// Only non-default fields are written: op, lhs and rhs when a condition exists, label when
		// set, and se and on only when false. The reading constructor defaults se and on to true
		// and op to 0, so the omitted keys read back unchanged.
		ActionDataReader sd = new ActionDataReader(getTypeName(), getVersion());

		sd.putInt("code", code);
		if (operator != 0) {
			sd.putInt("op", operator);
			sd.putString("lhs", lhs);
			if (rhs != null)
				sd.putString("rhs", rhs);
		}

		if (label != null) {
			sd.putString("label", label);
		}

		if (!sendEvent) {
			sd.putBoolean("se", sendEvent);
		}

		if (!enabled) {
			sd.putBoolean("on", false);
		}

		if (hasExtras())
			ListElement.saveItems(extraItems, sd, version);

		ActionSpecs.getSpec(code).saveArgs(sd, params, version);

		return sd;
	}

	public static int getVersion() {
		return currentVersion;
	}

	/**
	 * Returns empty text unless all is true or the slot is visible. Otherwise the text depends on
	 * the slot type: an int is shown as option text looked up by its value, or as "index N" when
	 * the value is past the option list (value 5 with 3 options gives "index 5"). A string is
	 * shown as its value, an app as its label, a bool via BoolArg, an image as its name, a bundle
	 * as its summary, and a generic arg as its text.
	 */
	private String getArgString(Resources r, int i, boolean all) {
		String s = "";
		if (all || isArgVisible(i)) {
			if (code == 812 && ActionSpecs.isDefaultTime(this))
				s = "*";
			else {
				int type = getArgType(i);
				switch(type) {
				case 0:
					// Boolean-style int options skip the option lookup and show the int's own
					// text.
					if (ActionSpecs.isOptionBoolean(code, i))
						s = getIntArg(i).getText();
					else {
						String[] optionTexts = ActionSpecs.getOptionValues(r, code, i);
						if (optionTexts == null)
							s = getIntArg(i).getText();
						else {
							int iOption = getIntArg(i).getValue();
							if (iOption >= optionTexts.length)
								s = "index " + iOption;
							else
								s = optionTexts[iOption];
						}
					}
					break;
				case 1:
					s = getStringArg(i).getValue();
					break;
				case 2:
					s = getViewArg(i).getLabel();
					break;
				case 3:
					s = getBoolArg(i).getText(r, code, i);
					break;
				case 4:
					s = getImageArg(i).getDisplayName();
					break;
				case 5:
					s = getBundleArg(i).getSummary();
					break;
				case 6:
					// Type 6 has no typed getter, so the check is done here, with a blank
					// GenericArg used on a mismatch.
					GenericArg genericArg = checkArgType(i, 6) ?
						(GenericArg)params.get(i) :
						new GenericArg();
					s = genericArg.getText();
					break;
				default:
					Logger.warn("Task", "getArgString: unknown arg type: " + Integer.toString(type));
					s = "???";
					break;
				}
			}
		}
		return s;
	}

	public static TaskAction[] toArray(List l) {
		TaskAction[] oa = new TaskAction[l.size()];
		for (int i = 0; i < oa.length; i++)
			oa[i] = (TaskAction)l.get(i);
		return oa;
	}

	public static String getTypeName() {
		return "Action";
	}

	/**
	 * True only when the index is within params and the spec's type for that slot equals the
	 * expected type; on false, typed getters return a detached default and setters drop the value.
	 */
	private boolean checkArgType(int argIndex, int expectedType) {
		boolean ok = false;

		if (argIndex >= params.size()) {
			Logger.warn("Task", "action: " + code + " arg: " + argIndex + " requested type: " + ValueUtil.getTypeName(expectedType) + ": not that many args");
		}
		else {
			int actualType = getArgType(argIndex);
			if (expectedType != actualType)
				Logger.warn("Task", "action: " + code + " arg: " + argIndex + " type: " + ValueUtil.getTypeName(actualType) + " requested type: " + ValueUtil.getTypeName(expectedType));
			else
				ok = true;
		}

		return ok;
	}


	/**
	 * Callers run this on an empty params list, so slots 0 to count-1 exist for set afterwards.
	 */
	private void reserveArgs(int count) {
		for (int i = 0; i < count; i++)
			params.add(null);
	}

	// value of a first string arg that names something by "sname", else null
	private String getSnameArg() {
		String value = null;

		// The size check comes first so getArgType is never asked about slot 0 of an action
		// without args.
		if (getArgCount() > 0 &&
			getArgType(0) == 1 &&
			ActionSpecs.getOptionDefault(code, 0).equals("sname")) {
			value = getStringArg(0).getValue();
		}

		return value;
	}

	private boolean hasExtras() {
		return extraItems != null;
	}

	private ProjectListItem newSearchResult() {
		return new ProjectListItem(ContextCategory.UserAction, getName(), false, this);
	}

	public final String getDisplayText(Resources r) {
		return getDisplayString(r, false);
	}

	public final String getArgText(Resources r, int index) {
		return getArgString(r, index, false);
	}
	
	/**
	 * Produces "Name [ name:value ... ]", with X after the name when disabled and a send-event
	 * note before the closing bracket when sendEvent is false. The bracket part is omitted when
	 * there are no args, and the note goes with it. With forSearchResult false, hidden slots show
	 * an empty value.
	 */
	public final String getDisplayString(Resources r, boolean forSearchResult) {
		StringBuilder sb = new StringBuilder();

		sb.append(getName());

		if (!enabled)
			sb.append(" ").append("X").append(" ");

		if (params.size() > 0) {
			sb.append(" [ ");

			for (int i = 0; i < params.size(); i++) {
				if (i > 0)
					sb.append(" ");
				sb.append(getArgName(r, i));
				sb.append(":");
				sb.append(getArgString(r, i, forSearchResult));
			}

			if (!sendEvent) {
				sb.append(" ");
				sb.append(ResourceUtils.getString(r, 1337, new Object[0]));
				sb.append(":");
				sb.append(ResourceUtils.getStringArray(r, 78)[1]);
			}

			sb.append(" ]");
		}

		return sb.toString();
	}

	/**
	 * Adds to dest, or to a new HashSet when dest is null, and returns the set that was filled.
	 * Each arg is given the code, its index and the sname value; extra items then add their own
	 * references.
	 */
	public final Set collectReferences(Set dest) {
		if (dest == null)
			dest = new HashSet();

		String snameValue = getSnameArg(); // may be null
		for (int i = 0; i < params.size(); i++)
			((ActionArg)params.get(i)).collectReferences(dest, code, i, snameValue);

		if (hasExtras()) {
			Iterator it = extraItems.iterator();
			while(it.hasNext())
				((ListItem)it.next()).collectReferences(dest);
		}

		return dest;
	}

	/**
	 * Returns null when nothing matches. Otherwise it returns a node for this action with one
	 * child per matching argument name or value (hidden slots included), the matching extra items,
	 * and a condition child when lhs matches, or rhs for a binary operator. A category match
	 * always creates the node at the top, so the highlighted write at the end cannot hit null.
	 */
	public final ProjectListItem search(Resources r, Editor finder) {
		ProjectListItem result = null;

		String actionName = getName();
		String category = ProjectListItem.categoryLabel(r, ContextCategory.UserAction);
		boolean catMatch = finder.matches(category);
		boolean actionMatch = finder.matches(actionName);
		if (actionMatch || catMatch)
			result = new ProjectListItem(ContextCategory.UserAction, actionName, actionMatch, this);

		for (int i = 0; i < getArgCount(); i++) {
			String suffix = getArgName(r, i);
			String value = getArgString(r, i, true);
			boolean match = finder.matches(suffix) || finder.matches(value);
			if (match) {
				if (result == null)
					result = newSearchResult();

				result.addChild(new ProjectListItem(ContextCategory.UserActionParam, suffix + ": " + value, true, getArg(i)));
			}
		}

		if (hasExtras()) {
			List items = ListElement.buildListItems(r, finder, extraItems);
			if (items != null) {
				if (result == null)
					result = newSearchResult();

				result.addChildren(items);
			}
		}

		boolean operatorMatch = false;
		if (hasOperator() && (finder.matches(lhs) || (ConditionEvaluator.isBinaryOperator(operator) && finder.matches(rhs))))
			operatorMatch = true;
		if (operatorMatch) {
			if (result == null)
				result = newSearchResult();

			ProjectListItem condItem = new ProjectListItem(ContextCategory.UserActionParam, getDescription(r), false, this);
			result.addChild(condItem);
		}

		if (catMatch)
			result.highlighted = true;

		return result;
	}

	/**
	 * Setting 0 also clears both operands, so a removed condition leaves nothing stale behind.
	 */
	public final void setOperator(int value) {
		operator = value;
		if (operator == 0) {
			lhs = null;
			rhs = null;
		}
	}

	/**
	 * This setter and the typed ones below write only when the slot's type matches; a mismatch is
	 * logged and the value is dropped.
	 */
	public final void setArgInt(int index, int value) {
		if (checkArgType(index, 0))
			((IntArg)params.get(index)).setValue(value);
	}

	public final void setArgBundle(int index, Bundle b) {
		if (checkArgType(index, 5))
			((BundleArg)params.get(index)).setBundle(b);
	}

	@Override
	public final void setArgString(int index, String value) {
		if (checkArgType(index, 1))
			((StringItem)params.get(index)).setValue(value);
	}

	public final void setArgStrings(int index, String packageName, String className, String label) {
		if (checkArgType(index, 2))
			((AppActionArg)params.get(index)).setApp(packageName, className, label);
	}

	/**
	 * Unlike the typed setters, setArg replaces the slot with no type check.
	 */
	public final void setArg(int index, ActionArg arg) {
		params.set(index, arg);
	}

	public final void setArgBool(int index, boolean value) {
		if (checkArgType(index, 3))
			((BoolArg)params.get(index)).setValue(value);
	}

	public final void setTimestamp(long value) {
		timestamp = value;
	}

	/**
	 * If no items were loaded, extraItems is taken from the new element, so hasExtras turns true;
	 * otherwise the loaded items are handed to it.
	 */
	public final void initExtras(Context context, ListStyle listStyle) {
		extras = new ListElement(context, listStyle);

		if (!hasExtras())
			extraItems = extras.getItems();
		else
			extras.setItems(extraItems);
	}

	/**
	 * Resolves each arg with the code, its index and the sname value, then resolves each extra
	 * item.
	 */
	public final void resolve(PackageManager pm, DataProvider dataProvider) {
		String snameValue = getSnameArg(); // may be null
		int index = 0;
		{
			for (ActionArg a: (List<ActionArg>)params) {
				a.resolve(pm, dataProvider, code, index, snameValue);
				index++;
			}
		}

		if (hasExtras()) {
			Iterator li = extraItems.iterator();
			while(li.hasNext())
				((ListItem)li.next()).resolve(pm, dataProvider);
		}
	}

	public final void setLabel(String value) {
		if (TextUtils.isEmpty(value))
			label = null;
		else
			label = value;
	}

	public final void setOperands(String a, String b) {
		lhs = a;
		rhs = b;
	}

	public final void setEnabled(boolean value) {
		enabled = value;
	}

	/**
	 * Scans the args, then lhs, then rhs only for binary operators, then the extra items, all with
	 * the same flags.
	 */
	public final void collectVariables(boolean inContext, Set varNames, boolean substitute, boolean forDisplay) {
		VariableUtil.scanOrCollectArgs(this, inContext, varNames, substitute, forDisplay);

		if (hasOperator()) {
			VariableUtil.scanOrCollect(lhs, inContext, varNames, substitute, forDisplay);
			if (ConditionEvaluator.isBinaryOperator(operator))
				VariableUtil.scanOrCollect(rhs, inContext, varNames, substitute, forDisplay);
		}

		if (hasExtras()) {
			Iterator i = extraItems.iterator();
			while(i.hasNext())
				((ListItem)i.next()).collectVariables(inContext, varNames, substitute, forDisplay);
		}
	}

	/**
	 * True when code 16 lacks an active device admin, which is checked only with a non-null
	 * context, or when any arg or extra item reports missing.
	 */
	public final boolean hasMissingArgs(Context context) {
		// action 16 needs the device admin receiver to be active
		boolean noDeviceAdmin =
		context != null && code == 16 &&
		!MyDeviceAdminReceiver.isAdmin(context);

		if (noDeviceAdmin)
			return true;
		else {
			{
				for (ActionArg a: (List<ActionArg>)params) {
					if (a.isMissing())
						return true;
				}
			}
			
			if (hasExtras()) {
				Iterator li = extraItems.iterator();
				while(li.hasNext()) {
					if (((ListItem)li.next()).isMissing())
						return true;
				}
			}
	
			return false;
		}
	}


	/**
	 * The operator comes from the parameter, not the field. Operator 0 passes. Operators 9 and 10
	 * test whether lhs names a set value, passed on as "true" or "false" text. Other operators
	 * substitute variables in lhs, and in rhs unless the operator is unary, with isNumeric set for
	 * comparison operators, and hand the strings to ConditionEvaluator.
	 */
	public final boolean testCondition(Context context, int operator, Bundle scene) {
		boolean result;

		if (operator == 0)
			result = true;
		else {
			// get values as string
			String lhsString = null;
			String rhsString = null;
			boolean isExistential =
			operator == 9 ||
			operator == 10;
			boolean isNumeric = ConditionEvaluator.isComparisonOperator(operator);
			boolean expectRHS = !ConditionEvaluator.isUnaryOperator(operator);

			if (isExistential)
				lhsString = String.valueOf(VariableUtil.isValueSet(context, lhs, scene));
			else if (operator != 0) {
				lhsString = VariableUtil.replaceVariablesZeroing(context, lhs, isNumeric, scene);
				if (expectRHS)
					rhsString = VariableUtil.replaceVariablesZeroing(context, rhs, isNumeric, scene);
			}

			result = ConditionEvaluator.conditionsMatch(context.getResources(), operator,
					lhsString, rhsString);
		}

		return result;
	}

	public final boolean testOperands(Context context, Bundle scene) {
		return testCondition(context, operator, scene);
	}

	/**
	 * Builds "lhs op rhs", taking the operator's text from a resource string array indexed by
	 * operator; rhs is left out for unary operators.
	 */
	public final String getDescription(Resources r) {
		StringBuilder sb = new StringBuilder();
		sb.append(lhs);
		sb.append(" ");
		sb.append(ResourceUtils.getStringArray(r, 89)[operator]);
		if (ConditionEvaluator.isUnaryOperator(operator) == false)
			sb.append(" ").append(rhs);

		return sb.toString();
	}


	public final String getArgName(Resources r, int index) {
		return ActionSpecs.getOptionName(r, code, index);
	}

	public final ActionArg getArg(int index) {
		return ((ActionArg)params.get(index));
	}

	public final void setArgNumber(int index, int value) {
		if (checkArgType(index, 3))
			((BoolArg)params.get(index)).setValue(value);
	}

	public final void setExtraItems(List items) {
		extraItems = items;
	}

	public final void setGroupName(String name) {
		groupName = name;
	}

	public final void replaceSnameValue(String oldValue, String newValue) {
		{
			int i = 0;
			for (ActionArg a: (List<ActionArg>)params) {
				if (a.getClass() == StringItem.class) {
					StringItem si = (StringItem)a;
					if (ActionSpecs.getOptionDefault(code, i).equals("sname")) {
						if (si.hasValue() && si.getValue().equals(oldValue))
							si.setValue(newValue);
					}
				}
				i++;
			}
		}

		if (extraItems != null) {
			Iterator it = extraItems.iterator();
			while(it.hasNext())
				((ListItem)it.next()).replaceValue(oldValue, newValue);
		}
	}

	public final void setSendEvent(boolean value) {
		sendEvent = value;
	}

	/**
	 * When a type check fails, this getter and the other typed getters return a new detached arg,
	 * so changes made to it never reach params.
	 */
	@Override
	public final ImageArgIcon getImageArg(int argIndex) {
		return checkArgType(argIndex, 4) ?
			(ImageArgIcon)getArg(argIndex) :
			new ImageArgIcon();
	}

	public final boolean isDirty() {
		return dirty;
	}
	@Override
	public final int getArgCount() {
		return params.size();
	}
	@Override
	public final IntArg getIntArg(int index) {
		return checkArgType(index, 0) ?
			(IntArg)getArg(index) :
			new IntArg(1);
	}
	public final int getCode() {
		if (code == -1)
			Logger.warn("Task", "getCode: request for unset code");
		return code;
	}
	public final BoolArg getBoolArg(int index) {
		return checkArgType(index, 3) ?
				(BoolArg)getArg(index) :
				new BoolArg(0);
	}
	/**
	 * Copies by writing and re-reading, so only what createTab writes carries over; timestamp,
	 * displayIndex, groupName, dirty and the extras element are reset by the reading constructor.
	 */
	public final TaskAction copy() {
		return new TaskAction(createTab(0));
	}
	public final BundleArg getBundleArg(int index) {
		return checkArgType(index, 5) ?
			(BundleArg)getArg(index) :
			new BundleArg();
	}
	@Override
	public final StringItem getStringArg(int index) {
		return checkArgType(index, 1) ?
			(StringItem)getArg(index) :
			new StringItem("error, see logs");
	}
	public final boolean hasOperator() {
		return operator != 0;
	}
	/**
	 * A plugin action uses its string slot 2 as its name when that is non-empty, and otherwise the
	 * code's action name.
	 */
	public final String getName() {
		String name;
		if (ActionSpecs.isPlugin(code)) {
			String appName = getStringArg(2).getValue();
			if (TextUtils.isEmpty(appName))
				appName = ActionSpecs.getActionName(code);

			name = appName;
		}
		else
			name = ActionSpecs.getActionName(code);

		return name;
	}

	public final AppActionArg getViewArg(int index) {
		return checkArgType(index, 2) ?
			(AppActionArg)getArg(index) :
			new AppActionArg(
					"com.android.launcher",
					"com.android.launcher.Launcher",
					"Launcher");
	}

	public final int getOperator() {
		return operator;
	}
	/**
	 * A slot counts as visible only when its option code in the spec is 1.
	 */
	public final boolean isArgVisible(int index) {
		return ActionSpecs.getOptionCode(code, index) == 1;
	}
	@Override
	public final int getArgType(int index) {
		return ActionSpecs.getOptionKind(code, index);
	}
	public final String getLhs() {
		return lhs;
	}
	public final boolean hasLabel() {
		return label != null;
	}
	public final String getLabel() {
		if (label == null)
			Logger.error("Task", "getLabel: is not set");
		return label;
	}
	public final void setDisplayIndex(int value) {
		displayIndex = value;
	}
	public final String getRhs() {
		return rhs;
	}
	public final boolean isArgValid(int index) {
		return ((ActionArg)params.get(index)).isMissing();
	}
	public final boolean isEnabled() {
		return enabled;
	}
	/**
	 * The arg's own visibility wins, and Unset falls back to the spec's visibility for that slot.
	 */
	@Override
	public final Visibility getArgStatus(int index) {
		Visibility s = ((ActionArg)params.get(index)).getVisibility();
		if (s == Visibility.Unset)
			s = ActionSpecs.getOptionVisibility(code, index);
		return s;
	}
	public final boolean isSendEvent() {
		return sendEvent;
	}
	public final String getCodeName() {
		return ActionSpecs.getSettingName(getCode());
	}
	public final boolean hasVisibleArgs() {
		boolean found = false;

		// The scan starts at slot 1, so the visibility of slot 0 never counts.
		for (int i = 1; i < getArgCount(); i++) {
			if (isArgVisible(i)) {
				found = true;
				break;
			}
		}

		return found;
	}
	public final long getTimestamp() {
		return timestamp;
	}
	public final int getDisplayIndex() {
		return displayIndex;
	}
	public final List getExtraItems() {
		return extraItems;
	}
	public final ListElement getExtras() {
		return extras;
	}
	public final boolean hasGroupName() {
		return groupName != null;
	}
	public final String getGroupName() {
		return groupName;
	}
}
