/*
 * Maps View's input and paint hooks onto a drag-based scrolling model. Pointer press, drag and
 * release become onDragStart, onDrag and onDragEnd; key presses go to onKey and ticks to onTick.
 * All of these are left to subclasses, and activation and deactivation do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scrollable extends View {
	
	public abstract void onDragEnd(int x, int y) ;

	public abstract void onDrag(int x, int y) ;
	
	public abstract void onDragStart(int x, int y) ;
	
	
	public abstract void onKey(int key);

	public abstract void onTick(long tick);

	public abstract void paintContent(Graphics g);
	
	public abstract void onFling(int type, int direction) ;
	
	/**
	 * Drag, key, tick and fling input is left to subclasses. Painting the child paints the soft keys
	 * content.
	 */
	public final void paintSoftKeys(Graphics g) {
		paint(g);
	}

	final void tick(long currentTime) {
		onTick(currentTime);
	}

	protected final void onKeyPress(int key) {
		onKey(key);
	}

	/**
	 * These pointer hooks are final, so subclasses can react only through the drag callbacks.
	 */
	public final void onPointerPressed(int x, int y) {
		onDragStart(x, y);
	}

	public final void onPointerDragged(int x, int y) {
		onDrag(x, y);
	}

	public final void onPointerReleased(int x, int y) {
		onDragEnd(x, y);
	}

	public void onActivate() {
	}

	public void onDeactivate() {
	}

}
