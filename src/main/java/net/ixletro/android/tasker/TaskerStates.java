/*
 * Keeps a static catalogue of built-in state definitions and answers lookups about their labels,
 * icons, parameters, options and XML output. The static initializer builds the definitions,
 * indexes them by code in stateById, lists them in stateIds, and files them into per-category
 * lists in idsByGroup, keyed by the category keys of labelResIds. Codes of 1000 and up are plugin
 * conditions: ActionAvailability supplies their names and counts, and they share the single
 * pluginState definition. loadNames must run before any name-based call, because stateNames starts
 * null. updateAvailability fills a set of disabled codes from the device's hardware, SDK level and
 * services, and isEnabled consults that set.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Sensor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TaskerStates
{
	/**
	 * Null until updateAvailability runs; isEnabled reads null as every code enabled.
	 */
	private static Set disabledStates = null;
	/**
	 * Built-in state codes in declaration order until sortStateIds reorders them by display name.
	 */
	private static List stateIds = new ArrayList();
	/**
	 * Category keys in HashMap iteration order until sortStateIds reorders them; positions in this
	 * list are the gv indexes used by getGroupSize and getStateIdAt.
	 */
	private static List orderedIds = new ArrayList();
	private static Map idsByGroup = new HashMap();
	public static final Map labelResIds = new HashMap();
	/**
	 * Holds a drawable for each of the ten category keys in labelResIds; getIconRes unboxes the
	 * lookup, so any other key throws NullPointerException.
	 */
	private static final Map iconResIds = new HashMap();

	public static final int[] pluginIds;
	/**
	 * A single shared definition that getState returns for every code of 1000 or more.
	 */
	private static final TaskMessage pluginState;
	private static final TaskMessage[] states;
	private static Map stateById;
	/**
	 * Display names parallel to states by index; null until loadNames fills it.
	 */
	private static String[] stateNames;

	/**
	 * Builds disabledStates once, or again when force is true; each failed check adds a code. Some
	 * codes have several causes (3 for SDK below 5 or no Bluetooth helper; 7 for no telephony or
	 * SDK below 4), and the set keeps one copy.
	 */
	public static void updateAvailability(Context c, boolean force)
	{
		synchronized(TaskerStates.class)
		{
			if (disabledStates == null || force)
			{
				// A fresh set replaces the old one, so a forced rerun drops codes whose support
				// has since appeared.
				disabledStates = new HashSet();

				int sdk = TaskerUtils.getSdkVersion();
				// Code 5 stays disabled unless some Clock index reports available; with a null
				// PackageManager, clockFound stays false and the SMS check for 147 is skipped.
				boolean clockFound = false;
				PackageManager packageManager = c.getPackageManager();
				if (packageManager != null)
				{
					for (int i = 0; i < Clock.count(); i++)
						if (Clock.isAvailable(packageManager, i))
							clockFound = true;

					if (!TaskerUtils.haveSmsMms(packageManager))
						disabledStates.add(147);
				}
				if (!clockFound)
					disabledStates.add(5);

				if (!TaskerUtils.hasSensor(c, Sensor.TYPE_ACCELEROMETER))
					disabledStates.add(120);

				if (!TaskerUtils.hasSensor(c, Sensor.TYPE_PROXIMITY)) 
					disabledStates.add(125);

				if (!TaskerUtils.hasSensor(c, Sensor.TYPE_LIGHT)) 
					disabledStates.add(103);

				if (!TaskerUtils.hasSensor(c, Sensor.TYPE_PRESSURE)) 
					disabledStates.add(104);

				if (!TaskerUtils.hasSensor(c, Sensor.TYPE_MAGNETIC_FIELD)) 
					disabledStates.add(106);

				if (!(sdk >= 5))
					disabledStates.add(3);

				if (!BluetoothDeviceHelper.isAvailable())
					disabledStates.add(3);

				// no telephony hardware
				if (c.getSystemService(Context.TELEPHONY_SERVICE) == null)
				{
					disabledStates.add(40);
					disabledStates.add(7);
					disabledStates.add(145);
				}

				if (!(sdk >= 4))
					disabledStates.add(7);

				if (c.getSystemService(Context.WIFI_SERVICE) == null)
					disabledStates.add(170);
			}
		}
	}

	/**
	 * bv is autoboxed for the set lookup; before updateAvailability has run, every code counts as
	 * enabled.
	 */
	public static boolean isEnabled(int bv)
	{
		synchronized(TaskerStates.class)
		{
			return disabledStates ==  null || disabledStates.contains(bv) == false;
		}
	}

	/**
	 * Runs at class load: fills the category label and icon maps, defines the built-in states,
	 * then indexes them.
	 */
	static
	{
		// label string ids of the state categories
		labelResIds.put(10, 635);
		labelResIds.put(15, 0);
		labelResIds.put(20, 1430);
		labelResIds.put(30, 1112);
		labelResIds.put(40, 256);
		labelResIds.put(50, 52);
		labelResIds.put(60, 263);
		labelResIds.put(70, 1028);
		labelResIds.put(75, 515);
		labelResIds.put(80, 1249);

		iconResIds.put(10, R.drawable.contextapp);
		iconResIds.put(15, R.drawable.icon_display);
		iconResIds.put(20, R.drawable.icon_hardware_small);
		iconResIds.put(70, R.drawable.zzr_icon_sysmonitor_small);
		iconResIds.put(40, android.R.drawable.stat_sys_phone_call);
		iconResIds.put(60, R.drawable.icon_battery_small);
		iconResIds.put(80, R.drawable.icon_variable);
		iconResIds.put(30, R.drawable.icon_connect);
		iconResIds.put(50, R.drawable.icon_plugin_small);
		iconResIds.put(75, R.drawable.icon_tasker);

		pluginIds = new int[]
		{
			5, 147, 3, 160, 170, 7, 40, 107, 142, 143, 165
		};

		pluginState = new TaskMessage
		(
			1000, -1, 50, null, null, "plugin", 5,
			1333, "", 0, 1,
			1, 454, "", 0, 0,
			1, 1180, "", 0, 0
		);
		// Every state's category must be a key of labelResIds, because the indexing loop adds to
		// idsByGroup.get(state.category), and a missing list would throw NullPointerException.
		states = new TaskMessage[]
		{
			new TaskMessage(100, 675, 30, "android.intent.action.AIRPLANE_MODE", "android.intent.action.AIRPLANE_MODE",
				null),
			new TaskMessage(140, 1534, 60, "android.intent.action.BATTERY_CHANGED", "android.intent.action.BATTERY_CHANGED",
				"battery_level", 0, 1298, "0:100", 0, 1, 0, 549, "0:100", 0, 1),
			new TaskMessage(3, 1722, 30, null, null, "bt_connect", 1, 1180, "btn:1:?", 1, 1, 1, 1523, "bta:1:?", 1, 0),
			new TaskMessage(2, 1240, 30, "android.bluetooth.adapter.action.STATE_CHANGED",
				"android.bluetooth.adapter.action.STATE_CHANGED", "bt_status", 0, 1195, "", 0, 1),
			new TaskMessage(5, 1450, 10, null, null, "calendar_entry", 1, 525, "ctit:1:?", 0, 0, 1, 687, "cloc:1:?", 1, 0, 1,
				941, "t:1:?", 1, 0, 0, 417, "", 0, 0, 1, 1771, "ccal:2:?", 1, 0),
			new TaskMessage(7, 300, 40, null, null, "cells_near", 1, 1089, "t:16", 1, 0, 1, 1216, "t:4:?", 1, 0),
			new TaskMessage(80, 1152, 20, "android.intent.action.DOCK_EVENT", "android.intent.action.DOCK_EVENT", "docked",
				0, 1689, "", 0, 1),
			new TaskMessage(30, 1573, 20, "android.intent.action.HEADSET_PLUG", "android.intent.action.HEADSET_PLUG",
				"headset", 0, 1689, "", 0, 1),
			new TaskMessage(40, 1135, 40, "android.intent.action.PHONE_STATE", "android.intent.action.PHONE_STATE", "call",
				0, 605, "", 0, 1, 1, 724, "p:3:?", 1, 1),
			new TaskMessage(50, 1129, 20, "android.intent.action.CONFIGURATION_CHANGED",
				"android.intent.action.CONFIGURATION_CHANGED", "keyboard_out"),
			new TaskMessage(103, 1076, 70, null, null, "light_level", 0, 1298, "0:100", 0, 1, 0, 549, "0:100", 0, 1),
			new TaskMessage(106, 223, 70, null, null, "magnetic_field", 0, 1553, "", 0, 1, 0, 1298, "0:1000", 0, 1, 0, 549,
				"0:1000", 0, 1),
			new TaskMessage(104, 376, 70, null, null, "pressure", 0, 1298, "0:2000", 0, 1, 0, 549, "0:2000", 0, 1),
			new TaskMessage(105, 459, 20, "android.intent.action.MEDIA_BUTTON", "android.intent.action.MEDIA_BUTTON",
				"media_button", 0, 844, "", 0, 1, 3, 1707, "", 0, 1, 3, 296, "", 0, 1, 3, 1512, "", 0, 1),
			new TaskMessage(107, 540, 40, null, null, "missed_call", 1, 422, "p:3:?", 1, 1),
			new TaskMessage(110, 353, 30, "android.net.conn.CONNECTIVITY_CHANGE", "android.net.conn.CONNECTIVITY_CHANGE",
				"mobile_connect", 3, 438, "", 0, 0, 3, 1392, "", 0, 0, 3, 1568, "", 0, 0, 3, 843, "", 0, 0),
			new TaskMessage(122, 1155, 15, null, null, "display_orientation", 0, 865, "", 0, 1),
			new TaskMessage(123, 88, 15, null, null, "display_state", 0, 865, "", 0, 1),
			new TaskMessage(142, 1201, 75, null, null, "profile_active", 1, 1180, "prof:1", 0, 1),
			new TaskMessage(143, 433, 75, null, null, "task_running", 1, 1180, "m:1", 0, 1),
			new TaskMessage(120, 554, 70, null, null, "orientation", 0, 865, "", 0, 1),
			new TaskMessage(125, 289, 70, null, null, "proximity"),
			new TaskMessage(10, 1511, 60, "android.intent.action.BATTERY_CHANGED", "android.intent.action.BATTERY_CHANGED",
				"power", 0, 1598, "", 0, 1),
			new TaskMessage(145, 1350, 40, null, null, "signal_strength", 0, 1298, "0:8", 0, 1, 0, 549, "0:8", 0, 1),
			new TaskMessage(147, 416, 10, null, null, "unread_ms", 0, 1689, "", 0, 1, 1, 19, "sms:2:?", 1, 1, 1, 57, "t:2:?",
				0, 0),
			new TaskMessage(150, 1113, 20, "android.intent.action.UMS_CONNECTED", "android.intent.action.UMS_DISCONNECTED",
				null),
			new TaskMessage(165, 1768, 80, null, null, "variable_value", 1, 1180, "var:1", 0, 1, 0, 1461, "", 0, 1, 1, 807,
				"t:3", 0, 1),
			new TaskMessage(160, 1116, 30, "android.net.conn.CONNECTIVITY_CHANGE", "android.net.conn.CONNECTIVITY_CHANGE",
				"wifi_connect", 1, 302, "ssid:1:?", 1, 0, 1, 1436, "mac:1:?", 1, 0, 1, 290, "t:1:?", 1, 0),
			new TaskMessage(170, 1034, 30, null, null, "wifi_near", 1, 302, "ssid:1:?", 1, 0, 1, 1436, "mac:1:?", 1, 0, 1,
				1422, "let:1:?", 0, 0, 0, 1009, "0:9", 0, 0, 0, 574, "0:14:?", 0, 0, 3, 1289, "", 0, 0)
		};

		stateById = new HashMap();

		// Creates one empty list per category; orderedIds keeps the HashMap's order until
		// sortStateIds sorts it.
		for (Integer id : (Set<Integer>) labelResIds.keySet())
		{
			orderedIds.add(id);
			idsByGroup.put(id, new ArrayList());
		}

		// Indexes each definition by code. Codes must be unique: a duplicate would overwrite its
		// stateById entry but appear twice in stateIds and in its group list.
		for (int i=0; i<states.length; i++)
		{
			TaskMessage state = states[i];
			stateIds.add(Integer.valueOf(state.code));
			stateById.put(state.code, state);
			((List)idsByGroup.get(state.category)).add(Integer.valueOf(state.code));
		}
		// Names need a Context, so loadNames fills them later.
		stateNames = null;
	}

	/**
	 * TaskSorter reorders the category keys with their labels. The state sort compares names
	 * through StateNameComparator, so loadNames must come first. The per-category lists in
	 * idsByGroup keep declaration order.
	 */
	public static void sortStateIds(Context c)
	{
		TaskSorter.sortItems(c, 85, 90, orderedIds, labelResIds);

		// sort the states by name
		Collections.sort(stateIds, new StateNameComparator());
	}

	/**
	 * Counts categories, not states.
	 */
	public static int count()
	{
		return orderedIds.size();
	}

	// ids from 1000 up all share the plugin state
	public static final TaskMessage getState(int which)
	{
		// A code below 1000 with no definition yields null, and the callers that dereference it
		// then throw.
		return which < 1000 ? (TaskMessage)stateById.get(Integer.valueOf(which)) : pluginState;
	}

	/**
	 * Covers only built-in codes; plugin codes of 1000 and up return false.
	 */
	public static final boolean hasState(int id)
	{
		return stateById.containsKey(id);
	}

	// category 50 holds the conditions
	public static final int getGroupSize(int gv)
	{
		// gv is a position in orderedIds, so it maps to a different category after sortStateIds.
		// No built-in state uses category 50, so its size comes from the plugin condition count
		// instead of its empty list.
		int topId = (Integer)orderedIds.get(gv);
		return topId == 50 ? ActionAvailability.getPluginCount(ActionCategory.Condition) :
			((List)idsByGroup.get(Integer.valueOf(topId))).size();
	}

	public static final int getOrderedId(int index)
	{
		return (Integer)orderedIds.get(index);
	}

	public static final int getStateIdAt(int gv, int which)
	{
		int topId = (Integer)orderedIds.get(gv);
		// Same dispatch as getGroupSize: for category 50, which indexes the plugin conditions;
		// otherwise it indexes the category's list in declaration order.
		return topId == 50 ? ActionAvailability.getCode(ActionCategory.Condition, which) :
			((Integer)((List)idsByGroup.get(Integer.valueOf(topId))).get(which)).intValue();
	}

	public static final int getIconRes(int taskerState)
	{
		return (Integer)iconResIds.get(taskerState);
	}

	public static final boolean isCondition(int code)
	{
		// Built-in codes are all below 1000, so this separates plugin conditions from built-in
		// states.
		return code >= 1000;
	}

	public static final String getStateLabel(int id)
	{
		// Reads stateById directly, so plugin codes, which are absent there, hit a null
		// definition.
		return ((TaskMessage)stateById.get(id)).getLabel();
	}

	public static final String getStateLabel(Resources r, int id)
	{
		// Despite the shared name, this overload takes a category key, not a state code, and
		// resolves that category's label string.
		return ResourceUtils.getString(r, ((Integer)labelResIds.get(Integer.valueOf(id))).intValue());
	}

	public static final String getStateName(int stateId)
	{
		// Linear search through states for the matching index into stateNames; an unknown built-in
		// code returns null. Needs loadNames first.
		if (stateId < 1000)
		{
			for (int i=0; i<states.length; i++)
				if (states[i].code == stateId)
					return stateNames[i];
			return null;
		} else
			return ActionAvailability.getName(ActionCategory.Condition, stateId);
	}

	public static final String getStateSummary(int id)
	{
		return getState(id).getSettingName();
	}

	public static final int getParamCount(int id)
	{
		return getState(id).getArgCount();
	}

	public static final String getParamLabel(Resources r, int aid, int which)
	{
		return ResourceUtils.getString(r, getState(aid).getArgNameId(which));
	}

	public static final String getParamDefault(int id, int which)
	{
		return ValueUtil.getKey(getState(id).getArgSpec(which));
	}


	public static final int getParamTypeCode(int aid, int aidx)
	{
		return getState(aid).getArgKind(aidx);
	}

	public static final int getParamKind(int aid, int aidx)
	{
		// Returns the spec's maximum through ValueUtil.getMax. Like getParamMin, it bypasses
		// getState, so plugin codes are not served.
		return ValueUtil.getMax(((TaskMessage)stateById.get(aid)).getArgSpec(aidx));
	}

	public static final Visibility getParamInfo(int taskerState, int idx)
	{
		return getState(taskerState).getArgVisibility(idx);
	}


	public static final boolean isParamPlain(int id, int param)
	{
		// A parameter is plain when its spec maximum is at most 1000, and always for state 104 and
		// for parameters 1 and 2 of state 106, whatever their maximum.
		return getParamKind(id, param) <= 1000 ||
			id == 104 ||
			(id == 106 && (param == 1 || param == 2));
	}

	public static final boolean isParamOptional(int id, int param)
	{
		return ValueUtil.isOptional(getState(id).getArgSpec(param));
	}

	public static final boolean isParamRequired(int id, int param)
	{
		return ValueUtil.isRequired(getState(id).getArgSpec(param));
	}

	public static final String[] getOptionNames(Resources r, int id, int param)
	{
		// -1 marks no array, because 0 is a real array id (used for state 5).
		int resId = -1;
		String[] stuff = null;
		switch (id)
		{
		// Explicit string-id lists win over resId. States 123 and 2 share one two-string list,
		// state 106 offers options only for param 0, and unlisted codes return null.
		case 40:	stuff = ResourceUtils.getStrings(r, new int[] { 960, 1603, 1367 }); break;
		case 80:	resId = 50; break;
		case 122:	resId = 11; break;
		case 123:
		case 2:		stuff = ResourceUtils.getStrings(r, new int[] { 1001, 278 }); break;
		case 106:
			if (param == 0)
				stuff = ResourceUtils.getStrings(r, new int[] { 442 });
			break;
		case 10:	resId = 21; break;
		case 120:	resId = 92; break;
		case 30:	resId = 32; break;
		case 5:		resId = 0; break;
		case 165:	resId = 81; break;
		case 105:	resId = 77; break;
		case 147:	resId = 39; break;
		}
		if (stuff == null && resId != -1)
			stuff = ResourceUtils.getStringArray(r, resId);
		return stuff;
	}

	public static final String getDetail(int id)
	{
		return ((TaskMessage)stateById.get(id)).getDescription();
	}

	public static final int getParamMin(int id, int param)
	{
		return ValueUtil.getMin(((TaskMessage)stateById.get(id)).getArgSpec(param));
	}

	public static final int getValueCode(int stateId, int param)
	{
		return ValueUtil.getValueCode(getState(stateId).getArgSpec(param));
	}


	public static final String getParamValueText(Resources r, int aid, int param, int val)
	{
		// Only param 2 of state 106, at exactly its spec maximum, shows a word; every other value
		// prints as a number. Example: with a maximum of 1000, val 1000 gives string 1367 and val
		// 999 gives "999".
		int kind = TaskerStates.getParamKind(aid, param);
		if (aid == 106 && param == 2 && val == kind)
			return ResourceUtils.getString(r, 1367);
		return Integer.toString(val);
	}

	public static final int findStateId(String name)
	{
		// Reverses getStateName for built-in states. A null name, a name not found or a plugin
		// name returns -1; otherwise the matched index into stateNames picks the code from states.
		int stateId = -1;
		if (name != null)
		{
			int idx = TaskerUtils.indexOfString(name, stateNames);
			if (idx != -1)
				stateId = states[idx].code;
		}
		return stateId;
	}
	
	public static void loadNames(Context c)
	{
		// Fills stateNames parallel to states; a rerun replaces the whole array.
		stateNames = new String[states.length];
		for (int i=0; i<states.length; i++)
			stateNames[i] = ResourceUtils.getString(c, states[i].getNameId());
	}

	public static final List getSortedNames()
	{
		List posns = new ArrayList();
		// arrayCount keeps states in step with stateNames. No built-in state has category 90, so
		// every name is kept.
		int arrayCount = 0;
		for (String aname : stateNames)
		{
			if (states[arrayCount].category != 90)
				posns.add(aname);
			arrayCount++;
		}
		// Natural String order is case-sensitive, unlike the case-insensitive StateNameComparator.
		Collections.sort(posns);
		return posns;
	}

	public static void addStateItems(Context c, Editor e, boolean isLocallyRestricted, List ll)
	{
		// stateNames and states are passed as parallel arrays, so loadNames must have run.
		ActionBase.addFeatureItems(c, e, ContextCategory.FeatureState, stateNames, "sh", states, isLocallyRestricted, ll);
	}

	// xml out---------------------------------------------------------------------------------

	public static void appendConditionsXml(StringBuilder sb)
	{
		// Writes one self-closing state tag per built-in code in stateIds order, then one per
		// plugin condition. Only plugin codes get a name; built-in codes pass null.
		List allstates = new ArrayList();
		allstates.addAll(stateIds);

		for (int i = 0; i < ActionAvailability.getPluginCount(ActionCategory.Condition); i++)
			allstates.add(Integer.valueOf(ActionAvailability.getCode(ActionCategory.Condition, i)));

		for (Object state_iter : allstates)
		{
			int code = ((Integer)state_iter).intValue();
			String name = isCondition(code) ? getStateName(code) : null;
			EventSpecs.appendEventStartTag(sb, "state", code, name);
 			sb.append("/>\n");
		}
	}

	public static void appendStatesXml(Resources r, boolean web, StringBuilder sb)
	{
		// Uses stateIds order. A state with parameters gets an opening tag, one arg element each
		// and a closing </state>; a state without parameters gets a self-closing tag.
		for (Object state_iter : stateIds)
		{
			int code = ((Integer)state_iter).intValue(),
				nargs = getParamCount(code);

			String name = getStateName(code);
			EventSpecs.appendEventHeaderXml(sb, "state", code, name, nargs, null);
			if (nargs > 0)
			{
				sb.append(">");
				for (int a=0; a<nargs; a++)
				{
					int sidx = code;
					int pno = a;
					int ptype = getParamTypeCode(sidx, pno);
					String xmlType = ValueUtil.getTypeName(ptype);
					String optType = null;
					String[] optNames = null;
					
					// Type code 0 becomes "option" when option names exist, otherwise
					// "valueOrVariable"; other type codes reuse their XML type name.
					if (ptype == 0)
					{
						optNames = getOptionNames(r, sidx, pno);
						if (optNames != null)
							optType = "option";
						else
							optType = "valueOrVariable";
					} else
						optType = xmlType;

					// Only type codes 0 and 1 can be optional, and only when the spec isn't
					// required. Example: a type-0 parameter whose isParamRequired is false is
					// written as optional.
					boolean optional = getParamTypeCode(sidx, pno) == 0 && !isParamRequired(sidx, pno) ||
						getParamTypeCode(sidx, pno) == 1 && !isParamRequired(sidx, pno);

					EventSpecs.appendArgXml(sb, pno, getParamLabel(r, code, pno), xmlType, optType, optNames, optional, getParamInfo(sidx, pno));
				}
				sb.append("\n</state>\n");
			} else
				sb.append("/>\n");
		}
	}
}
