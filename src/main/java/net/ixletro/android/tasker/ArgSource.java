package net.ixletro.android.tasker;

/**
 * An owner of positional arguments whose kinds come from a spec (0 int, 1 string, 4 image ...):
 * actions, states and scene elements. Variable scans and checks read the arguments through it.
 */
public interface ArgSource
{
	int getArgCount();

	int getArgType(int index);

	StringItem getStringArg(int index);

	IntArg getIntArg(int index);

	ImageArgIcon getImageArg(int index);

	void setArgString(int index, String value);

	/**
	 * The argument's own privacy, or the spec's when the argument has none.
	 */
	Visibility getArgStatus(int index);
}
