/*
 * Each test creates its input files in a fresh media8 directory under storage and runs one task
 * per step on the service started in setUp. It then checks the broadcast's success flag together
 * with the files, stored globals or sent broadcasts the actions leave. Graphics run in native
 * mode, so bitmaps are really encoded and decoded.
 */
package net.ixletro.android.tasker;

import static net.ixletro.android.tasker.TaskRuns.action;
import static net.ixletro.android.tasker.TaskRuns.succeeded;
import static net.ixletro.android.tasker.TaskRuns.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * The image (group 52), media (group 65) and input (group 55) actions in tasks run by
 * ExecuteService.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaActionsTest
{
	private Context context;
	private ServiceController<ExecuteService> service;
	private File root;

	@Before
	public void setUp()
	{
		context = RuntimeEnvironment.getApplication();
		root = TaskRuns.emptyStorageDir("media8");
		service = TaskRuns.startService();
	}

	@After
	public void tearDown()
	{
		TaskRuns.stopService(context, service);
	}

	/**
	 * Runs the actions as a named task and gives its completion broadcast.
	 */
	private Intent run(String name, TaskAction... actions) throws InterruptedException
	{
		return TaskRuns.run(context, task(name, actions), 10000);
	}

	@Test
	public void loadRotateAndSaveAnImage() throws Exception
	{
		// The image is 40 wide and 20 high, so a quarter turn swaps the bounds to 20 by 40.
		Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		File in = new File(root, "in.png");
		assertTrue(BitmapLoader.saveBitmap(b, in, BitmapFormat.PNG, 100));

		TaskAction load = new TaskAction(188);
		load.getImageArg(0).setFileName(in.toString());
		// The task is expected to fail at its last step, but the file written by the save before
		// it is still checked.
		Intent done = run("image", load,
				// right by 90 degrees (the second of ActionSpecs.rotationAngles)
				action(191, 1, 1),
				action(187, "media8/out.png", 100, true),
				// the image was let go by the save
				action(190, 0));
		assertFalse("flip without an image fails", succeeded(done));

		BitmapFactory.Options o = new BitmapFactory.Options();
		// Only the bounds are decoded, which is enough to check the rotation.
		o.inJustDecodeBounds = true;
		try (FileInputStream out = new FileInputStream(new File(root, "out.png")))
		{
			BitmapFactory.decodeStream(out, null, o);
		}
		assertEquals(20, o.outWidth);
		assertEquals(40, o.outHeight);
	}

	@Test
	public void playAMusicFileAndStopIt() throws Exception
	{
		File song = new File(root, "song.mp3");
		TaskerUtils.writeStringToFile("not really music", song, false);
		// Registering the path with Robolectric's media player shadow, with a duration of 60000
		// ms, lets the text file be prepared as media.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.toString()), new ShadowMediaPlayer.MediaInfo(60000, 0));

		assertTrue(succeeded(run("play", action(445, "media8/song.mp3", 0, false, 3))));
		// %MTRACK takes the file name without its extension.
		assertEquals("song", VariableUtil.getStoredGlobal(context, "%MTRACK"));

		assertTrue(succeeded(run("stop", action(449, true))));
		assertEquals("", VariableUtil.getStoredGlobal(context, "%MTRACK"));

		// with nothing playing, skipping fails
		assertFalse(succeeded(run("skip", action(451, 5))));
	}

	@Test
	public void closeSystemDialogsBroadcasts() throws Exception
	{
		assertTrue(succeeded(run("close", new TaskAction(513))));
		// The check passes if any broadcast the application sent carries
		// ACTION_CLOSE_SYSTEM_DIALOGS.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		boolean found = false;
		for (Intent i : sent)
			found |= Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(i.getAction());
		assertTrue(found);
	}
}
