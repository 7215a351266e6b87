/*
 * Draws and drives a selectable list whose rows live in a ChoiceGroup model; the type chosen at
 * construction fixes how rows are measured, painted and selected. Focus is selectedIndex, and the
 * rows on screen are the window firstVisible up to lastVisible (exclusive), visibleCount long,
 * moved by key steps or re-anchored when rows are added. Each paint records itemTop and, when rows
 * overflow, thumbY and avgItemHeight; the pointer handlers hit-test against these, so they rely on
 * a paint having run. A selected row too wide for its space is scrolled sideways by animateScroll,
 * one step per paint.
 */
package unnamed;

import com.telvetor.util.ArabicText;
import com.telvetor.util.FixedMath;
import com.telvetor.util.FixedPoint;
import com.telvetor.util.Localizer;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ListBox presents a list of items from which the user can make a selection
 *
 * List types: 1 = exclusive, 2 = multiple, 3 = implicit.
 */
public final class ListBox
        extends Component {

    /**
     * Top y of the first visible row, reset on every paint.
     */
    private int itemTop = 0;
    /**
     * Width in pixels of the tap strip at the right edge (left edge in right-to-left layouts) that
     * handleScrollTap treats as the scroll bar.
     */
    private static int sideMargin = 15;


    /**
     * Set when pointerPressed consumed a scroll-strip tap, so the matching release is ignored
     * instead of moving the focus a second time.
     */
    private boolean pressHandled;

    /**
     * Recomputed on every paint: true when the rows need more height than is available, and only
     * then is the scroll bar drawn and thumbY updated.
     */
    private boolean overflowing;

    /**
     * Set to the screen size by updateLayout, then overwritten by the w and h of each paint.
     */
    private int width;

    private int height;

    /**
     * One shared command instance, handed to the listener by every implicit list that was never
     * given another selectCommand.
     */
    private static MenuCommand defaultCommand = new MenuCommand("", 1, 0);



    private ChoiceGroup model;

    private MenuCommand selectCommand = defaultCommand;

    /**
     * Focused row; moveUp and moveDown keep it between 0 and the last index.
     */
    private int selectedIndex;

    private int visibleCount;
    private int firstVisible;

    /**
     * Exclusive end of the visible window, kept equal to firstVisible + visibleCount.
     */
    private int lastVisible;

    /**
     * Scroll-thumb height (total row height divided by row count) from the last overflowing paint;
     * handleScrollTap also uses it as the thumb's extent.
     */
    private int avgItemHeight;

    /**
     * Top y of the scroll thumb, from the last paint that drew it.
     */
    private int thumbY;

    /**
     * Horizontal offset of the selected row's text; animateScroll only lowers it from zero, and
     * paintItem applies it.
     */
    private int textScroll;

    private int scrollStep = 5;

    /**
     * Marquee state for animateScroll: 0 idle, 1 start delay, 2 scrolling, 3 end delay.
     */
    private int scrollState = 0;

    /**
     * Milliseconds built up from frame delays during a marquee pause.
     */
    private long scrollTimer;

    private static final Font titleFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_BOLD,
            Font.SIZE_LARGE);


    private int textColor = 0xFFFFFF;

    private int titleColor = 0x414142;

    /**
     * Clip saved at the start of paint and restored at its end, so the narrower clips used while
     * drawing do not leak to the caller.
     */
    private int savedClipX;
    private int savedClipY;
    private int savedClipWidth;
    private int savedClipHeight;
    /**
     * y of the last paint; updateVisibleRange subtracts it from the height.
     */
    private int drawTop;

    /**
     * Cleared only by the first paint, so the visible count and window are sized from paint's
     * arguments once; later title or size changes do not resize them there.
     */
    private boolean needsLayout = true;

    private String title = "";


    /**
     * Starts with no rows; add them with addItem.
     */
    public ListBox(String label,
                            int listType) {
        this(label, listType, new String[0], new Image[0]);
    }


    private ListBox(String label,
                    int listType,
                    String[] items,
                    Image[] icons) {
        super(label);


        title = label;

        // Any type other than the three Choice constants throws IllegalArgumentException before
        // any state is set.
        if (listType == Choice.EXCLUSIVE
                || listType == Choice.IMPLICIT
                || listType == Choice.MULTIPLE) {
            model = new ChoiceGroup(null, listType, items,
                    icons, true);
        } else {
            throw new IllegalArgumentException();
        }

        selectedIndex = 0;
        firstVisible = 0;
        lastVisible = 0;
        // Sizes the window from the full screen and a drawTop of 0 until the first paint replaces
        // them.
        updateLayout();
    }


    /**
     * return the item strings
     *
     * @param num int
     * @return String
     */
    private String getItemText(int num) {
        return model.getItemText(num);
    }

    /**
     * return the item icon
     *
     * @param num int
     * @return Image
     */
    private Image getItemIcon(int num) {
        return model.getItemImage(num);
    }

    /**
     * add item to the control
     *
     * @param string String
     * @param image  Image
     * @return int
     */
    public final int addItem(String string,
                             Image image) {
        // After each append the window is re-anchored so the focused row is the last visible one;
        // while the list is shorter than the space, visibleCount grows with each row.
        int index = model.append(string, image, null);
        updateVisibleRange();
        return index;
    }

    /**
     * select the item specifed by the index
     *
     * @param index int
     * @param set   boolean
     */
    private void selectItem(int index,
                            boolean set) {
        // A multiple list checks and unchecks a row only through fireSelected.
        if (model.choiceType != Choice.MULTIPLE) {
            model.setSelected(index, true);
        }
    }


    /**
     * return then font of the item specifed by the index
     *
     * @param index int
     * @return Font
     */
    private Font getItemFont(int index) {
        return model.getItemFont(index);
    }

    /**
     * set label for the control
     *
     * @param label String
     */
    public final void setLabel(String label) {
        // title drives both the first-paint height calculation and the heading drawn for implicit
        // lists.
        model.label = label;
        title = label;
    }


    /**
     * move the focused item upwards
     */
    private boolean moveUp() {
        // At the top this returns false and changes nothing else. Otherwise, if focus leaves the
        // window it slides by one; e.g. firstVisible 3, selectedIndex 3 becomes 2, firstVisible 2.
        selectedIndex--;
        if (selectedIndex < 0) {
            selectedIndex = 0;
            return false;
        }
        if (selectedIndex < firstVisible) {
            firstVisible--;
            lastVisible = firstVisible + visibleCount;
        }

        // In implicit lists selection follows focus.
        if (model.choiceType == Choice.IMPLICIT) {
            model.setSelected(selectedIndex, true);
        }
        // A new focused row restarts its marquee from the left with a fresh start delay.
        textScroll = 0;
        scrollState = 0;
        return true;
    }

    /**
     * move the focused item downwards
     */
    private boolean moveDown() {
        // Clamps at the last row but still returns true. If focus passes the window's end, the
        // window is moved so focus is its last row; e.g. visibleCount 4, firstVisible 0, focus 4
        // gives firstVisible 1, lastVisible 5.
        selectedIndex++;
        if (selectedIndex >= model.size()) {
            selectedIndex--;
        }
        if (selectedIndex - firstVisible >= visibleCount) {
            firstVisible = selectedIndex - visibleCount + 1;
            lastVisible = firstVisible + visibleCount;
        }
        if (model.choiceType == Choice.IMPLICIT) {
            model.setSelected(selectedIndex, true);
        }
        textScroll = 0;
        scrollState = 0;
        return true;
    }

    /**
     * Call selection has been made
     */
    private void fireSelected() {
        // Implicit lists select the focused row and notify the listener with selectCommand;
        // multiple lists toggle its check; exclusive lists set it.
        if (model.choiceType == Choice.IMPLICIT) {
            selectItem(selectedIndex, true);
            if (listener != null) {

                listener.onItemCommand(selectCommand ,this);
            }

        } else if (model.choiceType == Choice.MULTIPLE) {
            if (model.isSelected(selectedIndex)) {
                model.setSelected(selectedIndex, false);

            } else {
                model.setSelected(selectedIndex, true);

            }

        } else {
            model.setSelected(selectedIndex, true);

        }

    }


    /**
     * Returns true only from moveUp or moveDown; fire and any other code return false.
     */
    final boolean keyPressed(int keycode) {
        boolean ret = false;

        switch (keycode) {
            case -5: // fire
                fireSelected();
                break;

            case -2: // down
                ret = moveDown();
                break;

            case -1: // up
                ret = moveUp();
                break;

            default:
                break;

        }
        return ret;
    }

    /**
     * Hit-tests only the visible window, stacking rows of uniform height h down from itemTop.
     * Edges are inclusive, so a shared edge belongs to the upper row; e.g. itemTop 40, h 30,
     * firstVisible 2: y 75 falls in 70..100, giving 3. Returns -1 when nothing matches.
     */
    private int indexAt(int x, int y) {

        int w = ScreenTransitionCanvas.getScreenWidth() - 30;
        int h = 0;

        if (model.choiceType == Choice.IMPLICIT) {
            h = getItemHeight();
        } else if (model.choiceType == Choice.EXCLUSIVE) {
            h = Theme.getInstance().getScreen().getRowHeight();
        } else if (model.choiceType == Choice.MULTIPLE) {
            h = Theme.getInstance().getScreen().getRowHeight();
        }
        int ii = 0;
        int xx = 0;
        int rowTop = itemTop;
        if (Localizer.isRightToLeft()) {
            xx = 15;
        }
        for (int i = firstVisible; i < lastVisible; i++) {
            if (y >= rowTop && y <= rowTop + h && x >= xx && x <= xx + w) {
                return i;
            }
            rowTop += h;
        }
        return -1;
    }


    /**
     * Within the strip, a tap between itemTop and thumbY moves up, one at or below the thumb's
     * bottom moves down, and one on the thumb moves nothing; any tap in the strip still returns
     * true.
     */
    private boolean handleScrollTap(int x, int y) {

        if (!Localizer.isRightToLeft()) {
            if (x >= (ScreenTransitionCanvas.getScreenWidth() - sideMargin) && x <= ScreenTransitionCanvas.getScreenWidth()) {
                if (y <= thumbY && y >= itemTop) {
                    moveUp();
                } else if (y >= thumbY + avgItemHeight) {
                    moveDown();
                }
                return true;
            }
        } else {
            if (x >= 0 && x <= sideMargin) {
                if (y <= thumbY && y >= itemTop) {
                    moveUp();
                } else if (y >= thumbY + avgItemHeight) {
                    moveDown();
                }
                return true;

            }
        }

        return false;
    }

    /**
     * handle pointer press
     *
     * @param x int
     * @param y int
     * @return boolean
     */
    public final boolean pointerPressed(int x, int y) {
    	// Pointer input acts only while the controller reports state 2; in any other state it is
    	// reported handled and ignored.
    	if (AppController.getState() != 2)
    	      return true;

        pressHandled = false;

        if (handleScrollTap(x, y)) {
            pressHandled = true;
            return true;
        }
        System.out.println("x = " + x + "  y = " + y);
        int index;
        // A press only selects and focuses the row; firing is left to the release.
        if ((index = indexAt(x, y)) >= 0) {
            selectItem(index, true);
            selectedIndex = index;
            return true;
        }
        return false;
    }

    /**
     * handle pointer release
     *
     * @param x int
     * @param y int
     * @return boolean
     */
    public final boolean pointerReleased(int x, int y) {
    	if (AppController.getState() != 2)
    	      return true;

        if (pressHandled) {
            return true;
        }

        boolean handled;

        // Wide screens take soft-key taps at the right edge, top (-7) or bottom (-6); other
        // screens take them in the soft-key bar by horizontal range.
        if (AppController.isWideScreen()) {
            if (x >= (ScreenTransitionCanvas.getScreenWidth() - GameImages.footerLeftImage.getWidth())) {
                if (y <= GameImages.footerLeftImage.getHeight()) {
                    handled = keyPressed(-7);
                } else if (y > ScreenTransitionCanvas.getScreenHeight() - GameImages.footerLeftImage.getHeight()) {
                    handled = keyPressed(-6);
                } else {
                    handled = false;
                }
            } else {
                handled = false;
            }
        } else {
            if (y >= (Theme.getInstance().getScreen().getSoftKeyY() - GameImages.footerLeftImage.getHeight()) && y <= (Theme.getInstance().getScreen().getSoftKeyY())) {

                if (x >= (Theme.getInstance().getScreen().getLeftSoftKeyX()) && x <= (GameImages.footerLeftImage.getWidth())) {
                    handled = keyPressed(-6);
                } else if (x <= (Theme.getInstance().getScreen().getRightSoftKeyX()) && x >= (Theme.getInstance().getScreen().getRightSoftKeyX() - GameImages.footerLeftImage.getWidth())) {
                    handled = keyPressed(-7);
                } else {
                    handled = false;
                }

            } else {
                handled = false;
            }

        }
        // These count only if keyPressed reports them handled; otherwise the tap falls
        // through to the strip and the rows.
        if (handled) {
            return true;
        }

        // Reached only when the press did not already use the strip, so one tap moves the focus
        // once.
        if (handleScrollTap(x, y)) {
            return true;
        }

        System.out.println("x = " + x + "  y = " + y);
        int index;
        if ((index = indexAt(x, y)) >= 0) {
            selectItem(index, true);
            selectedIndex = index;
            // For multiple lists the press's selectItem changes nothing, so this toggle is the
            // row's only change per tap.
            fireSelected();
            return true;
        }
        return false;
    }


    /**
     * get the content height of the control
     *
     * @return int
     */
    public final int getContentHeight() {
        // Uses the implicit-row height for every list type, based on the title font and the first
        // item's icon.
        return getItemHeight() * model.size();
    }

    /**
     * paint the items
     *
     * @param g  Graphics
     * @param x  int
     * @param y  int
     * @param w  int
     * @param h  int
     * @param ss
     */
    public final void paint(Graphics g,
                            int x,
                            int y,
                            int w,
                            int h,
                            boolean ss) {
        // multiple-choice lists start at the left edge
        if (model.choiceType == Choice.MULTIPLE) {
            x = 0;
        }
        savedClipX = g.getClipX();
        savedClipY = g.getClipY();
        savedClipWidth = g.getClipWidth();
        savedClipHeight = g.getClipHeight();

        width = w;
        height = h;

        drawTop = y;

        // Example: height 300, a title font 20 high and line height 40 give vCount 280 / 40 = 7;
        // with 10 rows, rows 0 to 6 show first.
        if (needsLayout) {
            int _h = height - (title.equals("") ? 0 : titleFont.getHeight());
            int vCount = 0;

            switch (model.choiceType) {
                case Choice.EXCLUSIVE:
                case Choice.MULTIPLE:
                    int itemHeight = Theme.getInstance().getScreen().getLineHeight();
                    vCount = _h / itemHeight;
                    break;

                case Choice.IMPLICIT:
                    itemHeight = getItemHeight();
                    vCount = (itemHeight == 0) ? 0 : _h / itemHeight;
                    break;
            }
            if (model.size() > vCount) {
                visibleCount = vCount;
            } else {
                visibleCount = model.size();
            }
            firstVisible = 0;
            lastVisible = visibleCount;
            needsLayout = false;
        }

        int itemWidth;
        int totalHeight = 0;
        overflowing = false;

        g.setClip(x, y, this.width, y + height - Theme.getInstance().getScreen().getSoftKeyBarHeight());


        // availableHeight is the height above the soft-key bar, less the top offset; it is used
        // only to decide overflow.
        final int h2 = this.height - Theme.getInstance().getScreen().getSoftKeyBarHeight();
        final int y2 = y;
        int availableHeight = h2 - y2;
        int top = y2;
        // itemTop starts at the drawing top; implicit lists move it below the title so taps on the
        // title hit no row.
        itemTop = y2;

        switch (model.choiceType) {
            case Choice.EXCLUSIVE:
                // Exclusive rows may differ in height, so the total comes from each row.
                for (int i = 0; i < model.size(); i++) {
                    totalHeight += model.getRowHeight(i);
                }

                itemWidth = ScreenTransitionCanvas.getScreenWidth() - 30;
                if (totalHeight > availableHeight) {
                    overflowing = true;
                }

                for (int i = firstVisible; i < lastVisible; i++) {
                    // Only the selected row, and only when ss is set, advances the marquee.
                    if (selectedIndex == i && ss) {
                        animateScroll(x, model.getChoiceWidth(i), itemWidth);
                    }
                    Theme.getInstance().getScreen().getRowHeight();
                    if (Localizer.isRightToLeft()) {
                        // Right-to-left rows start at 15 whatever x was passed.
                        model.paintRadioRow(g, 15, y,
                                ScreenTransitionCanvas.getScreenWidth() - 30 - x, textScroll,
                                selectedIndex == i && ss, i);
                    } else {
                        model.paintRadioRow(g, x + 15, y,
                                ScreenTransitionCanvas.getScreenWidth() - 30 - x, textScroll,
                                selectedIndex == i && ss, i);
                    }
                    y += model.getRowHeight(i);
                }

                break;
            case Choice.MULTIPLE:
                x += 5;
                int itemHeight = model.getItemHeight(0);
                // Multiple lists assume every row is as tall as row 0 when deciding overflow.
                totalHeight = itemHeight * model.size();
                itemWidth = ScreenTransitionCanvas.getScreenWidth();


                if (totalHeight > availableHeight) {
                    overflowing = true;
                }

                for (int i = firstVisible; i < lastVisible; i++) {

                    if (selectedIndex == i && ss) {
                        animateScroll(5, model.getCheckWidth(i), itemWidth);
                    }
                    if (Localizer.isRightToLeft()) {
                        int rowWidth = ScreenTransitionCanvas.getScreenWidth() - 10;
                        Theme.getInstance().getScreen().getRowHeight();
                        model.paintCheckRow(g, 5, y, rowWidth, textScroll, selectedIndex == i && ss, i);

                    } else {
                        int rowWidth = ScreenTransitionCanvas.getScreenWidth() - 5;
                        Theme.getInstance().getScreen().getRowHeight();
                        model.paintCheckRow(g, 5, y, rowWidth, textScroll, selectedIndex == i && ss, i);
                    }
                    y += model.getItemHeight(i);
                }
                break;
            case Choice.IMPLICIT:
                totalHeight = model.size() * getItemHeight();
                itemWidth = ScreenTransitionCanvas.getScreenWidth() - 30;
                int titleXAdjustment = 0;

                if (totalHeight > availableHeight) {
                    overflowing = true;
                }

                if (!title.equals("")) {
                    g.setColor(titleColor);
                    g.setFont(titleFont);

                    Painter.drawString(g, ArabicText.shapeArabic(title), ScreenTransitionCanvas.getScreenWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
                    // Rows start 5 px below the title.
                    y += titleFont.getHeight() + 5;
                    itemTop = y;
                }

                for (int i = firstVisible; i < lastVisible; i++) {
                    if (selectedIndex == i && ss) {
                        // The width tested for the marquee is the translated text plus any icon
                        // and its 4 px gap.
                        int itemContentWidth = getItemFont(i).stringWidth(Localizer.translate(getItemText(i)));
                        if (getItemIcon(i) != null) {
                            itemContentWidth += getItemIcon(i).getWidth();
                            itemContentWidth += 4;
                        }
                        animateScroll(x, itemContentWidth, itemWidth);
                    }
                    String itemString = Localizer.translate(getItemText(i));
                    int strWidth = getItemFont(i).stringWidth(itemString);
                    // Text is centred by its own width only; the icon is not counted.
                    int xxx = (width - strWidth) / 2;
                    if (Localizer.isRightToLeft()) {
                        int rowWidth = ScreenTransitionCanvas.getScreenWidth();
                        Theme.getInstance().getScreen().getRowHeight();
                        paintItem(g, xxx, y, rowWidth, textScroll, (selectedIndex == i) && ss, i);
                    } else {
                        int rowWidth = ScreenTransitionCanvas.getScreenWidth();
                        Theme.getInstance().getScreen().getRowHeight();
                        paintItem(g, xxx, y, rowWidth, textScroll, (selectedIndex == i) && ss, i);
                    }
                    y += getItemHeight();
                }
                break;
        }
        // The thumb is avgItemHeight tall and moves by (height - avg) / n per row in fixed point.
        // E.g. height 300, total 400, n 10: avg 40, step 26, so row 3 puts it at top + 78; the
        // last row pins it to top + 260, the bottom.
        if (overflowing) {
            final int n = model.size();
            avgItemHeight = totalHeight / n;
            final int LOB = FixedMath.div(FixedPoint.toFixed(height)
                    - FixedPoint.toFixed(avgItemHeight),
                    FixedPoint.toFixed(n));
            int TY = FixedPoint.toInt(FixedPoint.toFixed(top)
                    + FixedMath.mul(FixedPoint.toFixed(selectedIndex), LOB));
            if (selectedIndex == n - 1) {
                TY = top + height - avgItemHeight;
            }
            thumbY = TY;
            if (Localizer.isRightToLeft()) {
                // Right-to-left layouts put the 15 px bar at x; otherwise it sits against the
                // right screen edge.
                Theme.getInstance().getScreen().paintScrollBar(g, x, top, 15, height, TY, avgItemHeight);
            } else {
                Theme.getInstance().getScreen().paintScrollBar(g, x + ScreenTransitionCanvas.getScreenWidth() - 15, top, 15, height, TY, avgItemHeight);
            }

        }

        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);

    }

    /**
     * Draws one implicit row: a highlight band across the row when selected, an optional icon,
     * then the text offset by textScroll and clipped so it cannot spill onto the icon.
     */
    private void paintItem(Graphics g, int x, int y, int width, int textScroll, boolean selected, int index) {
        int clipX;
        int clipY;
        int clipWidth;
        int clipHeight;

        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();

        boolean isRtl = Localizer.isRightToLeft();

        int xx = x;

        int containerW = 0;
        int containerX = 0;


        int itemHeight = getItemHeight();

        int iconWidth = 0;
        int containerPadding = 0;
        int containerH = 0;
        int width_ = x;

        if (selected) {

            // The band is clipped to the passed width, starting from 0.
            g.setClip(0, clipY, width, clipHeight);

            g.setColor(titleColor);
            g.fillRect(0, y, this.width, itemHeight);


            // textScroll is zero or negative, so selected text shifts left, or right in
            // right-to-left layouts.
            if (isRtl) {
                x -= textScroll;
            } else {
                x += textScroll;
            }
        }

        if (getItemIcon(index) != null) {
            iconWidth = getItemIcon(index).getWidth();
            containerH = getItemIcon(index).getHeight();

            // The icon is placed from the unscrolled x (ending at x in right-to-left layouts), so
            // it stays put while the text scrolls.
            int cc = width_;
            if (isRtl) {
                cc = width_ - iconWidth;
            }

            Painter.drawImage(g, getItemIcon(index), cc,
                    y + (itemHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
            if (isRtl) {
                x -= iconWidth + 4;
            } else {
                x += iconWidth + 4;
            }

        }

        containerX = xx;
        containerPadding = 0;
        containerW = width;

        if (getItemIcon(index) != null) {
            // The text clip starts after the icon and its 4 px gap, measured from the unscrolled
            // x.
            containerX += iconWidth + 4;
            containerW -= iconWidth + 4;
        }


        g.setClip(containerX, clipY, containerW, clipHeight);

        g.setColor(textColor);
        g.setFont(getItemFont(index));

        Painter.drawString(g,
                Localizer.translate(getItemText(index)), x,
                y, Graphics.LEFT | Graphics.TOP);
        // Restores the clip that paint set.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * update the visible items range according to the max count and the
     * focused items
     */
    private void updateVisibleRange() {
        // Uses drawTop and height from the last paint, or from updateLayout before any paint.
        int viewHeight = height - Theme.getInstance().getScreen().getSoftKeyBarHeight() - drawTop;
        int vCount = 0;

        switch (model.choiceType) {
            case Choice.EXCLUSIVE:
            case Choice.MULTIPLE:
                int i = Theme.getInstance().getScreen().getLineHeight();
                vCount = viewHeight / i;
                break;

            case Choice.IMPLICIT:
                i = getItemHeight();
                vCount = (i == 0) ? 0 : viewHeight / i;
                break;
        }

        if (model.size() > vCount) {
            visibleCount = vCount;
        } else {
            visibleCount = model.size();
        }

        // Anchors the window so the focused row is the last visible one, clamped at 0; e.g.
        // selectedIndex 8, visibleCount 5 gives firstVisible 4, lastVisible 9.
        firstVisible = selectedIndex - visibleCount + 1;
        if (firstVisible < 0) {
            firstVisible = 0;
        }
        lastVisible = firstVisible + visibleCount;
    }

    /**
     * Advances a marquee by one step per paint when content is wider than the space, else keeps
     * the offset at 0. Example: itemWidth 250, width 200, startX 0, step 5: scrolling stops at
     * textScroll -55, after 11 steps, the first value where 0 - 55 + 250 < 200.
     */
    private void animateScroll(int startX,
                               int itemWidth,
                               int width) {

        if (itemWidth < width) {
            textScroll = 0;
            return;
        }
        switch (scrollState) {

            // The first frame only arms the start delay.
            case 0:
                scrollState = 1;
                break;

            case 1: //start delay
                scrollTimer += AppController.getFrameDelay();
                if (scrollTimer >= 500) { // 500ms delay
                    scrollState = 2;
                    scrollTimer = 0;
                }
                break;

            // 3 => DELAY END
            case 2: //scroll in progress
                // Each step moves the text scrollStep pixels further left.
                textScroll = textScroll - scrollStep;
                if ((startX + textScroll + itemWidth) < width) {
                    scrollState = 3;
                }
                break;

            case 3:
                scrollTimer += AppController.getFrameDelay();
                if (scrollTimer >= 500) { // 500ms delay
                    scrollTimer = 0;
                    // After the end pause the text snaps back and the start delay repeats, so the
                    // cycle runs for as long as the row stays selected.
                    textScroll = 0;
                    scrollState = 1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * height of a list row: the title font height or the first item's icon
     * height, whichever is larger
     *
     * @return the item height in pixels
     */
    private int getItemHeight() {

        // An empty list gives height 0; the callers that divide by it check for 0 first.
        if (model.size() == 0) {
            return 0;
        }

        int maxHeight = titleFont.getHeight();

        // Only the first item's icon counts, so all implicit rows share one height.
        if (getItemIcon(0) != null) {
            return Math.max(maxHeight, getItemIcon(0).getHeight());
        }

        return maxHeight;
    }


    /**
     * Left edge of the 15 px strip where paint draws the scroll bar in left-to-right layouts.
     */
    public final int getScrollbarX() {
        return ScreenTransitionCanvas.getScreenWidth() - 15;
    }

    /**
     * The width from the last paint, or the screen width before any paint.
     */
    public final int getWidth() {
        return width;
    }

    /**
     * Resets the size to the full screen and recomputes the window, but leaves needsLayout alone,
     * so the first-paint sizing is not redone.
     */
    final void updateLayout() {
        System.err.println("ListItem init impl");
        width = ScreenTransitionCanvas.getScreenWidth();
        height = ScreenTransitionCanvas.getScreenHeight();
        updateVisibleRange();
    }

}
