package net.ixletro.android.tasker;

import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * CPU frequency scaling of each core, read from the kernel's cpufreq files under
 * /sys/devices/system/cpu. Frequencies are in kHz, as the kernel gives them.
 */
public final class CpuControl
{
	private static final String CPU_DIR = "/sys/devices/system/cpu";

	/**
	 * Main-prefs key prefix of the first maximum frequency seen for a core.
	 */
	private static final String LIMIT_KEY = "cpuLim";

	/**
	 * True when the kernel offers cpufreq scaling for the first core.
	 */
	public static boolean isAvailable()
	{
		return new File(cpufreqFile(0, "scaling_governor")).exists();
	}

	/**
	 * Number of cpuN directories; 0 when the directory cannot be listed.
	 */
	public static int getCoreCount()
	{
		int count = 0;
		String[] names = new File(CPU_DIR).list();
		if (names != null)
		{
			for (String name : names)
			{
				if (name.matches("cpu[0-9]+"))
					count++;
			}
		}
		return count;
	}

	/**
	 * The core's current governor, or null when it cannot be read.
	 */
	public static String getGovernor(int core)
	{
		return readLine(cpufreqFile(core, "scaling_governor"));
	}

	public static String[] getGovernors(int core)
	{
		return readWords(cpufreqFile(core, "scaling_available_governors"));
	}

	public static boolean isValidGovernor(int core, String governor)
	{
		for (String g : getGovernors(core))
		{
			if (g.equals(governor))
				return true;
		}
		return false;
	}

	/**
	 * The core's current frequency, or -1 when it cannot be read.
	 */
	public static int getFrequency(int core)
	{
		return readInt(cpufreqFile(core, "scaling_cur_freq"));
	}

	public static String[] getFrequencies(int core)
	{
		return readWords(cpufreqFile(core, "scaling_available_frequencies"));
	}

	/**
	 * A listed frequency of the core; when the kernel lists none, any frequency within the
	 * hardware range.
	 */
	public static boolean isValidFrequency(int core, int frequency)
	{
		String[] frequencies = getFrequencies(core);
		if (frequencies.length == 0)
		{
			int min = readInt(cpufreqFile(core, "cpuinfo_min_freq"));
			int max = readInt(cpufreqFile(core, "cpuinfo_max_freq"));
			return (min != -1) && (max != -1) && (frequency >= min) && (frequency <= max);
		}
		String wanted = String.valueOf(frequency);
		for (String f : frequencies)
		{
			if (f.equals(wanted))
				return true;
		}
		return false;
	}

	/**
	 * Lower limit the governor currently keeps to, or -1.
	 */
	public static int getMin(int core)
	{
		return readInt(cpufreqFile(core, "scaling_min_freq"));
	}

	/**
	 * Upper limit the governor currently keeps to, or -1.
	 */
	public static int getMax(int core)
	{
		return readInt(cpufreqFile(core, "scaling_max_freq"));
	}

	/**
	 * The first time a core is seen, stores its current upper limit as the limit that picks
	 * above it are warned about.
	 */
	public static void initCore(SharedPreferences prefs, int core)
	{
		String key = LIMIT_KEY + core;
		if (!prefs.contains(key))
		{
			int max = getMax(core);
			if (max > 0)
				prefs.edit().putInt(key, max).commit();
		}
	}

	/**
	 * The limit stored by initCore, or -1 when none is stored.
	 */
	public static int getStoredLimit(SharedPreferences prefs, int core)
	{
		return prefs.getInt(LIMIT_KEY + core, -1);
	}

	private static String cpufreqFile(int core, String name)
	{
		return CPU_DIR + "/cpu" + core + "/cpufreq/" + name;
	}

	private static String readLine(String path)
	{
		String line = null;
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(path));
			line = reader.readLine();
			if (line != null)
				line = line.trim();
		}
		catch (IOException e)
		{
			Logger.debug("CpuControl", "read " + path + ": " + e.toString());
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
		return line;
	}

	private static int readInt(String path)
	{
		String line = readLine(path);
		Integer value = (line == null) ? null : TaskerUtils.parseInteger(line);
		return (value == null) ? -1 : value.intValue();
	}

	private static String[] readWords(String path)
	{
		List<String> words = new ArrayList<String>();
		String line = readLine(path);
		if (line != null)
		{
			for (String w : line.split("\\s+"))
			{
				if (w.length() > 0)
					words.add(w);
			}
		}
		return words.toArray(new String[words.size()]);
	}
}
