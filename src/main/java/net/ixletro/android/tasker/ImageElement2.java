/*
 * Serves as the base for scene elements drawn as a gradient shape in an ImageView. The two
 * constructors mirror each other. A new element copies the shape's direction, colours and percent
 * into its params, and an element read from saved state copies those params back into the shape it
 * is given, so both must use the same slots: 1 for the direction ordinal, 2 for start, 3 for end,
 * 5 for centre and 4 for percent. Subclasses supply, render and serialise the shape. This class
 * dims the view while it is selectable, binds events and matches filters.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

public abstract class ImageElement2 extends TaskElement {
	   
    protected Shape shape;

	private static final int[] propertyIds = {
		68, 79, 338
	};
	
	private static final ElementEvent[] supportedEvents
	= new ElementEvent[] { ElementEvent.Click, ElementEvent.LongClick, ElementEvent.Stroke };

	public ImageElement2(ElementType elementType, Shape s) {
		super(elementType);
        this.shape = s;

        // set element columns to match initial Shape state
        setValue(1, this.shape.getDirection().ordinal());
        setStringAt(2, this.shape.getStartColour());
        setStringAt(3, this.shape.getEndColour());
        setStringAt(5, this.shape.getCentreColour());
        setValue(4, this.shape.getPercent());
	}

		
	public ImageElement2(ElementType elementType, Shape defaultShape, ActionDataReader tabState, String groupName, int groupVersion) {
		super(elementType, tabState, groupName, groupVersion);

		shape = defaultShape;

        // restore shape state
        shape.setDirection(GradientDirection.values()[getParamValue(1)]);
        shape.setStartColour(getNameAt(2));
        shape.setEndColour(getNameAt(3));
        shape.setCentreColour(getNameAt(5));
        shape.setPercent(getParamValue(4));
	}
	
	@Override
	protected final boolean isSelectable() {
		((ImageView)this.getDisplay()).setAlpha(128);
		return true;
	}

	@Override
	protected final void onDisplayChanged() {
		((ImageView)this.getDisplay()).setAlpha(255);
	}

	@Override
	public final String getHtmlName() {
		return "element_shape.html";
	}

	@Override
	public final View createView(Context c, int quality) {
		return new ImageView(c);
	}
	
	@Override
	public final String getTypeLabel(Context c) {
		// The start colour string serves as the label.
		return this.shape.getStartColour();  
	}

	@Override
	public final void saveTo(ActionDataReader s, int format) {
		super.saveTo(s, format);
	}
	
	@Override
	public final void bindHandler(ElementEventListener l, ElementEventFilters filter) {
		ImageView view = (ImageView)getDisplay();
		boolean click = super.setClickHandler(view, filter, l);
		super.setStrokeHandler(view, filter, l, click);
	}
	
	@Override
	public final boolean matchesFilter(String filter, String processName) {
        // Also matches when the filter names a variable inside any of the three colour strings.
        return super.matchesFilter(filter, processName) ||
        VariableUtil.containsVariable(shape.getStartColour(), filter, true) ||
        VariableUtil.containsVariable(shape.getEndColour(), filter, true) ||
        VariableUtil.containsVariable(shape.getCentreColour(), filter, true);
	}
	
    @Override
    public String[] getParamOptions(Resources res, int i) {
        // Only param 1, the direction, has named choices, and every other index gets null.
        return (i == 1) ? Shape.getDirectionNames(res) : null;
    }
    
    public final Shape getTopView() { return this.shape; }
    
	@Override
	public final ElementEvent[] getEvents() { return supportedEvents; }

	@Override
	public final int[] getFieldIdsAll() { return propertyIds; }

	@Override
	public final View getView() {
		return (ImageView)getDisplay();
	}
	
}
