package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the screens that edit an action-like item with argument rows (ActionEdit). It owns the
 * row widgets (name, value label, text edit, spinner, seek bar with +/-, check box, icon button,
 * pick, variable, variable-mode, action and flag buttons, warning marker), the common buttons
 * (name, done, cancel, help), the dialogs every such screen shares (app, variable, file, task,
 * profile and script pickers), the help menu and the active/inactive look.
 */
public abstract class HasArgsEdit extends Activity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, DialogInterface.OnDismissListener {

    private static final String TAG = "HasArgsEdit";

    /** Row part bits of createArgRows' mask. */
    static final int PART_NAME = 0x1;
    static final int PART_VALUE = 0x2;
    static final int PART_EDIT = 0x4;
    static final int PART_SPINNER = 0x8;
    static final int PART_SEEKBAR = 0x10;
    static final int PART_PLUS = 0x20;
    static final int PART_MINUS = 0x40;
    static final int PART_CHECKBOX = 0x80;
    static final int PART_ICON = 0x100;
    static final int PART_PICK = 0x200;
    static final int PART_VAR = 0x400;
    static final int PART_VAR_TOGGLE = 0x800;
    static final int PART_ACTION = 0x1000;
    static final int PART_WARNING = 0x4000;
    static final int PART_FLAG = 0x8000;

    /** Row layouts in screen order; a screen with n rows uses the first n. */
    private static final int[] ROW_IDS = {
        R.id.arg1_layout, R.id.arg2_layout, R.id.arg3_layout, R.id.arg4_layout, R.id.arg5_layout,
        R.id.arg6_layout, R.id.arg7_layout, R.id.arg8_layout, R.id.arg9_layout
    };

    /** Dialog ids made here; subclasses make the others. */
    static final int DIALOG_APP = 2;
    static final int DIALOG_VARIABLE = 4;
    static final int DIALOG_APP_CODE20 = 5;
    static final int DIALOG_USER_VARIABLE = 6;
    static final int DIALOG_FILE = 7;
    static final int DIALOG_DIR = 8;
    static final int DIALOG_PROFILE = 10;
    static final int DIALOG_TASK = 11;
    static final int DIALOG_JS_FUNCTION = 16;
    static final int DIALOG_JS_LIBRARY = 17;

    /** Titles of the list dialogs made here; ActionEdit tells the lists apart by them. */
    static final int TITLE_VARIABLES = 1019;
    static final int TITLE_USER_VARIABLES = 373;
    static final int TITLE_TASKS = 691;
    static final int TITLE_PROFILES = 1180;
    static final int TITLE_JS_FUNCTIONS = 1221;
    /** Title of the app picker: the app argument's name. */
    static final int TITLE_APP = 736;

    /** Hidden string array of the built-in variables' labels, by variable index. */
    private static final int VARIABLE_LABELS_ARRAY = 79;

    private static final int MENU_HELP = 1;

    EditText[] argEdits;
    SeekBar[] argSeekBars;
    CheckBox[] argCheckBoxes;
    Spinner[] argSpinners;
    TextView[] argNames;
    TextView[] argValueLabels;
    View[] argWarnings;
    ImageButton[] argVarButtons;
    View[] argIconLayouts;
    ImageButton[] argIconButtons;
    ImageButton[] argActionButtons;
    View[] argPlusButtons;
    View[] argMinusButtons;
    ImageButton[] argVarToggleButtons;
    ImageButton[] argPickButtons;
    ImageButton[] argFlagButtons;
    LinearLayout[] argLayouts;

    /**
     * The argument a pending dialog or started activity belongs to; -1 means the item itself.
     */
    int editingArgNo = -1;
    /**
     * True while this screen has started another activity, so leaving the screen is not taken as
     * the user going away.
     */
    boolean launchingActivity = false;
    Dialog currentDialog = null;
    /**
     * Set when the screen must close once the open dialog goes (the item picker with nothing
     * picked yet).
     */
    boolean finishOnDismiss = false;
    /** The per-argument visibility flag buttons are shown while the data portal is set up. */
    boolean showFlagButtons = false;

    Button nameButton;
    View doneButton;
    View cancelButton;
    View helpButton;

    Resources res;
    SharedPreferences prefs;
    /** Target file of a camera capture for an image argument (request 3). */
    File captureFile = null;
    /** Variable names offered first in the variable picker: the "dvn" extra of the caller. */
    List userVarScope = null;

    private View contentView = null;
    private int helpTitleIndex = 1;

    /**
     * The screen's data store; subclasses say which one.
     */
    public abstract TaskerData getData();

    /**
     * Sets the layout, which must hold the common buttons button_name, button_done, button_cancel
     * and button_help, and reads the shared settings and the caller's variable names.
     */
    void init(Bundle savedState, int layoutRes) {
        res = getResources();
        prefs = TaskerUtils.getMainPrefs(this);
        AddOnCheck.refresh(this);
        // item and argument names are shown, and the action picker orders the groups and their
        // actions by name; this screen may be the first one of a restored process
        ActionSpecs.loadNames(this);
        ActionSpecs.initGroups(this);
        showFlagButtons = PortalManager.initialized;
        ThemeUtils.applyThemeToActivity(this);
        setContentView(layoutRes);
        nameButton = (Button) findViewById(R.id.button_name);
        doneButton = findViewById(R.id.button_done);
        cancelButton = findViewById(R.id.button_cancel);
        helpButton = findViewById(R.id.button_help);
        nameButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        Bundle extras = savedState != null ? savedState.getBundle("savedState") : getIntent().getExtras();
        if (extras != null && extras.containsKey("dvn")) {
            userVarScope = extras.getStringArrayList("dvn");
        }
    }

    /**
     * The scroll view holding the rows; it is what setActive greys out.
     */
    void setScrollView(MyScrollView scrollView) {
        contentView = scrollView;
    }

    /**
     * Binds the first n row layouts. partMask holds the PART_ bits of the parts the rows show;
     * parts left out are removed from the rows and their array entries stay null. Seek bars,
     * spinners, pick, variable and icon buttons report to this screen; the subclass wires the
     * rest.
     */
    void createArgRows(int n, int partMask) {
        argEdits = new EditText[n];
        argSeekBars = new SeekBar[n];
        argCheckBoxes = new CheckBox[n];
        argSpinners = new Spinner[n];
        argNames = new TextView[n];
        argValueLabels = new TextView[n];
        argWarnings = new View[n];
        argVarButtons = new ImageButton[n];
        argIconLayouts = new View[n];
        argIconButtons = new ImageButton[n];
        argActionButtons = new ImageButton[n];
        argPlusButtons = new View[n];
        argMinusButtons = new View[n];
        argVarToggleButtons = new ImageButton[n];
        argPickButtons = new ImageButton[n];
        argFlagButtons = new ImageButton[n];
        argLayouts = new LinearLayout[n];
        for (int i = 0; i < n; i++) {
            LinearLayout row = (LinearLayout) findViewById(ROW_IDS[i]);
            argLayouts[i] = row;
            argNames[i] = (TextView) part(row, R.id.arg_name, PART_NAME, partMask);
            argValueLabels[i] = (TextView) part(row, R.id.arg_value, PART_VALUE, partMask);
            argEdits[i] = (EditText) part(row, R.id.arg_edit, PART_EDIT, partMask);
            argSpinners[i] = (Spinner) part(row, R.id.arg_spinner, PART_SPINNER, partMask);
            argSeekBars[i] = (SeekBar) part(row, R.id.arg_seekbar, PART_SEEKBAR, partMask);
            argPlusButtons[i] = part(row, R.id.arg_plus, PART_PLUS, partMask);
            argMinusButtons[i] = part(row, R.id.arg_minus, PART_MINUS, partMask);
            argCheckBoxes[i] = (CheckBox) part(row, R.id.arg_checkbox, PART_CHECKBOX, partMask);
            argIconLayouts[i] = part(row, R.id.arg_icon_layout, PART_ICON, partMask);
            argIconButtons[i] = argIconLayouts[i] == null ? null : (ImageButton) row.findViewById(R.id.arg_icon);
            argPickButtons[i] = (ImageButton) part(row, R.id.arg_pick, PART_PICK, partMask);
            argVarButtons[i] = (ImageButton) part(row, R.id.arg_var, PART_VAR, partMask);
            argVarToggleButtons[i] = (ImageButton) part(row, R.id.arg_var_toggle, PART_VAR_TOGGLE, partMask);
            argActionButtons[i] = (ImageButton) part(row, R.id.arg_action, PART_ACTION, partMask);
            argWarnings[i] = part(row, R.id.arg_warning, PART_WARNING, partMask);
            argFlagButtons[i] = (ImageButton) part(row, R.id.arg_flag, PART_FLAG, partMask);

            if (argSeekBars[i] != null) {
                argSeekBars[i].setOnSeekBarChangeListener(this);
            }
            if (argSpinners[i] != null && this instanceof AdapterView.OnItemSelectedListener) {
                argSpinners[i].setOnItemSelectedListener((AdapterView.OnItemSelectedListener) this);
            }
            if (argPickButtons[i] != null) {
                argPickButtons[i].setOnClickListener(this);
            }
            if (argVarButtons[i] != null) {
                argVarButtons[i].setOnClickListener(this);
            }
            if (argIconButtons[i] != null) {
                argIconButtons[i].setOnClickListener(this);
            }
            row.setVisibility(View.GONE);
        }
    }

    private static View part(ViewGroup row, int id, int bit, int mask) {
        View v = row.findViewById(id);
        if ((mask & bit) == 0) {
            ((ViewGroup) v.getParent()).removeView(v);
            return null;
        }
        return v;
    }

    /**
     * Position picked in the argument's spinner, -1 when it has none.
     */
    int getSpinnerSelection(int arg) {
        Spinner s = argSpinners[arg];
        return s == null || s.getAdapter() == null ? -1 : s.getSelectedItemPosition();
    }

    /**
     * Fills the argument's spinner and selects sel (kept in range). The adapter is replaced only
     * when the items change, so redrawing a row doesn't reset what the user picked elsewhere.
     */
    void setSpinner(int arg, String[] items, int sel) {
        Spinner s = argSpinners[arg];
        if (items == null) {
            items = new String[0];
        }
        boolean same = false;
        if (s.getAdapter() instanceof ArrayAdapter && s.getAdapter().getCount() == items.length) {
            same = true;
            for (int i = 0; i < items.length && same; i++) {
                same = String.valueOf(s.getAdapter().getItem(i)).equals(items[i]);
            }
        }
        if (!same) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                    new ArrayList<String>(Arrays.asList(items)));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            s.setAdapter(adapter);
        }
        if (sel >= 0 && sel < items.length) {
            s.setSelection(sel, false);
        }
    }

    /**
     * As setSpinner, with the items of a hidden string array.
     */
    void setSpinnerFromRes(int arg, int arrayRes, int sel) {
        setSpinner(arg, ResourceUtils.getStringArray(this, arrayRes), sel);
    }

    /**
     * The argument edit of the item that has focus, or null.
     */
    EditText getFocusedArgEdit(TaskAction action) {
        if (action != null && argEdits != null) {
            for (int i = 0; i < action.getArgCount() && i < argEdits.length; i++) {
                if (argEdits[i] != null && argEdits[i].hasFocus()) {
                    return argEdits[i];
                }
            }
        }
        return null;
    }

    /**
     * Restricted (simple) mode, in the child app: label, continue-on-error and variable toggles
     * are offered only where already used.
     */
    public boolean isRestricted() {
        return Kid.isKidApp(this);
    }

    /**
     * Path of a help page: "help/<prefix>/<name>.html".
     */
    String helpPath(String prefix, String name) {
        return "help/" + prefix + "/" + name + ".html";
    }

    /**
     * The flag button shows the argument's visibility (public or private).
     */
    void updateArgExtras(int arg, TaskAction action) {
        if (showFlagButtons && argFlagButtons[arg] != null) {
            if (arg < action.getArgCount()) {
                argFlagButtons[arg].setImageResource(PortalManager.getVisibilityIcon(action.getArgStatus(arg)));
                argFlagButtons[arg].setVisibility(argLayouts[arg].getVisibility());
            } else {
                argFlagButtons[arg].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Draws the image argument into its icon button. An empty image shows the default icon and a
     * value label instead; returns whether an image was drawn.
     */
    boolean showArgImage(Activity activity, TaskAction action, int arg) {
        ImageArgIcon image = action.getImageArg(arg);
        Drawable d = null;
        if (!image.isDefaultIcon()) {
            try {
                d = image.getDefaultDrawable(activity, true);
            } catch (Exception e) {
                Logger.warn(TAG, "showArgImage: " + e);
            }
        }
        if (d == null) {
            argIconButtons[arg].setImageResource(R.drawable.zzh_icon_icon);
            argValueLabels[arg].setText(image.isDefaultIcon() ? "" : image.getDisplayName());
            return false;
        }
        argIconButtons[arg].setImageDrawable(d);
        return true;
    }

    /**
     * Shows an image preview (from ImageArgIcon.createViewer) in a dialog that a tap closes.
     */
    void displayImage(View viewer) {
        if (viewer == null) {
            TaskerUtils.showErrorRes(this, 1449, new Object[0]);
            return;
        }
        final Dialog d = new Dialog(this);
        d.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        d.setContentView(viewer);
        viewer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * Draws a preview of the scene in the argument's icon button: the scene's shape, with an
     * outline for each element.
     */
    void setSceneIcon(TaskerData data, int arg, DisplayConfig scene, String cacheTag) {
        int max = TaskerUtils.scaleToDensity(48);
        int w = Math.max(1, scene.getWidth());
        int h = Math.max(1, scene.getHeight());
        float scale = (float) max / Math.max(w, h);
        int bw = Math.max(1, Math.round(w * scale));
        int bh = Math.max(1, Math.round(h * scale));
        Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int background = Color.DKGRAY;
        String bg = scene.getBackground();
        if (bg != null && Colors.isValid(bg)) {
            try {
                background = Color.parseColor(bg);
            } catch (IllegalArgumentException e) {
                // a variable or an odd form keeps the grey
            }
        }
        canvas.drawColor(background);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        for (int i = 0; i < scene.getElementCount(); i++) {
            Rect r = scene.getElement(i).getCurrentBounds();
            canvas.drawRect(r.left * scale, r.top * scale, r.right * scale, r.bottom * scale, paint);
        }
        ImageCache.store(cacheTag, "scene", scene.getName() + "/" + arg, bitmap);
        argIconButtons[arg].setImageBitmap(bitmap);
    }

    /**
     * Opens the file picker for the argument.
     */
    void pickFile(int arg) {
        if (TaskerUtils.getExternalStorageDir() == null) {
            TaskerUtils.showErrorRes(this, 975, new Object[0]);
            return;
        }
        editingArgNo = arg;
        showDialog(DIALOG_FILE);
    }

    /**
     * Opens the list of named profiles for the argument; with none a warning shows instead.
     */
    void pickProfile(int arg) {
        if (getProfileNames().isEmpty()) {
            TaskerUtils.showWarningRes(this, 1242, new Object[0]);
            return;
        }
        editingArgNo = arg;
        showDialog(DIALOG_PROFILE);
    }

    /**
     * Opens the list of task names (title 691) for editingArgNo.
     */
    void showTaskSelect(TaskerData data) {
        if (data.getNames().isEmpty()) {
            TaskerUtils.showWarningRes(this, 1242, new Object[0]);
            return;
        }
        showDialog(DIALOG_TASK);
    }

    private List getProfileNames() {
        List names = new ArrayList();
        for (TaskerProfile p : getData().buildProfiles(getResources(), ProfileSortMode.Alpha, -1)) {
            String name = p.getName2();
            if (name != null && name.length() > 0 && !names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Enables the screen, or greys it out while there is no item to edit (the picker is open).
     */
    void setActive(boolean active) {
        if (contentView != null) {
            contentView.setAlpha(active ? 1.0f : 0.4f);
            setEnabledAll(contentView, active);
        }
        if (doneButton != null) {
            doneButton.setEnabled(active);
        }
        if (helpButton != null) {
            helpButton.setEnabled(active);
        }
    }

    private static void setEnabledAll(View v, boolean enabled) {
        v.setEnabled(enabled);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                setEnabledAll(g.getChildAt(i), enabled);
            }
        }
    }

    /**
     * A long press on the help button opens the help menu; titleIndex is how many leading parts
     * of a help page's path its window title leaves out.
     */
    void setupHelp(final Activity activity, int titleIndex) {
        helpTitleIndex = titleIndex;
        helpButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                activity.openOptionsMenu();
                return true;
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_APP:
            case DIALOG_APP_CODE20:
                return new AppSelectDialog(this);
            case DIALOG_VARIABLE:
                return new RadioDialog(this, TITLE_VARIABLES);
            case DIALOG_USER_VARIABLE:
                return new RadioDialog(this, TITLE_USER_VARIABLES);
            case DIALOG_FILE:
            case DIALOG_DIR:
            case DIALOG_JS_LIBRARY:
                return new FileSelectDialog(this);
            case DIALOG_PROFILE:
                return new RadioDialog(this, TITLE_PROFILES);
            case DIALOG_TASK:
                return new RadioDialog(this, TITLE_TASKS);
            case DIALOG_JS_FUNCTION:
                return new RadioDialog(this, TITLE_JS_FUNCTIONS);
            default:
                return null;
        }
    }

    /**
     * Makes this screen the dismiss listener of a dialog it created. Cancelling the item picker
     * sets finishOnDismiss: with no item yet the screen then closes, otherwise it just becomes
     * active again and the item stays as it was.
     */
    void registerDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.setOnDismissListener(this);
            if (dialog instanceof ActionPickerDialog) {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        finishOnDismiss = true;
                    }
                });
            }
        }
    }

    /**
     * Fills the dialogs made here before each showing; false for the subclass's own ids.
     */
    boolean prepareDialog(int id, Dialog dialog) {
        boolean handled = true;
        switch (id) {
            case DIALOG_APP:
            case DIALOG_APP_CODE20:
                ((AppSelectDialog) dialog).load();
                break;
            case DIALOG_VARIABLE: {
                List fixed = userVarScope == null ? new ArrayList() : new ArrayList(userVarScope);
                ((RadioDialog) dialog).setItemsWithFixed(fixed, ResourceUtils.getStringArray(this, VARIABLE_LABELS_ARRAY));
                break;
            }
            case DIALOG_USER_VARIABLE:
                ((RadioDialog) dialog).setItems(VariableUtil.mergeUserVariableNames(this, userVarScope));
                break;
            case DIALOG_FILE:
            case DIALOG_JS_LIBRARY:
                ((FileSelectDialog) dialog).open(0, true, prefs.getBoolean("sHapt", true), true, null, null);
                break;
            case DIALOG_PROFILE:
                ((RadioDialog) dialog).setItems(getProfileNames());
                break;
            case DIALOG_TASK:
                ((RadioDialog) dialog).setItems(getData().getNames());
                break;
            case DIALOG_JS_FUNCTION:
                ((RadioDialog) dialog).setItems(JavaScriptInterface.getBuiltinFunctionNames());
                break;
            default:
                handled = false;
                break;
        }
        if (handled) {
            currentDialog = dialog;
        }
        return handled;
    }

    /**
     * Handles the dismissal of the profile and script-function lists made here: a profile name
     * fills the argument's edit; a function is inserted at the cursor (or replaces the text when
     * replace is true). Returns false for every other dialog, which the subclass handles.
     */
    boolean handleDismiss(DialogInterface dialog, TaskAction action, boolean replace) {
        if (dialog.getClass() != RadioDialog.class) {
            return false;
        }
        RadioDialog list = (RadioDialog) dialog;
        int title = list.getTitleRes();
        if (title != TITLE_PROFILES && title != TITLE_JS_FUNCTIONS) {
            return false;
        }
        currentDialog = null;
        String selected = list.getSelectedItem();
        if (selected != null && editingArgNo >= 0 && argEdits[editingArgNo] != null) {
            EditText edit = argEdits[editingArgNo];
            String text = title == TITLE_JS_FUNCTIONS ? selected + "()" : selected;
            if (replace || title == TITLE_PROFILES) {
                TaskerUtils.replaceText(edit, text);
            } else {
                TaskerUtils.replaceSelection(edit, text);
            }
            if (action != null && title == TITLE_PROFILES) {
                action.setArgString(editingArgNo, selected);
            }
        }
        return true;
    }

    /**
     * Puts the file picker's result into the editing argument: a directory for "d" args, a file
     * for "f" and "jsl" args, either for others; "jsl" (script libraries) adds the file on its own
     * line. withPath keeps the full
     * path; without it the path is made relative to external storage.
     */
    void handleFileDismiss(DialogInterface dialog, String argType, boolean withPath) {
        currentDialog = null;
        FileSelectDialog fs = (FileSelectDialog) dialog;
        String path = fs.getSelection(true);
        if (path == null || editingArgNo < 0 || argEdits[editingArgNo] == null) {
            return;
        }
        boolean wantsDir = argType.equals("d");
        boolean wantsFile = argType.equals("f") || argType.equals("jsl");
        if (wantsDir && !fs.isDirectory() || wantsFile && fs.isDirectory()) {
            TaskerUtils.showErrorRes(this, wantsDir ? 247 : 968, new Object[0]);
            return;
        }
        String value = withPath ? path : TaskerUtils.stripStoragePrefix(path);
        EditText edit = argEdits[editingArgNo];
        if (argType.equals("jsl")) {
            String current = TaskerUtils.getTrimmedText(edit);
            TaskerUtils.replaceText(edit, current.length() == 0 ? value : current + "\n" + value);
        } else {
            TaskerUtils.replaceText(edit, value);
        }
    }

    /**
     * The help item, labelled with labelRes; showAsAction holds MenuItem.SHOW_AS_ACTION_ flags.
     */
    boolean createMenu(Menu menu, int labelRes, int showAsAction) {
        MenuItem item = menu.add(0, MENU_HELP, 0, ResourceUtils.getString(this, labelRes, new Object[0]));
        item.setIcon(R.drawable.icon_help);
        item.setShowAsAction(showAsAction);
        return true;
    }

    /**
     * The help item opens the screen's help page, or the index page when the screen has none.
     */
    boolean handleMenuItem(MenuItem item, String indexPage, String page) {
        if (item.getItemId() != MENU_HELP) {
            return false;
        }
        launchingActivity = true;
        HTMLView.showHelp(this, page == null ? indexPage : "help/" + page, -1, helpTitleIndex);
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {}

    @Override
    public void onStartTrackingTouch(SeekBar bar) {}

    @Override
    public void onStopTrackingTouch(SeekBar bar) {}
}
