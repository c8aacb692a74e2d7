/*
 * Click listener that, on any click, asks the ActionEdit it was built with to scroll its list to
 * the end.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class ActionEditClickListener implements
		View.OnClickListener {
	
	final ActionEdit ae;
	ActionEditClickListener( final ActionEdit ae )
		{ this.ae = ae; }
	
	public final void onClick( View v ) { ActionEdit.scrollListToEnd( this.ae ); }
	
} // ActionEditClickListener
