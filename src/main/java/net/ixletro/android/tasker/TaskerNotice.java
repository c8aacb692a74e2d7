/*
 * A notice built on ActionBase with the fixed argument 5. Flag value 1 marks it transient and
 * value 2 marks it sticky; either one makes it dismissable.
 */
package net.ixletro.android.tasker;

public final class TaskerNotice extends ActionBase {
	
	public int flags = 0;
	
	public TaskerNotice(int titleId, int messageId, int imageResId, int flags,  String code,  Object ... args) {
		super(titleId, messageId, imageResId, code, 5, args);
		this.flags = flags;
	}
	
	public final boolean isSticky() {
		return (flags & 2) != 0;
	}
	
	public final boolean isDismissable() {
		return isSticky() || isTransient();
	}

	public final boolean isTransient() {
		return (flags & 1) != 0;
	}
}
