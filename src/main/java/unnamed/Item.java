package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Item extends Displayable2 {
	void onTick(long tick) {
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
	 * Paints the current screen's background first, then the title at the marquee offset.
	 */
	public void paintContent(Graphics g) {
		Application2.getInstance().getScreen().paintBackground(g);
		Application2.getInstance().getScreen().drawText(g, this.title, getMarqueeOffset());
	}
	
	
	
	public final void paintChild(Graphics g) {
		content.paint(g);
	}
}
