package net.ixletro.android.tasker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's light channels (LEDs, key and screen backlights) that the kernel lists under
 * /sys/class/leds, each with a brightness file and a maximum level.
 */
public final class LightControl
{
	private static final String LEDS_DIR = "/sys/class/leds";

	public static boolean isAvailable()
	{
		return getOptions().length > 0;
	}

	/**
	 * Names of the channels that have a brightness file, sorted.
	 */
	public static String[] getOptions()
	{
		List<String> names = new ArrayList<String>();
		String[] entries = new File(LEDS_DIR).list();
		if (entries != null)
		{
			for (String name : entries)
			{
				if (new File(LEDS_DIR + "/" + name + "/brightness").exists())
					names.add(name);
			}
		}
		String[] options = names.toArray(new String[names.size()]);
		Arrays.sort(options);
		return options;
	}

	/**
	 * The channel's highest brightness level, or -1 when the channel is unknown or its maximum
	 * cannot be read.
	 */
	public static int getMax(String channel)
	{
		int max = -1;
		String path = LEDS_DIR + "/" + channel + "/max_brightness";
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(path));
			String line = reader.readLine();
			Integer value = (line == null) ? null : TaskerUtils.parseInteger(line.trim());
			if (value != null)
				max = value.intValue();
		}
		catch (IOException e)
		{
			Logger.debug("LightControl", "read " + path + ": " + e.toString());
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return max;
	}
}
