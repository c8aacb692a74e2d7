package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The media actions of group 65 as ExecuteService runs them: music play, play dir, forward, back
 * and stop (one MediaPlayer, its errors to MusicErrorListener, the title in %MTRACK), play
 * ringtone (through the service's RingtoneHandler), android media control, grab media button,
 * take photo, sound record and stop, scan card. The music player and the recorder stay between
 * actions and tasks.
 */
final class MediaActions
{
	private static final String LOGTAG = "E";

	static final int ACTION_TAKE_PHOTO = 101;
	static final int ACTION_PLAY_RINGTONE = 192;
	static final int ACTION_ANDROID_MEDIA_CONTROL = 443;
	static final int ACTION_MUSIC_PLAY = 445;
	static final int ACTION_MUSIC_PLAY_DIR = 447;
	static final int ACTION_MUSIC_STOP = 449;
	static final int ACTION_MUSIC_FORWARD = 451;
	static final int ACTION_MUSIC_BACK = 453;
	static final int ACTION_SOUND_RECORD = 455;
	static final int ACTION_SCAN_CARD = 459;
	static final int ACTION_GRAB_MEDIA_BUTTON = 490;
	static final int ACTION_SOUND_RECORD_STOP = 657;

	/** the most files play dir takes from a dir */
	private static final int MAX_DIR_FILES = 500;

	/** the longest take photo waits for the camera (ms) */
	private static final long PHOTO_TIMEOUT = 10000;

	/** key codes of android media control's commands, by arg value */
	private static final int[] mediaKeys = new int[] { KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PAUSE,
			KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_STOP,
			KeyEvent.KEYCODE_MEDIA_PLAY };

	/** the same commands for a player that listens to the music service's command broadcast */
	private static final String[] mediaCommands = new String[] { "next", "pause", "previous", "togglepause", "stop", "play" };

	private static MediaPlayer player = null;
	/** play dir: the files, the next to play, and play dir's own args */
	private static List playlist = null;
	private static int playlistNext = 0;
	private static boolean playlistRepeat = false;
	private static int playlistGap = 0;
	private static int playlistStream = AudioManager.STREAM_MUSIC;

	private static MediaRecorder recorder = null;

	private final ExecuteService service;

	MediaActions(ExecuteService service)
	{
		this.service = service;
	}

	static boolean handles(int code)
	{
		switch (code)
		{
		case ACTION_TAKE_PHOTO:
		case ACTION_PLAY_RINGTONE:
		case ACTION_ANDROID_MEDIA_CONTROL:
		case ACTION_MUSIC_PLAY:
		case ACTION_MUSIC_PLAY_DIR:
		case ACTION_MUSIC_STOP:
		case ACTION_MUSIC_FORWARD:
		case ACTION_MUSIC_BACK:
		case ACTION_SOUND_RECORD:
		case ACTION_SCAN_CARD:
		case ACTION_GRAB_MEDIA_BUTTON:
		case ACTION_SOUND_RECORD_STOP:
			return true;
		default:
			return false;
		}
	}

	ActionResult run(TaskAction action, Bundle locals)
	{
		switch (action.getCode())
		{
		case ACTION_MUSIC_PLAY:
		{
			// arg 0 the file, arg 1 the second to start at, arg 2 loop, arg 3 the stream
			File f = file(action, 0, locals);
			synchronized (MediaActions.class)
			{
				playlist = null;
				return play(service, f, ExecuteService.getArgInt(service, 1, action, locals) * 1000,
						action.getBoolArg(2).getValue(), action.getIntArg(3).getValue());
			}
		}
		case ACTION_MUSIC_PLAY_DIR:
			return playDir(action, locals);
		case ACTION_MUSIC_FORWARD:
		case ACTION_MUSIC_BACK:
		{
			// arg 0 the seconds to skip
			int ms = ExecuteService.getArgInt(service, 0, action, locals) * 1000;
			synchronized (MediaActions.class)
			{
				if (player == null)
					return fail(action.getName() + ": no music playing");
				int to = player.getCurrentPosition() + ((action.getCode() == ACTION_MUSIC_FORWARD) ? ms : -ms);
				player.seekTo(Math.max(0, Math.min(to, player.getDuration())));
			}
			return ActionResult.OK;
		}
		case ACTION_MUSIC_STOP:
			// arg 0 forget the dir being played
			synchronized (MediaActions.class)
			{
				stopPlayer(service);
				if (action.getBoolArg(0).getValue())
					playlist = null;
			}
			return ActionResult.OK;
		case ACTION_PLAY_RINGTONE:
			return playRingtone(action, locals);
		case ACTION_ANDROID_MEDIA_CONTROL:
			return mediaControl(action);
		case ACTION_GRAB_MEDIA_BUTTON:
			// arg 0: 0 grab, else let go
			if (!MediaButtonRegistrar.isAvailable())
				return fail("grab media button: not available");
			TaskerUtils.setMediaButtonGrabbed(service, action.getIntArg(0).getValue() == 0);
			return ActionResult.OK;
		case ACTION_SOUND_RECORD:
			return record(action, locals);
		case ACTION_SOUND_RECORD_STOP:
			synchronized (MediaActions.class)
			{
				if (recorder == null)
					return fail("sound record stop: not recording");
				try
				{
					recorder.stop();
				}
				catch (RuntimeException e)
				{
					Logger.warn(LOGTAG, "sound record stop: " + e);
				}
				recorder.release();
				recorder = null;
			}
			return ActionResult.OK;
		case ACTION_SCAN_CARD:
			return scan(action, locals);
		case ACTION_TAKE_PHOTO:
			return takePhoto(action, locals);
		default:
			return ActionResult.Err;
		}
	}

	// ------------------------------------------------------------------ music

	/**
	 * Call with the class locked. Plays f from startMs; the title goes to %MTRACK.
	 */
	private static ActionResult play(final ExecuteService service, File f, int startMs, boolean loop, int stream)
	{
		stopPlayer(service);
		if (!f.isFile())
			return fail("music play: no file " + f);
		MediaPlayer mp = new MediaPlayer();
		mp.setOnErrorListener(new MusicErrorListener(service));
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(MediaPlayer done)
			{
				synchronized (MediaActions.class)
				{
					if (done != player)
						return;
					stopPlayer(service);
					if (playlist != null)
						playNext(service);
				}
			}
		});
		try
		{
			mp.setAudioStreamType(stream);
			mp.setDataSource(f.toString());
			mp.setLooping(loop);
			mp.prepare();
			if (startMs > 0)
				mp.seekTo(startMs);
			mp.start();
		}
		catch (IOException | RuntimeException e)
		{
			Logger.logException(LOGTAG, "music play: " + f, e);
			mp.release();
			return ActionResult.Err;
		}
		player = mp;
		String title = f.getName();
		int dot = title.lastIndexOf('.');
		VariableUtil.recordPlayingTitle(service, (dot > 0) ? title.substring(0, dot) : title, true);
		return ActionResult.OK;
	}

	/**
	 * Call with the class locked.
	 */
	private static void stopPlayer(Context context)
	{
		if (player == null)
			return;
		try
		{
			player.stop();
		}
		catch (IllegalStateException e)
		{
		}
		player.release();
		player = null;
		VariableUtil.clearPlayingTitle(context, true);
	}

	/**
	 * arg 0 the dir, arg 1 its subdirs too, arg 2 music files only, arg 3 in random order, arg 4
	 * start again after the last, arg 5 seconds of silence between files.
	 */
	private ActionResult playDir(TaskAction action, Bundle locals)
	{
		File dir = file(action, 0, locals);
		if (!dir.isDirectory())
			return fail("music play dir: not a dir: " + dir);
		List files = TaskerUtils.listMusicFilesRec(dir, action.getBoolArg(1).getValue(), action.getBoolArg(2).getValue(),
				MAX_DIR_FILES, 0);
		if (files.isEmpty())
			return fail("music play dir: no files in " + dir);
		if (action.getBoolArg(3).getValue())
			Collections.shuffle(files);
		synchronized (MediaActions.class)
		{
			stopPlayer(service);
			playlist = files;
			playlistNext = 0;
			playlistRepeat = action.getBoolArg(4).getValue();
			playlistGap = ExecuteService.getArgInt(service, 5, action, locals);
			playlistStream = AudioManager.STREAM_MUSIC;
			return playNext(service);
		}
	}

	/**
	 * Call with the class locked. The next playlist file, after the gap when it is not the first.
	 */
	private static ActionResult playNext(final ExecuteService service)
	{
		if (playlistNext >= playlist.size())
		{
			if (!playlistRepeat)
			{
				playlist = null;
				return ActionResult.OK;
			}
			playlistNext = 0;
		}
		final File f = (File) playlist.get(playlistNext++);
		if (playlistNext > 1 && playlistGap > 0)
		{
			final List list = playlist;
			new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable()
			{
				public void run()
				{
					synchronized (MediaActions.class)
					{
						if (playlist == list)
							play(service, f, 0, false, playlistStream);
					}
				}
			}, playlistGap * 1000L);
			return ActionResult.OK;
		}
		return play(service, f, 0, false, playlistStream);
	}

	// ------------------------------------------------------------------ other sound

	/**
	 * arg 0 the type (ActionSpecs.getRingtoneType), arg 1 the title, else the type's default, arg
	 * 2 the stream. The service's RingtoneHandler plays it once.
	 */
	private ActionResult playRingtone(TaskAction action, Bundle locals)
	{
		int type = ActionSpecs.getRingtoneType(action.getIntArg(0).getValue());
		String title = ExecuteService.getArgString(service, 1, action, locals).trim();
		Uri uri = (title.length() == 0) ? RingtoneManager.getDefaultUri(type) : Ringtones.titleToUri(service, type, title);
		if (uri == null)
			return fail("play ringtone: no tone " + title);
		Bundle b = new Bundle();
		b.putString("uri", uri.toString());
		b.putInt("stream", action.getIntArg(2).getValue());
		Message m = service.ringtoneHandler.obtainMessage();
		m.setData(b);
		service.ringtoneHandler.sendMessage(m);
		return ActionResult.OK;
	}

	/**
	 * arg 0 the command (mediaKeys), arg 1 as a media button press, else as the music service's
	 * command broadcast.
	 */
	private ActionResult mediaControl(TaskAction action)
	{
		int cmd = action.getIntArg(0).getValue();
		if (cmd < 0 || cmd >= mediaKeys.length)
			return ActionResult.Err;
		if (action.getBoolArg(1).getValue())
		{
			AudioManager am = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
			long now = SystemClock.uptimeMillis();
			am.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, mediaKeys[cmd], 0));
			am.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, mediaKeys[cmd], 0));
		}
		else
		{
			Intent i = new Intent("com.android.music.musicservicecommand");
			i.putExtra("command", mediaCommands[cmd]);
			service.sendBroadcast(i);
		}
		return ActionResult.OK;
	}

	/**
	 * arg 0 the file, arg 1 the source (ActionSpecs.audioSources), arg 2 the most seconds (0 no
	 * limit), arg 3 the encoder (ActionSpecs.audioFormatKeys), arg 4 the output format
	 * (ActionSpecs.outputFormatKeys). It goes on until sound record stop.
	 */
	private ActionResult record(TaskAction action, Bundle locals)
	{
		File f = file(action, 0, locals);
		int encoder = action.getIntArg(3).getValue();
		int format = action.getIntArg(4).getValue();
		if (encoder < 0 || encoder >= ActionSpecs.audioFormatKeys.length || format < 0
				|| format >= ActionSpecs.outputFormatKeys.length)
			return ActionResult.Err;
		synchronized (MediaActions.class)
		{
			if (recorder != null)
				return fail("sound record: already recording");
			File parent = f.getParentFile();
			if (parent != null)
				TaskerUtils.makeDirs(parent);
			MediaRecorder r = new MediaRecorder();
			try
			{
				r.setAudioSource(action.getIntArg(1).getValue());
				r.setOutputFormat(ActionSpecs.outputFormatKeys[format]);
				r.setAudioEncoder(ActionSpecs.audioFormatKeys[encoder]);
				int secs = ExecuteService.getArgInt(service, 2, action, locals);
				if (secs > 0)
					r.setMaxDuration(secs * 1000);
				r.setOutputFile(f.toString());
				r.prepare();
				r.start();
			}
			catch (IOException | RuntimeException e)
			{
				Logger.logException(LOGTAG, "sound record: " + f, e);
				r.release();
				return ActionResult.Err;
			}
			recorder = r;
		}
		return ActionResult.OK;
	}

	/**
	 * arg 0 a file or dir to scan, else all of external storage: the media-mounted broadcast
	 * (TaskerUtils.getMediaMountedIntent) where the system lets an app send it, else the scanner
	 * is given every file.
	 */
	private ActionResult scan(TaskAction action, Bundle locals)
	{
		String path = ExecuteService.getArgString(service, 0, action, locals).trim();
		if (path.length() == 0)
		{
			try
			{
				service.sendBroadcast(TaskerUtils.getMediaMountedIntent());
				return ActionResult.OK;
			}
			catch (SecurityException e)
			{
				Logger.debug(LOGTAG, "scan card: media mounted broadcast refused, scanning files");
			}
		}
		File root = (path.length() == 0) ? TaskerUtils.getExternalStorageDir() : new File(TaskerUtils.toExternalPath(path));
		if (root == null || !root.exists())
			return fail("scan card: nothing at " + path);
		List paths = new ArrayList();
		collectFiles(root, paths);
		MediaScannerConnection.scanFile(service, (String[]) paths.toArray(new String[paths.size()]), null, null);
		return ActionResult.OK;
	}

	private static void collectFiles(File f, List out)
	{
		if (!f.isDirectory())
		{
			out.add(f.toString());
			return;
		}
		File[] children = f.listFiles();
		if (children == null || new File(f, ".nomedia").exists())
			return;
		for (File c : children)
			collectFiles(c, out);
	}

	// ------------------------------------------------------------------ camera

	/**
	 * arg 0 the camera (0 back, else front), arg 1 the file name without .jpg, arg 2 its naming
	 * (0 a sequence number, 1 the date and time, 2 as it is), arg 3 add it to the gallery, arg 4
	 * discreet (no shutter sound), arg 5 the size "WxH", args 6 to 8 the scene mode, white
	 * balance and flash (indexes of ActionSpecs.sceneModes, whiteBalanceModes, flashModes). The
	 * picture goes to DCIM/<app dir> on external storage unless the name is a path.
	 */
	private ActionResult takePhoto(TaskAction action, Bundle locals)
	{
		File f = photoFile(action, locals);
		if (f == null)
			return ActionResult.Err;
		int id = findCamera(action.getIntArg(0).getValue() != 0);
		Camera camera = null;
		try
		{
			camera = MultiCamera.isAvailable() ? MultiCamera.openCamera(id) : Camera.open();
			if (camera == null)
				return fail("take photo: no camera");
			Camera.Parameters p = camera.getParameters();
			String size = ExecuteService.getArgString(service, 5, action, locals).trim();
			String[] wh = size.split("x");
			if (wh.length == 2)
			{
				try
				{
					p.setPictureSize(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
				}
				catch (NumberFormatException e)
				{
					Logger.warn(LOGTAG, "take photo: bad size " + size);
				}
			}
			if (CameraParameters.hasFlashControl())
			{
				CameraParameters.setSceneMode(p, pick(ActionSpecs.sceneModes, action.getIntArg(6).getValue()));
				CameraParameters.setWhiteBalance(p, pick(ActionSpecs.whiteBalanceModes, action.getIntArg(7).getValue()));
				CameraParameters.setFlashMode(p, pick(ActionSpecs.flashModes, action.getIntArg(8).getValue()));
			}
			camera.setParameters(p);
			if (action.getBoolArg(4).getValue())
				camera.enableShutterSound(false);
			camera.setPreviewTexture(new SurfaceTexture(0));
			camera.startPreview();

			final byte[][] jpeg = new byte[1][];
			final CountDownLatch done = new CountDownLatch(1);
			camera.takePicture(null, null, new Camera.PictureCallback()
			{
				public void onPictureTaken(byte[] data, Camera c)
				{
					jpeg[0] = data;
					done.countDown();
				}
			});
			if (!done.await(PHOTO_TIMEOUT, TimeUnit.MILLISECONDS) || jpeg[0] == null)
				return fail("take photo: no picture");
			FileOutputStream out = new FileOutputStream(f);
			try
			{
				out.write(jpeg[0]);
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException | RuntimeException | InterruptedException e)
		{
			Logger.logException(LOGTAG, "take photo", e);
			return ActionResult.Err;
		}
		finally
		{
			if (camera != null)
				camera.release();
		}
		if (action.getBoolArg(3).getValue())
			MediaScannerConnection.scanFile(service, new String[] { f.toString() }, new String[] { "image/jpeg" }, null);
		return ActionResult.OK;
	}

	private File photoFile(TaskAction action, Bundle locals)
	{
		String name = ExecuteService.getArgString(service, 1, action, locals).trim();
		if (name.length() == 0)
			return null;
		File dir;
		if (name.contains(File.separator))
		{
			File named = new File(TaskerUtils.toExternalPath(name));
			dir = named.getParentFile();
			name = named.getName();
		}
		else
			dir = new File(new File(TaskerUtils.getExternalStorageDir(), "DCIM"), Constants.TASKER_DIR_NAME);
		if (!TaskerUtils.makeDirs(dir))
			return null;
		switch (action.getIntArg(2).getValue())
		{
		case 0:
		{
			int n = 1;
			while (new File(dir, name + n + ".jpg").exists())
				n++;
			return new File(dir, name + n + ".jpg");
		}
		case 1:
			return new File(dir, name + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".jpg");
		default:
			return new File(dir, name + ".jpg");
		}
	}

	/**
	 * The first camera facing the wanted way, else camera 0.
	 */
	private static int findCamera(boolean front)
	{
		if (!MultiCamera.isAvailable())
			return 0;
		int want = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		for (int i = 0; i < MultiCamera.numberOfCameras(); i++)
		{
			Object info = MultiCamera.getCameraInfo(i);
			if (info instanceof Camera.CameraInfo && ((Camera.CameraInfo) info).facing == want)
				return i;
		}
		return 0;
	}

	private static String pick(String[] values, int index)
	{
		return values[(index >= 0 && index < values.length) ? index : 0];
	}

	// ------------------------------------------------------------------ helpers

	private File file(TaskAction action, int index, Bundle locals)
	{
		return new File(TaskerUtils.toExternalPath(ExecuteService.getArgString(service, index, action, locals).trim()));
	}

	private static ActionResult fail(String why)
	{
		Logger.warn(LOGTAG, why);
		return ActionResult.Err;
	}
}
