/*
 * Base for element event filters; createFilter builds a StrokeFilter or LinkClickFilter for those
 * events and returns null for every other event type.
 */
package net.ixletro.android.tasker;

public abstract class EventFilter 
{
	
	public static EventFilter createFilter( final ElementEvent type )
	{
		EventFilter ef = null;
		
		switch( type )
		{
		case Stroke:
			ef = new StrokeFilter();
			break;
		case LinkClick:
			ef = new LinkClickFilter();
			break;
		}
		
		return ef;
	}
	
	public abstract boolean accepts();
	public abstract ActionDataReader createTab( int version );
	
}
