/*
 * A scene element that shows an image from an ImageArgIcon in an ImageView, using parameter 2 as
 * its alpha and a stretch flag to choose between fill and fit-centre scaling. dispatchEvent reuses
 * the bitmap already shown when the source equals the cached one and names no variable; otherwise
 * it reloads the bitmap and stores it in the image cache. An element that only has the default
 * icon gets its view cleared. Saved state is just the base element fields under the type name
 * "ImageElement", and copy round-trips through createTab.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.Set;

public final class IconElement extends TaskElement implements TabFactory 
{

	/**
	 * Source last drawn into the view; it is compared with the current source to skip reloading,
	 * and reset to null when the element has no source.
	 */
	private ImageArgIcon cachedSource = null;

	// not stored: only built-in scenes set it
	private boolean stretch = true;

	
	private final static int[] argIds = new int[] { 68, 79, 338 };
	
	private static final ElementEvent[] events5 = new ElementEvent[] {
		ElementEvent.Click,
		ElementEvent.LongClick,
		ElementEvent.Stroke
	};

	
	protected final static ElementSpec defaults = new ElementSpec
	(
				4, 1, 1180, "sename:1", 0,
				4, 822, "", 0,
				0, 1081, "0:255:255", 0
	);
	
	public static String hasBackground() { return "ImageElement"; }
	public static int initArrays() { return 1; }


	public IconElement( )
	{
		super( ElementType.IMAGE );
		
		// New elements start fully opaque.
		this.setValue( 2, 255 ); 
	}
	
	public IconElement( ActionDataReader dr )
	{
		super( ElementType.IMAGE, dr, "ImageElement", 1 );
	}


	/**
	 * An element counts as having a source only when its image content is not the default icon.
	 */
	private boolean hasSource() { return ! ((ImageArgIcon)(this.getImageArg( 1 ))).isDefaultIcon(); }
	
	// --------------------------------------------------------------------------------------

	protected final boolean isSelectable() 
	{
		((ImageView)getDisplay()).
			setAlpha( Math.max( 0, getParamValue( 2 ) / 2 ) ); 
		return true; 
	}

	protected final void onDisplayChanged() 
	{
		((ImageView)getDisplay()).setAlpha( getParamValue( 2 ) ); 
	}
	
	/**
	 * Stores the given value as parameter 2, the alpha returned by getAlpha.
	 */
	public final void setAlpha( int eventIndex ) { setValue( 2, eventIndex); }
	
	public final int getAlpha() { return getParamValue( 2 ); }

	public final View createView( final Context ctx, final int id ) { return new ImageView( ctx ); }
	public final View getView() { return (ImageView)getDisplay(); }

	public final String getTypeLabel( Context ctx )
	{	
		// The label is the source's URI string, or null when only the default icon is set.
		return hasSource() ? 
				((ImageArgIcon)(this.getImageArg( 1 ))).getUri( ctx ).toString()
				:
				null;
	}
	
	public final TaskElement copy( boolean newIds )
	{ 
		// The copy is rebuilt from a saved tab; newIds is not consulted.
		return new IconElement( createTab( 0 ) ); 
	}
	
	public final void dispatchEvent(  final Context ctx, final String bindName, final String elName, final int dispatchFrom )
	{
		// size inner layout to fit
		final ImageView innerLayout = (ImageView)getDisplay();
		innerLayout.setMaxHeight( this.getHeight() );
		innerLayout.setMaxWidth( this.getWidth() );
		// With stretch true the image fills the element exactly; with false the whole image fits
		// inside it and keeps its proportions.
		innerLayout.setScaleType( stretch ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER );

		// The block below runs only when isUpdateNeeded returns false; otherwise the view is left
		// exactly as it is.
		boolean newImage = true;
		// initialise image view
		if( ! this.isUpdateNeeded() )
		{
			if( hasSource() )
			{
				try
				{
					// see if the previous image can be reused
					final ImageArgIcon imageSource = ((ImageArgIcon)(this.getImageArg( 1 )));
					// Reload when nothing is cached, when the source names a variable, or when the
					// source differs from the cached one; for example, the same fixed file shown
					// twice skips the second load.
					newImage = 
						(
								this.cachedSource == null
								|| 
								// if using a var, assume we have to create
								imageSource.hasVarName() 
								||
								// if a var not used and still equal to previous, don't regenerate
								! imageSource.equals( this.cachedSource ) 
						)
						;
					if( newImage )
					{
						final Bitmap bm =  imageSource.getBitmap
							( ctx, this.getWidth(), this.getHeight(), 
									false, "imageElement/" + this.getFirstName() );
						// A failed load leaves the previous bitmap in the view but still records
						// the source as cached.
						if( bm != null )
						{
							innerLayout.setImageBitmap( bm );
							ImageCache.store( bindName, elName, this.getFirstName() + "-udc", bm );
						}
						this.cachedSource = imageSource;
					}
				}
				catch( Exception e )
				{
					// Any failure while loading is logged, and drawing goes on to the alpha step.
					Logger.logException( "SEI", "updateDisplayContents", e );
				}

				// Alpha is applied whether or not a new image was loaded.
				innerLayout.setAlpha(  getParamValue( 2 ) );
			}

			else
			{
				// Clearing the cache here forces a fresh load once a source is set again.
				innerLayout.setImageBitmap( null );
				this.cachedSource = null;
			}
		}

	}

	/**
	 * Adds the source's references to rf only when a non-default source is set.
	 */
	public final void collectSources( Set rf ) { if( hasSource() ) ((ImageArgIcon)(this.getImageArg( 1 ))).collectReferences( rf ); }
	public final void setSource( final ImageArgIcon ica ) { this.setContent( 1, ica ); }

	/**
	 * True stretches the image to the element's size (the default); false keeps its shape.
	 */
	public final void setStretch( boolean on ) { this.stretch = on; }
	
	public final void bindHandler( ElementEventListener h, ElementEventFilters eventSet )
	{ boolean bound = super.setClickHandler( (ImageView)getDisplay(), eventSet, h );
		super.setStrokeHandler( (ImageView)getDisplay(), eventSet, h, bound ); }

	/**
	 * Ignores name and value: it matches any element whose non-default source names a variable.
	 */
	public final boolean matchesFilter( String name, String value )
	{
		return 
			this.hasSource()
			&&
			((ImageArgIcon)(this.getImageArg( 1 ))).hasVarName()
			;
	}
	
	public final String[] getParamOptions( final Resources r, int paramId )
	{ return null; }

	public final ImageArgIcon hasFrame() { return ((ImageArgIcon)(IconElement.this.getImageArg( 1 ))); }
	public final int getTopView() { return getParamValue( 2 ); }
	
	public final ElementEvent[] getEvents() { return events5; }

	public final int[] getFieldIdsAll() { return argIds; }
	protected final ElementSpec getParamSet() { return defaults; }
	
	public final ActionDataReader createTab( int version )
	{
		// The type name "ImageElement" and version 1 must match the reader constructor's super
		// call.
		ActionDataReader dr = new ActionDataReader ( "ImageElement", 1 );
		super.saveTo( dr, version );

		return dr;
	}

}
