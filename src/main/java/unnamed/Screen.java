package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Painting contract for a screen. paintBackground does nothing without a background image. With
 * one, it clears the whole screen to white and then centers the image on it.
 */
public abstract class Screen{
	private Image background;
	public final void paintBackground(Graphics g) {

		if(background == null) return;
		g.setColor(0xFFFFFF);
		int screenWidth = ScreenTransitionCanvas.getScreenWidth();
		int screenHeight = ScreenTransitionCanvas.getScreenHeight();
		g.fillRect(0, 0, screenWidth, screenHeight);
		Painter
				.drawImage(g, this.background,
						ScreenTransitionCanvas.getHalfWidth(), ScreenTransitionCanvas.getHalfHeight(),
						Graphics.VCENTER | Graphics.HCENTER);
		
	}
	public final void setBackground(Image bg) {
		this.background = bg; 
	}
	public abstract Font getFont();
	public abstract void drawText(Graphics g, String text, int y);

	public abstract int getColumnCount();

	public abstract int getRowCount();

	public abstract void paintContent(Graphics g, DialogScreen dialogScreen);

	public abstract void paintCell(Graphics g, Menu menu, int menuIndex, Menu commandMenu, int commandIndex);

	public abstract int indexAt(int x, int y, Menu menu);

	public abstract int indexOf(Item item);

	public abstract void paintOverlay(Graphics g);

	public abstract int getOffsetX() ;

	public abstract int getOffsetY() ;

	public abstract void paintRange(Graphics g, MenuCommand leftCommand, MenuCommand rightCommand);

	public abstract void paintBox(Graphics g, int x, int y, int width, int height, int thumbY, int thumbHeight);

	public abstract int getTop();
	public abstract int getLeft(); 
	public abstract int getSelectedIndex();
}
