/*
 * Implements a vertically scrolling form screen that holds a growable array of Components,
 * positions them through an ItemLayout, and paints them inside a clip under the title and ticker,
 * with a scrollbar when content overflows. Scrolling moves in 35-pixel steps: scrollByAction
 * changes scrollOffset and currentStep, updateContentSize (also run on every onTick) re-lays the
 * cells at scrollOffset + topY, and paintItem derives pageCount and the thumb position from those
 * values. setBounds has to run before scrolling or hit testing, because it computes topY,
 * visibleBottom and bottomLimit and picks the first selection. Key and pointer input go first to
 * open menus, then to the soft key areas, then to the scrollbar, and only then to an expanded
 * ChoiceGroup or the item under the pointer. createFromDescriptor builds a screen from a JSON
 * description.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.telvetor.util.LanguageChangeListener;
import com.telvetor.util.Localizer;

public class ItemListScreen extends Item implements LanguageChangeListener {

    /**
     * Width of the touch zone at the screen edge that handleScrollbarPress treats as the
     * scrollbar; the drawn track is 20 pixels wide.
     */
    private static int SCROLLBAR_WIDTH;
    private int backgroundColor = 0xffffffff; // -1 means no background fill
    /**
     * Number of 35-pixel steps needed to reveal all overflowing content; it is recomputed on every
     * paintItem, and the scroll code clamps currentStep against it, so it is 0 until the first
     * paint.
     */
    private int pageCount;
    /**
     * Set when handlePointerPressed fully consumes a press, so that handlePointerReleased returns
     * at once and the same tap is not acted on twice.
     */
    private boolean pointerHandled = false;
    private Component[] items;  // Array to hold the data items
    private int itemCount;  // Number of items

    /**
     * Index of the focused item, or -1 when none is focused; keys go to this item first, and it is
     * changed by setBounds, by scrolling and by taps.
     */
    private int selectedIndex;
    /**
     * Supplies each item's x, y, width and height; the y values follow scrolling because
     * updateContentSize lays the cells out again at the current offset.
     */
    ItemLayout itemLayout;
    /**
     * Screen y where content begins: the screen's y plus ticker height, title height and a 2-pixel
     * margin.
     */
    private int topY;
    /**
     * Screen y of the top of the soft key bar; an item whose top lies below it is not painted and
     * counts as off screen.
     */
    private int bottomLimit;
    /**
     * Height of the content region, not a screen coordinate; it is used as the scrollbar track
     * height and passed to the items' traverse calls.
     */
    private int visibleBottom;
    /**
     * Filled by layoutCells; element 1 is compared against visibleBottom to decide whether content
     * overflows and how many scroll steps exist.
     */
    private int[] viewBounds;
    /**
     * Stays at zero or below: scrolling down subtracts and scrolling up adds, with upward moves
     * clamped back to 0.
     */
    private int scrollOffset;  // Tracks current scroll amount

    /**
     * Thumb height in pixels, set to 35 by paintItem; pointer hit tests use it to find the lower
     * edge of the thumb.
     */
    private int scrollStep;
    /**
     * Current scroll step counted from the top, between 0 and pageCount; paintItem places the
     * thumb from it.
     */
    private int currentStep;
    /**
     * Four values filled by an item's traverse call; element 1 is the vertical offset of the
     * selected region inside the item and element 3 its height, and the code falls back to the
     * item's preferred height when traverse reports nothing.
     */
    private int[] selectionBounds;
    /**
     * Read by getItem() to decide how much of the selected item has to be visible; it stays 0
     * until the first scroll.
     */
    private int scrollDirection = 0; // 1 = up, 2 = down
    /**
     * Thumb top from the last paint; taps above it scroll up and taps below it scroll down.
     */
    private int scrollThumbY = 0;
    private int preferredWidth;
    private int preferredHeight;

    static {
        Theme.getInstance();
        SCROLLBAR_WIDTH = 15;
    }

    /**
     * Goes through layoutItems, which calls setBounds, so the metrics, cell positions and first
     * selection are all recomputed for the full screen size.
     */
    public final void fitToScreen() {
        layoutItems(ScreenTransitionCanvas.getScreenWidth(), ScreenTransitionCanvas.getScreenHeight());
    }

    public ItemListScreen(String title) {
        this(title, null);
    }

    /**
     * Starts with room for four items and no selection; it registers itself with Localizer so that
     * onLanguageChanged re-lays the items when the language changes.
     */
    private ItemListScreen(String title, Component[] items) {
        super(title);
        setPreferredWidth(ScreenTransitionCanvas.getScreenWidth() - 20);
        setPreferredHeight(ScreenTransitionCanvas.getScreenHeight());

        selectedIndex = -1;
        viewBounds = new int[2];

        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        currentStep = 0;
        new Stack();

        this.items = new Component[4];
        this.selectionBounds = new int[4];
        itemLayout = new ColumnLayout(this); // Handles item positions
        Localizer.setChangeListener(this);

    }

    private void setPreferredWidth(int preferredWidth) {
        this.preferredWidth = preferredWidth;
    }

    private void setPreferredHeight(int preferredHeight) {
        this.preferredHeight = preferredHeight;
    }

    /**
     * Moves the thumb back to step zero and refreshes every item's layout; scrollOffset is left
     * unchanged here.
     */
    public final void resetScroll() {
        currentStep = 0;

        for (int i = 0; i < itemCount; i++)
            items[i].updateLayout();

    }



    /**
     * Null is rejected here so that insertAt can call setOwner on the item without a check.
     * Returns the index the item was stored at.
     */
    public final int appendItem(Component item) {
        if (item == null)
            throw new NullPointerException();
        // Inserting at itemCount needs no shifting, so insertAt only copies elements when the
        // array is full.
        return insertAt(itemCount, item);
    }

    /**
     * at may equal itemCount, which appends; both checks run before the array is touched, so a
     * rejected call leaves the list unchanged.
     */
    public final void insertItem(int at, Component item) {
        if (item == null)
            throw new NullPointerException();
        if (at < 0 || at > itemCount)
            throw new IndexOutOfBoundsException();
        insertAt(at, item);
    }

    /**
     * setBounds refreshes all items, measures the view and chooses a selection, and after that
     * only StringItems get their text broken into lines again through layoutLines.
     */
    protected final void layoutItems(int width, int height) {
        setBounds(x, y, width, height);
        updateMetrics();

        int len = items.length;
        Component item = null;
        // Walks the full backing array rather than itemCount; empty slots are null and fail every
        // instanceof test, so they are skipped.
        for (int i = 0; i < len; i++) {
            if ((item = items[i]) instanceof StringItem) {
                item.updateLayout();
                ((StringItem) item).layoutLines();
            } else if (item instanceof ListBox) {
                item.updateLayout();
            } else if (item instanceof ImageItem) {
                item.updateLayout();
            }
        }

    }

    // Return the item at the given index
    public final Component getItem(int i) {
        if (i < 0 || i >= itemCount)
            throw new IndexOutOfBoundsException();

        return items[i];
    }

    // Return the number of items added so far
    public final int getItemCount() {
        return itemCount;
    }

    /**
     * Returns the selected item only when enough of it is in view for the current scroll
     * direction. For example, with topY 40 and bottomLimit 300, an item at y 280 with height 40
     * ends at 320: while stationary it returns null, but while scrolling down it is returned
     * because 320 > 40.
     */
    final Component getItem() {
        if (selectedIndex < 0) {
            return null;
        }
        if (items[selectedIndex] == null) {
            return null;
        }

        int item =
                itemLayout.getY(items[selectedIndex]);
        int itemH =
                itemLayout.getHeight(items[selectedIndex]);

        if (scrollDirection == 2) {
            // scrolling down: item must extend below topY
            if (item + itemH > topY) {
                return items[selectedIndex];
            }
        } else if (scrollDirection == 1) {
            // scrolling up: item must start above bottomLimit
            if (item <= bottomLimit) {
                return items[selectedIndex];
            }
        } else {
            // stationary (no scroll in progress): strictly fully visible
            if (item >= topY && item + itemH <= bottomLimit) {
                return items[selectedIndex];
            }
        }
        return null;
    }

    /**
     * Called on each tick so that the cell positions follow scrollOffset between paints.
     */
    final void onTick(long time) {
        updateContentSize();
    }

    /**
     * Returns all labels of items in this ItemListScreen,
     * concatenated into a single string separated by '&'.
     */
    public final String joinItemLabels() {
        // Blank or null labels are skipped, so they never produce an empty field; labels "A", ""
        // and "B" give "A&B", and an empty list gives "".
        StringBuffer buf = new StringBuffer();
        Component item = null;
        for (int i = 0; i < itemCount; i++) {
            item = getItem(i);
            String label = item.getLabel();
            if (label != null && label.length() > 0) {
                buf.append(label).append("&");
            }
        }
        // Remove trailing '&' if present
        if (buf.length() > 0 && buf.charAt(buf.length() - 1) == '&') {
            buf.deleteCharAt(buf.length() - 1);
        }
        return buf.toString();
    }

    /**
     * Paints the background, ticker and title unclipped, then the items inside a clip that leaves
     * out the title, ticker and soft key bar, then the scrollbar and soft keys after the clip is
     * restored.
     */
    public final void paintItem(Graphics g) {
        Theme.getInstance().getScreen().paintBackground(g);
        if (ticker != null) {
            ticker.paintScrolling(g, AppController.getFrameDelay());
        }
        Theme.getInstance().getScreen().paintTitle(g, title, getTickerHeight());

        // ========== CLIPPING ==========
        // 1) Save the graphics's old "state"
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();

        // 2) Make a clip rectangle for the view region
        g.setClip(x, y + Theme.getInstance().getScreen().getTitleHeight(this)
                + getTickerHeight(), width, height
                - Theme.getInstance().getScreen().getTitleHeight(
                this) - getTickerHeight()
                - Theme.getInstance().getScreen().getSoftKeyBarHeight());

        // 0xffffffff equals -1 as an int, which is the default and the value createFromDescriptor
        // leaves when no usable bg-color is given; the fill covers the whole bounds but only shows
        // inside the clip.
        if (backgroundColor != 0xffffffff) {
            g.setColor(backgroundColor);
            g.fillRect(x, y, width, height);
        }

        // Number of 35px scroll steps needed to cover the overflowing content
        int overflow = (viewBounds[1] - visibleBottom);
        // Rounds the overflow up to whole steps: an overflow of 100 gives 100 / 35 = 2 with
        // remainder 30, so 3 steps. When content fits, the overflow is zero or negative and the
        // result is 0.
        pageCount = overflow / 35;
        scrollStep = 35;
        if (overflow % 35 > 0) {
            pageCount += 1;
        }

        // Holds the geometry of a selected popup ChoiceGroup so it can be painted after every
        // other item and sit on top of them.
        ChoiceGroup activeChoiceGroup = null;
        int activeChoiceGroupX = 0;
        int activeChoiceGroupY = 0;
        int activeChoiceGroupWidth = 0;
        int activeChoiceGroupHeight = 0;

        boolean foundActiveChoiceGroup = false;
        for (int i = 0; i < this.itemCount; i++) {
            Component item = this.items[i];

            int itemX = itemLayout.getX(item);
            int dy = itemLayout.getY(item);
            int itemH = itemLayout.getHeight(item);

            // The loop stops at the first item whose top is below bottomLimit, which relies on
            // later items being placed lower.
            if (dy > bottomLimit)
                break;
            // Only items lying fully above y 0 are skipped; items partly above topY are still
            // painted and trimmed by the clip.
            if (dy + itemH < 0) {
                // Item is above the visible area
                continue;
            }

            if (item instanceof StringItem) {
                if (Localizer.isRightToLeft()) {
                    item.paint(g, itemX, dy, width, itemH,
                            selectedIndex == i);
                } else {
                    item.paint(g, itemX, dy, width, itemH,
                            selectedIndex == i);
                }

            } else if (item instanceof ChoiceGroup) {
                ChoiceGroup cg = (ChoiceGroup) item;
                if (selectedIndex == i && cg.choiceType == Choice.POPUP) {
                    // Defer: painted after all other items so it stays on top
                    foundActiveChoiceGroup = true;
                    activeChoiceGroup = cg;

                    // Choice groups are inset by a 15-pixel margin and given width - 30 - itemX;
                    // in right-to-left mode x is fixed at 15 instead of itemX + 15.
                    if (Localizer.isRightToLeft()) {
                        Theme.getInstance();
                        activeChoiceGroupX = 15;
                        activeChoiceGroupY = dy;
                        Theme.getInstance();
                        activeChoiceGroupWidth = width - 30 - itemX;
                        activeChoiceGroupHeight = itemH;
                    } else {
                        Theme.getInstance();
                        activeChoiceGroupX = itemX + 15;
                        activeChoiceGroupY = dy;
                        Theme.getInstance();
                        activeChoiceGroupWidth = width - 30 - itemX;
                        activeChoiceGroupHeight = itemH;
                    }

                } else {
                    if (Localizer.isRightToLeft()) {
                        Theme.getInstance();
                        Theme.getInstance();
                        cg.paint(g, 15, dy, width - 30 - itemX,
                                itemH, selectedIndex == i);
                    } else {
                        Theme.getInstance();
                        Theme.getInstance();
                        cg.paint(g, itemX + 15, dy, width - 30 - itemX,
                                itemH, selectedIndex == i);
                    }

                }
            } else if (item instanceof TimerItem) {
                // TimerItem is tested before the general BaseWidget branch; since it is cast to
                // BaseWidget, placing that branch first would paint it as an ordinary widget. It
                // is drawn with a full-screen clip at the height of the header image, not at its
                // layout y, and the clip is restored so that later items stay clipped.
                BaseWidget widget = (BaseWidget) item;
                // paint over the whole screen
                int oldX = g.getClipX();
                int oldY = g.getClipY();
                int oldW = g.getClipWidth();
                int oldH = g.getClipHeight();
                g.setClip(0, 0, ScreenTransitionCanvas.getScreenWidth(),
                        ScreenTransitionCanvas.getScreenHeight());
                Theme.getInstance();
                int widgetY = GameImages.headerImage.getHeight();
                int widgetWidth = widget.computeWidth();
                Theme.getInstance();
                widget.paint(g, 15, widgetY,
                        Math.min(widgetWidth, width - 30 - itemX),
                        widget.computeHeight(), (selectedIndex == i));
                g.setClip(oldX, oldY, oldW, oldH);

            } else if (item instanceof BaseWidget) {
                // Widget width is capped at the space left after margins; with width 240 and itemX
                // 0 it is at most 210.
                BaseWidget widget = (BaseWidget) item;
                if (Localizer.isRightToLeft()) {
                    Theme.getInstance();
                    int widgetWidth = widget.computeWidth();
                    Theme.getInstance();
                    widget.paint(g, 15, dy,
                            Math.min(widgetWidth, width - 30 - itemX), widget.computeHeight(),
                            (selectedIndex == i));
                } else {
                    Theme.getInstance();
                    int widgetWidth = widget.computeWidth();
                    Theme.getInstance();
                    widget.paint(g, itemX + 15, dy,
                            Math.min(widgetWidth, width - 30 - itemX),
                            widget.computeHeight(),
                            selectedIndex == i);
                }
            } else if (item instanceof ListBox) {
                // In right-to-left mode the list takes the full screen width from x 0 down to the
                // soft key bar; otherwise its width comes from getScrollbarX, capped like the
                // other items, and its height from its preferred height.
                ListBox listBox = (ListBox) item;
                if (Localizer.isRightToLeft()) {
                    listBox.paint(g, 0, dy,
                            ScreenTransitionCanvas.getScreenWidth(),
                            ScreenTransitionCanvas.getScreenHeight() - dy
                                    - Theme.getInstance().getScreen().getSoftKeyBarHeight(),
                            selectedIndex == i);
                } else {
                    Theme.getInstance();
                    int listWidth = listBox.getScrollbarX();
                    Theme.getInstance();
                    listBox.paint(g, itemX + 15,
                            dy, Math.min(listWidth, width - 30 - itemX),
                            listBox.getPreferredHeight(),
                            selectedIndex == i);
                }
            } else if (item instanceof TextFieldItem) {
                if (Localizer.isRightToLeft()) {
                    Theme.getInstance();
                    Theme.getInstance();
                    item.paint(g, 15, dy, width - 30 - itemX,
                            itemLayout.getHeight(item), selectedIndex == i);
                } else {
                    Theme.getInstance();
                    Theme.getInstance();
                    item.paint(g, itemX + 15, dy, width - 30 - itemX,
                            itemLayout.getHeight(item), selectedIndex == i);
                }
            } else if (item instanceof ImageItem) {
                // Image items get no 15-pixel left inset, but their width is reduced in the same
                // way as the other items.
                Theme.getInstance();
                item.paint(g, itemX, dy, width - 30 - itemX,
                        itemLayout.getHeight(item), selectedIndex == i);

            } else if (item instanceof LabelItem) {
                Theme.getInstance();
                int labelY = itemLayout.getY(item);
                Theme.getInstance();
                item.paint(g, itemX + 15, labelY, width - 30 - itemX,
                        itemLayout.getHeight(item), selectedIndex == i);
            }

        }
        // --- Draw the active ChoiceGroup last so it's on top ---
        if (foundActiveChoiceGroup) {
            // Painted as selected, since it is only deferred when it is the selected item.
            activeChoiceGroup.paint(g, activeChoiceGroupX,
                    activeChoiceGroupY, activeChoiceGroupWidth,
                    activeChoiceGroupHeight,
                    true);
        }
        // ===== RESTORE THE PREVIOUS CLIP =====
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);

        // draw scrollbar if needed
        if (viewBounds[1] > visibleBottom) {
            // Use scrollThumbY as the stored thumb top (persist across paints)
            int thumbStep = (visibleBottom - scrollStep) / pageCount;
            // pageCount is at least 1 here because the overflow is positive. For example,
            // visibleBottom 260, step 35 and 3 pages give thumbStep (260 - 35) / 3 = 75, so step 2
            // puts the thumb at topY + 150, and step 3 or more pins it at topY + 225 so that it
            // ends at the bottom of the track.
            scrollThumbY = topY + currentStep * thumbStep;
            if (currentStep >= pageCount) {
                scrollThumbY = topY + visibleBottom - scrollStep;
            }
            // The scrollbar sits on the left edge in right-to-left mode and on the right edge
            // otherwise, matching the zones tested in handleScrollbarPress.
            if (Localizer.isRightToLeft()) {
                drawScrollbar(g, 0, topY, 20, visibleBottom,
                        scrollThumbY, scrollStep);
            } else {
                drawScrollbar(g, ScreenTransitionCanvas.getScreenWidth()
                                - 20, topY, 20, visibleBottom,
                        scrollThumbY, scrollStep);
            }
        }
        // Soft keys are drawn after the clip is restored so they can cover the bar area.
        this.paintSoftKeys(g);
    }

    // direction: -1 scrolls up, -2 scrolls down; other values only repaint
    public final void scrollByAction(int direction) {
        // With no items there is nothing to move, and the method returns without repainting.
        if ((this.items == null) || (this.itemCount <= 0))
            return;

        switch (direction) {
            case -2: {
                scrollDirection = 2; // scrolling downward

                // Try to scroll within the currently selected item.
                boolean scrolledInside = false;
                if (selectedIndex >= 0) {
                    // traverse returns true when the item moved within itself, for example between
                    // lines or choices, in which case selectionBounds describes the new region and
                    // the selection stays.
                    scrolledInside = items[selectedIndex].traverse(-2, -1,
                            this.visibleBottom, this.selectionBounds);
                }
                if (scrolledInside) {
                    int itemPos = itemLayout.getY(
                            this.items[selectedIndex]);
                    // The screen scrolls only when the new region extends past bottomLimit, and
                    // then by the height of that region; the step is rederived from the offset, so
                    // an offset of -80 gives step 2.
                    int bottomOfItem = itemPos + selectionBounds[1] + selectionBounds[3];
                    if (bottomOfItem > bottomLimit) {
                        scrollOffset -= selectionBounds[3];
                        currentStep = Math.abs(scrollOffset) / 35;

                    }
                    break;
                }
                // End of item reached; try to move to the next item.
                getTickerHeight();
                Theme.getInstance().getScreen().getTitleHeight(this);
                // Content height measured from the full screen height, passed to the new
                // candidate's traverse call.
                int winBottom = ScreenTransitionCanvas.getScreenHeight()
                        - Theme.getInstance().getScreen().getTitleHeight(this)
                        - getTickerHeight() - 2
                        - Theme.getInstance().getScreen().getSoftKeyBarHeight();
                // Only items whose tops are already on screen are candidates, so the selection
                // never jumps to an item that is still out of view.
                int lastVisibleItem = findLastVisibleIndex();
                System.err.println("lastItem = " + lastVisibleItem);
                int nextSelected = -1;
                for (int i = selectedIndex + 1; i <= lastVisibleItem; i++) {
                    if (!items[i].isFocusable())
                        continue;

                    // The old item's command is removed before the selection moves; with no
                    // selection, index 0 is used.
                    removeCommand(items[(selectedIndex < 0) ? 0 : selectedIndex].command);
                    selectedIndex = i;

                    // For the new candidate item, query for internal scroll info.
                    boolean candidateInternal = items[selectedIndex].traverse(-2, -1,
                            winBottom,
                            selectionBounds);
                    // If the candidate does not report a region itself, its whole preferred height
                    // is treated as the selected region.
                    if (!candidateInternal) {
                        selectionBounds[0] = 0;
                        selectionBounds[1] = 0;
                        selectionBounds[2] = 0;
                        selectionBounds[3] = items[selectedIndex].getPreferredHeight();
                    }
                    AppController.getViewport().repaint();

                    nextSelected = selectedIndex;
                    break;
                }
                if (nextSelected >= 0) {
                    // Moved to a new item; scroll so that it becomes visible.
                    int itemPos = itemLayout.getY(
                            this.items[selectedIndex]);
                    int bottomOfItem = itemPos + selectionBounds[1] + selectionBounds[3];
                    // Scrolls one step, or two when the new region is taller than 35; a 50-pixel
                    // region moves the offset by -70 and the step by 2.
                    if (bottomOfItem > bottomLimit) {
                        scrollOffset -= 35;
                        currentStep++;
                        if (selectionBounds[3] > 35) {
                            scrollOffset -= 35;
                            currentStep++;
                        }

                    }
                    break;
                }

                if (selectedIndex >= 0)
                    items[selectedIndex].traverse(
                            -1, -1,
                            this.visibleBottom, this.selectionBounds);
                // No focusable item found: scroll towards the last item.

                int lastIndex = this.itemCount - 1;
                int itemTop =
                        itemLayout.getY(this.items[lastIndex]);
                int itemBottom =
                        itemLayout.getHeight(this.items[lastIndex]);
                // When no focusable item is in view, the content scrolls only while the last item
                // still ends below bottomLimit; currentStep is capped at pageCount and snaps to it
                // when one more step would bring that item fully into view, so the thumb reaches
                // the end of the track.
                if (itemTop + itemBottom > bottomLimit) {
                    scrollOffset -= 35;
                    currentStep++;
                    if (currentStep > pageCount) {
                        currentStep = pageCount;
                    }
                    if (itemTop + itemBottom - 35 <= bottomLimit) {
                        currentStep = pageCount;
                    }
                }
                break;
            }
            case -1: {
                scrollDirection = 1; // scrolling upward

                // Try to scroll upward within the currently selected item.
                boolean scrolledInside = false;
                if (selectedIndex >= 0) {
                    scrolledInside = items[selectedIndex].traverse(-1, -1,
                            this.visibleBottom, this.selectionBounds);
                }
                if (scrolledInside) {
                    // Scrolled upward within the item; update the scroll bounds.
                    int itemPos = itemLayout.getY(
                            this.items[selectedIndex]);
                    int topOfItem = itemPos + selectionBounds[1];

                    // Scrolls only when content overflows and the region's top has reached topY or
                    // above; a step that works out to 0 or less resets both values to the top.
                    if (pageCount > 0 && topOfItem <= topY) {
                        scrollOffset += selectionBounds[3];
                        currentStep = Math.abs(scrollOffset) / 35;
                        if (currentStep <= 0) {
                            currentStep = 0;
                            scrollOffset = 0;
                        }
                    }

                } else {

                    // Returns the new index or -1; when it moves the selection it also refills
                    // selectionBounds.
                    boolean previous = scrollToPreviousItem() >= 0;
                    if (previous) {

                        int itemPos = itemLayout.getY(
                                this.items[selectedIndex]);
                        int topOfItem = itemPos + selectionBounds[1];
                        // Steps back only when the newly selected region starts above topY, and
                        // moves back one more step for regions taller than 35, mirroring the
                        // downward case.
                        if (topOfItem < topY) {
                            currentStep--;

                            if (currentStep <= 0) {
                                currentStep = 0;
                                scrollOffset = 0;
                            } else {
                                scrollOffset += 35;
                                if (selectionBounds[3] > 35) {
                                    scrollOffset += 35;
                                    currentStep--;
                                }
                            }

                        }

                    } else {

                        // No focusable item above: the content scrolls up one step per press, and
                        // an offset of -35 becomes 0 and is pinned at the top together with the
                        // step.
                        if (selectedIndex >= 0)
                            items[selectedIndex].traverse(-2,
                                    -1, this.visibleBottom, this.selectionBounds);
                        itemLayout.getY(this.items[0]);
                        itemLayout.getHeight(this.items[0]);

                        scrollOffset += 35;
                        currentStep--;

                        if (scrollOffset >= 0) {
                            scrollOffset = 0;
                            currentStep = 0;
                        }
                    }
                }
                // Boundary check for scrolling upward:
                if (currentStep < 0) {
                    currentStep = 0;
                }

                break;
            }
            default:
                break;
        }

        // Repaints for every direction, so other codes, such as the -5 sent from
        // handlePointerReleased, only redraw the screen.
        AppController.getViewport().repaint();
        System.err.println("currentStep: " + currentStep);
    }

    /**
     * Finds the first item whose bottom edge lies within topY..bottomLimit, falling back to 0.
     * With topY 40, an item at y 0 and height 30 ends at 30 and is skipped, while one at y 30 and
     * height 40 ends at 70 and is returned.
     */
    private int findFirstVisibleIndex() {
        for (int i = 0; i < this.itemCount; i++) {
            int pos = itemLayout.getY(
                    this.items[i]);

            int h =
                    itemLayout.getHeight(this.items[i]);

            if (pos + h >= this.topY && pos + h <= this.bottomLimit) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Searches backwards for the last item whose top lies within topY..bottomLimit, falling back
     * to itemCount - 1, which is -1 for an empty list.
     */
    private int findLastVisibleIndex() {
        for (int i = this.itemCount - 1; i >= 0; i--) {
            int pos = itemLayout.getY(
                    this.items[i]);

            itemLayout.getHeight(this.items[i]);

            if (pos >= this.topY && pos <= this.bottomLimit) {
                return i;
            }
        }
        return this.itemCount - 1;
    }

    /**
     * An open menu or options menu takes every key; otherwise the selected item gets the first
     * chance, and the superclass handles keys the item does not consume.
     */
    final boolean handleKey(int keyCode) {
        if (menuController.menu != null && menuController.menu.isShown()) {
            return super.handleKey(keyCode);

        } else if (menuController.optionsMenu != null && menuController.optionsMenu.isShown()) {
            return super.handleKey(keyCode);

        } else if (selectedIndex >= 0) {
            if (items[selectedIndex].keyPressed(keyCode)) {
                return true;
            } else {
                return super.handleKey(keyCode);

            }

        } else {
            return super.handleKey(keyCode);
        }
    }

    /**
     * The key code is passed straight through as the scroll direction, so only -1 and -2 move the
     * view and any other code just repaints.
     */
    protected final void handleKeyAction(int keyCode) {
        scrollByAction(keyCode);
    }

    /**
     * Drags in the scrollbar zone scroll by steps through handleScrollbarPress; any other drag is
     * passed to the StringItem under the pointer, together with the height of the content region.
     */
    public final void handlePointerDragged(int x, int y) {

        if (AppController.getState() != 2)
            return;

        // Check if the pointer is within the scrollbar region
        if (!handleScrollbarPress(x, y)) {
            // Handle dragging inside the content area
            int len = items.length;
            for (int i = 0; i < len; i++) {
                if (items[i] instanceof StringItem) {

                    if (itemIndexAt(x, y) == i) {
                        int scrollHeight = ScreenTransitionCanvas
                                .getScreenHeight() - Theme.getInstance().getScreen()
                                .getTitleHeight(this) - getTickerHeight() - 2 - Theme
                                .getInstance().getScreen()
                                .getSoftKeyBarHeight();
                        ((StringItem) items[i])
                                .updateScroll(y,
                                        scrollHeight);
                    }

                }

            }
        }
    }

    /**
     * Scans the whole backing array and returns the first ChoiceGroup that reports itself
     * expanded, or -1; null slots fail the instanceof test.
     */
    private int findActiveChoiceGroupIndex() {
        int len = items.length;
        Component item = null;

        for (int i = 0; i < len; i++) {
            if ((item = items[i]) instanceof ChoiceGroup) {
                if (((ChoiceGroup) item)
                        .isExpanded()) {
                    return i; // Found the expanded ChoiceGroup
                }
            }
        }
        return -1;
    }

    /**
     * Hit test that returns the first item whose rectangle contains the point, edges included, or
     * -1. "pos" is the left x, "rightMost" the top y taken from getY, "h" the height taken
     * from getHeight, and w the width, whose source depends on the item type.
     */
    private int itemIndexAt(int x, int y) {
        int pos = 0, h = 0, rightMost, w = 0;
        Component item = null;
        int len = items.length;

        for (int i = 0; i < len; i++) {
            if ((item = items[i]) == null) {
                continue;
            }

            pos = itemLayout.getX(
                    item);

            rightMost = itemLayout.getY(
                    item);

            h = itemLayout.getHeight(item);

            // EXCLUSIVE choice groups are hit from x 15 to the screen width minus 15, while other
            // choice groups use their content width starting at x 15.
            if (item instanceof ChoiceGroup) {
                if (((ChoiceGroup) item).choiceType == Choice.EXCLUSIVE) {
                    Theme.getInstance();
                    pos = 15;
                    int screenWidth = ScreenTransitionCanvas.getScreenWidth();
                    Theme.getInstance();
                    w = screenWidth - 15;
                } else {
                    Theme.getInstance();
                    pos = 15;

                    w = ((ChoiceGroup) item).contentWidth;

                }
            } else if (item instanceof ListBox) {
                // For list boxes both the height and the width come from the list itself rather
                // than from the layout.
                h = ((ListBox) item).getContentHeight();
                w = ((ListBox) item).getWidth();

            } else if (item instanceof LabelItem) {
                // A LabelItem with layout 3 is hit only over its icon, centred horizontally on the
                // screen.
                if (((LabelItem) item).getLayout() == 3) {
                    pos = (ScreenTransitionCanvas.getScreenWidth()
                            - ((LabelItem) item).getIcon().getWidth()) / 2;
                    w = ((LabelItem) item).getIconWidth();
                } else {
                    w = itemLayout.getWidth(item);
                }
            } else {
                w = itemLayout.getWidth(item);

            }

            // Identify which item was clicked

            if ((y < rightMost || y > (rightMost + h))
                    || (x < pos || x > (pos + w))) {
                continue;
            }
            return i; // Touched item index
        }
        return -1; // No item was touched
    }

    private boolean handleScrollbarPress(int x, int y) {

        // A touch on a ListBox is left to the list, even inside the scrollbar zone.
        int targetIndex = itemIndexAt(x, y);
        if (targetIndex >= 0 && items[targetIndex] instanceof ListBox) {
            return false;
        }
        // k is the top of the content area; a tap above the thumb scrolls up only if it lies below
        // this line.
        int k = this.y + Theme.getInstance().getScreen().getTitleHeight(this) + getTickerHeight();

        if (!Localizer.isRightToLeft()) {
            // Inside the zone, a tap between the thumb's top and bottom does nothing but still
            // returns true, so taps in the zone never reach the items beneath.
            if (x >= (ScreenTransitionCanvas.getScreenWidth() - SCROLLBAR_WIDTH)
                    && x <= ScreenTransitionCanvas.getScreenWidth())

            {
                if (y <= scrollThumbY && y >= (k)) {
                    // Clicked above the scroll thumb: Scroll UP
                    scrollByAction(-1);
                } else if (y >= (scrollThumbY + scrollStep)) {
                    // Clicked below the scroll thumb: Scroll DOWN
                    scrollByAction(-2);
                }
                return true;
            }
        } else {
            if (x >= 0 && x <= SCROLLBAR_WIDTH)

            {
                if (y <= scrollThumbY && y >= (k)) {
                    // Clicked above the scroll thumb: Scroll UP
                    scrollByAction(-1);
                } else if (y >= (scrollThumbY + scrollStep)) {
                    // Clicked below the scroll thumb: Scroll DOWN
                    scrollByAction(-2);
                }
                return true;
            }
        }
        return false;
    }

    // Maps taps on the soft key areas to the soft key codes (-6 left, -7 right)
    private boolean handleScrollArrowHit(int x, int y) {
        // On wide screens the soft keys sit in a right-hand column as wide as the footer image,
        // with -7 at the top and -6 at the bottom; on other screens they sit in a band just above
        // getSoftKeyY.
        if (AppController.isWideScreen()) { // Wide screen

            if (x >= ScreenTransitionCanvas.getScreenWidth()
                    - GameImages.footerLeftImage
                    .getWidth()) {
                if (y <= GameImages.footerLeftImage.getHeight()) {
                    return this.handleKey(-7);
                }
                if (y > ScreenTransitionCanvas.getScreenHeight()
                        - GameImages.footerLeftImage
                        .getHeight()) {
                    return this.handleKey(-6);
                }
            }

        } else { // Small screen
            if (y >= Theme.getInstance().getScreen().getSoftKeyY()
                    - GameImages.footerLeftImage
                    .getHeight()
                    && y <= Theme.getInstance().getScreen().getSoftKeyY()) {
                // left
                if (x >= Theme.getInstance().getScreen().getLeftSoftKeyX()
                        && x <= GameImages.footerLeftImage.getWidth()) {
                    return this.handleKey(-6);
                }
                // right
                if (x <= Theme.getInstance().getScreen().getRightSoftKeyX()
                        && x >= Theme.getInstance().getScreen().getRightSoftKeyX()
                        - GameImages.footerLeftImage
                        .getWidth()) {
                    return this.handleKey(-7);
                }
            }
        }
        return false;
    }

    /**
     * Routing order: soft key areas, then an open menu (a tap on an entry selects it and sends -5,
     * a tap anywhere else sends -7), then the scrollbar, then an expanded choice group, then the
     * tapped item. Paths that end inside an item's own handler return without setting
     * pointerHandled, so the release is processed as well.
     */
    public final void handlePointerPressed(int x, int y) {

        if (AppController.getState() != 2) {
            return;
        }
        pointerHandled = false;
        int ax = -1;
        boolean editMode = false;

        if (menuController.menu != null) {
            editMode =
                    menuController.menu.isShown();
        }
        if (handleScrollArrowHit(x, y)) {
            pointerHandled = true;

            return;

        }
        if (editMode) {
            ax = Theme.getInstance().getScreen().indexAt(x, y, menuController.menu);
        }
        // First, handle menu entries
        if (ax >= 0) {
            menuController.menu.setSelectedIndex(ax, true);
            menuController.menu.handleKey(-5);
            pointerHandled = true;
            return;
        }
        if (editMode) {
            menuController.menu.handleKey(-7);
            pointerHandled = true;
            return;
        }

        if (handleScrollbarPress(x, y)) {
            pointerHandled = true;
            return;
        }

        int activeIndex = -1;
        System.out.println("x = " + x + "  y = " + y);
        int itemIndex = itemIndexAt(x, y);
        ChoiceGroup choiceGroup = null;
        // Handle ChoiceGroups
        if ((activeIndex = findActiveChoiceGroupIndex()) > -1) {
            if (itemIndex >= 0) {
                if (items[activeIndex] instanceof ChoiceGroup) {
                    choiceGroup = (ChoiceGroup) items[activeIndex];

                    itemLayout.getY(
                            items[activeIndex]);

                    boolean ga =
                            choiceGroup.pointerPressed(x, y,
                                    (choiceGroup.contentWidth));

                    if (ga) {
                        return;
                    }
                }
                this.handleKey(-7);
                pointerHandled = true;
            }

        } else if (itemIndex >= 0) {
            // The tapped item becomes selected immediately, before it is asked to handle the
            // press.
            selectedIndex = itemIndex;
            boolean handled = false;

            if (items[itemIndex] instanceof ChoiceGroup) {
                choiceGroup = (ChoiceGroup) items[itemIndex];

                itemLayout.getY(
                        items[itemIndex]);
                handled =
                        choiceGroup.pointerPressed(x, y,
                                (choiceGroup.contentWidth));

                if (handled) {
                    return;
                }
            } else if (items[itemIndex] instanceof ListBox) {
                ListBox listBox = (ListBox) items[itemIndex];

                if (listBox.pointerPressed(x, y)) {
                    return;
                }

            } else if (items[itemIndex] instanceof StringItem) {

                ((StringItem) items[itemIndex]).setScrollPosition(y);
            }
        }

    }

    public final void handlePointerReleased(int x, int y) {
        int ax = -1;
        int activeIndex = -1;

        if (AppController.getState() != 2) {
            return;
        }
        boolean editMode = false;
        // Returns at once when the matching press was already consumed, as recorded by
        // handlePointerPressed.
        if (pointerHandled) {
            return;
        }

        if (menuController.menu != null) {
            editMode =
                    menuController.menu.isShown();
        }

        if (handleScrollArrowHit(x, y)) {

            return;

        }
        if (editMode) {
            ax = Theme.getInstance().getScreen().indexAt(x, y, menuController.menu);
        }
        // First, handle menu entries
        if (ax >= 0) {

            menuController.menu.setSelectedIndex(ax, true);
            menuController.menu.handleKey(-5);

            return;
        }

        if (editMode) {
            menuController.menu.handleKey(-7);
            return;
        }
        if (handleScrollbarPress(x, y)) {
            return;
        }

        System.out.println("x = " + x + "  y = " + y);
        int itemIndex = itemIndexAt(x, y);
        if ((activeIndex = findActiveChoiceGroupIndex()) > -1) {
            ChoiceGroup choiceGroup = null;

            if (itemIndex >= 0) {

                if (items[activeIndex] instanceof ChoiceGroup) {
                    choiceGroup = (ChoiceGroup) items[activeIndex];

                    boolean handled = false;
                    itemLayout.getY(
                            items[activeIndex]);
                    handled =
                            choiceGroup.pointerReleased(x, y,
                                    (choiceGroup.contentWidth));

                    if (handled) {
                        return;
                    }
                }

                this.handleKey(-7);
            }

        } else if (itemIndex >= 0) {

            // A release on an item selects it; then the item's own pointer handling runs, then
            // keyPressed(-5), and if neither consumes the release, scrollByAction(-5) only
            // repaints.
            selectedIndex = itemIndex;

            boolean inItem = false;

            if (items[itemIndex] instanceof ChoiceGroup) {
                ChoiceGroup choiceGroup = (ChoiceGroup) items[itemIndex];
                itemLayout.getY(
                        items[itemIndex]);
                inItem =
                        choiceGroup.pointerReleased(x, y,
                                (choiceGroup.contentWidth));

                if (inItem) {

                    return;
                } else if (items[itemIndex].keyPressed(-5)) {

                    return;
                } else {

                    scrollByAction(-5);

                    return;
                }

            } else if (items[itemIndex] instanceof ListBox) {
                ListBox listBox = (ListBox) items[itemIndex];

                if (listBox.pointerReleased(x, y)) {
                    return;
                } else if (items[itemIndex].keyPressed(-5)) {
                    return;
                } else {
                    scrollByAction(-5);
                    return;
                }
            } else {
                if (items[itemIndex].keyPressed(-5)) {
                    return;
                } else {
                    scrollByAction(-5);
                }

            }

        }

    }

    // Insert an item at a given index
    private int insertAt(int index, Component item) {
        // When the array is full it grows by four, and the old items are copied around the gap in
        // one pass. With capacity 4, count 4 and index 1, a new array of 8 gets slot 0 copied,
        // slots 1 to 3 moved to 2 to 4, and the new item placed in slot 1.
        if (items.length == itemCount) {
            int len = itemCount + 4;
            Component[] grown = new Component[len];
            System.arraycopy(items, 0, grown, 0, index);
            System.arraycopy(items, index, grown, index + 1, itemCount - index);
            items = grown;
        } else if (index != itemCount) {
            // Otherwise the tail moves right by one to open the slot; when appending nothing is
            // copied.
            System.arraycopy(items, index, items, index + 1, itemCount - index);
        }
        itemCount++;
        items[index] = item;
        // The item learns its owner before it gets a layout cell.
        item.setOwner(this);
        // Only ColumnLayout gets a layout pass here.
        if (itemLayout instanceof ColumnLayout) {
            itemLayout.addCell(item, null);
        }
        return index;
    }

    /**
     * Track and thumb are drawn 20 pixels wide; the track spans height pixels from y, and the
     * thumb spans thumbHeight pixels from thumbY.
     */
    private static void drawScrollbar(Graphics g, int x, int y, int width, int height,
                                      int thumbY, int thumbHeight) {
        // Draw scrollbar track
        g.setColor(0x00404040); // Dark gray
        g.fillRect(x, y, 20, height);

        // Draw scrollbar thumb at the updated thumbY position
        g.setColor(0x00808080); // Light gray
        g.fillRect(x, thumbY, 20, thumbHeight);
    }

    // Moves the selection to the nearest focusable item above it, down to the first visible item
    private int scrollToPreviousItem() {
        // The search stops at the first visible item, so the selection never moves to an item
        // above the view; with no selection the loop starts below 0 and returns -1.
        int firstVisible = findFirstVisibleIndex();
        for (int i = selectedIndex - 1; i >= firstVisible; i--) {
            if (items[i].isFocusable()) {
                // The old item's command is removed before the selection moves, as when moving
                // down.
                removeCommand(items[selectedIndex].command);
                selectedIndex = i;

                boolean prevInternal = items[selectedIndex].traverse(-1,
                        -1, this.visibleBottom, this.selectionBounds);
                if (!prevInternal) {
                    selectionBounds[0] = 0;
                    selectionBounds[1] = 0;
                    selectionBounds[2] = 0;
                    selectionBounds[3] = (items[selectedIndex].getPreferredHeight());
                }
                AppController.getViewport().repaint();

                return selectedIndex;
            }

        }
        return -1;
    }


    // Update internal sizes and positions when the screen or item bounds change
    final void setBounds(int x, int y, int width, int height) {
        // The item layouts are refreshed first, and then the metrics before updateContentSize,
        // because the view bounds use topY and the visibility searches below use topY and
        // bottomLimit.
        super.setBounds(x, y, width, height);
        int i = 0;
        for (; i < itemCount; i++) {
            items[i].updateLayout();
        }
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // Keep metrics (topY, bottomLimit, etc.) in sync when the
        // item's bounds change
        updateMetrics();
        updateContentSize();

        // Select the first focusable item among the visible ones
        int START = findFirstVisibleIndex();
        int END = findLastVisibleIndex();
        int k = 0;
        for (i = START; i <= END; i++) {

            itemLayout.getY(
                    items[i]);
            itemLayout.getHeight(items[i]);

            if (items[i].isFocusable()) {
                selectedIndex = i;
                items[selectedIndex].traverse(-2, -1,
                        this.visibleBottom, new int[4]);
                break;
            }
            k++;

        }

        if (k > (END - START)) {
            selectedIndex = -1;

        }
        AppController.getViewport().repaint();

    }

    // Updates the visible region of the item list for scrolling
    public final void updateContentSize() {

        if (itemLayout != null) {
            // Cells start at x 0 and y = scrollOffset + topY, so an offset of -70 moves all
            // content up 70 pixels; layoutCells writes the content extent into viewBounds.
            itemLayout.layoutCells(0, scrollOffset + topY,
                    ScreenTransitionCanvas.getScreenWidth(), viewBounds);
        }
    }

    // Updates scroll-related metrics based on the component dimensions
    private void updateMetrics() {
        // With y 0, no ticker, a title 30 high, a soft key bar 40 high and height 320, this gives
        // topY 32, visibleBottom 248 and bottomLimit 280.
        topY = y + getTickerHeight();
        topY += Theme.getInstance().getScreen()
                .getTitleHeight(this);
        topY +=
                // Assume a top margin of 2
                2;
        visibleBottom = height
                - Theme.getInstance().getScreen().getTitleHeight(this)
                - getTickerHeight() - 2
                - Theme.getInstance().getScreen().getSoftKeyBarHeight();
        bottomLimit =
                y + height
                        - Theme.getInstance().getScreen().getSoftKeyBarHeight();

    }

    /**
     * Refreshes only the filled slots, up to itemCount.
     */
    public final void refreshItems() {
        int max = itemCount;
        for (int i = 0; i < max; i++) {
            items[i].updateLayout();
        }
    }

    public final void onLanguageChanged() {
        refreshItems();
    }

    /**
     * Reads the title, optional bg-color, ticker, items and commands from the JSON. Each item is
     * matched against the factories in a fixed order, and entries that match none stay null and
     * are skipped when appending. Any exception is printed and whatever was built is returned,
     * which is null if it happened before the screen was constructed.
     */
    public static ItemListScreen createFromDescriptor(
            ElementData info,
            JsonObject context,
            ItemActionListener listener
    ) {
        ScrollingText ticker = null;
        Component[] items = null;
        ItemListScreen screen = null;
        int background = -1;

        try {

            String titleString = context.getString("title");
            try {
                // Kept in its own try so that a bad colour value leaves the default -1 and does
                // not stop the rest of the screen from being built.
                background = context.getInt("bg-color", -1);
            } catch (Exception ue) {
                ue.printStackTrace();
            }
            String s_ticker = null;

            if ((s_ticker = context.getString("ticker", null)) != null) {
                ticker = new ScrollingText(s_ticker);
            }

            JsonArray list_items = null;

            if ((list_items = context.getArray("items")) != null) {
                items = new Component[list_items.size()];
                JsonObject json = null;
                for (int i = 0; i < list_items.size(); i++) {
                    json = (JsonObject) list_items.get(i);

                    if (ChoiceGroup.isChoiceGroupItem(json)) {
                        items[i] = ChoiceGroup.createFromJson(json.getString("choice-group-item"), info);
                    } else if (TextFieldItem.isTextFieldElement(json)) {
                        items[i] =
                                TextFieldItem.fromElement(json, info);
                    } else if (ImageItem.isImageItem(json)) {
                        items[i] = ImageItem.parseImageItem(json, info, listener);
                        // Image items are given layout 3, which itemIndexAt treats as a centred
                        // icon only for LabelItem.
                        items[i].setLayout(3);
                    } else if (StringItem.isStringItem(json)) {
                        items[i] = StringItem.parseStringItem(json, info, listener);
                    } else if (Toolbar.isToolbarItem(json)) {
                        items[i] = Toolbar.parseToolbar(json);
                    }

                }
            }

            MenuCommand[] tabArray = Component.loadCommands(context);

            screen = new ItemListScreen(titleString);

            if (items != null) {
                int len = items.length;

                for (int i = 0; i < len; i++) {
                    if (items[i] != null) {
                        screen.appendItem(items[i]);
                    }
                }
            }
            // Only non-negative colours are applied, so the default -1 keeps the no-fill value.
            if (background >= 0) {
                screen.backgroundColor = background;
            }

            if (ticker != null) {
                screen.setTicker(ticker);
            }
            if (tabArray != null) {
                int len = tabArray.length;
                for (int i = 0; i < len; i++) {
                    screen.addCommand(tabArray[i]);
                }
            }

        } catch (Exception dx) {
            dx.printStackTrace();
        }
        return screen;
    }
}
