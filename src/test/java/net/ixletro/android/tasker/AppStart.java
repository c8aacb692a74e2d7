package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): launches the manifest's launcher activity in Robolectric, the
 * app's host here, prints the screen's visible texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		Activity activity = launch();
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File out = new File("target/screen.png");
		try (FileOutputStream s = new FileOutputStream(out))
		{
			b.compress(Bitmap.CompressFormat.PNG, 100, s);
		}
		System.out.println("screen: " + out.getAbsolutePath());
	}

	/** Starts the activity that the manifest names as launcher, and leaves it resumed and visible. */
	static Activity launch() throws Exception
	{
		// Android's runtime always has a default uncaught-exception handler, which CrashHandler
		// hands on to; the JVM that hosts Robolectric has none.
		if (Thread.getDefaultUncaughtExceptionHandler() == null)
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
			.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		Class<? extends Activity> c = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, main).setup().visible().get();
	}

	private static void printTexts(View v)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("text: " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
