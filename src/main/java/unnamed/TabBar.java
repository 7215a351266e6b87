/*
 * A tab strip item that owns an array of child items and shows only the selected one, below a
 * one-line header of 80-pixel tab labels. Paint draws the selected child, then the header lines
 * with the selected tab outlined. It then draws labels for a window of visibleCount tabs starting
 * at firstVisibleIndex. Left and right keys move the selection and shift the window. Other keys,
 * key codes and ticks go to the selected child. setBounds must run before painting, since it
 * computes the window, resets the selection to 0 and sizes the first child.
 */
package unnamed;

import com.telvetor.util.ArabicText;
import com.telvetor.util.Localizer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TabBar
  extends Item
{
  private int selectedIndex;
  private int firstVisibleIndex;
  private static Font smallFont;
  /**
   * Small font height plus 4 pixels, set in the static block below.
   */
  private static final int headerHeight;
  private int visibleCount;
  private Item[] tabs;
  
  public final void fitToScreen() {}
  
  public final void resetScroll() {}
  
  public final void paintItem(Graphics graphics)
  {
    super.paintContent(graphics);
    if (this.selectedIndex >= 0) {
      this.tabs[this.selectedIndex].paintItem(graphics);
    }
    // The header starts below the selected child's ticker and title heights; selectedIndex must be
    // a valid index here.
    int top = this.tabs[this.selectedIndex].getTickerHeight() + Theme.getInstance().getScreen().getTitleHeight(this.tabs[this.selectedIndex]);
    int left = this.x;
    int labelX = this.x;
    // This is the outlined slot within the visible window, and selections past the window clamp to
    // its last slot. Example: visibleCount 2 and selectedIndex 3 give slot 1, so tabLeft is x +
    // 96.
    int visibleIndex = (this.selectedIndex >= this.visibleCount ? this.visibleCount - 1 : this.selectedIndex);
    int tabLeft = this.x + 16 + visibleIndex * 80;
    int bottom = top + headerHeight;
    graphics.setColor(16777215);
    graphics.setFont(smallFont);
    // The bottom line runs from the left edge to the selected tab, and that tab's sides and top
    // are drawn. The line then resumes from its right side to the right edge, leaving the selected
    // tab open at the bottom.
    graphics.drawLine(left, bottom, tabLeft, bottom);
    graphics.drawLine(tabLeft, top, tabLeft, bottom);
    int tabRight = tabLeft + 80;
    int right = this.x + this.width;
    graphics.drawLine(tabLeft, top, tabRight, top);
    graphics.drawLine(tabRight, bottom, right, bottom);
    graphics.drawLine(tabRight, top, tabRight, bottom);
    labelX += 16;
    // firstVisibleIndex + visibleCount must not exceed tabs.length; handleKeyAction clamps the
    // window to keep this.
    for (int index = this.firstVisibleIndex; index < this.firstVisibleIndex + this.visibleCount; index++)
    {
      // Titles are cut to 72 pixels, leaving 4 pixels on each side of the 80-pixel slot.
      String title = ArabicText.truncateText(Localizer.translate(this.tabs[index].title), "...", 72, smallFont);
      graphics.setColor(0);
      // Anchored BOTTOM|LEFT, so every label sits on the header's bottom line.
      Painter.drawString(graphics, title, labelX + 4, bottom, Graphics.BOTTOM | Graphics.LEFT);
      labelX += 80;
    }
  }
  
  protected final void handleKeyAction(int action)
  {
    switch (action)
    {
    // Left: the selection stops at 0. Otherwise the window also shifts one left, clamped at 0, and
    // the newly selected tab is resized.
    case -3: 
      this.selectedIndex -= 1;
      if (this.selectedIndex < 0)
      {
        this.selectedIndex = 0;
      }
      else
      {
        this.firstVisibleIndex -= 1;
        if (this.firstVisibleIndex < 0) {
          this.firstVisibleIndex = 0;
        }
        updateScroll(this.selectedIndex);
      }
      System.err.println("left");
      return;
    // Right: the selection stops at the last tab. Once the selection reaches visibleCount, each
    // step shifts the window right, clamped so it ends at the last tab. Example: 5 tabs,
    // visibleCount 2, selection moving to 2 shifts the window start from 0 to 1.
    case -4: 
      System.err.println("right");
      this.selectedIndex += 1;
      if (this.selectedIndex >= this.tabs.length)
      {
        this.selectedIndex = this.tabs.length - 1;
        return;
      }
      if (this.selectedIndex >= this.visibleCount)
      {
        this.firstVisibleIndex += 1;
        if (this.firstVisibleIndex + this.visibleCount >= this.tabs.length) {
          this.firstVisibleIndex = (this.tabs.length - this.visibleCount);
        }
      }
      updateScroll(this.selectedIndex);
      return;
    // Fire goes to the child as a raw key code through handleKey, while up and down go through
    // handleKeyAction.
    case -5: 
      System.err.println("fire");
      if (this.selectedIndex >= 0) {
        this.tabs[this.selectedIndex].handleKey(-5);
      }
      break;
    case -2: 
      if (this.selectedIndex >= 0) {
        this.tabs[this.selectedIndex].handleKeyAction(-2);
      }
      break;
    case -1: 
      if (this.selectedIndex >= 0) {
        this.tabs[this.selectedIndex].handleKeyAction(-1);
      }
      break;
    }
  }
  
  /**
   * Key codes go to the selected tab when there is one, otherwise to the superclass.
   */
  final boolean handleKey(int keyCode)
  {
    if (this.selectedIndex >= 0) {
      return this.tabs[this.selectedIndex].handleKey(keyCode);
    }
    return super.handleKey(keyCode);
  }
  
  public final void handlePointerDragged(int x, int y) {}
  
  public final void handlePointerPressed(int x, int y) {}
  
  public final void handlePointerReleased(int x, int y) {}
  
  public final void refreshItems() {}
  
  public final void onTick(long delta)
  {
    if (this.selectedIndex >= 0) {
      this.tabs[this.selectedIndex].onTick(delta);
    }
  }
  
  final void setBounds(int x, int y, int width, int height)
  {
    super.setBounds(x, y, width, height);
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    // This is the count of whole 80-pixel tabs after two 16-pixel margins, at most the tab count. A
    // width of 240 gives 2.
    this.visibleCount = Math.min((this.width - 32) / 80, this.tabs.length);
    this.firstVisibleIndex = 0;
    System.err.println("maxTabs = " + this.visibleCount);
    System.err.println("dispX = " + this.x);
    // Any new bounds reset the selection and window to the first tab.
    this.selectedIndex = 0;
    updateScroll(this.selectedIndex);
  }
  
  /**
   * Only the tab at index is resized, and each selection change calls this for the new tab.
   */
  private void updateScroll(int index)
  {
    // Children are placed at x 0, below the header and a 2-pixel gap, filling the rest of the
    // height.
    this.tabs[index].setBounds(0, headerHeight + 2, this.width, this.height - headerHeight - 2);
  }
  
  static
  {
    smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    headerHeight = smallFont.getHeight() + 4;
  }
}
