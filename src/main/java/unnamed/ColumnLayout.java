/*
 * Stacks the owner's items in a single column. Each call first drops cached cells whose component
 * the owner no longer holds. It then places each item at the left edge, directly below the one
 * before, sized to its available width and preferred height. The size array returns the column
 * width and the summed height.
 */
package unnamed;

import java.util.Enumeration;

public final class ColumnLayout
  extends ItemLayout
{
  public ColumnLayout(ItemListScreen owner)
  {
    super(owner);
  }
  
  protected final void layoutCells(int left, int top, int width, int[] size)
  {
    // size must hold at least two slots, width then height; it is written here, never read.
    if (size.length < 2) {
      throw new IndexOutOfBoundsException();
    }
    Enumeration keys = this.cells.keys();
    size[0] = width;
    size[1] = 0;
    int offset = 0;
    int cellX = left;
    // drop cells whose component is no longer in the owner
    while (keys.hasMoreElements())
    {
      Component cellItem = (Component)keys.nextElement();
      int found = 0;
      for (int j = 0; j < this.owner.getItemCount(); j++) {
        if (cellItem == this.owner.getItem(j))
        {
          found = 1;
          break;
        }
      }
      if (found == 0) {
        this.cells.remove(cellItem);
      }
    }
    for (int k = 0; k < this.owner.getItemCount(); k++)
    {
      Component item = this.owner.getItem(k);
      // Example: preferred heights 20 and 30 with top 10 put the items at y 10 and 30, and size[1]
      // ends at 50.
      setSize(item, item.getAvailableWidth(), item.getPreferredHeight());
      setPosition(item, cellX, offset + top);
      size[1] += item.getPreferredHeight();
      offset += item.getPreferredHeight();
    }
  }
}
