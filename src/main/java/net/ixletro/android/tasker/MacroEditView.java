/*
 * A LinearLayout that edits the ordered action list of one task inside a host Activity. It
 * inflates its layout, wires the list click and touch listeners and a drag helper, and exposes
 * dialog, menu, touch and activity-result methods that the host forwards to it. The host must call
 * setup before any task or dialog work, because setup supplies the Activity, Handler and edit data
 * that later methods use. Tasks come in through setTask or the task-select and new-task dialogs,
 * and reloadTask rebuilds the view around them. Edits leave through editAction and return in
 * handleActivityResult. saveTask merges currentTask back into the data. Dialog outcomes arrive in
 * onCancel and onDismiss, which share the cancelled flag and may send message 0 or 1 to the parent
 * Handler.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MacroEditView extends LinearLayout implements DialogInterface.OnCancelListener,
		DialogInterface.OnDismissListener, View.OnClickListener {

	public static void prepare() {
	}

	/**
	 * Returns true for exactly the two request codes this view passes to startActivityForResult:
	 * the action editor and the icon picker. The host can use it to route those results to
	 * handleActivityResult.
	 */
	public static boolean isEditRequest(int requestCode) {
		switch(requestCode) {
		case 236975:
		case 2367966:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Called with false before the task-select or new-task dialog is shown, and with true whenever
	 * a task is reloaded.
	 */
	private void setWindowOption(boolean setting) {
		TaskerUtils.setWindowSize(parentActivity.getWindow(), setting);
	}

	/**
	 * These ids are passed to Activity.showDialog, and the host hands them back through
	 * createDialog and prepareDialog. isDialogId lets the host tell them apart from its own dialog
	 * ids.
	 */
	static final int DIALOG_MACRO_EDIT = 96;
	static final int DIALOG_ACTION_ITEM = 95;
	static final int DIALOG_TASK_PROPERTIES = 94;
	static final int DIALOG_TASK_SELECT = 93;
	static final int DIALOG_TASK_NEW = 99;

	public static boolean isDialogId(int dialogId) {
		switch (dialogId) {
		case DIALOG_MACRO_EDIT:
		case DIALOG_ACTION_ITEM:
		case DIALOG_TASK_PROPERTIES:
		case DIALOG_TASK_SELECT:
		case DIALOG_TASK_NEW:
			return true;
		default:
			return false;
		}

	}

	/**
	 * Sentinel for "no position", used for drop positions, reported task ids and the preselected
	 * radio choice.
	 */
	private static final int NOSEL = -1;

	// called from the action list listeners
	static int clearSelectedIndex(MacroEditView view, int index) {
		view.selectedIndex = 0;
		return 0;
	}

	// handles a click or long click on an action, depending on user settings
	static void onActionClicked(MacroEditView view, int index, boolean longClick) {
		// The index is recorded first because the action menu dialog and its handlers in onDismiss
		// read selectedIndex, not an argument. The click mode from Settings chooses what happens:
		// 1 removes the row, 2 opens the editor, and 3 opens the action menu. Any other mode does
		// nothing.
		view.selectedIndex = index;
		switch (Settings.getActionClickMode(view.prefs, longClick)) {
		case 1:
			view.removeAction(view.selectedIndex);
			break;
		case 2:
			view.editAction(view.selectedIndex);
			break;
		case 3:
			view.parentActivity.showDialog(DIALOG_ACTION_ITEM);
			break;
		default:
			break;
		}
	}

	static void hapticFeedback(MacroEditView view) {
		// Feedback runs only when the "sHapt" preference is true, and an unset preference counts
		// as true.
		if (view.prefs.getBoolean("sHapt", true))
			view.actionList.performHapticFeedback(0, 2);
	}

	/**
	 * The removal runs through refreshActions, which may mark the data dirty and also notifies the
	 * adapter.
	 */
	final void removeAction(int pos) {
		currentTask.removeAction(pos);
		refreshActions();
		updateEmptyState();
	}

	/**
	 * prepareDialog reads "lTsk" back to preselect the matching entry in the task-select list.
	 * commit writes the value synchronously.
	 */
	private void saveLastTask(int setTaskId) {
		prefs.edit().putInt("lTsk", setTaskId).commit();
	}

	private void refreshActions() {
		// The data is marked dirty only when isPersistedTask() is false; otherwise only the list
		// is redrawn.
		if(!isPersistedTask()) taskDatabase.markDirty();
		actionAdapter.notifyDataSetChanged();
		updateEmptyState();
	}

	/**
	 * Call this after currentTask has been replaced. It builds a new TaskActionAdapter over the
	 * new task, so no earlier adapter stays attached to the list. currentTask must be non-null,
	 * because every step dereferences it.
	 */
	private void reloadTask() {
		updateIcon();
		updateEmptyState();
		actionAdapter = new TaskActionAdapter(context, dragHelper, currentTask);
		updateListHeight();
		currentTask.checkAvailability(context.getPackageManager(), taskDatabase);
		actionList.setAdapter(actionAdapter);
		dragHelper.setupList(context, actionList);
		updateTitle();
		setWindowOption(true);
		if(!isPersistedTask())
			saveLastTask(currentTask.getId());
		// showProperties already combines the caller's request with the user's hide setting (see
		// setup).
		taskPropertiesButton.setVisibility(showProperties ? View.VISIBLE : View.GONE);
	}

	private void updateTitle() {
		if(titleView != null) {
			final Context c = context;
			final Task task = currentTask;

			// The title is built as the text for titleStringId, then " / ", then the task name, or
			// string 1063 when the task has no name. For example, a task named "Morning" gives
			// "<title text> / Morning".
			titleView.setText(ResourceUtils.getString(c, titleStringId) +
					" / " +
					(task.hasName() ? task.getName() : ResourceUtils.getString(c, 1063)));
		}
	}

	/**
	 * The default icon is applied only when setDefaultIconResource has set something other than
	 * -1.
	 */
	private Task newTask() {
		// new task
		final Task newTask = TaskerData.newTask();

		// set default icon?
		if(defaultIcon != -1)
			newTask.getIcon().setIconResId(defaultIcon);

		return newTask;
	}

	private void updateIcon() {
		if(hasIcon) {
			// Any failure while building the drawable is swallowed. The view then keeps its
			// previous image but is still made visible.
			try {
				iconView.setImageDrawable(currentTask.getIcon().getDefaultDrawable(context, true));
			} catch (Exception e) {
				// just use blank
			}
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}
	}

	private void updateEmptyState() {
		// The hint is shown and the list hidden when there are no actions, and the reverse
		// otherwise. getActionCount gives 0 for a null task, so a null task shows the hint.
		final boolean hasActions = getActionCount() > 0;

		TaskerUtils.setVisibleFlag(listHint, !hasActions);
		TaskerUtils.setVisibleFlag(actionList, hasActions);
	}

	/**
	 * The minimum frame height is 52dp of header plus 30dp of padding plus 70dp per row, counting
	 * at least 3 rows. If scaleToDensity returns its argument unchanged, 5 actions give 82 + 5*70
	 * = 432, and 1 action is counted as 3 rows, giving 82 + 210 = 292.
	 */
	private void updateListHeight() {
		// icon padding and height
		final int headerHeight = TaskerUtils.scaleToDensity(52);

		// padding
		final int listVerticalPadding = TaskerUtils.scaleToDensity(30);

		final int rowHeight = TaskerUtils.scaleToDensity(70);

		final int minHeight = headerHeight + listVerticalPadding;
		final int minRows = 3;

		final int rows = currentTask.getNumActions();

		final int rowsActual = rows < minRows ? minRows : rows;

		final int height = minHeight + (rowsActual * rowHeight);

		listFrame.setMinimumHeight(height);
	}

	/**
	 * When true, a task that has been chosen or unlocked is reported to parentHandler with message
	 * 1 instead of being loaded here through reloadTask.
	 */
	private boolean returnToHandler;
	/**
	 * Receives 0 when task selection or unlocking is cancelled, and 1 when a task is ready.
	 */
	private Handler parentHandler;
	/**
	 * Passed to the new-task dialog each time it is prepared.
	 */
	private boolean uiLocked;

	/** don't set title icon or task icon */
	private boolean hasIcon;
	private boolean showProperties;

	Activity parentActivity;

	/**
	 * Set by onCancel and cleared by the following onDismiss, which then skips its normal result
	 * handling. Android calls the cancel listener before the dismiss listener, which is what makes
	 * this ordering work.
	 */
	private boolean cancelled = false;

	/**
	 * Row last clicked. It is read when the action menu is prepared and by each action menu
	 * handler.
	 */
	int selectedIndex;

	private Context context;
	private int titleStringId = -1;

	ListDragHelper dragHelper;

	/** action item clipboard */
	private static TaskAction clipboardAction = null;

	SharedPreferences	prefs;
	private TaskerData taskDatabase;
	private Task currentTask;

	private int defaultIcon = -1;

	/**
	 * Set from the new-task dialog only when a named task is created; exposed through isFlagSet.
	 */
	private boolean flagSet = false;

	private TextView titleView = null;

	private ImageView iconView;

	private FrameLayout listFrame;

	private TextView listHint;

	private ImageButton taskPropertiesButton;

	private ImageButton addActionButton;

	/**
	 * Passed to VariableUtil with every action edit request.
	 */
	private List relevantVariableNames = null;

	/**
	 * When editingScene is non-null, the scene name and element list are added to every action
	 * edit intent.
	 */
	private String editingScene = null;
	private ArrayList editingSceneElements = null;

	/**
	 * Set by editAction and cleared by handleActivityResult. While it is true, onClick ignores the
	 * icon, properties and add buttons.
	 */
	public boolean activityPending = false;

	// Adapters
	private TaskActionAdapter actionAdapter;

	// Views
	ListView actionList;

	/**
	 * Only inflates the layout and wires the views. parentActivity and taskDatabase stay null
	 * until setup runs.
	 */
	public MacroEditView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);

		context = ctx;

		dragHelper = new ListDragHelper();

		// Mode 0 is Context.MODE_PRIVATE.
		prefs = context.getSharedPreferences(Constants.PREFS_NAME, 0);

		// inflate it
		final LayoutInflater inflater = LayoutInflater.from(ctx);
		// attachToRoot is true, so the inflated children belong to this layout, and findViewById
		// on this view or on macroView finds the same views.
		final View macroView = inflater.inflate(R.layout.macroeditview, this, true);

		iconView = (ImageView) findViewById(R.id.icon_macro_icon);
		iconView.setOnClickListener(this);

		listFrame = (FrameLayout) findViewById(R.id.list_frame);
		listHint = (TextView) macroView.findViewById(R.id.list_hint);

		taskPropertiesButton = (ImageButton) findViewById(R.id.icon_task_properties);
		taskPropertiesButton.setOnClickListener(this);

		addActionButton = (ImageButton) macroView.findViewById(R.id.button_add_action);
		addActionButton.setOnClickListener(this);

		actionList = (ListView) macroView.findViewById(R.id.action_list);
		actionList.setOnItemLongClickListener(new ActionLongClickListener(this));
		actionList.setOnItemClickListener(new ActionItemClickListener(this));
		actionList.setOnTouchListener(new ActionTouchListener(this));

		listHint.setText(ResourceUtils.getString(context, 1044));
		listHint.setOnLongClickListener(new HintLongClickListener(this));

		dragHelper.setup(
				(ViewGroup) findViewById(R.id.bottom_row_buttons_view),
				(ViewGroup) findViewById(R.id.bottom_row_drag),
				findViewById(R.id.scroll_up_indicator),
				findViewById(R.id.scroll_down_indicator),
				null);
	}

	public final void setup(Activity activity, Handler handler, TextView title,
			int titleStringId, boolean returnToHandler, boolean uiLocked,
			boolean hasIcon, boolean showProperties) {
		parentHandler = handler;
		parentActivity = activity;
		titleView = title;
		this.titleStringId = titleStringId;
		this.returnToHandler = returnToHandler; // call back on task select
		this.uiLocked = uiLocked;
		// The properties button appears only when the caller asks for it and the user setting does
		// not hide it.
		this.showProperties = showProperties && !Settings.hideTaskProperties(prefs);
		this.hasIcon = hasIcon;

		taskDatabase = TaskerData.getEditData(activity);
	}

	/**
	 * Item ids 53 to 57 must match the cases in handleMenuItem.
	 */
	public final void populateMenu(Menu menu) {
		TaskerUtils.addHelpAndSortMenuItems(context, menu, 54, 53);
		menu.add(0, 57, 0, ResourceUtils.getString(parentActivity, 973)).setIcon(android.R.drawable.ic_input_get);
		menu.add(0, 55, 0, ResourceUtils.getString(parentActivity, 1108)).setIcon(android.R.drawable.ic_input_get);
		menu.add(0, 56, 0, ResourceUtils.getString(parentActivity, 1656)).setIcon(android.R.drawable.ic_menu_gallery);
	}

	/**
	 * Replaces every action of currentTask with one action of code 20 that holds the package,
	 * class and label of car, and gives the task the matching icon. If a task already uses car's
	 * label as its name, an error is shown and the task is left unchanged.
	 */
	public final void addTaskItem(AppContext car) {
		final String newTaskName = car.getLabel();

		// sneaky check: name already exists
		if (taskDatabase.hasName(newTaskName))
			TaskerUtils.showErrorRes(parentActivity, 1618);
		else {
			currentTask.clearActions();

			final TaskAction taskAction = new TaskAction(20);
			taskAction.setArgStrings(0, car.getPackageName(), car.getClassName(), car.getLabel());

			currentTask.addAction(taskAction);
			currentTask.getIcon().setPackageAndClass(car.getPackageName(), car.getClassName());
			updateIcon();
			actionAdapter.notifyDataSetInvalidated();

			// The name is set directly when isPersistedTask() is true. Otherwise it goes through
			// taskDatabase.setTaskName; a positive count returned there is shown in a toast, and
			// the data is marked dirty.
			if(isPersistedTask())
				currentTask.setName(newTaskName);
			else {
				final int numExisting = taskDatabase.setTaskName(currentTask, newTaskName, -1);
				if (numExisting > 0)
					TaskerUtils.showShortToastRes(parentActivity, 705, numExisting);

				taskDatabase.markDirty();
			}

			updateTitle();
			updateEmptyState();
		}
	}

	/**
	 * Returns false for ids it does not own, so the host can handle them. Items 57, 55 and 56
	 * toggle display preferences and then invalidate the adapter so the rows redraw with the new
	 * setting.
	 */
	public final boolean handleMenuItem(MenuItem mi, String helpPage) {
		boolean ret = true;

		switch (mi.getItemId()) {
		case 54:
			HTMLView.showHelp(parentActivity, helpPage, -1, 2 /* title index */);
			break;
		case 57:
			Settings.toggleBoolean(context, "taskEditActionLabels", true);
			actionAdapter.notifyDataSetInvalidated();
			break;
		case 55:
			Settings.toggleBoolean(context, "taskEditArgLabels", true);
			actionAdapter.notifyDataSetInvalidated();
			break;
		case 56:
			Settings.toggleBoolean(context, "taskEditTypeIcon", true);
			actionAdapter.notifyDataSetInvalidated();
			break;
		case 53:
			HTMLView.showPage(parentActivity, "index.html");
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}

	public final boolean handleTouch(MotionEvent me) {
		boolean ret = true;

		final int x = (int) me.getX();
		final int y = (int) me.getY();

		// On ACTION_UP during a drag, releasing over the drag-end row deletes the dragged action,
		// and any other release moves it when the drop position is valid. Either way, endDrag then
		// ends the drag. All other events go to dragHelper, and its result is returned.
		if (me.getAction() == MotionEvent.ACTION_UP && dragHelper.isDragging()) {
			// drag event (released on valid drag row)
			if (ListDragHelper.isOnDragEndRow(actionList, (float) y))
				removeAction((int) actionAdapter.getItemId(dragHelper.getDragPosition()));
			else {
				// new action list position?
				final int newPosition = dragHelper.getDropPosition(actionList, x, y);
				// A valid move marks the data dirty only when isPersistedTask() is false.
				if (newPosition != NOSEL) {
					actionAdapter.moveAction(dragHelper.getDragPosition(), newPosition);
					if(!isPersistedTask())
						taskDatabase.markDirty();
				}
			}
			dragHelper.endDrag(context, actionList);
		} else
			ret = dragHelper.handleTouch(context, actionList, me, ListDragHelper.isOnDragEndRow(actionList, (float) y));

		return ret;
	}

	/**
	 * Returns true only for a non-null task that is valid and whose references check passes. A
	 * null task shows an error and returns false.
	 */
	public final boolean canEditTask(boolean quiet) {
		boolean ok = false;

		final Task currentTask= this.currentTask;

		// safety check: if currentTask not set, prompt as if cancelled
		if (currentTask == null)
			TaskerUtils.showErrorRes(parentActivity, 1285);
		else {
			// The empty-task check applies only when quiet is false and isPersistedTask() is
			// false.
			if (!isPersistedTask() && !quiet)
				if (currentTask.getNumActions() == 0) {
					TaskerUtils.showErrorRes(parentActivity, 894);
					return false;
				}

			if (!currentTask.isValid())
				TaskerUtils.showErrorRes(parentActivity, 313);
			else if (!currentTask.checkReferences(false))
				TaskerUtils.showErrorRes(parentActivity, 522);
			else
				ok = true;
		}

		return ok;
	}

	public final void requestNewTask() {
		Logger.info("MacroEditView", "request new");

		setWindowOption(false);
		parentActivity.showDialog(DIALOG_TASK_NEW);
	}

	/**
	 * Both listeners are registered, so every outcome reaches onCancel and onDismiss. An unknown
	 * id is logged and null is returned. The two RadioDialogs are told apart later by the title
	 * resource given here: 972 for task select and 1335 for the action menu.
	 */
	protected final Dialog createDialog(int dialogId) {
		Dialog requestedDialog = null;

		switch (dialogId) {
		case DIALOG_TASK_NEW: {
			requestedDialog = new NewTaskDialog(context);
			break;
		}
		case DIALOG_TASK_SELECT: {
			requestedDialog = new RadioDialog(context, 972);
			break;
		}
		case DIALOG_TASK_PROPERTIES: {
			requestedDialog = new TaskPropertiesDialog(parentActivity);
			break;
		}
		case DIALOG_ACTION_ITEM: {
			requestedDialog = new RadioDialog(context, 1335);
			break;
		}
		case DIALOG_MACRO_EDIT: {
			requestedDialog = new LockDialog(context);
			break;
		}
		default:
			Logger.error("MacroEditView", "onCreateDialog: bad dialog id");
		}

		if(requestedDialog != null) {
			requestedDialog.setOnDismissListener(this);
			requestedDialog.setOnCancelListener(this);
		}

		return requestedDialog;
	}

	public final boolean isPersistedTask() {
		// Returns false for a null task; otherwise returns the result of TaskerData.isTemporaryId
		// for the task's id.
		return currentTask != null ? TaskerData.isTemporaryId(currentTask.getId()) : false;
	}

	public final void editAction(int index) {
		// Index meanings: 0 or more edits that action; -9999 appends; any other negative value
		// inserts before position (-index - 1), decoded in handleActivityResult. Action code 129
		// selects ActionEditNoResize instead of ActionEdit.
		final boolean returnCondition = index >= 0 ?
				currentTask.getAction(index).getCode() == 129 :
					false;

		final Intent intent = new Intent(context, returnCondition ? ActionEditNoResize.class : ActionEdit.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("raf", ExecMode.None.toString());
		intent.putExtra("actioncode", index);
		intent.putStringArrayListExtra("lbl", currentTask.getLabels());
		intent.putExtra("noa", currentTask.getNumActions());
		if (editingScene != null) {
			intent.putExtra("sc", editingScene);
			intent.putStringArrayListExtra("el", editingSceneElements);
		}

		VariableUtil.putAvailableNames(parentActivity, taskDatabase, currentTask, intent, relevantVariableNames);

		if(index >= 0) {
			final TaskAction taskAction = currentTask.getAction(index);
			// An existing action with code 1000 or above that is not available is handed to
			// DialogHelper instead. No editor opens, and activityPending stays unchanged.
			if (taskAction.getCode() >= 1000 && !ActionAvailability.isAvailable(ActionCategory.Action, taskAction.getCode())) {
				DialogHelper.handleEvent(parentActivity, taskAction);
				return;
			}
			// The action being edited travels as a bundle under "aci".
			intent.putExtra("aci", taskAction.createTab(0).toBundle());
		}

		// Request code 236975 brings the result back through handleActivityResult.
		parentActivity.startActivityForResult(intent, 236975);
		activityPending = true;
	}

	public final boolean isFlagSet() {
		return flagSet;
	}

	public final int getActionCount() {
		return currentTask != null ? currentTask.getNumActions() : 0 ;
	}


	/**
	 * Passing NOSEL as taskIdIfNew skips the id reassignment. When isPersistedTask() is false, the
	 * task is merged and remembered whatever its action count.
	 */
	public final void saveTask(int taskIdIfNew) {
		if (isPersistedTask()) {
			if (currentTask.getNumActions() > 0) { // not empty
				Logger.info("MacroEditView", "merge macro: " + currentTask.getDescription());
				taskDatabase.mergeTask(currentTask);
				// name change
				if (taskIdIfNew != NOSEL && currentTask.hasName())
					taskDatabase.reassignId(currentTask.getId(), taskIdIfNew);
				saveLastTask(currentTask.getId());
				Logger.info("MacroEditView", "macro merged");
			} else { // empty
				if(!TaskerData.isTemporaryId(currentTask.getId())) {
					Logger.info("MacroEditView", "delete macro: " + currentTask.getDescription());
					taskDatabase.deleteTask(currentTask.getId());
				}
			}
		} else {
			taskDatabase.mergeTask(currentTask);
			saveLastTask(currentTask.getId());
		}
	}

	public final Task getCurrentTask() {
		return currentTask;
	}

	/**
	 * A null task or a task without actions reports NOSEL. For example, a task with id 12 and no
	 * actions returns -1.
	 */
	public final int getCurrentTaskId() {
		return currentTask != null ?
				(currentTask.getNumActions() != 0 ? currentTask.getId() : NOSEL) :
					NOSEL;
	}

	public final void refreshAdapter() {
		if (actionAdapter != null)
			actionAdapter.notifyDataSetInvalidated();
	}

	public final void flashIcon() {
		TaskerUtils.postDelayedTask(iconView, 1000L);
	}

	protected final void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared for every result, including cancelled ones, so the buttons respond again.
		activityPending = false;

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 236975: {
				final Bundle actionBundle = data.getBundleExtra("actisss");
				final Task task = currentTask;

				if (task == null) {
					Logger.error("MacroEditView", "oar: null task selected");
					setWindowOption(true);
					break;
				}
				if (actionBundle == null) {
					Logger.error("MacroEditView", "oar: null action bundle");
					break;
				}

				// Index decoding: 0 or more replaces that action; -9999 appends and is also used
				// when a replacement index is rejected; other negative values insert. For example,
				// the insert menu on row 2 calls editAction(-3), and -3 inserts at 0 - (-3 + 1) =
				// 2.
				int actionIndex = data.getIntExtra("actionindex", -1);
				final TaskAction newAction = new TaskAction(new ActionDataReader(actionBundle));

				// replacing an existing action: keep its label and enabled state
				if (actionIndex >= 0) {
					// The replacement keeps the old action's label and enabled state.
					final TaskAction oldAction = task.getAction(actionIndex);
					if (oldAction != null) {
						newAction.setLabel(oldAction.getLabel());
						newAction.setEnabled(oldAction.isEnabled());
					}
					if (!task.setAction(actionIndex, newAction)) {
						Logger.error("MacroEditView", "bad action index, " + actionIndex);
						actionIndex = -9999;
					}
				}

				// -9999 appends, other negative values insert before position (-index - 1)
				if (actionIndex == -9999)
					task.addAction(newAction);
				else if (actionIndex < 0)
					task.addAction(newAction, 0 - (actionIndex + 1));

				refreshActions();
				newAction.resolve(context.getPackageManager(), taskDatabase);
				updateListHeight();

				// Only an appended action scrolls the list to its last row.
				if (actionIndex == -9999)
					actionList.setSelection(actionList.getCount() - 1);

				// For code 810, a tip is shown when the system brightness mode is not 0, which is
				// manual mode; a missing setting shows nothing. Code 455 always shows its tip.
				if (newAction.getCode() == 810) {
					final ContentResolver resolver = parentActivity.getContentResolver();
					if (resolver != null) {
						try {
							if (android.provider.Settings.System.getInt(resolver, "screen_brightness_mode") != 0)
								UsageTipHelper.tipWithNotification(parentActivity, 1, 1468, 1);
						} catch (android.provider.Settings.SettingNotFoundException e) {
						}
					}
				} else if (newAction.getCode() == 455)
					UsageTipHelper.tipWithNotification(parentActivity, 1, 1366, 1);

				updateEmptyState();
				break;
			}
			// A null icon resets the task's icon to its default; otherwise the chosen icon
			// replaces it. The data is marked dirty in both cases.
			case 2367966:
				if (resultCode == Activity.RESULT_OK) {
					final ImageArgIcon icon = ImageSelect.getResultIcon(data);
					final Task task = currentTask;
					if (icon == null)
						task.getIcon().reset();
					else
						task.setIcon(icon);
					updateIcon();
					taskDatabase.markDirty();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs each time a dialog is shown, so the dialog reflects the current task and clipboard.
	 */
	protected final void prepareDialog(int dialogId, Dialog taskDialog) {
		final Task task = currentTask;

		switch (dialogId) {
		case DIALOG_TASK_NEW: {
			((NewTaskDialog)taskDialog).setLocked(uiLocked);
			break;
		}
		case DIALOG_TASK_SELECT: {
			final RadioDialog radiodd = (RadioDialog) taskDialog;

			// Choice i shows name i-1 of taskList and the icon of task i-1 of carList, so both
			// lists must line up index by index. Choice 0 is always the new-task entry.
			ArrayList carList = taskDatabase.listByTypeAndSource(
					-2,
					AlphaMode.Alpha);

			ArrayList taskList = taskDatabase.filterList(carList);

			// fill out list from task list
			String[] choices = new String[taskList.size()+1];
			ImageArgIcon[] choiceIcons =  new ImageArgIcon[choices.length];
			choices[0] = context.getString(R.string.dialog_entry_new_task);
			choiceIcons[0] = new ImageArgIcon(R.drawable.icon_plus_small);

			// check for just created task
			final int createdTaskId = prefs.getInt("lTsk", -1);
			int justCreatedRadioOption = NOSEL;

			for (int i = 1; i < choices.length; i++) {
				choices[i] = (String) taskList.get(i - 1);
				final Task t = (Task) carList.get(i - 1);
				choiceIcons[i] = t.getIcon();
				if(choiceIcons[i].isDefaultIcon())
					choiceIcons[i] = null;
				if(t.getId() == createdTaskId)
					justCreatedRadioOption = i;
			}

			radiodd.setItemIcons(choices, choiceIcons);

			if(justCreatedRadioOption != NOSEL) {
				radiodd.scrollToItem(justCreatedRadioOption);
				radiodd.setLockedIndex(justCreatedRadioOption);
			}

			break;
		}
		case DIALOG_TASK_PROPERTIES: {
			((TaskPropertiesDialog)taskDialog).setState(
					task.isStayAwake(),
					task.getCollisionMode());
			break;
		}
		// The entries are string resource ids, and onDismiss identifies the choice by comparing
		// the selected text with the same strings. The list and the handlers must therefore use
		// the same ids.
		case DIALOG_ACTION_ITEM: {
			final RadioDialog radiodd = (RadioDialog) taskDialog;

			final List<Integer> itemList = new ArrayList<Integer>();
			final List<Integer> iconList = new ArrayList<Integer>();
			final boolean hasActions = getActionCount() > 0;

			if (hasActions) {
				// cut, copy, edit
				itemList.add(1410);
				iconList.add(R.drawable.icon_not_editcut);
				itemList.add(1688);
				iconList.add(R.drawable.zzu_icon_clipboard);
				if (!Settings.isEditOnTap(prefs)) {
					itemList.add(610);
					iconList.add(R.drawable.zzi_edit);
				}

				// selectedIndex must point at an existing row when the task has actions.
				final TaskAction action = currentTask.getAction(selectedIndex);

				// disable/enable
				if (ActionSpecs.isNotControlFlow(action.getCode())) {
					if (action.isEnabled()) {
						itemList.add(870);
						iconList.add(R.drawable.icon_dontsave);
					} else {
						itemList.add(1624);
						iconList.add(R.drawable.icon_save);
					}
				}
			}

			if (clipboardAction != null) {
				itemList.add(269);
				iconList.add(R.drawable.zzz_paste_small);
			}

			itemList.add(735);
			iconList.add(R.drawable.icon_plus_small);

			List<String> actionNames = new ArrayList<String>();

			for (Integer item : itemList)
				actionNames.add(ResourceUtils.getString(context, item));

			radiodd.setItemsAndIcons(actionNames, iconList);
			break;
		}
		case DIALOG_MACRO_EDIT: {
			// no preparation
			break;
		}
		default:
			Logger.error("MacroEditView", "bad dialog id: " + dialogId);
		}
	}

	/**
	 * Sends 0 to parentHandler when the cancelled dialog is the new-task dialog or the task-select
	 * radio (title 972), so the caller learns that no task was chosen. Cancelling the action menu
	 * sends nothing.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {

		Logger.info("MacroEditView", "CANCEL");

		// The exact class is compared, so subclasses of these dialogs would not match.
		final Class<?> type = dialog.getClass();

		if (type.equals(NewTaskDialog.class))
			parentHandler.sendEmptyMessage(0);
		else if (type.equals(RadioDialog.class)) {
			final RadioDialog radioDialog = (RadioDialog) dialog;
			final int id = radioDialog.getTitleRes();
			if (id == 972)
				parentHandler.sendEmptyMessage(0);
		}

		cancelled = true;
	}


	@Override
	public void onClick(View view) {
		// The icon opens the image picker under request 2367966, and the add button appends
		// through editAction(-9999).
		if(!activityPending) {
			if(iconView.equals(view))
				parentActivity.startActivityForResult(
						ImageSelect.getIntent(context, 127), 2367966);
			else if(taskPropertiesButton.equals(view))
				parentActivity.showDialog(DIALOG_TASK_PROPERTIES);
			else if(addActionButton.equals(view))
				editAction(-9999);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Dispatches on the exact dialog class. After a cancel, only LockDialog sends 0, and no
		// other result is applied.
		final Class<?> type = dialog.getClass();
		Logger.info("MacroEditView", "DISMISS: CANCELLED: " + cancelled);

		if (cancelled) {
			cancelled = false;
			if (type == LockDialog.class) {
				if (parentHandler == null)
					Logger.error("MacroEditView", "onDismiss: cancel: UILockDialog: no parentHandler");
				else
					parentHandler.sendEmptyMessage(0); // cancel
			}
		}

		else if (type == TaskPropertiesDialog.class) {
			final TaskPropertiesDialog taskPropertiesDialog = (TaskPropertiesDialog) dialog;
			if(currentTask != null) {
				currentTask.setCollisionMode(taskPropertiesDialog.getCollisionPosition());
				currentTask.setStayAwake(taskPropertiesDialog.isStayAwake());
			}
		}

		else if (type == NewTaskDialog.class) {
			// An accepted dialog with a duplicate name shows an error and reopens itself. A new
			// unique name creates a named task and records the flag. An empty name creates an
			// unnamed task and leaves flagSet unchanged.
			final NewTaskDialog taskDialog = (NewTaskDialog) dialog;

			if(taskDialog.isAccepted()) {
				final String title = taskDialog.getName();

				if (!TextUtils.isEmpty(title)) {
					// now check not duplicate title
					if (taskDatabase.hasName(title)) {
						TaskerUtils.showErrorRes(parentActivity, 1528);
						parentActivity.showDialog(DIALOG_TASK_NEW);
					} else {
						// good name at this point, make it
						currentTask = newTask();
						currentTask.setName(title);
						reloadTask();
						flagSet = taskDialog.getFlag();
					}
				} else {
					currentTask = newTask();
					reloadTask();
				}
			}
		}

		else if (type == LockDialog.class) {
			final LockDialog taskDialog = (LockDialog) dialog;
			// An unlocked task is handled like a selected one. Otherwise setTask(null, -1) reopens
			// the task selector.
			if(taskDialog.isUnlocked()) {
				if (returnToHandler)
					parentHandler.sendEmptyMessage(1); // task available
				else
					reloadTask(); // update buttons etc
			} else
				setTask(null, -1);
		}

		else if (type == RadioDialog.class) {
			final RadioDialog radioDialog = (RadioDialog) dialog;
			final int dialogId = radioDialog.getTitleRes();
			final int sel = radioDialog.getSelectedIndex();
			final String item = radioDialog.getSelectedItem(); // matching text
			Logger.info("MacroEditView", "id: " + sel + " sel " + item);

			// -1 means nothing was selected, so the dismissal is ignored.
			if(sel != -1) {
				if (dialogId == 972) { // task select
					final int selpos = radioDialog.getSelectedIndex(); // pos

					if (selpos == 0) // new
						parentActivity.showDialog(DIALOG_TASK_NEW);
					else if (selpos > 0) {
						// The lookup is by name, so it relies on task names being unique, which
						// the new-task path and addTaskItem check with hasName.
						final Task t = taskDatabase.findByName(item);

						currentTask = t.copy();

						// The lock dialog is shown only when the task is locked and passcode lock
						// is active; otherwise the copy is used at once.
						if(!taskDatabase.isTaskLocked(currentTask.getId()) || !LockDialog.isPasscodeLockActive(context)) {
							if (returnToHandler)
								parentHandler.sendEmptyMessage(1); // tell caller i've got a new task
							else
								reloadTask(); // update buttons etc
						}
						else
							// request secure lock dialog
							parentActivity.showDialog(DIALOG_MACRO_EDIT);
					}
				}
				else if(dialogId == 1335) { // item edit
					// Cut stores the action object and then removes its row. Copy stores the
					// action object and leaves the row in place. Paste inserts a copy at
					// selectedIndex, pushing the existing row down.
					if(item.equals(ResourceUtils.getString(context, 1410))) {
						clipboardAction = currentTask.getAction(selectedIndex);
						removeAction(selectedIndex);
					} else if(item.equals(ResourceUtils.getString(context, 1688)))
						clipboardAction = currentTask.getAction(selectedIndex);
					else if(item.equals(ResourceUtils.getString(context, 610)))
						editAction(selectedIndex);
					else if(item.equals(ResourceUtils.getString(context, 269))) {
						// paste at current entry
						if(clipboardAction != null) {
							currentTask.addAction(clipboardAction.copy(), selectedIndex);
							refreshActions();
							updateListHeight();
						}
					}
					else if(item.equals(ResourceUtils.getString(context, 870))) {
						final TaskAction action = currentTask.getAction(selectedIndex);
						action.setEnabled(false);
						refreshActions();
					}
					else if(item.equals(ResourceUtils.getString(context, 1624))) {
						final TaskAction action = currentTask.getAction(selectedIndex);
						action.setEnabled(true);
						refreshActions();
					} else if(item.equals(ResourceUtils.getString(context, 735)))
						// negative value means insert before, then magnitude
						editAction(0-selectedIndex-1);
				}
			}
		}
		else
			Logger.error("MacroEditView", "onDismiss: bad dialog type: " + type.getName());
	}

	public void setDefaultIconResource(int defaultIcon) {
		this.defaultIcon = defaultIcon;
	}

	public void setEditingSceneData(String editingScene, ArrayList editingSceneElements) {
		this.editingScene = editingScene;
		this.editingSceneElements = editingSceneElements;
	}

	public void setRelevantVariableNames(List relevantVariableNames) {
		this.relevantVariableNames = relevantVariableNames;
	}

	/**
	 * Hides the window by default while the task selector is shown.
	 */
	public void setTask(Task newTask, int id) {
		setTask(newTask, id, true);
	}

	public void setTask(Task newTask, int id, boolean hideWindow) {
		// A non-null task is copied and loaded. A null task with id -1 opens the task selector.
		// Any other id is looked up in the data and its copy is loaded; an unknown id is logged
		// and the current task is kept.
		Logger.info("MacroEditView", "setTask: " + (newTask == null ? "null" : newTask.getDescription()) + ": initid: " + id + " hide " + hideWindow);

		if (newTask != null) {
			currentTask = newTask.copy();
			reloadTask();
		} else {
			if (id == -1) {
				if (hideWindow)
					setWindowOption(false);

				// ask for a task
				if(parentActivity == null)
					Logger.error("MacroEditView", "setTask: (none): no parentActivity");

				parentActivity.showDialog(DIALOG_TASK_SELECT);
			} else {
				// ID supplied
				final Task t = taskDatabase.getById(id);

				if (t == null)
					Logger.error("MacroEditView", "setTask: ID: " + id + ": not in data");
				else {
					currentTask = t.copy();
					reloadTask();
				}
			}
		}
	}

}
