package net.ixletro.android.tasker;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one profile_list_item row, looked up once by ProfileListAdapter.getView and kept
 * in the row's tag: the name, up to four context slots, two task slots of three text lines each,
 * the lock, problem and slot icons and the drag margin. rowLayout is the row itself.
 */
final class ProfileViewHolder
{
	final ProfileListAdapter adapter;

	LinearLayout rowLayout, indicatorLayout;
	LinearLayout[] contextLayouts;
	LinearLayout[] taskLayouts;

	TextView profileName;
	TextView[] contextTexts;
	TextView[][] taskTexts;

	ImageView[] contextIcons, contextProblemIcons;
	ImageView[] taskIcons, enterExitIcons, taskProblemIcons;

	ImageView lockIcon, problemIcon;
	ImageButton slotButton;
	View dragMargin;

	ProfileViewHolder(ProfileListAdapter adapter)
	{
		this.adapter = adapter;
	}
}
