package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scrollable extends Displayable2 {
	
	public abstract void onDragEnd(int x, int y) ;

	public abstract void onDrag(int x, int y) ;
	
	public abstract void onDragStart(int x, int y) ;
	
	
	public abstract void onKey(int key);

	public abstract void onTick(long tick);

	public abstract void paintContent(Graphics g);
	
	public abstract void onFling(int type, int direction) ;
	
	/**
	 * Drag, key, tick and fling input is left to subclasses. Painting the child goes through
	 * content.
	 */
	public final void paintChild(Graphics g) {
		content.paint(g);
	}

}
