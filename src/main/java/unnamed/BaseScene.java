/*
 * Abstract base for a scene with a position, size, top margin and pause, focus and dirty flags;
 * subclasses supply command lookup by index or x position, key handling, layout, timer events and
 * painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScene {

	static final int DEFAULT_KIND = 0;

	protected boolean paused;
	protected boolean focused;
	protected boolean dirty;
	protected int width;
	protected int height;
	protected int x;
	protected int y;
	
	protected int marginY = 0;
	
	protected abstract ActionCommand getButton( int index );
	
	protected abstract ActionCommand getButtonAt( int x );

	protected abstract boolean handleKey( int code, ActionCommand[] buttons, ActionCommand selected, int scroll );
	
	protected abstract ActionCommand getSelected();
	
	protected abstract void layout( CanvasBase canvas, LayoutInfo info );
	
	abstract void onEvent( KeyRepeatTimer timer );
	
	protected abstract void onLayout();
	abstract void update();
	
	public abstract void paint( Graphics g );
	
}
