package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * Shows a scene the scene manager holds (extra "sn") in a window of the scene's window type. Its
 * elements' events run the tasks bound to them, with the event's variables (%element_name, ...)
 * as the task's local variables. A hide-scene broadcast for the scene finishes it.
 */
public class SceneActivity extends Activity implements ElementListener
{
	private static final String TAG = "SceneActivity";

	String sceneName = null;
	SceneView sceneView = null;

	private HideSceneReceiver hideReceiver = null;
	private final SceneActivityHandler handler = new SceneActivityHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		sceneName = getIntent().getStringExtra(SceneLauncher.EXTRA_SCENE_NAME);
		DisplayConfig scene = (sceneName == null) ? null : SceneManager.getScene(sceneName);
		// overlays and dialogs are a window over what is behind
		if (scene != null && DisplayConfig.isWindowed(scene.getWindowType()))
			setTheme(android.R.style.Theme_Dialog);
		super.onCreate(savedInstanceState);
		if (scene == null)
		{
			Logger.warn(TAG, "no scene " + sceneName);
			finish();
			return;
		}

		SceneWindowType type = scene.getWindowType();
		if (type != SceneWindowType.ActivityFullWindow && type != SceneWindowType.ActivityFullDisplay)
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (type == SceneWindowType.ActivityFullDisplay || type == SceneWindowType.ActivityFullDisplayNoTitle
				|| type == SceneWindowType.OverlayBlockingFullDisplay)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (type == SceneWindowType.DialogDimBehind || type == SceneWindowType.DialogBlurBehind)
			ThemeUtils.setDimAmount(getWindow(), 0.6f);

		setContentView(R.layout.scene);
		sceneView = (SceneView) findViewById(R.id.scene_view);
		sceneView.setLayoutListener(new SceneLayoutListener(this));
		// a window over what is behind wraps the scene; a full screen one shows it centred
		if (scene.isFixedSize())
			sceneView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(scene.getWidth(), scene.getHeight(), Gravity.CENTER));

		hideReceiver = new HideSceneReceiver(this);
		IntentFilter filter = new IntentFilter(SceneManager.ACTION_HIDE_SCENE);
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(hideReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(hideReceiver, filter);

		handler.sendEmptyMessage(1);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		// shown again: lay the scene out afresh
		if (sceneView != null)
		{
			sceneView.setLayoutListener(new SceneLayoutListener(this));
			sceneView.requestLayout();
		}
	}

	/**
	 * A window smaller than the screen takes the scene's size, centred for the dialog types;
	 * overlays let touches outside them through, except the blocking ones.
	 */
	void applyWindowParams(Window window, DisplayConfig scene, WindowManager.LayoutParams params)
	{
		SceneWindowType type = scene.getWindowType();
		if (scene.getWidth() > 0)
			params.width = scene.getWidth();
		if (scene.getHeight() > 0)
			params.height = scene.getHeight();
		params.gravity = Gravity.CENTER;
		if (type == SceneWindowType.Overlay)
			params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		if (type == SceneWindowType.DialogDimBehind || type == SceneWindowType.DialogBlurBehind)
		{
			params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			params.dimAmount = 0.6f;
		}
	}

	/**
	 * Closes the scene's window; reason goes to the log.
	 */
	void finishScene(String reason)
	{
		Logger.info(TAG, sceneName + ": finish: " + reason);
		finish();
	}

	/**
	 * An element event: the built actions (index -1) or the task with id index run at priority,
	 * with the event's variables as local variables. A built-in dialog's own actions use the
	 * scene's local variables, so what they store to a local stays with the scene for the task
	 * that showed it.
	 */
	@Override
	public void onResult(int index, TaskAction[] actions, int priority, ArrayList<StringPair> items)
	{
		DisplayConfig scene = SceneManager.getScene(sceneName);
		Bundle locals = (index == -1 && scene != null && scene.hasVariables()) ? scene.getVariables() : new Bundle();
		if (items != null)
			for (StringPair p : items)
				locals.putString(p.key, p.value);

		Task task;
		if (index == -1)
		{
			task = TaskerData.newTask();
			if (actions != null)
				for (TaskAction a : actions)
					task.addAction(a);
		}
		else
		{
			Task stored = TaskerData.getExeData(this).getById(index);
			if (stored == null)
			{
				Logger.warn(TAG, sceneName + ": no task with id " + index);
				return;
			}
			task = stored.copy();
		}
		ExecuteService.executeWithLocals(this, task, priority, locals);
	}

	@Override
	protected void onDestroy()
	{
		if (hideReceiver != null)
			unregisterReceiver(hideReceiver);
		if (sceneName != null)
			SceneManager.detach(sceneName, this);
		super.onDestroy();
	}
}
