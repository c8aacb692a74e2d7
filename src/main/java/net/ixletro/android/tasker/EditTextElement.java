/*
 * A scene element backed by an EditText, whose parameters and saved tab come from BaseTextElement.
 * At dispatch time this class chooses the keyboard input type, the optional read-only mode and
 * single-line or wrapping text. bindHandler installs a click handler and an EditTextWatcher, which
 * reports ValueSelected with the old and new text. selectAll sets state flag 8, and the next
 * dispatchEvent uses it up by focusing the field and selecting its text.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;

public final class EditTextElement extends BaseTextElement implements TabFactory 
{
	private final static int[] argIds = new int[] { 888 };

	// not stored: only built-in scenes set it
	private boolean singleLine = false;

		private final static ElementEvent[] events4 = new ElementEvent[] {
			ElementEvent.ValueSelected
		};

	protected final static ElementSpec defaults =  new ElementSpec(
				4, 1, 1180, "sename:1", 0,
				1, 1729, "w:2:?", 0,
				0, 297, "6:160:16", 0,
				0, 1371, "0:200:0100", 0,
				1, 1342, "col:1:?", 0,
				0, 1083, "", 0,
				0, 629, "", 0
	);
	
	public static String initArrays() { return "EditTextElement"; }
	public static int hasFrame() { return 1; }

	
	public EditTextElement( )
	{
		super( ElementType.TEXTEDIT );
		
		// New elements start with string parameter 4 set to opaque black.
		this.setStringAt(  4, "#FF000000" );

	}
	
	public EditTextElement( ActionDataReader dr )
	{
		super( ElementType.TEXTEDIT, dr, "EditTextElement", 1 );
	}

	// -----------------------------------------------------------------------------------------

	public final String getTypeLabel( Context ctx )
	{	
		// When the view exists, the label is the live edited text; otherwise it falls back to the
		// stored display text.
		return hasDisplay() ? 
				((EditText)getDisplay()).getText().toString()
				:
				getDisplayText( ctx, true).toString();	
	}

	public final ElementEvent[] getEvents() { return events4; }
	public final String[] getParamOptions( final Resources r, int paramId )
	{ 
		// Parameter 6 holds the input kind, so its options come from string array 28; all other
		// parameters defer to the base class.
		return  paramId == 6 ? 
				ResourceUtils.getStringArray( r, 28 )
				:
				super.getParamOptions( r, paramId ); 
	}
	
	public final int[] getFieldIdsAll() { return argIds; }

	// -----------------------------------------------------
	
	protected final ElementSpec getParamSet() { return defaults; }
	
	public final View createView( final Context ctx, final int id ) { return new EditText( ctx ); }
	public final View getView() { return (EditText)getDisplay(); }

	/**
	 * The copy is made by a save-and-load round trip; newIds is not consulted.
	 */
	public final TaskElement copy( boolean newIds )
	{ return new EditTextElement( (ActionDataReader)(createTab( 0 )) ); }
	
	public final void dispatchEvent( Context ctx, String taskName, String elName, int who  )
	{
		final EditText view = (EditText)getDisplay();

		// Bit 2 of who makes the field read-only: it takes no key input, no link clicks and no
		// cursor movement.
		if( ( who & 2 ) > 0 )
		{
			view.setKeyListener( null );
			view.setLinksClickable( false );
			view.setMovementMethod( null );
		}
		else
		{
			// Parameter 6 is the InputKind ordinal written by setInputType and must be a valid
			// index into values().
			final InputKind it = InputKind.values()[ getParamValue( 6 ) ];
			// 0x20000 is Android's multi-line text input flag, added unless singleLine is set, so
			// text wraps by default.
			final int inputFlags = ActionSpecs.getInputTypeFlags( it ) | ( singleLine ? 0 : 0x20000 ); 
			view.setInputType( inputFlags );
			
			// PassCode input also gets a password-masking transformation on top of the input
			// flags.
			if( it == InputKind.PassCode )
				view.setTransformationMethod( new EditTextPasswordTransformation( this ) );

			
		}

			
		super.refreshView( ctx );

		// Flag 8 is set by selectAll and cleared after use, so the focus and selection happen only
		// once.
		if( this.isSkipFlagSet( 8  ) )
		{ 
			view.requestFocus();
			view.selectAll();
			clearSkipFlag( 8 );
		}

	}
	
	public final void bindHandler( ElementEventListener h, ElementEventFilters eventSet )
		{ super.setClickHandler( (EditText)this.getDisplay(), eventSet, h ); setHandlerSet( h, eventSet ); }
	
	public final void setInputType( final InputKind it ) { setValue( 6, it.ordinal() ); }
	
	/**
	 * Each call adds another watcher; watchers added earlier stay attached.
	 */
	public final void setHandlerSet( final ElementEventListener h, final ElementEventFilters eventSet )
		{ ((EditText)this.getDisplay()).addTextChangedListener( new EditTextWatcher( this, eventSet, h ) ); }
	
	public final void selectAll() { this.setStateFlags( 8 ); }

	/**
	 * True keeps the text on one line; otherwise it wraps onto more (the default).
	 */
	public final void setSingleLine( boolean on ) { this.singleLine = on; }
	public final EditText getTopView() { return (EditText)getDisplay(); }
		
	public final ActionDataReader createTab( int version )
	{
		// Only base fields are saved; singleLine lives in memory only.
		ActionDataReader dr = new ActionDataReader ( "EditTextElement", 1 );
		super.saveTo( dr, version );
		return dr;
	}

} // EditTextElement
