/*
 * Holds the table of built-in task actions and answers the app's questions about an action code:
 * its group, name, argument specs, option value lists, built-in dialog scene and whether the
 * device can run it. The static initializer indexes the specs array into a code-to-position map
 * and three per-group code lists. loadNames must then fill actionNames from resources, and
 * initGroups orders the groups and sorts each group's list, before name lookups or group positions
 * mean anything stable. refreshAvailability builds the shared unavailableActions set from SDK,
 * device and package probes, and checkAvailability adds the slow probes later. Codes of 1000 and
 * above are plugins, answered by ActionAvailability and defaultSpec instead of the table.
 */
package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.android.internal.telephony.ITelephony;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All members are static and no instance is created here; callers work only through the class
 * methods and the public arrays.
 */
public final class ActionSpecs
{
	public static String[] colourOptions = new String[]{"bw", "eblue", "egreen", "ered", "grey", "alpha"};
	/**
	 * Read only through getGridCode, which indexes it directly, so valid indexes are 0 to 3 and
	 * anything else throws ArrayIndexOutOfBoundsException.
	 */
	private final static int[] gridCodes = new int[] { 1, 2, 0, 8 };
	public final static String[] rebootModes = new String[] { "normal", "recovery", "bootloader", "shutdown" };
	public final static String[] componentTypes = new String[] { "receiver", "activity", "service" };
	public final static String[] mediaCommands = new String[] { "next", "pause", "previous", "toggle", "stop" };
	public final static String[] streamNames = new String[] { "call", "system", "ringer", "media", "alarm", "notification" };
	public final static String[] keyNames = new String[] { "back", "call", "camera", "endcall", "menu", "volup", "voldown", "search" };
	public final static String[] dpadDirections = new String[] { "up", "down", "left", "right", "press" };
	/**
	 * getOptionValues returns this array unchanged as the choice list for code 191 option 1.
	 */
	public final static String[] rotationAngles = new String[] { "45", "90", "135", "180" };
	public static String[] whiteBalanceModes = new String[] 
		{"auto", "cloudy-daylight", "daylight", "fluorescent", "incandescent", "shade", "twilight", "warm-fluorescent"};
	/**
	 * Eight resource ids, one per entry of whiteBalanceModes above; getOptionValues resolves them
	 * into the labels shown for code 101 option 7.
	 */
	public static int[] whiteBalanceLabelIds = new int[]
		{692, 1227, 1349, 1397, 660, 44, 1611, 730};
	public static String[] flashModes = new String[] {"auto", "off", "on", "red-eye", "torch"};

	/**
	 * Five resource ids, one per entry of flashModes; getOptionValues resolves them for code 101
	 * option 8.
	 */
	public static int[] flashLabelIds = new int[] {692, 1001, 278, 1094, 864};
	
	public static String[] sceneModes = new String[] { "auto", "action", "barcode", "beach", "candlelight", "fireworks", "landscape", "night", "night-portrait", "party", 
			"portrait", "snow", "sports", "steadyphoto", "sunset", "theatre" };
	/**
	 * Sixteen resource ids, one per entry of sceneModes; getOptionValues resolves them for code
	 * 101 option 6.
	 */
	public static int[] sceneModeLabelIds = new int[] {692, 1117, 1635, 1532, 1075, 1571, 1121, 737,
			617, 532, 1530, 1185, 363, 1625, 848, 1102};

	public static String[] conversionFunctions = new String[]
	{
		"byteToKbyte", "byteToMbyte", "byteToGbyte", "datetimeToSec", "secToDatetime",
		"secToDatetimeM", "secToDatetimeL", "htmlToText", "celsToFahr", "fahrToCels",
		"centToInch", "inchToCent", "metreToFeet", "feetToMetre", "kgToPound", "poundToKg", 
		"kmToMile", "mileToKm", "urlDecode", "urlEncode", "binToDec", "decToBin", "hexToDec", "decToHex", 
		"base64encode", "base64decode", "toMd5", "toSha1", "toLowerCase", "toUpperCase", "toUpperCaseFirst"
	};

	/**
	 * Read only through getColour by direct index, so valid indexes are 0 to 8; nothing in this
	 * class links it to colourOptions.
	 */
	private final static int[] colourValues = new int[] { 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00, 0xff00ffff, 0xffff00ff, 0xffffa500, 0xffff69b4, 0xffffffff };
	/**
	 * The only codes isSensitive reports as true, looked up with TaskerUtils.indexOfInt.
	 */
	private final static int[] fixedCodes = new int[] { 30, 35, 134 };

	/**
	 * Codes the device cannot run. It stays null until refreshAvailability first runs; while null,
	 * isAvailable answers true for every code and checkAvailability does nothing.
	 * appendAvailableXml and checkPackages use it without a null check, so they need a refresh
	 * first.
	 */
	private static Set unavailableActions = null;

	/**
	 * Returned by getSpec for every code of 1000 or more, so all plugin actions share this one
	 * argument layout instead of having table entries.
	 */
	private static final TaskerNotice defaultSpec = new TaskerNotice
		(1000, -1, 100, 4, "plugin", 5, 1333, "", 0, 1, 1, 454, "", 0, 0, 1, 1180, "", 0, 0);

	/**
	 * Each entry's category must be a key of groupStringIds, because the static initializer
	 * appends the entry's code to that group's list and would throw NullPointerException for an
	 * unknown group. Array order fixes specIndexes and the parallel actionNames array. A repeated
	 * code would leave specIndexes pointing at the later entry while allActionCodes lists the code
	 * twice.
	 */
	private static final TaskerNotice[] specs = new TaskerNotice[]
	{
		new TaskerNotice(411, 995, 140, 0, "deprecated", 1, 995, "s:4", 0, 0),
		new TaskerNotice(594, 995, 140, 0, "deprecated"), new TaskerNotice(876, 995, 140, 0, "deprecated"),
		new TaskerNotice(500, 995, 140, 0, "deprecated"), new TaskerNotice(510, 995, 140, 0, "deprecated"),
		new TaskerNotice(520, 995, 140, 0, "deprecated"), new TaskerNotice(777, 995, 140, 0, "deprecated"),
		new TaskerNotice(540, 995, 140, 0, "deprecated"), new TaskerNotice(530, 995, 140, 0, "deprecated"),
		new TaskerNotice(696, 995, 140, 0, "deprecated"), new TaskerNotice(557, 995, 140, 0, "deprecated"),
		new TaskerNotice(548, 1084, 10, 0, "flash", 1, 1729, "s:4", 0, 1, 3, 427, "", 0, 0),
		new TaskerNotice(523, 957, 10, 0, "notification", 1, 525, "w:1", 0, 1, 1, 1729, "s:3:?", 0, 0, 4, 351, "", 0, 0, 0,
			724, "0:99", 0, 0, 3, 859, "", 0, 0, 0, 377, "1:4:3", 0, 0),
		new TaskerNotice(525, 780, 10, 0, "notification_led", 1, 525, "w:1", 0, 1, 1, 1729, "s:3:?", 0, 0, 4, 351, "", 0, 0, 0,
			724, "0:99", 0, 0, 0, 1389, "", 0, 0, 0, 1749, "1:1000:500", 0, 0, 0, 377, "1:4:3", 0, 0),
		new TaskerNotice(538, 1558, 10, 0, "notification_sound", 1, 525, "w:1", 0, 1, 1, 1729, "s:3:?", 0, 0, 4, 351, "", 0, 0,
			0, 724, "0:99", 0, 0, 1, 1290, "f:2:?", 0, 0, 0, 377, "1:4:3", 0, 0),
		new TaskerNotice(536, 379, 10, 0, "notification_vibrate", 1, 525, "w:1", 0, 1, 1, 1729, "s:3:?", 0, 0, 4, 351, "", 0,
			0, 0, 724, "0:99", 0, 0, 1, 923, "v:4:?", 0, 0, 0, 377, "1:4:3", 0, 0),
		new TaskerNotice(551, 551, 10, 0, "menu", 1, 525, "w:1:?", 0, 1, 1, 1305, "b:2:?", 0, 0, 1, 970, "sname", 0, 0, 0, 772,
			"1:600:30", 0, 0, 3, 1735, "true", 0, 0),
		new TaskerNotice(779, 84, 10, 0, "cancel_notification", 1, 525, "w:1:?", 0, 1, 3, 23, "", 0, 0),
		new TaskerNotice(550, 1273, 10, 0, "popup", 1, 525, "w:1:?", 0, 1, 1, 1729, "s:5", 0, 1, 1, 1305, "b:2:?", 0, 0, 1,
			970, "sname", 0, 0, 0, 772, "1:600:5", 0, 0, 3, 1735, "true", 0, 0),
		new TaskerNotice(941, 1459, 10, 0, "html_popup", 1, 1507, "s:12", 0, 1, 1, 970, "sname", 0, 0, 0, 772, "1:600:5", 0, 0,
			3, 1735, "true", 0, 0),
		new TaskerNotice(552, 5, 10, 0, "popup_task_icons", 1, 1729, "w:5:?", 0, 1, 0, 1136, "", 0, 0, 1, 1691, "m:1:?", 0, 1,
			1, 1691, "m:1:?", 0, 1, 1, 1691, "m:1:?", 0, 1, 1, 1305, "b:2:?", 0, 0, 1, 970, "sname", 0, 0, 0, 772,
			"1:600:10", 0, 0, 3, 1735, "true", 0, 0),
		new TaskerNotice(999, 1519, 10, 0, "set_light", 1, 67, "light:1", 0, 1, 0, 549, "0:255", 0, 1),
		new TaskerNotice(511, 864, 10, 1, "torch", 3, 67, "", 0, 1),
		new TaskerNotice(61, 996, 10, 0, "vibrate", 0, 1041, "1:1000:200", 0, 1),
		new TaskerNotice(62, 330, 10, 0, "vibrate_pattern", 1, 923, "v:2", 0, 0),
		new TaskerNotice(566, 242, 15, 0, "set_alarm", 0, 797, "0:23", 0, 1, 0, 1470, "0:59", 0, 1, 1, 897, "t:1:?", 0, 0, 3,
			340, "", 0, 0),
		new TaskerNotice(567, 367, 15, 4, "calendar_insert", 1, 565, "t:1:?", 0, 0, 1, 1771, "ccal:1", 1, 0, 1, 525, "ctit:1",
			1, 0, 1, 941, "t:3:?", 0, 0, 1, 687, "cloc:1:?", 1, 0, 3, 417, "", 0, 0, 3, 1580, "", 0, 0),
		new TaskerNotice(25, 185, 15, 0, "go_home", 0, 938, "0:20", 0, 0),
		new TaskerNotice(18, 7, 15, 4, "kill_app", 2, 736, "", 0, 1, 3, 1015, "", 0, 1),
		new TaskerNotice(20, 1577, 15, 4, "load_app", 2, 736, "", 0, 1, 1, 1053, "t:5:?", 0, 1, 3, 192, "", 0, 0),
		new TaskerNotice(22, 1253, 15, 0, "load_last_app"),
		new TaskerNotice(119, 1286, 15, 4, "open_map", 0, 1136, "", 0, 1, 1, 1523, "t:2:?", 0, 1, 1, 942, "latlong:2:?", 0, 0,
			0, 530, "1:23", 0, 0, 1, 936, "w:1:?", 0, 0),
		new TaskerNotice(303, 909, 20, 1, "alarm_volume", 0, 1226, "0:255", 0, 1, 3, 595, "", 0, 0, 3, 96, "", 0, 0),
		new TaskerNotice(311, 435, 20, 1, "bt_voice_volume", 0, 1226, "0:255", 0, 1, 3, 595, "", 0, 0, 3, 96, "", 0, 0),
		new TaskerNotice(309, 764, 20, 1, "dtmf_volume", 0, 1226, "0:255", 0, 1, 3, 595, "", 0, 0, 3, 96, "", 0, 0),
		new TaskerNotice(177, 879, 20, 2, "haptic_feedback", 3, 67, "", 0, 1),
		new TaskerNotice(306, 1433, 20, 1, "call_volume", 0, 1226, "0:255", 0, 1, 3, 595, "", 0, 0, 3, 96, "", 0, 0),
		new TaskerNotice(307, 1309, 20, 1, "music_volume", 0, 1226, "0:255", 0, 1, 3, 595, "", 0, 0, 3, 96, "", 0, 0),
		new TaskerNotice(301, 560, 20, 1, "mic_mute", 3, 67, "", 0, 1),
		new TaskerNotice(259, 76, 20, 2, "notification_pulse", 3, 67, "", 0, 1),
		new TaskerNotice(305, 312, 20, 1, "notification_volume", 0, 1226, "0:255", 0, 1, 3, 595, "", 0, 0, 3, 96, "", 0, 0),
		new TaskerNotice(258, 1602, 20, 1, "system_notification_vibrate", 3, 67, "", 0, 1),
		new TaskerNotice(304, 561, 20, 1, "ringer_volume", 0, 1226, "0:255", 0, 1, 3, 595, "", 0, 0, 3, 96, "", 0, 0),
		new TaskerNotice(256, 114, 20, 1, "ringer_vibrate", 3, 67, "", 0, 1),
		new TaskerNotice(308, 511, 20, 1, "system_volume", 0, 1226, "0:255", 0, 1, 3, 595, "", 0, 0, 3, 96, "", 0, 0),
		new TaskerNotice(310, 983, 20, 1, "silent_mode", 0, 1136, "", 0, 1),
		new TaskerNotice(136, 699, 20, 2, "sound_effects", 3, 67, "", 0, 1),
		new TaskerNotice(254, 1304, 20, 1, "speakerphone", 3, 67, "", 0, 1), new TaskerNotice(200, 1348, 30, 0, null),
		new TaskerNotice(236, 32, 30, 0, null), new TaskerNotice(199, 1265, 30, 0, null), new TaskerNotice(201, 395, 30, 0, null),
		new TaskerNotice(202, 793, 30, 0, null), new TaskerNotice(216, 1662, 30, 0, null), new TaskerNotice(251, 1176, 30, 0, null),
		new TaskerNotice(226, 448, 30, 0, null), new TaskerNotice(218, 527, 30, 0, null), new TaskerNotice(203, 744, 30, 0, null),
		new TaskerNotice(198, 1303, 30, 0, null), new TaskerNotice(234, 1649, 30, 0, null), new TaskerNotice(222, 999, 30, 0, null),
		new TaskerNotice(210, 102, 30, 0, null), new TaskerNotice(204, 586, 30, 0, null), new TaskerNotice(224, 288, 30, 0, null),
		new TaskerNotice(208, 1281, 30, 0, null), new TaskerNotice(227, 753, 30, 0, null), new TaskerNotice(228, 733, 30, 0, null),
		new TaskerNotice(257, 360, 30, 0, null), new TaskerNotice(238, 1694, 30, 0, null), new TaskerNotice(229, 1590, 30, 0, null),
		new TaskerNotice(230, 294, 30, 0, null), new TaskerNotice(220, 443, 30, 0, null), new TaskerNotice(231, 1154, 30, 0, null),
		new TaskerNotice(232, 978, 30, 0, null), new TaskerNotice(211, 1752, 30, 0, null), new TaskerNotice(206, 101, 30, 0, null),
		new TaskerNotice(212, 1005, 30, 0, null), new TaskerNotice(214, 1727, 30, 0, null),
		new TaskerNotice(808, 1173, 40, 2, "screen_brightness_auto", 3, 67, "", 0, 1),
		new TaskerNotice(150, 998, 40, 1, "keyguard", 3, 67, "", 0, 1),
		new TaskerNotice(151, 570, 40, 1, "keyguard_pattern", 3, 67, "", 0, 1, 3, 779, "", 0, 0, 3, 1658, "", 0, 0),
		new TaskerNotice(15, 1425, 40, 0, "lock", 1, 525, "w:1:?", 0, 1, 1, 1507, "c:1", 0, 0, 3, 563, "", 0, 0, 3, 404, "", 0,
			0, 3, 1634, "", 0, 0, 1, 1305, "b:2:?", 0, 0, 1, 970, "sname", 0, 0), new TaskerNotice(16, 1215, 40, 0, "system_lock"),
		new TaskerNotice(810, 1038, 40, 2, "screen_brightness", 0, 1226, "0:255:128", 0, 1, 3, 758, "", 0, 0, 3, 1546, "", 0,
			0, 3, 424, "true", 0, 0),
		new TaskerNotice(812, 103, 40, 2, "screen_timeout", 0, 1218, "0:59", 0, 1, 0, 82, "0:59", 0, 1, 0, 797, "0:23", 0, 1),
		new TaskerNotice(822, 520, 40, 2, "accelerometer", 3, 67, "", 0, 1),
		new TaskerNotice(109, 855, 40, 1, "set_wallpaper", 1, 822, "b:2:?", 0, 1),
		new TaskerNotice(512, 1232, 40, 0, "status_bar", 0, 67, "", 0, 1),
		new TaskerNotice(820, 120, 40, 2, "stay_on", 0, 1136, "", 0, 1), new TaskerNotice(806, 767, 40, 0, "poke_display"),
		new TaskerNotice(988, 248, 40, 1, "car_mode", 3, 67, "", 0, 1, 3, 185, "", 0, 0),
		new TaskerNotice(989, 1130, 40, 1, "night_mode", 0, 1136, "", 0, 1),
		new TaskerNotice(900, 131, 50, 0, "browse_files", 1, 369, "d:2:?", 0, 1, 1, 835, "t:1:?", 0, 1, 3, 319, "", 0, 1),
		new TaskerNotice(412, 268, 50, 4, "list_files", 1, 369, "d:2", 0, 1, 1, 835, "t:1:?", 0, 0, 3, 319, "", 0, 0, 1, 1610,
			"uvar:1", 0, 1),
		new TaskerNotice(409, 1338, 50, 4, "make_dir", 1, 369, "d:2", 0, 1, 3, 93, "", 0, 0, 3, 1015, "", 0, 0),
		new TaskerNotice(408, 874, 50, 4, "delete_dir", 1, 369, "d:2", 0, 1, 3, 9, "", 0, 0, 3, 1015, "", 0, 0),
		new TaskerNotice(405, 1497, 50, 4, "copy_dir", 1, 1298, "f:2", 0, 1, 1, 549, "d:2", 0, 1, 3, 1015, "", 0, 0),
		new TaskerNotice(404, 1308, 50, 4, "copy_file", 1, 1298, "f:2", 0, 1, 1, 549, "d:2", 0, 1, 3, 1015, "", 0, 0),
		new TaskerNotice(406, 216, 50, 4, "delete_file", 1, 723, "f:2", 0, 1, 0, 787, "0:10:0", 0, 0, 3, 1015, "", 0, 0),
		new TaskerNotice(400, 1324, 50, 4, "move_file", 1, 1298, "f:2", 0, 1, 1, 549, "d:2", 0, 1, 3, 1015, "", 0, 0),
		new TaskerNotice(102, 728, 50, 4, "view_file", 1, 723, "f:2", 0, 1, 1, 145, "mime:1:?", 0, 1),
		new TaskerNotice(417, 389, 50, 4, "read_file", 1, 723, "f:2", 0, 1, 1, 1086, "uvar:1", 0, 1),
		new TaskerNotice(415, 80, 50, 4, "read_file_part", 1, 723, "f:2", 0, 1, 1, 514, "var:1:?", 0, 1, 1, 1086, "uvar:1", 0,
			1),
		new TaskerNotice(416, 318, 50, 4, "read_file_part", 1, 723, "f:2", 0, 1, 1, 661, "var:1:?", 0, 1, 1, 1086, "uvar:1", 0,
			1),
		new TaskerNotice(410, 1383, 50, 4, "write_file", 1, 723, "f:2", 0, 1, 1, 1729, "t:5", 0, 0, 3, 1668, "", 0, 1, 3, 1263,
			"true", 0, 0), new TaskerNotice(422, 625, 50, 4, "unzip_file", 1, 723, "f:2", 0, 1, 3, 201, "", 0, 1),
		new TaskerNotice(420, 387, 50, 4, "zip_file", 1, 723, "f:2", 0, 1, 3, 1437, "", 0, 1, 0, 1226, "1:9:8", 0, 1),
		new TaskerNotice(434, 1110, 45, 4, "encrypt_file", 1, 723, "f:2", 1, 1, 1, 220, "k:1:?", 1, 1, 3, 1758, "", 0, 0, 3,
			823, "", 0, 0),
		new TaskerNotice(435, 1545, 45, 4, "decrypt_file", 1, 723, "f:2", 1, 1, 1, 220, "k:1:?", 1, 1, 3, 1088, "", 0, 1),
		new TaskerNotice(428, 991, 45, 4, "encrypt_file", 1, 369, "d:2", 1, 1, 1, 220, "k:1:?", 1, 1, 3, 1758, "", 0, 0, 3,
			823, "", 0, 0),
		new TaskerNotice(429, 510, 45, 4, "decrypt_file", 1, 369, "d:2", 1, 1, 1, 220, "k:1:?", 1, 1, 3, 1088, "", 0, 1),
		new TaskerNotice(436, 814, 45, 4, "enter_passphrase", 1, 525, "t:3:?", 0, 0, 1, 220, "k:1:?", 1, 1, 3, 340, "", 0, 1,
			1, 1305, "b:2:?", 0, 0, 1, 970, "sname", 0, 0, 0, 772, "1:600:120", 0, 0, 3, 1735, "true", 0, 0),
		new TaskerNotice(423, 926, 45, 0, "set_passphrase", 1, 1180, "k:1:?", 1, 1, 1, 220, "pp:1", 1, 0),
		new TaskerNotice(437, 167, 45, 0, "clear_passphrase", 1, 1180, "k:1:?", 1, 1),
		new TaskerNotice(513, 1762, 55, 0, "close_system_dialogs"), new TaskerNotice(703, 967, 55, 4, "button", 0, 844, "", 0, 1),
		new TaskerNotice(701, 1033, 55, 4, "dpad", 0, 844, "", 0, 1, 0, 747, "1:10", 0, 1),
		new TaskerNotice(702, 1616, 55, 4, "type", 1, 1729, "t:2", 0, 1, 0, 747, "1:10", 0, 1),
		new TaskerNotice(903, 1641, 55, 0, "get_voice", 1, 525, "w:1:?", 0, 1, 0, 1372, "", 0, 0, 0, 1645, "1:50", 0, 0, 0,
			772, "3:40:30", 0, 1), new TaskerNotice(804, 1178, 55, 0, "input_method_select"), new TaskerNotice(987, 628, 55, 0, null),
		new TaskerNotice(904, 272, 55, 0, "voice_command"),
		new TaskerNotice(443, 1469, 65, 0, "android_media_control", 0, 287, "", 0, 1, 3, 3, "true", 0, 1),
		new TaskerNotice(189, 828, 52, 0, "crop_image", 0, 1222, "0:100:0", 0, 0, 0, 1406, "0:100:0", 0, 0, 0, 1378, "0:100:0",
			0, 0, 0, 461, "0:100:0", 0, 0), new TaskerNotice(190, 582, 52, 0, "flip_image", 0, 1484, "", 0, 1),
		new TaskerNotice(193, 770, 52, 0, "resize_image", 0, 24, "", 0, 1, 0, 206, "", 0, 1),
		new TaskerNotice(188, 872, 52, 0, "load_image", 4, 1598, "", 0, 1),
		new TaskerNotice(185, 1763, 52, 0, "filter_image", 0, 1136, "", 0, 1, 0, 807, "1:255:200", 0, 1),
		new TaskerNotice(187, 33, 52, 0, "save_image", 1, 723, "f:2", 0, 1, 0, 1346, "1:100:85", 0, 0, 3, 616, "true", 0, 0),
		new TaskerNotice(191, 1508, 52, 0, "rotate_image", 0, 1484, "", 0, 1, 0, 594, "", 0, 1),
		new TaskerNotice(490, 161, 65, 0, "grab_media_button", 0, 1657, "", 0, 1),
		new TaskerNotice(445, 40, 65, 4, "music_play", 1, 723, "f:2", 0, 1, 0, 111, "0:300", 0, 1, 3, 1388, "", 0, 1, 0, 698,
			"0:0:3", 0, 0),
		new TaskerNotice(447, 1516, 65, 4, "music_play_dir", 1, 369, "d:2", 0, 1, 3, 1247, "", 0, 1, 3, 334, "", 0, 1, 3, 1085,
			"", 0, 1, 3, 398, "", 0, 0, 0, 1322, "0:60", 0, 1),
		new TaskerNotice(451, 906, 65, 4, "music_forward", 0, 1747, "0:300:5", 0, 1),
		new TaskerNotice(453, 234, 65, 4, "music_back", 0, 1747, "0:300:5", 0, 1),
		new TaskerNotice(449, 784, 65, 4, "music_stop", 3, 476, "", 0, 1),
		new TaskerNotice(192, 915, 65, 0, "play_ringtone", 0, 1689, "", 0, 1, 1, 96, "rtn:1:?", 0, 1, 0, 698, "0:0:4", 0, 0),
		new TaskerNotice(101, 221, 65, 4, "take_photo", 0, 133, "", 0, 1, 1, 1393, "t:1", 0, 1, 0, 556, "", 0, 0, 3, 337,
			"true", 0, 0, 3, 1212, "", 0, 0, 1, 672, "psize:1:?", 0, 1, 0, 1456, "", 0, 1, 0, 1190, "", 0, 1, 0, 631,
			"", 0, 1),
		new TaskerNotice(455, 328, 65, 4, "sound_record", 1, 723, "f:2", 0, 1, 0, 1598, "", 0, 1, 0, 1202, "0:500", 0, 0, 0,
			445, "", 0, 0, 0, 1407, "", 0, 0), new TaskerNotice(657, 1370, 65, 4, "sound_record_stop"),
		new TaskerNotice(457, 1615, 20, 1, "ringtone", 0, 1689, "", 0, 1, 1, 96, "rtn:1", 0, 1),
		new TaskerNotice(459, 1052, 65, 0, "scan_card", 1, 723, "f:2:?", 0, 0),
		new TaskerNotice(115, 402, 70, 4, "test", 0, 1689, "", 0, 1, 1, 1053, "", 0, 1, 1, 1576, "uvar:1", 0, 0),
		new TaskerNotice(877, 548, 70, 4, "send_intent", 1, 1657, "t:1:?", 0, 1, 0, 355, "", 0, 0, 1, 145, "mime:1:?", 0, 0, 1,
			1053, "t:4:?", 0, 0, 1, 128, "t:1:?", 0, 0, 1, 128, "t:1:?", 0, 0, 1, 454, "t:1:?", 0, 1, 1, 428, "t:1:?",
			0, 1, 0, 63, "", 0, 0), new TaskerNotice(901, 598, 70, 0, "stop_fix", 0, 1598, "", 0, 1),
		new TaskerNotice(902, 612, 70, 4, "get_fix", 0, 1598, "", 0, 1, 0, 772, "10:240:100", 0, 1, 3, 10, "", 0, 0, 3, 1097,
			"", 0, 0),
		new TaskerNotice(915, 370, 70, 5, "setcpu", 0, 1409, "", 0, 1, 1, 650, "cpug:1", 0, 1, 0, 249, "", 0, 1, 0, 1501, "",
			0, 1), new TaskerNotice(332, 622, 70, 5, "gps_status", 3, 67, "", 0, 1),
		new TaskerNotice(59, 1588, 70, 4, "reboot", 0, 1689, "", 0, 1),
		new TaskerNotice(112, 961, 103, 4, "run_script", 1, 1180, "r:1", 0, 1, 3, 1587, "", 0, 0, 1, 20, "t:2:?", 0, 0),
		new TaskerNotice(123, 1674, 103, 4, "run_shell", 1, 496, "t:1", 0, 1, 0, 772, "0:120", 0, 0, 3, 1015, "", 0, 0, 1,
			1769, "uvar:1:?", 0, 0, 1, 1574, "uvar:1:?", 0, 0, 1, 1576, "uvar:1:?", 0, 0),
		new TaskerNotice(124, 1131, 50, 0, "remount", 0, 1631, "", 0, 1, 3, 596, "", 0, 1),
		new TaskerNotice(559, 163, 70, 4, "say", 1, 1729, "s:4", 0, 1, 1, 768, "l:1", 0, 1, 0, 698, "0:0:3", 0, 0, 0, 671,
			"1:10:5", 0, 0, 0, 1192, "1:10:5", 0, 0, 3, 10, "", 0, 0),
		new TaskerNotice(699, 954, 70, 4, "say", 1, 1729, "s:4", 0, 1, 1, 768, "l:1", 0, 0, 1, 723, "d:2", 0, 1, 0, 671,
			"1:10:5", 0, 0, 0, 1192, "1:10:5", 0, 0, 3, 10, "", 0, 0), new TaskerNotice(697, 536, 70, 0, "shut_up"),
		new TaskerNotice(100, 963, 70, 0, "search", 1, 482, "t:1", 0, 1),
		new TaskerNotice(105, 48, 70, 0, "set_clipboard", 1, 1729, "t:5", 0, 1, 3, 1561, "", 0, 0),
		new TaskerNotice(440, 937, 70, 0, null, 1, 918, "tz:1", 0, 1),
		new TaskerNotice(333, 142, 80, 2, "airplane_mode", 3, 67, "", 0, 1),
		new TaskerNotice(323, 219, 80, 1, "airplane_radios", 3, 1211, "", 0, 1, 3, 958, "", 0, 1, 3, 781, "", 0, 1, 3, 718, "",
			0, 1, 3, 1057, "", 0, 1), new TaskerNotice(331, 361, 80, 1, "auto_sync", 3, 67, "", 0, 1),
		new TaskerNotice(294, 1211, 80, 5, "bluetooth_status", 3, 67, "", 0, 1),
		new TaskerNotice(296, 1446, 90, 1, "bluetooth_sco", 3, 67, "", 0, 1),
		new TaskerNotice(295, 1677, 80, 1, "bluetooth_name", 1, 1180, "t:1", 0, 1),
		new TaskerNotice(104, 8, 80, 0, "view_url", 1, 1592, "t:2", 0, 1),
		new TaskerNotice(125, 988, 80, 0, "email_compose", 1, 880, "t:2:?", 0, 1, 1, 927, "w:2:?", 0, 1, 1, 897, "s:5:?", 0, 0),
		new TaskerNotice(118, 1583, 80, 4, "http_get", 1, 802, "t:1", 0, 1, 1, 1631, "t:2:?", 0, 0, 1, 1499, "t:3:?", 0, 0, 1,
			419, "t:2:?", 0, 0, 0, 129, "1:120:10", 0, 0, 1, 145, "mime:1:?", 0, 0, 1, 1439, "f:2:?", 0, 0),
		new TaskerNotice(116, 236, 80, 4, "http_post", 1, 802, "t:1", 0, 1, 1, 1631, "t:2:?", 0, 0, 1, 22, "f:3:?", 0, 0, 1,
			419, "t:2:?", 0, 0, 0, 129, "1:120:10", 0, 0, 1, 1420, "mime:1:?", 0, 0, 1, 1439, "f:2:?", 0, 0),
		new TaskerNotice(433, 1742, 80, 1, "mobile_data_direct", 3, 67, "", 0, 1),
		new TaskerNotice(450, 1419, 80, 0, "mobile_data_apn", 3, 1624, "", 0, 1, 3, 552, "", 0, 0, 3, 391, "", 0, 0),
		new TaskerNotice(735, 1251, 80, 1, "mobile_network_mode", 0, 1136, "", 0, 1),
		new TaskerNotice(114, 1331, 80, 1, "tether_usb", 3, 67, "", 0, 1),
		new TaskerNotice(425, 508, 80, 1, "wifi_status", 3, 67, "", 0, 1),
		new TaskerNotice(426, 1726, 80, 0, "wifi_control", 0, 1657, "", 0, 1, 3, 77, "", 0, 0, 3, 1092, "", 0, 0),
		new TaskerNotice(427, 66, 80, 2, "wifi_sleep_policy", 0, 1043, "", 0, 1),
		new TaskerNotice(113, 1700, 80, 1, "tether_wifi", 3, 67, "", 0, 1),
		new TaskerNotice(439, 1428, 80, 1, "wimax_status", 3, 67, "", 0, 1),
		new TaskerNotice(90, 715, 90, 0, "make_phonecall", 1, 724, "pv:1:?", 1, 1, 3, 950, "", 0, 0),
		new TaskerNotice(910, 895, 90, 0, "call_log", 0, 1657, "", 0, 1),
		new TaskerNotice(95, 345, 90, 1, "block_phonecalls", 1, 194, "pv:2:?", 1, 1, 3, 1464, "", 0, 0),
		new TaskerNotice(97, 713, 90, 1, "divert_phonecalls", 1, 1444, "pv:2:?", 1, 1, 1, 1717, "pv:2", 1, 1, 3, 1464, "", 0,
			0), new TaskerNotice(99, 99, 90, 0, "revert_phonecalls", 1, 724, "pv:1:?", 1, 1, 3, 1464, "", 0, 0),
		new TaskerNotice(111, 810, 90, 0, "mms_compose", 1, 724, "pv:1:?", 1, 1, 1, 927, "t:1:?", 0, 1, 1, 897, "s:5:?", 0, 0,
			1, 640, "f:2", 0, 0), new TaskerNotice(250, 639, 90, 0, "sms_compose", 1, 724, "pv:1:?", 1, 1, 1, 897, "s:5:?", 0, 0),
		new TaskerNotice(909, 1248, 90, 0, "contacts", 0, 1689, "", 0, 1), new TaskerNotice(733, 394, 90, 0, null),
		new TaskerNotice(732, 1539, 90, 1, "radio_status", 3, 67, "", 0, 1),
		new TaskerNotice(41, 830, 90, 4, "send_sms", 1, 724, "pv:3", 1, 1, 1, 897, "s:5", 0, 0, 3, 139, "", 0, 0),
		new TaskerNotice(42, 279, 90, 4, "data_sms", 1, 724, "pv:3", 1, 1, 0, 1680, "0:65566:60000", 0, 0, 1, 1053, "t:5", 0,
			0), new TaskerNotice(734, 611, 90, 0, "silence_ringer"), new TaskerNotice(731, 453, 90, 0, "take_call"),
		new TaskerNotice(46, 892, 102, 4, "create_scene", 1, 1180, "sname:1", 0, 1),
		new TaskerNotice(47, 1016, 102, 0, "show_scene", 1, 1180, "sname:1", 0, 1, 0, 1396, "", 0, 1, 0, 1646, "0:200:100", 0,
			0, 0, 69, "0:200:100", 0, 0, 3, 322, "true", 0, 0, 3, 10, "true", 0, 0),
		new TaskerNotice(48, 1682, 102, 4, "hide_scene", 1, 1180, "sname:1", 0, 1),
		new TaskerNotice(49, 365, 102, 4, "destroy_scene", 1, 1180, "sname:1", 0, 1),
		new TaskerNotice(194, 1377, 102, 4, "test_scene", 1, 1180, "sname:1", 0, 1, 0, 1339, "", 0, 0, 1, 1576, "uvar:1", 0, 0),
		new TaskerNotice(195, 524, 102, 4, "scene_element_test", 1, 347, "sname:1", 0, 1, 1, 383, "sename:1", 0, 1, 0, 1339,
			"", 0, 0, 1, 1576, "uvar:1", 0, 0),
		new TaskerNotice(60, 190, 102, 4, "scene_element_add_geomarker", 1, 347, "sname:1", 0, 1, 1, 383, "sename:1", 0, 1, 1,
			942, "latlong:1", 0, 0, 1, 936, "t:1:?", 0, 0, 1, 1342, "col:1:?", 0, 0, 0, 297, "6:100:14", 0, 0, 0, 1209,
			"", 0, 0, 1, 115, "col:1:?", 0, 0, 4, 351, "", 0, 0),
		new TaskerNotice(63, 1302, 102, 4, "scene_element_delete_geomarker", 1, 347, "sname:1", 0, 1, 1, 383, "sename:1", 0, 1,
			1, 942, "latlong:1:?", 0, 0, 1, 936, "t:1:?", 0, 0),
		new TaskerNotice(57, 358, 102, 0, "scene_element_position", 1, 347, "sname:1", 0, 1, 1, 383, "sename:1", 0, 1, 0, 1003,
			"", 0, 0, 0, 1486, "", 0, 1, 0, 1062, "", 0, 1, 0, 943, "0:3000:400", 0, 0),
		new TaskerNotice(58, 971, 102, 0, "scene_element_size", 1, 347, "sname:1", 0, 1, 1, 383, "sename:1", 0, 1, 0, 1003, "",
			0, 0, 0, 24, "", 0, 1, 0, 206, "", 0, 1, 0, 943, "0:3000:400", 0, 0),
		new TaskerNotice(53, 214, 102, 4, "scene_element_web_control", 1, 347, "sname:1", 0, 1, 1, 383, "sename:1", 0, 1, 0,
			1136, "", 0, 1, 1, 807, "", 0, 1),
		new TaskerNotice(64, 432, 102, 4, "scene_element_map_control", 1, 347, "sname:1", 0, 1, 1, 383, "sename:1", 0, 1, 0,
			1136, "", 0, 1, 1, 807, "latlong:1", 0, 0),
		new TaskerNotice(66, 1617, 102, 0, "scene_element_image", 1, 347, "sname:1", 0, 1, 1, 383, "sename:1", 0, 1, 4, 822,
			"", 0, 1),
		new TaskerNotice(54, 74, 102, 0, "scene_element_text_colour", 1, 347, "sname:1", 0, 1, 1, 383, "sename:1", 0, 1, 1,
			1389, "col:1", 0, 1),
		new TaskerNotice(71, 426, 102, 0, "scene_element_text_size", 1, 347, "sname:1", 0, 1, 1, 383, "sename:1", 0, 1, 0, 297,
			"6:160:16", 0, 1),
		new TaskerNotice(51, 14, 102, 0, "scene_element_text", 1, 347, "sname:1", 0, 1, 1, 383, "sename:1", 0, 1, 0, 1083, "",
			0, 1, 1, 1729, "t:3", 0, 1),
		new TaskerNotice(50, 1244, 102, 0, "scene_element_value", 1, 347, "sname:1", 0, 1, 1, 383, "sename:1", 0, 1, 0, 807,
			"", 0, 1),
		new TaskerNotice(55, 450, 102, 0, "scene_element_background_colour", 1, 347, "sname:1", 0, 1, 1, 383, "sename:1", 0, 1,
			1, 1389, "col:1", 0, 1, 1, 1291, "col:1", 0, 1),
		new TaskerNotice(56, 244, 102, 0, "scene_element_border", 1, 347, "sname:1", 0, 1, 1, 383, "sename:1", 0, 1, 0, 24,
			"0:100:1", 0, 1, 1, 1389, "col:1", 0, 1),
		new TaskerNotice(65, 745, 102, 0, "scene_element_visibility", 1, 347, "sname:1", 0, 1, 1, 383, "sename:1", 0, 1, 3, 67,
			"", 0, 1, 0, 943, "0:3000:400", 0, 0), new TaskerNotice(300, 1376, 105, 8, "anchor"),
		new TaskerNotice(140, 1148, 110, 0, "change_icon_set", 1, 1156, "i:1:?", 0, 1, 1, 205, "i:1", 0, 1),
		new TaskerNotice(135, 922, 105, 0, "goto", 0, 1689, "", 0, 1, 0, 724, "1:60", 0, 1, 1, 936, "w:1", 0, 1),
		new TaskerNotice(37, 266, 105, 0, "if"), new TaskerNotice(43, 325, 105, 0, "else"), new TaskerNotice(38, 1100, 105, 8, "if"),
		new TaskerNotice(39, 1418, 105, 0, "for", 1, 1610, "uvar:1", 0, 1, 1, 949, "t:1", 0, 1),
		new TaskerNotice(40, 1162, 105, 8, "for"),
		new TaskerNotice(126, 1243, 105, 0, "return", 1, 807, "t:1", 0, 1, 3, 200, "true", 0, 1),
		new TaskerNotice(131, 1284, 103, 0, "javascript", 1, 1631, "f:1", 0, 1, 1, 1066, "jsl:3:?", 0, 0, 3, 1146, "true", 0,
			0, 0, 772, "1:50:45", 0, 0),
		new TaskerNotice(129, 1221, 103, 0, "javascriptlet", 1, 1507, "js:12", 0, 1, 1, 1066, "jsl:3:?", 0, 0, 3, 1146, "true",
			0, 0, 0, 772, "1:50:45", 0, 0),
		new TaskerNotice(130, 1609, 105, 0, "run_task", 1, 1180, "m:1", 0, 1, 3, 200, "", 0, 0, 0, 377, "0:10", 0, 0, 1, 60,
			"t:1:?", 0, 1, 1, 1387, "t:1:?", 0, 1, 1, 381, "uvar:1:?", 0, 0),
		new TaskerNotice(159, 707, 110, 0, "toggle_profile", 1, 1180, "prof:1", 0, 1, 0, 67, "", 0, 1),
		new TaskerNotice(134, 166, 110, 4, "run_action", 1, 1657, "act:2:?", 0, 1),
		new TaskerNotice(152, 1608, 110, 0, "change_widget_icon", 1, 1180, "a:1", 0, 1, 4, 351, "", 0, 0),
		new TaskerNotice(155, 608, 110, 0, "change_widget_text", 1, 1180, "a:1", 0, 1, 1, 936, "t:1:?", 0, 1),
		new TaskerNotice(139, 870, 110, 0, "disable_tasker"), new TaskerNotice(138, 1210, 110, 0, "set_tasker_icon", 4, 351, "", 0, 0),
		new TaskerNotice(133, 1287, 110, 4, "set_tasker_pref", 0, 67, "", 0, 1, 0, 807, "", 0, 0, 3, 807, "", 0, 0),
		new TaskerNotice(137, 766, 105, 0, "stop", 3, 1320, "", 0, 0, 1, 1691, "m:1:?", 0, 1),
		new TaskerNotice(30, 346, 105, 0, "wait", 0, 1471, "0:999", 0, 1, 0, 380, "0:59", 0, 1, 0, 1470, "0:59", 0, 1, 0, 797,
			"0:23", 0, 1, 0, 21, "0:60", 0, 1),
		new TaskerNotice(35, 827, 105, 0, "wait_until", 0, 1471, "0:999", 0, 1, 0, 380, "0:59", 0, 1, 0, 1470, "0:59", 0, 1, 0,
			797, "0:23", 0, 1, 0, 21, "0:60", 0, 1),
		new TaskerNotice(355, 71, 120, 0, "array_push", 1, 1180, "uvar:1", 0, 1, 0, 1083, "1:999999", 0, 1, 1, 807, "t:1", 0,
			1, 3, 618, "", 0, 0),
		new TaskerNotice(356, 1473, 120, 0, "array_pop", 1, 1610, "uvar:1", 0, 1, 0, 1083, "1:999999", 0, 1, 1, 1086, "t:1:?",
			0, 1), new TaskerNotice(357, 153, 120, 0, "array_clear", 1, 1180, "uvar:1", 0, 1),
		new TaskerNotice(549, 73, 120, 0, "clear_variable", 1, 1180, "uvar:1:?", 0, 1, 3, 1150, "", 0, 0),
		new TaskerNotice(596, 580, 120, 0, "convert_variable", 1, 1180, "uvar:1", 0, 1, 0, 1513, "", 0, 1, 1, 1576, "uvar:1:?",
			0, 0), new TaskerNotice(890, 1065, 120, 0, "dec_variable", 1, 1180, "uvar:1", 0, 1, 0, 807, "1:60", 0, 1),
		new TaskerNotice(888, 1673, 120, 0, "inc_variable", 1, 1180, "uvar:1", 0, 1, 0, 807, "1:60", 0, 1, 0, 136, "", 0, 0),
		new TaskerNotice(592, 1177, 120, 0, "join_variable", 1, 1180, "uvar:1", 0, 1, 1, 1120, "t:1", 0, 1, 3, 209, "", 0, 0),
		new TaskerNotice(597, 891, 120, 0, "section_variable", 1, 1180, "uvar:1", 0, 1, 0, 1298, "1:100:1", 0, 1, 0, 1633,
			"1:100:1", 0, 1, 3, 528, "", 0, 0, 1, 1576, "uvar:1:?", 0, 0),
		new TaskerNotice(595, 507, 120, 0, "query_variable", 1, 525, "t:3:?", 0, 0, 1, 1610, "uvar:1", 0, 1, 0, 629, "", 0, 0,
			1, 1068, "t:1:?", 0, 0, 1, 1305, "b:2:?", 0, 0, 1, 970, "sname", 0, 0, 0, 772, "1:600:40", 0, 0, 3, 1735,
			"true", 0, 0),
		new TaskerNotice(598, 656, 120, 0, "search_replace_variable", 1, 1610, "uvar:1", 0, 1, 1, 963, "t:1", 0, 1, 3, 572, "",
			0, 0, 3, 1753, "", 0, 0, 3, 396, "", 0, 0, 1, 1740, "uvar:1:?", 0, 0, 3, 746, "", 0, 0, 1, 1567, "t:1:?", 0,
			1),
		new TaskerNotice(547, 722, 120, 0, "set_variable", 1, 1180, "uvar:1", 0, 1, 1, 549, "t:3", 0, 1, 3, 227, "", 0, 0, 3,
			1668, "", 0, 0),
		new TaskerNotice(590, 1705, 120, 0, "split_variable", 1, 1180, "var:1", 0, 1, 1, 2, "t:1:?", 0, 1, 3, 1552, "", 0, 0),
		new TaskerNotice(545, 743, 120, 0, "set_variable_random", 1, 1180, "uvar:1", 0, 1, 0, 327, "", 0, 1, 0, 925, "", 0, 1),
		new TaskerNotice(558, net.ixletro.android.tasker.R.string.an_android_notifier, 130, 0, "android_notifier", 1, 525,
			"t:1", 0, 1, 1, 897, "t:4", 0, 0),
		new TaskerNotice(371, net.ixletro.android.tasker.R.string.an_astrid, 130, 0, "astrid", 0, 287, "", 0, 1),
		new TaskerNotice(555, net.ixletro.android.tasker.R.string.an_beyondpod, 130, 0, "beyondpod", 0, 287, "", 0, 1),
		new TaskerNotice(568, net.ixletro.android.tasker.R.string.an_dailyroads, 130, 0, "dailyroads", 0, 287, "", 0, 1),
		new TaskerNotice(599, net.ixletro.android.tasker.R.string.an_duetoday, 130, 0, "duetoday", 0, 287, "", 0, 1),
		new TaskerNotice(911, net.ixletro.android.tasker.R.string.an_gentlealarm, 130, 0, "gentlealarm", 1, 1180, "w:1:?", 0,
			1, 3, 67, "", 0, 1),
		new TaskerNotice(456, net.ixletro.android.tasker.R.string.an_jd_data, 130, 0, "jd_data", 0, 67, "", 0, 1),
		new TaskerNotice(395, net.ixletro.android.tasker.R.string.an_jd_status, 130, 0, "jd_status", 3, 67, "", 0, 1),
		new TaskerNotice(556, net.ixletro.android.tasker.R.string.an_newsrob, 130, 0, "newsrob", 0, 287, "", 0, 1),
		new TaskerNotice(643, net.ixletro.android.tasker.R.string.an_officetalk, 130, 0, null, 0, 287, "", 0, 1, 0, 1195, "",
			0, 1),
		new TaskerNotice(442, net.ixletro.android.tasker.R.string.an_sleepbot, 130, 0, "sleepbot", 0, 240, "", 0, 1, 1, 478,
			"t:4:?", 0, 0), new TaskerNotice(553, net.ixletro.android.tasker.R.string.an_smsbackup, 130, 0, "smsbackup"),
		new TaskerNotice(444, net.ixletro.android.tasker.R.string.an_teslaled, 130, 0, "teslaled", 0, 67, "", 0, 1, 0, 883,
			"0:100:0", 0, 0),
		new TaskerNotice(458, net.ixletro.android.tasker.R.string.an_widgetlocker, 130, 0, "widgetlocker", 0, 287, "", 0, 1),
		new TaskerNotice(794, 725, 125, 0, "zoom_element_position", 1, 383, "zelem:1", 0, 1, 0, 1003, "", 0, 0, 0, 1486, "", 0,
			1, 0, 1062, "", 0, 1),
		new TaskerNotice(795, 274, 125, 0, "zoom_element_size", 1, 383, "zelem:1", 0, 1, 0, 1003, "", 0, 0, 0, 24, "", 0, 1, 0,
			206, "", 0, 1),
		new TaskerNotice(793, 460, 125, 0, "zoom_element_state", 1, 383, "zelem:1", 0, 1, 0, 1271, "1:20", 0, 1),
		new TaskerNotice(761, 1452, 125, 0, "zoom_element_image", 1, 383, "zelem:1", 0, 1, 1, 444, "iuri:3:?", 0, 1),
		new TaskerNotice(760, 1481, 125, 0, "zoom_element_alpha", 1, 383, "zelem:1", 0, 1, 0, 67, "0:255:255", 0, 1),
		new TaskerNotice(740, 173, 125, 0, "zoom_element_text", 1, 383, "zelem:1", 0, 1, 1, 1729, "w:3", 0, 1),
		new TaskerNotice(741, 104, 125, 0, "zoom_element_text_size", 1, 383, "zelem:1", 0, 1, 0, 297, "6:160:20", 0, 1),
		new TaskerNotice(742, 945, 125, 0, "zoom_element_text_colour", 1, 383, "zelem:1", 0, 1, 1, 1389, "col:1", 0, 1),
		new TaskerNotice(762, 186, 125, 0, "zoom_element_colour", 1, 383, "zelem:1", 0, 1, 1, 1389, "col:1", 0, 1, 1, 1291,
			"col:1", 0, 1),
		new TaskerNotice(721, 948, 125, 0, "zoom_element_visibility", 1, 383, "zelem:1", 0, 1, 3, 67, "", 0, 1)
	};

	/**
	 * Group code to name string id. Its key set alone defines the groups: the static initializer
	 * creates groupCodes and the three per-group lists from these keys, so a new group needs an
	 * entry here before any spec can use it.
	 */
	public static final Map groupStringIds = new HashMap<>();
	/**
	 * Icon per group code. It has no entry for 140, and getDrawableId unboxes the lookup, so only
	 * the groups listed here may be passed there.
	 */
	private static final Map groupIconIds;
	/**
	 * System setting name per action code, served by getSettingKey. The static initializer logs a
	 * warning when its size differs from the number of dismissable, non-transient specs.
	 */
	private static final Map settingKeys;
	/**
	 * Action code to settings screen. The values are intent action strings except for 251 and 257,
	 * whose values are class names that refreshAvailability probes as explicit components through
	 * settingsIntent.
	 */
	private static final Map settingActions;
	/**
	 * Volume action code to audio stream number, used by getStreamType and by the per-stream probe
	 * in refreshAvailability; 311 maps to the raw number 6 rather than to a named AudioManager
	 * constant.
	 */
	private static final Map streamTypes;
	/**
	 * Every built-in code in specs order; appendXml and appendAvailableXml walk it, so the XML
	 * lists actions in table order rather than group order.
	 */
	private static List allActionCodes;
	/**
	 * Group codes, first in HashMap key order and then in whatever order initGroups sets. The
	 * group indexes taken by getActionCode, countActions and getGroupCode are positions in this
	 * list, so they change meaning once initGroups runs.
	 */
	private static List groupCodes;
	/**
	 * Code to position in specs, which is also the position in actionNames.
	 */
	private static Map specIndexes;
	/**
	 * All codes of a group in specs order until initGroups sorts them. settingActionsByGroup takes
	 * the codes whose spec isDismissable and otherActionsByGroup the rest, so every code lands in
	 * exactly one of those two and always in this one.
	 */
	private static Map actionsByGroup;
	private static Map settingActionsByGroup;
	private static Map otherActionsByGroup;
	/**
	 * Resolved names in specs order. It is null until loadNames runs, and getActionName,
	 * getCodeForName, getSortedNames and addFeatures read it directly.
	 */
	private static String[] actionNames;
	/**
	 * audioFormatKeys, audioFormatNames and audioFormatCodes run in parallel with three entries
	 * each; getOptionValues returns audioFormatNames as the list for code 455 option 3.
	 */
	public static final int[] audioFormatKeys;
	private static final String[] audioFormatNames;
	public static final String[] audioFormatCodes;
	/**
	 * outputFormatKeys, recordFormatNames, outputFormatCodes and outputFormatExtensions run in
	 * parallel with five entries each; key 3 appears twice, at positions 2 and 4, with different
	 * codes and extensions. recordFormatNames is the list for code 455 option 4.
	 */
	public static final int[] outputFormatKeys;
	public static final String[] recordFormatNames;
	public static final String[] outputFormatCodes;
	public static final String[] outputFormatExtensions;
	public static final String[] audioSources;
	/**
	 * Indexed by getCategory; position 0 is null, so index 0 yields no category, and valid indexes
	 * run from 0 to 12.
	 */
	private static String[] intentCategories;
	/**
	 * Each flag is set once the matching slow probe in checkAvailability has run. Only the static
	 * initializer clears them, so a forced refreshAvailability does not repeat those probes within
	 * the same process.
	 */
	private static boolean gpsToggleTested;
	private static boolean cameraTested;
	private static boolean torchTested;

	static
	{
		groupStringIds.put(10, 801);
		groupStringIds.put(15, 635);
		groupStringIds.put(20, 702);
		groupStringIds.put(30, 1122);
		groupStringIds.put(40, 0);
		groupStringIds.put(45, 1082);
		groupStringIds.put(50, 1653);
		groupStringIds.put(52, 1562);
		groupStringIds.put(55, 916);
		groupStringIds.put(65, 626);
		groupStringIds.put(70, 282);
		groupStringIds.put(80, 1112);
		groupStringIds.put(90, 256);
		groupStringIds.put(100, 52);
		groupStringIds.put(102, 912);
		groupStringIds.put(103, 1142);
		groupStringIds.put(105, 1027);
		groupStringIds.put(110, 515);
		groupStringIds.put(120, 1249);
		groupStringIds.put(125, 90);
		groupStringIds.put(130, 50);
		groupStringIds.put(140, net.ixletro.android.tasker.R.string.blank);

		groupIconIds = new HashMap<>();
		groupIconIds.put(10, net.ixletro.android.tasker.R.drawable.contextevent);
		groupIconIds.put(15, net.ixletro.android.tasker.R.drawable.contextapp);
		groupIconIds.put(20, net.ixletro.android.tasker.R.drawable.icon_level);
		groupIconIds.put(30, net.ixletro.android.tasker.R.drawable.icon_app_settings);
		groupIconIds.put(40, net.ixletro.android.tasker.R.drawable.icon_display);
		groupIconIds.put(45, net.ixletro.android.tasker.R.drawable.icon_lock_small);
		groupIconIds.put(50, net.ixletro.android.tasker.R.drawable.icon_new);
		groupIconIds.put(52, net.ixletro.android.tasker.R.drawable.icon_camera);
		groupIconIds.put(55, net.ixletro.android.tasker.R.drawable.zzp_input_small);
		groupIconIds.put(65, net.ixletro.android.tasker.R.drawable.task_repeat_abort);
		groupIconIds.put(70, net.ixletro.android.tasker.R.drawable.icon_question);
		groupIconIds.put(80, net.ixletro.android.tasker.R.drawable.icon_connect);
		groupIconIds.put(90, android.R.drawable.stat_sys_phone_call);
		groupIconIds.put(100, net.ixletro.android.tasker.R.drawable.icon_plugin_small);
		groupIconIds.put(102, net.ixletro.android.tasker.R.drawable.zzz_icon_image_small);
		groupIconIds.put(103, net.ixletro.android.tasker.R.drawable.macro_handle_menu);
		groupIconIds.put(105, net.ixletro.android.tasker.R.drawable.macro_handle_exe);
		groupIconIds.put(110, net.ixletro.android.tasker.R.drawable.icon_tasker);
		groupIconIds.put(120, net.ixletro.android.tasker.R.drawable.icon_variable);
		groupIconIds.put(125, net.ixletro.android.tasker.R.drawable.zzn_icon_zoom);
		groupIconIds.put(130, android.R.drawable.ic_input_add);

		settingKeys = new HashMap<>();
		settingKeys.put(808, Settings.System.SCREEN_BRIGHTNESS_MODE);
		settingKeys.put(810, Settings.System.SCREEN_BRIGHTNESS);
		settingKeys.put(333, Settings.System.AIRPLANE_MODE_ON);
		settingKeys.put(822, Settings.System.ACCELEROMETER_ROTATION);
		settingKeys.put(136, Settings.System.SOUND_EFFECTS_ENABLED);
		settingKeys.put(177, Settings.System.HAPTIC_FEEDBACK_ENABLED);
		settingKeys.put(812, Settings.System.SCREEN_OFF_TIMEOUT);
		settingKeys.put(820, Settings.System.STAY_ON_WHILE_PLUGGED_IN);
		settingKeys.put(427, Settings.System.WIFI_SLEEP_POLICY);
		settingKeys.put(259, "notification_light_pulse");

		settingActions = new HashMap<>();
		settingActions.put(200, "android.settings.SETTINGS");
		settingActions.put(236, "android.settings.ACCESSIBILITY_SETTINGS");
		settingActions.put(199, "android.settings.ADD_ACCOUNT_SETTINGS");
		settingActions.put(201, "android.settings.AIRPLANE_MODE_SETTINGS");
		settingActions.put(202, "android.settings.APN_SETTINGS");
		settingActions.put(216, "android.settings.APPLICATION_SETTINGS");
		settingActions.put(251, "com.android.settings.BatteryInfo");
		settingActions.put(205, "android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
		settingActions.put(198, "android.settings.DEVICE_INFO_SETTINGS");
		settingActions.put(218, "android.settings.BLUETOOTH_SETTINGS");
		settingActions.put(220, "android.settings.DATA_ROAMING_SETTINGS");
		settingActions.put(203, "android.settings.DATE_SETTINGS");
		settingActions.put(222, "android.settings.DISPLAY_SETTINGS");
		settingActions.put(210, "android.settings.INPUT_METHOD_SETTINGS");
		settingActions.put(204, "android.settings.INTERNAL_STORAGE_SETTINGS");
		settingActions.put(224, "android.settings.LOCALE_SETTINGS");
		settingActions.put(208, "android.settings.LOCATION_SOURCE_SETTINGS");
		settingActions.put(226, "android.settings.MANAGE_APPLICATIONS_SETTINGS");
		settingActions.put(227, "android.settings.MEMORY_CARD_SETTINGS");
		settingActions.put(228, "android.settings.NETWORK_OPERATOR_SETTINGS");
		settingActions.put(257, "com.android.settings.fuelgauge.PowerUsageSummary");
		settingActions.put(238, "android.settings.PRIVACY_SETTINGS");
		settingActions.put(229, "android.settings.QUICK_LAUNCH_SETTINGS");
		settingActions.put(231, "android.search.action.SEARCH_SETTINGS");
		settingActions.put(230, "android.settings.SECURITY_SETTINGS");
		settingActions.put(232, "android.settings.SOUND_SETTINGS");
		settingActions.put(211, "android.settings.SYNC_SETTINGS");
		settingActions.put(234, "android.settings.USER_DICTIONARY_SETTINGS");
		settingActions.put(212, "android.settings.WIFI_IP_SETTINGS");
		settingActions.put(206, "android.settings.WIFI_SETTINGS");
		settingActions.put(214, "android.settings.WIRELESS_SETTINGS");

		streamTypes = new HashMap<>();
		streamTypes.put(307, AudioManager.STREAM_MUSIC);
		streamTypes.put(304, AudioManager.STREAM_RING);
		streamTypes.put(308, AudioManager.STREAM_SYSTEM);
		streamTypes.put(306, AudioManager.STREAM_VOICE_CALL);
		streamTypes.put(309, AudioManager.STREAM_DTMF);
		streamTypes.put(305, AudioManager.STREAM_NOTIFICATION);
		streamTypes.put(303, AudioManager.STREAM_ALARM);
		streamTypes.put(311, 6);

		allActionCodes = new ArrayList<>();
		groupCodes = new ArrayList<>();
		specIndexes = new HashMap<>();
		actionsByGroup = new HashMap<>();
		settingActionsByGroup = new HashMap<>();
		otherActionsByGroup = new HashMap<>();
		// Left null here; loadNames fills it, since resolving names needs a Context that class
		// loading does not have.
		actionNames = null;

		// groupStringIds is a HashMap, so groupCodes starts in hash order, not in the order of the
		// puts above; initGroups is what gives the groups their display order.
		for (Integer groupCode : (Set<Integer>) groupStringIds.keySet())
		{
			groupCodes.add(groupCode);
			actionsByGroup.put(groupCode, new ArrayList<>());
			settingActionsByGroup.put(groupCode, new ArrayList<>());
			otherActionsByGroup.put(groupCode, new ArrayList<>());
		}

		// Counts the dismissable specs that are not transient, the ones expected to have a
		// matching entry in settingKeys; transient setting actions are still filed under
		// settingActionsByGroup.
		int settingCodesFound = 0;
		for (int i = 0; i < specs.length; i++)
		{
			TaskerNotice spec = specs[i];
			specIndexes.put(spec.code, i);
			allActionCodes.add(Integer.valueOf(spec.code));
			((List) actionsByGroup.get(spec.category)).add(Integer.valueOf(spec.code));
			if (spec.isDismissable())
			{
				if (!spec.isTransient())
					settingCodesFound++;
				((List) settingActionsByGroup.get(spec.category)).add(Integer.valueOf(spec.code));
			}
			else
				((List) otherActionsByGroup.get(spec.category)).add(Integer.valueOf(spec.code));
		}

		// Only logs: a mismatch does not stop class loading, and getSettingKey simply returns null
		// for a code without a key.
		if (settingCodesFound != settingKeys.size())
			Logger.warn("ActionSpecs", "fewer android setting strings defined than settings action codes");

		audioFormatKeys = new int[] { 1, 2, 3 };
		audioFormatNames = new String[] { "AMR Narrowband", "AMR Wideband", "AAC" };
		audioFormatCodes = new String[] { "amrn", "amrw", "aac" };
		outputFormatKeys = new int[] { 2, 1, 3, 4, 3 };
		recordFormatNames = new String[] { "MP4", "3GPP", "AMR Narrowband", "AMR Wideband", "RAW_AMR" };
		outputFormatCodes = new String[] { "mp4", "3gpp", "amrn", "amrw", "amrr" };
		outputFormatExtensions = new String[] { "mp4", "3gp", "amr", "awb", "amr" };
		audioSources = new String[] { "def", "mic", "callout", "callin", "call" };

		intentCategories = new String[]
		{
			null,
			Intent.CATEGORY_DEFAULT,
			"android.intent.category.ALTERNATIVE",
			Intent.CATEGORY_BROWSABLE,
			Intent.CATEGORY_CAR_DOCK,
			Intent.CATEGORY_DESK_DOCK,
			"android.intent.category.HOME",
			"android.intent.category.INFO",
			Intent.CATEGORY_LAUNCHER,
			Intent.CATEGORY_PREFERENCE,
			"android.intent.category.SELECTED_ALTERNATIVE",
			"android.intent.category.TAB",
			"android.intent.category.TEST"
		};

		gpsToggleTested = false;
		cameraTested = false;
		torchTested = false;
	}

	/**
	 * True exactly for the seven codes that settingIndex maps to a scene argument: 15, 436, 550,
	 * 551, 552, 595 and 941.
	 */
	public static boolean hasSubOption(int code)
	{
		return settingIndex(code) != -1;
	}

	public static boolean isSceneAction(int actionCode)
	{
		// These five codes act on whole scenes; isOverlayAction relies on this test to leave them
		// out of group 102.
		return actionCode == 48 || actionCode == 47 || actionCode == 49 || actionCode == 46 || actionCode == 194;
	}

	public static boolean isOverlayAction(int actionCode)
	{
		// getGroup goes through getSpec, so a code below 1000 that is missing from specs throws
		// here instead of returning false.
		return getGroup(actionCode) == 102 && !isSceneAction(actionCode);
	}

	// index of the argument holding the built-in scene, -1 if there is none
	public static int settingIndex(int code)
	{
		// The starting value 6 survives only for 15 and 552, whose shared case breaks without
		// assigning; every other listed case sets its own index and any other code gets -1. The
		// same action/option pairs appear in getSceneName, createScene and validateScene, so a new
		// dialog action has to be added to all four switches.
		int result = 6;

		switch (code)
		{
		case 15: // lock
		case 552: // popup task
			break;
		case 436: // enter key
			result = 4;
			break;
		case 550: // popup
			result = 3;
			break;
		case 551: // menu
			result = 2;
			break;
		case 595: // var query
			result = 5;
			break;
		case 941: // html popup
			result = 1;
			break;
		default:
			result = -1;
			break;
		}

		return result;
	}

	public static boolean isVariableAction(int code)
	{ return code == 355 || code == 356 || code == 357; }

	public static boolean isNotControlFlow(int actionCode)
	{
		boolean is;

		// Codes 37 to 40 are the table's two if entries and two for entries; everything else,
		// including else (43) and goto (135), counts as not control flow here.
		switch (actionCode)
		{
		case 37:
		case 38:
		case 39:
		case 40:
			is = false;
			break;
		default:
			is = true;
			break;
		}

		return is;
	}

	/**
	 * Unboxes the map lookup, so a code below 1000 that is not in specs throws
	 * NullPointerException rather than returning -1; isKnownCode is the check to make first when a
	 * code may be foreign.
	 */
	private static int specIndex(int code)
	{ return (Integer) specIndexes.get(code); }

	public static int getOptionCode(int actionCode, int optionIndex)
	{ return getSpec(actionCode).getArgCode(optionIndex); }

	public static int getActionCode(int groupIndex, int actionListId, int kind)
	{
		// Maps a position in a group's list to an action code. Group 100 has no table entries and
		// always reads plugin codes from ActionAvailability, whatever kind is; otherwise kind 0
		// picks the setting list, 1 the non-setting list and anything else the full list. Example:
		// group index pointing at group 10, kind 1 and actionListId 0 give the first non-setting
		// code of group 10 in its current sort order.
		int groupCode = (Integer) groupCodes.get(groupIndex);
		return groupCode == 100 ? ActionAvailability.getCode(ActionCategory.Action, actionListId)
				: kind == 0 ? ((Integer) ((List) settingActionsByGroup.get(Integer.valueOf(groupCode))).get(actionListId)).intValue()
				: kind == 1 ? ((Integer) ((List) otherActionsByGroup.get(Integer.valueOf(groupCode))).get(actionListId)).intValue()
				: ((Integer) ((List) actionsByGroup.get(Integer.valueOf(groupCode))).get(actionListId)).intValue();
	}

	public static int getInputTypeFlags(InputKind kind)
	{
		// Starts at 1, the value kept for every kind without a case. PassCode has no break, so it
		// falls into CapWords and ends as 2 | 0x2000 = 8194, while CapWords alone gives 1 | 0x2000
		// = 8193; each other listed kind assigns a fixed value and breaks.
		int flags = 1;

		switch (kind)
		{
		case PassCode:
			flags = 2;
		case CapWords:
			flags |= 0x2000;
			break;
		case CapLetters:
			flags = 4097;
			break;
		case NumericDecimal:
			flags = 12290;
			break;
		case NumericInteger:
			flags = 4098;
			break;
		case Password:
			flags = 129;
			break;
		case PhoneNumber:
			flags = 3;
			break;
		default:
			break;
		}

		return flags;
	}

	public static Intent createAlarmIntent(int h, int m, String msg, boolean showUi)
	{
		// refreshAvailability also builds one of these, with hour 0, minute 0 and no message, only
		// to ask the package manager whether any activity can handle it.
		Intent i = new Intent("android.intent.action.SET_ALARM");
		i.putExtra(AlarmClock.EXTRA_HOUR, h);
		i.putExtra(AlarmClock.EXTRA_MINUTES, m);
		// A null or empty message is left out entirely instead of being sent as an empty extra.
		if (!TextUtils.isEmpty(msg))
			i.putExtra(AlarmClock.EXTRA_MESSAGE, msg);
		// Skip-UI is the inverse of showUi, so showUi false asks the receiving clock app to set
		// the alarm without showing its own screen.
		i.putExtra(AlarmClock.EXTRA_SKIP_UI, !showUi);
		return i;
	}

	public static String getGroupTitle(Context c, TaskAction a, Bundle extras, int actionCode)
	{
		String title;

		// Switches on a.getCode(), not on actionCode; actionCode only feeds the JavaScript
		// interface name. The result is a fixed group name for actions that share one group, a
		// per-scene name for scene dialogs, or null for actions that need no grouping.
		switch (a.getCode())
		{
		case 15:
			title = getLockTitle();
			break;
		case 47:
			// Variables in argument 0, the scene name, are expanded with the extras first; when
			// boolean argument 5 is true getSceneGroupName returns null, so those show-scene
			// actions get no group.
			title = getSceneGroupName(VariableUtil.replaceVariables(c, a.getStringArg(0).getValue(), extras), a.getBoolArg(5).getValue());
			break;
		case 101:
		case 134:
		case 810:
			title = "Proxy Group";
			break;
		case 129:
		case 131:
			// A JavaScript action whose script opens dialogs joins the proxy group; otherwise it
			// gets its own name built by getJsInterfaceName, for example JSI129 for code 129.
			if (JavaScriptInterface.scriptHasDialogs(JavaScriptInterface.getScriptFromAction(c, a)))
			{
				title = "Proxy Group";
				break;
			}
			Logger.log("ActionSpecs", "non-proxy");
			title = getJsInterfaceName(actionCode);
			break;
		case 436:
			title = getEnterKeyTitle();
			break;
		case 550:
			title = getPopupTitle();
			break;
		case 551:
			title = getMenuTitle();
			break;
		case 552:
			title = getPopupTaskTitle();
			break;
		case 559:
		case 699:
			title = "Speech Group";
			break;
		case 595:
			title = getVariableQueryTitle();
			break;
		case 902:
			title = "Fix Group";
			break;
		case 903:
			title = "Voice Group";
			break;
		case 941:
			title = getHtmlPopupTitle();
			break;
		default:
			title = null;
			break;
		}

		return title;
	}

	public static String getGroupName(Resources res, int groupId)
	{
		// Unboxes the stored id, so groupId must be a key of groupStringIds or this throws
		// NullPointerException.
		return ResourceUtils.getString(res, ((Integer) groupStringIds.get(Integer.valueOf(groupId))).intValue(), new Object[0]);
	}

	public static String getOptionName(Resources res, int actionCode, int optionCode)
	{
		// The string id comes from the action's spec, so plugin codes read it from defaultSpec and
		// every plugin option shares the same names.
		return ResourceUtils.getString(res, getSpec(actionCode).getArgNameId(optionCode), new Object[0]);
	}

	public static String getSceneGroupName(String name, boolean show)
	{
		// Returns null when show is true, which is how getGroupTitle leaves such actions
		// ungrouped; otherwise, for example, name Alarm gives Scene Group Alarm.
		return !show ? "Scene Group " + name : null;
	}

	public static final Map getSettingsActions()
	{ return settingActions; }

	public static ValidationError validateScene(Resources res, int actionCode, int optionCode, DisplayConfig scene)
	{
		// The DialogFactory check runs only when optionCode is the scene argument that
		// settingIndex gives for the action; every other option or action yields null.
		ValidationError result = null;
		ValidationError errs;

		switch (actionCode)
		{
		case 15: // lock
			if (optionCode == 6)
			{
				errs = DialogFactory.validateDigitButtons(res, scene);
				break;
			}
			errs = null;
			break;
		case 436: // enter key
			if (optionCode == 4)
			{
				errs = DialogFactory.validateVariableQuery(res, scene);
				break;
			}
			errs = null;
			break;
		case 550: // popup
			if (optionCode == 3)
			{
				errs = DialogFactory.validateText1(res, scene);
				break;
			}
			errs = null;
			break;
		case 551: // menu
			if (optionCode == 2)
			{
				errs = DialogFactory.validateMenu(res, scene);
				break;
			}
			errs = null;
			break;
		case 552: // popup task
			if (optionCode == 6)
			{
				errs = DialogFactory.validateTextOrButtons(res, scene);
				break;
			}
			errs = null;
			break;
		case 595: // var query
			if (optionCode == 5)
			{
				errs = DialogFactory.validateVariableQuery(res, scene);
				break;
			}
			errs = null;
			break;
		case 941: // html popup
			if (optionCode == 1)
			{
				errs = DialogFactory.validateWeb1(res, scene);
				break;
			}
			errs = null;
			break;
		default:
			errs = null;
			break;
		}

		// A failure gets the action's name put in front of its message, which needs loadNames to
		// have run for built-in codes.
		if (errs != null)
		{
			errs.message = TaskerUtils.prefixText(getActionName(actionCode), errs.message);
			result = errs;
		}

		return result;
	}

	public static DisplayConfig createScene(Context c, int actionCode, int optionCode)
	{
		// Builds the default built-in scene for the same action/option pairs as settingIndex and
		// returns null for any other pair. The menu starts in the standard list style with -1 as
		// its extra argument.
		DisplayConfig sd = null;

		switch (actionCode)
		{
		case 15: // lock
			if (optionCode == 6)
				sd = DialogFactory.createLockDialog(c);
			break;
		case 436: // enter key
			if (optionCode == 4)
				sd = DialogFactory.createEnterKeyDialog(c);
			break;
		case 550: // popup
			if (optionCode == 3)
				sd = DialogFactory.createPopup(c);
			break;
		case 551: // menu
			if (optionCode == 2)
				sd = DialogFactory.createMenuLayout(c, ListStyle.Standard, -1);
			break;
		case 552: // popup task
			if (optionCode == 6)
				sd = DialogFactory.createPopupTaskButtons(c);
			break;
		case 595: // var query
			if (optionCode == 5)
				sd = DialogFactory.createVariableQueryDialog(c);
			break;
		case 941: // html popup
			if (optionCode == 1)
				sd = DialogFactory.createHtmlPopup(c);
			break;
		default:
			break;
		}

		return sd;
	}

	public static DisplayConfig createSceneForName(Context c, String name)
	{
		// Chooses a default scene by its built-in name. The two menu names come from
		// DialogFactory, and the icon grid variant is built with 3 as its extra argument. Unknown
		// names give null, and a null name throws.
		return name.equals(DialogFactory.getIconGridMenuName()) ? DialogFactory.createMenuLayout(c, ListStyle.IconGrid, 3)
				: (name.equals(DialogFactory.getIconAndTextMenuName()) ? DialogFactory.createMenuLayout(c, ListStyle.Standard, -1)
				: (name.equals("Lock") ? DialogFactory.createLockDialog(c)
				: (name.equals("Popup") ? DialogFactory.createPopup(c)
				: (name.equals("HTML Popup") ? DialogFactory.createHtmlPopup(c)
				: (name.equals("Popup Task Buttons") ? DialogFactory.createPopupTaskButtons(c)
				: (name.equals("Variable Query") ? DialogFactory.createVariableQueryDialog(c)
				: (name.equals("Enter Key") ? DialogFactory.createEnterKeyDialog(c)
				: null)))))));
	}

	public static void loadNames(Context context)
	{
		// Rebuilds the whole array on each call, one resolved string per specs entry at the same
		// index, so getActionName can index it through specIndexes.
		actionNames = new String[specs.length];
		for (int i = 0; i < specs.length; i++)
		{
			actionNames[i] = ResourceUtils.getString(context, specs[i].getNameId(), new Object[0]);
		}
	}

	// availability checks that are too slow to run for every action up front
	public static synchronized void checkAvailability(Context context, int code)
	{
		// Does nothing before refreshAvailability has created the set or when the code is already
		// marked. Each of the three probes runs at most once per process and can only add its
		// code, never remove it.
		if (unavailableActions != null && !unavailableActions.contains(code))
		{
			if (code == 511)
			{
				if (!torchTested)
				{
					// Only a failed torch probe marks 511; a passing probe leaves any earlier
					// marking from refreshAvailability in place.
					if (!TorchControl.probeSupport(context))
						unavailableActions.add(511);
					torchTested = true;
				}
			}
			else if (code == 332)
			{
				if (!gpsToggleTested)
				{
					// Below SDK 9 the GPS probe is skipped and this check leaves 332 alone,
					// although the tested flag is still set. canToggleGps sleeps about a second,
					// and the class lock is held the whole time, so isAvailable callers wait for
					// it.
					if (TaskerUtils.getSdkVersion() >= 9 && !canToggleGps(context))
						unavailableActions.add(332);
					gpsToggleTested = true;
				}
			}
			else if (code == 101 && !cameraTested)
			{
				// The camera check runs once per process even if it passes, so a camera that
				// appears later is not picked up here.
				if (!TorchControl.isCameraAvailable())
					unavailableActions.add(101);
				cameraTested = true;
			}
		}
	}

	public static void addFeatures(Context context, Editor features, boolean showAll, List list)
	{
		// actionNames and specs are passed as parallel arrays, so loadNames must have run first or
		// the names are null.
		ActionBase.addFeatureItems(context, features, ContextCategory.FeatureAction, actionNames, "ah", specs, showAll, list);
	}

	public static void configureScene(Context context, TaskerData taskData, DisplayConfig scene, TaskAction action, int optionIndex, Bundle extras)
	{
		boolean gridLayout = false;
		// Needs an action/option pair for which getSceneName gives a name; for any other pair
		// sceneName is null and the equals calls below throw.
		String sceneName = getSceneName(action.getCode(), optionIndex);
		// True while the scene in use still carries the built-in name; setTitle only gives title
		// space to the element below for such scenes and leaves other scenes as laid out.
		boolean isBuiltIn = scene.getName().equals(sceneName);

		if (sceneName.equals("Menu"))
		{
			// Menu arguments are 0 for the title and 1 for the background; the items come from the
			// action itself rather than from an argument.
			String title = ExecuteService.getArgString(context, 0, action, extras);
			String background = ExecuteService.getArgString(context, 1, action, extras);
			List items = action.getExtraItems();
			ListElement menu = (ListElement) scene.getElement("Menu");
			boolean listLayout;
			// The icon-and-text menu lays out as a list and the icon grid as a grid. Any other
			// scene is laid out as a list only when its item layout has both Index and Label
			// elements, and as a grid otherwise.
			if (scene.getName().equals(DialogFactory.getIconAndTextMenuName()))
			{
				listLayout = true;
			}
			else if (!scene.getName().equals(DialogFactory.getIconGridMenuName()))
			{
				DisplayConfig itemLayout = menu.getItemLayout();
				if (itemLayout.hasElement("Index") && itemLayout.hasElement("Label"))
				{
					listLayout = true;
				}
				else
				{
					listLayout = false;
					gridLayout = true;
				}
			}
			else
			{
				listLayout = false;
				gridLayout = true;
			}
			// The menu always passes true for isBuiltIn, so an empty title gives its space to the
			// menu list whatever the scene is named.
			setTitle(scene, true, title, menu);
			// The action's own item list wins and is pushed into the menu; when the action has
			// none, the menu's items are stored on the action so later runs reuse them.
			if (items == null)
			{
				items = menu.getItems();
				action.setExtraItems(items);
			}
			else
				menu.setItems(items);
			// Layout runs only after the items are settled, because both helpers size the scene
			// from the final item count.
			if (gridLayout)
				DialogFactory.arrangeMenu(scene, items.size());
			else if (listLayout)
				DialogFactory.layoutMenuAndFooter(scene, items.size());
			scene.setBackground(background);
			scene.resetOrientation(SceneOrientation.Land);
			scene.resetOrientation(SceneOrientation.Port);
		}
		else if (sceneName.equals("Popup"))
		{
			// Popup arguments are 0 title, 1 text and 2 background; Text1 is the element that
			// takes over the title space when the title is empty.
			String title = ExecuteService.getArgString(context, 0, action, extras);
			String text = ExecuteService.getArgString(context, 1, action, extras);
			String background = ExecuteService.getArgString(context, 2, action, extras);
			setTitle(scene, isBuiltIn, title, scene.getElement("Text1"));
			scene.setElementText("Text1", text);
			scene.setBackground(background);
		}
		else if (sceneName.equals("HTML Popup"))
		{
			String source = ExecuteService.getArgString(context, 0, action, extras);
			WebElement web = (WebElement) scene.getElement("Web1");
			TaskElement titleElement = scene.getElement("Title");
			TaskElement footer = scene.getElement("Footer");
			// The web view is fitted between title and footer only when both exist. Example: a
			// title whose bottom edge is 80 and a footer at y 700 give the web view y 80 and
			// height 620, in each of the two orientations.
			if (footer != null && titleElement != null)
			{
				// fit the web view between title and footer
				for (int i = 0; i < 2; i++)
				{
					// values()[0] and values()[1] are the two orientations the loop adjusts, so
					// the loop bound has to match the number of orientations handled.
					SceneOrientation orientation = SceneOrientation.values()[i];
					web.setYPosition(orientation, titleElement.getBottomEdge(orientation));
					web.setHeightFor(orientation, footer.getYPosition(orientation) - web.getYPosition(orientation));
				}
			}
			// Argument 0 is used as the HTML source itself, not as a location, and the pending
			// flag is set after the source.
			web.setSourceMode(WebSourceMode.Direct);
			Logger.log("ActionSpecs", "--------------- set source: " + source);
			web.setSource(source);
			web.setPending(true);
		}
		else if (sceneName.equals("Lock"))
		{
			String title = ExecuteService.getArgString(context, 0, action, extras);
			// Lock arguments: 0 title, 2 whether cancel is allowed, 4 whether to hide the title, 5
			// background; a missing CancelButton just skips the cancel setting.
			boolean allowCancel = action.getBoolArg(2).getValue();
			boolean hideTitle = action.getBoolArg(4).getValue();
			scene.setBackground(ExecuteService.getArgString(context, 5, action, extras));
			TaskElement cancelButton = scene.getElement("CancelButton");
			if (cancelButton != null)
				cancelButton.setVisible(allowCancel);
			if (hideTitle)
			{
				TaskElement titleElement = scene.getElement("Title");
				if (titleElement != null)
					titleElement.setVisible(false);
			}
			// The title element is fetched again as a TextElement: an empty title hides it, and a
			// non-empty title sets its text.
			TextElement titleText = (TextElement) scene.getElement("Title");
			if (titleText != null)
			{
				if (TextUtils.isEmpty(title))
					titleText.setVisible(false);
				else
					titleText.setText(title);
			}
		}
		else if (sceneName.equals("Variable Query"))
		{
			String title = ExecuteService.getArgString(context, 0, action, extras);
			// Integer argument 2 is taken as an InputKind ordinal, so a value outside the enum's
			// range throws ArrayIndexOutOfBoundsException.
			InputKind inputKind = InputKind.values()[action.getIntArg(2).getValue()];
			String defaultText = ExecuteService.getArgString(context, 3, action, extras);
			String background = ExecuteService.getArgString(context, 4, action, extras);
			EditTextElement edit = (EditTextElement) scene.getElement("TextEdit1");
			if (edit != null)
			{
				setTitle(scene, isBuiltIn, title, edit);
				edit.setInputType(inputKind);
				// Only a non-empty default text is placed in the field and fully selected; an
				// empty default leaves the field as the scene defined it.
				if (defaultText.length() > 0)
				{
					edit.setText(defaultText);
					edit.selectAll();
				}
			}
			scene.setBackground(background);
		}
		else if (sceneName.equals("Enter Key"))
		{
			String title = ExecuteService.getArgString(context, 0, action, extras);
			ExecuteService.getArgString(context, 1, action, extras);
			boolean setParam = action.getBoolArg(2).getValue();
			String background = ExecuteService.getArgString(context, 3, action, extras);
			setTitle(scene, isBuiltIn, title, (EditTextElement) scene.getElement("TextEdit1"));
			// %bpar is set to 1 in the scene only when boolean argument 2 is on; otherwise the
			// scene's variable is left as it was.
			if (setParam)
				scene.setVariable("%bpar", "1");
			scene.setBackground(background);
		}
		else if (sceneName.equals("Popup Task Buttons"))
		{
			// Popup Task Buttons arguments: 0 text, 1 display mode as an integer, 2 to 4 task
			// names, 5 background.
			configureTaskButtons(taskData, scene, ExecuteService.getArgString(context, 0, action, extras), action.getIntArg(1).getValue(),
					ExecuteService.getArgString(context, 2, action, extras), ExecuteService.getArgString(context, 3, action, extras),
					ExecuteService.getArgString(context, 4, action, extras), ExecuteService.getArgString(context, 5, action, extras));
		}
	}

	public static synchronized void refreshAvailability(Context c, boolean force)
	{
		// Builds a fresh set the first time or when force is true; otherwise the existing set is
		// kept, including codes that checkAvailability added. The whole rebuild runs under the
		// class lock, so isAvailable callers wait until it finishes.
		if (unavailableActions == null || force)
		{
			unavailableActions = new HashSet<>();

			int version = TaskerUtils.getSdkVersion();

			PackageManager pm = c.getPackageManager();
			// Without a PackageManager every intent, zoom and package check is skipped, so those
			// codes stay available.
			if (pm != null)
			{
				for (Map.Entry me : (Set<Map.Entry>) settingActions.entrySet())
				{
					int a = (Integer) me.getKey();
					// A settings code is marked when no activity answers its intent; 251 and 257
					// are probed as explicit settings components, the rest by action string.
					if (TaskerUtils.isEmptyList(pm.queryIntentActivities(a != 251 && a != 257
							? new Intent((String) me.getValue(), null) : settingsIntent((String) me.getValue()), 0)))
						unavailableActions.add(me.getKey());
				}

				// Mobile network mode (735) depends on some receiver handling the broadcast; no
				// receivers means the code is marked.
				if (TaskerUtils.isEmptyList(pm.queryBroadcastReceivers(new Intent("com.android.internal.telephony.MODIFY_NETWORK_MODE"), 0)))
					unavailableActions.add(735);

				if (TaskerUtils.isEmptyList(pm.queryBroadcastReceivers(TaskerUtils.getMediaMountedIntent(), 0)))
					unavailableActions.add(459);

				if (TaskerUtils.isEmptyList(pm.queryIntentActivities(createAlarmIntent(0, 0, null, false), 0)))
					unavailableActions.add(566);

				if (TaskerUtils.isEmptyList(pm.queryIntentActivities(new Intent("android.speech.action.RECOGNIZE_SPEECH"), 0)))
					unavailableActions.add(903);

				// Every code in group 125 is marked when the SDK is below 8 or the required
				// package is not installed.
				if (version < 8 || !PackageUtil.isInstalled(pm, "net.ixletro.android.zoom"))
				{
					for (Integer i : (List<Integer>) actionsByGroup.get(125))
					{
						int code = i;
						unavailableActions.add(code);
					}
				}

				// checkPackages settles the package-dependent codes and can also remove them, so
				// it runs after the set has been recreated.
				checkPackages(pm);
			}

			// From SDK 17 the four codes from getUnsupportedCodes are marked on every device.
			if (version >= 17)
				for (int code : getUnsupportedCodes())
					unavailableActions.add(code);

			// From SDK 16 code 258 is marked regardless of device.
			if (version >= 16)
				unavailableActions.add(258);

			// A device that offers the multi-camera API but reports no cameras loses codes 101 and
			// 511; without that API the count stays 0 and this rule marks nothing.
			boolean hasMultiCamera = MultiCamera.isAvailable();
			int cameraCount;
			if (hasMultiCamera)
				cameraCount = MultiCamera.numberOfCameras();
			else
				cameraCount = 0;

			Logger.log("ActionSpecs", "camera: haveMulti: " + hasMultiCamera + " num: " + cameraCount);

			if (hasMultiCamera && cameraCount <= 0)
			{
				unavailableActions.add(101);
				unavailableActions.add(511);
			}

			// Code 22 is marked on every device and SDK level.
			unavailableActions.add(22);

			// From SDK 14 the torch code 511 is marked regardless of the camera checks.
			if (version >= 14)
				unavailableActions.add(511);

			// No location service marks both the fix code 902 and the GPS status code 332.
			if (c.getSystemService("location") == null)
			{
				unavailableActions.add(902);
				unavailableActions.add(332);
			}

			if (version < 9)
				unavailableActions.add(129);

			// Each volume code is tested by reading its stream's volume. No AudioManager marks all
			// eight volume codes, while an IllegalArgumentException marks only the code whose
			// stream was refused.
			AudioManager am = (AudioManager) c.getSystemService("audio");
			for (Integer i : (Set<Integer>) streamTypes.keySet())
			{
				if (am == null)
				{
					unavailableActions.add(i);
					continue;
				}
				try
				{
					am.getStreamVolume((Integer) streamTypes.get(i));
				}
				catch (IllegalArgumentException e)
				{
					unavailableActions.add(i);
				}
			}

			if (!WimaxCompat.isAvailable())
				unavailableActions.add(439);

			if (version >= 8)
				unavailableActions.add(151);

			if (c.getSystemService("vibrator") == null)
			{
				unavailableActions.add(61);
				unavailableActions.add(62);
			}

			if (version < 5)
				unavailableActions.add(295);

			// Without the sync mirror 331 is marked; with it, SDK below 8 marks 22 and 490 instead
			// and leaves 331 available.
			if (!SyncSettingsMirror.isAvailable())
				unavailableActions.add(331);
			else if (version < 8)
			{
				unavailableActions.add(22);
				unavailableActions.add(490);
			}

			if (!DevicePolicyMirror.isAvailable())
				unavailableActions.add(16);

			if (!BluetoothDeviceHelper.isAvailable())
			{
				unavailableActions.add(295);
				unavailableActions.add(294);
			}

			if (!Clipboard.get().isAvailable())
				unavailableActions.add(105);

			if (version < 4)
				unavailableActions.add(332);

			// Without root the six codes 701, 703, 702, 915, 59 and 124 are marked. 915 and 59 can
			// be marked again by the CPU and reboot checks below, which a set absorbs.
			if (!RootUtil.isRooted())
			{
				Logger.log("ActionSpecs", "no root");
				unavailableActions.add(701);
				unavailableActions.add(703);
				unavailableActions.add(702);
				unavailableActions.add(915);
				unavailableActions.add(59);
				unavailableActions.add(124);
			}

			if (!LightControl.isAvailable())
				unavailableActions.add(999);

			if (!CpuControl.isAvailable())
				unavailableActions.add(915);

			// Even on a rooted device, reboot (59) needs the reboot command to be present.
			if (!ShellUtil.hasCommand("reboot"))
				unavailableActions.add(59);

			if (version < 4)
			{
				unavailableActions.add(559);
				unavailableActions.add(699);
				unavailableActions.add(697);
			}

			TaskerUtils.prepareLooper();
			if (SmsManager.getDefault() == null)
			{
				unavailableActions.add(42);
				unavailableActions.add(41);
			}

			// A null telephony service marks 733, 732 and 734; from SDK 9, 732 and 734 are also
			// marked when the phone permission check fails.
			ITelephony service = TaskerUtils.getTelephonyService(c);
			if (service == null)
			{
				unavailableActions.add(733);
				unavailableActions.add(732);
				unavailableActions.add(734);
			}

			if (TaskerUtils.getSdkVersion() >= 9 && !RootUtil.hasPhonePermission(c))
			{
				unavailableActions.add(732);
				unavailableActions.add(734);
			}

			// Mobile data (433) depends on the connectivity mirror from SDK 9 and, before that,
			// only on whether the telephony service exists.
			if (version >= 9)
			{
				if (!ConnectivityMirror.hasMobileDataControl())
					unavailableActions.add(433);
			}
			else if (service == null)
				unavailableActions.add(433);

			if (!StatusBarMirror.isAvailable())
				unavailableActions.add(512);

			if (version >= 9)
				unavailableActions.add(806);

			if (!UiModeCompat.canSetCarMode())
				unavailableActions.add(988);

			if (!UiModeCompat.canSetNightMode())
				unavailableActions.add(989);

			if (!ConnectivityMirror.canTetherUsb(c))
				unavailableActions.add(114);

			if (!ConnectivityMirror.canTetherWifi(c))
				unavailableActions.add(113);
		}
	}

	public static void checkPackages(PackageManager pm)
	{
		// Unlike refreshAvailability, this both adds and removes codes, so calling it again after
		// package changes brings these codes up to date. It needs unavailableActions already
		// created.
		if (!PackageUtil.isInstalled(pm, "com.teslacoilsw.flashlight")
				&& !PackageUtil.isInstalled(pm, "com.teslacoilsw.flashlightDonate"))
			unavailableActions.add(444);
		else
			unavailableActions.remove(444);

		// Either package name is enough to make both 456 and 395 available; neither marks both.
		if (!PackageUtil.isInstalled(pm, "com.latedroid.juicedefender")
				&& !PackageUtil.isInstalled(pm, "com.latedroid.juicedefender.beta"))
		{
			unavailableActions.add(456);
			unavailableActions.add(395);
		}
		else
		{
			unavailableActions.remove(395);
			unavailableActions.remove(456);
		}

		// Each of the three package names is checked with a minimum version argument of 75, and
		// any one of them keeps 911 available.
		if (!PackageUtil.isInstalledWithVersion(pm, "com.mobitobi.android.gentlealarm", 75)
				&& !PackageUtil.isInstalledWithVersion(pm, "com.mobitobi.android.gentlealarmbeta", 75)
				&& !PackageUtil.isInstalledWithVersion(pm, "com.mobitobi.android.gentlealarmtrial", 75))
			unavailableActions.add(911);
		else
			unavailableActions.remove(911);

		String[] packages = new String[]
		{
			"com.teslacoilsw.widgetlocker",
			"com.lslk.sleepbot",
			"org.damazio.notifier",
			"mobi.beyondpod",
			"ocs.android.pro",
			"com.timsu.astrid",
			"com.newsrob",
			"com.zegoggles.smssync",
			"com.lakeridge.DueToday",
			"com.dailyroads.v"
		};
		// codes runs parallel to packages: codes[i] is marked when packages[i] is absent and
		// cleared when it is present, so both arrays must keep the same order and length.
		int[] codes = new int[] {458, 442, 558, 555, 643, 371, 556, 553, 599, 568};
		int i = 0;
		for (String packageName : packages)
		{
			if (!PackageUtil.isInstalled(pm, packageName))
				unavailableActions.add(codes[i]);
			else
				unavailableActions.remove(codes[i]);
			i++;
		}
	}

	public static void appendXml(Resources res, boolean forSystem, StringBuilder sb)
	{
		for (Integer actionCode : (List<Integer>) allActionCodes)
		{
			// Needs actionNames loaded, since each header carries getActionName, and every code's
			// category needs an entry in groupStringIds for getGroupName.
			int argCount = getSpec(actionCode.intValue()).getArgCount();
			int groupCode = getGroup(actionCode.intValue());
			EventSpecs.appendEventHeaderXml(sb, "action", actionCode.intValue(), getActionName(actionCode.intValue()), argCount, getGroupName(res, groupCode));
			if (argCount > 0)
			{
				sb.append(">");

				for (int argIndex = 0; argIndex < argCount; argIndex++)
				{
					int kind = getOptionKind(actionCode.intValue(), argIndex);
					String itn = ValueUtil.getTypeName(kind);
					String[] values = null;
					String xmlType;
					// A kind 0 argument becomes an option list when getOptionValues has values for
					// it, and valueOrVariable otherwise; every other kind uses its type name as
					// the XML type.
					if (kind == 0)
					{
						values = getOptionValues(res, actionCode.intValue(), argIndex);
						xmlType = values != null ? "option" : "valueOrVariable";
					}
					else
						xmlType = itn;

					String arg = getOptionName(res, actionCode.intValue(), argIndex);
					int code = actionCode;
					// An argument is flagged optional only when it is of kind 1 and its spec is
					// not marked required; other kinds are never flagged.
					EventSpecs.appendArgXml(sb, argIndex, arg, itn, xmlType, values,
						getOptionKind(code, argIndex) == 1 && !isOptionRequired(code, argIndex),
						getOptionVisibility(actionCode.intValue(), argIndex));
				}

				// Actions with arguments close as a full element; those without take the
				// self-closing form below.
				sb.append("\n</action>\n");
				continue;
			}
			sb.append("/>\n");
		}
	}

	public static void appendAvailableXml(StringBuilder sb)
	{
		// Built-in codes come first, then plugin codes, and any code in unavailableActions is
		// skipped; only plugin entries carry a name. refreshAvailability must have run, since the
		// set is read without a null check.
		List codes = new ArrayList<>();

		codes.addAll(allActionCodes);

		for (int i = 0; i < ActionAvailability.getPluginCount(ActionCategory.Action); i++)
			codes.add(Integer.valueOf(ActionAvailability.getCode(ActionCategory.Action, i)));

		for (Integer code : (List<Integer>) codes)
		{
			if (!unavailableActions.contains(code))
			{
				EventSpecs.appendEventStartTag(sb, "action", code.intValue(), isPlugin(code.intValue()) ? getActionName(code.intValue()) : null);
				sb.append("/>\n");
			}
		}
	}

	public static void addFileTestActions(List list, String file)
	{
		// Adds five disabled code 115 actions, one per test type 0 to 4, each storing its result
		// in the variable at the same index; for example, type 2 stores into %FNAME. The two
		// arrays must stay the same length.
		int[] testTypes = new int[] { 0, 1, 2, 3, 4 };
		String[] variables = new String[] { "%FDIR", "%FMODS", "%FNAME", "%FSIZE", "%FTYPE" };
		for (int i = 0; i < testTypes.length; i++)
		{
			TaskAction action = new TaskAction(115);
			action.setArgString(1, file);
			action.setArgInt(0, testTypes[i]);
			action.setArgString(2, variables[i]);
			action.setEnabled(false);
			list.add(action);
		}
	}

	private static void setTitle(DisplayConfig scene, boolean isBuiltIn, String title, TaskElement below)
	{
		// Does nothing when the scene has no Title element, so scenes without a title keep their
		// layout.
		TaskElement titleElement = scene.getElement("Title");
		if (titleElement != null)
		{
			// A null title leaves the existing text alone, while an empty one is written and then
			// triggers the space reclaim below.
			if (title != null)
				scene.setElementText("Title", title);
			// no title: shrink the title and give the space to the element below it
			if (isBuiltIn && below != null && TextUtils.isEmpty(title))
			{
				TaskElement footer = scene.getElement("Footer");
				if (footer != null && titleElement != null)
				{
					for (int i = 0; i < 2; i++)
					{
						SceneOrientation orientation = SceneOrientation.values()[i];
						int titleHeight = titleElement.getHeightFor(orientation);
						// Each orientation's title becomes as tall as the footer, or half the
						// footer when it was no taller than the footer. Example: title 60 and
						// footer 80 give 40, a gain of 20; title 100 and footer 80 give 80, also a
						// gain of 20.
						int newHeight = footer.getHeightFor(orientation);
						if (titleHeight <= newHeight)
							newHeight /= 2;
						int gained = titleHeight - newHeight;
						titleElement.setHeightFor(orientation, newHeight);
						// The element below moves up by the gain and grows by the same amount, so
						// its bottom edge stays put. A title shorter than half the footer gives a
						// negative gain, e.g. title 30 and footer 80 give 40 and -10, which moves
						// the element down and shrinks it.
						below.setYPosition(orientation, below.getYPosition(orientation) - gained);
						below.setHeightFor(orientation, below.getHeightFor(orientation) + gained);
					}
				}
			}
		}
	}

	private static void configureTaskButtons(TaskerData taskData, DisplayConfig scene, String text, int mode, String task1, String task2, String task3, String background)
	{
		scene.setElementText("Text1", text);
		List tasks = new ArrayList<>();
		// Empty names are dropped, so the list holds only the given tasks, in order, with no gaps;
		// at most three.
		if (task1.length() > 0)
			tasks.add(task1);
		if (task2.length() > 0)
			tasks.add(task2);
		if (task3.length() > 0)
			tasks.add(task3);

		// If any of the three buttons is missing, the method returns after setting Text1 only,
		// without touching visibility or the background.
		ButtonElement[] buttons = new ButtonElement[] { (ButtonElement) scene.getElement("Button1"), (ButtonElement) scene.getElement("Button2"), (ButtonElement) scene.getElement("Button3") };
		for (ButtonElement button : buttons)
		{
			if (button == null)
				return;
		}

		boolean[] shown = new boolean[3];
		// With no tasks every button stays hidden. Three tasks use the buttons as laid out; one
		// and two tasks reshape them below.
		switch (tasks.size())
		{
		case 1:
			shown[0] = true;
			// A single task shows only button 0, stretched from its own left edge to the right
			// edge of button 2.
			buttons[0].setWidth(buttons[2].getRight() - buttons[0].getX());
			break;
		case 2:
			{
				int left = buttons[0].getX();
				int middle = buttons[1].getX() + buttons[1].getWidth() / 2;
				shown[0] = true;
				// Two tasks show buttons 0 and 2. Example: left 10 and button 1 at x 100 with
				// width 60 give middle 130; button 0 gets width 110 and spans 10 to 120; button 2
				// moves to x 140 and, in a scene 300 wide, gets width 150, ending at 290 with the
				// same margin of 10.
				buttons[0].setWidth(middle - left * 2);
				shown[2] = true;
				buttons[2].setX(middle + left);
				buttons[2].setWidth(scene.getWidth() - buttons[2].getX() - left);
				break;
			}
		case 3:
			Arrays.fill(shown, true);
			break;
		default:
			break;
		}

		// taskIndex moves on only at a shown button, so with two tasks the second task lands on
		// button 2, not on button 1.
		int taskIndex = 0;
		int i = 0;
		while (i < shown.length)
		{
			int nextTaskIndex;
			if (shown[i])
			{
				nextTaskIndex = taskIndex + 1;
				String taskName = (String) tasks.get(taskIndex);
				// A name that taskData does not know leaves that button's content as the scene had
				// it, though the button is still shown.
				if (taskData.hasName(taskName))
				{
					boolean showIcon;
					// Mode 0 shows only the icon, 1 only the label and 2 both with left alignment;
					// any other positive mode shows only the label, and a negative mode shows
					// neither.
					if (mode != 0 && mode != 2)
						showIcon = false;
					else
						showIcon = true;
					boolean showLabel;
					if (mode > 0)
						showLabel = true;
					else
						showLabel = false;
					if (showIcon)
					{
						ImageArgIcon icon = taskData.getIconByName(taskName);
						// A task without an icon keeps the button's existing content, even when
						// the mode asks for an icon.
						if (icon != null)
							buttons[i].setContent(6, icon);
					}
					buttons[i].setText(taskName);
					if (!showLabel)
						buttons[i].hideLabel();
					if (showIcon && showLabel)
						buttons[i].setGravity(Alignment.Left);
				}
			}
			else
				nextTaskIndex = taskIndex;
			// Visibility is set for every button, including those left unchanged above, so buttons
			// beyond the task count are hidden.
			buttons[i].setVisible(shown[i]);
			i++;
			taskIndex = nextTaskIndex;
		}
		scene.setBackground(background);
	}

	public static boolean isKnownCode(int actionCode)
	{ return specIndexes.containsKey(actionCode); }

	public static boolean containsOption(String option, int actionCode, int optionCode)
	{
		boolean found = false;

		// Compares option with the scene names the action offers: both menu names for 551,
		// otherwise the single built-in name, which is null for a pair without a scene and then
		// never matches.
		for (String o : getOptionNames(actionCode, optionCode))
		{
			if (o != null && o.equals(option))
			{
				found = true;
				break;
			}
		}

		return found;
	}

	public static boolean isDefaultTime(TaskAction a)
	{
		// True only when arguments 0, 1 and 2 are literal values 59, 59 and 23, not variables;
		// those are the upper bounds of the first three ranges in code 812's spec.
		return !a.getIntArg(0).isVariable() && !a.getIntArg(1).isVariable() && !a.getIntArg(2).isVariable()
				&& a.getIntArg(0).getValue() == 59 && a.getIntArg(1).getValue() == 59 && a.getIntArg(2).getValue() == 23;
	}

	/**
	 * Only the type of argument 0 is examined; an action without arguments gives false rather than
	 * an error.
	 */
	public static boolean isFirstArgVariable(TaskAction a, int actionCode)
	{ return a.getArgCount() > 0 && a.getArgType(0) == 2; }

	// comma separated list of times
	public static long[] parseIntList(String s)
	{
		// Spaces are removed before splitting on commas, so " 0, 200 ,100" becomes 0, 200 and 100.
		String[] parts = s.replaceAll(" ", "").split(",");
		long[] vals = new long[parts.length];

		try
		{
			for (int i = 0; i < parts.length; i++)
			{
				// Each part is parsed as an int, so values beyond the int range fail even though
				// the result is stored as long.
				vals[i] = new Integer(parts[i]).intValue();
				// Only the first value may be zero or negative; a non-positive value later in the
				// list rejects the whole list. Example: 0,200,100 parses, while 200,0 gives null.
				if (vals[i] <= 0L && i > 0)
					return null;
			}
			return vals;
		}
		catch (Exception e)
		{
		}

		// Reached on any parse failure, including an empty string, which splits into one empty
		// part that fails to parse.
		return null;
	}

	/**
	 * One less than the number of group codes, so the group at the last index is left out of the
	 * count; which group that is depends on the order initGroups has set.
	 */
	public static int getGroupCount()
	{ return groupCodes.size() - 1; }

	public static int getGroup(int actionCode)
	{ return getSpec(actionCode).category; }

	/**
	 * The type comes from the argument's spec string, so plugin codes all report the types of
	 * defaultSpec.
	 */
	public static int getArgType(int actionCode, int argIndex)
	{ return ValueUtil.getType(getOptionValueString(actionCode, argIndex)); }

	public static int getCodeForName(String name)
	{
		int code = -1;

		if (name != null)
		{
			// Built-in names are matched first through actionNames, which loadNames must have
			// filled; the first match wins. On a miss the plugin names are tried, and -1 means no
			// match or a null name.
			int index = TaskerUtils.indexOfString(name, actionNames);
			if (index != -1)
				code = specs[index].code;
			else if (ActionAvailability.hasName(ActionCategory.Action, name))
				code = ActionAvailability.getCodeByName(ActionCategory.Action, name);
		}

		return code;
	}

	public static void initGroups(Context c)
	{
		// Reorders groupCodes and sorts each group's full list, so group indexes and list
		// positions taken before this call no longer refer to the same entries.
		TaskSorter.sortItems(c, 130, 140, groupCodes, groupStringIds);

		for (List list : (Collection<List>) actionsByGroup.values())
		{
			Collections.sort(list, new ActionComparator());
		}
	}

	public static boolean isMediaVariable(TaskAction a, int actionCode)
	{
		// True when argument 0 is of type 1 and its spec key is m; the method reads the code from
		// a, not from the actionCode argument.
		return a.getArgCount() > 0 && a.getArgType(0) == 1 && getOptionDefault(a.getCode(), 0).equals("m");
	}

	public static String[] getOptionValues(Resources res, int actionCode, int optionCode)
	{
		// arrayId starts at 1 and -1 means no resource array. Each branch either returns a list at
		// once, sets values directly with arrayId -1, or picks arrayId for the single lookup at
		// the end.
		int arrayId = 1;
		String[] values = null;

		if (actionCode == 185 && optionCode == 0)
		{
			values = ResourceUtils.getStrings(res, new int[] { 1124, 382, 18, 1060, 1718, 100 });
		}
		else if (actionCode == 51 && optionCode == 2)
		{
			values = TextElement.getLabelNames(res);
		}
		else
		{
			if (actionCode == 455)
			{
				if (optionCode == 3)
					return audioFormatNames;
				if (optionCode == 4)
					return recordFormatNames;
				if (optionCode == 1)
					arrayId = 65;
				else
					arrayId = -1;
			}
			else if (actionCode == 190)
			{
				if (optionCode == 0)
					return ResourceUtils.getStrings(res, new int[] { 940, 1300 });
				arrayId = -1;
			}
			else if (actionCode == 191)
			{
				if (optionCode == 0)
					return ResourceUtils.getStrings(res, new int[] { 1745, 1036 });
				if (optionCode == 1)
					return rotationAngles;
				arrayId = -1;
			}
			else
			{
				if (actionCode == 910 && optionCode == 0)
					return ResourceUtils.getStrings(res, new int[] { 1250, 1355, 1554, 492, 357, 1614, 329 });
				if (actionCode == 101) // take photo
				{
					if (optionCode == 0)
						arrayId = 16;
					else
					{
						if (optionCode == 2)
							return ResourceUtils.getStrings(res, new int[] { 1575, 470, 1579 });
						if (optionCode == 6)
							return ResourceUtils.getStrings(res, sceneModeLabelIds);
						if (optionCode == 8)
							return ResourceUtils.getStrings(res, flashLabelIds);
						if (optionCode == 7)
							return ResourceUtils.getStrings(res, whiteBalanceLabelIds);
						arrayId = -1;
					}
				}
				else
				{
					if (actionCode == 552 && optionCode == 1)
						return ResourceUtils.getStrings(res, new int[] { 351, 1729, 1462 });
					if (actionCode == 133 && optionCode == 0)
						return ResourceUtils.getStrings(res,
								new int[] { 1663, 208, 462, 309, 1687, 1619, 1696, 1191, 980, 537, 1207, 1518 });
					// From here on the tests on actionCode are tried in order and the first match
					// wins, so a later branch for a code already matched above is never reached.
					if (actionCode == 135 && optionCode == 0)
						arrayId = 24;
					else if (actionCode == 820)
						arrayId = 17;
					else if (actionCode == 53 && optionCode == 2)
					{
						values = WebElement.getLabelNames(res);
						arrayId = -1;
					}
					else if (actionCode == 64 && optionCode == 2)
					{
						values = MapElement.getPropertyNames(res);
						arrayId = -1;
					}
					else if (actionCode == 989) // night mode
						arrayId = 22;
					else if (actionCode == 443)
						arrayId = 97;
					else if (actionCode == 735)
						arrayId = 87;
					else if (actionCode == 310)
						arrayId = 75;
					else if (actionCode == 877)
					{
						if (optionCode == 8)
							arrayId = 69;
						else
							arrayId = 59;
					}
					else if (actionCode == 525 && optionCode == 4)
						arrayId = 29;
					else if (actionCode == 159)
						arrayId = 78;
					else if (actionCode == 444 && optionCode == 0)
						arrayId = 78;
					else if (actionCode == 902 && optionCode == 0 || actionCode == 901 && optionCode == 0)
						arrayId = 5;
					else if (actionCode == 555)
						arrayId = 9;
					else if (actionCode == 555)
						arrayId = 9;
					else if (actionCode == 568)
						arrayId = 38;
					else if (actionCode == 701 && optionCode == 0)
						arrayId = 84;
					else if (actionCode == 703)
						arrayId = 44;
					else if ((actionCode == 794 || actionCode == 795) && optionCode == 1)
						arrayId = 34;
					else if ((actionCode == 57 || actionCode == 58) && optionCode == 2)
						arrayId = 34;
					else if (actionCode == 643 && optionCode == 0)
						arrayId = 40;
					else if (actionCode == 643 && optionCode == 1)
						arrayId = 19;
					else if (actionCode == 371)
						arrayId = 41;
					else if (actionCode == 490)
						arrayId = 10;
					else if (actionCode == 442 && optionCode == 0)
						arrayId = 43;
					else if (actionCode == 124) // remount
					{
						values = new String[] { "/system" };
						arrayId = -1;
					}
					else if (actionCode == 915) // setcpu
					{
						if (optionCode == 0)
						{
							// The CPU choice list is the core indexes as text; for a four-core
							// device it is 0, 1, 2, 3, and a count of 0 gives an empty array.
							int numcpus = CpuControl.getCoreCount();
							values = new String[numcpus];
							for (int i = 0; i < numcpus; i++)
							{
								values[i] = String.valueOf(i);
							}
							arrayId = -1;
						}
						else
							arrayId = -1;
					}
					else if (actionCode == 458)
						arrayId = 80;
					else if (actionCode == 903 && optionCode == 1)
						arrayId = 51;
					else if (actionCode == 59)
						arrayId = 90;
					else if (actionCode == 456)
						arrayId = 85;
					else if (actionCode == 556)
						arrayId = 37;
					else if (actionCode == 599)
						arrayId = 72;
					else if ((actionCode != 559 || optionCode != 2) && (actionCode != 445 || optionCode != 3))
					{
						if (actionCode == 47 && optionCode == 1) // show scene
						{
							values = DisplayConfig.getShowAsNames(res);
							arrayId = -1;
						}
						else if (actionCode != 192 || optionCode != 2)
						{
							if (actionCode == 192 && optionCode == 0)
								arrayId = 18;
							else if (actionCode == 195 && optionCode == 2)
							{
								values = TaskElement.getTypeNames(res);
								arrayId = -1;
							}
							else if (actionCode == 194 && optionCode == 1)
							{
								values = DisplayConfig.getTestNames(res);
								arrayId = -1;
							}
							else if (actionCode == 457)
								arrayId = 18;
							else if (actionCode == 115)
								arrayId = 63;
							else if (actionCode == 595 && optionCode == 2)
								arrayId = 28;
							else if (actionCode == 426)
								arrayId = 52;
							else if (actionCode == 427)
								arrayId = 49;
							else if (actionCode == 909)
								arrayId = 61;
							else if (actionCode == 512)
								arrayId = 26;
							else if (actionCode == 596)
								arrayId = 93;
							else if (actionCode == 119 && optionCode == 0) // map
								arrayId = 15;
							else
								arrayId = -1;
						}
					}
				}
			}

			// Options that match no branch get -1 and no list. For code 559 option 2, code 445
			// option 3 and code 192 option 2, arrayId keeps its starting value 1, so those options
			// read resource array 1.
			if (values == null)
			{
				if (arrayId != -1)
				{
					if (arrayId != 97)
						values = ResourceUtils.getStringArray(res, arrayId);
					else
					{
						values = ResourceUtils.getStringArray(res, arrayId);
						// On SDK below 11, array 97 keeps its length but its sixth entry is
						// replaced by the fourth, so the same label appears twice.
						if (TaskerUtils.getSdkVersion() < 11)
							values[5] = values[3];
					}
				}
				else
					values = null;
			}
		}

		return values;
	}

	/**
	 * Returns -1 for any code that is not one of the eight volume actions.
	 */
	public static int getStreamType(int code)
	{ return streamTypes.containsKey(Integer.valueOf(code)) ? ((Integer) streamTypes.get(Integer.valueOf(code))).intValue() : -1; }

	public static Intent settingsIntent(String actionString)
	{
		Intent i = new Intent();
		// Used for settings entries whose value is a class name: the intent names the component in
		// the settings package directly instead of carrying an action.
		i.setComponent(new ComponentName("com.android.settings", actionString));
		return i;
	}

	public static boolean isOptionRequired(int actionCode, int optionCode)
	{ return ValueUtil.isRequired(getOptionValueString(actionCode, optionCode)); }

	// toggles GPS twice and checks whether the provider state changed in between
	private static boolean canToggleGps(Context context)
	{
		// Without a location service the probe reports false at once and sends nothing.
		LocationManager lm = (LocationManager) context.getSystemService("location");
		Intent intent = TaskerUtils.getSettingsWidgetIntent();
		intent.setData(Uri.parse("3"));
		boolean canToggle;
		if (lm != null)
		{
			// The provider state is read before and after one broadcast with a one-second sleep
			// between; an interrupted sleep is only logged and the comparison still runs.
			boolean wasEnabled = lm.isProviderEnabled("gps");
			try
			{
				context.sendBroadcast(intent);
			}
			catch (Exception e)
			{
				Logger.logException("ActionSpecs", "testGPS", (Throwable) e);
			}
			try
			{
				Thread.sleep(1000L);
			}
			catch (InterruptedException e)
			{
				Logger.logException("ActionSpecs", "testGPS", e);
			}
			// A change of state within the wait counts as success. The same broadcast is then sent
			// a second time whatever the result.
			if (wasEnabled != lm.isProviderEnabled("gps"))
			{
				Logger.log("ActionSpecs", "value changed, we can toggle GPS");
				canToggle = true;
			}
			else
				canToggle = false;
			context.sendBroadcast(intent);
		}
		else
			canToggle = false;
		return canToggle;
	}

	public static int[] getUnsupportedCodes()
	{
		// A new array is built on each call, so callers may change it freely.
		return new int[] { 820, 427, 333, 323 };
	}

	/**
	 * Each scene title helper joins Scene Group with a built-in scene name, the same text
	 * getSceneGroupName builds for a hidden scene of that name.
	 */
	public static String getMenuTitle()
	{ return new StringBuilder("Scene Group ").append("Menu").toString(); }

	public static String getOptionDefault(int actionCode, int optionIndex)
	{ return ValueUtil.getKey(getOptionValueString(actionCode, optionIndex)); }

	public static boolean isTransientCode(int code)
	{ return getSpec(code).isTransient(); }

	/**
	 * Covers six of the seven built-in scene names; Lock is not among them, although getSceneName
	 * and createSceneForName know it.
	 */
	public static boolean isDialogSceneName(String name)
	{
		return name.equals("Menu") || name.equals("Popup") || name.equals("HTML Popup") || name.equals("Variable Query")
				|| name.equals("Enter Key") || name.equals("Popup Task Buttons");
	}

	public static int getOptionMax(int actionCode, int optionIndex)
	{ return ValueUtil.getMax(getOptionValueString(actionCode, optionIndex)); }

	/**
	 * Edit box lines of a text option ("t:5:?" gives 5), 1 when the spec gives none.
	 */
	public static int getOptionLines(int actionCode, int optionIndex)
	{ return ValueUtil.getValueCode(getOptionValueString(actionCode, optionIndex)); }

	public static String getPopupTitle()
	{ return new StringBuilder("Scene Group ").append("Popup").toString(); }

	public static boolean hasOptions(int actionCode)
	{ return getSpec(actionCode).hasOptions(); }

	public static int getOptionFlags(int actionCode, int optionIndex)
	{ return ValueUtil.getDefault(getOptionValueString(actionCode, optionIndex)); }

	public static String getHtmlPopupTitle()
	{ return new StringBuilder("Scene Group ").append("HTML Popup").toString(); }

	public static boolean isSettingAction(int actionCode)
	{ return getSpec(actionCode).isDismissable(); }

	public static String getPopupTaskTitle()
	{ return new StringBuilder("Scene Group ").append("Popup Task Buttons").toString(); }

	public static TaskerNotice getSpec(int actionCode)
	{
		// Codes of 1000 or more never consult the table, so any plugin code, known or not, gets
		// defaultSpec; codes below 1000 must be in specs or specIndex throws.
		return actionCode < 1000 ? specs[specIndex(actionCode)] : defaultSpec;
	}

	public static boolean isOptionTrue(int actionCode, int optionIndex)
	{ return getOptionValueString(actionCode, optionIndex).equals("true"); }

	public static int getOptionMin(int actionCode, int optionIndex)
	{ return ValueUtil.getMin(getOptionValueString(actionCode, optionIndex)); }

	public static String getEnterKeyTitle()
	{ return new StringBuilder("Scene Group ").append("Enter Key").toString(); }

	public static String getSettingKey(int code)
	{ return (String) settingKeys.get(code); }

	public static int getOptionKind(int actionCode, int optionCode)
	{ return getSpec(actionCode).getArgKind(optionCode); }

	public static String getVariableQueryTitle()
	{ return new StringBuilder("Scene Group ").append("Variable Query").toString(); }

	/**
	 * Group 140 marks removed actions; getActionName prefixes their names and getSortedNames
	 * leaves them out.
	 */
	public static boolean isDeprecated(int actionCode)
	{ return getGroup(actionCode) == 140; }

	public static int getGroupCode(int groupIndex)
	{ return (Integer) groupCodes.get(groupIndex); }

	public static int countActions(int groupIndex, int kind)
	{
		int groupCode = (Integer) groupCodes.get(groupIndex);
		// For group 100, kind 0 reports 0 and other kinds report the plugin count; for other
		// groups the size of the list that getActionCode indexes for the same kind. The result
		// bounds actionListId there.
		return kind == 0 ? (groupCode == 100 ? 0 : ((List) settingActionsByGroup.get(Integer.valueOf(groupCode))).size())
				: groupCode == 100 ? ActionAvailability.getPluginCount(ActionCategory.Action)
				: kind == 1 ? ((List) otherActionsByGroup.get(Integer.valueOf(groupCode))).size()
				: ((List) actionsByGroup.get(Integer.valueOf(groupCode))).size();
	}

	public static String getLockTitle()
	{ return new StringBuilder("Scene Group ").append("Lock").toString(); }

	/**
	 * Returns -1 for a code not in groupCodes; the index depends on the order initGroups has set.
	 */
	public static int getGroupIndex(int groupCode)
	{ return groupCodes.indexOf(groupCode); }

	public static List getSortedNames()
	{
		List result = new ArrayList<>();

		int i = 0;
		for (String name : actionNames)
		{
			// Skips group 140 and relies on actionNames running parallel to specs, so loadNames
			// must have run; the result is sorted by plain string order.
			if (specs[i].category != 140)
				result.add(name);
			i++;
		}

		Collections.sort(result);
		return result;
	}

	// hack 1000
	public static boolean isOptionBoolean(int actionCode, int optionCode)
	{
		// True for a few fixed pairs, for the scene argument of a dialog action through
		// isOptionOfType, and for any option whose maximum from ValueUtil is 1000 or less. The
		// pair 65/3 is answered before any spec lookup.
		return actionCode == 65 && optionCode == 3 || isOptionOfType(actionCode, optionCode) || actionCode == 58 && optionCode == 5
				|| actionCode == 57 && optionCode == 5 || getOptionMax(actionCode, optionCode) <= 1000;
	}

	public static List getZoomActions()
	{ return (List) actionsByGroup.get(125); }

	public static boolean isLockedCode(int actionCode)
	{
		// Bit 4 of the spec flags decides this; plugin codes read the flag from defaultSpec.
		return (getSpec(actionCode).flags & 4) != 0;
	}

	public static boolean isFirstOption(int value, int option)
	{
		boolean result = true;

		// Option 1 counts value 0 as its first choice and option 2 counts value 1; for any other
		// option every value is first. Example: (value 1, option 1) is false, (1, 2) is true, (7,
		// 3) is true.
		if (option == 1)
		{
			if (value != 0)
				result = false;
		}
		else if (option == 2 && value != 1)
			result = false;

		return result;
	}

	public static boolean isEnabledFlag(int actionCode)
	{
		// True when bit 8 of the spec flags is clear; plugin codes read the flag from defaultSpec.
		return (getSpec(actionCode).flags & 8) == 0;
	}

	public static boolean isDisplayOption(int actionCode, int optionCode)
	{
		// True for option 0 of a dismissable spec other than 323, and for the three fixed
		// action/option pairs listed.
		return actionCode != 323 && getSpec(actionCode).isDismissable() && optionCode == 0
				|| actionCode == 65 && optionCode == 2
				|| actionCode == 58 && optionCode == 5
				|| actionCode == 57 && optionCode == 5;
	}

	public static int getOptionTypeId(int actionCode, int optionCode)
	{
		return actionCode == 65 && optionCode == 2 ? 67 : 78;
	}

	public static String getSettingName(int code)
	{ return getSpec(code).getSettingName(); }

	public static boolean isPlugin(int actionCode)
	{
		return actionCode >= 1000;
	}

	public static boolean isOptionOfType(int action, int option)
	{ return settingIndex(action) == option; }

	public static String getActionName(int actionCode)
	{
		String name;

		if (actionCode < 1000)
		{
			// actionNames must be loaded; a removed action, one in group 140, gets the prefix
			// [REMOVED] before its name.
			name = actionNames[specIndex(actionCode)];
			if (isDeprecated(actionCode))
				name = "[REMOVED] " + name;
		}
		else
			name = ActionAvailability.getName(ActionCategory.Action, actionCode);

		return name;
	}

	public static String[] getOptionNames(int actionCode, int optionIndex)
	{
		// The menu action offers both menu scene names; every other action offers one name, which
		// is null when the pair has no built-in scene.
		return actionCode == 551 ? new String[] { DialogFactory.getIconGridMenuName(), DialogFactory.getIconAndTextMenuName() }
			: new String[] { getSceneName(actionCode, optionIndex) };
	}

	/**
	 * Unboxes the lookup, so a group without an icon entry throws NullPointerException.
	 */
	public static int getDrawableId(int groupCode)
	{ return (Integer) groupIconIds.get(groupCode); }

	public static String getSceneName(int actionCode, int optionIndex)
	{
		// Returns the built-in scene name only for the same action/option pairs as settingIndex;
		// configureScene, createScene and validateScene depend on these names matching
		// DialogFactory's scenes.
		switch (actionCode)
		{
		case 15:
			if (optionIndex == 6)
				return "Lock";
			break;
		case 436:
			if (optionIndex == 4)
				return "Enter Key";
			break;
		case 550:
			if (optionIndex == 3)
				return "Popup";
			break;
		case 551:
			if (optionIndex == 2)
				return "Menu";
			break;
		case 552:
			if (optionIndex == 6)
				return "Popup Task Buttons";
			break;
		case 595:
			if (optionIndex == 5)
				return "Variable Query";
			break;
		case 941:
			if (optionIndex == 1)
				return "HTML Popup";
			break;
		default:
			break;
		}

		return null;
	}

	/**
	 * Index 0 gives null, meaning no category; indexes 1 to 12 give category strings, and anything
	 * else throws.
	 */
	public static String getCategory(int catIndex)
	{ return intentCategories[catIndex]; }

	public static Visibility getOptionVisibility(int actionCode, int optionIndex)
	{ return getSpec(actionCode).getArgVisibility(optionIndex); }

	public static int getColour(int index) { return colourValues[index]; }

	private static String getOptionValueString(int actionCode, int optionIndex)
	{ return getSpec(actionCode).getArgSpec(optionIndex); }

	public static int getRingtoneType(int index)
	{
		// Index 0 to 2 maps to 4, 2 and 1; a new array is built on each call and any other index
		// throws.
		return (new int[] { 4, 2, 1 })[index];
	}

	public static boolean isSensitive(int actionCode)
	{
		// True only for codes 30, 35 and 134.
		return TaskerUtils.indexOfInt(actionCode, fixedCodes) != -1;
	}

	public static synchronized boolean isAvailable(int code)
	{
		// Before the first refreshAvailability every code counts as available; the lock keeps
		// readers from seeing the set while refreshAvailability rebuilds it.
		return unavailableActions == null || !unavailableActions.contains(code);
	}

	public static String getJsInterfaceName(int actionCode)
	{ return "JSI" + actionCode; }

	public static final int getGridCode(int index)
	{
		// Valid indexes are 0 to 3; the values are returned as stored.
		return gridCodes[index];
	}

	public static boolean isUnrestricted(int code)
	{
		boolean unrestricted;

		// The listed codes are the restricted ones and return false; every other code, plugin
		// codes included, returns true.
		switch (code)
		{
		case 15:
		case 16:
		case 18:
		case 41:
		case 42:
		case 53:
		case 59:
		case 90:
		case 95:
		case 97:
		case 112:
		case 116:
		case 118:
		case 123:
		case 124:
		case 129:
		case 131:
		case 150:
		case 151:
		case 333:
		case 400:
		case 404:
		case 405:
		case 406:
		case 408:
		case 409:
		case 701:
		case 702:
		case 703:
		case 731:
		case 732:
		case 733:
		case 734:
		case 877:
		case 915:
		case 941:
			unrestricted = false;
			break;
		default:
			unrestricted = true;
			break;
		}

		return unrestricted;
	}

	public static boolean isBlockStart(int actionCode)
	{
		// Only the if (37) and for (39) codes open a block; their closing entries 38 and 40 are
		// not block starts.
		return actionCode == 39 || actionCode == 37;
	}
}
