package net.ixletro.android.tasker;

import android.content.res.Resources;
import android.os.Bundle;

/**
 * Settings shared by the scene elements when they draw and run scripts: the local variables
 * their parameters expand against, the pixels per dp for shape strokes, and the priority and id
 * namespace of the script bridge of web elements.
 */
public final class PrefsHelper
{
	/**
	 * Scene elements run their actions one above the default scene priority 5 (see
	 * SceneElementHandler); web element scripts run at the same level.
	 */
	private static final int SCRIPT_PRIORITY = 5 + 1;

	private static final String ELEMENT_ID_PREFIX = "element";

	private PrefsHelper()
	{
	}

	/**
	 * A fresh, empty set of local variables: element parameters outside a task see only the
	 * global variables.
	 */
	public static Bundle getVarSettings()
	{
		return new Bundle();
	}

	/**
	 * Pixels per dp of the screen.
	 */
	public static float getPixelWidth()
	{
		return Resources.getSystem().getDisplayMetrics().density;
	}

	/**
	 * The priority of scripts run from a web element.
	 */
	public static int getJsSettings()
	{
		return SCRIPT_PRIORITY;
	}

	/**
	 * Put before "/" and the element name, whose hash gives a web element's script id.
	 */
	public static String getIdPrefix()
	{
		return ELEMENT_ID_PREFIX;
	}
}
