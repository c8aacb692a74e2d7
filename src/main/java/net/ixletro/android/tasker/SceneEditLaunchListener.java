/*
 * Layout callback for the scene editor that acts only while layoutTime is negative. It schedules
 * scale-to-fit once the measured size agrees with the device orientation, updates the layout, and
 * opens any element named by the launch intent's el extra.
 */
package net.ixletro.android.tasker;

import android.content.Intent;

final class SceneEditLaunchListener implements LayoutListener
{
    final SceneEdit edit;
    SceneEditLaunchListener(SceneEdit edit)
    {
        this.edit = edit;
    }
	@Override
	public final void onLayout (int w, int h)
	{
		SceneEdit e = edit;
		if(e.layoutTime < 0)
		{
			if(w > 1 && h > 1)
			{
				// In landscape, w=800 with h=480 passes but w=480 with h=800 does not; sizes of 1
				// or less never trigger scaling.
				if(
					(TaskerUtils.isInLandscape (e) && w >= h) ||
					(!TaskerUtils.isInLandscape (e) && h >= w)
						)
					e.sceneView.post (new SceneEditLayoutRunnable(this));
			}

			e.updateLayout ();
			
			Intent i = e.getIntent ();
			if(null != i && i.hasExtra ("el"))
			{
				String elTab = i.getStringExtra ("el");
				// The extra is removed so that later layout passes, which repeat while layoutTime
				// stays negative, don't reopen the element.
				i.removeExtra ("el");
				int elIdx = e.scene.indexOfElement (elTab);
				if(elIdx < 0)
					Logger.warn ("SceneEdit", "bad launch element name "+elTab);
				else
					e.openElement (elIdx, e.scene.getElement (elIdx));
			}
		}
	}

}
