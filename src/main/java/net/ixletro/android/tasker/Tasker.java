package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The launcher activity: the main screen with the entity-type tab strip (Profile, Task, Scene,
 * Variable), the project tab strip and the list of the current tab's items in the current project,
 * a bar with the new-item and search buttons, and the search panel that takes the bar's place. The
 * store is TaskerData's edit store; each change is written with markDirty. Items of a locked
 * project, profile, task or scene, and the whole app when its lock is on, ask for the passcode
 * first. On the Profile tab the list is a ProfileListAdapter, whose rows report to this activity.
 */
public class Tasker extends Activity implements ProfileDragHandler, ProfileSelectionHandler, ProfileClickHandler, ProfileTouchHandler
{
	private static final String TAG = "Tasker";

	private static final String STATE_TAB = "tab";
	private static final String STATE_PROJECT = "prj";

	/**
	 * Extra of the scene editor: the name of the scene to edit.
	 */
	static final String EXTRA_SCENE_NAME = "sc";

	/**
	 * Actions held by LockDialog while it asks for the passcode; args hold the project index or
	 * the list position.
	 */
	static final int ACTION_SELECT_PROJECT = 1;
	static final int ACTION_PROJECT_MENU = 2;
	static final int ACTION_TASK_ITEM = 3;
	static final int ACTION_SCENE_ITEM = 4;
	static final int ACTION_PROFILE_TASK = 5;
	static final int ACTION_PROFILE_CONTEXT = 6;
	static final int ACTION_PROFILE_MENU = 7;
	static final int ACTION_PROFILE_SLOT = 8;

	LinearLayout entityTabLayout;
	LinearLayout projectTabLayout;
	TabStrip entityTabs;
	TabStrip projectTabs;

	TaskerData data;

	final Handler handler = new TaskerHandler(this);
	ListSelector selector;
	final SearchFilter searchFilter = new SearchFilter(this);

	ListView listView;
	ListView searchResultsView;
	EditText searchText;

	View panelView;
	View placeholderView;
	/**
	 * The panel asked for: 0 the search panel, -1 none.
	 */
	int panelIndex = -1;
	View barView;
	View slidingView;
	ImageView dragIndicator;

	/**
	 * The Profile tab's list, and the drags that reorder it in User sort.
	 */
	ProfileListAdapter profileAdapter;
	/**
	 * Makes and edits profiles and their contexts.
	 */
	ProfileEditor profileEditor;
	final ListDragHelper profileDragHelper = new ListDragHelper();

	/**
	 * True while a profile row is held (between the press and the release of its name or slot
	 * button) in User sort, where it may be on its way to a new place.
	 */
	boolean dragging = false;
	private boolean collapsed = false;

	private EntityType currentType = EntityType.Profile;
	private int currentProject = 0;

	/**
	 * What the list shows: the tasks (Task), scene names (Scene) or variable names (Variable).
	 */
	private List listItems = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.init(this);
		CrashHandler.installHandler("Tasker");
		ComponentUtils.init(this);
		ReflectionMirror.initialize(this);
		setContentView(R.layout.main);
		ThemeUtils.applyThemeToActivity(this);

		// a config another app left for import replaces the store
		TaskerData imported = PortalManager.importAutoConfig(this);
		if (imported != null)
			TaskerData.replaceEditData(imported);
		data = TaskerData.getEditData(this);
		profileEditor = new ProfileEditor(this);
		// what this device can do, which the capabilities list, and the names the definitions give
		ActionSpecs.refreshAvailability(this, false);
		ActionSpecs.loadNames(this);
		EventSpecs.loadEventNames(this);
		TaskerStates.loadNames(this);
		PortalManager.checkInitCapabilities(this);
		PortalManager.sendDefinitionsReady(this);
		DataBackup.checkAutoBackup(this, data);
		// the monitor runs while there are enabled profiles
		MonitorService.dataChanged(this);
		if (savedInstanceState != null)
		{
			currentType = EntityType.values()[savedInstanceState.getInt(STATE_TAB, 0)];
			currentProject = savedInstanceState.getInt(STATE_PROJECT, 0);
		}
		if (currentProject >= data.getProjectCount())
			currentProject = 0;

		entityTabLayout = (LinearLayout) findViewById(R.id.entity_tabs);
		projectTabLayout = (LinearLayout) findViewById(R.id.project_tabs);
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		entityTabs = new TabStrip(this, entityTabLayout, 0, 0);
		entityTabs.loadStateDrawables(TaskerUtils.getMainPrefs(this), false, landscape);
		EntityType[] types = EntityType.values();
		for (int i = 0; i < types.length; i++)
		{
			entityTabs.addTabView(this);
			entityTabs.setTabText(i, types[i].toString());
			entityTabs.hideIcon(i);
		}
		entityTabs.setCurrentTab(currentType.ordinal());
		entityTabs.setListener(new TaskerGridListener(this));

		projectTabs = new TabStrip(this, projectTabLayout, TaskerUtils.scaleToDensity(100), 0);
		projectTabs.loadStateDrawables(TaskerUtils.getMainPrefs(this), true, landscape);
		projectTabs.setListener(new TaskerListListener(this));

		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new TaskerItemClickListener(this));
		listView.setOnItemLongClickListener(new TaskerItemLongClickListener(this));
		listView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent ev)
			{
				return onProfileListTouch(ev);
			}
		});
		selector = new ListSelector(listView);

		panelView = findViewById(R.id.panel);
		placeholderView = findViewById(R.id.placeholder);
		barView = findViewById(R.id.bar);
		slidingView = findViewById(R.id.sliding_view);
		dragIndicator = (ImageView) findViewById(R.id.drag_indicator);
		dragIndicator.setAlpha(35);
		dragIndicator.setOnTouchListener(new TaskerNoTouchListener(this));

		searchText = (EditText) findViewById(R.id.search_text);
		searchText.addTextChangedListener(new TaskerSearchWatcher(this));
		searchResultsView = (ListView) findViewById(R.id.search_results);
		searchResultsView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				goToSearchHit(position);
			}
		});

		findViewById(R.id.button_new).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				newItem();
			}
		});
		findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setPanelShown(true);
			}
		});
		findViewById(R.id.button_search_close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setPanelShown(false);
			}
		});

		rebuildProjectTabs();
		updateDisplay();

		if (savedInstanceState == null && LockDialog.isAppLockEnabled(this) && LockDialog.hasPasscode(this))
			showLockDialog(true);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Editors started from here may have changed the store.
		handler.sendEmptyMessage(0);
		MonitorService.setUiHandler(handler);
	}

	/**
	 * The context editors and the task picker started for a profile.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result)
	{
		super.onActivityResult(requestCode, resultCode, result);
		profileEditor.onActivityResult(requestCode, resultCode, result);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_TAB, currentType.ordinal());
		outState.putInt(STATE_PROJECT, currentProject);
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu)
	{
		menu.add(0, R.id.menu_backup, 0, R.string.menu_backup);
		menu.add(0, R.id.menu_restore, 0, R.string.menu_restore);
		menu.add(0, R.id.menu_runlog, 0, R.string.runlog_title);
		return true;
	}

	/**
	 * Backup writes the store to the backup file; restore replaces the store by the backup; run log
	 * opens the run log.
	 */
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item)
	{
		if (item.getItemId() == R.id.menu_backup)
		{
			java.io.File file = DataBackup.backup(data);
			if (file == null)
				TaskerUtils.showErrorRes(this, R.string.backup_failed);
			else
				TaskerUtils.showLongToastRes(this, R.string.backup_done, file.getPath());
			return true;
		}
		if (item.getItemId() == R.id.menu_restore)
		{
			TaskerData restored = DataBackup.restore(this);
			if (restored == null)
				TaskerUtils.showErrorRes(this, R.string.restore_failed, DataBackup.getBackupFile());
			else
			{
				data = restored;
				currentProject = 0;
				rebuildProjectTabs();
				updateDisplay();
				TaskerUtils.showLongToastRes(this, R.string.restore_done);
			}
			return true;
		}
		if (item.getItemId() == R.id.menu_runlog)
		{
			startActivity(new Intent(this, RunLog.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// ---------------------------------------------------------------- display

	/**
	 * Redraws the project tabs and the list from the store, and the search hits when searching.
	 */
	void updateDisplay()
	{
		if (projectTabs.getTabCount() != data.getProjectCount())
			rebuildProjectTabs();
		else
			for (int i = 0; i < data.getProjectCount(); i++)
				showProjectTab(i);

		Project project = data.getProject(currentProject);
		List<String> labels = new ArrayList<String>();
		switch (currentType)
		{
			case Task:
				listItems = data.listByTypeAndSource(currentProject, project.getTaskSort());
				for (Object t : listItems)
					labels.add(((Task) t).getName());
				break;
			case Scene:
				listItems = data.listByTypeFiltered(currentProject, project.getSceneSort(), false);
				labels.addAll(listItems);
				break;
			case Variable:
				List<String> names = new ArrayList<String>(VariableUtil.getGlobalNames(this, false, true));
				Collections.sort(names, new CaseInsensitiveComparator());
				listItems = names;
				labels.addAll(names);
				break;
			default:
				listItems = new ArrayList();
				break;
		}
		if (currentType == EntityType.Profile)
		{
			profileAdapter = new ProfileListAdapter(this, data, currentProject, project.getProfileSort());
			// the rows call the handlers as soon as they can be touched
			profileAdapter.setHandlers(this, this, this, this);
			profileDragHelper.setupList(this, listView);
			dragging = false;
			listView.setAdapter(profileAdapter);
		}
		else
			listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));

		if (searchFilter.isActive())
			searchFilter.applyFilter();
	}

	private void rebuildProjectTabs()
	{
		projectTabs.removeAllTabs();
		for (int i = 0; i < data.getProjectCount(); i++)
		{
			projectTabs.addTabView(this);
			showProjectTab(i);
		}
		projectTabs.setCurrentTab(currentProject);
	}

	/**
	 * Name, icon and lock icon of project tab i.
	 */
	private void showProjectTab(int i)
	{
		Project project = data.getProject(i);
		projectTabs.setTabText(i, project.getName());
		if (project.hasIcon())
			projectTabs.setTabIcon(this, i, project.getOrCreateIcon());
		else
			projectTabs.hideIcon(i);
		projectTabs.setLockState(i, LockDialog.getLockState(project.isLocked(), false, true, LockDialog.isUnlocked()));
	}

	/**
	 * Shows the search hits in the search panel's list.
	 */
	void showSearchHits(List<String> labels)
	{
		searchResultsView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
			new ArrayList<String>(labels)));
	}

	/**
	 * Brings a list position into view: scrolling to it when animated, then selecting it.
	 */
	void showPosition(int pos, boolean animate)
	{
		if (animate)
		{
			listView.smoothScrollToPosition(pos);
			handler.postDelayed(new TaskerPositionRunnable(this, pos), 300);
		}
		else
			selector.select(pos);
	}

	/**
	 * Shows a position after the list has faded in, when animations are on (pref "anm").
	 */
	private void revealPosition(int pos)
	{
		if (pos < 0)
			return;
		if (TaskerUtils.getMainPrefs(this).getBoolean("anm", true))
			AnimationHelper.startAnimationFull(this, listView, R.anim.fadein, 0L, 0L, new TaskerDelayedAction(this, pos, true));
		else
			handler.post(new TaskerPositionRunnable(this, pos));
	}

	/**
	 * Shows (the bar slides away and the search panel moves up in place of the placeholder, with
	 * the project strip collapsed) or hides the search panel; hiding clears the search.
	 */
	void setPanelShown(boolean shown)
	{
		if (shown)
		{
			if (panelIndex >= 0)
				return;
			panelIndex = 0;
			setCollapsed(true);
			AnimationHelper.startAnimationFull(this, barView, R.anim.fadeout, 0L, 0L, new TaskerHideBarAnimation(this));
			AnimationHelper.startAnimationFull(this, placeholderView, R.anim.fadeout, 0L, 0L, new TaskerShowPanelAnimation(this));
			searchText.requestFocus();
		}
		else
		{
			panelIndex = -1;
			setSearch(null);
			if (panelView.getVisibility() == View.VISIBLE)
				AnimationHelper.startAnimationFull(this, panelView, R.anim.movedown, 0L, 0L, new TaskerHidePanelAnimation(this));
			placeholderView.setVisibility(View.VISIBLE);
			barView.setVisibility(View.VISIBLE);
			if (collapsed)
			{
				projectTabLayout.setVisibility(View.VISIBLE);
				AnimationHelper.startAnimationFull(this, projectTabLayout, R.anim.fadein, 0L, 0L, new TaskerCollapseAnimation(this));
			}
		}
	}

	/**
	 * Collapsed, the project strip is hidden.
	 */
	void setCollapsed(boolean collapsed)
	{
		this.collapsed = collapsed;
		projectTabLayout.setVisibility(collapsed ? View.GONE : View.VISIBLE);
	}

	// ---------------------------------------------------------------- entity-type tabs

	boolean canChangeTab(int requestedIndex)
	{
		currentType = getTabType(requestedIndex);
		updateDisplay();
		return true;
	}

	EntityType getTabType(int tabIndex)
	{
		return EntityType.values()[tabIndex];
	}

	EntityType getCurrentEntityType()
	{
		return currentType;
	}

	/**
	 * True while a profile row is held or dragged: the tab strip's swipes wait.
	 */
	boolean isDragging()
	{
		return dragging || profileDragHelper.isDragging();
	}

	/**
	 * The sort menu of a tab: the current project's sort for that type. Variables are always
	 * listed by name, so their tab has no menu.
	 */
	void showTabMenu(int tabIndex)
	{
		final EntityType type = getTabType(tabIndex);
		final Project project = data.getProject(currentProject);
		int current;
		int names;
		switch (type)
		{
			case Profile:
				current = project.getProfileSort().ordinal();
				names = R.array.profile_sort_modes;
				break;
			case Task:
				current = project.getTaskSort().ordinal();
				names = R.array.alpha_sort_modes;
				break;
			case Scene:
				current = project.getSceneSort().ordinal();
				names = R.array.alpha_sort_modes;
				break;
			default:
				return;
		}

		final RadioDialog dialog = new RadioDialog(this, R.string.dialog_title_sort);
		dialog.setItems(getResources().getStringArray(names));
		dialog.setLockedIndex(current);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface d)
			{
				int sel = dialog.getSelectedIndex();
				if (sel == -1)
					return;
				if (type == EntityType.Profile)
					project.setProfileSort(ProfileSortMode.values()[sel]);
				else if (type == EntityType.Task)
					project.setTaskSort(AlphaMode.values()[sel]);
				else
					project.setSceneSort(AlphaMode.values()[sel]);
				data.markDirty();
				updateDisplay();
			}
		});
		dialog.show();
	}

	/**
	 * After a vertical swipe on the Task or Scene tab: the project left (toLeft) or right of the
	 * current one becomes current, going round at the ends when wrap is set; animate scrolls the
	 * project strip to it.
	 */
	void showTabSwitch(boolean toLeft, boolean animate, boolean wrap)
	{
		int count = data.getProjectCount();
		int next = currentProject + (toLeft ? -1 : 1);
		if (wrap)
			next = (next + count) % count;
		if (next < 0 || next >= count || next == currentProject)
			return;
		if (onListTabChangeRequested(next))
			projectTabs.setCurrentTab(next);
		if (animate)
			projectTabs.scrollToTab(next);
	}

	// ---------------------------------------------------------------- projects

	boolean onListTabChangeRequested(int requestedIndex)
	{
		if (askUnlock(data.getProject(requestedIndex).isLocked(), ACTION_SELECT_PROJECT, requestedIndex))
			return false;
		selectProject(requestedIndex);
		return true;
	}

	private void selectProject(int index)
	{
		currentProject = index;
		updateDisplay();
	}

	void onListTabLongPress(int index)
	{
		if (!askUnlock(data.getProject(index).isLocked(), ACTION_PROJECT_MENU, index))
			showProjectMenu(index);
	}

	/**
	 * Add a project, rename, delete or lock the project at index.
	 */
	private void showProjectMenu(final int index)
	{
		final Project project = data.getProject(index);
		final RadioDialog dialog = new RadioDialog(this, R.string.dialog_title_project);
		dialog.setItems(new String[] {
			getString(R.string.menu_add_project),
			getString(R.string.menu_rename),
			getString(R.string.menu_delete),
			getString(project.isLocked() ? R.string.menu_unlock : R.string.menu_lock),
			getString(R.string.menu_kid_config) });
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface d)
			{
				switch (dialog.getSelectedIndex())
				{
					case 0:
						askName(R.string.dialog_entry_new_project, null, new NameTaker()
						{
							@Override
							public void take(String name)
							{
								addProject(name);
							}
						});
						break;
					case 1:
						askName(R.string.dialog_title_rename, project.getName(), new NameTaker()
						{
							@Override
							public void take(String name)
							{
								if (!name.equals(project.getName()) && hasProjectNamed(name))
									TaskerUtils.showErrorRes(Tasker.this, R.string.error_name_taken);
								else
								{
									project.setName(name);
									data.markDirty();
									updateDisplay();
								}
							}
						});
						break;
					case 2:
						deleteProject(index);
						break;
					case 3:
						project.setLocked(!project.isLocked());
						data.markDirty();
						updateDisplay();
						break;
					case 4:
						startActivity(new Intent(Tasker.this, KidConfig.class).putExtra(KidConfig.EXTRA_PROJECT, index));
						break;
					default:
						break;
				}
			}
		});
		dialog.show();
	}

	private boolean hasProjectNamed(String name)
	{
		for (int i = 0; i < data.getProjectCount(); i++)
			if (name.equals(data.getProject(i).getName()))
				return true;
		return false;
	}

	private void addProject(String name)
	{
		if (hasProjectNamed(name))
		{
			TaskerUtils.showErrorRes(this, R.string.error_name_taken);
			return;
		}
		data.addProject(new Project(name));
		data.markDirty();
		int index = data.getProjectCount() - 1;
		projectTabs.addTab(this);
		showProjectTab(index);
		projectTabs.setCurrentTab(index);
		selectProject(index);
	}

	/**
	 * The first project stays; another one's profiles, tasks and scenes go to the first project.
	 */
	private void deleteProject(int index)
	{
		if (index == 0)
		{
			TaskerUtils.showErrorRes(this, R.string.error_delete_first_project);
			return;
		}
		Project gone = data.getProject(index);
		Project first = data.getProject(0);
		for (Object id : gone.getProfileIds())
			first.addProfile((Integer) id);
		for (Object id : gone.getTaskIds())
			first.addTask((Integer) id);
		for (Object name : gone.getSceneNames())
			first.addScene((String) name);
		data.removeProject(index);
		data.markDirty();
		if (currentProject >= index)
			currentProject = (currentProject == index) ? 0 : currentProject - 1;
		rebuildProjectTabs();
		updateDisplay();
	}

	// ---------------------------------------------------------------- items

	void setSearch(String text)
	{
		String newText = (text == null) ? "" : text;
		if (!newText.equals(searchText.getText().toString()))
			searchText.setText(newText);
	}

	void onTaskItemClick(int pos, boolean isLong)
	{
		Task task = (Task) listItems.get(pos);
		if (askUnlock(task.isLocked(), ACTION_TASK_ITEM, pos, isLong))
			return;
		if (isLong)
			showItemMenu(pos);
		else
			editTask(task.getId());
	}

	/**
	 * Opens the task editor on the task with this id.
	 */
	private void editTask(int taskId)
	{
		TaskerUtils.startActivitySafely(this, new Intent().setClassName(this, getPackageName() + ".TaskEdit")
			.putExtra("tid", taskId));
	}

	void onSceneItemClick(int pos, boolean isLong)
	{
		String name = (String) listItems.get(pos);
		if (askUnlock(data.getNamedItem(name).isLocked(), ACTION_SCENE_ITEM, pos, isLong))
			return;
		if (isLong)
			showItemMenu(pos);
		else
			TaskerUtils.startActivitySafely(this, new Intent().setClassName(this, getPackageName() + ".SceneEdit")
				.putExtra(EXTRA_SCENE_NAME, name));
	}

	/**
	 * A tap edits the variable's value, a long press opens its menu.
	 */
	void onVariableItemClick(int pos, boolean isLong)
	{
		final String name = (String) listItems.get(pos);
		if (isLong)
		{
			showItemMenu(pos);
			return;
		}
		final TextBoxDialog dialog = new TextBoxDialog(this);
		dialog.setText(R.string.dialog_title_variable_value, R.string.button_label_ok, R.string.button_label_no, -1,
			VariableUtil.getStoredGlobal(this, name)).showInput();
		dialog.setOnDismiss(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface d)
			{
				if (dialog.isOkPressed())
				{
					VariableUtil.storeValue(Tasker.this, name, dialog.getText(), true, null);
					updateDisplay();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Rename, delete, and for tasks and scenes move to another project.
	 */
	private void showItemMenu(final int pos)
	{
		final EntityType type = currentType;
		final Object item = listItems.get(pos);
		List<String> entries = new ArrayList<String>();
		entries.add(getString(R.string.menu_rename));
		entries.add(getString(R.string.menu_delete));
		if (type != EntityType.Variable && data.getProjectCount() > 1)
			entries.add(getString(R.string.menu_move_to_project));

		final RadioDialog dialog = new RadioDialog(this, R.string.dialog_title_item);
		dialog.setItems(entries.toArray(new String[entries.size()]));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface d)
			{
				switch (dialog.getSelectedIndex())
				{
					case 0:
						askName(R.string.dialog_title_rename, itemName(item), new NameTaker()
						{
							@Override
							public void take(String name)
							{
								renameItem(type, item, name);
							}
						});
						break;
					case 1:
						deleteItem(type, item);
						break;
					case 2:
						showMoveMenu(type, item);
						break;
					default:
						break;
				}
			}
		});
		dialog.show();
	}

	private static String itemName(Object item)
	{
		return (item instanceof Task) ? ((Task) item).getName() : (String) item;
	}

	private void renameItem(EntityType type, Object item, String name)
	{
		if (name.equals(itemName(item)))
			return;
		switch (type)
		{
			case Task:
				if (data.hasName(name))
				{
					TaskerUtils.showErrorRes(this, 1528);
					return;
				}
				((Task) item).setName(name);
				break;
			case Scene:
				if (data.isReserved(name.toLowerCase()))
				{
					TaskerUtils.showErrorRes(this, R.string.error_name_taken);
					return;
				}
				data.renameScene((String) item, name);
				break;
			case Variable:
				if (!checkNewVariableName(name))
					return;
				String value = VariableUtil.getStoredGlobal(this, (String) item);
				VariableUtil.storeValue(this, name, (value == null) ? "" : value, true, null);
				VariableUtil.clearVariable(this, (String) item);
				break;
			default:
				return;
		}
		data.markDirty();
		updateDisplay();
	}

	private void deleteItem(EntityType type, Object item)
	{
		switch (type)
		{
			case Task:
				data.deleteTask(((Task) item).getId());
				break;
			case Scene:
				data.deleteScene((String) item);
				data.markDirty();
				break;
			case Variable:
				VariableUtil.clearVariable(this, (String) item);
				break;
			default:
				return;
		}
		updateDisplay();
	}

	private void showMoveMenu(final EntityType type, final Object item)
	{
		final List<Integer> targets = new ArrayList<Integer>();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < data.getProjectCount(); i++)
			if (i != currentProject)
			{
				targets.add(i);
				names.add(data.getProject(i).getName());
			}

		final RadioDialog dialog = new RadioDialog(this, R.string.dialog_title_move_to_project);
		dialog.setItems(names.toArray(new String[names.size()]));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface d)
			{
				int sel = dialog.getSelectedIndex();
				if (sel == -1)
					return;
				Project from = data.getProject(currentProject);
				Project to = data.getProject(targets.get(sel));
				if (type == EntityType.Task)
				{
					from.removeTask(((Task) item).getId());
					to.addTask(((Task) item).getId());
				}
				else if (type == EntityType.Profile)
				{
					from.removeProfile(((TaskerProfile) item).getId());
					to.addProfile(((TaskerProfile) item).getId());
				}
				else
				{
					from.removeScene((String) item);
					to.addScene((String) item);
				}
				data.markDirty();
				updateDisplay();
			}
		});
		dialog.show();
	}

	/**
	 * A new item of the current tab's type in the current project.
	 */
	void newItem()
	{
		switch (currentType)
		{
			case Task:
			{
				final NewTaskDialog dialog = new NewTaskDialog(this);
				dialog.setOnDismiss(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface d)
					{
						String name = dialog.getName();
						if (!dialog.isAccepted() || TextUtils.isEmpty(name))
							return;
						if (data.hasName(name))
						{
							TaskerUtils.showErrorRes(Tasker.this, 1528);
							return;
						}
						Task task = TaskerData.newTask();
						data.addTask(task);
						data.setTaskName(task, name, currentProject);
						data.markDirty();
						updateDisplay();
						revealPosition(listItems.indexOf(task));
					}
				});
				dialog.show();
				break;
			}
			case Scene:
				askName(R.string.dialog_entry_new_scene, null, new NameTaker()
				{
					@Override
					public void take(String name)
					{
						if (data.isReserved(name.toLowerCase()))
						{
							TaskerUtils.showErrorRes(Tasker.this, R.string.error_name_taken);
							return;
						}
						DisplayConfig scene = new DisplayConfig();
						scene.setName(name);
						scene.touchCreateDate();
						data.putScene(scene);
						data.getProject(currentProject).addScene(name);
						data.markDirty();
						updateDisplay();
						revealPosition(listItems.indexOf(name));
					}
				});
				break;
			case Variable:
				askName(R.string.dialog_entry_new_variable, null, new NameTaker()
				{
					@Override
					public void take(String name)
					{
						if (!checkNewVariableName(name))
							return;
						VariableUtil.storeValue(Tasker.this, name, "", true, null);
						updateDisplay();
						revealPosition(listItems.indexOf(name));
					}
				});
				break;
			case Profile:
				// A new profile starts with its first context.
				profileEditor.newProfile(currentProject);
				break;
			default:
				break;
		}
	}

	/**
	 * A user's global variable: a valid, not built-in name with a capital letter, not yet set.
	 */
	private boolean checkNewVariableName(String name)
	{
		if (!VariableUtil.isVariableName(name) || VariableUtil.isLocalName(name) || VariableUtil.isBuiltIn(name))
		{
			TaskerUtils.showErrorRes(this, R.string.error_bad_variable_name);
			return false;
		}
		if (VariableUtil.getGlobalNames(this, false, true).contains(name))
		{
			TaskerUtils.showErrorRes(this, R.string.error_name_taken);
			return false;
		}
		return true;
	}

	/**
	 * Takes the name typed into askName's dialog.
	 */
	private interface NameTaker
	{
		void take(String name);
	}

	/**
	 * Asks for a name; taker gets it when OK closes the dialog with a name typed.
	 */
	private void askName(int title, String current, final NameTaker taker)
	{
		final TextBoxDialog dialog = new TextBoxDialog(this);
		dialog.setText(title, R.string.button_label_ok, R.string.button_label_no, -1, current)
			.setCapSentencesInput().showInput();
		dialog.setOnDismiss(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface d)
			{
				String name = dialog.getText();
				if (dialog.isOkPressed() && !TextUtils.isEmpty(name))
					taker.take(name);
			}
		});
		dialog.show();
	}

	// ---------------------------------------------------------------- profiles

	/**
	 * A task slot (0 enter, 1 exit) of a profile row: a tap opens the task editor on its task, a
	 * long press the slot's menu.
	 */
	@Override
	public void onSubItem(int position, int subIndex, boolean isLong)
	{
		TaskerProfile p = (TaskerProfile) profileAdapter.getItem(position);
		if (p == null || !p.hasTaskId(subIndex))
			return;
		int taskId = p.getTaskIdAt(subIndex);
		if (askUnlock(p.isLocked() || data.isTaskLocked(taskId), ACTION_PROFILE_TASK, position, subIndex, isLong))
			return;
		if (isLong)
			showProfileTaskMenu(p, subIndex);
		else
			editTask(taskId);
	}

	/**
	 * Takes the task out of the profile's slot; the task itself stays in the store.
	 */
	private void showProfileTaskMenu(final TaskerProfile p, final int subIndex)
	{
		final RadioDialog dialog = new RadioDialog(this, R.string.dialog_title_item);
		dialog.setItems(new String[] { getString(R.string.menu_remove) });
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface d)
			{
				if (dialog.getSelectedIndex() != 0)
					return;
				p.takeTaskId(subIndex);
				data.markDirty();
				updateDisplay();
			}
		});
		dialog.show();
	}

	/**
	 * A context of a profile row: a tap opens its editor, a long press its menu.
	 */
	@Override
	public void onContextItem(int position, int contextType, boolean isLong)
	{
		final TaskerProfile p = (TaskerProfile) profileAdapter.getItem(position);
		if (p == null)
			return;
		if (askUnlock(p.isLocked(), ACTION_PROFILE_CONTEXT, position, contextType, isLong))
			return;
		if (!isLong)
		{
			profileEditor.editContext(p, contextType);
			return;
		}

		final int type = contextType;
		final RadioDialog dialog = new RadioDialog(this, R.string.dialog_title_item);
		dialog.setItems(new String[] { getString(R.string.menu_delete) });
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface d)
			{
				if (dialog.getSelectedIndex() != 0)
					return;
				p.removeTask(type);
				data.markDirty();
				updateDisplay();
			}
		});
		dialog.show();
	}

	/**
	 * The slot button switches the profile on or off.
	 */
	@Override
	public void onSlotClick(int position)
	{
		TaskerProfile p = (TaskerProfile) profileAdapter.getItem(position);
		if (p == null || askUnlock(p.isLocked(), ACTION_PROFILE_SLOT, position))
			return;
		p.setActiveFlag(!p.isActive2());
		data.markDirty();
		profileAdapter.notifyDataSetChanged();
	}

	/**
	 * A tap on the name has already collapsed or expanded the row, which is kept; a long press
	 * opens the profile's menu.
	 */
	@Override
	public void onProfileSelected(int position, boolean isLong)
	{
		TaskerProfile p = (TaskerProfile) profileAdapter.getItem(position);
		if (p == null)
			return;
		if (!isLong)
			data.markDirty();
		else if (!askUnlock(p.isLocked(), ACTION_PROFILE_MENU, position))
			showProfileMenu(p);
	}

	/**
	 * Rename, delete, and move to another project.
	 */
	private void showProfileMenu(final TaskerProfile p)
	{
		List<String> entries = new ArrayList<String>();
		entries.add(getString(R.string.menu_rename));
		entries.add(getString(R.string.menu_delete));
		if (data.getProjectCount() > 1)
			entries.add(getString(R.string.menu_move_to_project));
		// then the editor's: add context, exit task, enable or disable, properties
		final int editorBase = entries.size();
		entries.addAll(profileEditor.menuEntries(p));

		final RadioDialog dialog = new RadioDialog(this, R.string.dialog_title_profile);
		dialog.setItems(entries.toArray(new String[entries.size()]));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface d)
			{
				if (profileEditor.onMenuEntry(p, dialog.getSelectedIndex() - editorBase))
					return;
				switch (dialog.getSelectedIndex())
				{
					case 0:
						askName(R.string.dialog_title_rename, p.hasName() ? p.getName() : null, new NameTaker()
						{
							@Override
							public void take(String name)
							{
								p.setName(name);
								data.markDirty();
								updateDisplay();
							}
						});
						break;
					case 1:
						data.deleteProfile(p.getId());
						updateDisplay();
						break;
					case 2:
						showMoveMenu(EntityType.Profile, p);
						break;
					default:
						break;
				}
			}
		});
		dialog.show();
	}

	/**
	 * Presses and releases of a row's name or slot button in User sort: the row is held between
	 * them.
	 */
	@Override
	public void handleTouch(int position, int action, float x, float y, boolean onSlot)
	{
		if (action == MotionEvent.ACTION_DOWN)
			dragging = true;
		else if (action == MotionEvent.ACTION_UP)
			dragging = false;
	}

	/**
	 * The list's own touches on the Profile tab in User sort: a press on a row's drag margin
	 * picks the row up, and the release puts it where it is dropped, in the project's order.
	 */
	boolean onProfileListTouch(MotionEvent ev)
	{
		if (currentType != EntityType.Profile || profileAdapter == null || !profileAdapter.userSource)
			return false;
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			dragging = false;
		if (action == MotionEvent.ACTION_UP && profileDragHelper.isDragging())
		{
			int to = profileDragHelper.getDropPosition(listView, (int) ev.getX(), (int) ev.getY());
			if (to != AdapterView.INVALID_POSITION)
			{
				TaskerProfile p = (TaskerProfile) profileAdapter.getItem(profileDragHelper.getDragPosition());
				data.getProject(currentProject).moveProfile(p.getId(), to);
				data.markDirty();
			}
			profileDragHelper.endDrag(this, listView);
			profileAdapter.reloadProfiles(ProfileSortMode.User);
			return true;
		}
		return profileDragHelper.handleTouch(this, listView, ev, false);
	}

	// ---------------------------------------------------------------- search

	/**
	 * Goes to what a search hit was found in: its tab, its project and its place in the list.
	 */
	private void goToSearchHit(int position)
	{
		Object owner = searchFilter.getRoot(position).getOwner();
		EntityType type;
		int project = currentProject;
		if (owner instanceof Project)
		{
			type = currentType;
			project = data.getEntries().indexOf(owner);
		}
		else if (owner instanceof TaskerProfile)
		{
			type = EntityType.Profile;
			project = projectOf(ProjectItem.PROFILE, ((TaskerProfile) owner).getId(), null);
		}
		else if (owner instanceof Task)
		{
			type = EntityType.Task;
			project = projectOf(ProjectItem.TASK, ((Task) owner).getId(), null);
		}
		else if (owner instanceof DisplayConfig)
		{
			type = EntityType.Scene;
			project = projectOf(ProjectItem.SCENE, 0, ((DisplayConfig) owner).getName());
		}
		else
			type = EntityType.Variable;

		setPanelShown(false);
		if (project < 0)
			project = currentProject;
		if (project != currentProject && askUnlock(data.getProject(project).isLocked(), ACTION_SELECT_PROJECT, project))
			return;
		currentType = type;
		entityTabs.setCurrentTab(type.ordinal());
		projectTabs.setCurrentTab(project);
		selectProject(project);

		Object item = (owner instanceof Task) ? owner
			: (owner instanceof DisplayConfig) ? ((DisplayConfig) owner).getName() : owner;
		if (owner instanceof TaskerProfile)
			revealPosition(profileAdapter.positionOfIndex(((TaskerProfile) owner).getId()));
		else
			revealPosition(listItems.indexOf(item));
	}

	private enum ProjectItem { PROFILE, TASK, SCENE }

	private int projectOf(ProjectItem kind, int id, String name)
	{
		for (int i = 0; i < data.getProjectCount(); i++)
		{
			Project p = data.getProject(i);
			if ((kind == ProjectItem.PROFILE && p.hasProfile(id)) || (kind == ProjectItem.TASK && p.hasTask(id))
				|| (kind == ProjectItem.SCENE && p.hasScene(name)))
				return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- lock

	/**
	 * With the passcode lock on, a locked item first asks for the passcode: the action is held by
	 * LockDialog and runs once the right passcode is in. True when the dialog was shown.
	 */
	private boolean askUnlock(boolean locked, int action, Object... args)
	{
		if (!locked || !LockDialog.isPasscodeLockActive(this))
			return false;
		LockDialog.setAction(action, args);
		showLockDialog(false);
		return true;
	}

	/**
	 * At start, leaving the dialog without the passcode closes the app; otherwise the held action
	 * runs after the right passcode and is dropped when the dialog is cancelled.
	 */
	private void showLockDialog(final boolean atStart)
	{
		final LockDialog dialog = new LockDialog(this);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface d)
			{
				if (atStart)
				{
					if (!dialog.isPasscodeEntered())
						finish();
					else
						updateDisplay();
					return;
				}
				int action = LockDialog.takeActionCode();
				Object[] args = LockDialog.takeActionArgs();
				if (dialog.isPasscodeEntered())
				{
					updateDisplay();
					runUnlockedAction(action, args);
				}
			}
		});
		dialog.show();
	}

	private void runUnlockedAction(int action, Object[] args)
	{
		switch (action)
		{
			case ACTION_SELECT_PROJECT:
				projectTabs.setCurrentTab((Integer) args[0]);
				selectProject((Integer) args[0]);
				break;
			case ACTION_PROJECT_MENU:
				showProjectMenu((Integer) args[0]);
				break;
			case ACTION_TASK_ITEM:
				onTaskItemClick((Integer) args[0], (Boolean) args[1]);
				break;
			case ACTION_SCENE_ITEM:
				onSceneItemClick((Integer) args[0], (Boolean) args[1]);
				break;
			case ACTION_PROFILE_TASK:
				onSubItem((Integer) args[0], (Integer) args[1], (Boolean) args[2]);
				break;
			case ACTION_PROFILE_CONTEXT:
				onContextItem((Integer) args[0], (Integer) args[1], (Boolean) args[2]);
				break;
			case ACTION_PROFILE_MENU:
				onProfileSelected((Integer) args[0], true);
				break;
			case ACTION_PROFILE_SLOT:
				onSlotClick((Integer) args[0]);
				break;
			default:
				Logger.warn(TAG, "unlocked: unknown action " + action);
				break;
		}
	}
}
