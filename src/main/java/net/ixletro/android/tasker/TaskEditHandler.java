package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Carries MacroEditView's messages (0 cancelled, 1 task available) to the task editor's screen.
 */
final class TaskEditHandler extends Handler
{
	private final TaskEdit editor;

	TaskEditHandler(TaskEdit editor)
	{
		super(Looper.getMainLooper());
		this.editor = editor;
	}

	@Override
	public void handleMessage(Message msg)
	{
		editor.handleEditorMessage(msg);
	}
}
