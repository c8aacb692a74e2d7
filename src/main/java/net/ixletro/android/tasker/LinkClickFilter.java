/*
 * Filter for link-click events that holds an optional URL match string and a stop flag; accepts
 * returns false once the flag is set. createTab saves each field only when it is set. The reader
 * constructor loads just the keys that are present and leaves the rest at Java's defaults, null
 * and false.
 */
package net.ixletro.android.tasker;

import android.text.TextUtils;

public class LinkClickFilter extends EventFilter
	implements TabFactory
{
	
	private String urlMatch;
	private boolean stopEvent;
	
	public static String getTypeName() { return "LinkClickFilter"; }
	public static int getVersion() { return 1; }
	
	public LinkClickFilter( )
	{
		this.urlMatch = null;
		this.stopEvent = false;
	}
	
	public LinkClickFilter( ActionDataReader dr )
	{
		if( dr.has( "urlMatch" ) )
			this.urlMatch = dr.getString( "urlMatch" );
		
		if( dr.has( "stopEvent" ) )
			this.stopEvent = dr.getBoolean( "stopEvent" );
	}
	
	public final void setUrlMatch( final String urlMatch )
		{ if( TextUtils.isEmpty( urlMatch ) ) this.urlMatch = null; else this.urlMatch = urlMatch; }
	public final void setStopEvent( final boolean stopEvent ) { this.stopEvent = stopEvent; }
	
	public final boolean accepts() { return ! this.stopEvent; }
		
	public final boolean isStopEvent() { return this.stopEvent; }
	public final boolean hasUrlMatch() { return this.urlMatch != null; }
	public final String getUrlMatch() { return this.urlMatch; }
	
	public final ActionDataReader createTab( final int version )
	{
		ActionDataReader dr = new ActionDataReader ( getTypeName(), getVersion() );
		if( this.urlMatch != null )
			dr.putString( "urlMatch", this.urlMatch );

		if( this.stopEvent )
			dr.putBoolean( "stopEvent", this.stopEvent );

		return dr;
	}

}
