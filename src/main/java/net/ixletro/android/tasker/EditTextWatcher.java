/*
 * Watches an EditTextElement's field: before each change it records the old text. Afterwards it
 * copies the new text into the element and, when the ValueSelected filter is set, fires that event
 * with %old_val and %new_val.
 */
package net.ixletro.android.tasker;

import android.text.Editable;
import android.text.TextWatcher;

final class EditTextWatcher
	implements TextWatcher
{
	
	final EditTextElement owner;
	final ElementEventFilters eventSet;
	final ElementEventListener trigger;
	/**
	 * Set by beforeTextChanged, so it holds the text as it was just before the latest edit.
	 */
	String oldText;
	
	EditTextWatcher( EditTextElement owner, ElementEventFilters eventSet, ElementEventListener trigger )
	{
		this.owner = owner;
		this.eventSet = eventSet;
		this.trigger = trigger;
		this.oldText = "";
	}
	
	public final void afterTextChanged( Editable edit )
	{ 	
		owner.setText( edit.toString() );
		if( eventSet.hasFilter( ElementEvent.ValueSelected ) )
			owner.fireEventNoBinds( trigger, ElementEvent.ValueSelected, new StringPair( "%old_val", oldText  ), new StringPair( "%new_val",  edit.toString() ) ); 
	}

	public final void beforeTextChanged (CharSequence s, int start, int count, int after) 
		{ oldText = s.toString(); }
	
	public final void onTextChanged(CharSequence s, int start, int before, int count) {}
	
}
