/*
 * A scrollable list item that draws the texts and images held by a ChoiceGroup (itemList) as
 * implicit, exclusive or multiple rows, moves a cursor with keys and pointer taps, and reports
 * choices. The cursor is selectedIndex, and only rows from topIndex up to bottomIndex (exclusive),
 * visibleCount of them, are hit-tested and painted. moveUp and moveDown keep that window around
 * the cursor, and updateVisibleRange recentres it whenever the bounds, size or item count change.
 * paintItem runs the horizontal marquee of the cursor row through updateScroll once per frame and
 * computes the scroll-bar thumb. handleScrollBar then reads that thumb, so scroll-bar taps act on
 * the last painted position.
 */
package unnamed;

import com.telvetor.util.FixedMath;
import com.telvetor.util.FixedPoint;
import com.telvetor.util.GradientPainter;
import com.telvetor.util.Localizer;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChoiceList extends Item
{
    /**
     * Width of the scroll-bar strip that handleScrollBar hit-tests; paintItem draws the bar with
     * the same 15-pixel width.
     */
    private static int scrollBarWidth;
    /**
     * Set when a press was consumed by the footer areas, the menu or the scroll bar, so that the
     * following release does nothing.
     */
    private boolean pointerHandled;
    /**
     * Shared by every instance and compared by identity in fromJson.
     */
    public static final MenuCommand defaultCommand;
    private ChoiceGroup itemList;
    /**
     * The command passed to form.onResult when an implicit item is chosen; removeCommand sets it
     * to null.
     */
    private MenuCommand selectCommand = defaultCommand;
    /**
     * The cursor row, kept separately from the ChoiceGroup's own selection, which changes only
     * through setSelected calls.
     */
    private int selectedIndex;
    private int visibleCount;
    private int topIndex;
    /**
     * Exclusive end of the painted window, kept equal to topIndex + visibleCount by every method
     * that moves topIndex.
     */
    private int bottomIndex;
    /**
     * Set by paintItem and read by handleScrollBar, so a tap is judged against the thumb as last
     * painted.
     */
    private int thumbHeight;
    private int thumbY;
    /**
     * Horizontal pixel offset of the cursor row's text; updateScroll only lowers it from 0 and
     * resets it to 0.
     */
    private int textScroll;
    private int scrollStep = 5;
    /**
     * Marquee phase used by updateScroll: 0 start, 1 wait, 2 scroll, 3 wait before restarting;
     * cursor moves reset it to 0.
     */
    private int scrollState = 0;
    /**
     * Milliseconds collected from frame delays during the two wait phases; it is cleared each time
     * a wait ends.
     */
    private long scrollTimer;
    private static final Font labelFont;
    private int textColor = 16777215;
    private int fillColor = 0;
    /**
     * Clip saved by drawItem before it narrows the clip to the text area, and restored when it
     * finishes.
     */
    private int savedClipX;
    private int savedClipY;
    private int savedClipWidth;
    private int savedClipHeight;

    /**
     * The value 2 selects the centred layout in paintItem and drawItem; any other value aligns
     * rows to the left, or to the right in right-to-left locales.
     */
    private int layoutMode = 2;


    public ChoiceList(String label, int listType)
    {
        // Starts with no items; rows come later through append.
        this(label, listType, new String[0], new Image[0]);
    }

    private ChoiceList(String label, int listType, String[] texts, Image[] images)
    {
        super(label);

        // Only the three Choice list types are accepted; any other value throws before itemList
        // exists.
        if (listType == Choice.IMPLICIT || listType == Choice.EXCLUSIVE || listType == Choice.MULTIPLE)
        {
            itemList = new ChoiceGroup(null, listType, texts, images, true);
            selectedIndex = 0;
            topIndex = 0;
            bottomIndex = 0;

        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    private String getItemText(int index)
    {
        return itemList.getItemText(index);
    }

    private Image getItemImage(int index)
    {
        return itemList.getItemImage(index);
    }

    // The image argument is ignored; items are always appended without an image.
    public final int append(String label, Image image)
    {
        int result = itemList.append(label, null, null);

        // Recomputes the window, so a newly added row can become visible right away.
        updateVisibleRange();

        return result;
    }

    /**
     * This is the ChoiceGroup's selection, which in exclusive and multiple lists can differ from
     * the cursor until selectItem runs.
     */
    public final int getSelectedIndex()
    {
        return itemList.getSelectedIndex();
    }

    public final void removeCommand(MenuCommand command)
    {
        super.removeCommand(command);

        // Once the select command is removed, implicit selections report null to form.onResult.
        if (command == selectCommand)
        {
            selectCommand = null;
        }
    }

    private void setItemSelected(int index, boolean value)
    {
        // A multiple list's checks change only in selectItem, which toggles them.
        if (itemList.choiceType != Choice.MULTIPLE)
        {
            itemList.setSelected(index, value);
        }
    }

    private Font getItemFont(int index)
    {
        return itemList.getItemFont(index);
    }

    final void onTick(long elapsed)
    {
    }

    public final String getStringValue()
    {
        return itemList.getStringValue();
    }

    public final void onShow()
    {
    }

    public final void onHide()
    {
    }


    protected final void handleKeyAction(int keyCode)
    {
        // -5 chooses the cursor row, -2 and -1 move the cursor down and up, and every other code
        // is ignored.
        switch (keyCode)
        {
            case -5:
                selectItem();

                break;

            case -4:
            case -3:
            default:

                break;
            case -2:
                moveDown();

                return;
            case -1:
                moveUp();

                return;
        }
    }

    private void selectItem()
    {
        // Implicit: marks the cursor row and reports selectCommand to the form if one is attached.
        // Multiple: toggles the cursor row's check. Exclusive: selects the cursor row.
        if (itemList.choiceType == Choice.IMPLICIT)
        {
            setItemSelected(selectedIndex, true);

            if (form != null)
            {
                form.onResult(selectCommand, this);
            }
        }
        else if (itemList.choiceType == Choice.MULTIPLE)
        {
            if (itemList.isSelected(selectedIndex))
            {
                itemList.setSelected(selectedIndex, false);
            }
            else
            {
                itemList.setSelected(selectedIndex, true);
            }
        }
        else
        {
            itemList.setSelected(selectedIndex, true);
        }
    }

    private void moveUp()
    {
        // The cursor stops at 0; the window then scrolls up by one row only when the cursor passes
        // above topIndex.
        --selectedIndex;

        if (selectedIndex < 0)
        {
            selectedIndex++;
        }

        if (selectedIndex < topIndex)
        {
            --topIndex;
            bottomIndex = topIndex + visibleCount;
        }

        // In an implicit list the ChoiceGroup selection follows the cursor; the other types change
        // only in selectItem.
        if (itemList.choiceType == Choice.IMPLICIT)
        {
            itemList.setSelected(selectedIndex, true);
        }

        // Restarting the marquee keeps the new cursor row from inheriting the old row's offset.
        textScroll = 0;
        scrollState = 0;
    }

    private void moveDown()
    {
        // The cursor stops at the last item. Example: with visibleCount 5 and topIndex 0, moving
        // from 4 to 5 gives 5 - 0 >= 5, so topIndex becomes 1 and bottomIndex 6.
        ++selectedIndex;

        if (selectedIndex >= itemList.size())
        {
            --selectedIndex;
        }

        if (selectedIndex - topIndex >= visibleCount)
        {
            topIndex = selectedIndex - visibleCount + 1;
            bottomIndex = topIndex + visibleCount;
        }

        if (itemList.choiceType == Choice.IMPLICIT)
        {
            itemList.setSelected(selectedIndex, true);
        }

        textScroll = 0;
        scrollState = 0;
    }

    /**
     * Every branch delegates to super.handleKey(keyCode), so the result is the superclass's
     * whichever menu is shown.
     */
    final boolean handleKey(int keyCode)
    {
        return menuController.menu != null && menuController.menu.isShown() ? super.handleKey(keyCode) : menuController.optionsMenu != null &&
                menuController.optionsMenu.isShown() ? super.handleKey(keyCode) : super.handleKey(keyCode);
    }

    /**
     * Only scroll-bar taps act on drag, and only in AppController state 2. Row taps wait for
     * press and release.
     */
    public final void handlePointerDragged(int pointX, int pointY)
    {
        if (AppController.getState() != 2)
        {
            return;
        }
        else
        {
            handleScrollBar(pointX, pointY);
        }

    }

    /**
     * Returns the visible row under the point, or -1. Rows start below the title and ticker, are
     * screen width minus 30 wide, and start at x 15 in right-to-left locales and at 0 otherwise.
     */
    private int itemAt(int pointX, int pointY)
    {
        int rowY = y + Theme.getInstance().getScreen().getTitleHeight(this) + getTickerHeight();
        int rowWidth = ScreenTransitionCanvas.getScreenWidth() - 30;

        int rowHeight = 0;

        if (itemList.choiceType == Choice.IMPLICIT)
        {
            rowHeight = getItemHeight();
        }
        else if (itemList.choiceType == Choice.EXCLUSIVE)
        {
            rowHeight = Theme.getInstance().getScreen().getRowHeight();
        }
        else if (itemList.choiceType == Choice.MULTIPLE)
        {
            rowHeight = Theme.getInstance().getScreen().getRowHeight();
        }

        int left = Localizer.isRightToLeft() ? 15 : 0;
        int index = topIndex;

        // Bounds are inclusive, so a point on a shared edge belongs to the upper row. Example:
        // rowY 40, rowHeight 30 and pointY 75 miss the first row (40 to 70) and hit topIndex + 1
        // (70 to 100).
        while (index < bottomIndex)
        {
            if (pointY >= rowY && pointY <= rowY + rowHeight && pointX >= left && pointX <= left + rowWidth)
            {
                return index;
            }

            rowY += rowHeight;
            ++index;
        }

        return -1;
    }

    /**
     * The parameters x and y shadow the fields, which is why the list top uses this.y.
     */
    private boolean handleScrollBar(int x, int y)
    {
        int yOffset = this.y + Theme.getInstance().getScreen().getTitleHeight(this) + getTickerHeight();


        // The strip lies at the right edge, or at the left edge in right-to-left locales. A tap
        // above the thumb moves up one row and a tap below it moves down one row; either way the
        // strip reports true, so callers treat the tap as consumed.
        if (!Localizer.isRightToLeft())
        {
            if (x >= ScreenTransitionCanvas.getScreenWidth() - scrollBarWidth && x <=
                    ScreenTransitionCanvas.getScreenWidth())
            {
                if (y <= thumbY && y >= yOffset)
                {
                    moveUp();
                }
                else if (y >= thumbY + thumbHeight)
                {
                    moveDown();
                }

                return true;
            }
        }
        else if (x >= 0 && x <= scrollBarWidth)
        {
            if (y <= thumbY && y >= yOffset)
            {
                moveUp();
            }
            else if (y >= thumbY + thumbHeight)
            {
                moveDown();
            }

            return true;
        }

        return false;
    }

    /**
     * Taps in the footer image areas become key codes -6 and -7 through handleKey. The hit
     * areas differ between wide screens and others.
     */
    private boolean handleScrollArrows(int x, int y)
    {
        // On wide screens the hit areas are a column at the right edge: its top band sends -7 and
        // its bottom band sends -6. On other screens a band just above the soft-key line sends -6
        // on the left and -7 on the right.
        if (AppController.isWideScreen())
        {
            if (x >= ScreenTransitionCanvas.getScreenWidth() -
                    GameImages.footerLeftImage.getWidth())
            {
                if (y <= GameImages.footerLeftImage.getHeight())
                {
                    return handleKey(-7);
                }

                if (y >
                        ScreenTransitionCanvas.getScreenHeight() -
                        GameImages.footerLeftImage.getHeight())
                {
                    return handleKey(-6);
                }
            }
        }
        else if (y >= Theme.getInstance().getScreen().getSoftKeyY() -
                 GameImages.footerLeftImage.getHeight() && y <=
                 Theme.getInstance().getScreen().getSoftKeyY())
        {
            if (x >= Theme.getInstance().getScreen().getLeftSoftKeyX() &&
                    x <= GameImages.footerLeftImage.getWidth())
            {
                return handleKey(-6);
            }

            if (x <= Theme.getInstance().getScreen().getRightSoftKeyX() && x >=
                    Theme.getInstance().getScreen().getRightSoftKeyX() -
                    GameImages.footerLeftImage.getWidth())
            {
                return handleKey(-7);
            }
        }

        return false;
    }

    public final void handlePointerPressed(int pointX, int pointY)
    {
        if (AppController.getState() != 2)
        {
            return;
        }
        else
        {
            // Reset on every press, so a row press leaves it false and lets the release choose the
            // row.
            pointerHandled = false;
            boolean menuShown = false;

            if (menuController.menu != null)
            {
                menuShown = menuController.menu.isShown();
            }

            // Checks run in a fixed order: footer areas, then an open menu, then the scroll bar,
            // then the rows; the first match ends the press.
            if (handleScrollArrows(pointX, pointY))
            {
                pointerHandled = true;
                return;
            }

            int idx = -1;

            if (menuShown)
            {
                idx = Theme.getInstance().getScreen().indexAt(pointX, pointY, menuController.menu);
            }

            // A tap on a menu entry selects it and sends -5 to the menu; a tap elsewhere while the
            // menu is open sends -7 to it.
            if (idx >= 0)
            {
                menuController.menu.setSelectedIndex(idx, true);
                menuController.menu.handleKey(-5);

                pointerHandled = true;
            }
            else if (menuShown)
            {
                menuController.menu.handleKey(-7);
                pointerHandled = true;
            }
            else
            {
                if (handleScrollBar(pointX, pointY))
                {
                    pointerHandled = true;
                }
                else
                {

                    System.out.println("x = " + pointX + "  y = " + pointY);


                    int index;

                    // A press on a row only selects it and does not run selectItem, unlike a
                    // release.
                    if ((index = itemAt(pointX, pointY)) >= 0)
                    {
                        setItemSelected(index, true);
                        selectedIndex = index;
                    }
                }
            }
        }

    }

    /**
     * Does nothing while the press set pointerHandled. Otherwise it follows the same order as a
     * press, but a release over a row also runs selectItem.
     */
    public final void handlePointerReleased(int pointX, int pointY)
    {
        if (AppController.getState() != 2)
        {
            return;
        }
        else if (pointerHandled)
        {
            return;
        }
        else
        {
            boolean menuShown = false;

            if (menuController.menu != null)
            {
                menuShown = menuController.menu.isShown();
            }

            if (handleScrollArrows(pointX, pointY))
            {
                return;
            }

            int menuIndex = -1;

            if (menuShown)
            {
                menuIndex = Theme.getInstance().getScreen().indexAt(pointX, pointY, menuController.menu);
            }

            if (menuIndex >= 0)
            {
                menuController.menu.setSelectedIndex(menuIndex, true);


                menuController.menu.handleKey(-5);
            }
            else if (menuShown)
            {
                menuController.menu.handleKey(-7);
            }
            else
            {
                if (handleScrollBar(pointX, pointY))
                {
                    return;
                }
                else
                {

                    System.out.println("x = " + pointX + "  y = " + pointY);


                    int index;

                    // A release over a row moves both the ChoiceGroup selection and the cursor
                    // there, then chooses it; in a multiple list only selectItem changes the
                    // check, by toggling it.
                    if ((index = itemAt(pointX, pointY)) >= 0)
                    {
                        setItemSelected(index, true);
                        selectedIndex = index;

                        selectItem();
                    }
                }
            }
        }
    }


    public final void paintItem(Graphics graphics)
    {
        super.paintContent(graphics);

        if (ticker != null)
        {
            ticker.paintScrolling(graphics, AppController.getFrameDelay());
        }

        // The caller's clip is saved here and restored before paintSoftKeys, so the soft keys are
        // drawn outside the list clip.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Clips to the area between the title and the soft-key bar, ticker included.
        graphics.setClip(x, y + Theme.getInstance().getScreen().getTitleHeight(this), width, height -
                     Theme.getInstance().getScreen().getTitleHeight(this) -
                     Theme.getInstance().getScreen().getSoftKeyBarHeight());

        // Height left for rows after the title, ticker and soft-key bar; the scroll bar appears
        // only when the total row height exceeds it.
        int visibleHeight =
                height - Theme.getInstance().getScreen().getTitleHeight(this) - getTickerHeight() -
                Theme.getInstance().getScreen().getSoftKeyBarHeight();
        int listTop = y + Theme.getInstance().getScreen().getTitleHeight(this) + getTickerHeight();
        int rowY = listTop;

        int totalHeight = 0;
        boolean needsScrollBar = false;

        int rowWidth;

        switch (this.itemList.choiceType)
        {
            case Choice.EXCLUSIVE:

                // Exclusive rows may differ in height, so the total adds each row's own height and
                // rowY advances by each row.
                for (int i = 0; i < this.itemList.size(); ++i)
                {
                    totalHeight += this.itemList.getRowHeight(i);
                }

                rowWidth = ScreenTransitionCanvas.getScreenWidth() - 30;

                if (totalHeight > visibleHeight)
                {
                    needsScrollBar = true;
                }

                // Only window rows are painted, and only the cursor row advances the marquee, once
                // per paint.
                for (int index = this.topIndex; index < bottomIndex; ++index)
                {
                    if (selectedIndex == index)
                    {
                        updateScroll(0, this.itemList.getChoiceWidth(index), rowWidth);
                    }

                    if (Localizer.isRightToLeft())
                    {
                        this.itemList.paintRadioRow(graphics, 15, rowY, ScreenTransitionCanvas.getScreenWidth() - 30, textScroll,
                                        selectedIndex == index, index);
                    }
                    else
                    {
                        this.itemList.paintRadioRow(graphics, 15, rowY, ScreenTransitionCanvas.getScreenWidth() - 30, textScroll,
                                        selectedIndex == index, index);
                    }

                    rowY += this.itemList.getRowHeight(index);
                }

                break;

            case 0:
            default:

                break;

            case Choice.MULTIPLE:
                // Multiple rows are assumed to share item 0's height when the total is computed,
                // while rowY still advances by each row's own height.
                totalHeight = this.itemList.getItemHeight(0) * this.itemList.size();
                rowWidth = ScreenTransitionCanvas.getScreenWidth() - 30;

                if (totalHeight > visibleHeight)
                {
                    needsScrollBar = true;
                }

                for (int index = this.topIndex; index < bottomIndex; ++index)
                {
                    if (selectedIndex == index)
                    {
                        updateScroll(0, this.itemList.getCheckWidth(index), rowWidth);
                    }

                    if (Localizer.isRightToLeft())
                    {
                        this.itemList.paintCheckRow(graphics, 15, rowY, ScreenTransitionCanvas.getScreenWidth() - 30, textScroll,
                                         selectedIndex == index, index);
                    }
                    else
                    {
                        this.itemList.paintCheckRow(graphics, 15, rowY, ScreenTransitionCanvas.getScreenWidth() - 30, textScroll,
                                         selectedIndex == index, index);
                    }

                    rowY += this.itemList.getItemHeight(index);
                }

                break;

            case Choice.IMPLICIT:
                // Implicit rows all use getItemHeight; the cursor row's width includes its image
                // plus a 4-pixel gap, matching drawItem's spacing.
                totalHeight = this.itemList.size() * getItemHeight();
                rowWidth = ScreenTransitionCanvas.getScreenWidth() - 30;

                if (totalHeight > visibleHeight)
                {
                    needsScrollBar = true;
                }

                for (int index = this.topIndex; index < bottomIndex; ++index)
                {
                    if (selectedIndex == index)
                    {
                        int textWidth = getItemFont(index).stringWidth(Localizer.translate(getItemText(index)));

                        if (getItemImage(index) != null)
                        {
                            textWidth += getItemImage(index).getWidth();
                            textWidth += 4;
                        }

                        updateScroll(0, textWidth, rowWidth);
                    }

                    if (layoutMode == 2)
                    {
                        int textWidth = getItemFont(index).stringWidth(Localizer.translate(getItemText(index)));
                        // Centering example: screen width 240 and text width 100 give x = 70.
                        int centeredX = (ScreenTransitionCanvas.getScreenWidth() - textWidth) / 2;

                        this.drawItem(graphics, centeredX, rowY, ScreenTransitionCanvas.getScreenWidth() - 30, textScroll,
                                      selectedIndex == index, index);
                    }
                    else if (Localizer.isRightToLeft())
                    {
                        this.drawItem(graphics, 15, rowY, ScreenTransitionCanvas.getScreenWidth() - 30, textScroll,
                                      selectedIndex == index, index);
                    }
                    else
                    {
                        this.drawItem(graphics, 15, rowY, ScreenTransitionCanvas.getScreenWidth() - 30, textScroll,
                                      selectedIndex == index, index);
                    }

                    rowY += getItemHeight();
                }

                break;
        }

        if (needsScrollBar)
        {
            // Thumb position is computed in fixed point: top + index * ((visible - thumb) / count)
            int count = this.itemList.size();
            // Example, ignoring rounding: 10 items, totalHeight 300, visibleHeight 200 and listTop
            // 40 give thumbHeight 30 and a step of (200 - 30) / 10 = 17, so index 3 puts the thumb
            // at 40 + 51 = 91.
            thumbHeight = totalHeight / count;

            int step = FixedMath.div(FixedPoint.toFixed(visibleHeight) - FixedPoint.toFixed(thumbHeight),
                                     FixedPoint.toFixed(count));
            thumbY = FixedPoint.toFixed(listTop) + FixedMath.mul(FixedPoint.toFixed(selectedIndex), step);
            thumbY = FixedPoint.toInt(thumbY);

            // The last item pins the thumb to the bottom of the track: 40 + 200 - 30 = 210 in the
            // example, rather than the 193 the step gives.
            if (selectedIndex == count - 1)
            {
                thumbY = listTop + visibleHeight - thumbHeight;
            }

            // The bar sits at x 0 in right-to-left locales and at screen width minus 15 otherwise,
            // the same strip handleScrollBar tests.
            if (Localizer.isRightToLeft())
            {
                Theme.getInstance().getScreen().paintScrollBar(graphics, 0, listTop, 15, visibleHeight, thumbY,
                        thumbHeight);
            }
            else
            {
                Theme.getInstance().getScreen().paintScrollBar(graphics, 0 + ScreenTransitionCanvas.getScreenWidth() -
                        15, listTop, 15, visibleHeight, thumbY, thumbHeight);
            }
        }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        paintSoftKeys(graphics);
    }

    protected final void sizeChanged(int width, int height)
    {
        updateVisibleRange();
    }

    public final void setPainterNone()
    {
    }


    /**
     * Draws one implicit row with a bottom separator, a highlight when it is the cursor row, an
     * optional image and clipped text, then restores the saved clip.
     */
    private void drawItem(Graphics graphics, int x, int y, int width, int scroll, boolean isSelected, int index)
    {
        savedClipX = graphics.getClipX();
        savedClipY = graphics.getClipY();
        savedClipWidth = graphics.getClipWidth();
        savedClipHeight = graphics.getClipHeight();
        boolean rtl = Localizer.isRightToLeft();
        int anchor = Graphics.TOP | Graphics.LEFT;

        // Outside the centred layout, right-to-left rows anchor at their right edge, so x moves to
        // x + width and the offsets that follow are subtracted.
        if (layoutMode != 2 && rtl)
        {
            x += width;
            anchor = Graphics.TOP | Graphics.RIGHT;
        }

        int textX = x;
        int rowHeight = getItemHeight();
        int imageWidth = 0;
        int imageX = x;

        graphics.setColor(8487297);
        // The separator runs from 10% to 90% of the clip width; a clip 240 wide gives a line from
        // 24 to 216.
        graphics.drawLine(savedClipWidth * 10 / 100, y + rowHeight, savedClipWidth - savedClipWidth * 10 /
                      100, y + rowHeight);

        if (isSelected)
        {
            graphics.setColor(0);

            if (layoutMode == 2)
            {
                // The gradient box is 20 pixels wider than the text and centred on it, so it
                // starts 10 pixels left of x.
                int boxWidth = getItemFont(index).stringWidth(Localizer.translate(getItemText(index))) + 20;

                GradientPainter.drawGradientRect(graphics, 4210754, 8487297,
                                     x - (boxWidth - getItemFont(index).stringWidth(Localizer.translate(getItemText(index)))) / 2, y + 3,
                                     boxWidth, rowHeight - 5, 0);
            }
            else if (rtl)
            {
                graphics.fillRect(x - width - 2, y, width + 4, rowHeight);
            }
            else
            {
                graphics.fillRect(x - 2, y, width + 4, rowHeight);
            }

            // Since textScroll is never above 0, adding it in left-to-right rows shifts the text
            // left, and subtracting it in right-to-left rows shifts it right.
            if (layoutMode != 2 && rtl)
            {
                textX -= scroll;
            }
            else
            {
                textX += scroll;
            }
        }

        if (getItemImage(index) != null)
        {
            imageWidth = getItemImage(index).getWidth();

            int drawX;

            if (layoutMode != 2 && rtl)
            {
                drawX = imageX - imageWidth;
            }
            else
            {
                drawX = imageX;
            }

            // The image is centred on the row's middle, and the text then moves past it plus a
            // 4-pixel gap.
            Painter.drawImage(graphics, getItemImage(index), drawX, y + (rowHeight >> 1), Graphics.LEFT | Graphics.VCENTER);

            if (layoutMode != 2 && rtl)
            {
                textX -= imageWidth + 4;
            }
            else
            {
                textX += imageWidth + 4;
            }
        }

        int textClipX;
        int textClipWidth;

        // The clip is narrowed to the text area so that marquee text cannot paint over the image
        // or outside the row width.
        if (layoutMode != 2 && rtl)
        {
            textClipX = x - width;
            textClipWidth = width;

            if (getItemImage(index) != null)
            {
                textClipWidth -= imageWidth + 4;
            }
        }
        else
        {
            textClipX = x;
            textClipWidth = width;

            if (getItemImage(index) != null)
            {
                textClipX += imageWidth + 4;
                textClipWidth -= imageWidth + 4;
            }
        }

        graphics.setClip(textClipX, savedClipY, textClipWidth, savedClipHeight);
        graphics.setColor(textColor);
        graphics.setFont(getItemFont(index));

        if (layoutMode != 2 && rtl)
        {
            Painter.drawString(graphics, Localizer.translate(getItemText(index)), textX, y, anchor);
        }
        else
        {
            // Outside right-to-left, the text is centred vertically: rowHeight 30 and font height
            // 16 give an offset of 7.
            Painter.drawString(graphics, Localizer.translate(getItemText(index)), textX, y +
                             (rowHeight - getItemFont(index).getHeight()) / 2, anchor);
        }

        graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);

    }

    /**
     * Builds a list from JSON. With a null json, listType stays 0, which is none of the three
     * accepted types, so the constructor throws IllegalArgumentException.
     */
    public static ChoiceList fromJson(ElementData element, JsonObject json, Listener listener)
    {
        String ticker = "";
        String title = "";
        int listType = 0;

        String[] itemTexts = null;
        String[] itemValues = null;
        Image[] itemImages = null;

        MenuCommand[] commands = null;
        MenuCommand selectedCommand = null;
        String id = null;

        if (json != null)
        {
            ticker = Component.loadText("ticker", json, element);
            title = Component.loadText("title", json, element);
            json.getInt("num-of-pages");
            listType = json.getInt("list-type");

            String[][] options = Component.loadPairs("option-elements", json, element);
            commands = Component.loadCommands(json);
            selectedCommand = Component.loadCommand(json, "selected-command");


            itemTexts = new String[options.length];
            itemValues = new String[options.length];


            // Each option pair holds the value at index 0 and the display text at index 1; values
            // go to itemList through setValues.
            for (int i = 0; i < itemTexts.length; ++i)
            {
                itemTexts[i] = options[i][1];
                itemValues[i] = options[i][0];
            }

            JsonArray images;

            if ((images = json.getArray("image-elements")) != null)
            {
                itemImages = new Image[images.size()];

                for (int i = 0; i < images.size(); ++i)
                {
                    itemImages[i] = Component.loadImage(images.getObject(i), element);
                }
            }

            id = json.getString("id");
        }

        ChoiceList list =
                new ChoiceList(title, listType, itemTexts, itemImages);
        list.itemList.setValues(itemValues);
        list.itemList.setId(id);

        if (ticker.length() > 0)
        {
            list.setTicker(new ScrollingText(ticker));
        }

        // The listener becomes the form only when commands or a selected command are present.
        if (commands != null)
        {
            for (int i = 0; i < commands.length; ++i)
            {
                list.appendCommand(commands[i]);
            }

            list.setForm(listener);
        }

        if (selectedCommand != null)
        {
            MenuCommand command = selectedCommand;

            // For implicit lists, the shared defaultCommand is used as the select command without
            // being added to the item; any other command is added first. Other list types ignore
            // the selected command.
            if (list.itemList.choiceType == Choice.IMPLICIT)
            {
                if (command == defaultCommand)
                {
                    list.selectCommand = command;
                }
                else if (command == null)
                {
                    list.selectCommand = null;
                }
                else
                {
                    list.addCommand(command);
                    list.selectCommand = command;
                }
            }

            if (list.form == null)
            {
                list.setForm(listener);
            }

        }

        return list;
    }


    /**
     * Runs the marquee for one frame. Example with rowWidth 210, textWidth 260 and step 5: the
     * text scrolls while 260 + textScroll >= 210, so after 11 steps textScroll is -55, the end
     * shows, and after a 500 ms wait it returns to 0.
     */
    private void updateScroll(int x, int textWidth, int rowWidth)
    {
        if (textWidth >= rowWidth)
        {
            switch (scrollState)
            {
                case 0:
                    scrollState = 1;

                    return;

                case 1:
                    scrollTimer += AppController.getFrameDelay();

                    if (scrollTimer < 500L)
                    {
                        return;
                    }

                    scrollTimer = 0L;
                    scrollState = 2;

                    return;

                case 2:
                    textScroll -= scrollStep;

                    if (x + textScroll + textWidth >= rowWidth)
                    {
                        return;
                    }

                    scrollState = 3;

                    return;

                case 3:
                    scrollTimer += AppController.getFrameDelay();

                    if (scrollTimer >= 500L)
                    {
                        scrollTimer = 0L;
                        textScroll = 0;
                        scrollState = 1;
                    }

                default:
            }
        }
        else
        {
            // Text that fits stays at offset 0, but scrollState is left unchanged.
            textScroll = 0;
        }
    }

    /**
     * Every implicit row shares this height: the label font height plus 10, raised to item 0's
     * image height. It is 0 for an empty list, which updateVisibleRange checks before dividing.
     */
    private int getItemHeight()
    {
        if (itemList.size() == 0)
        {
            return 0;
        }

        int rowHeight = labelFont.getHeight() + 10;

        if (getItemImage(0) != null)
        {
            rowHeight = Math.max(rowHeight, getItemImage(0).getHeight());
        }

        return rowHeight;
    }

    private void updateVisibleRange()
    {
        int availableHeight = height - Theme.getInstance().getScreen().getTitleHeight(this) - getTickerHeight() -
                   Theme.getInstance().getScreen().getSoftKeyBarHeight();

        int rows = 0;

        switch (itemList.choiceType)
        {
            case Choice.IMPLICIT:
                int rowHeight = getItemHeight();

                if (rowHeight != 0)
                {
                    rows = availableHeight / rowHeight;
                }

                break;

            case Choice.MULTIPLE:
            case Choice.EXCLUSIVE:
                rows = availableHeight / Theme.getInstance().getScreen().getLineHeight();
        }

        // The window holds at most as many rows as fit in the height.
        if (itemList.size() > rows)
        {
            visibleCount = rows;
        }
        else
        {
            visibleCount = itemList.size();
        }

        // The cursor becomes the last visible row, clamped at 0. Example: 20 items, 6 rows and
        // cursor 10 give topIndex 5 and bottomIndex 11.
        topIndex = selectedIndex - visibleCount + 1;

        if (topIndex < 0)
        {
            topIndex = 0;
        }

        bottomIndex = topIndex + visibleCount;
    }

    final void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        System.err.println("List init impl");
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // The window and the menu are rebuilt once the new size is stored.
        updateVisibleRange();
        menuController.rebuildMenu();
    }

    static
    {
        Theme.getInstance();
        scrollBarWidth = 15;
        // fromJson compares against this instance by identity.
        defaultCommand = new MenuCommand("", 1, 0);
        // getItemHeight measures rows with this font, while drawItem draws the text with each
        // item's own font.
        labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }
}
