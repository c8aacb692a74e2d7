/*
 * Handles a click by flipping the context's effective privacy to its opposite, storing that on the
 * context, and then redrawing the button icon to match.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.widget.ImageButton;

final class PrivacyToggleListener implements View.OnClickListener
{
	PrivacyToggleListener(TaskerContext context, ImageButton ib)
	{
		this.context = context;
		this.ib = ib;
	}
	final TaskerContext context;
	final ImageButton ib;
	
	@Override
	public final void onClick(View v)
	{
		// getPrivacy resolves Unset to the default, so a context that was never set starts from
		// Public or its subclass default.
		Visibility newVisibility = PortalManager.oppositeVisibility(context.getPrivacy());
		context.setPrivacy(newVisibility);
		ib.setImageResource(PortalManager.getVisibilityIcon(newVisibility));
	}
}
