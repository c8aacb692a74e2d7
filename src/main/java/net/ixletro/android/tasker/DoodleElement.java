/*
 * A scene element that shows a drawn bitmap in an ImageView. It keeps that bitmap in a randomly
 * named file under the Tasker directory's cache/doodles folder, and it keeps six colour strings
 * next to the usual element parameters. The new-element constructor picks the file and sets
 * parameter 2, the image alpha, to 255. The reader constructor restores the colours by key, and
 * createTab writes the base fields and then those same keys. copy round-trips through createTab,
 * then gives the copy its own cache file and copies the bitmap across. dispatchEvent sizes the
 * view and loads the bitmap, and writeBitmap saves new content as PNG.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.Random;

public final class DoodleElement extends TaskElement implements TabFactory {
	
	/**
	 * Keys under which the colours are saved and read; index i pairs with colors[i], so both
	 * arrays must keep the same length and order.
	 */
	private static final String[] colorKeys = new String [] {"c1", "c2", "c3", "c4", "c5", "c6"};
	
	private static final ElementEvent[] events3 = new ElementEvent[] {
			ElementEvent.Click,
			ElementEvent.LongClick,
			ElementEvent.Stroke
	};
	
	/**
	 * Colour strings in #AARRGGBB form, one per key in colorKeys; both constructors fill in six
	 * defaults first.
	 */
	private String[] colors;
	
	private final static int[] argIds = new int[] { 68, 79, 338 };	
	
	/**
	 * Default parameter spec for this element type, handed out by getParamSet.
	 */
	protected final static ElementSpec defaults = new ElementSpec
	( 	
		4, 1, 1180, "sename:1", 0,
		4, 658, "", 0,
		0, 1081, "0:255:255", 0
	);

	public static String initArrays() { return "DoodleElement"; }
	
	public static int hasBackground() { return colorKeys.length; }
	public static int hasFrame() { return 1; }

	// -----------------------------------------------------------------------------------------

	public DoodleElement( )
	{
		super( ElementType.DOODLE );

		this.colors = new String[] { "#aaFFFFFF", "#aacc0000", "#aa00cc00", 
				"#aa0000cc", "#aaffc600", "#aaFF7c00" };

		// Must run before anything reads the bitmap file, because getBitmapFile builds its path
		// from the name set here.
		createCacheFile();
		// Start fully opaque; 255 is the top of the alpha range applied to the view.
		setValue( 2,	255 ); 
	}
	
	public DoodleElement( ActionDataReader dr )
	{
		super( ElementType.DOODLE, dr, "DoodleElement", 1 );
		
		this.colors = new String[] { "#aaFFFFFF", "#aacc0000", "#aa00cc00", 
				"#aa0000cc", "#aaffc600", "#aaFF7c00" };
		// Overwrites each default with the value stored under the matching key by createTab.
		for( int i = 0; i < this.colorKeys.length; i++ )
			this.colors[ i ] = dr.getString( this.colorKeys[ i ] );
	}
	
	// points the image content at a new randomly named file in the doodle cache directory
	private void createCacheFile()
	{
		final ImageArgIcon ica = (ImageArgIcon)this.getImageArg( 1 );
		// The random int is joined to ".bmp" before String.valueOf, so -12345 gives "-12345.bmp";
		// a name may start with a minus sign.
		final String fileName = String.valueOf( new Random().nextInt() + ".bmp" );

		final File sdDir = TaskerUtils.getTaskerDir();
		File bmPath = null;   // valid path to cache directory    
		// When no directory is available, bmPath stays null and the image content gets an empty
		// file name instead of a path.
		if( sdDir == null )
			Logger.warn( "WED", "failed to get SD dir" );
		else
		{
			final File doodleDir = new File( sdDir, "cache/doodles" );
			if( ! TaskerUtils.mkdirIfNeeded( doodleDir, true ) )
				{ bmPath = null;}
			else
				bmPath = new File( doodleDir, fileName );
		}
		ica.setFileName( bmPath == null ? "" : bmPath.toString() );

	}
	
	private File getBitmapFile()
	{
		// Builds the path fresh from the image content's stored name on each call, so it follows
		// the latest createCacheFile or the name loaded from a tab.
		return new File( (((ImageArgIcon)this.getImageArg( 1 )).getFileName() ) );
	}

	/**
	 * While selectable, the view shows half its set alpha, so 255 becomes 127 by integer division;
	 * the max with 0 keeps a negative parameter at zero.
	 */
	protected final boolean isSelectable() 
	{
		((ImageView)getDisplay()).
			setAlpha( Math.max( 0, getParamValue( 2 ) / 2 ) ); 
		return true; 
	}
	
	/**
	 * Resets the view to the full alpha from parameter 2.
	 */
	protected final void onDisplayChanged() 
	{
		((ImageView)getDisplay()).setAlpha( getParamValue( 2 ) ); 
	}
	
	// --------------------------------------------------------------------------------------

	public final void isEventActive( int eventIndex ) { setValue( 2, eventIndex); }
	/**
	 * No bounds check is made, so index must be 0 to 5 or the array access throws.
	 */
	public final String getColor( int index ) { return colors[ index ]; }
	
	public final int getAlpha() { return getParamValue( 2 ); }

	public final void setColor( int index, String col ) { colors[ index ] = col; }

	// -----------------------------------------------------------------------------------------

	public final Bitmap getBitmap( final Context ctx, final int width, final int height )
	{
		Bitmap sb = null;
		try
		{
			// Any exception from loading is logged and null is returned, so callers must handle a
			// missing bitmap.
			sb = ((ImageArgIcon)this.getImageArg( 1 )).getBitmap( ctx, width, height, false, "WED.getBitmap" );
		}

		catch( Exception e )
		{
			Logger.error( "WED", "getBitmap", e );
		}

		return sb;
	}
	
	public final ImageArgIcon getTopView() { return ((ImageArgIcon)this.getImageArg( 1 )); }

	// -----------------------------------------------------------------------------------------

	public final String getTypeLabel( Context ctx )
	{	
		// The label is the bitmap's file path, not any text.
		return getBitmapFile().toString();	
	}
	
	// --------------------------------------------------------------------------------------

	public final ElementEvent[] getEvents() { return events3; }

	/**
	 * No parameter offers a list of options for this element.
	 */
	public final String[] getParamOptions( final Resources r, int paramId )
	{ return null; }

	public final int[] getFieldIdsAll() { return argIds; }
	public final ElementSpec getParamSet() { return defaults; }

	// -----------------------------------------------------

	// create the view object to be placed on screen
	public final View createView( final Context ctx, final int id ) 
	{ 
		return new ImageView( ctx ); 
	}
	public final View getView() { return (ImageView)getDisplay(); }
	
	public final TaskElement copy( boolean newIds )
	{
		// Copies by saving this element to a tab and reading it back, so the copy gets the same
		// parameters and colours; newIds is not consulted.
		DoodleElement ne = 
			new DoodleElement( (ActionDataReader)(createTab( 0 )) ); 
		
		// copy the bitmap and point at it
		ne.createCacheFile();
		TaskerUtils.copyFile( getBitmapFile(), ne.getBitmapFile() );

		return ne;
	}

	public final void dispatchEvent( Context ctx, String bindName, String elName, int who  )
	{
		// size inner layout to fit
		final ImageView view = (ImageView)getDisplay(); 
		// Caps the view at the element's size; FIT_XY then stretches the bitmap to fill it
		// exactly.
		view.setMaxHeight( getHeight() );
		view.setMaxWidth( getWidth() );
		view.setScaleType( ImageView.ScaleType.FIT_XY );

		view.setAlpha(  getParamValue( 2 ) );
		
		// initialise image view
		final Bitmap sb = getBitmap( ctx, this.getWidth(), this.getHeight() );
		// When loading fails, the view keeps whatever bitmap it had and nothing is stored in the
		// image cache.
		if( sb != null )
		{
			view.setImageBitmap( sb );
			// Cached under the bind and element names, keyed by the element's first name plus
			// "-udc".
			ImageCache.store( bindName, elName, this.getFirstName() + "-udc", sb );
		}

	}
	
	public final void bindHandler( ElementEventListener h, ElementEventFilters eventSet )
	{ boolean bound = super.setClickHandler( (ImageView)getDisplay(), eventSet, h ); 
		super.setStrokeHandler( (ImageView)getDisplay(), eventSet, h, bound ); }

	public final boolean writeBitmap( final Bitmap ab )
	{
		boolean ok = false;
		// Returns false on a null bitmap without writing; otherwise returns the result of saving
		// as PNG at quality 100 to the current cache file.
		if( ab == null )
			Logger.warn( "WED", "writeBitmap: null bitmap" );
		else
		{
			final File path = this.getBitmapFile();
			if( path == null )
				Logger.warn( "WED", "writeBitmap: null path" );
			else
			{
				ok = BitmapLoader.saveBitmap( ab, path, BitmapFormat.PNG, 100 );
			}

		}
		return ok;
	}
	
	public final ActionDataReader createTab( int version )
	{
		// The type name and version 1 match those the reader constructor passes to super; base
		// fields go in first, then one string per colour key.
		ActionDataReader dr = new ActionDataReader ( "DoodleElement", 1 );
		super.saveTo( dr, version );

		for( int i = 0; i < this.colorKeys.length; i++ )
			dr.putString( this.colorKeys[ i ], this.colors[ i ] );
		return dr;
	}

}
