package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Item extends View {
	int x;
	int y;
	int offsetX;
	int offsetY;

	void onTick(long tick) {
	}

	final void tick(long currentTime) {
		onTick(currentTime);
	}

	/**
	 * Paints the whole screen: content, then the soft keys through paintSoftKeys.
	 */
	public abstract void paintItem(Graphics g);

	/**
	 * Soft keys and open menus take the key first; what they leave goes to handleKeyAction.
	 */
	boolean handleKey(int keyCode) {
		if (routeKey(keyCode)) {
			return true;
		}
		handleKeyAction(keyCode);
		return false;
	}

	protected void handleKeyAction(int keyCode) {
	}

	protected final void onKeyPress(int key) {
		handleKey(key);
	}

	public void handlePointerPressed(int x, int y) {
	}

	public void handlePointerReleased(int x, int y) {
	}

	public void handlePointerDragged(int x, int y) {
	}

	public void onPointerPressed(int x, int y) {
		handlePointerPressed(x, y);
	}

	public void onPointerReleased(int x, int y) {
		handlePointerReleased(x, y);
	}

	public void onPointerDragged(int x, int y) {
		handlePointerDragged(x, y);
	}

	public void onActivate() {
		onShow();
	}

	public void onDeactivate() {
		onHide();
	}

	int getTitleY() {
		return y + offsetY;
	}

	public Item() {
		this("");
	}

	public Item(String title) {
		super(title);
		offsetX = 0;
		offsetY = 0;
	}
	
	/**
	 * Paints the current screen's background first, then the title at getTitleY().
	 */
	public void paintContent(Graphics g) {
		Theme.getInstance().getScreen().paintBackground(g);
		Theme.getInstance().getScreen().paintTitle(g, this.title, getTitleY());
	}
	
	
	
	public final void paintSoftKeys(Graphics g) {
		paint(g);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
