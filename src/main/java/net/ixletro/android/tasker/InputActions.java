package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The input actions of group 55 as ExecuteService runs them: close system dialogs, input method
 * select, voice command, get voice (the system's speech recogniser, its words in %VOICE), and, as
 * root through the input command, button, dpad and type.
 */
final class InputActions
{
	private static final String LOGTAG = "E";

	static final int ACTION_CLOSE_SYSTEM_DIALOGS = 513;
	static final int ACTION_DPAD = 701;
	static final int ACTION_TYPE = 702;
	static final int ACTION_BUTTON = 703;
	static final int ACTION_INPUT_METHOD_SELECT = 804;
	static final int ACTION_GET_VOICE = 903;
	static final int ACTION_VOICE_COMMAND = 904;

	/** key codes of ActionSpecs.keyNames, in its order */
	private static final int[] buttonKeys = new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_CALL, KeyEvent.KEYCODE_CAMERA,
			KeyEvent.KEYCODE_ENDCALL, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN,
			KeyEvent.KEYCODE_SEARCH };

	/** key codes of ActionSpecs.dpadDirections, in its order */
	private static final int[] dpadKeys = new int[] { KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
			KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER };

	private final Context context;

	InputActions(Context context)
	{
		this.context = context;
	}

	static boolean handles(int code)
	{
		return code == ACTION_CLOSE_SYSTEM_DIALOGS || code == ACTION_DPAD || code == ACTION_TYPE || code == ACTION_BUTTON
				|| code == ACTION_INPUT_METHOD_SELECT || code == ACTION_VOICE_COMMAND || code == ACTION_GET_VOICE;
	}

	ActionResult run(TaskAction action, Bundle locals)
	{
		switch (action.getCode())
		{
		case ACTION_CLOSE_SYSTEM_DIALOGS:
			context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			return ActionResult.OK;
		case ACTION_INPUT_METHOD_SELECT:
		{
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm == null)
				return ActionResult.Err;
			imm.showInputMethodPicker();
			return ActionResult.OK;
		}
		case ACTION_VOICE_COMMAND:
		{
			Intent i = new Intent(Intent.ACTION_VOICE_COMMAND);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try
			{
				context.startActivity(i);
				return ActionResult.OK;
			}
			catch (android.content.ActivityNotFoundException e)
			{
				Logger.warn(LOGTAG, "voice command: no activity");
				return ActionResult.Err;
			}
		}
		case ACTION_GET_VOICE:
			return getVoice(action, locals);
		case ACTION_BUTTON:
			// arg 0 the button
			return keys(buttonKeys, action.getIntArg(0).getValue(), 1);
		case ACTION_DPAD:
			// arg 0 the direction, arg 1 how often
			return keys(dpadKeys, action.getIntArg(0).getValue(), ExecuteService.getArgInt(context, 1, action, locals));
		case ACTION_TYPE:
		{
			// arg 0 the text, arg 1 how often
			String text = ExecuteService.getArgString(context, 0, action, locals);
			int times = ExecuteService.getArgInt(context, 1, action, locals);
			// the input command takes %s for a space
			String arg = "'" + text.replace("'", "'\\''").replace(" ", "%s") + "'";
			StringBuilder cmd = new StringBuilder();
			for (int i = 0; i < Math.max(1, times); i++)
			{
				if (i > 0)
					cmd.append("; ");
				cmd.append("input text ").append(arg);
			}
			return FileActions.root(cmd.toString());
		}
		default:
			return ActionResult.Err;
		}
	}

	/**
	 * arg 0 the prompt, arg 1 the language model (0 free form, else web search), arg 2 the most
	 * results, arg 3 the seconds to wait. The results, comma separated, go to %VOICE; none in
	 * time, or an error of the recogniser, fails the action.
	 */
	private ActionResult getVoice(TaskAction action, Bundle locals)
	{
		if (!SpeechRecognizer.isRecognitionAvailable(context))
		{
			Logger.warn(LOGTAG, "get voice: no recogniser");
			return ActionResult.Err;
		}
		final Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		i.putExtra(RecognizerIntent.EXTRA_PROMPT, ExecuteService.getArgString(context, 0, action, locals));
		i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, (action.getIntArg(1).getValue() == 0)
				? RecognizerIntent.LANGUAGE_MODEL_FREE_FORM : RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
		i.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, Math.max(1, ExecuteService.getArgInt(context, 2, action, locals)));
		int timeout = ExecuteService.getArgInt(context, 3, action, locals);

		final String[] heard = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		final SpeechRecognizer[] recognizer = new SpeechRecognizer[1];
		final Handler main = new Handler(Looper.getMainLooper());
		// the recogniser must be made and used on the main thread
		main.post(new Runnable()
		{
			public void run()
			{
				recognizer[0] = SpeechRecognizer.createSpeechRecognizer(context);
				recognizer[0].setRecognitionListener(new VoiceListener(heard, done));
				recognizer[0].startListening(i);
			}
		});
		try
		{
			done.await(Math.max(1, timeout), TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			Logger.warn(LOGTAG, "get voice: interrupted");
		}
		main.post(new Runnable()
		{
			public void run()
			{
				if (recognizer[0] != null)
					recognizer[0].destroy();
			}
		});
		if (heard[0] == null)
		{
			Logger.warn(LOGTAG, "get voice: nothing heard");
			return ActionResult.Err;
		}
		VariableUtil.storeValue(context, "%VOICE", heard[0], true, locals);
		return ActionResult.OK;
	}

	/**
	 * Hands the recogniser's results, comma separated, back to getVoice.
	 */
	private static final class VoiceListener implements RecognitionListener
	{
		private final String[] heard;
		private final CountDownLatch done;

		VoiceListener(String[] heard, CountDownLatch done)
		{
			this.heard = heard;
			this.done = done;
		}

		public void onResults(Bundle results)
		{
			List<String> words = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			if (words != null && !words.isEmpty())
				heard[0] = TextUtils.join(",", words);
			done.countDown();
		}

		public void onError(int error)
		{
			Logger.warn(LOGTAG, "get voice: recogniser error " + error);
			done.countDown();
		}

		public void onReadyForSpeech(Bundle params)
		{
		}

		public void onBeginningOfSpeech()
		{
		}

		public void onRmsChanged(float rmsdB)
		{
		}

		public void onBufferReceived(byte[] buffer)
		{
		}

		public void onEndOfSpeech()
		{
		}

		public void onPartialResults(Bundle partialResults)
		{
		}

		public void onEvent(int eventType, Bundle params)
		{
		}
	}

	/**
	 * Presses the key of codes[index] times times.
	 */
	private static ActionResult keys(int[] codes, int index, int times)
	{
		if (index < 0 || index >= codes.length)
			return ActionResult.Err;
		StringBuilder cmd = new StringBuilder();
		for (int i = 0; i < Math.max(1, times); i++)
		{
			if (i > 0)
				cmd.append("; ");
			cmd.append("input keyevent ").append(codes[index]);
		}
		return FileActions.root(cmd.toString());
	}
}
