/*
 * Pairs a status code with an optional owning action and pending task, both null unless passed in.
 */
package net.ixletro.android.tasker;

public final class ActionRunState 
{
	TaskAction owner = null;
	Task pending = null;
	int status;
	
	public ActionRunState(int status) 
	{		
		this.status = status;
	}
	
	public ActionRunState(int status, TaskAction owner, Task pending)	
	{
		this.status = status;
		this.owner = owner;
		this.pending = pending;
	}
}
