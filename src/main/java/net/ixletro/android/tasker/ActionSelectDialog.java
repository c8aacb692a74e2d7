/*
 * A two-step picker dialog: its grid first lists categories through CategoryAdapter, and a tap
 * switches the same grid to CodeAdapter, which lists that category's event codes. Both adapters
 * read the category index held in CodeAdapter.selectedCategory, so that field decides which codes
 * are shown and which category the title describes. Tapping an available code stores it in
 * selectedId and dismisses the dialog, so callers read getSelectedId afterwards. The Back key in
 * code mode returns to the category list instead of closing.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public class ActionSelectDialog extends ActionCodeSelectDialog implements AdapterView.OnItemClickListener
{
	private CategoryAdapter categoryAdapter;
	private CodeAdapter codeAdapter;
	/**
	 * Stays -1 until an available code is tapped or setSelectedId is called.
	 */
	private int selectedId = -1;

	public ActionSelectDialog(Context c)
	{
		super(c, null);

		categoryAdapter = new CategoryAdapter(this, c);

		codeAdapter = new CodeAdapter(this, c);
		super.codeGrid.setOnItemClickListener(this);

		// Start in category mode; the code adapter is built but not shown yet.
		setCategoryMode(true, -1);

		ThemeUtils.applyThemeToDialog(this);
	}

	public final int getSelectedId()
	{
		return selectedId;
	}

	public final void setSelectedId(int code)
	{
		selectedId = code;
	}

	public final void setCategoryMode(boolean on)
	{
		setCategoryMode(on, -1);
	}

	public final void setCategoryMode(boolean on, int ccode)
	{
		if (on)
		{
			super.codeGrid.setAdapter(categoryAdapter);
			super.title.setText(ResourceUtils.getString(getContext(), 931, new Object[0]));
			super.titleIconLeft.setVisibility(View.GONE);
			super.titleIconRight.setVisibility(View.GONE);
		}
		else
		{
			// With no usable code given (-1 or 999), the code comes from the adapter's current
			// index; otherwise the index is derived from the code, so title, icons and listed
			// codes always describe the same category.
			if (ccode == -1 || ccode == 999)
				ccode = EventSpecs.getCategoryCodeAt(codeAdapter.getSelectedCategory());
			else
				codeAdapter.selectedCategory = EventSpecs.getCategoryIndex(ccode);

			super.codeGrid.setAdapter(codeAdapter);
			Resources r = getContext().getResources();
			super.title.setText(
					TaskerUtils.formatSafe(
							ResourceUtils.getString(getContext(), 344, new Object[0]),
							new Object[] { EventSpecs.getCategoryName(r, ccode) }));
			super.titleIconLeft.setVisibility(View.VISIBLE);
			super.titleIconRight.setVisibility(View.VISIBLE);

			int catImageId = EventSpecs.getCategoryIconId(ccode);
			super.titleIconLeft.setImageResource(catImageId);
			super.titleIconRight.setImageResource(catImageId);
		}
	}

	// for navigating categories and codes
	@Override
	public void onItemClick(AdapterView adapterView, View view, int pos, long id)
	{
		Adapter adapter = adapterView.getAdapter();

		// The adapter currently bound to the grid tells which level was tapped.
		if (adapter.equals(categoryAdapter))
		{
			// The row position is a category index, e.g. tapping the third row sets index 2, and
			// setCategoryMode then turns index 2 into its category code for the title.
			codeAdapter.selectedCategory = pos;
			setCategoryMode(false, -1);
		}
		else
		{
			// Turns the position within the selected category into a global event code.
			int code = EventSpecs.getCategoryEventCode(codeAdapter.getSelectedCategory(), pos);
			if (EventSpecs.isEventAvailable(code))
			{
				selectedId = code;
				dismiss();
			}
			else
			{
				TaskerUtils.showShortToastRes(getContext(), 1743, new Object[0]);
				// Clears the highlight so the refused item does not look picked.
				View v = codeGrid.getSelectedView();
				if (v != null)
					v.setSelected(false);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean processed = false;
		// Back is only taken over when codes are shown.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			if (codeGrid.getAdapter().equals(codeAdapter))
			{
				setCategoryMode(true, -1);
				processed = true;
			}
		// if pressed on categories, allow dialog to close
		if (!processed)
			processed = super.onKeyDown(keyCode, event);
		return processed;
	}
}
