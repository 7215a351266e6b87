/*
 * Canvas base that keeps the screen size in static fields shared by every instance and offers
 * static drawing helpers over Graphics. The getters return 0 until the sizing constructor or
 * setScreenSize has run. setScreenSize changes only screenWidth and screenHeight, leaving width
 * and height as the constructor set them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Painter extends Canvas {

  /**
   * Static, so the last sizing call from any instance wins.
   */
  private static int screenWidth;
  private static int screenHeight;

  protected static int width;

  protected static int height;

  public Painter() {

  }

  public Painter(int displayWidth, int displayHeight) {
    screenWidth = displayWidth;
    screenHeight = displayHeight;
    width = screenWidth;
    height = screenHeight;
  }

  public static int getScreenWidth() {
    return screenWidth;
  }

  public static int getScreenHeight() {
    return screenHeight;
  }

  public static int getHalfWidth() {
    // Halved by shifting, rounding down: 240 gives 120, 177 gives 88.
    return screenWidth >> 1;
  }

  public static int getHalfHeight() {
    return screenHeight >> 1;
  }

  protected static void setScreenSize(int newWidth, int newHeight) {
    screenWidth = newWidth;
    screenHeight = newHeight;
  }

  protected void paint(Graphics g) {
  }

  public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
    g.drawImage(img, x, y, anchor);
  }

  public static void drawString(Graphics g, String text, int x, int y, int anchor) {
    // Text is trimmed first, so leading or trailing spaces do not move it from the anchor.
    g.drawString(text.trim(), x, y, anchor);
  }

  public static void drawAlphaRect(Graphics g, int x, int y, int width, int height, int alpha, int rgb) {
    // Full alpha takes a plain fillRect.
    if (alpha == 0xff) {
      g.setColor(rgb);
      g.fillRect(x, y, width, height);
    } else {
      // one row of ARGB pixels, repeated for every line through a zero scan length
      int[] c = new int[width];
      // rgb should carry only 24 color bits, since higher bits get ORed into the alpha; alpha 0x80
      // with 0x00FF00 gives 0x8000FF00.
      final int argb = rgb | (alpha << 24);
      for (int i = c.length - 1; i >= 0; i--) {
        c[i] = argb;
      }
      // The rectangle is cut to the screen. For example, x=-10 with width 30 draws 20 columns
      // from x=0. A fully off-screen rectangle draws nothing.
      if (x < 0) {
        width += x;
        x = 0;
      }
      // The row was sized before clipping, and clipping only shrinks width, so the row stays long
      // enough.
      width = Math.min(width, ScreenTransitionCanvas.getScreenWidth() - x);
      if (width <= 0) {
        return;
      }
      if (y < 0) {
        height += y;
        y = 0;
      }
      height = Math.min(height, ScreenTransitionCanvas.getScreenHeight() - y);
      if (height <= 0) {
        return;
      }
      g.drawRGB(c, 0, 0, x, y, width, height, true);
    }
  }
}
