/*
 * Builds a title-less dialog from the actioncodeselect layout, with a code grid, a title, two
 * title icons and a plugin button. When a category is given, the plugin button opens a
 * PluginChooseListener for it. When the category is null, the button is removed from the layout.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ActionCodeSelectDialog extends BaseDialog {

	protected GridView codeGrid;
	protected TextView title;
	protected ImageButton pluginChoose;
	protected ImageView titleIconLeft;
	protected ImageView titleIconRight;
	
	public ActionCodeSelectDialog(Context context, ActionCategory actionKind) {
		super(context);

		// The no-title feature must be requested before setContentView, because Android rejects
		// window features requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.actioncodeselect);

		codeGrid = (GridView)findViewById(R.id.code_grid);
		title = (TextView)findViewById(R.id.title);
		titleIconLeft = (ImageView)findViewById(R.id.title_icon_left);
		titleIconRight = (ImageView)findViewById(R.id.title_icon_right);
		pluginChoose = (ImageButton)findViewById(R.id.plugin_choose);
		
		if (actionKind == null) {
			pluginChoose.setVisibility(View.GONE);
		}
		else {
			pluginChoose.setOnClickListener(new PluginChooseListener(this, actionKind));
		}
	}

}
