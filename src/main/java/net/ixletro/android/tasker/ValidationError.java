package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;

/**
 * A fault found when a scene is checked against the built-in scene it stands for. The message is
 * made from a string id and its arguments (element type name and element name); callers may
 * prefix it with more text.
 */
public final class ValidationError
{
	public String message;

	public ValidationError(int messageId, String[] args)
	{
		// the message ids are the code's own string ids, which need no Resources
		message = ResourceUtils.getString((Resources) null, messageId, (Object[]) args);
	}

	// shown as an error toast; the editor then keeps the old value
	public void show(Context context)
	{
		TaskerUtils.showError(context, message);
	}
}
