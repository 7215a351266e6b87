/*
 * Abstract look of one theme's screens. Subclasses supply fonts, metrics and the painting of
 * titles, dialogs, menus, soft keys, footer and scroll bars. The base class holds a single
 * optional background image and paints it itself.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Screen{
	private Image background;
	public final void paintBackground(Graphics g) {

		// Without an image nothing is drawn, so whatever was painted earlier stays visible.
		if(background == null) return;
		// The white fill clears the whole canvas, so areas the image does not cover end up white.
		g.setColor(0xFFFFFF);
		int screenWidth = ScreenTransitionCanvas.getScreenWidth();
		int screenHeight = ScreenTransitionCanvas.getScreenHeight();
		g.fillRect(0, 0, screenWidth, screenHeight);
		// Anchoring at the canvas's half width and height keeps the image centered on any screen
		// size.
		Painter
				.drawImage(g, this.background,
						ScreenTransitionCanvas.getHalfWidth(), ScreenTransitionCanvas.getHalfHeight(),
						Graphics.VCENTER | Graphics.HCENTER);
		
	}
	public final void setBackground(Image bg) {
		this.background = bg; 
	}
	public abstract Font getFont();
	public abstract void paintTitle(Graphics g, String text, int y);

	public abstract int getSoftKeyBarHeight();

	public abstract int getSoftKeyY();

	public abstract void paintDialog(Graphics g, DialogScreen dialogScreen);

	public abstract void paintMenus(Graphics g, Menu menu, int menuIndex, Menu commandMenu, int commandIndex);

	public abstract int indexAt(int x, int y, Menu menu);

	public abstract int getTitleHeight(Item item);

	public abstract void paintFooter(Graphics g);

	public abstract int getRightSoftKeyX() ;

	public abstract int getLeftSoftKeyX() ;

	public abstract void paintSoftKeys(Graphics g, MenuCommand leftCommand, MenuCommand rightCommand);

	public abstract void paintScrollBar(Graphics g, int x, int y, int width, int height, int thumbY, int thumbHeight);

	public abstract int getRowHeight();
	public abstract int getLineHeight(); 
	public abstract int getHeaderHeight();
}
