/*
 * A single-choice list dialog. Callers load item labels with optional icons and descriptions,
 * RadioDialogAdapter draws them, and RadioItemClickListener records the tapped row in
 * selectedIndex and dismisses. reorderItems sorts items in place and keeps the pre-sort order in
 * previousItems, so getSelectedIndex can map a pick back to the order the caller supplied. Every
 * item setter ends in setItemIcons, which resets the selection, sort history and highlights and
 * installs a fresh adapter. Items, icons, descriptions, highlights and the title survive in the
 * instance state bundle.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class RadioDialog extends BaseDialog
{
	private static final String TAG = "RadioDialog";

	private TextView titleView;
    ListView listView;
	private ImageView helpButton;
	LayoutInflater inflater;
	/**
	 * -1 means nothing picked. Otherwise it indexes items in their current, possibly sorted,
	 * order.
	 */
	int selectedIndex = -1;
	/**
	 * A copy of items taken before the last reorder, or null when the items have not been
	 * reordered since they were last set.
	 */
	private String[] previousItems = null;
	String[] items = null;
	private int[] highlights = null;
	String[] descriptions = null;
	/**
	 * -1 means no locked row. Otherwise the adapter marks that row, and a tap moves the lock to
	 * the tapped row.
	 */
	int lockedIndex = -1;
	int titleRes;
	ImageArgIcon[] itemIcons;
	private List fixedItems = new java.util.ArrayList();

	public RadioDialog(Context context, int titleRes)
	{
		super(context);
		
		inflater = LayoutInflater.from(context);
		
		setContentView(R.layout.radiodialog);

	   	titleView = (TextView) findViewById(R.id.title);
	   	listView = (ListView) findViewById(R.id.dialog_content);

	   	helpButton = (ImageView) findViewById(R.id.button_help);

   		listView.setOnItemClickListener(new RadioItemClickListener(this));

	   	setTitle(titleRes);
	   	ThemeUtils.applyThemeToDialog(this);
	}

	@Override
	public void setTitle(int resid)
	{
		titleRes = resid;
		titleView.setText(ResourceUtils.getString(getContext(), resid, new Object[0]));
	}

	public int getTitleRes() { return titleRes; }

	/**
	 * The adapter reads items directly, so the new order appears the next time the list is
	 * redrawn.
	 */
	public void refresh()
	{
		reorderItems((String) null, (String) null);
	}

	public void setDividerHeight(int h)
	{
		listView.setDividerHeight(4);
	}

	public void reorderItems(String firstItem, String lastItem)
	{
		// The old order is copied before sorting so that icons, and later getSelectedIndex, can be
		// matched back by label. For example, items {"b","a"} with icons {B,A} sort to {"a","b"};
		// "a" is found at index 1 in previousItems, so itemIcons[0] becomes A.
		previousItems = new String[items.length];
		for (int i=0; i<items.length; i++)
			previousItems[i] = items[i];

		TaskerUtils.sortStrings(items, firstItem, null);
		if (itemIcons != null)
		{
			ImageArgIcon[] restore = itemIcons;
			itemIcons = new ImageArgIcon[restore.length];
			for (int i=0; i<items.length; i++)
			{
				int index = TaskerUtils.indexOfString(items[i], previousItems);
				itemIcons[i] = restore[index];
			}
		}
	}

	/**
	 * Clears fixedItems, so getFixedItems is empty after this setter.
	 */
	public void setItems(List items)
	{
		fixedItems = new java.util.ArrayList();
		setItemsAndIcons(items, null);
	}

	/**
	 * The fixed items come first, then the rest; a pick's index counts the fixed items too.
	 */
	public void setItemsWithFixed(List fixed, String[] rest)
	{
		// For example, fixed ["None"] with rest ["x","y"] gives items ["None","x","y"], and
		// picking "x" gives index 1. The fixed list is copied, so later changes to the caller's
		// list do not affect it.
		List all = new java.util.ArrayList(fixed);
		all.addAll(Arrays.asList(rest));
		setItemsAndIcons(all, null);
		fixedItems = new java.util.ArrayList(fixed);
	}

	/**
	 * The items at the top put there by setItemsWithFixed; empty after the other setters.
	 */
	public List getFixedItems() { return fixedItems; }

	/**
	 * iconList holds Integer drawable ids, and each is wrapped in an ImageArgIcon. It must be at
	 * least as long as list, or indexing it fails.
	 */
	public void setItemsAndIcons(List list, List iconList)
	{
		String[] l = new String[list.size()];
		if (iconList == null)
			itemIcons = null;
		else
			itemIcons = new ImageArgIcon[iconList != null ? iconList.size() : 0];

		for (int i=0; i<list.size(); i++)
		{
			l[i] = (String) list.get(i);
			if (itemIcons != null)
				itemIcons[i] = new ImageArgIcon(((Integer) iconList.get(i)).intValue());
		}
		setItemIcons(l, itemIcons);
	}

	/**
	 * Null elements are logged and skipped. The labels are shown in natural String order, not the
	 * set's order.
	 */
	public void setItemsFromSet(Set set)
	{
		String[] array = new String[set.size()];
		int index = 0;
		for (Object obj : set)
		{
			if (obj == null)
			{
				Logger.error(TAG, "null list element");
				continue;
			}
			array[index++] = (String) obj;
		}
		Arrays.sort(array);

		setItemIcons(array, (ImageArgIcon[]) null);
	}

	public void setItems(String[] list)
	{
		setItemIcons(list, (ImageArgIcon[]) null);
    }

	/**
	 * A null iconIds gives rows without icons; otherwise each id is wrapped in an ImageArgIcon.
	 */
	public void setItemIconIds(String[] list, int[] iconIds)
	{ 
 		ImageArgIcon[] is = null;
		if (iconIds != null)
		{
			is = new ImageArgIcon[iconIds.length];
			for (int i=0; i<list.length; i++)
				is[i] = new ImageArgIcon(iconIds[i]);
		}
		setItemIcons(list, is);
    }

	// list params must correspond
	public void setItemIcons(String[] list, ImageArgIcon[] iconArray)
	{ 
		selectedIndex = -1;
		previousItems = null;
		highlights = null;
 
		items = new String[list.length];
		for (int i=0; i<list.length; i++)
			items[i] = list[i];
    
		itemIcons = iconArray;
		listView.setAdapter(new RadioDialogAdapter(this));

		// Resetting the divider, the title and the hidden help button means showHelpButton or
		// showAppIconButton must be called after the items are set, not before.
		listView.setDividerHeight(1);

		setTitle(titleRes);
		helpButton.setVisibility(View.GONE);
    }

	public void showAppIconButton(int id)
	{
		helpButton.setVisibility(View.VISIBLE);
		helpButton.setImageResource(R.drawable.icon_tasker);
	}

	/**
	 * Default icons are stored as null, which the adapter draws as an empty but space-keeping
	 * slot.
	 */
	public void setItemIconObjects(List list, List iconList)
	{
		String[] l = new String[list.size()];
		if (iconList == null)
			itemIcons = null;
		else
			itemIcons = new ImageArgIcon[iconList.size()];

		for (int i=0; i<list.size(); i++)
		{
			l[i] = (String) list.get(i);
			if (itemIcons != null)
			{
				itemIcons[i] = (ImageArgIcon) iconList.get(i);
				if (itemIcons[i].isDefaultIcon())
					itemIcons[i] = null;
			}
		}
		setItemIcons(l, itemIcons);
	}

	public void setDescriptions(String[] descriptions)
	{
		this.descriptions = descriptions;
	}

	public void setLockedIndex(int index) { this.lockedIndex = index; }

	public void scrollToItem(int pos)
	{ listView.setSelection(pos); }

	/**
	 * Translates the current row back to the caller's original order. For example, items {"b","a"}
	 * sorted to {"a","b"} with row 0 tapped: "a" sits at index 1 of previousItems, so 1 is
	 * returned.
	 */
	public int getSelectedIndex()
	{
		if (previousItems == null)
			return selectedIndex;
		else
			return (selectedIndex == -1) ? selectedIndex :
				TaskerUtils.indexOfString(items[selectedIndex], previousItems);
	}

	/**
	 * Gives "" when nothing is picked, otherwise the label in the current order.
	 */
	public String getSelectedItem()
	{
  		return selectedIndex == -1 ? "" : items[selectedIndex]; 	
    }

	public void showHelpButton(int helpId)
	{
		helpButton.setVisibility(View.VISIBLE);
		helpButton.setOnClickListener(new HelpClickListener(this, helpId));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// cancel, rather than dismiss, is used so a cancel listener can tell backing out from
			// a pick; selectedIndex is left unchanged.
			cancel();
			handled = true;
		}
		else    	
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	@Override
	public Bundle onSaveInstanceState()
	{
		Bundle bundle = super.onSaveInstanceState();
		// Icons are stored as serialized strings, and null entries stay null so positions line up
		// with items on restore.
		if (itemIcons != null)
		{
			String[] itrs = new String[itemIcons.length]; 
			for (int i=0; i<itemIcons.length; i++)
				itrs[i] = (itemIcons[i] == null) ? null :
					itemIcons[i].createTab(0).serialize(0);
			bundle.putStringArray("itr", itrs);
		}
		if (highlights != null)
			bundle.putIntArray("hl", highlights);

		if (descriptions != null)
			bundle.putStringArray("de", descriptions);

		bundle.putStringArray("icn", items);
    
		if (previousItems != null)
			bundle.putStringArray("ico", previousItems);
		bundle.putInt("tit", titleRes);
		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Bundle inState)
	{
		super.onRestoreInstanceState(inState);  

		// The title is read first because setItemIcons below calls setTitle with titleRes.
		titleRes = inState.getInt("tit");
		ImageArgIcon[] iciList = null;
    
		if (inState.containsKey("itr"))
		{
			String[] itrs = inState.getStringArray("itr");
			iciList = new ImageArgIcon[itrs.length];
			for (int i=0; i<itrs.length; i++)
				iciList[i] = (itrs[i] == null) ? null : new ImageArgIcon(new ActionDataReader(itrs[i]));
		}

		// setItemIcons clears previousItems and highlights, so they must be restored after it.
		// selectedIndex is not saved and comes back as -1.
		setItemIcons(inState.getStringArray("icn"), iciList);
    
		if (inState.containsKey("ico"))
			previousItems = inState.getStringArray("ico");
		else
			previousItems = null;

		if (inState.containsKey("hl"))
			highlights = inState.getIntArray("hl");
		else
			highlights = null;

		if (inState.containsKey("de"))
			descriptions = inState.getStringArray("de");
		else
			descriptions = null;
	}
}
