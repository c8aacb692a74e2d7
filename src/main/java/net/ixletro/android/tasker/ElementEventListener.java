/*
 * Receives fired element events with an index, actions and variable bindings.
 */
package net.ixletro.android.tasker;

import java.util.ArrayList;

public interface ElementEventListener
{
	public void onElementEvent (ElementEvent type, int idx, TaskAction [] cbMap, ArrayList<StringPair> binds);
}
