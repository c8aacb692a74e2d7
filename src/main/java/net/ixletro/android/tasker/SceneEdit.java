package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The scene editor, opened from the Scene tab with the scene's name (extra "sc", optional
 * element name "el" to open that element at once). The scene is drawn at its size, scaled to fit.
 * A long press on empty space adds an element there; a tap selects an element and a tap on the
 * selected one edits it; a long press on the selected one opens its menu. In move and resize mode
 * a drag moves or resizes the selected element. Save puts the scene back into the store.
 */
public class SceneEdit extends Activity implements View.OnTouchListener
{
	private static final String TAG = "SceneEdit";

	/**
	 * Extras: the scene's name; an element of it to open at once.
	 */
	public static final String EXTRA_SCENE_NAME = "sc";
	public static final String EXTRA_ELEMENT_NAME = "el";

	/**
	 * Request code of the element editor.
	 */
	static final int REQUEST_ELEMENT = 1;

	/**
	 * Element view flags in the editor: locked (2) with a frame (4).
	 */
	static final int EDIT_VIEW_FLAGS = 2 | 4;

	private static final int FRAME_SELECTED = Color.rgb(0xff, 0x8c, 0x00);
	private static final int FRAME_NORMAL = Color.rgb(0x80, 0x80, 0x80);

	/**
	 * The element the menu's copy entry took, for the add dialog's paste entry.
	 */
	static TaskElement copiedElement = null;

	DisplayConfig scene;
	private String sceneName;

	SceneView sceneView;
	RelativeLayout elementLayout;

	EditMode mode = EditMode.NORMAL;
	int selectedIndex = -1;
	private int touchedIndex = -1;
	int refreshIndex = -1;

	/**
	 * Below 0 until the editor has laid out the scene once.
	 */
	long layoutTime = -1;

	final SceneEditRedrawHandler[] longPressHandlers = new SceneEditRedrawHandler[1];
	int touchX, touchY, pressX, pressY;
	private boolean dragged = false;

	/** the touch going on has been taken as a long press; its ACTION_UP is not a tap */
	boolean longPressed = false;
	private Rect0 dragStart = null;

	private boolean modified = false;

	/**
	 * The element open in the element editor and the index it goes back to (-1: a new one).
	 */
	private TaskElement editing = null;
	private int editingIndex = -1;

	/**
	 * The geometry of an element when a drag began.
	 */
	private static final class Rect0
	{
		final int x, y, w, h;

		Rect0(TaskElement e)
		{
			x = e.getX();
			y = e.getY();
			w = e.getWidth();
			h = e.getHeight();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sceneName = getIntent().getStringExtra(EXTRA_SCENE_NAME);
		DisplayConfig stored = (sceneName == null) ? null : TaskerData.getEditData(this).getNamedItem(sceneName);
		if (stored == null)
		{
			Logger.warn(TAG, "no scene " + sceneName);
			finish();
			return;
		}
		// edited as a copy: the store keeps the old scene until save
		scene = new DisplayConfig(stored.createTab(0));
		scene.setName(sceneName);
		scene.setOrientation(TaskerUtils.isInLandscape(this) ? SceneOrientation.Land : SceneOrientation.Port);

		setContentView(R.layout.sceneedit);
		setTitle(sceneName);
		sceneView = (SceneView) findViewById(R.id.scene_view);
		elementLayout = (RelativeLayout) findViewById(R.id.element_layout);
		sceneView.setLayoutListener(new SceneEditLaunchListener(this));
		elementLayout.setOnTouchListener(this);

		findViewById(R.id.button_add).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onAddPressed(SceneEdit.this);
			}
		});
		findViewById(R.id.button_mode).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showModeDialog();
			}
		});
		findViewById(R.id.button_clear).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SelectionDialog d = new SelectionDialog(SceneEdit.this);
				d.setSelectionWithText(0, getString(R.string.scene_edit_clear_confirm));
				d.setOnDismissListener(new SceneEditDeleteDismissListener(SceneEdit.this));
				d.show();
			}
		});
		findViewById(R.id.button_background).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ValueDialog d = new ValueDialog(SceneEdit.this);
				d.setValue(scene.getBackground());
				d.setOnDismissListener(new SceneEditDismissListener(SceneEdit.this));
				d.show();
			}
		});
		findViewById(R.id.button_done).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				save();
				finish();
			}
		});
		findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		// the map view that editor mode shares goes with the editor
		MapElement.getTopView();
		super.onDestroy();
	}

	String getSceneName()
	{
		return sceneName;
	}

	/**
	 * Puts the scene into the store under its name.
	 */
	void save()
	{
		DisplayConfig copy = new DisplayConfig(scene.createTab(0));
		copy.save(this, TaskerData.getEditData(this), sceneName, 0);
		modified = false;
	}

	void setModified()
	{
		modified = true;
	}

	boolean isModified()
	{
		return modified;
	}

	void logState(String where)
	{
		Logger.debug(TAG, where + ": scene " + scene.getWidth() + "x" + scene.getHeight() + " scale " + scene.getScale()
				+ " view " + sceneView.getWidth() + "x" + sceneView.getHeight() + " elements " + scene.getElementCount());
	}

	/*          layout          */

	/**
	 * A scene without a size in the current orientation takes the editor's space; then the scene
	 * is drawn.
	 */
	void updateLayout()
	{
		layoutTime = System.currentTimeMillis();
		if (!scene.isFixedSize() && sceneView.getWidth() > 1 && sceneView.getHeight() > 1)
		{
			scene.setSize(sceneView.getWidth(), sceneView.getHeight());
			setModified();
		}
		scaleToFit();
	}

	/**
	 * Scales the scene so that all of it shows in the editor's space, and redraws it.
	 */
	void scaleToFit()
	{
		if (scene.getWidth() > 0 && scene.getHeight() > 0 && sceneView.getWidth() > 1 && sceneView.getHeight() > 1)
		{
			double scale = Math.min((double) sceneView.getWidth() / scene.getWidth(), (double) sceneView.getHeight() / scene.getHeight());
			scene.setScale(Math.min(scale, 1.0));
		}
		elementLayout.setLayoutParams(new RelativeLayout.LayoutParams(getSceneWidth(this), getSceneHeight(this)));
		rebuildElements();
	}

	static int getSceneWidth(SceneEdit e)
	{
		return (int) (e.scene.getWidth() * e.scene.getScale());
	}

	static int getSceneHeight(SceneEdit e)
	{
		return (int) (e.scene.getHeight() * e.scene.getScale());
	}

	/**
	 * Builds the views of all elements afresh.
	 */
	void rebuildElements()
	{
		elementLayout.removeAllViews();
		if (scene.hasBackground() && Colors.isValid(scene.getBackground()))
			elementLayout.setBackgroundColor(Colors.parseColor(scene.getBackground()));
		else
			elementLayout.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < scene.getElementCount(); i++)
		{
			TaskElement e = scene.getElement(i);
			e.setDisplayConfig(scene);
			e.setScale(scene.getScale());
			e.initDisplay(this, EDIT_VIEW_FLAGS);
			e.attachTo(elementLayout);
			drawElement(e);
		}
		showSelection(selectedIndex);
	}

	private void drawElement(TaskElement e)
	{
		e.updateContent(this, TaskerData.getEditData(this), sceneName, null, EDIT_VIEW_FLAGS);
		e.updateDisplayGeometry();
		// touches go to the editor, not the element
		TaskElement.setBlocked(e.getView(), true);
	}

	void refresh()
	{
		rebuildElements();
	}

	void refreshDisplay()
	{
		showSelection(selectedIndex);
		elementLayout.invalidate();
	}

	void updateElementViews()
	{
		selectedIndex = indexOfCurrent();
		rebuildElements();
	}

	private int indexOfCurrent()
	{
		TaskElement cur = scene.getCurrentElement();
		for (int i = 0; i < scene.getElementCount(); i++)
			if (scene.getElement(i) == cur)
				return i;
		return -1;
	}

	static void refreshElement(SceneEdit e, int index)
	{
		if (index >= 0 && index < e.scene.getElementCount())
		{
			e.drawElement(e.scene.getElement(index));
			e.showSelection(e.selectedIndex);
		}
	}

	static void updateEditor(SceneEdit e, int what)
	{
		e.setModified();
		e.rebuildElements();
	}

	/**
	 * The selected element's frame stands out.
	 */
	void showSelection(int index)
	{
		for (int i = 0; i < scene.getElementCount(); i++)
			scene.getElement(i).setFrameColour(i == index ? FRAME_SELECTED : FRAME_NORMAL);
	}

	void setSelectedIndex(int index)
	{
		selectedIndex = index;
		scene.setCurrentElement(index);
	}

	void setTouchedIndex(int index)
	{
		touchedIndex = index;
	}

	void setMode(EditMode m)
	{
		mode = m;
	}

	/**
	 * Moves the selected element to x,y of the scene.
	 */
	void setOffset(int x, int y)
	{
		if (selectedIndex >= 0)
		{
			TaskElement e = scene.getElement(selectedIndex);
			e.setX(x);
			e.setY(y);
			e.updateDisplayGeometry();
			setModified();
		}
	}

	/**
	 * Puts e at x in the scene with width w, kept inside the scene's width.
	 */
	void layoutElement(TaskElement e, int x, int w)
	{
		int sw = getSceneWidth(this);
		w = Math.min(w > 0 ? w : sw / 3, sw);
		e.setWidth(w);
		e.setX(Math.max(0, Math.min(x, sw - w)));
	}

	void layoutElementVertical(TaskElement e, int y, int h)
	{
		int sh = getSceneHeight(this);
		h = Math.min(h > 0 ? h : sh / 8, sh);
		e.setHeight(h);
		e.setY(Math.max(0, Math.min(y, sh - h)));
	}

	/**
	 * The topmost element under x,y of the scene view, or -1.
	 */
	int elementIndexAt(int x, int y)
	{
		for (int i = scene.getElementCount() - 1; i >= 0; i--)
			if (scene.getElement(i).containsPoint(x, y))
				return i;
		return -1;
	}

	void deleteElement(int index)
	{
		if (index >= 0 && index < scene.getElementCount())
		{
			TaskElement e = scene.getElement(index);
			scene.removeElement(e.getFirstName());
			rebuildElements();
		}
	}

	/*          touch          */

	void clearTouchState()
	{
		for (int i = 0; i < longPressHandlers.length; i++)
			if (longPressHandlers[i] != null)
			{
				longPressHandlers[i].removeMessages(0);
				longPressHandlers[i] = null;
			}
		dragged = false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent me)
	{
		touchX = (int) me.getX();
		touchY = (int) me.getY();
		switch (me.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				clearTouchState();
				longPressed = false;
				pressX = touchX;
				pressY = touchY;
				setTouchedIndex(elementIndexAt(touchX, touchY));
				dragStart = (selectedIndex >= 0) ? new Rect0(scene.getElement(selectedIndex)) : null;
				longPressHandlers[0] = new SceneEditRedrawHandler(this, 0);
				longPressHandlers[0].sendEmptyMessageDelayed(0, ViewConfiguration.getLongPressTimeout());
				return true;

			case MotionEvent.ACTION_MOVE:
			{
				int slop = ViewConfiguration.get(this).getScaledTouchSlop();
				if (!dragged && Math.abs(touchX - pressX) < slop && Math.abs(touchY - pressY) < slop)
					return true;
				if (!dragged)
				{
					for (int i = 0; i < longPressHandlers.length; i++)
						if (longPressHandlers[i] != null)
						{
							longPressHandlers[i].removeMessages(0);
							longPressHandlers[i] = null;
						}
					dragged = true;
				}
				if (mode != EditMode.NORMAL && dragStart != null && touchedIndex == selectedIndex)
					dragElement(touchX - pressX, touchY - pressY);
				return true;
			}

			case MotionEvent.ACTION_UP:
			{
				boolean wasDrag = dragged;
				clearTouchState();
				if (!wasDrag && !longPressed)
					onTap(touchedIndex);
				setTouchedIndex(-1);
				return true;
			}

			case MotionEvent.ACTION_CANCEL:
				clearTouchState();
				setTouchedIndex(-1);
				return true;
		}
		return false;
	}

	/**
	 * Move mode shifts the selected element by dx,dy; resize mode changes its size, kept at 1 or
	 * more. The element stays inside the scene.
	 */
	private void dragElement(int dx, int dy)
	{
		TaskElement e = scene.getElement(selectedIndex);
		int sw = getSceneWidth(this);
		int sh = getSceneHeight(this);
		if (mode == EditMode.MOVE)
		{
			e.setX(Math.max(0, Math.min(dragStart.x + dx, sw - dragStart.w)));
			e.setY(Math.max(0, Math.min(dragStart.y + dy, sh - dragStart.h)));
		}
		else
		{
			e.setWidth(Math.max(1, Math.min(dragStart.w + dx, sw - dragStart.x)));
			e.setHeight(Math.max(1, Math.min(dragStart.h + dy, sh - dragStart.y)));
		}
		e.updateDisplayGeometry();
		setModified();
	}

	/**
	 * A tap on the selected element edits it; on another element selects it; on empty space
	 * clears the selection.
	 */
	private void onTap(int index)
	{
		if (index != -1 && index == selectedIndex && mode == EditMode.NORMAL)
			editElement(index);
		else
			setSelectedIndex(index);
		showSelection(selectedIndex);
	}

	/*          adding, editing          */

	/**
	 * Offers the element types (and paste, after a copy) for a new element at x,y.
	 */
	void addElementAt(int x, int y)
	{
		Resources res = getResources();
		List<String> names = new ArrayList<String>();
		for (ElementType t : ElementType.values())
			names.add(TaskElement.getDisplayName(res, t));
		if (copiedElement != null)
			names.add(ResourceUtils.getString(res, 269, new Object[0]));
		RadioDialog d = new RadioDialog(this, R.string.scene_edit_add_title);
		d.setItems(names);
		pressX = x;
		pressY = y;
		d.setOnDismissListener(new SceneEditAddDismissListener(this, x, y));
		d.show();
	}

	static void onAddPressed(SceneEdit e)
	{
		e.addElementAt(0, 0);
	}

	static void onRemovePressed(SceneEdit e)
	{
		if (e.selectedIndex < 0)
			return;
		SelectionDialog d = new SelectionDialog(e);
		d.setSelectionWithText(0, e.getString(R.string.scene_edit_delete_confirm, e.scene.getElement(e.selectedIndex).getFirstName()));
		d.setOnDismissListener(new SceneEditApplyDismissListener(e));
		d.show();
	}

	/**
	 * The menu of the selected element.
	 */
	void showElementMenu()
	{
		if (selectedIndex < 0)
			return;
		TaskElement e = scene.getElement(selectedIndex);
		int[] ids = { 610, 857, 1688, 1381, e.isVisible() ? 1061 : 1491, 856 };
		List<Integer> items = new ArrayList<Integer>();
		List<String> labels = new ArrayList<String>();
		for (int id : ids)
		{
			items.add(id);
			labels.add(ResourceUtils.getString(getResources(), id, new Object[0]));
		}
		RadioDialog d = new RadioDialog(this, R.string.scene_edit_element_menu);
		d.setItems(labels);
		d.setOnDismissListener(new SceneEditMenuDismissListener(this, items, e));
		d.show();
	}

	private void showModeDialog()
	{
		RadioDialog d = new RadioDialog(this, R.string.scene_edit_mode_title);
		d.setItems(new String[] { getString(R.string.scene_edit_mode_normal), getString(R.string.scene_edit_mode_move),
				getString(R.string.scene_edit_mode_resize) });
		d.setOnDismissListener(new SceneEditModeDismissListener(this));
		d.show();
	}

	/**
	 * Nothing is being dragged or waiting for a long press while an element is edited.
	 */
	void prepareEdit()
	{
		clearTouchState();
	}

	void finishEdit()
	{
		setTouchedIndex(-1);
	}

	void editElement(int index)
	{
		if (index >= 0 && index < scene.getElementCount())
			openElement(index, scene.getElement(index));
	}

	/**
	 * A new element (index -1) gets a place at the last press, with a name not yet in the scene;
	 * then the element editor opens on it.
	 */
	static void setElementAt(SceneEdit editor, int index, TaskElement e)
	{
		if (index == -1)
		{
			e.setCurrentOrientation(editor.scene.getOrientation());
			e.setScale(editor.scene.getScale());
			if (!e.isGeometryValid())
			{
				editor.layoutElement(e, editor.pressX, getSceneWidth(editor) / 3);
				editor.layoutElementVertical(e, editor.pressY, getSceneHeight(editor) / 8);
			}
			e.applyGeometry();
			String base = e.getFirstName();
			if (base == null || base.length() == 0)
				base = e.getType().name().substring(0, 1) + e.getType().name().substring(1).toLowerCase();
			String name = base;
			for (int n = 1; editor.scene.hasElement(name); n++)
				name = base + n;
			e.setName(name);
		}
		editor.openElement(index, e);
	}

	/**
	 * Opens the element editor on a copy of e; its answer replaces the element at index, or is
	 * added when index is -1.
	 */
	void openElement(int index, TaskElement e)
	{
		editing = e;
		editingIndex = index;
		Intent i = new Intent(this, SceneEditElement.class);
		i.putExtra(SceneEditElement.EXTRA_ELEMENT, e.createTab(0).serialize(0));
		i.putExtra(SceneEditElement.EXTRA_SCENE_NAME, sceneName);
		ArrayList<String> others = new ArrayList<String>();
		for (int k = 0; k < scene.getElementCount(); k++)
			if (k != index)
				others.add(scene.getElement(k).getFirstName());
		i.putStringArrayListExtra(SceneEditElement.EXTRA_OTHER_NAMES, others);
		startActivityForResult(i, REQUEST_ELEMENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_ELEMENT || editing == null)
			return;
		if (resultCode == RESULT_OK && data != null && data.hasExtra(SceneEditElement.EXTRA_ELEMENT))
		{
			TaskElement e = TaskElement.fromPacked(new ActionDataReader(data.getStringExtra(SceneEditElement.EXTRA_ELEMENT)));
			if (e != null)
			{
				e.setCurrentOrientation(scene.getOrientation());
				e.setScale(scene.getScale());
				if (editingIndex == -1)
				{
					scene.addElement(e);
					setSelectedIndex(scene.getElementCount() - 1);
				}
				else
				{
					scene.setElement(editingIndex, e);
					setSelectedIndex(editingIndex);
				}
				setModified();
				rebuildElements();
			}
		}
		editing = null;
		editingIndex = -1;
	}
}
