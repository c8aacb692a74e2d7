package net.ixletro.android.tasker;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ZzI5aSmoke {
	@Test
	public void all() throws Exception {
		ActionSpecs.loadNames(RuntimeEnvironment.getApplication());
		StringBuilder bad = new StringBuilder();
		int n = 0;
		for (Object name : ActionSpecs.getSortedNames()) {
			int code = ActionSpecs.getCodeForName((String) name);
			if (code < 0) continue;
			n++;
			try {
				Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionEdit.class);
				intent.putExtra("raf", "None");
				intent.putExtra("aci", new TaskAction(code).createTab(0).toBundle());
				ActionEdit e = Robolectric.buildActivity(ActionEdit.class, intent).setup().get();
				ShadowLooper.idleMainLooper();
				e.doneButton.performClick();
				ShadowLooper.idleMainLooper();
			} catch (Throwable t) {
				String where = "";
				for (StackTraceElement s : t.getStackTrace()) if (s.getClassName().startsWith("net.ixletro")) { where = s.toString(); break; }
				bad.append(code).append(": ").append(t).append(" @ ").append(where).append("\n");
			}
		}
		System.out.println("SMOKE tried " + n + "\n" + bad);
	}
}
