/*
 * Callback that receives an element's result as an index, actions, a priority and string pairs.
 */
package net.ixletro.android.tasker;

import java.util.ArrayList;

public interface ElementListener {
	void onResult(int index, TaskAction[] actions, int priority, ArrayList<StringPair> items);
}
