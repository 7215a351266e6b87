/*
 * Marquee text drawn in a small system font at the top of the screen. Each paint adds the frame
 * delta and moves the text one pixel per whole 50 ms interval. Once the text has crossed the
 * screen, it wraps back to its start. Left-to-right locales move it leftward from past the right
 * edge; right-to-left locales move it rightward from 0. Newlines become spaces at construction.
 */
package unnamed;

import com.telvetor.util.Localizer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollingText
{
  private String text;
  private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private int textColor = 16777215;
  private int offsetX;
  private long elapsed;
  private long scrollInterval = 50L;
  
  public ScrollingText(String text)
  {
    if (text == null) {
      throw new NullPointerException();
    }
    this.text = text.trim().replace('\n', ' ');
    if (!Localizer.isRightToLeft()) {
      // The text is drawn right-anchored (TOP|RIGHT), so this start puts it just beyond the right edge.
      this.offsetX = (ScreenTransitionCanvas.getScreenWidth() + textWidth());
    } else {
      this.offsetX = 0;
    }
  }
  
  final void paintScrolling(Graphics graphics, long delta)
  {
    this.elapsed += delta;
    // Example: 120 ms elapsed gives a step of 2 pixels, and the 20 ms remainder is dropped when
    // elapsed resets to 0.
    if (this.elapsed >= this.scrollInterval)
    {
      if (!Localizer.isRightToLeft()) {
        this.offsetX = ((int)(this.offsetX - this.elapsed / this.scrollInterval));
      } else {
        this.offsetX = ((int)(this.offsetX + this.elapsed / this.scrollInterval));
      }
      this.elapsed = 0L;
      if (!Localizer.isRightToLeft())
      {
        // Wrap happens once the right anchor reaches 0, which means the whole text has left on the
        // left side.
        if (this.offsetX <= 0) {
          this.offsetX = (ScreenTransitionCanvas.getScreenWidth() + textWidth());
        }
      }
      else if (this.offsetX - textWidth() >= ScreenTransitionCanvas.getScreenWidth()) {
        this.offsetX = 0;
      }
    }
    int x = this.offsetX;
    int y = 0;
    graphics.setFont(font);
    graphics.setColor(this.textColor);
    Painter.drawString(graphics, Localizer.translate(this.text), x, y, Graphics.TOP | Graphics.RIGHT);
  }
  
  private int textWidth()
  {
    // Width is measured on the translated text, the same string paintScrolling draws.
    return font.stringWidth(Localizer.translate(this.text));
  }
  

  public static int getLineHeight()
  {
    return font.getHeight();
  }
}
