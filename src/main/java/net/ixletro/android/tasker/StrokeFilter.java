/*
 * Filter for stroke events. A stroke matches when its length, the Euclidean distance of the
 * deltas, reaches minLength and its direction equals the chosen one, or the chosen one is Any.
 * getDirection sorts a delta into eight directions, and getLabels builds one label per direction,
 * joining two labels for each diagonal. The defaults are Any and 100, and createTab saves only
 * values that differ from these.
 */
package net.ixletro.android.tasker;

import android.content.res.Resources;

public class StrokeFilter extends EventFilter
	implements TabFactory
{
	
	/**
	 * Label ids in StrokeDirection order, with one entry per constant; secondLabelIds uses -1 for
	 * none, and only the four diagonals have a second label.
	 */
	private final static int [] labelIds = { 1367, 374, 584,
						1745, 1036,
						374, 374,
						584, 584 };
	private final static int [] secondLabelIds = { -1, -1, -1, -1, -1, 1745, 1036, 1745, 1036 };
	
	private StrokeDirection direction;
	private int minLength;
	
	public static String getTypeName() { return "StrokeFilter"; }
	public static int getVersion() { return 1; }
	
	public StrokeFilter( )
	{
		this.direction = StrokeDirection.Any;
		this.minLength = 100;
	}
	
	public StrokeFilter( ActionDataReader dr )
	{
		// valueOf throws on a saved name that is not a StrokeDirection constant; missing keys fall
		// back to Any and 100.
		this.direction = dr.has( "dir" ) ? StrokeDirection.valueOf( dr.getString( "dir" ) ) : StrokeDirection.Any;
		this.minLength = dr.getInt( "minLength", 100 );
	}
	
	public final void setMinLength( final int minLength ) { this.minLength = minLength; }
	public final void setDirection( final StrokeDirection direction ) { this.direction = direction; }
	
	public final boolean accepts() { return true; }
	
	public final static int distance( float deltaX, float deltaY )
	{
		// The cast truncates toward zero: deltas 3 and 4 give 5, and a length of 70.7 gives 70.
		return (int)Math.sqrt( ( deltaX * deltaX + deltaY * deltaY ) );
	}
	
	public final boolean matches( float deltaX, float deltaY )
	{
		boolean matches = false;

		final int dist = distance( deltaX, deltaY );
		// For example, minLength 100 with deltas 60 and 80 gives a distance of 100, which passes.
		if( dist >= this.minLength )
		{
			final StrokeDirection matchDir = StrokeFilter.getDirection( deltaX, deltaY );
			if( 
					this.direction == StrokeDirection.Any
					||
					this.direction == matchDir
			)
				matches = true;
		}

		return matches;
	}
	
	/**
	 * Equal to direction.ordinal(), reached through the constant's name.
	 */
	public final int getDirectionIndex() { return StrokeDirection.valueOf( this.direction.toString() ).ordinal(); }
	
	public final int getMinLength() { return this.minLength; }
	
	public static String[] getLabels( final Resources r )
	{
		String[] labels =  new String[ StrokeDirection.values().length ];
		for( int i = 0; i < labels.length; i++ )
		{
			labels[ i ] = ResourceUtils.getString( r, labelIds[ i ] );
			if( secondLabelIds[ i ] != -1 )
				labels[ i ] += 
						" & "
						+ ResourceUtils.getString( r, secondLabelIds[ i ] );
		}
		
		return labels;
	}
	
	// a stroke counts as vertical or horizontal when one axis is at least twice the other, else diagonal
	public static StrokeDirection getDirection( float x, float y )
	{
    	double absX = Math.abs( x );
    	double absY = Math.abs( y );
    	double r2 = absX * 2.0;
    	double b2 = 2.0 * absY;
    	
    	StrokeDirection direction = StrokeDirection.Any;
    	
    	// Positive y counts as Up and positive x as Right; (10, 30) gives Up, (-30, 10) gives
    	// Left, and a zero delta gives Up since 0 >= 0.
    	if( absY >= r2 )
    		direction = y >= 0 ? StrokeDirection.Up : StrokeDirection.Down;
    	else
    	    if( absX >= b2 )
    	    	direction = x >= 0 ? StrokeDirection.Right : StrokeDirection.Left;
    	    else if( absY <= r2 && absX <= b2 )
    		{
    	    	final float epsilon = 0f;
        		// For example, (20, -15) gives DownRight and (-20, 15) gives UpLeft.
        		if( x >= epsilon )
            		if( y >= epsilon )
                		direction = StrokeDirection.UpRight;
                	else
                		direction = StrokeDirection.DownRight;
            	else
            		if( y <= epsilon )
                		direction = StrokeDirection.DownLeft;
                	else
                		direction = StrokeDirection.UpLeft;
    		}
    	
    	return direction;
    }

		public final ActionDataReader createTab( final int version )
		{
			ActionDataReader dr = new ActionDataReader ( getTypeName(), getVersion() );
			// Only non-default values are written, and the reader constructor supplies the same
			// defaults for absent keys.
			if( this.direction != StrokeDirection.Any )
				dr.putString( "dir", this.direction.toString() );
	
			if( this.minLength != 100 )
				dr.putInt( "minLength", this.minLength );
	
			return dr;
		}
	
}
