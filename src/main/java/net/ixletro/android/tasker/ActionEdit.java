/*
 * Provides the Android screen that edits one task action, or runs it straight away. onCreate
 * builds the TaskAction from the launch extras: a new action code, a saved action bundle, or
 * neither, in which case the action picker opens. setUIFromAction fills up to nine argument rows
 * from the action. Done or back runs validateUIValues, which copies the widgets back through
 * setActionFromUI and ends in finishEdit. Dialogs are built in onCreateDialog, filled in
 * onPrepareDialog and applied in onDismiss. editingArgNo names the row that a dialog or launched
 * activity writes back to.
 */
package net.ixletro.android.tasker;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Fields used here without a declaration, such as argEdits, argSeekBars, argLayouts, editingArgNo,
 * launchingActivity, currentDialog and the button fields, come from HasArgsEdit. The TextWatcher
 * methods react to rows 3 and 6 only, because onCreate registers the watcher on just those two
 * fields. The spinner listener redraws rows whose layout depends on another row's choice.
 */
public class ActionEdit extends HasArgsEdit implements TextWatcher, AdapterView.OnItemSelectedListener {
    /**
     * Holds the result of querying the package manager for activities that handle the
     * text-to-speech check-data intent. checkTtsEngines fills it lazily. Because the field is
     * static it is shared by every instance and, once non-null, is never queried again for the
     * life of the process. ttsVoiceIndex is an index into this list.
     */
    private static List ttsActivities = null;
    /**
     * Holds the voice names reported by the chosen speech engine's check activity;
     * onActivityResult fills it for request 50. Dialog 22 shows these names. The list is static
     * and is also written to the saved state under "ttsv", so a recreated screen can still show
     * it.
     */
    private static ArrayList ttsVoices = null;
    /**
     * Holds the position in ttsActivities of the engine picked in the engine dialog (title 1002).
     * -1 means no engine has been picked yet; picking an "l" type argument resets it to -1. The
     * voice branch in handleListDialogDismiss reads it to build the "package:voice" value.
     */
    private static int ttsVoiceIndex = -1;
    /**
     * Holds the package of the engine whose check-data activity was last launched.
     * onActivityResult for request 50 compares it with one specific package name, for which a
     * result code of 0 is also accepted as success.
     */
    private String ttsPackage;
    private Button pluginEditButton;
    private LinearLayout conditionSpec;
    private LinearLayout continueOnErrorLayout;
    private LinearLayout conditionLayout;
    private Button conditionButton;
    private CheckBox conditionCheckBox;
    private CheckBox continueOnErrorCheckBox;
    private EditText lhsEdit;
    private EditText rhsEdit;
    private EditText labelEditText;
    private LinearLayout labelLayout;
    /**
     * Handles drag-to-reorder and drag-off-to-delete in the list builder. onCreate sets it up with
     * the bottom button rows, the scroll indicators and the scroll view. onListTouch passes it
     * every touch event that does not end a drag.
     */
    private ListDragHelper dragController;
    /**
     * Left package-private because the static helper scrollListToEnd and helper listener classes
     * reach it through an instance.
     */
    MyScrollView scrollView;
    private LinearLayout listBuilderLayout;
    private TextView ifLabel;
    ListView listBuilder;
    private TextView listBuilderHint;
    private ImageButton newButton;
    private ImageButton varConditionButton;
    /**
     * The action being edited. It stays null until the action picker returns when the screen was
     * started with neither a code nor a bundle. For that reason onDismiss, onPause, onRestart and
     * onUserLeaveHint all check it for null before using it.
     */
    TaskAction action;
    /**
     * Read from the "actioncode" extra and used as this action's position in its task. finishEdit
     * returns it under "actionindex". The goto check in validateUIValues also compares it with the
     * chosen target so that an action cannot jump to itself.
     */
    private int actionCode;
    /**
     * The creation time in milliseconds. getInstanceTag turns it into a per-instance key for
     * cached images, and onDestroy releases those images with the same key.
     */
    private long instanceTime;
    /**
     * Holds the launch intent's extras on a fresh start, or the bundle saved under "savedState" on
     * recreation. onSaveInstanceState writes the current action into it under "aci", so the next
     * onCreate rebuilds from that bundle.
     */
    private Bundle savedState;
    /**
     * The camera opened lazily by getCamera so that supported modes and picture sizes can be
     * listed. It is released in onPause and whenever the camera spinner changes, so the next
     * getCamera call opens the newly selected facing.
     */
    private Camera camera = null;
    private JavaScriptInterface javaScriptInterface = null;
    /**
     * Names the scene whose editor launched this screen, read from the "sc" extra; it is null
     * otherwise. When a looked-up scene name equals this one, its elements come from sceneElements
     * instead of from stored data.
     */
    private String sceneName = null;
    /**
     * Holds the scene's elements as strings in the form "name::dvd::ElementType", for example
     * "Text1::dvd::Text". getElementNames and getElementType split each entry on that separator.
     */
    private ArrayList sceneElements = null;
    /**
     * Lets onResume skip the first resume that follows onCreate, because onCreate has already
     * called setActive itself.
     */
    private boolean firstResume = true;
    /**
     * Set by onUserLeaveHint when the action is being run directly and no activity of our own is
     * being launched. The next onPause then stops the run and finishes the screen.
     */
    private boolean leftForeground = false;
    /**
     * Marks, per row, that the row shows a variable-name text field instead of its normal widget
     * (seekbar, icon or zoom bar). initVarMode sets it for int rows, setUIFromAction sets it for
     * image and zoom rows, and the variable toggle button flips it. The size 9 matches the nine
     * argument rows.
     */
    private boolean[] argIconMode = new boolean[9];
    /**
     * Stores the stream volume saved before a volume preview changed it; -1 means nothing is
     * saved. trackStreamVolume is the only place that reads and writes it.
     */
    private int savedStreamVolume = -1;
    /**
     * ExecMode.None means the edited action goes back to a task as the activity result. Any other
     * origin means the action is run directly when done, the label and condition rows are hidden,
     * and leaving the screen stops the run. Exe also makes getData use the exe data set.
     */
    private ExecMode origin = ExecMode.None;
    /**
     * Holds the labels available as goto targets, read from the "lbl" extra; it may be null. It
     * fills dialog 38 and drives the unknown-label warning in validation.
     */
    private List labels = null;
    /**
     * Holds the upper bound for the goto target number, read from the "noa" extra in onCreate.
     * Bundle.getInt returns 0 when the key is absent, so the default of 99 does not survive
     * onCreate.
     */
    private int maxActionArgs = 99;

    // elements of the scene which support the current action
    private List getElementNames(String scene) {
        // When the scene is the one from the launcher, each entry is split into its name and type,
        // and the name is kept if that type's field ids include the current action code. The break
        // stops after the first match, so each element is added once. Example:
        // "Slider1::dvd::Slider" is kept when getFieldIds(Slider) contains the action's code. For
        // any other scene the stored data answers, and an unknown scene gives null. Callers treat
        // null (warning 1460) differently from an empty list (warning 1427).
        List names;
        if (sceneName != null && sceneName.equals(scene)) {
            names = new ArrayList<>();
            for (String entry : (ArrayList<String>) sceneElements) {
                String[] parts = entry.split("::dvd::");
                int[] codes = TaskElement.getFieldIds(ElementType.valueOf(parts[1]));
                for (int supported : codes) {
                    if (supported == action.getCode()) {
                        names.add(parts[0]);
                        break;
                    }
                }
            }
        } else {
            TaskerData data = getData();
            names = data.containsName(scene) ? data.listForName(scene, action.getCode()) : null;
        }
        return names;
    }

    /**
     * Sets launchingActivity before starting the activity, so the onPause that follows the
     * hand-off is not taken as the user leaving, which in direct mode would finish the screen. On
     * a SecurityException or any other exception the flag is cleared and an error is shown.
     * Callers read launchingActivity afterwards to learn whether the launch went through.
     */
    private void startForResult(Intent intent, int requestCode) {
        launchingActivity = true;
        try {
            startActivityForResult(intent, requestCode);
        } catch (SecurityException e) {
            launchingActivity = false;
            TaskerUtils.showErrorRes(this, 1666, new Object[0]);
        } catch (Exception e) {
            launchingActivity = false;
            TaskerUtils.showError(this, e.toString(), new Object[0]);
        }
    }

    /**
     * Adds a new list item built from the elements, refreshes the adapter and visibility, then
     * scrolls the content to its bottom (130 is View.FOCUS_DOWN) so the new item can be seen.
     */
    static void scrollListToEnd(ActionEdit edit) {
        edit.action.getExtras().addItemFromElements();
        edit.refreshListBuilder();
        edit.scrollView.fullScroll(130);
    }

    /**
     * Opens a second ActionEdit for one list item's action. "raf" is None, so the nested editor
     * returns its result instead of running it. "actioncode" carries the item index and "noa" is
     * 1. An existing nested action goes in as the "aci" bundle; with no nested action the nested
     * editor opens its action picker. Plugin codes of 1000 or more that are unavailable show an
     * error and launch nothing. The result returns as request 5.
     */
    static void editNestedAction(ActionEdit edit, int index, TaskAction nested) {
        Intent intent = new Intent(edit, ActionEdit.class);
        intent.putExtra("raf", ExecMode.None.toString());
        intent.putExtra("actioncode", index);
        intent.putExtra("noa", 1);
        if (nested != null) {
            if (nested.getCode() >= 1000 && !ActionAvailability.isAvailable(ActionCategory.Action, nested.getCode())) {
                TaskerUtils.showErrorRes(edit, 1194, new Object[0]);
                return;
            }
            intent.putExtra("aci", nested.createTab(0).toBundle());
        }
        edit.startActivityForResult(intent, 5);
    }

    // remembers the stream volume before a preview change, or puts it back
    private void trackStreamVolume(boolean save, int code) {
        int stream = ActionSpecs.getStreamType(code);
        if (stream != -1) {
            AudioManager audioManager = (AudioManager) getSystemService("audio");
            if (audioManager != null) {
                if (save) {
                    if (savedStreamVolume == -1) {
                        savedStreamVolume = audioManager.getStreamVolume(stream);
                    }
                } else if (savedStreamVolume != -1) {
                    TaskerUtils.sendVolumeUpdate(this, stream);
                    audioManager.setStreamVolume(stream, savedStreamVolume, 0);
                    savedStreamVolume = -1;
                }
            }
        }
    }

    /**
     * Returns true when the value may stand as a CPU frequency for the given core. A value
     * starting with % must be a valid variable or array reference. Anything else must have parsed
     * as an integer, which the caller passes in as parsed or null, and must be a frequency
     * CpuControl accepts for that core. Each failure shows its own message and returns false.
     * Example: "abc" arrives with parsed null and gives the "name: 1358" error.
     */
    private boolean validateFrequency(int core, String value, Integer parsed) {
        boolean result = false;
        if (value.startsWith("%")) {
            if (!VariableUtil.isValidArrayReference(value)) {
                TaskerUtils.showErrorRes(this, 808, new Object[]{value});
                return result;
            }
        } else {
            if (parsed == null) {
                TaskerUtils.showError(this, value + ": " + ResourceUtils.getString(this, 1358, new Object[0]), new Object[0]);
                return result;
            }
            if (!CpuControl.isValidFrequency(core, parsed.intValue())) {
                TaskerUtils.showErrorRes(this, 550, new Object[]{ResourceUtils.getString(this, 249, new Object[0]), value});
                return result;
            }
        }
        return true;
    }

    /**
     * Handles a RadioDialog by its title resource; the titles match the ids built in
     * onCreateDialog. Returns true only when a new activity was started, so onDismiss keeps
     * launchingActivity set. Index -1 means nothing was picked and nothing changes.
     */
    private boolean handleListDialogDismiss(RadioDialog dialog) {
        // launched stays false unless a branch starts another activity. onDismiss copies it into
        // launchingActivity.
        boolean launched = false;
        int titleRes = dialog.getTitleRes();
        int index = dialog.getSelectedIndex();
        String selected = dialog.getSelectedItem();
        Logger.debug("ActionEdit", "hrdd: tid: " + titleRes + " index " + index + " sel " + selected + " editing: "
                + editingArgNo);
        // -1 means the dialog closed without a pick, and every branch below is skipped.
        if (index != -1) {
            // Titles 1019 and 373 take the final else branch, which inserts a variable name into
            // the focused field. Every other title is handled in this chain.
            if (titleRes != 1019 && titleRes != 373) {
                if (titleRes == 488) {
                    // Applies the chosen operator index to the condition button. The right-hand
                    // field is made INVISIBLE (4) rather than GONE for unary operators, so the row
                    // keeps its width.
                    setConditionOpText(index);
                    rhsEdit.setVisibility(ConditionEvaluator.isUnaryOperator(getConditionOp()) ? 4 : 0);
                } else if (titleRes == 1002) {
                    // Engine pick: the index is stored in the static ttsVoiceIndex, and that
                    // engine's check-data activity is started as request 50. onActivityResult then
                    // collects the voice list and opens dialog 22. launched reflects whether
                    // startForResult actually started the activity.
                    if (checkTtsEngines() && (ttsVoiceIndex = dialog.getSelectedIndex()) >= 0) {
                        ActivityInfo activityInfo = ((ResolveInfo) ttsActivities.get(ttsVoiceIndex)).activityInfo;
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
                        intent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
                        ttsPackage = activityInfo.packageName;
                        try {
                            startForResult(intent, 50);
                            launched = launchingActivity;
                        } catch (ActivityNotFoundException e) {
                            TaskerUtils.showErrorRes(this, 939, new Object[0]);
                        }
                    }
                } else if (titleRes == 799) {
                    // Voice pick: the stored text is "prefix:voice". On SDK 8 and later the prefix
                    // is the package of the engine picked earlier through ttsVoiceIndex; on older
                    // systems it is a lower-cased resource string. The tip is shown only on old
                    // systems when more than one engine exists.
                    if (selected != null && checkTtsEngines()) {
                        boolean newEngineApi = TaskerUtils.getSdkVersion() >= 8;
                        String prefix = newEngineApi
                                ? ((ResolveInfo) ttsActivities.get(ttsVoiceIndex)).activityInfo.packageName
                                : ResourceUtils.getString(this, 863, new Object[0]).toLowerCase();
                        argEdits[editingArgNo].setText(prefix + ":" + selected);
                        if (ttsActivities.size() > 1 && !newEngineApi) {
                            UsageTipHelper.tipWithNotification(this, 1, 1293, 1);
                        }
                    }
                } else if (titleRes != 1620 && titleRes != 662) {
                    // For code 552 the title 691 pick is also stored in the action at once, and
                    // refreshLinkedArg redraws the row that depends on it. For other codes title
                    // 691 uses the final branch, which reads the name by index from
                    // getData().getNames().
                    if (titleRes == 691 && action.getCode() == 552) {
                        if (selected != null) {
                            action.setArgString(editingArgNo, selected);
                            argEdits[editingArgNo].setText(selected);
                            refreshLinkedArg();
                        }
                    } else if (titleRes != 1224 && titleRes != 712 && titleRes != 1334 && titleRes != 898
                            && titleRes != 36 && titleRes != 469 && titleRes != 212 && titleRes != 1529
                            && titleRes != 1708 && titleRes != 1095 && titleRes != 218 && titleRes != 1252
                            && titleRes != 1327) {
                        // Frequency pick. After filling the field, the chosen value is compared
                        // with the limit stored for the core chosen in spinner 0. A limit of 0 or
                        // less means no limit is stored, so no tip is shown. Example: limit
                        // 1000000 and pick 1200000 shows tip 667.
                        if (titleRes == 1187) {
                            if (selected != null) {
                                argEdits[editingArgNo].setText(selected);
                            }
                            int frequency = Integer.parseInt(selected);
                            SharedPreferences preferences = TaskerUtils.getMainPrefs(this);
                            int core = getSpinnerSelection(0);
                            CpuControl.initCore(preferences, core);
                            int limit = CpuControl.getStoredLimit(preferences, core);
                            if (limit > 0 && frequency > limit) {
                                UsageTipHelper.tipWithNotification(this, 1, 667, 1);
                            }
                        } else if (titleRes == 691) {
                            argEdits[editingArgNo].setText((CharSequence) getData().getNames().get(dialog.getSelectedIndex()));
                        }
                    } else if (selected != null) {
                        argEdits[editingArgNo].setText(selected);
                    }
                } else if (selected != null) {
                    // map displayed built-in scene names back to their stored names
                    if (selected.equals(ResourceUtils.getString(this, 1628, new Object[0]) + " " + ActionSpecs.getActionName(551))) {
                        selected = DialogFactory.getIconGridMenuName();
                    } else if (selected.equals(ResourceUtils.getString(this, 1462, new Object[0]) + " " + ActionSpecs.getActionName(551))) {
                        selected = DialogFactory.getIconAndTextMenuName();
                    } else if (selected.equals(ActionSpecs.getActionName(15))) {
                        selected = "Lock";
                    } else if (selected.equals(ActionSpecs.getActionName(550))) {
                        selected = "Popup";
                    } else if (selected.equals(ActionSpecs.getActionName(941))) {
                        selected = "HTML Popup";
                    } else if (selected.equals(ActionSpecs.getActionName(552))) {
                        selected = "Popup Task Buttons";
                    } else if (selected.equals(ActionSpecs.getActionName(595))) {
                        selected = "Variable Query";
                    } else if (selected.equals(ActionSpecs.getActionName(436))) {
                        selected = "Enter Key";
                    }
                    // A scene-typed argument whose chosen name is not one of the option's built-in
                    // names is validated against the stored scene. Only a valid choice is written
                    // to the field, the value label and the action. recheckArg then redraws the
                    // row if its validity changed. For scene picks, overlay actions redraw row 1,
                    // whose element choices depend on the scene; other actions redraw the edited
                    // row.
                    int code = action.getCode();
                    ValidationError problem = null;
                    if (ActionSpecs.isOptionOfType(code, editingArgNo) && !ActionSpecs.containsOption(selected, code, editingArgNo)) {
                        problem = ActionSpecs.validateScene(getResources(), code, editingArgNo, getData().getNamedItem(selected));
                    }
                    if (problem == null) {
                        argEdits[editingArgNo].setText(selected);
                        argValueLabels[editingArgNo].setText(selected);
                        action.setArgString(editingArgNo, selected);
                        recheckArg(editingArgNo);
                        if (titleRes == 1620) {
                            if (ActionSpecs.isOverlayAction(code)) {
                                setUIFromAction(1);
                            } else {
                                setUIFromAction(editingArgNo);
                            }
                        }
                    } else {
                        problem.show(this);
                    }
                }
            } else {
                // The list for title 1019 starts with fixed items, so their count is removed to
                // get a variable index. Example: with 3 fixed items, a pick at position 5 becomes
                // variable index 2.
                if (titleRes == 1019) {
                    index -= dialog.getFixedItems().size();
                }
                // The name goes into whichever argument or condition field has focus. With none
                // focused, the insertion is only logged.
                EditText text = getFocusedEdit();
                if (text == null) {
                    Logger.error("ActionEdit", "no text focus on return from variable select");
                } else if (!VariableUtil.isSupported(this, index)) {
                    TaskerUtils.showErrorRes(this, 976, new Object[0]);
                } else {
                    // Code 129 keeps its field's input type and uses -1 as the marker. Other
                    // fields are switched to text input type (1) while the name is inserted, and
                    // the old type is put back afterwards, keeping the selection.
                    int oldInputType;
                    if (action.getCode() == 129) {
                        oldInputType = -1;
                    } else {
                        oldInputType = TaskerUtils.setInputTypeKeepSelection(text, 1);
                    }
                    String current = TaskerUtils.getTrimmedText(text);
                    // inBracket covers text such as "%arr(": the name is inserted at the cursor
                    // and ")" is appended. replace applies to int rows, to code 115 arg 1 with
                    // spinner 0 at 11, and to "uvar" rows, where the whole field becomes the name.
                    // The loop stops at the first row whose field is the focused one.
                    boolean startsWith = current.startsWith("%");
                    boolean inBracket = startsWith && current.endsWith("(");
                    boolean replace = false;
                    if (!inBracket) {
                        for (int arg = 0; arg < action.getArgCount(); arg++) {
                            if (text.equals(argEdits[arg])) {
                                if (action.getArgType(arg) == 0
                                        || action.getCode() == 115 && arg == 1 && getSpinnerSelection(0) == 11
                                        || ActionSpecs.getOptionDefault(action.getCode(), arg).equals("uvar")) {
                                    replace = true;
                                }
                                break;
                            }
                        }
                    }
                    // When the displayed item does not start with %, the variable name is looked
                    // up by its index instead.
                    if (!selected.startsWith("%")) {
                        selected = VariableUtil.nameForIndex(index);
                    }
                    if (action.getCode() == 129) {
                        selected = VariableUtil.stripPrefix(selected);
                    }
                    if (replace) {
                        TaskerUtils.replaceText(text, selected);
                    } else {
                        Editable editable = text.getText();
                        // A field holding just "%" has that % removed before the name is appended,
                        // so picking "%BATT" yields "%BATT" and not "%%BATT".
                        if (editable.toString().length() == 1 && startsWith) {
                            editable.replace(0, 1, "");
                            text.append(selected);
                            TaskerUtils.moveCursorToEnd(text);
                        } else {
                            TaskerUtils.replaceSelection(text, selected);
                        }
                        if (inBracket) {
                            TaskerUtils.replaceSelection(text, ")");
                        }
                    }
                    if (oldInputType != -1) {
                        TaskerUtils.setInputTypeKeepSelection(text, oldInputType);
                    }
                    VariableUtil.checkAccessibility(this, index);
                }
            }
        }
        return launched;
    }

    /**
     * registerReceiver with a null receiver returns the current sticky broadcast for the action
     * without registering anything. The names are its extras' keys. Keys with "/" are element
     * keys, shown with spaced slashes when elements is true; keys without "/" are widget names.
     * Example: "Clock/Hour" becomes "Clock / Hour". The list is sorted and is empty when no
     * broadcast is present.
     */
    private List getZoomNames(boolean elements) {
        List names = new ArrayList<>();
        Intent intent = registerReceiver(null, new IntentFilter("net.ixletro.android.zoom.ACTION_QUERY_NAMES"));
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    if (elements && key.contains("/")) {
                        names.add(key.replaceFirst("/", " / "));
                        continue;
                    }
                    if (!elements && !key.contains("/")) {
                        names.add(key);
                    }
                }
            }
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Uses the same two sources as getElementNames. For the launcher's scene the loop splits each
     * entry until a name matches, returns that entry's type, and returns null when the list runs
     * out. Other scenes are looked up in stored data, and an unknown scene or element gives null,
     * which validation reports as error 1323.
     */
    private ElementType getElementType(String scene, String element) {
        if (sceneName != null && sceneName.equals(scene)) {
            Iterator iterator = sceneElements.iterator();
            String[] parts;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }
                parts = ((String) iterator.next()).split("::dvd::");
            } while (!parts[0].equals(element));
            return ElementType.valueOf(parts[1]);
        }
        TaskerData data = getData();
        return data.containsName(scene) && data.isSameName(scene, element) ? data.findPair(scene, element) : null;
    }

    /**
     * In direct mode the single action is run through ExecuteService with the widget launch
     * priority; the last flag is true only for UI origin. The screen then stops and finishes. In
     * task-edit mode the action bundle goes back under "actisss" and its position under
     * "actionindex", with RESULT_OK (-1). Only successful validation and the device-admin dialog's
     * decline path call it.
     */
    private void finishEdit() {
        if (origin != ExecMode.None) {
            ExecuteService.runActions(this, new TaskAction[]{action}, TaskerAppWidgetConfigure.getLaunchPriority(this),
                    origin == ExecMode.UI);
            stopAndFinish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("actisss", action.createTab(0).toBundle());
            intent.putExtra("actionindex", actionCode);
            setResult(-1, intent);
            finish();
        }
    }

    /**
     * The base class first looks for a focused argument field. Failing that, the window focus is
     * checked against the two condition fields. Null means no field can take an inserted variable.
     */
    private EditText getFocusedEdit() {
        EditText text = super.getFocusedArgEdit(action);
        if (text == null) {
            View currentFocus = getWindow().getCurrentFocus();
            if (currentFocus != null) {
                if (currentFocus.equals(lhsEdit)) {
                    return lhsEdit;
                }
                if (currentFocus.equals(rhsEdit)) {
                    return rhsEdit;
                }
            }
            text = null;
        }
        return text;
    }

    /**
     * Copies the widgets into the action. It is only called after validateUIValues passes, so
     * parsing here assumes already checked text. A send event is wanted when the continue-on-error
     * row is hidden or unchecked. Example: a visible, checked row gives setSendEvent(false).
     */
    private void setActionFromUI() {
        int code = action.getCode();
        action.setLabel(TaskerUtils.getTrimmedText(labelEditText));
        action.setSendEvent(continueOnErrorLayout.getVisibility() != 0 || !continueOnErrorCheckBox.isChecked());
        int op;
        // Operator 0 means no condition. Operands are written only for a real operator, so
        // operands from an earlier condition stay in the action unused.
        if (conditionCheckBox.isChecked()) {
            op = getConditionOp();
        } else {
            op = 0;
        }
        action.setOperator(op);
        if (op != 0) {
            action.setOperands(TaskerUtils.getTrimmedText(lhsEdit), TaskerUtils.getTrimmedText(rhsEdit));
        }
        for (int i = 0; i < action.getArgCount(); i++) {
            switch (action.getArgType(i)) {
                case 0:
                    {
                        // A row in variable mode stores its text as the int argument's variable
                        // name instead of a number.
                        if (argIconMode[i]) {
                            action.getIntArg(i).setVariable(TaskerUtils.getTrimmedText(argEdits[i]));
                            break;
                        }
                        // Integer.MAX_VALUE is a marker meaning "set no number"; it stays in place
                        // when the text turns out to be a variable name.
                        int value = Integer.MAX_VALUE;
                        // Code 820 stores the spinner position itself for 1 to 3 and 0 for
                        // anything else. setUIFromAction reads this back as two bits: 1 for bit
                        // one, 2 for bit two, 3 for both.
                        if (code == 820) {
                            switch (getSpinnerSelection(i)) {
                                case 1:
                                    value = 1;
                                    break;
                                case 2:
                                    value = 2;
                                    break;
                                case 3:
                                    value = 3;
                                    break;
                                default:
                                    value = 0;
                                    break;
                            }
                        } else if (code == 101 && (i == 6 || i == 8 || i == 7)) {
                            if (argLayouts[i].getVisibility() == 8) {
                                value = 0;
                            } else if (i == 8) {
                                value = CameraProxy.labelToIndex(res, (String) argSpinners[i].getSelectedItem(),
                                        ActionSpecs.flashLabelIds);
                            } else if (i == 6) {
                                value = CameraProxy.labelToIndex(res, (String) argSpinners[i].getSelectedItem(),
                                        ActionSpecs.sceneModeLabelIds);
                            } else if (i == 7) {
                                value = CameraProxy.labelToIndex(res, (String) argSpinners[i].getSelectedItem(),
                                        ActionSpecs.whiteBalanceLabelIds);
                            }
                            if (value == -1) {
                                value = 0;
                            }
                        } else if (ActionSpecs.getOptionValues(getResources(), code, i) != null) {
                            value = getSpinnerSelection(i);
                        } else if (ActionSpecs.isOptionBoolean(code, i)) {
                            value = argSeekBars[i].getProgress();
                            int min = ActionSpecs.getOptionMin(code, i);
                            if (min > Integer.MIN_VALUE) {
                                value += min;
                            }
                        } else {
                            // A free-text number field stores 0 when empty and the parsed integer
                            // otherwise. Text that does not parse becomes the variable name, and
                            // the MAX_VALUE marker stops setArgInt from also running.
                            String text = TaskerUtils.getTrimmedText(argEdits[i]);
                            if (text.length() == 0) {
                                value = 0;
                            } else {
                                Integer parsed = TaskerUtils.parseInteger(text);
                                if (parsed == null) {
                                    action.getIntArg(i).setVariable(text);
                                } else {
                                    value = parsed;
                                }
                            }
                        }
                        if (value != Integer.MAX_VALUE) {
                            action.setArgInt(i, value);
                        }
                        break;
                    }
                case 1:
                    {
                        String value;
                        // Code 999 takes the spinner's text. A map zoom row takes progress plus 1
                        // (zoom 1 to 21) or its variable text. The listed code and row pairs keep
                        // their text untrimmed, so leading and trailing spaces survive; every
                        // other row is trimmed.
                        if (code == 999) {
                            value = (String) argSpinners[i].getSelectedItem();
                        } else if (isMapZoomArg(i)) {
                            if (!argIconMode[i]) {
                                value = String.valueOf(argSeekBars[i].getProgress() + 1);
                            } else {
                                value = TaskerUtils.getTrimmedText(argEdits[i]);
                            }
                        } else if (code == 51 && i == 3 || code == 547 && i == 1 || code == 598 && (i == 1 || i == 7)) {
                            value = argEdits[i].getText().toString();
                        } else {
                            value = TaskerUtils.getTrimmedText(argEdits[i]);
                        }
                        String argType = ActionSpecs.getOptionDefault(code, i);
                        // Code 699 row 2 gets ".wav" appended unless its extension already is wav.
                        // Example: "memo" becomes "memo.wav". An empty "k" value gets a freshly
                        // generated key. "d" and "f" paths lose their storage prefix, except code
                        // 116 row 2.
                        if (code == 699 && i == 2) {
                            if (!TaskerUtils.getFileExtension(value, false).equals("wav")) {
                                value = value + ".wav";
                            }
                        } else if (argType.equals("k") && value.length() == 0) {
                            value = KeyUtils.generate();
                        } else if ((argType.equals("d") || argType.equals("f")) && (code != 116 || i != 2)) {
                            value = TaskerUtils.stripStoragePrefixOpt(value, true);
                        }
                        action.setArgString(i, value);
                        break;
                    }
                // App and bundle rows are already written into the action by their pickers and by
                // onActivityResult, so there is nothing to copy here.
                case 2:
                case 5:
                    break;
                case 3:
                    // A bool row shown as a spinner stores the spinner position as a number;
                    // otherwise the checkbox state is stored.
                    if (ActionSpecs.isDisplayOption(code, i)) {
                        action.setArgNumber(i, getSpinnerSelection(i));
                        break;
                    }
                    action.setArgBool(i, argCheckBoxes[i].isChecked());
                    break;
                case 4:
                    // Image rows copy only a variable name; icon and file picks reach the action
                    // directly through onActivityResult.
                    if (argIconMode[i]) {
                        action.getImageArg(i).setVarName(TaskerUtils.getTrimmedText(argEdits[i]));
                    }
                    break;
                default:
                    Logger.error("ActionEdit", "setActionFromUI: bad arg type");
                    break;
            }
        }
    }

    /**
     * Re-resolves the whole action against installed packages and stored data. The row is redrawn
     * only when isArgValid for it changed, which avoids redrawing on every pick.
     */
    private void recheckArg(int i) {
        if (action != null) {
            boolean hadWarning = action.isArgValid(i);
            action.resolve(getPackageManager(), getData());
            if (hadWarning != action.isArgValid(i)) {
                setUIFromAction(i);
            }
        }
    }

    /**
     * The operator index is the position of the button's text in string array 89, the same array
     * setConditionOpText indexes, so text and index stay in step. Text not found in the array
     * gives -1.
     */
    private int getConditionOp() {
        return TaskerUtils.indexOfString(conditionButton.getText().toString(), ResourceUtils.getStringArray(this, 89));
    }

    // index -1 refreshes the whole screen, otherwise just that argument
    private void setUIFromAction(int index) {
        // Loading by index lets a listener redraw one dependent row without disturbing edits in
        // the others. The header part (label, condition, continue-on-error, plugin button) is
        // rebuilt only for -1.
        int code = action.getCode();
        if (index == -1) {
            // The continue-on-error row appears only in task-edit mode for codes isLockedCode
            // accepts. In restricted mode it appears only when send event is already off. Its
            // checkbox is the inverse of the send-event flag.
            if (origin == ExecMode.None && ActionSpecs.isLockedCode(code) && (!isRestricted() || !action.isSendEvent())) {
                continueOnErrorLayout.setVisibility(0);
                continueOnErrorCheckBox.setChecked(!action.isSendEvent());
            } else {
                continueOnErrorLayout.setVisibility(8);
            }
            pluginEditButton.setVisibility(code < 1000 ? 8 : 0);
            labelEditText.setHint(code == 300 ? "" : ResourceUtils.getString(this, 125, new Object[0]));
            // The label row appears in task-edit mode; in restricted mode it appears only when a
            // label already exists. Code 300 gets an empty hint, and validation requires it to
            // have a label.
            if (origin == ExecMode.None && (!isRestricted() || action.hasLabel())) {
                labelEditText.setText(action.hasLabel() ? action.getLabel() : "");
                labelLayout.setVisibility(0);
            } else {
                labelLayout.setVisibility(8);
            }
            // Codes 35 and 37 hide the condition checkbox because their condition is always on.
            // Code 35 also changes the name button text and the lead word.
            if (code == 35) {
                nameButton.setText(ResourceUtils.getString(this, 346, new Object[0]));
                ifLabel.setText(ResourceUtils.getString(this, 558, new Object[0]) + " ");
                conditionCheckBox.setVisibility(8);
            } else if (code == 37) {
                nameButton.setText(action.getName());
                ifLabel.setText("");
                conditionCheckBox.setVisibility(8);
            } else {
                conditionCheckBox.setVisibility(0);
                nameButton.setText(action.getName());
                ifLabel.setText(ResourceUtils.getString(this, 266, new Object[0]) + " ");
            }
            // Code 300 has no condition row at all, and run mode shows none.
            if (code == 300 || origin != ExecMode.None) {
                conditionLayout.setVisibility(8);
            } else {
                conditionLayout.setVisibility(0);
                String lhs = "%";
                String empty = "";
                int op = action.getOperator();
                // Codes 35 and 37 must have a condition, so an empty one is given operator 1 and
                // operands "%" and "". validateUIValues still rejects a bare "%".
                if (op == 0 && (code == 35 || code == 37)) {
                    op = 1;
                    action.setOperands("%", "");
                }
                // A unary operator has no right-hand side. Its field is made INVISIBLE and its
                // text is left alone.
                boolean hasRhs = !ConditionEvaluator.isUnaryOperator(op);
                String rhs;
                boolean checked;
                if (op == 0) {
                    rhs = "";
                    checked = false;
                } else {
                    lhs = action.getLhs();
                    rhs = hasRhs ? action.getRhs() : empty;
                    checked = true;
                }
                // isEnabledFlag decides whether the condition checkbox can be changed for this
                // code. The condition spec and the variable button follow the checked state.
                conditionCheckBox.setEnabled(ActionSpecs.isEnabledFlag(code));
                conditionCheckBox.setChecked(checked);
                TaskerUtils.setVisibleFlag(conditionSpec, checked);
                TaskerUtils.setVisibleFlag(varConditionButton, checked);
                setConditionOpText(op);
                lhsEdit.setText(lhs);
                if (hasRhs) {
                    rhsEdit.setText(rhs);
                    TaskerUtils.moveCursorToEnd(rhsEdit);
                    rhsEdit.setVisibility(0);
                } else {
                    rhsEdit.setVisibility(4);
                }
                TaskerUtils.moveCursorToEnd(lhsEdit);
            }
        }
        int end;
        int arg;
        // With -1 the loop covers every argument from 0 up. Afterwards arg equals the argument
        // count, so the trailing loop hides the unused rows up to 9. With a row index only that
        // row is visited.
        if (index == -1) {
            end = action.getArgCount();
            arg = 0;
        } else {
            end = index + 1;
            arg = index;
        }
        // Remembers the last single-line edit drawn, so it gets IME action DONE (6) while earlier
        // fields keep NEXT (5).
        EditText lastEdit = null;
        for (; arg < end; arg++) {
            // Visibility values are View constants: 0 VISIBLE, 4 INVISIBLE, 8 GONE. Each branch
            // below sets the whole group before its break, and the values are applied to the row's
            // widgets after the switch.
            int pickVis = 8;
            int valueVis = 8;
            int seekVis = 8;
            int varToggleVis = 8;
            int rowVis = 0;
            int actionVis = 8;
            boolean optional = false;
            boolean spinnerEnabled = true;
            int editVis;
            int nameVis;
            int spinnerVis;
            int iconVis;
            int checkVis;
            if (arg < action.getArgCount()) {
                // Map row 3 gets a point or plain label depending on the map command. Code 185 row
                // 1 gets its own label when spinner 0 is at 0. Every other row uses the spec's
                // argument name.
                String label = isMapPointArg(arg) ? ResourceUtils.getString(this, 1172, new Object[0])
                        : isMapPlainArg(arg) ? ResourceUtils.getString(this, 1180, new Object[0])
                        : action.getCode() == 185 && arg == 1 && getSpinnerSelection(0) == 0
                                ? ResourceUtils.getString(this, 1604, new Object[0])
                        : action.getArgName(getResources(), arg);
                argNames[arg].setText(label);
                switch (action.getArgType(arg)) {
                    case 0:
                        {
                            // An int argument with no value yet takes its default from
                            // getOptionFlags.
                            IntArg intArg = action.getIntArg(arg);
                            boolean hasValue = intArg.hasValue();
                            int value;
                            if (hasValue) {
                                value = intArg.getValue();
                            } else {
                                value = ActionSpecs.getOptionFlags(code, arg);
                            }
                            String[] options = ActionSpecs.getOptionValues(getResources(), code, arg);
                            if (options != null) {
                                // For camera rows other than 0, the stored index first picks a
                                // label from the static option list. The options are then replaced
                                // by the sorted labels of the modes this camera supports, and the
                                // value becomes that label's index in the new list, or -1 if
                                // absent. Example: stored 2 selects options[2], and the new index
                                // may differ. A camera with no modes hides the row.
                                if (code == 101 && arg != 0) {
                                    if (!hasValue) {
                                        value = 0;
                                    }
                                    String current = options[value];
                                    if (arg == 8) {
                                        Logger.debug("ActionEdit", "get flash modes");
                                        List modes = CameraProxy.getFlashModes(getCamera(), false);
                                        Logger.debug("ActionEdit", "done");
                                        if (TaskerUtils.isEmptyList(modes)) {
                                            rowVis = 8;
                                        } else {
                                            Collections.sort(modes);
                                            options = TaskerUtils.toStringArray(CameraProxy.modesToLabels(this.res, modes,
                                                    ActionSpecs.flashModes, ActionSpecs.flashLabelIds));
                                            rowVis = 0;
                                        }
                                    } else if (arg == 7) {
                                        Logger.debug("ActionEdit", "get white balances");
                                        List modes = CameraProxy.getWhiteBalances(getCamera(), false);
                                        Logger.debug("ActionEdit", "done");
                                        if (TaskerUtils.isEmptyList(modes)) {
                                            rowVis = 8;
                                        } else {
                                            Collections.sort(modes);
                                            options = TaskerUtils.toStringArray(CameraProxy.modesToLabels(this.res, modes,
                                                    ActionSpecs.whiteBalanceModes, ActionSpecs.whiteBalanceLabelIds));
                                            rowVis = 0;
                                        }
                                    } else if (arg == 6) {
                                        Logger.debug("ActionEdit", "get scene modes");
                                        List modes = CameraProxy.getSceneModes(getCamera(), false);
                                        Logger.debug("ActionEdit", "done");
                                        if (TaskerUtils.isEmptyList(modes)) {
                                            rowVis = 8;
                                        } else {
                                            Collections.sort(modes);
                                            options = TaskerUtils.toStringArray(CameraProxy.modesToLabels(this.res, modes,
                                                    ActionSpecs.sceneModes, ActionSpecs.sceneModeLabelIds));
                                            rowVis = 0;
                                        }
                                    } else {
                                        rowVis = 0;
                                    }
                                    value = TaskerUtils.indexOfString(current, options);
                                }
                                // Code 820 packs two flags into its value. Bit 1 alone gives
                                // spinner 1, bit 2 alone gives 2, both give 3 and neither gives 0.
                                // Example: value 3 selects position 3. This mirrors
                                // setActionFromUI.
                                if (code == 820) {
                                    setSpinnerFromRes(0, 17, (value & 1) > 0 ? (value & 2) > 0 ? 3 : 1 : (value & 2) > 0 ? 2 : 0);
                                } else {
                                    setSpinner(arg, options, value);
                                }
                                // The camera facing spinner can only be changed when both front
                                // and rear cameras exist. With one camera it is forced to that one
                                // (rear 0, front 1) and disabled. Without multi-camera support it
                                // is always disabled.
                                if (code == 101 && arg == 0) {
                                    if (MultiCamera.isAvailable()) {
                                        Logger.debug("ActionEdit", "test camera");
                                        int front = CameraProxy.getCameraIndex(1);
                                        int rear = CameraProxy.getCameraIndex(0);
                                        boolean hasFront = front != -1;
                                        boolean hasRear = rear != -1;
                                        Logger.debug("ActionEdit", "camera: front index : " + front + " rear: " + rear);
                                        if (hasFront && hasRear) {
                                            spinnerEnabled = true;
                                        } else {
                                            if (hasRear) {
                                                argSpinners[arg].setSelection(0, false);
                                            } else if (hasFront) {
                                                argSpinners[arg].setSelection(1, false);
                                            }
                                            spinnerEnabled = false;
                                        }
                                    } else {
                                        spinnerEnabled = false;
                                    }
                                }
                                valueVis = 8;
                                editVis = 8;
                                spinnerVis = 0;
                                iconVis = 8;
                                nameVis = 0;
                                checkVis = 8;
                                pickVis = 8;
                                break;
                            }
                            if (ActionSpecs.isOptionBoolean(code, arg)) {
                                // The variable toggle appears in task-edit mode; when restricted,
                                // it appears only if the argument already is a variable.
                                if (origin == ExecMode.None && (!isRestricted() || intArg.isVariable())) {
                                    varToggleVis = 0;
                                } else {
                                    varToggleVis = 8;
                                }
                                // In variable mode the row shows a single-line text field holding
                                // the variable name, or "%" as a starting point.
                                if (argIconMode[arg]) {
                                    argEdits[arg].setLines(1);
                                    argEdits[arg].setInputType(1);
                                    if (intArg.isVariable()) {
                                        argEdits[arg].setText(intArg.getVariableName());
                                    } else {
                                        argEdits[arg].setText("%");
                                    }
                                    TaskerUtils.moveCursorToEnd(argEdits[arg]);
                                    editVis = 0;
                                    nameVis = 0;
                                    spinnerVis = 8;
                                    valueVis = 8;
                                    rowVis = 0;
                                    iconVis = 8;
                                    pickVis = 8;
                                    checkVis = 8;
                                    break;
                                }
                                seekVis = 0;
                                // The seekbar range comes from the spec, with exceptions. Row 0 of
                                // an audio-stream action uses the stream's maximum and, when
                                // unset, the current volume. Code 999 uses the light's maximum,
                                // capped at 255 with -1 also giving 255. Code 130 defaults to 5.
                                // Code 810 defaults to the system brightness setting.
                                int max = ActionSpecs.getOptionMax(code, arg);
                                if (ActionSpecs.getStreamType(code) != -1 && arg == 0) {
                                    AudioManager audioManager = (AudioManager) getSystemService("audio");
                                    if (audioManager == null) {
                                        TaskerUtils.showErrorRes(this, 408, new Object[0]);
                                        max = 0;
                                    } else {
                                        int stream = ActionSpecs.getStreamType(code);
                                        max = audioManager.getStreamMaxVolume(stream);
                                        if (!hasValue) {
                                            value = audioManager.getStreamVolume(stream);
                                        }
                                    }
                                } else if (code == 999) {
                                    max = LightControl.getMax(TaskerUtils.getTrimmedText(argEdits[0]));
                                    if (max == -1 || max > 255) {
                                        max = 255;
                                    }
                                } else if (code == 130 && !hasValue) {
                                    value = 5;
                                } else if (code == 810 && !hasValue) {
                                    ContentResolver contentResolver = getContentResolver();
                                    if (contentResolver != null) {
                                        try {
                                            value = android.provider.Settings.System.getInt(contentResolver,
                                                    "screen_brightness");
                                        } catch (android.provider.Settings.SettingNotFoundException e) {
                                            // keep the default
                                        }
                                    }
                                }
                                // Seekbars start at zero, so the minimum is subtracted from both
                                // max and progress. Example: min 1, max 10, value 4 gives max 9
                                // and progress 3.
                                int min = ActionSpecs.getOptionMin(code, arg);
                                argSeekBars[arg].setMax(min == Integer.MIN_VALUE ? max : max - min);
                                argSeekBars[arg].setProgress(min == Integer.MIN_VALUE ? value : value - min);
                                // Most rows show the number itself. Code 47 and sub-option codes
                                // route through onProgressChanged, which can show words instead of
                                // numbers.
                                if (code != 47 && !ActionSpecs.hasSubOption(code)) {
                                    argValueLabels[arg].setText(Integer.toString(value));
                                } else {
                                    onProgressChanged(argSeekBars[arg], value - min, true);
                                }
                                rowVis = 0;
                                editVis = 8;
                                iconVis = 8;
                                spinnerVis = 8;
                                valueVis = 0;
                                nameVis = 0;
                                pickVis = 8;
                                checkVis = 8;
                                break;
                            }
                            // A plain number field gets a 20-character limit and a numeric input
                            // type. Code 915 also shows a pick button for frequencies.
                            argEdits[arg].setLines(1);
                            argEdits[arg].setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                            if (code != 794 && code != 795) {
                                argEdits[arg].setInputType(12290);
                            } else {
                                argEdits[arg].setInputType(2);
                            }
                            if (code == 915) {
                                pickVis = 0;
                            }
                            // Unset values get defaults: code 60 row 6 "0", code 915 the core's
                            // current minimum or maximum frequency, codes 118 and 116 "80",
                            // everything else empty.
                            IntArg current = action.getIntArg(arg);
                            if (current.isVariable()) {
                                argEdits[arg].setText(current.getVariableName());
                            } else if (current.hasValue()) {
                                argEdits[arg].setText(Integer.toString(current.getValue()));
                            } else if (code == 60 && arg == 6) {
                                argEdits[arg].setText("0");
                            } else if (code == 915) {
                                if (arg == 2) {
                                    argEdits[arg].setText(String.valueOf(CpuControl.getMin(getSpinnerSelection(0))));
                                } else {
                                    argEdits[arg].setText(String.valueOf(CpuControl.getMax(getSpinnerSelection(0))));
                                }
                            } else if (code != 118 && code != 116) {
                                argEdits[arg].setText("");
                            } else {
                                argEdits[arg].setText("80");
                            }
                            argEdits[arg].setImeOptions(5);
                            lastEdit = argEdits[arg];
                            editVis = 0;
                            nameVis = 0;
                            spinnerVis = 8;
                            valueVis = 8;
                            rowVis = 0;
                            iconVis = 8;
                            checkVis = 8;
                            break;
                        }
                    case 1:
                        {
                            String argType = ActionSpecs.getOptionDefault(code, arg);
                            StringItem stringArg = action.getStringArg(arg);
                            // A scene-typed row resolves its name to a stored scene, a scene built
                            // for a built-in name, or a default built for the code. The value
                            // label shows the display name, the hidden field keeps the real name,
                            // and the scene's icon is shown.
                            if (ActionSpecs.isOptionOfType(code, arg)) {
                                TaskerData data = getData();
                                DisplayConfig scene = null;
                                if (stringArg.hasValue()) {
                                    String name = stringArg.getValue();
                                    if (data.containsName(name)) {
                                        scene = data.getNamedItem(name);
                                    } else {
                                        scene = ActionSpecs.createSceneForName(this, name);
                                    }
                                }
                                if (scene == null) {
                                    scene = ActionSpecs.createScene(this, code, arg);
                                }
                                ActionSpecs.configureScene(this, getData(), scene, action, arg, null);
                                argValueLabels[arg].setText(DialogFactory.getTypeDisplayName(this, scene.getName()));
                                argEdits[arg].setText(scene.getName());
                                setSceneIcon(data, arg, scene, getInstanceTag());
                                rowVis = 0;
                                editVis = 8;
                                iconVis = 0;
                                nameVis = 0;
                                spinnerVis = 8;
                                valueVis = 0;
                                checkVis = 8;
                                pickVis = 8;
                                break;
                            }
                            String value = stringArg.getValue();
                            optional = !ActionSpecs.isOptionRequired(code, arg);
                            // Code 101 row 5 checks the stored picture size against those the
                            // camera offers. An empty value takes the last listed size. A
                            // non-variable value that is not offered only shows warning 1163.
                            if (code == 101 && arg == 5) {
                                Logger.debug("ActionEdit", "get pic sizes");
                                String[] sizes = CameraProxy.getPictureSizes(getCamera(), false);
                                Logger.debug("ActionEdit", "done");
                                if (!TaskerUtils.isArrayEmpty(sizes) && CameraProxy.findSize(value, sizes) == null) {
                                    if (TextUtils.isEmpty(value)) {
                                        value = sizes[sizes.length - 1];
                                    } else if (!VariableUtil.hasVariable(value)) {
                                        TaskerUtils.showWarningRes(this, 1163, new Object[0]);
                                    }
                                }
                            }
                            // The map zoom row defaults to 15 when empty, and a value that is not
                            // a number switches the row to variable mode. The seekbar runs 0 to 20
                            // for zoom 1 to 21. Example: zoom 15 sets progress 14.
                            if (isMapZoomArg(arg)) {
                                Integer zoom;
                                if (TextUtils.isEmpty(value)) {
                                    zoom = 15;
                                } else {
                                    zoom = TaskerUtils.parseInteger(value);
                                    if (zoom == null) {
                                        argIconMode[arg] = true;
                                    }
                                }
                                if (argIconMode[arg]) {
                                    if (!value.startsWith("%")) {
                                        value = "%";
                                    }
                                    argEdits[arg].setLines(1);
                                    argEdits[arg].setInputType(1);
                                    TaskerUtils.replaceText(argEdits[arg], value);
                                    valueVis = 8;
                                    editVis = 0;
                                    seekVis = 8;
                                } else {
                                    if (zoom == null) {
                                        zoom = 15;
                                    }
                                    argSeekBars[arg].setMax(20);
                                    argSeekBars[arg].setProgress(zoom.intValue() - 1);
                                    argValueLabels[arg].setText(String.valueOf(zoom));
                                    seekVis = 0;
                                    valueVis = 0;
                                    editVis = 8;
                                }
                                varToggleVis = 0;
                                spinnerVis = 8;
                                nameVis = 0;
                                rowVis = 0;
                                iconVis = 8;
                                pickVis = 8;
                                checkVis = 8;
                                break;
                            }
                            // Code 999 shows the light options as a spinner. A stored value not
                            // among them selects the first option.
                            if (code == 999) {
                                int selection = TaskerUtils.indexOfString(value, LightControl.getOptions());
                                String[] options = LightControl.getOptions();
                                if (selection == -1) {
                                    selection = 0;
                                }
                                setSpinner(arg, options, selection);
                                valueVis = 8;
                                editVis = 8;
                                nameVis = 0;
                                rowVis = 0;
                                spinnerVis = 0;
                                iconVis = 8;
                                checkVis = 8;
                                pickVis = 8;
                                break;
                            }
                            // The field's input type and default follow the argument type. "c" and
                            // "p" get 3; "w", "a" and "m" get 8193; "let" gets 4097. Required
                            // empty "var" and "uvar" fields are seeded with "%", except row 1 of
                            // codes 415 and 416. "sename" fills in the element when exactly one
                            // element fits. "sname" defaults to the launcher's scene when it
                            // exists. Code 457 defaults to the default ringtone title or "Silent",
                            // and "cpug" to the core's current governor.
                            int inputType = 1;
                            if (!argType.equals("c") && !argType.equals("p")) {
                                if (!argType.equals("w") && !argType.equals("a") && !argType.equals("m")) {
                                    if (argType.equals("let")) {
                                        inputType = 4097;
                                    } else if (!argType.equals("var") && !argType.equals("uvar")) {
                                        if (argType.equals("sename") && TextUtils.isEmpty(value)) {
                                            // preselect the element when only one of the scene fits the action
                                            Set types = TaskElement.typesForFlags(code);
                                            Set matching = new HashSet<>();
                                            String scene = TaskerUtils.getTrimmedText(argEdits[0]);
                                            List names = getElementNames(scene);
                                            if (names != null) {
                                                for (String name : (List<String>) names) {
                                                    ElementType type = getElementType(scene, name);
                                                    if (type != null && types.contains(type)) {
                                                        matching.add(name);
                                                    }
                                                }
                                                if (matching.size() == 1) {
                                                    value = (String) matching.iterator().next();
                                                }
                                            }
                                            inputType = 8193;
                                        } else if (argType.equals("sname")) {
                                            inputType = 8193;
                                            if (TextUtils.isEmpty(value) && sceneName != null && getSceneNames().contains(sceneName)) {
                                                value = sceneName;
                                            }
                                        } else if (code == 457 && TextUtils.isEmpty(value)) {
                                            inputType = 8193;
                                            value = Ringtones.getDefaultTitle(this,
                                                    ActionSpecs.getRingtoneType(getSpinnerSelection(0)));
                                            if (value == null) {
                                                value = "Silent";
                                            }
                                        } else if (argType.equals("cpug")) {
                                            if (TextUtils.isEmpty(value)) {
                                                value = CpuControl.getGovernor(getSpinnerSelection(0));
                                            }
                                        } else if (argType.equals("s")) {
                                            inputType = 16385;
                                        } else if (argType.equals("pp")) {
                                            inputType = 129;
                                        }
                                    } else if (value.length() == 0 && !optional && (code != 415 && code != 416 || arg != 1)) {
                                        value = "%";
                                    }
                                } else {
                                    inputType = 8193;
                                }
                            } else {
                                inputType = 3;
                            }
                            // The pick button is shown only for the listed argument types; every
                            // other type hides it.
                            pickVis = !argType.equals("col") && !argType.equals("zelem") && !argType.equals("zwidg")
                                    && !argType.equals("act") && !argType.equals("a") && !argType.equals("p")
                                    && !argType.equals("pv") && !argType.equals("f") && !argType.equals("d")
                                    && !argType.equals("m") && !argType.equals("i") && !argType.equals("b")
                                    && !argType.equals("l") && !argType.equals("r") && !argType.equals("mime")
                                    && !argType.equals("prof") && !argType.equals("rtn") && !argType.equals("cloc")
                                    && !argType.equals("ctit") && !argType.equals("ccal") && !argType.equals("tz")
                                    && !argType.equals("iuri") && !argType.equals("cpug") && !argType.equals("cpuf")
                                    && !argType.equals("sname") && !argType.equals("sename") && !argType.equals("psize")
                                    && !argType.equals("js") && !argType.equals("jsl") ? 8 : 0;
                            // A "js" row gets a run button, top-left text and its own input type.
                            // Code 131 row 0 gets a button that opens the script file.
                            if (argType.equals("js")) {
                                actionVis = 0;
                                argActionButtons[arg].setImageResource(R.drawable.icon_play);
                                argEdits[arg].setGravity(51);
                                inputType = 524433;
                            } else if (code == 131 && arg == 0) {
                                actionVis = 0;
                                argActionButtons[arg].setImageResource(R.drawable.icon_text_file);
                            } else {
                                actionVis = 8;
                            }
                            // Code 115 row 1 shows a pick button for spinner types other than 11
                            // and 12 to 19, and types 22 to 24 take numbers only. Code 135 row 2
                            // gets a pick button when labels exist. Codes 559 and 699 row 1
                            // default to "default:default".
                            if (code == 115 && arg == 1) {
                                int type = getSpinnerSelection(0);
                                pickVis = type != 11 && (type < 12 || type > 19) ? 0 : 8;
                                if (type == 22 || type == 24 || type == 23) {
                                    inputType = 2;
                                }
                            } else if (code == 135 && arg == 2 && labels != null && labels.size() > 0) {
                                pickVis = 0;
                            } else if (TextUtils.isEmpty(value) && (code == 559 && arg == 1 || code == 699 && arg == 1)) {
                                value = "default:default";
                            }
                            int lines = ActionSpecs.getOptionLines(code, arg);
                            // More than one line adds the multi-line flag 0x20000. lastEdit is
                            // cleared for such fields, so none gets the DONE action that would
                            // replace its newline.
                            if (lines > 1) {
                                inputType |= 0x20000;
                            }
                            argEdits[arg].setLines(lines);
                            // Code 15 row 0 is limited to 8 characters only when the current value
                            // is shorter than 8, so a longer stored value is not cut by the
                            // filter.
                            if (code == 15 && arg == 0 && (value == null || value.length() < 8)) {
                                argEdits[arg].setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                            }
                            argEdits[arg].setText(value);
                            argEdits[arg].setInputType(inputType);
                            lastEdit = lines == 1 ? argEdits[arg] : null;
                            argEdits[arg].setImeOptions(5);
                            TaskerUtils.moveCursorToEnd(argEdits[arg]);
                            checkVis = 8;
                            nameVis = 0;
                            editVis = 0;
                            spinnerVis = 8;
                            valueVis = 8;
                            rowVis = 0;
                            iconVis = 8;
                            break;
                        }
                    case 2:
                        {
                            AppActionArg appArg = action.getViewArg(arg);
                            Drawable icon = null;
                            // An app row shows its label and icon once a package is chosen.
                            // Otherwise it shows the placeholder icon and no value label.
                            if (appArg.hasPackage()) {
                                valueVis = 0;
                                argValueLabels[arg].setText(appArg.getLabel());
                                icon = appArg.getIcon(getPackageManager());
                            }
                            if (icon == null) {
                                argIconButtons[arg].setImageResource(R.drawable.zzh_icon_icon);
                            } else {
                                argIconButtons[arg].setImageDrawable(icon);
                            }
                            editVis = 8;
                            nameVis = 0;
                            spinnerVis = 8;
                            rowVis = 0;
                            iconVis = 0;
                            pickVis = 8;
                            checkVis = 8;
                            break;
                        }
                    case 3:
                        {
                            BoolArg boolArg = action.getBoolArg(arg);
                            // A bool shown as a spinner selects its stored index, or 0. A checkbox
                            // uses the stored value, or the spec's default when unset.
                            if (ActionSpecs.isDisplayOption(code, arg)) {
                                setSpinnerFromRes(arg, ActionSpecs.getOptionTypeId(code, arg), boolArg.hasValue() ? boolArg.getIndex() : 0);
                                valueVis = 8;
                                nameVis = 0;
                                rowVis = 0;
                                iconVis = 8;
                                pickVis = 8;
                                checkVis = 8;
                                spinnerVis = 0;
                                editVis = 8;
                                break;
                            }
                            argCheckBoxes[arg].setChecked(boolArg.hasValue() ? boolArg.getValue()
                                    : ActionSpecs.isOptionTrue(code, arg));
                            pickVis = 8;
                            checkVis = 0;
                            nameVis = 0;
                            editVis = 8;
                            spinnerVis = 8;
                            valueVis = 8;
                            rowVis = 0;
                            iconVis = 8;
                            break;
                        }
                    case 4:
                        {
                            // Image rows get the variable toggle except code 138. An argument
                            // holding a variable name forces variable mode, in which the row shows
                            // a text field with the name or "%".
                            if (code != 138) {
                                varToggleVis = 0;
                            } else {
                                varToggleVis = 8;
                            }
                            ImageArgIcon imageArg = action.getImageArg(arg);
                            if (imageArg.hasVarName()) {
                                argIconMode[arg] = true;
                            }
                            if (argIconMode[arg]) {
                                argEdits[arg].setLines(1);
                                argEdits[arg].setInputType(1);
                                String variable = imageArg.getVarName();
                                if (TextUtils.isEmpty(variable)) {
                                    argEdits[arg].setText("%");
                                } else {
                                    argEdits[arg].setText(variable);
                                }
                                TaskerUtils.moveCursorToEnd(argEdits[arg]);
                                editVis = 0;
                                nameVis = 0;
                                spinnerVis = 8;
                                valueVis = 8;
                                rowVis = 0;
                                iconVis = 8;
                                pickVis = 8;
                                checkVis = 8;
                                break;
                            }
                            // Restricted or direct-run screens hide the toggle for icon-mode image
                            // rows. Code 60 row 8 replaces the default icon with a specific
                            // drawable. When showArgImage returns true the value label stays
                            // hidden and a preview adds the action button.
                            if (isRestricted() || origin != ExecMode.None) {
                                varToggleVis = 8;
                            }
                            if (code == 60 && arg == 8 && imageArg.isDefaultIcon()) {
                                imageArg.setIconResId(R.drawable.contextloc);
                            }
                            if (showArgImage(this, action, arg)) {
                                if (imageArg.hasPreview()) {
                                    actionVis = 0;
                                }
                                nameVis = 0;
                                pickVis = 8;
                                checkVis = 8;
                                valueVis = 8;
                                rowVis = 0;
                                iconVis = 0;
                                editVis = 8;
                                spinnerVis = 8;
                                break;
                            }
                            nameVis = 0;
                            pickVis = 8;
                            checkVis = 8;
                            valueVis = 0;
                            rowVis = 0;
                            iconVis = 0;
                            editVis = 8;
                            spinnerVis = 8;
                            break;
                        }
                    case 5:
                        // A bundle row, such as a plugin's settings, shows only its summary text.
                        argValueLabels[arg].setText(action.getBundleArg(arg).getSummary());
                        editVis = 8;
                        nameVis = 0;
                        spinnerVis = 8;
                        valueVis = 0;
                        rowVis = 0;
                        iconVis = 8;
                        pickVis = 8;
                        checkVis = 8;
                        break;
                    case 6:
                        editVis = 8;
                        nameVis = 0;
                        spinnerVis = 8;
                        valueVis = 8;
                        rowVis = 0;
                        iconVis = 8;
                        pickVis = 8;
                        checkVis = 8;
                        break;
                    default:
                        Logger.error("ActionEdit", "setUIFromAction: bad arg type");
                        editVis = 8;
                        nameVis = 0;
                        spinnerVis = 8;
                        valueVis = 8;
                        rowVis = 0;
                        iconVis = 8;
                        pickVis = 8;
                        checkVis = 8;
                        break;
                }
            } else {
                // A row index past the argument count clears the widgets but leaves the row layout
                // visible.
                editVis = 8;
                nameVis = 8;
                spinnerVis = 8;
                valueVis = 8;
                rowVis = 0;
                iconVis = 8;
                pickVis = 8;
                checkVis = 8;
            }
            // The variable button follows the edit field's visibility, except for the listed code
            // and row pairs, which never show it.
            int varButtonVis = code == 15 && arg == 1 || code == 131 && (arg == 1 || arg == 0) || code == 129 && arg == 1 ? 8 : editVis;
            // These rules hide rows whose relevance depends on another widget. Plugins show only
            // row 0. Code 133 hides row 1 in range mode and row 2 otherwise. Code 60 hides rows 4
            // and 5 while row 3 is empty, and row 7 while row 6 is empty, not a number, or 0. The
            // spinner, checkbox and text listeners redraw exactly these rows.
            if (ActionSpecs.isPlugin(code) && arg != 0) {
                rowVis = 8;
            } else if ((code == 538 && arg == 5 || code == 536 && arg == 5 || code == 523 && arg == 5 || code == 525 && arg == 6)
                    && !AddOnCheck.isInstalled()) {
                rowVis = 8;
            } else if (code == 133) {
                boolean rangeMode = isRangeMode();
                if (rangeMode && arg == 1 || !rangeMode && arg == 2) {
                    rowVis = 8;
                }
            } else if (code == 185 && arg == 1 && getSpinnerSelection(0) == 4) {
                rowVis = 8;
            } else if (code == 442 && arg == 1 && getSpinnerSelection(0) == 0) {
                rowVis = 8;
            } else if (code == 53 && arg == 3) {
                WebCommand webAction = WebCommand.values()[getSpinnerSelection(2)];
                if (webAction != WebCommand.Find && webAction != WebCommand.LoadURL) {
                    rowVis = 8;
                }
            } else if (code == 60 && TaskerUtils.getTrimmedText(argEdits[3]).length() == 0 && (arg == 4 || arg == 5)) {
                rowVis = 8;
            } else if (code == 60 && arg == 7) {
                Integer number = TaskerUtils.parseInteger(TaskerUtils.getTrimmedText(argEdits[6]));
                if (number == null || number.intValue() == 0) {
                    rowVis = 8;
                }
            } else if (code == 598 && arg == 7 && !argCheckBoxes[6].isChecked()) {
                rowVis = 8;
            } else if (code == 15 && arg == 0) {
                if (action.getBoolArg(4).getValue()) {
                    rowVis = 8;
                }
            } else if (code == 64 && arg == 3) {
                MapAction command = MapAction.values()[getSpinnerSelection(2)];
                if (command != MapAction.MoveToMarker && command != MapAction.MoveToMarkerAnimated
                        && command != MapAction.MoveToPoint && command != MapAction.MoveToPointAnimated
                        && command != MapAction.SetZoom) {
                    rowVis = 8;
                }
            } else if (code == 135) {
                if (!ActionSpecs.isFirstOption(getSpinnerSelection(0), arg)) {
                    rowVis = 8;
                }
            } else if (code == 47 && (arg == 2 || arg == 3)) {
                if (DisplayConfig.hidesSizeArgs(SceneWindowType.values()[getSpinnerSelection(1)])) {
                    rowVis = 8;
                }
            } else if (code == 119) {
                int mode = getSpinnerSelection(0);
                if (arg == 4) {
                    if (mode != 0) {
                        rowVis = 8;
                    }
                } else if (arg == 1) {
                    if (mode == 1) {
                        rowVis = 8;
                    }
                } else if (arg == 3 && mode == 2) {
                    rowVis = 8;
                }
            } else if (code == 101) {
                if (!CameraParameters.hasFlashControl() && (arg == 6 || arg == 8 || arg == 7)) {
                    rowVis = 8;
                }
            } else if (code == 444 && arg == 1 && getSpinnerSelection(0) != 1) {
                rowVis = 8;
            } else if (code == 643 && arg == 1 && getSpinnerSelection(0) != 0) {
                rowVis = 8;
            } else if (arg == 0 && code == 915 && CpuControl.getCoreCount() < 2) {
                rowVis = 8;
            }
            // The warning icon is VISIBLE when action.isArgValid(arg) returns true. recheckArg
            // redraws the row whenever that result changes.
            int warnVis = action.isArgValid(arg) ? 0 : 8;
            argWarnings[arg].setVisibility(warnVis);
            argNames[arg].setVisibility(nameVis);
            argValueLabels[arg].setVisibility(valueVis);
            argEdits[arg].setVisibility(editVis);
            argVarButtons[arg].setVisibility(varButtonVis);
            argEdits[arg].setHint(optional ? ResourceUtils.getString(this, 125, new Object[0]) : "");
            argIconLayouts[arg].setVisibility(iconVis);
            argActionButtons[arg].setVisibility(actionVis);
            argCheckBoxes[arg].setVisibility(checkVis);
            argSpinners[arg].setVisibility(spinnerVis);
            if (spinnerVis == 0) {
                argSpinners[arg].setEnabled(spinnerEnabled);
            }
            argSeekBars[arg].setVisibility(seekVis);
            argPlusButtons[arg].setVisibility(seekVis);
            argMinusButtons[arg].setVisibility(seekVis);
            argVarToggleButtons[arg].setVisibility(varToggleVis);
            argPickButtons[arg].setVisibility(pickVis);
            argLayouts[arg].setVisibility(rowVis);
            updateArgExtras(arg, action);
        }
        if (lastEdit != null) {
            lastEdit.setImeOptions(6);
        }
        // Hides every unused row from the argument count up to the ninth.
        if (index == -1) {
            for (; arg < 9; arg++) {
                argLayouts[arg].setVisibility(8);
            }
        }
        TaskerUtils.setVisibleFlag(helpButton, action.getCodeName() != null);
    }

    /**
     * Shows entry op of string array 89 on the condition button; index 0 is the "no condition"
     * entry.
     */
    private void setConditionOpText(int op) {
        conditionButton.setText(ResourceUtils.getStringArray(this, 89)[op]);
    }

    // checks the entered values; when they pass, the action is updated and the edit finished
    private boolean validateUIValues() {
        // done is never changed. The method returns true only after finishEdit has run; any failed
        // check, or the device-admin dialog, returns false.
        boolean done = true;
        int code = action.getCode();
        boolean valid;
        // Each failing check shows its message, sets valid to false and breaks out of this
        // labelled block, so only the first problem is reported and later checks are skipped.
        check: {
            if (code == 300) {
                if (TaskerUtils.getTrimmedText(labelEditText).length() == 0) {
                    TaskerUtils.showErrorRes(this, 878, new Object[]{ResourceUtils.getString(this, 936, new Object[0])});
                    valid = false;
                    break check;
                }
            } else {
                int op;
                if (conditionCheckBox.isChecked()) {
                    op = getConditionOp();
                } else {
                    op = 0;
                }
                // For codes 35 and 37 the condition is required. When a condition is set, its left
                // side must start with %, be longer than "%" and contain a variable. Binary
                // operators also need a non-empty right side.
                if (op == 0) {
                    if (code == 35 || code == 37) {
                        TaskerUtils.showErrorRes(this, 646, new Object[0]);
                        valid = false;
                        break check;
                    }
                } else {
                    String lhs = TaskerUtils.getTrimmedText(lhsEdit);
                    if (!lhs.startsWith("%")) {
                        TaskerUtils.showErrorRes(this, 1496, new Object[0]);
                        valid = false;
                        break check;
                    }
                    if (lhs.length() == 1) {
                        TaskerUtils.showErrorRes(this, 1496, new Object[0]);
                        valid = false;
                        break check;
                    }
                    if (!VariableUtil.hasVariable(lhs)) {
                        TaskerUtils.showErrorRes(this, 808, new Object[]{lhs});
                        valid = false;
                        break check;
                    }
                    if (!ConditionEvaluator.isUnaryOperator(op) && TaskerUtils.getTrimmedText(rhsEdit).length() == 0) {
                        TaskerUtils.showErrorRes(this, 953, new Object[0]);
                        valid = false;
                        break check;
                    }
                }
            }
            // Code 406 rejects seekbar 1 above 0 combined with checkbox 2. Code 812 rejects
            // seekbar 0 below 7 with seekbars 1 and 2 at 0, unless any of the three rows is in
            // variable mode.
            if (code == 406 && argSeekBars[1].getProgress() > 0 && argCheckBoxes[2].isChecked()) {
                TaskerUtils.showErrorRes(this, 260, new Object[0]);
                valid = false;
            } else if (code == 812 && argSeekBars[0].getProgress() < 7 && argSeekBars[1].getProgress() == 0
                    && argSeekBars[2].getProgress() == 0 && !argIconMode[0] && !argIconMode[1] && !argIconMode[2]) {
                TaskerUtils.showErrorRes(this, 974, new Object[0]);
                valid = false;
            } else {
                // Codes 35 and 30 need at least one of the first five seekbars to be non-zero or
                // in variable mode.
                if (code == 35 || code == 30) {
                    boolean anySet = false;
                    for (int arg = 0; arg < 5; arg++) {
                        if (argSeekBars[arg].getProgress() != 0 || argIconMode[arg]) {
                            anySet = true;
                            break;
                        }
                    }
                    if (!anySet) {
                        TaskerUtils.showErrorRes(this, 143, new Object[0]);
                        valid = false;
                        break check;
                    }
                }
                // Code 119 needs exactly one of rows 1 and 2 filled. Row 1 is not allowed in mode
                // 1. Row 3 above 1 (progress plus 1) is not allowed in mode 2 or together with row
                // 1.
                if (code == 119) {
                    String first = TaskerUtils.getTrimmedText(argEdits[1]);
                    String second = TaskerUtils.getTrimmedText(argEdits[2]);
                    boolean hasFirst = !TextUtils.isEmpty(first);
                    boolean hasSecond = !TextUtils.isEmpty(second);
                    if (!hasFirst && !hasSecond || hasFirst && hasSecond) {
                        TaskerUtils.showErrorRes(this, 935, new Object[0]);
                        valid = false;
                        break check;
                    }
                    int mode = getSpinnerSelection(0);
                    if (hasFirst && mode == 1) {
                        TaskerUtils.showErrorRes(this, 1010, new Object[0]);
                        valid = false;
                        break check;
                    }
                    if (!argIconMode[3] && argSeekBars[3].getProgress() + 1 > 1) {
                        if (mode == 2) {
                            TaskerUtils.showErrorRes(this, 557, new Object[0]);
                            valid = false;
                            break check;
                        }
                        if (hasFirst) {
                            TaskerUtils.showErrorRes(this, 589, new Object[0]);
                            valid = false;
                            break check;
                        }
                    }
                }
                boolean localVarTip = false;
                // Per-row checks follow. name is the row's label plus a space, used as the prefix
                // of every message.
                for (int arg = 0; arg < action.getArgCount(); arg++) {
                    String name = TaskerUtils.getTrimmedText(argNames[arg]) + " ";
                    EditText text = argEdits[arg];
                    String value = TaskerUtils.getTrimmedText(text);
                    switch (action.getArgType(arg)) {
                        case 0:
                            {
                                int number = Integer.MAX_VALUE;
                                if (ActionSpecs.isOptionBoolean(code, arg)) {
                                    // A seekbar row in variable mode needs non-empty text, and
                                    // text that looks like a variable must be a valid variable
                                    // name.
                                    if (argIconMode[arg]) {
                                        if (text.length() == 0) {
                                            TaskerUtils.showErrorRes(this, 620, new Object[]{name});
                                            valid = false;
                                            break check;
                                        }
                                        if (VariableUtil.looksLikeVar(value) && !VariableUtil.isVariableName(value)) {
                                            TaskerUtils.showErrorRes(this, 1504, new Object[]{name});
                                            valid = false;
                                            break check;
                                        }
                                    }
                                    // Code 135 in mode 0, row 1 is a goto target number. It must
                                    // be below maxActionArgs and must not equal this action's own
                                    // position. Example: maxActionArgs 10 rejects 10 and above.
                                    if (code == 135 && getSpinnerSelection(0) == 0 && arg == 1) {
                                        int progress = argSeekBars[arg].getProgress();
                                        if (progress >= maxActionArgs) {
                                            TaskerUtils.showErrorRes(this, 1386, new Object[]{name});
                                            valid = false;
                                            break check;
                                        }
                                        if (progress == actionCode) {
                                            TaskerUtils.showErrorRes(this, 1280, new Object[]{name});
                                            valid = false;
                                            break check;
                                        }
                                    } else {
                                        // Other seekbars give progress plus the spec minimum, and
                                        // the result is range-checked below.
                                        number = argSeekBars[arg].getProgress();
                                        int min = ActionSpecs.getOptionMin(code, arg);
                                        if (min > Integer.MIN_VALUE) {
                                            number += min;
                                        }
                                    }
                                } else {
                                    // Rows with a fixed option list always pass, except code 115
                                    // row 0 choosing 20 or 21 on SDK below 14.
                                    if (ActionSpecs.getOptionValues(getResources(), code, arg) != null) {
                                        int selection = getSpinnerSelection(arg);
                                        if (code == 115 && arg == 0 && TaskerUtils.getSdkVersion() < 14 && (selection == 20 || selection == 21)) {
                                            TaskerUtils.showErrorRes(this, 1228, new Object[0]);
                                            valid = false;
                                            break check;
                                        }
                                        break;
                                    }
                                    // Code 888 and code 133 in range mode skip the number check.
                                    // Other fields must be non-empty and either a valid variable
                                    // or array reference or an integer.
                                    if (code == 888) {
                                        number = Integer.MAX_VALUE;
                                    } else if (code != 133 || !isRangeMode()) {
                                        if (text.length() == 0) {
                                            TaskerUtils.showErrorRes(this, 836, new Object[]{name});
                                            valid = false;
                                            break check;
                                        }
                                        String entered = TaskerUtils.getTrimmedText(text);
                                        if (!VariableUtil.isValidArrayReference(entered)) {
                                            Integer parsed = TaskerUtils.parseInteger(entered);
                                            if (parsed == null) {
                                                TaskerUtils.showError(this, name + ":" + ResourceUtils.getString(this, 1358, new Object[0]),
                                                        new Object[0]);
                                                valid = false;
                                                break check;
                                            }
                                            number = parsed;
                                        }
                                    }
                                }
                                // The range check is inclusive. Example: min 0 and max 100 accept
                                // 100 but reject 150 with "(0-100)".
                                if (number != Integer.MAX_VALUE) {
                                    int max = ActionSpecs.getOptionMax(code, arg);
                                    int min = ActionSpecs.getOptionMin(code, arg);
                                    if (number >= min && number <= max) {
                                        break;
                                    }
                                    TaskerUtils.showError(this, name + ": " + ResourceUtils.getString(this, 1374, new Object[0]) + " (" + min
                                            + "-" + max + ")", new Object[0]);
                                    valid = false;
                                    break check;
                                }
                                break;
                            }
                        case 1:
                            {
                                String entered = TaskerUtils.getTrimmedText(text);
                                if (code != 999) {
                                    // A map zoom row in variable mode needs a valid reference. The
                                    // plain map row and code 135 outside mode 1 are not checked
                                    // here.
                                    if (isMapZoomArg(arg)) {
                                        if (argIconMode[arg] && !VariableUtil.isValidArrayReference(value)) {
                                            TaskerUtils.showErrorRes(this, 808, new Object[]{name});
                                            valid = false;
                                            break check;
                                        }
                                    } else if (!isMapPlainArg(arg) && (code != 135 || getSpinnerSelection(0) == 1)) {
                                        // An empty field fails only when it is required and its
                                        // row is visible, so rows hidden by other choices never
                                        // block saving.
                                        if (text.length() == 0) {
                                            if (ActionSpecs.isOptionRequired(code, arg) && argLayouts[arg].getVisibility() == 0) {
                                                TaskerUtils.showErrorRes(this, 620, new Object[]{name});
                                                valid = false;
                                                break check;
                                            }
                                        } else {
                                            // Code 135 in mode 1 names a label, which may not be
                                            // this action's own label.
                                            if (code == 135 && getSpinnerSelection(0) == 1
                                                    && TaskerUtils.getTrimmedText(labelEditText).equals(entered)) {
                                                TaskerUtils.showErrorRes(this, 1280, new Object[]{name});
                                                valid = false;
                                                break check;
                                            }
                                            // A scene-typed row naming a stored scene must pass
                                            // validateScene. Other rows are checked by their
                                            // argument type below.
                                            if (ActionSpecs.isOptionOfType(code, arg) && getData().containsName(entered)) {
                                                ValidationError problem = ActionSpecs.validateScene(getResources(), code, arg,
                                                        getData().getNamedItem(entered));
                                                if (problem != null) {
                                                    problem.show(this);
                                                    valid = false;
                                                    break check;
                                                }
                                            } else {
                                                String argType = ActionSpecs.getOptionDefault(code, arg);
                                                // "rtn" accepts a valid variable, "Silent", or a
                                                // ringtone title that resolves to a URI for the
                                                // ringtone type picked in spinner 0.
                                                if (argType.equals("rtn")) {
                                                    if (entered.startsWith("%")) {
                                                        if (!VariableUtil.isValidArrayReference(entered)) {
                                                            TaskerUtils.showErrorRes(this, 808, new Object[]{name});
                                                            valid = false;
                                                            break check;
                                                        }
                                                    } else if (entered.length() > 0) {
                                                        int type = getSpinnerSelection(0);
                                                        if (!entered.equals("Silent")
                                                                && Ringtones.titleToUri(this, ActionSpecs.getRingtoneType(type), entered) == null) {
                                                            TaskerUtils.showErrorRes(this, 910, new Object[]{ResourceUtils.getStringArray(this, 18)[type], entered});
                                                            valid = false;
                                                            break check;
                                                        }
                                                    }
                                                } else if (argType.equals("pv")) {
                                                    if (entered.startsWith("%") && !VariableUtil.isValidArrayReference(entered)) {
                                                        TaskerUtils.showErrorRes(this, 808, new Object[]{name});
                                                        valid = false;
                                                        break check;
                                                    }
                                                } else if (argType.equals("latlong")) {
                                                    if (!VariableUtil.isValidArrayReference(entered) && GeoUtils.parseLatLong(entered) == null) {
                                                        TaskerUtils.showErrorRes(this, 1548, new Object[]{name, entered});
                                                        valid = false;
                                                        break check;
                                                    }
                                                } else if (argType.equals("c")) {
                                                    if (entered.length() == 0 || !TextUtils.isDigitsOnly(entered)) {
                                                        TaskerUtils.showErrorRes(this, 836, new Object[]{name});
                                                        valid = false;
                                                        break check;
                                                    }
                                                } else if (argType.equals("v")) {
                                                    if (ActionSpecs.parseIntList(entered) == null && !VariableUtil.isValidArrayReference(entered)) {
                                                        TaskerUtils.showError(this, name + ResourceUtils.getString(this, 1301, new Object[0]),
                                                                new Object[0]);
                                                        valid = false;
                                                        break check;
                                                    }
                                                } else if (argType.equals("col")) {
                                                    if (entered.startsWith("%")) {
                                                        if (!VariableUtil.isVariableName(entered)) {
                                                            TaskerUtils.showErrorRes(this, 600, new Object[]{name});
                                                            valid = false;
                                                            break check;
                                                        }
                                                    } else if (!Colors.isValid(entered)) {
                                                        TaskerUtils.showError(this, ResourceUtils.getString(this, 27, new Object[0]), new Object[]{name});
                                                        valid = false;
                                                        break check;
                                                    }
                                                } else if (argType.equals("sname")) {
                                                    if (entered.startsWith("%")) {
                                                        if (!VariableUtil.isValidArrayReference(entered)) {
                                                            TaskerUtils.showErrorRes(this, 808, new Object[]{name});
                                                            valid = false;
                                                            break check;
                                                        }
                                                    } else if (!(sceneName != null && sceneName.equals(entered)
                                                            || getData().containsName(entered) || DialogFactory.isKnownLayoutName(entered))) {
                                                        TaskerUtils.showErrorRes(this, 1460, new Object[]{entered});
                                                        valid = false;
                                                        break check;
                                                    }
                                                } else if (argType.equals("act")) {
                                                    // "act" must name a known action code that is
                                                    // unrestricted.
                                                    int namedCode = ActionSpecs.getCodeForName(entered);
                                                    if (namedCode == -1) {
                                                        TaskerUtils.showErrorRes(this, 1572, new Object[0]);
                                                        valid = false;
                                                        break check;
                                                    }
                                                    if (!ActionSpecs.isUnrestricted(namedCode)) {
                                                        TaskerUtils.showError(this,
                                                                ResourceUtils.getString(this, 1117, new Object[0]).toLowerCase() + " " + entered
                                                                + " " + ResourceUtils.getString(this, 1465, new Object[0]), new Object[0]);
                                                        valid = false;
                                                        break check;
                                                    }
                                                } else if (code != 415 && code != 416 || arg != 1 || entered.startsWith("%")) {
                                                    // Code 877 row 7 requires row 6. Code 109 only warns
                                                    // on a non-image file name and does not fail.
                                                    if (code == 877 && arg == 7) {
                                                        if (entered.length() > 0 && TaskerUtils.getTrimmedText(argEdits[6]).length() == 0) {
                                                            TaskerUtils.showError(this, name + ": " + ResourceUtils.getString(this, 796, new Object[0]),
                                                                    new Object[0]);
                                                            valid = false;
                                                            break check;
                                                        }
                                                    } else if (code == 109) {
                                                        if (!entered.startsWith("content://") && !entered.endsWith(".jpg")
                                                                && !entered.endsWith(".png") && !entered.endsWith(".jpeg")
                                                                && !entered.endsWith(".JPG") && !entered.endsWith(".PNG")
                                                                && !entered.endsWith(".JPEG")) {
                                                            TaskerUtils.showWarningRes(this, 1475, new Object[0]);
                                                        }
                                                    } else if (argType.equals("var") || argType.equals("uvar")) {
                                                        if (code == 549) {
                                                            if (!argCheckBoxes[1].isChecked() && !entered.startsWith("%")) {
                                                                TaskerUtils.showErrorRes(this, 808, new Object[]{entered});
                                                                valid = false;
                                                                break check;
                                                            }
                                                        } else {
                                                            // Built-in variables cannot be written except by
                                                            // code 590. The name must be a valid reference, or a
                                                            // variable name not used by variable actions or code
                                                            // 592. A local variable fails in UI origin, sets the
                                                            // tip flag for "uvar" rows, and fails for group 120
                                                            // codes other than 590.
                                                            if (VariableUtil.isBuiltIn(entered) && code != 590) {
                                                                TaskerUtils.showErrorRes(this, 754, new Object[0]);
                                                                valid = false;
                                                                break check;
                                                            }
                                                            if (!VariableUtil.isValidArrayReference(entered) && (!VariableUtil.isVariableName(entered)
                                                                    || ActionSpecs.isVariableAction(code) || code == 592)) {
                                                                TaskerUtils.showErrorRes(this, 600, new Object[]{entered});
                                                                valid = false;
                                                                break check;
                                                            }
                                                            if (VariableUtil.firstVariableIsLocal(entered)) {
                                                                if (origin == ExecMode.UI) {
                                                                    TaskerUtils.showErrorRes(this, 663, new Object[]{name});
                                                                    valid = false;
                                                                    break check;
                                                                }
                                                                if (argType.equals("uvar")) {
                                                                    localVarTip = true;
                                                                } else if (code != 590 && ActionSpecs.getGroup(code) == 120) {
                                                                    TaskerUtils.showErrorRes(this, 663, new Object[]{name});
                                                                    valid = false;
                                                                    break check;
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else if (TaskerUtils.parseInteger(entered) == null) {
                                                    TaskerUtils.showError(this, name + ":" + ResourceUtils.getString(this, 1358, new Object[0]),
                                                            new Object[0]);
                                                    valid = false;
                                                    break check;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Code 101 row 1 has ".jpg" removed from the field with a toast,
                                // before setActionFromUI reads the field. Example: "shot.jpg"
                                // becomes "shot".
                                if (code == 101 && arg == 1) {
                                    String path = TaskerUtils.getTrimmedText(text);
                                    if (path.endsWith(".jpg")) {
                                        TaskerUtils.showLongToast(this, name + ResourceUtils.getString(this, 1538, new Object[0]), new Object[0]);
                                        text.setText(path.substring(0, path.length() - 4));
                                    }
                                }
                                break;
                            }
                        case 2:
                            // An app row must have a chosen package before the action can be
                            // saved.
                            if (!action.getViewArg(arg).hasPackage()) {
                                TaskerUtils.showError(this, name + ResourceUtils.getString(this, 788, new Object[0]), new Object[0]);
                                valid = false;
                                break check;
                            }
                            break;
                        case 3:
                            // Code 47 with checkbox 4 and the overlay window type is refused with
                            // a dialog.
                            if (code == 47 && arg == 4 && argCheckBoxes[arg].isChecked()
                                    && getSpinnerSelection(1) == SceneWindowType.Overlay.ordinal()) {
                                DialogHelper.showOkDialog(this, 203, 1171);
                                valid = false;
                                break check;
                            }
                            break;
                        case 4:
                        case 6:
                            break;
                        case 5:
                            if (!action.getBundleArg(arg).isValid()) {
                                TaskerUtils.showErrorRes(this, 1660, new Object[0]);
                                valid = false;
                                break check;
                            }
                            break;
                        default:
                            Logger.error("ActionEdit", "validateUIValues: bad arg type");
                            break;
                    }
                }
                // Overlay actions check rows 0 and 1. When either holds a variable, only the
                // variable syntax is checked, since the element cannot be known now. Otherwise the
                // element must exist in the scene, and its type's field ids must contain this
                // action's code.
                if (ActionSpecs.isOverlayAction(code)) {
                    String scene = TaskerUtils.getTrimmedText(argEdits[0]);
                    String element = TaskerUtils.getTrimmedText(argEdits[1]);
                    if (VariableUtil.hasVariable(scene)) {
                        if (VariableUtil.looksLikeVar(scene) && !VariableUtil.isVariableName(scene)) {
                            TaskerUtils.showErrorRes(this, 150, new Object[]{ResourceUtils.getString(this, 347, new Object[0])});
                            valid = false;
                            break check;
                        }
                    } else if (VariableUtil.hasVariable(element)) {
                        if (VariableUtil.looksLikeVar(element) && !VariableUtil.isVariableName(element)) {
                            TaskerUtils.showErrorRes(this, 150, new Object[]{ResourceUtils.getString(this, 1612, new Object[0])});
                            valid = false;
                            break check;
                        }
                    } else {
                        ElementType type = getElementType(scene, element);
                        if (type == null) {
                            TaskerUtils.showErrorRes(this, 1323, new Object[]{scene, element});
                            valid = false;
                            break check;
                        }
                        if (TaskerUtils.indexOfInt(code, TaskElement.getFieldIds(type)) == -1) {
                            TaskerUtils.showErrorRes(this, 1167, new Object[]{TaskElement.getDisplayName(this.res, type)});
                            valid = false;
                            break check;
                        }
                    }
                }
                // Each last step below sets valid from the tip flag. When localVarTip is set and
                // the tip call returns true, valid is false, so the edit stays open with the tip
                // showing.
                if (code == 47) {
                    String scene = TaskerUtils.getTrimmedText(argEdits[0]);
                    TaskerData data;
                    // Code 47 with a windowed type needs a stored scene of fixed size.
                    if (DisplayConfig.isWindowed(SceneWindowType.values()[getSpinnerSelection(1)]) && (data = getData()).containsName(scene)
                            && !data.hasFixedSize(scene)) {
                        TaskerUtils.showErrorRes(this, 230, new Object[0]);
                        valid = false;
                    } else {
                        valid = !(localVarTip && UsageTipHelper.tipWithNotification(this, 1, 1106, 1));
                    }
                } else if (code == 915) {
                    // Code 915 checks the governor, then each frequency through validateFrequency,
                    // then that min is not above max. Example: min 800000 and max 600000 fail with
                    // 1090.
                    int core = getSpinnerSelection(0);
                    String governor = TaskerUtils.getTrimmedText(argEdits[1]);
                    String minText = TaskerUtils.getTrimmedText(argEdits[2]);
                    String maxText = TaskerUtils.getTrimmedText(argEdits[3]);
                    Integer min = TaskerUtils.parseInteger(minText);
                    Integer max = TaskerUtils.parseInteger(maxText);
                    if (governor.startsWith("%")) {
                        if (!VariableUtil.isValidArrayReference(governor)) {
                            TaskerUtils.showErrorRes(this, 808, new Object[]{governor});
                            valid = false;
                            break check;
                        }
                    } else if (!CpuControl.isValidGovernor(core, governor)) {
                        TaskerUtils.showErrorRes(this, 550, new Object[]{ResourceUtils.getString(this, 650, new Object[0]), governor});
                        valid = false;
                        break check;
                    }
                    if (!validateFrequency(core, minText, min)) {
                        valid = false;
                    } else if (!validateFrequency(core, maxText, max)) {
                        valid = false;
                    } else if (min != null && max != null && min.intValue() > max.intValue()) {
                        TaskerUtils.showErrorRes(this, 1090, new Object[0]);
                        valid = false;
                    } else {
                        valid = !(localVarTip && UsageTipHelper.tipWithNotification(this, 1, 1106, 1));
                    }
                } else if (code == 545) {
                    // Code 545 needs its from value strictly below its to value when both are
                    // integers. Example: 5 and 5 fail.
                    Integer from = TaskerUtils.parseInteger(TaskerUtils.getTrimmedText(argEdits[1]));
                    Integer to = TaskerUtils.parseInteger(TaskerUtils.getTrimmedText(argEdits[2]));
                    if (from != null && to != null && from.intValue() >= to.intValue()) {
                        TaskerUtils.showErrorRes(this, 1090, new Object[0]);
                        valid = false;
                    } else {
                        valid = !(localVarTip && UsageTipHelper.tipWithNotification(this, 1, 1106, 1));
                    }
                } else if (code == 567) {
                    // Code 567 takes a ratio with at most one "/", with no leading or trailing
                    // slash, and each part an integer or a reference. Example: "16/9" passes,
                    // while "16/" and "/9" fail.
                    String ratio = TaskerUtils.getTrimmedText(argEdits[0]);
                    if (ratio.length() > 0) {
                        String[] parts = ratio.split(Pattern.quote("/"));
                        if (ratio.endsWith("/") || ratio.startsWith("/") || parts.length <= 0 || parts.length > 2) {
                            TaskerUtils.showError(this, ResourceUtils.getString(this, 1255, new Object[0]) + ": " + ratio, new Object[0]);
                            valid = false;
                        } else {
                            for (int part = 0; part < parts.length; part++) {
                                String trimmed = parts[part].trim();
                                if (TextUtils.isEmpty(trimmed) || TaskerUtils.parseInteger(trimmed) == null && !VariableUtil.isValidArrayReference(trimmed)) {
                                    TaskerUtils.showError(this, ResourceUtils.getString(this, 1255, new Object[0]) + ": " + trimmed, new Object[0]);
                                    valid = false;
                                    break check;
                                }
                            }
                            valid = !(localVarTip && UsageTipHelper.tipWithNotification(this, 1, 1106, 1));
                        }
                    } else {
                        valid = !(localVarTip && UsageTipHelper.tipWithNotification(this, 1, 1106, 1));
                    }
                } else {
                    // Code 135 in mode 1 only warns when the label is not among the known labels;
                    // the edit still finishes.
                    if (code == 135 && getSpinnerSelection(0) == 1) {
                        String label = TaskerUtils.getTrimmedText(argEdits[2]);
                        if (labels == null || !labels.contains(label)) {
                            TaskerUtils.showWarningRes(this, 648, new Object[]{label});
                        }
                    }
                    valid = !(localVarTip && UsageTipHelper.tipWithNotification(this, 1, 1106, 1));
                }
            }
        }
        // On success the widgets are copied into the action. Code 16 without device admin shows
        // dialog 37 instead; its dismissal either asks for admin rights or finishes.
        if (valid) {
            setActionFromUI();
            if (action.getCode() != 16 || MyDeviceAdminReceiver.isAdmin(this)) {
                finishEdit();
                return done;
            }
            showDialog(37);
        }
        return false;
    }

    /**
     * Only int arguments get their variable-mode flag here. Image and zoom rows set theirs in
     * setUIFromAction.
     */
    private void initVarMode() {
        for (int i = 0; i < action.getArgCount(); i++) {
            argIconMode[i] = action.getArgType(i) == 0 && action.getIntArg(i).isVariable();
        }
    }

    /**
     * Code 64 row 3's meaning depends on the map command in spinner 2: a point, a zoom level, or
     * plain text.
     */
    private boolean isMapTargetArg(int i) {
        return action.getCode() == 64 && i == 3;
    }

    private String getArg1Text() {
        return TaskerUtils.getTrimmedText(argEdits[1]);
    }

    private boolean isMapPlainArg(int i) {
        return isMapTargetArg(i) && !isMapPointArg(i) && !isMapZoomArg(i);
    }

    private void stopAndFinish() {
        ExecuteService.stopRunning(this);
        finish();
    }

    /**
     * Spinner 2 holds a MapAction ordinal. Both MoveToPoint variants count as point commands.
     */
    private boolean isMapPointArg(int i) {
        boolean point = false;
        if (isMapTargetArg(i)) {
            int command = getSpinnerSelection(2);
            if (command == MapAction.MoveToPoint.ordinal() || command == MapAction.MoveToPointAnimated.ordinal()) {
                point = true;
            }
        }
        return point;
    }

    private List getSceneNames() {
        return getData().listByTypeFiltered(-2, AlphaMode.Alpha, true);
    }

    private boolean isMapZoomArg(int i) {
        return isMapTargetArg(i) && getSpinnerSelection(2) == MapAction.SetZoom.ordinal();
    }

    /**
     * Queries the engines only once per process, since the list is static. An empty result shows
     * warning 51 and returns false, so callers open no engine or voice dialog.
     */
    private boolean checkTtsEngines() {
        if (ttsActivities == null) {
            ttsActivities = getPackageManager().queryIntentActivities(new Intent("android.speech.tts.engine.CHECK_TTS_DATA"), 0);
        }
        boolean found = !TaskerUtils.isEmptyList(ttsActivities);
        if (!found) {
            TaskerUtils.showWarningRes(this, 51, new Object[0]);
        }
        return found;
    }

    /**
     * Converts y, which is relative to the list, into content coordinates by adding the layout and
     * list tops, then compares it with the bottom of the visible scroll area. Example: 400 + 50 +
     * 300 = 750 against scrollY 200 + height 500 = 700, so the point is below.
     */
    private boolean isBelowList(int y) {
        return listBuilderLayout.getTop() + listBuilder.getTop() + y > scrollView.getScrollY() + scrollView.getHeight();
    }

    /**
     * Unique per instance through the creation time. Adapters and icons use it to share the image
     * cache entries that onDestroy releases.
     */
    private String getInstanceTag() {
        return "ActionEdit-" + String.valueOf(instanceTime);
    }

    /**
     * Actions with a sub-option redraw the row at settingIndex, whose text depends on other
     * values.
     */
    private void refreshLinkedArg() {
        if (action != null) {
            int code = action.getCode();
            if (ActionSpecs.hasSubOption(code)) {
                setUIFromAction(ActionSpecs.settingIndex(code));
            }
        }
    }

    /**
     * Only the list action (code 551) shows the builder. Its height comes from 55 density-scaled
     * pixels per child. The hint shows when the list is empty, and the list itself is GONE then.
     */
    private void updateListBuilderVisibility() {
        int hidden = 8;
        int visibility = 0;
        if (hasListBuilder()) {
            TaskerUtils.setListHeightFromChildHeight(listBuilder, TaskerUtils.scaleToDensity(55));
            listBuilderHint.setVisibility(listBuilder.getCount() == 0 ? 0 : 8);
            listBuilder.setVisibility(listBuilder.getCount() > 0 ? 0 : hidden);
        } else {
            visibility = 8;
        }
        listBuilderLayout.setVisibility(visibility);
        newButton.setVisibility(visibility);
    }

    private boolean hasListBuilder() {
        return action != null && action.getCode() == 551;
    }

    /**
     * Prepares the action's list extras with single selection and a Build-mode adapter tied to the
     * drag controller and the instance tag. It must run after every change of action, which is why
     * onCreate and onDismiss call it after setUIFromAction.
     */
    private void setupListBuilder() {
        if (hasListBuilder()) {
            action.initExtras(this, ListStyle.Standard);
            action.getExtras().setSelectionMode(SelectionMode.Single);
            listBuilder.setAdapter(action.getExtras().createAdapter(this, dragController, DisplayMode.Build, getInstanceTag()));
            ((SelectionAdapter) listBuilder.getAdapter()).setItemClickListener(new ActionListItemListener(this));
        }
        updateListBuilderVisibility();
    }

    /**
     * Refreshes the adapter after an item is added, moved or removed, then the list's visibility
     * and the linked row.
     */
    final void refreshListBuilder() {
        action.getExtras().notifyAdapterChanged();
        updateListBuilderVisibility();
        refreshLinkedArg();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Returns the cached camera or opens one. With multi-camera support, spinner 0 at a non-zero
     * position asks for facing 1 and 0 asks for facing 0. An index of -1 leaves the camera null.
     */
    private Camera getCamera() {
        int rearIndex = 0;
        if (camera == null) {
            if (MultiCamera.isAvailable()) {
                Logger.debug("ActionEdit", "get selected cam");
                int selection = getSpinnerSelection(0);
                int index = CameraProxy.getCameraIndex(selection != 0 ? 1 : rearIndex);
                if (index == -1) {
                    Logger.warn("ActionEdit", "couldn't get cam index for tasker index " + selection);
                } else {
                    camera = MultiCamera.openCamera(index);
                }
                Logger.debug("ActionEdit", "get sel done");
            } else {
                camera = Camera.open();
            }
        } else {
            Logger.debug("ActionEdit", "return existing cam");
        }
        return camera;
    }

    /**
     * Stops the running script and shows row 0's run button again; it was INVISIBLE while the
     * script ran.
     */
    final void stopJavaScript() {
        Logger.debug("ActionEdit", "stop JSI");
        if (javaScriptInterface == null) {
            Logger.warn("ActionEdit", "stopJSI: null");
        } else {
            javaScriptInterface._stop();
            javaScriptInterface = null;
        }
        argActionButtons[0].setVisibility(0);
    }

    /**
     * Code 133 is in range mode when spinner 0 is at 9, 10 or 11.
     */
    private boolean isRangeMode() {
        int selection = getSpinnerSelection(0);
        return selection >= 9 && selection <= 11;
    }

    @Override
    public final TaskerData getData() {
        // Direct runs with Exe origin use the exe data set; everything else uses the edit data.
        return origin == ExecMode.Exe ? TaskerData.getExeData(this) : TaskerData.getEditData(this);
    }

    /**
     * On ACTION_UP (1) during a drag, the item is removed when dropped below the visible list, or
     * moved to a valid drop position; -1 means none. Both paths refresh the list. Other events go
     * to the drag helper with the below-list flag. The return says whether the event was used.
     */
    public final boolean onListTouch(MotionEvent event) {
        boolean handled = true;
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (event.getAction() == 1 && dragController.isDragging()) {
            dragController.endDrag();
            ListView list = listBuilder;
            if (isBelowList(y)) {
                action.getExtras().removeItem(dragController.getDragPosition());
                refreshListBuilder();
            } else {
                int position = dragController.getDropPosition(listBuilder, x, y);
                if (position != -1) {
                    action.getExtras().moveItem(dragController.getDragPosition(), position);
                    refreshListBuilder();
                }
            }
            dragController.endDrag(this, list);
            action.getExtras().notifyAdapterChanged();
        } else {
            handled = dragController.handleTouch(this, listBuilder, event, isBelowList(y));
        }
        return handled;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only rows 3 and 6 carry this watcher. For code 60, rows 4, 5 and 7 are shown or hidden
        // by those fields, so they are redrawn on every edit.
        if (action != null && action.getCode() == 60) {
            setUIFromAction(4);
            setUIFromAction(5);
            setUIFromAction(7);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

    /**
     * Each request code matches one launch in this class. At the end launchingActivity is set to
     * launched, so it stays set only when this handler starts yet another activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        int bothMode = 2;
        boolean launched = false;
        // Request 59 returns from viewing a script file; request 56 from the device-admin request,
        // where RESULT_OK (-1) shows a confirmation.
        if (requestCode == 59) {
            UsageTipHelper.tipOnce(this, 280);
        } else if (requestCode == 56) {
            if (resultCode == -1) {
                DialogHelper.showOkDialog(this, 203, 1159);
            }
        } else if (requestCode == 5) {
            // Request 5 returns a nested action bundle, which becomes the list item at
            // editingArgNo.
            if (resultCode == -1) {
                Bundle bundleExtra = intent.getBundleExtra("actisss");
                if (bundleExtra == null) {
                    Logger.error("ActionEdit", "oar: null action bundle");
                } else {
                    TaskAction nested = new TaskAction(new ActionDataReader(bundleExtra));
                    action.getExtras().setItemFromAction(getData(), getPackageManager(), editingArgNo, nested);
                }
            }
        } else if (requestCode == 3) {
            // Request 3 stores the captured photo's path in the image argument.
            if (resultCode == -1) {
                action.getImageArg(editingArgNo).setFileName(captureFile.getPath());
                setUIFromAction(editingArgNo);
            }
        } else if (requestCode == 55) {
            // Request 55 puts the returned data URI, or "", in the field.
            if (resultCode == -1) {
                String dataString = intent.getDataString();
                String uri = dataString == null ? "" : dataString;
                argEdits[editingArgNo].setText(uri);
            }
        } else if (requestCode != 58 && requestCode != 4) {
            if (requestCode == 53) {
                if (resultCode == -1) {
                    // Request 53 reads the picked item's file path from the "_data" column and
                    // removes the storage prefix. A null path shows error 1449.
                    String path = TaskerUtils.queryString(getContentResolver(), intent.getData(), "_data");
                    if (path == null) {
                        TaskerUtils.showErrorRes(this, 1449, new Object[0]);
                    } else {
                        String shortPath = TaskerUtils.stripStoragePrefix(path);
                        argEdits[editingArgNo].setText(shortPath);
                        action.setArgString(editingArgNo, shortPath);
                        refreshLinkedArg();
                    }
                }
            } else if (ContactPicker.isRequest(requestCode)) {
                int code = action.getCode();
                // The contact pick mode is 2 for codes 95 and 99, 1 for 41, 250 and 111, and 0
                // otherwise. A failed result shows warning 1605.
                int pickMode = code != 95 && code != 99 ? code != 41 && code != 41 && code != 250 && code != 111 ? 0 : 1 : bothMode;
                if (!ContactPicker.handleResult(requestCode, resultCode, intent, getContentResolver(), argEdits[editingArgNo],
                        pickMode, true)) {
                    TaskerUtils.showWarningRes(this, 1605, new Object[0]);
                }
            } else if (requestCode == 52) {
                if (resultCode == -1) {
                    // Request 52 turns the picked ringtone URI into a title for the type picked in
                    // spinner 0; null gives an empty field.
                    String name = Ringtones.uriToTitle(this, ActionSpecs.getRingtoneType(getSpinnerSelection(0)),
                            (Uri) intent.getExtras().get("android.intent.extra.ringtone.PICKED_URI"));
                    String shown = name == null ? "" : name;
                    argEdits[editingArgNo].setText(shown);
                }
            } else if (requestCode == 51) {
                // Request 51 is the plugin editor, which always edits row 0. A valid bundle is
                // stored and processed, then rows 0, 2 and 1 are redrawn. An invalid one shows
                // error 437.
                editingArgNo = 0;
                if (resultCode == -1) {
                    Bundle bundle = PluginUtils.getResultBundle(intent);
                    if (bundle != null) {
                        if (PluginUtils.isValid(bundle)) {
                            action.setArgBundle(0, bundle);
                            PluginUtils.processBundle(action, action.getCode(), ActionCategory.Action);
                            setUIFromAction(editingArgNo);
                            setUIFromAction(2);
                            setUIFromAction(1);
                        } else {
                            TaskerUtils.showErrorRes(this, 437, new Object[0]);
                        }
                    }
                } else if (resultCode == 0) {
                    Logger.debug("ActionEdit", "Cancelled");
                } else {
                    Logger.debug("ActionEdit", "R: " + resultCode);
                }
            } else if (requestCode == 50) {
                // Request 50 is a speech-engine check result. Code 1 counts as success, and 0 does
                // too for one specific engine package. -2 prompts an install as request 57. Any
                // other code shows an error.
                if (resultCode != 1 && (ttsPackage == null || !ttsPackage.equals("com.svox.classic") || resultCode != 0)) {
                    if (resultCode == -2) {
                        TaskerUtils.showLongToastRes(this, 152, new Object[0]);
                        startForResult(new Intent("android.speech.tts.engine.INSTALL_TTS_DATA"), 57);
                        launched = launchingActivity;
                    } else {
                        TaskerUtils.showError(this, ResourceUtils.getString(this, 673, new Object[0]) + ": " + resultCode, new Object[0]);
                    }
                } else if (intent == null) {
                    TaskerUtils.showErrorRes(this, 1555, new Object[0]);
                } else if (intent.getExtras() == null) {
                    TaskerUtils.showErrorRes(this, 659, new Object[0]);
                } else {
                    // Voices come from "availableVoices". When none arrive, the distinct
                    // "dataFilesInfo" entries are used instead. With voices found, row 1 is
                    // redrawn and dialog 22 opens for it.
                    if (intent.hasExtra("availableVoices")) {
                        Logger.debug("ActionEdit", "try get voices from EXTRA_AVAILABLE_VOICES");
                        ttsVoices = intent.getStringArrayListExtra("availableVoices");
                    }
                    if (TaskerUtils.isEmptyList(ttsVoices)) {
                        Logger.debug("ActionEdit", "no voices so far...");
                        if (intent.hasExtra("dataFilesInfo")) {
                            Logger.debug("ActionEdit", "try get voices from EXTRA_VOICE_DATA_FILES_INFO");
                            String[] stringArrayExtra = intent.getStringArrayExtra("dataFilesInfo");
                            if (!TaskerUtils.isArrayEmpty(stringArrayExtra)) {
                                Logger.debug("ActionEdit", "array empty");
                                ttsVoices = new ArrayList<>();
                                for (String file : stringArrayExtra) {
                                    Logger.debug("ActionEdit", "found file: " + file);
                                    if (!ttsVoices.contains(file)) {
                                        ttsVoices.add(file);
                                    }
                                }
                            }
                        }
                    }
                    if (TaskerUtils.isEmptyList(ttsVoices)) {
                        TaskerUtils.showErrorRes(this, 755, new Object[0]);
                    } else {
                        setUIFromAction(1);
                        editingArgNo = 1;
                        showDialog(22);
                    }
                }
            }
        } else if (resultCode == -1) {
            // Request 58 sets or resets row editingArgNo's image. Request 4 sets a list item's
            // icon. An unset editingArgNo of -1 is only logged.
            if (editingArgNo == -1) {
                Logger.error("ActionEdit", "oar: icon select: no editingArgNo");
            } else {
                ImageArgIcon image = ImageSelect.getResultIcon(intent);
                if (requestCode == 58) {
                    if (image == null) {
                        action.getImageArg(editingArgNo).reset();
                    } else {
                        action.setArg(editingArgNo, image);
                    }
                    setUIFromAction(editingArgNo);
                } else {
                    action.getExtras().setItemApp(getPackageManager(), editingArgNo, image);
                }
            }
        }
        launchingActivity = launched;
    }

    @Override
    public void onClick(View view) {
        // editingArgNo -1 tells the picker's dismissal to replace the action itself, not to fill
        // an "act" field.
        if (nameButton.equals(view)) {
            showDialog(0);
            editingArgNo = -1;
        } else if (conditionCheckBox.equals(view)) {
            // Checking the box with no operator picks operator 1 and focuses the left field.
            // Unchecking only hides the fields, and setActionFromUI then stores operator 0.
            boolean checked = conditionCheckBox.isChecked();
            TaskerUtils.setVisibleFlag(conditionSpec, checked);
            TaskerUtils.setVisibleFlag(varConditionButton, checked);
            if (checked) {
                if (action.getOperator() == 0) {
                    setConditionOpText(1);
                    action.setOperator(1);
                }
                lhsEdit.requestFocus();
            }
        } else if (conditionButton.equals(view)) {
            showDialog(25);
        } else if (cancelButton.equals(view)) {
            // Cancelling a direct run also stops the execute service. In task-edit mode the screen
            // just finishes with no result.
            if (origin != ExecMode.None) {
                stopAndFinish();
            } else {
                finish();
            }
        } else if (helpButton.equals(view)) {
            // Set before showing help, so the onPause that follows does not end a direct run.
            launchingActivity = true;
            if (action.getCode() == 915) {
                HTMLView.showHelp(this, "cpu.html", -1, 2);
            } else {
                HTMLView.showHelp(this, helpPath("ah", action.getCodeName()), -1, 2);
            }
        } else if (varConditionButton.equals(view)) {
            // The variable goes into the right field only if that field has focus; otherwise the
            // left field gets focus first.
            EditText text = getFocusedEdit();
            if (text == null || !text.equals(rhsEdit)) {
                lhsEdit.requestFocus();
            }
            showDialog(4);
        } else if (doneButton.equals(view)) {
            validateUIValues();
        } else if (pluginEditButton.equals(view)) {
            // The plugin's editor gets any existing bundle as extras, and its result returns as
            // request 51.
            editingArgNo = 0;
            Intent intent = PluginUtils.getEditIntent(getPackageManager(), ActionCategory.Action, action.getCode(),
                    getString(R.string.app_name));
            if (intent == null) {
                TaskerUtils.showErrorRes(this, 1194, new Object[0]);
            } else {
                BundleArg bundleArg = action.getBundleArg(0);
                if (bundleArg.hasBundle()) {
                    intent.putExtras(bundleArg.getBundle(null, null, null));
                }
                startForResult(intent, 51);
            }
        } else {
            // The view is matched against each of the nine rows' buttons. A continue in the pick
            // branch moves on to the next row instead of falling through to later code.
            for (int i = 0; i < 9; i++) {
                if (view == argActionButtons[i]) {
                    editingArgNo = i;
                    // Code 129 runs the script with the row 1 libraries and the checkbox 2 flag.
                    // ScriptResultHandler receives the outcome. The run button is hidden while a
                    // run exists, and a second run is refused.
                    if (action.getCode() == 129) {
                        String script = TaskerUtils.getTrimmedText(argEdits[editingArgNo]);
                        String libraries = TaskerUtils.getTrimmedText(argEdits[1]);
                        boolean checked = argCheckBoxes[2].isChecked();
                        if (javaScriptInterface != null) {
                            Logger.warn("ActionEdit", "jsi not null");
                        } else if (script.length() > 0) {
                            ScriptResultHandler handler = new ScriptResultHandler(this, editingArgNo);
                            javaScriptInterface = JavaScriptInterface.runPureScript(this, 50000, 10, checked, script, libraries,
                                    new Bundle(), handler);
                            if (javaScriptInterface != null) {
                                argActionButtons[0].setVisibility(4);
                            }
                        }
                    } else if (action.getCode() == 131) {
                        // Code 131 opens the script file in a viewer as request 59. An empty path
                        // or a path that cannot be resolved shows an error.
                        String path = TaskerUtils.getTrimmedText(argEdits[0]);
                        if (path.length() == 0) {
                            TaskerUtils.showErrorRes(this, 1325, new Object[0]);
                        } else {
                            String resolved = TaskerUtils.toExternalPath(path);
                            if (resolved == null) {
                                TaskerUtils.showErrorRes(this, 1715, new Object[0]);
                            } else {
                                File file = new File(resolved);
                                try {
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.setDataAndType(Uri.fromFile(file), "text/javascript");
                                    startActivityForResult(intent, 59);
                                } catch (Exception e) {
                                    TaskerUtils.showError(this, "no editor", new Object[0]);
                                }
                            }
                        }
                    } else {
                        displayImage(action.getImageArg(i).createViewer(this));
                    }
                } else if (this.showFlagButtons && view == argFlagButtons[i]) {
                    // The flag button flips the argument's visibility status and redraws the row.
                    action.getArg(i).setVisibility(PortalManager.oppositeVisibility(action.getArgStatus(i)));
                    setUIFromAction(i);
                } else if (view == argIconButtons[i]) {
                    // The icon button opens the app picker (dialog 5 for code 20, otherwise 2),
                    // the scene list for string rows, or ImageSelect for images.
                    if (action.getArgType(i) == 2) {
                        showDialog(action.getCode() == 20 ? 5 : 2);
                        editingArgNo = i;
                    } else if (action.getArgType(i) == 1) {
                        editingArgNo = i;
                        showDialog(39);
                    } else if (action.getArgType(i) == 4) {
                        editingArgNo = i;
                        int code = action.getCode();
                        // The ImageSelect flag bits depend on the code and the edit mode; the
                        // chosen image comes back as request 58.
                        int flags;
                        if (code != 138) {
                            flags = 36;
                        } else {
                            flags = 4;
                        }
                        if (origin == ExecMode.None && code != 138) {
                            flags |= 8;
                        }
                        if (code != 525 && code != 538 && code != 536 && code != 523 && code != 138) {
                            if (code != 188) {
                                flags |= 0x80;
                            }
                            flags |= 0x53;
                        }
                        startForResult(ImageSelect.getIntent(this, flags), 58);
                    }
                } else if (view == argPickButtons[i]) {
                    int code = action.getCode();
                    // Focus moves to the field first, so dialogs that insert text land in this
                    // row.
                    argEdits[i].requestFocus();
                    // Code 915 rows above 1 open the frequency list. Row 1 falls through to the
                    // "cpug" governor list.
                    if (code == 915) {
                        if (i > 1) {
                            editingArgNo = i;
                            showDialog(36);
                            continue;
                        }
                    } else if (code == 135 && i == 2) {
                        editingArgNo = i;
                        showDialog(38);
                        continue;
                    }
                    // The remaining picks are chosen by argument type. Each records editingArgNo
                    // so the dismissal or result writes to this row.
                    String argType = ActionSpecs.getOptionDefault(code, i);
                    if (argType.equals("iuri")) {
                        editingArgNo = i;
                        startForResult(new Intent("net.ixletro.android.zoom.ACTION_IMAGE_SELECT"), 55);
                    } else if (argType.equals("zelem")) {
                        if (getZoomNames(true).isEmpty()) {
                            TaskerUtils.showWarningRes(this, 127, new Object[0]);
                        } else {
                            editingArgNo = i;
                            showDialog(34);
                        }
                    } else if (argType.equals("js")) {
                        editingArgNo = i;
                        showDialog(16);
                    } else if (argType.equals("jsl")) {
                        editingArgNo = i;
                        showDialog(17);
                    } else if (argType.equals("sname")) {
                        if (getSceneNames().isEmpty()) {
                            TaskerUtils.showWarningRes(this, 1242, new Object[0]);
                        } else {
                            editingArgNo = i;
                            showDialog(39);
                        }
                    } else if (argType.equals("sename")) {
                        // An unknown scene (null) and a scene with no fitting elements give
                        // different warnings. Only a non-empty list opens dialog 40.
                        String scene = TaskerUtils.getTrimmedText(argEdits[0]);
                        List names = getElementNames(scene);
                        if (names == null) {
                            TaskerUtils.showWarningRes(this, 1460, new Object[]{scene});
                        } else if (names.isEmpty()) {
                            TaskerUtils.showWarningRes(this, 1427, new Object[]{scene});
                        } else {
                            editingArgNo = i;
                            showDialog(40);
                        }
                    } else if (argType.equals("psize")) {
                        // Picture sizes need an open camera; with none nothing happens.
                        Camera selectedCamera = getCamera();
                        if (selectedCamera != null) {
                            Logger.debug("ActionEdit", "get pic sizes");
                            String[] sizes = CameraProxy.getPictureSizes(selectedCamera, false);
                            Logger.debug("ActionEdit", "done");
                            if (TaskerUtils.isArrayEmpty(sizes)) {
                                TaskerUtils.showWarningRes(this, 332, new Object[0]);
                            } else {
                                editingArgNo = i;
                                showDialog(41);
                            }
                        }
                    } else if (argType.equals("zwidg")) {
                        if (getZoomNames(false).isEmpty()) {
                            TaskerUtils.showWarningRes(this, 392, new Object[0]);
                        } else {
                            editingArgNo = i;
                            showDialog(33);
                        }
                    } else if (argType.equals("cpug")) {
                        editingArgNo = i;
                        showDialog(35);
                    } else if (argType.equals("f")) {
                        pickFile(i);
                    } else if (argType.equals("col")) {
                        editingArgNo = i;
                        showDialog(32);
                    } else if (argType.equals("b")) {
                        editingArgNo = i;
                        Intent intent = new Intent("android.intent.action.PICK");
                        intent.setType("image/*");
                        startForResult(intent, 53);
                    } else if (argType.equals("cloc")) {
                        // Clock pickers open only when the provider returns entries, each filtered
                        // by row 1's text.
                        if (Clock.getLocations(getContentResolver(), getArg1Text()).size() > 0) {
                            showDialog(26);
                            editingArgNo = i;
                        } else {
                            TaskerUtils.showWarningRes(this, 233, new Object[0]);
                        }
                    } else if (argType.equals("tz")) {
                        editingArgNo = i;
                        showDialog(29);
                    } else if (argType.equals("ctit")) {
                        if (Clock.getTitles(getContentResolver(), getArg1Text()).size() > 0) {
                            showDialog(27);
                            editingArgNo = i;
                        } else {
                            TaskerUtils.showWarningRes(this, 140, new Object[0]);
                        }
                    } else if (argType.equals("ccal")) {
                        if (Clock.getCalendars(getContentResolver(), -1, true, false).size() > 0) {
                            showDialog(28);
                            editingArgNo = i;
                        } else {
                            TaskerUtils.showWarningRes(this, 108, new Object[0]);
                        }
                    } else if (argType.equals("r")) {
                        showDialog(23);
                        editingArgNo = i;
                    } else if (argType.equals("mime")) {
                        showDialog(24);
                        editingArgNo = i;
                    } else if (argType.equals("act")) {
                        showDialog(0);
                        editingArgNo = i;
                    } else if (argType.equals("d")) {
                        if (TaskerUtils.getExternalStorageDir() == null) {
                            TaskerUtils.showErrorRes(this, 975, new Object[0]);
                        } else {
                            showDialog(8);
                            editingArgNo = i;
                        }
                    } else if (argType.equals("i")) {
                        showDialog(21);
                        editingArgNo = i;
                    } else if (argType.equals("rtn")) {
                        editingArgNo = i;
                        int ringtoneType = ActionSpecs.getRingtoneType(getSpinnerSelection(0));
                        Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
                        intent.putExtra("android.intent.extra.ringtone.TYPE", ringtoneType);
                        intent.putExtra("android.intent.extra.ringtone.SHOW_SILENT", true);
                        intent.putExtra("android.intent.extra.ringtone.SHOW_DEFAULT", false);
                        startForResult(intent, 52);
                    } else if (argType.equals("a")) {
                        if (!TaskerAppWidgetConfigure.getWidgetNames(this).isEmpty()) {
                            showDialog(31);
                            editingArgNo = i;
                        } else {
                            TaskerUtils.showWarningRes(this, 293, new Object[0]);
                        }
                    } else if (argType.equals("l")) {
                        // The engine list opens only when engines exist. The voice state is
                        // cleared, so a voice list from another engine is not reused.
                        if (checkTtsEngines()) {
                            ttsVoiceIndex = -1;
                            ttsVoices = null;
                            showDialog(30);
                        }
                    } else if (!argType.equals("p") && !argType.equals("pv")) {
                        if (argType.equals("prof")) {
                            pickProfile(i);
                        } else if (argType.equals("m")) {
                            editingArgNo = i;
                            showTaskSelect(getData());
                        } else if (code == 115 && i == 1) {
                            editingArgNo = i;
                            switch (getSpinnerSelection(0)) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                    showDialog(7);
                                    continue;
                                case 8:
                                case 9:
                                case 10:
                                    editingArgNo = i;
                                    showDialog(5);
                                    continue;
                                case 11:
                                    showDialog(4);
                                    break;
                                case 22:
                                    showDialog(12);
                                    continue;
                                case 23:
                                    showDialog(13);
                                    continue;
                                case 24:
                                    showDialog(14);
                                    continue;
                                default:
                                    break;
                            }
                            Logger.warn("ActionEdit", "unhandled test data param");
                        }
                    } else if (ContactPicker.pick(this, false)) {
                        editingArgNo = i;
                        launchingActivity = true;
                    }
                } else if (view == argVarButtons[i]) {
                    argEdits[i].requestFocus();
                    // "uvar" rows list user variables from the inherited scope, or toast when none
                    // exist; other rows get the general variable dialog.
                    if (ActionSpecs.getOptionDefault(action.getCode(), i).equals("uvar")) {
                        if (VariableUtil.mergeUserVariableNames(this, userVarScope).isEmpty()) {
                            TaskerUtils.showShortToastRes(this, 655, new Object[0]);
                        } else {
                            showDialog(6);
                        }
                    } else {
                        showDialog(4);
                    }
                } else if (view == argPlusButtons[i]) {
                    // The plus and minus buttons step the bar by one. onProgressChanged is called
                    // with fromUser true because the handler ignores other calls, and this keeps
                    // the label and volume preview in step.
                    argSeekBars[i].incrementProgressBy(1);
                    onProgressChanged(argSeekBars[i], argSeekBars[i].getProgress(), true);
                } else if (view == argMinusButtons[i]) {
                    argSeekBars[i].incrementProgressBy(-1);
                    onProgressChanged(argSeekBars[i], argSeekBars[i].getProgress(), true);
                } else if (view == argVarToggleButtons[i]) {
                    // Entering variable mode on an image row prefills the field with the image's
                    // resolved URI. Leaving it clears the image. Leaving it on a zoom row clears
                    // the stored string so the bar default returns.
                    argIconMode[i] = !argIconMode[i];
                    String uriText = null;
                    if (argIconMode[i]) {
                        if (action.getArgType(i) == 4) {
                            Uri uri = action.getImageArg(i).getResolvedUri(this, false);
                            if (uri != null) {
                                uriText = uri.toString();
                            }
                        }
                    } else if (action.getArgType(i) == 4) {
                        argEdits[i].setText("");
                        action.getImageArg(i).reset();
                    } else if (isMapZoomArg(i)) {
                        action.setArgString(i, "");
                        argEdits[i].setText("");
                    }
                    setUIFromAction(i);
                    if (argIconMode[i]) {
                        if (action.getArgType(i) == 4) {
                            if (uriText != null) {
                                TaskerUtils.replaceText(argEdits[i], uriText);
                            }
                            UsageTipHelper.tipOnce(this, 1356);
                        } else {
                            UsageTipHelper.tipOnce(this, 861);
                        }
                        argEdits[i].requestFocus();
                    }
                } else if (view == argCheckBoxes[i]) {
                    // Checkboxes of sub-option codes write through and refresh the linked row.
                    // Code 15 box 4 redraws row 0, and code 598 box 6 redraws row 7.
                    int code = action.getCode();
                    if (ActionSpecs.settingIndex(code) != -1) {
                        action.setArgBool(i, argCheckBoxes[i].isChecked());
                        refreshLinkedArg();
                    }
                    if (code == 47 && i == 4 && !argCheckBoxes[i].isChecked()) {
                        UsageTipHelper.tipWithNotification(this, 1, 697, 1);
                    } else if (code == 15 && i == 4) {
                        action.setArgBool(4, argCheckBoxes[4].isChecked());
                        setUIFromAction(0);
                    } else if (code == 810 && i == 1) {
                        UsageTipHelper.tipWithNotification(this, 1, 997, 1);
                    } else if (code == 598 && i == 6) {
                        setUIFromAction(7);
                    } else if (code == 41 && !TaskerUtils.hasContentProvider(getPackageManager(), "sms")) {
                        UsageTipHelper.tipWithNotification(this, 1, 176, 1);
                    } else if ((code == 18 && i == 1 || code == 123 && i == 2 || code == 406 && i == 2 || code == 404 && i == 2
                            || code == 405 && i == 2 || code == 400 && i == 2 || code == 409 && i == 2 || code == 408 && i == 2)
                            && !RootUtil.isRooted()) {
                        argCheckBoxes[i].setChecked(false);
                        TaskerUtils.showErrorRes(this, 501, new Object[0]);
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // A visible colour picker lays itself out again for the new configuration.
        if (currentDialog != null && currentDialog.getClass() == ColourPickerDialog.class) {
            ((ColourPickerDialog) currentDialog).relayout();
        }
        refreshLinkedArg();
    }

    @Override
    public void onCreate(Bundle bundle) {
        Logger.debug("ActionEdit", "oncreate");
        // Must be set before any adapter or icon uses getInstanceTag.
        instanceTime = System.currentTimeMillis();
        super.init(bundle, R.layout.actionedit);
        dragController = new ListDragHelper();
        ifLabel = (TextView) findViewById(R.id.textview_if);
        lhsEdit = (EditText) findViewById(R.id.lhs_edittext);
        labelEditText = (EditText) findViewById(R.id.label_edittext);
        rhsEdit = (EditText) findViewById(R.id.rhs_edittext);
        labelLayout = (LinearLayout) findViewById(R.id.label_layout);
        ((TextView) findViewById(R.id.word_label)).setText(ResourceUtils.getString(this, 936, new Object[0]) + " ");
        conditionButton = (Button) findViewById(R.id.condition_button);
        conditionButton.setOnClickListener(this);
        conditionCheckBox = (CheckBox) findViewById(R.id.condition_checkbox);
        conditionCheckBox.setOnClickListener(this);
        findViewById(R.id.condition_layout).setVisibility(origin != ExecMode.None ? 8 : 0);
        continueOnErrorCheckBox = (CheckBox) findViewById(R.id.continue_on_error_checkbox);
        conditionSpec = (LinearLayout) findViewById(R.id.condition_spec);
        continueOnErrorLayout = (LinearLayout) findViewById(R.id.continue_on_error_layout);
        conditionLayout = (LinearLayout) findViewById(R.id.condition_layout);
        TaskerUtils.setActivityText(this, R.id.continue_on_error_label, 1337);
        listBuilderLayout = (LinearLayout) findViewById(R.id.list_builder_layout);
        listBuilderHint = (TextView) findViewById(R.id.list_builder_hint);
        TaskerUtils.setActivityText(this, R.id.list_builder_hint, 638);
        listBuilder = (ListView) findViewById(R.id.list_builder);
        listBuilder.setOnTouchListener(new ActionEditTouchListener(this));
        TaskerUtils.setActivityText(this, R.id.list_builder_label, 949);
        newButton = (ImageButton) findViewById(R.id.button_new);
        newButton.setOnClickListener(new ActionEditClickListener(this));
        scrollView = (MyScrollView) findViewById(R.id.content_scroller);
        setScrollView(scrollView);
        createArgRows(9, this.showFlagButtons ? 57343 : 24575);
        for (int i = 0; i < 9; i++) {
            argPlusButtons[i].setOnClickListener(this);
            argMinusButtons[i].setOnClickListener(this);
            argVarToggleButtons[i].setOnClickListener(this);
            argCheckBoxes[i].setOnClickListener(this);
            argActionButtons[i].setOnClickListener(this);
            if (this.showFlagButtons) {
                argFlagButtons[i].setOnClickListener(this);
            }
        }
        // Only rows 3 and 6 get the text watcher, matching afterTextChanged's code 60 rules.
        argEdits[3].addTextChangedListener(this);
        argEdits[6].addTextChangedListener(this);
        pluginEditButton = (Button) findViewById(R.id.button_plugin_edit);
        pluginEditButton.setOnClickListener(this);
        varConditionButton = (ImageButton) findViewById(R.id.button_var_condition);
        varConditionButton.setOnClickListener(this);
        // A fresh start reads the intent extras; a recreation reads the saved bundle and restores
        // the static speech voice state.
        if (bundle == null) {
            savedState = getIntent().getExtras();
        } else {
            savedState = bundle.getBundle("savedState");
            if (bundle.containsKey("ttsv")) {
                ttsVoices = bundle.getStringArrayList("ttsv");
            }
            if (bundle.containsKey("ttse")) {
                ttsVoiceIndex = bundle.getInt("ttse");
            }
        }
        // "actioncode" is this action's position in the task, while "actionindex" below is the
        // code for a brand-new action. finishEdit returns the position under "actionindex".
        actionCode = savedState.getInt("actioncode", -1);
        if (savedState.containsKey("raf")) {
            origin = ExecMode.valueOf(savedState.getString("raf"));
        }
        labels = savedState.getStringArrayList("lbl");
        maxActionArgs = savedState.getInt("noa");
        if (savedState.containsKey("sc")) {
            sceneName = savedState.getString("sc");
            sceneElements = savedState.getStringArrayList("el");
        }
        Bundle actionBundle = savedState.getBundle("aci");
        int newCode = savedState.getInt("actionindex", -1);
        boolean active;
        // There are three ways in: a new code builds a blank action; no bundle opens the picker on
        // a fresh start; a bundle rebuilds and resolves the saved action.
        if (newCode != -1) {
            action = new TaskAction(newCode);
            initVarMode();
            setUIFromAction(-1);
            setupListBuilder();
            if (origin == ExecMode.None) {
                UsageTipHelper.tipWithNotification(this, 0, 905, 3);
                active = true;
            } else {
                active = true;
            }
        } else if (actionBundle == null) {
            if (bundle == null) {
                showDialog(0);
                editingArgNo = -1;
                active = false;
            } else {
                active = true;
            }
        } else {
            action = new TaskAction(new ActionDataReader(actionBundle));
            action.resolve(getPackageManager(), getData());
            initVarMode();
            setUIFromAction(-1);
            setupListBuilder();
            int code = action.getCode();
            // A sensitive code shows tip 739 first, and the other tips follow only if it returns
            // false. Tip 489 is tried when 905 returns false. Tip 1365, for the list action 551,
            // comes only when both returned false.
            if (ActionSpecs.isSensitive(code) ? !UsageTipHelper.tipWithNotification(this, 1, 739, 1) : true) {
                boolean shown = UsageTipHelper.tipWithNotification(this, 0, 905, 3);
                if ((!shown ? !UsageTipHelper.tipWithNotification(this, 0, 489, 2) : !shown) && code == 551) {
                    UsageTipHelper.tipWithNotification(this, 0, 1365, 2);
                }
            }
            active = true;
        }
        // The drag helper needs both bottom rows, the scroll indicators and the scroll view before
        // the list is hooked to it.
        dragController.setup((ViewGroup) findViewById(R.id.bottom_row_buttons),
                (ViewGroup) findViewById(R.id.bottom_row_drag),
                findViewById(R.id.scroll_up_indicator_lb),
                findViewById(R.id.scroll_down_indicator_lb), scrollView);
        dragController.setupList(this, listBuilder);
        setActive(active);
        super.setupHelp(this, 3);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The base class gets the first chance; the RadioDialog titles here are the ones
        // handleListDialogDismiss switches on.
        Dialog dialog = super.onCreateDialog(id);
        if (dialog == null) {
            // Each id gets a fixed RadioDialog title, and handleListDialogDismiss switches on that
            // title. Ids 32 and 37 make a colour picker and a confirmation dialog.
            switch (id) {
                case 0:
                    dialog = new ActionPickerDialog(this);
                    // The picker opens on the current action's code when there is one.
                    if (action != null) {
                        ((ActionPickerDialog) dialog).setSelected(action.getCode());
                    }
                    break;
                case 21:
                    dialog = new RadioDialog(this, 1224);
                    break;
                case 22:
                    dialog = new RadioDialog(this, 799);
                    break;
                case 23:
                    dialog = new RadioDialog(this, 36);
                    break;
                case 24:
                    dialog = new RadioDialog(this, 469);
                    break;
                case 25:
                    dialog = new RadioDialog(this, 488);
                    break;
                case 26:
                    dialog = new RadioDialog(this, 212);
                    break;
                case 27:
                    dialog = new RadioDialog(this, 1529);
                    break;
                case 28:
                    dialog = new RadioDialog(this, 1708);
                    break;
                case 29:
                    dialog = new RadioDialog(this, 1095);
                    break;
                case 30:
                    dialog = new RadioDialog(this, 1002);
                    break;
                case 31:
                    dialog = new RadioDialog(this, 898);
                    break;
                case 32:
                    dialog = new ColourPickerDialog(this);
                    break;
                case 33:
                    dialog = new RadioDialog(this, 712);
                    break;
                case 34:
                    dialog = new RadioDialog(this, 1334);
                    break;
                case 35:
                    dialog = new RadioDialog(this, 218);
                    break;
                case 36:
                    dialog = new RadioDialog(this, 1187);
                    break;
                case 37:
                    dialog = new SelectionDialog(this);
                    break;
                case 38:
                    dialog = new RadioDialog(this, 1252);
                    break;
                case 39:
                    dialog = new RadioDialog(this, 1620);
                    break;
                case 40:
                    dialog = new RadioDialog(this, 662);
                    break;
                case 41:
                    dialog = new RadioDialog(this, 1327);
                    break;
                default:
                    dialog = null;
                    break;
            }
        }
        // Every dialog is registered, the base class's included; a null result is passed on as
        // well.
        registerDialog(dialog);
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.createMenu(menu, 1197, 4);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the images cached under this instance's tag.
        ImageCache.release(getInstanceTag());
        Logger.debug("ActionEdit", "ondestroy");
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        int appDialogForCode20 = 5;
        boolean launched = false;
        // Cleared on every dismissal, so onConfigurationChanged and onRestart act only on a
        // showing dialog.
        currentDialog = null;
        // finishOnDismiss is set elsewhere. Without an action the screen closes, stopping a direct
        // run; with one, it becomes active.
        if (finishOnDismiss) {
            finishOnDismiss = false;
            if (action == null) {
                if (origin != ExecMode.None) {
                    stopAndFinish();
                } else {
                    finish();
                }
            } else {
                setActive(true);
            }
        } else if (!super.handleDismiss(dialogInterface, action, false)) {
            if (dialogInterface.getClass() == ColourPickerDialog.class) {
                ColourPickerDialog picker = (ColourPickerDialog) dialogInterface;
                if (picker.isAccepted()) {
                    argEdits[editingArgNo].setText(picker.getColour());
                }
            } else if (dialogInterface.getClass() == ActionPickerDialog.class) {
                // -1 means the picker was cancelled. With a row being edited, the action's name
                // goes into that field.
                int selectedCode = ((ActionPickerDialog) dialogInterface).getSelected();
                setActive(true);
                if (selectedCode != -1) {
                    if (editingArgNo != -1) {
                        argEdits[editingArgNo].setText(ActionSpecs.getActionName(selectedCode));
                    } else {
                        // Replacing the action puts back any volume the old one previewed. A new
                        // blank action is then built and the screen redrawn.
                        if (action != null) {
                            trackStreamVolume(false, action.getCode());
                        }
                        action = new TaskAction(selectedCode);
                        // Codes 38 and 40 go straight to validation, which finishes the edit when
                        // it passes. Other codes show their tip and are redrawn. When row 0 is an
                        // app, the app picker opens at once.
                        if (selectedCode != 38 && selectedCode != 40) {
                            initVarMode();
                            if (selectedCode == 256) {
                                UsageTipHelper.tipWithNotification(this, 1, 1706, 1);
                            } else if (selectedCode == 915) {
                                UsageTipHelper.tipWithNotification(this, 1, 688, 1);
                            } else if (selectedCode == 450) {
                                UsageTipHelper.tipOnce(this, 1186);
                            } else if (selectedCode != 95 && selectedCode != 97) {
                                if (selectedCode == 433) {
                                    UsageTipHelper.tipOnce(this, 1312);
                                } else if (selectedCode == 150) {
                                    UsageTipHelper.tipWithNotification(this, 1, 904, 1);
                                } else if (selectedCode == 3877) {
                                    UsageTipHelper.tipWithNotification(this, 1, 62, 1);
                                } else if (selectedCode == 3155) {
                                    UsageTipHelper.tipOnce(this, 1294);
                                } else if (selectedCode == 1221) {
                                    UsageTipHelper.tipWithNotification(this, 1, 1080, 1);
                                } else if (selectedCode == 42) {
                                    UsageTipHelper.tipWithNotification(this, 1, 657, 1);
                                } else if (selectedCode == 444) {
                                    UsageTipHelper.tipWithNotification(this, 1, 78, 1);
                                } else if (ActionSpecs.isDeprecated(selectedCode)) {
                                    UsageTipHelper.tipOnce(this, 759);
                                }
                            } else {
                                UsageTipHelper.tipOnce(this, 1067);
                            }
                            setUIFromAction(-1);
                            setupListBuilder();
                            if (action.getArgCount() > 0 && action.getArgType(0) == 2) {
                                showDialog(action.getCode() != 20 ? 2 : appDialogForCode20);
                                editingArgNo = 0;
                            }
                        } else {
                            validateUIValues();
                        }
                    }
                }
            } else if (dialogInterface.getClass() == FileSelectDialog.class) {
                int code = action.getCode();
                boolean httpAction;
                // Codes 118 and 116 also set row 5 to "application/octet-stream" after a file
                // pick.
                if (code != 118 && code != 116) {
                    httpAction = false;
                } else {
                    httpAction = true;
                }
                handleFileDismiss(dialogInterface, ActionSpecs.getOptionDefault(code, editingArgNo), httpAction);
                if (httpAction) {
                    TaskerUtils.replaceText(argEdits[5], "application/octet-stream");
                }
            } else if (dialogInterface.getClass() == RadioDialog.class) {
                launched = handleListDialogDismiss((RadioDialog) dialogInterface);
            } else if (dialogInterface.getClass() == SelectionDialog.class) {
                // -1 in the admin confirmation starts the device-admin request as request 56. Any
                // other answer finishes the edit without it.
                if (((SelectionDialog) dialogInterface).getResult() == -1) {
                    startForResult(new Intent("android.app.action.ADD_DEVICE_ADMIN")
                            .putExtra("android.app.extra.DEVICE_ADMIN", MyDeviceAdminReceiver.getComponent(this)), 56);
                    launched = launchingActivity;
                } else {
                    finishEdit();
                }
            } else if (dialogInterface.getClass() == AppSelectDialog.class) {
                SelectedApp app = ((AppSelectDialog) dialogInterface).getSelection();
                if (app != null) {
                    // An app row stores package, class and label. Code 115 row 1 gets the package
                    // name as text. Other rows set the image argument's app icon.
                    if (action.getArgType(editingArgNo) == 2) {
                        action.setArgStrings(editingArgNo, app.getPackage(), app.getClassName(), app.getLabel());
                        setUIFromAction(editingArgNo);
                        if (action.getCode() == 18) {
                            UsageTipHelper.tipWithNotification(this, 1, 1632, 1);
                        }
                    } else if (action.getCode() == 115 && editingArgNo == 1) {
                        TaskerUtils.replaceText(argEdits[editingArgNo], app.getPackage());
                    } else {
                        action.getImageArg(editingArgNo).setPackageAndClass(app.getPackage(), app.getClassName());
                        showArgImage(this, action, editingArgNo);
                    }
                }
            }
        }
        // Keeps launchingActivity set only when a branch above started another activity.
        launchingActivity = launched;
    }

    @Override
    public void onItemSelected(AdapterView view, View itemView, int position, long id) {
        int code = action.getCode();
        // Finds which row's spinner fired; -1 when none matches.
        int arg = 0;
        while (true) {
            if (arg >= action.getArgCount()) {
                arg = -1;
                break;
            }
            if (view.equals(argSpinners[arg])) {
                break;
            }
            arg++;
        }
        // Each code redraws the rows that depend on the changed spinner. Codes 457 and 192 instead
        // check the ringtone when spinner 0 changes.
        if (code != 457 && code != 192) {
            if (code == 101) {
                if (arg == 0) {
                    // Switching the camera releases the old one, so the mode and size rows are
                    // rebuilt from the newly selected camera.
                    releaseCamera();
                    setUIFromAction(6);
                    setUIFromAction(8);
                    setUIFromAction(7);
                    setUIFromAction(5);
                }
            } else if (code == 53) {
                setUIFromAction(3);
            } else if (code == 185) {
                setUIFromAction(1);
            } else if (code == 64) {
                setUIFromAction(3);
            } else if (code == 135) {
                setUIFromAction(1);
                setUIFromAction(2);
            } else if (code == 47) {
                // Code 47 stores the window type at once, since rows 2 and 3 read it. Picking
                // overlay for a stored scene with input elements shows a notice.
                action.setArgInt(1, getSpinnerSelection(1));
                setUIFromAction(2);
                setUIFromAction(3);
                if (action.getCode() == 47) {
                    String scene = TaskerUtils.getTrimmedText(argEdits[0]);
                    if (SceneWindowType.values()[getSpinnerSelection(1)] == SceneWindowType.Overlay) {
                        TaskerData data = getData();
                        if (data.containsName(scene) && data.hasInputElements(scene)) {
                            DialogHelper.showOkDialog(this, 203, 854);
                        }
                    }
                }
            } else if (code == 119) {
                setUIFromAction(1);
                setUIFromAction(4);
                setUIFromAction(3);
            } else if (code == 999) {
                setUIFromAction(1);
                // Code 999 resets the level to 0 after the light changes, since its maximum may
                // differ.
                argSeekBars[1].setProgress(0);
            } else if (code == 552) {
                action.setArgInt(1, position);
                refreshLinkedArg();
            } else if (code == 133 && arg == 0) {
                setUIFromAction(2);
                setUIFromAction(1);
            } else if (code == 559) {
                if (position != 3) {
                    UsageTipHelper.tipWithNotification(this, 1, 1479, 1);
                }
            } else if (code != 444 && code != 442 && code != 115) {
                if (code == 643 && position == 0) {
                    setUIFromAction(1);
                }
            } else {
                setUIFromAction(1);
            }
        } else if (arg == 0) {
            // A ringtone title that has no URI for the new type is cleared. Code 192 then moves
            // spinner 2 according to the ringtone type: 4 to 4, 2 to 5, 1 to 2.
            String ringtone = TaskerUtils.getTrimmedText(argEdits[1]);
            if (ringtone.length() > 0 && Ringtones.titleToUri(this, ActionSpecs.getRingtoneType(position), ringtone) == null) {
                action.setArgString(1, "");
                setUIFromAction(1);
            }
            if (code == 192) {
                int ringtoneType = ActionSpecs.getRingtoneType(position);
                int streamSelection;
                if (ringtoneType == 4) {
                    streamSelection = 4;
                } else if (ringtoneType == 2) {
                    streamSelection = 5;
                } else if (ringtoneType == 1) {
                    streamSelection = 2;
                } else {
                    Logger.error("ActionEdit", "unexpected ringtone type " + ringtoneType);
                    streamSelection = -1;
                }
                if (streamSelection != -1) {
                    argSpinners[2].setSelection(streamSelection, true);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // The back key (4) runs validation first. A failure consumes the key so the screen stays
        // open. A pass shows the done button pressed and lets the base class handle the key.
        if (keyCode == 4) {
            if (!validateUIValues()) {
                return handled;
            }
            doneButton.setPressed(true);
        }
        handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    @Override
    public void onNothingSelected(AdapterView view) {}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return handleMenuItem(item, "help/ah_index.html", "activity_actionedit.html");
    }

    @Override
    protected void onPause() {
        Logger.debug("ActionEdit", "onpause");
        super.onPause();
        // Releases the camera and stops a running script, then restores any previewed volume.
        releaseCamera();
        if (javaScriptInterface != null) {
            stopJavaScript();
        }
        if (action != null) {
            trackStreamVolume(false, action.getCode());
        }
        // A direct run ends when the screen goes to the background other than through our own
        // launch, or when it is finishing.
        if (origin != ExecMode.None && !launchingActivity && (leftForeground || isFinishing())) {
            stopAndFinish();
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Lists are rebuilt each time a dialog is shown, so they reflect current field and spinner
        // values. currentDialog is set only for dialogs the base class did not prepare.
        if (!super.prepareDialog(id, dialog)) {
            switch (id) {
                case 0:
                    {
                        ActionPickerDialog selectDialog = (ActionPickerDialog) dialog;
                        // The picker opens on default groups for a new action, or on the current
                        // action's group.
                        if (action == null) {
                            selectDialog.switchViewDefault(true, origin != ExecMode.None);
                            break;
                        }
                        selectDialog.switchView(false, origin != ExecMode.None, ActionSpecs.getGroup(action.getCode()));
                        break;
                    }
                // Opens the folder chooser, using the "sHapt" preference, which defaults to true.
                case 8:
                    {
                        ((FileSelectDialog) dialog).open(1, true, prefs.getBoolean("sHapt", true), true, null, null);
                        break;
                    }
                case 21:
                    {
                        // Built-in icon names and extra icon names are merged and sorted.
                        SharedPreferences settings = prefs;
                        List names = ImageSelect.getBuiltinNames(false, false);
                        String[] extra = ExtraIcons.getNames();
                        int length = extra.length;
                        for (int i = 0; i < length; i++) {
                            names.add(extra[i]);
                        }
                        Collections.sort(names);
                        ((RadioDialog) dialog).setItems(names);
                        break;
                    }
                case 22:
                    ((RadioDialog) dialog).setItems((List) ttsVoices);
                    break;
                case 23:
                    {
                        // Lists the files in the scripts folder on external storage. A missing
                        // folder and an empty folder give different errors.
                        File dir = new File(Environment.getExternalStorageDirectory(), "sl4a/scripts");
                        if (dir.exists() && dir.isDirectory()) {
                            File[] files = dir.listFiles();
                            if (files != null && files.length != 0) {
                                String[] names = new String[files.length];
                                for (int i = 0; i < files.length; i++) {
                                    names[i] = files[i].getName();
                                }
                                RadioDialog listDialog = (RadioDialog) dialog;
                                listDialog.setItems(names);
                                listDialog.refresh();
                                break;
                            }
                            TaskerUtils.showErrorRes(this, 913, new Object[0]);
                            break;
                        }
                        TaskerUtils.showErrorRes(this, 412, new Object[0]);
                        break;
                    }
                case 24:
                    ((RadioDialog) dialog).setItems(ResourceUtils.getStringArray(this, 36));
                    break;
                case 25:
                    ((RadioDialog) dialog).setItems(ResourceUtils.getStringArray(this, 81));
                    break;
                case 26:
                    ((RadioDialog) dialog).setItems(Clock.getLocations(getContentResolver(), getArg1Text()));
                    break;
                case 27:
                    ((RadioDialog) dialog).setItems(Clock.getTitles(getContentResolver(), getArg1Text()));
                    break;
                case 28:
                    ((RadioDialog) dialog).setItemsFromSet(Clock.getCalendars(getContentResolver(), -1, true, true).keySet());
                    break;
                case 29:
                    {
                        // Time-zone ids lose their "Etc/" prefix, and empty results are dropped.
                        // Example: "Etc/UTC" becomes "UTC".
                        List zones = new ArrayList<>();
                        String[] availableIDs = TimeZone.getAvailableIDs();
                        int length = availableIDs.length;
                        for (int i = 0; i < length; i++) {
                            String zone = availableIDs[i];
                            if (zone.startsWith("Etc/")) {
                                zone = zone.substring(4);
                            }
                            if (zone.length() > 0) {
                                zones.add(zone);
                            }
                        }
                        ((RadioDialog) dialog).setItems(zones);
                        break;
                    }
                case 30:
                    if (checkTtsEngines()) {
                        // Shows each engine's application label; an empty label becomes a
                        // bracketed placeholder.
                        String[] engines = new String[ttsActivities.size()];
                        for (int i = 0; i < engines.length; i++) {
                            engines[i] = getPackageManager()
                                    .getApplicationLabel(((ResolveInfo) ttsActivities.get(i)).activityInfo.applicationInfo)
                                    .toString();
                            if (TextUtils.isEmpty(engines[i])) {
                                engines[i] = "<" + ResourceUtils.getString(this, 31, new Object[0]).toLowerCase() + ">";
                            }
                        }
                        ((RadioDialog) dialog).setItems(engines);
                    }
                    break;
                case 31:
                    ((RadioDialog) dialog).setItems(TaskerAppWidgetConfigure.getWidgetNames(this));
                    break;
                case 32:
                    {
                        // An empty colour field opens the picker on "#FF000000".
                        String colour = TaskerUtils.getTrimmedText(argEdits[editingArgNo]);
                        ((ColourPickerDialog) dialog).setColour(colour.length() == 0 ? "#FF000000" : colour);
                        break;
                    }
                case 33:
                    ((RadioDialog) dialog).setItems(getZoomNames(false));
                    break;
                case 34:
                    ((RadioDialog) dialog).setItems(getZoomNames(true));
                    break;
                case 35:
                    {
                        int core = getSpinnerSelection(0);
                        RadioDialog listDialog = (RadioDialog) dialog;
                        String tag = "ActionEdit/" + core;
                        listDialog.setItems(CpuControl.getGovernors(core));
                        break;
                    }
                case 36:
                    ((RadioDialog) dialog).setItems(CpuControl.getFrequencies(getSpinnerSelection(0)));
                    break;
                case 37:
                    {
                        SelectionDialog confirmDialog = (SelectionDialog) dialog;
                        confirmDialog.setText(664, R.string.button_label_ok, R.string.button_label_no, -1,
                                ResourceUtils.getString(this, 1413, new Object[0]));
                        confirmDialog.showText();
                        break;
                    }
                case 38:
                    ((RadioDialog) dialog).setItems(labels);
                    break;
                case 39:
                    {
                        // Option names the scene list lacks are added at the top under their
                        // display names. handleListDialogDismiss maps them back.
                        List names = getSceneNames();
                        for (String special : ActionSpecs.getOptionNames(action.getCode(), editingArgNo)) {
                            if (special != null && !names.contains(special)) {
                                names.add(0, DialogFactory.getTypeDisplayName(this, special));
                            }
                        }
                        ((RadioDialog) dialog).setItems(names);
                        break;
                    }
                case 40:
                    ((RadioDialog) dialog).setItems(getElementNames(TaskerUtils.getTrimmedText(argEdits[0])));
                    break;
                case 41:
                    ((RadioDialog) dialog).setItems(CameraProxy.getPictureSizes(getCamera(), false));
                    break;
                default:
                    Logger.error("ActionEdit", "onPrepareDialog: bad dialog id: " + id);
                    break;
            }
            currentDialog = dialog;
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progressValue, boolean fromUser) {
        // Only user changes are handled, so calls made while setting a bar do nothing; the plus
        // and minus buttons pass true on purpose.
        int messageRes = 1036;
        if (fromUser) {
            bar.requestFocus();
            if (argSeekBars == null) {
                Logger.error("ActionEdit", "onProgressChanged: null seekers");
            } else if (argValueLabels == null) {
                Logger.error("ActionEdit", "onProgressChanged: null seekers");
            } else if (action == null) {
                Logger.error("ActionEdit", "onProgressChanged: null action");
            } else {
                for (int arg = 0; arg < action.getArgCount(); arg++) {
                    if (argSeekBars[arg] == null) {
                        Logger.error("ActionEdit", "onProgressChanged: null seeker index " + arg);
                    } else if (argValueLabels[arg] == null) {
                        Logger.error("ActionEdit", "onProgressChanged: null text view index " + arg);
                    } else if (bar.equals(argSeekBars[arg])) {
                        int code = action.getCode();
                        int progress = bar.getProgress();
                        int min;
                        // Zoom shows progress plus 1; other rows add their spec minimum when one
                        // exists.
                        if (isMapZoomArg(arg)) {
                            min = 1;
                        } else {
                            min = ActionSpecs.getOptionMin(code, arg);
                        }
                        if (min > Integer.MIN_VALUE) {
                            progress += min;
                        }
                        boolean secondArg = arg == 2;
                        String text;
                        // When a sub-option code's minimum plus the new progress is 600, the label
                        // shows resource 1101 instead of a number.
                        if (ActionSpecs.settingIndex(code) != -1 && min + progressValue == 600) {
                            text = ResourceUtils.getString(this, 1101, new Object[0]);
                        } else if (code == 47 && (arg == 3 || secondArg)) {
                            if (progress == 100) {
                                messageRes = 613;
                            } else if (progress == 0) {
                                messageRes = secondArg ? 1745 : 1119;
                            } else if (progress == 200) {
                                messageRes = secondArg ? 1036 : 495;
                            } else if (progress < 100) {
                                messageRes = secondArg ? 1745 : 374;
                            } else if (!secondArg) {
                                messageRes = 584;
                            }
                            text = ResourceUtils.getString(this, messageRes, new Object[0]);
                        } else {
                            text = Integer.toString(progress);
                        }
                        argValueLabels[arg].setText(text);
                        // Volume actions save the original volume once, then apply the preview
                        // with flag 4, AudioManager.FLAG_PLAY_SOUND. trackStreamVolume restores it
                        // later.
                        int stream = ActionSpecs.getStreamType(code);
                        if (stream != -1) {
                            AudioManager audioManager = (AudioManager) getSystemService("audio");
                            if (audioManager != null) {
                                trackStreamVolume(true, code);
                                TaskerUtils.sendVolumeUpdate(this, stream);
                                audioManager.setStreamVolume(stream, progress, 4);
                                return;
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back with no action chosen leaves the screen inactive. A showing picker refreshes
        // its settings.
        if (action == null) {
            setActive(false);
        }
        if (currentDialog != null && currentDialog.getClass() == ActionPickerDialog.class) {
            ((ActionPickerDialog) currentDialog).refreshSettings();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reactivates on later resumes once an action exists.
        if (!firstResume && action != null) {
            setActive(true);
        }
        firstResume = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (action != null) {
            // The current action goes into savedState as "aci", so recreation rebuilds it from the
            // bundle. The scene, origin and static voice state go into the outer bundle.
            savedState.putBundle("aci", action.createTab(0).toBundle());
        }
        savedState.putInt("actioncode", actionCode);
        if (sceneName != null) {
            bundle.putString("sc", sceneName);
            bundle.putStringArrayList("el", sceneElements);
        }
        bundle.putString("raf", origin.toString());
        bundle.putBundle("savedState", savedState);
        bundle.putStringArrayList("ttsv", ttsVoices);
        bundle.putInt("ttse", ttsVoiceIndex);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // Dragging a seekbar removes focus from the condition fields.
        if (lhsEdit.hasFocus()) {
            lhsEdit.clearFocus();
        }
        if (rhsEdit.hasFocus()) {
            rhsEdit.clearFocus();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {}

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {}

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // A direct run notes that the user left unless we launched something, so the next onPause
        // can end the run.
        if (origin != ExecMode.None && !launchingActivity) {
            leftForeground = true;
        }
        if (action != null) {
            setActive(true);
        }
    }
}
