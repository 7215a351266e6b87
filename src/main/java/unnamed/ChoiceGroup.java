/*
 * Holds a list of text options, each with an optional icon and an optional value, and tracks
 * either one chosen option or a flag per option. It paints that list as a radio list, a checkbox
 * list or a drop-down box that opens into a scrolling list, depending on the choice type.
 * Instances come from the constructors or from createFromJson; after that, keyPressed, traverse
 * and the pointer handlers move focusIndex, change the selection and open or close the drop-down,
 * and getStringValue reports the chosen values. paint records state that other methods read later:
 * itemTop and savedClipX for the pointer hit tests, and the marquee offset through updateScroll. A
 * tap is therefore measured against whatever the last paint left behind. updateLayout must set
 * contentWidth before getPreferredHeight, because that width is used to wrap the label.
 */
package unnamed;

import com.telvetor.util.ArabicText;
import com.telvetor.util.Localizer;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Live entries occupy items[0..itemCount), and the slots above that are spare capacity that stays
 * null. Single-choice types keep their choice in selectedIndex, while MULTIPLE keeps a selected
 * flag on each entry, so every query branches on choiceType first.
 */
public final class ChoiceGroup extends ChoiceComponent
{
    /**
     * Number of live entries; items.length may be larger by the spare capacity.
     */
    private int itemCount;
    /**
     * Grows in steps of four, so its length is always at least itemCount.
     */
    private ListEntry[] items;
    /**
     * Row that the select key, the pointer and the marquee act on; in an open drop-down it is also
     * the highlighted row.
     */
    private int focusIndex;
    /**
     * Read only by non-MULTIPLE types. With no entries it still holds 0, so any path that passes
     * it to checkIndex throws IndexOutOfBoundsException.
     */
    private int selectedIndex;
    /**
     * Only the POPUP branches of keyPressed and traverse change this flag; while it is true, paint
     * draws the list and the pointer handlers test its rows.
     */
    private boolean expanded;
    /**
     * Horizontal marquee shift in pixels applied to the focused text, either 0 or negative;
     * updateScroll advances it and traverse resets it when focus moves.
     */
    private int scrollOffset;
    /**
     * Pixels that scrollOffset moves on each paint while the marquee is in its scrolling phase.
     */
    private int scrollStep = 5;
    /**
     * Marquee phase: 0 starts, 1 pauses before scrolling, 2 scrolls, 3 pauses at the end; see
     * updateScroll.
     */
    private int scrollState = 0;
    /**
     * Frame delay accumulated during the current marquee pause, compared against 500.
     */
    private long scrollTime;
    /**
     * Y of the first option row, written by paint (0 for a closed drop-down); the pointer handlers
     * walk the rows downward from here.
     */
    private int itemTop;
    /**
     * Set when keyPressed opens the drop-down and cleared by the next paint that finds it closed.
     */
    private boolean repaintPending = false;

    /**
     * Shared by all instances: it draws label lines and supplies the label-line height in sizing,
     * in traverse and in paintCheckRow.
     */
    private static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    private int foregroundColor = 0xFFFFFF;
    
    // Highlight color
    private static int highlightColor = 0x818181;
    
    // Maximum number of rows shown while the tree list is expanded
    private static int maxVisibleItems = 5;

    /**
     * Half-open window [firstVisible, lastVisible) of rows drawn in an open drop-down; each update
     * keeps lastVisible - firstVisible equal to visibleCount.
     */
    private int firstVisible;
    private int lastVisible;
    /**
     * The smaller of itemCount and maxVisibleItems, set by updateVisibleRange.
     */
    private int visibleCount;
    /**
     * True when there are more entries than the window shows; the open drop-down then draws a
     * scroll bar and narrows the focus fill.
     */
    private boolean scrollable;
    /**
     * Clip rectangle saved before each narrowed text draw and restored afterwards. savedClipX also
     * serves the pointer handlers as the left edge of the drop-down rows.
     */
    private int savedClipX;
    private int savedClipY;
    private int savedClipWidth;
    private int savedClipHeight;
    /**
     * Width used to wrap the label in getPreferredHeight; it stays 0 until updateLayout runs with
     * an owner.
     */
    int contentWidth;
    /**
     * One of the MIDP Choice constants: EXCLUSIVE (1), MULTIPLE (2), IMPLICIT (3) or POPUP (4).
     */
    int choiceType;
    /**
     * Edge state for traverse: 0 before focus has entered from above, 1 inside the item, 2 after
     * focus has left at the bottom.
     */
    private int keyState = 0;
    
    // Expand/collapse icon
    private Image expandIcon = GameImages.downImage;

    /**
     * Creates an empty ChoiceGroup of the given type.
     * 
     * @param label  item label
     */
    public ChoiceGroup(String label, int choiceType)
    {
        // Starts with no options and no icons. This path passes scroll as false, so the IMPLICIT
        // type is rejected.
        this(label, choiceType, new String[] {},  null);
    }

    /**
     * Creates a ChoiceGroup
     * 
     * @param  label    label text
     * @param  type     choice type
     * @param  options  choice option labels
     * @param  icons    choice option icons
     */
    private ChoiceGroup(String label, int type, String[] options, Image[] icons)
    {
        // Passes scroll as false, so only the five-argument constructor can accept IMPLICIT.
        this(label, type, options, icons, false);
    }

    /**
     * Creates a ChoiceGroup
     * 
     * @param  label    label text
     * @param  type     choice type
     * @param  options  choice option labels
     * @param  icons    choice option icons
     * @param  scroll   <code>true</code> if choice type 3 is accepted,
     *                  <code>false</code> otherwise
     */
    ChoiceGroup(String label, int type, String[] options, Image[] icons, boolean scroll)
    {
        super(label);
        new MenuCommand("ID_SELECT", 4, 1);
        new MenuCommand("ID_CANCEL", 3, 1);
        // EXCLUSIVE, MULTIPLE and POPUP always pass; IMPLICIT passes only when scroll is true; any
        // other type throws before a field is written.
        if (type != 2 && type != 1
                && !(type == 3 && scroll) && type != 4)
        {
            throw new IllegalArgumentException();
        }
        // A single null label throws NullPointerException, and this happens before the entry array
        // exists.
        for (int index = 0; index < options.length; index++)
        {
            if (options[index] == null)
            {
                throw new NullPointerException();
            }
        }
        // Icons are optional, but when given they must pair one-to-one with the options, else
        // IllegalArgumentException.
        if (icons != null && options.length != icons.length)
        {
            throw new IllegalArgumentException();
        }
        this.choiceType = type;
        itemCount = options.length;
        // Four spare slots let the first four appends skip reallocation; three options, for
        // example, give an array of length 7.
        items = new ListEntry[itemCount + 4];
        if (icons != null)
        {
            for (int index = 0; index < itemCount; index++)
            {
                items[index] = new ListEntry(this, options[index], icons[index]);
            }
        }
        else
        {
            for (int index = 0; index < itemCount; index++)
            {
                items[index] = new ListEntry(this, options[index],  null);
            }
        }
        // Non-IMPLICIT types also start at 0, the int field's default, so a new single-choice
        // group reports its first option as selected.
        if (type == Choice.IMPLICIT)
        {
            selectedIndex = 0;
        }
        focusIndex = 0;
        expanded = false;
        firstVisible = 0;
        lastVisible = 0;
        // Works out visibleCount and scrollable up front, so the first opening of the drop-down
        // already knows its window size.
        updateVisibleRange();
    }
    /**
     * Does nothing while there is no owner. When there is one, it must be an ItemListScreen, or
     * the cast throws ClassCastException.
     */
    void updateLayout()
    {
    	if(this.owner!=null)
    	{
    		int screenWidth = ScreenTransitionCanvas.getScreenWidth();
    		Theme.getInstance();
    		// Screen width minus a 30-pixel margin minus the item's x offset in the owner's
    		// layout; for example, 240 - 30 - 10 gives 200.
    		this.contentWidth = screenWidth - 30 - ((ItemListScreen)this.owner).itemLayout.getX( this);
    	}
    }
    
    public final int size()
    {
        return itemCount;
    }
    
    public final String getItemText(int index)
    {
        // Out-of-range indices, including any index into the spare slots, throw
        // IndexOutOfBoundsException here.
        checkIndex(index);
        return items[index].text;
    }
    public final Image getItemImage(int index)
    {
        checkIndex(index);
        return items[index].icon;
    }
    public final int append(String stringPart, Image imagePart)
    {
        return append(stringPart, imagePart, null);
    }
    /**
     * Always adds at the end and returns the new index, which is the old itemCount. A null text
     * throws before anything changes; a null value is stored as is.
     */
    public final int append(String stringPart, Image imagePart, String value)
    {
        if (stringPart == null)
        {
            throw new NullPointerException();
        }
        int index = itemCount;
        // When the array is full it is copied into one with four more slots; for example, a full
        // array of length 7 becomes length 11.
        if (itemCount == items.length)
        {
            ListEntry[] newItems = new ListEntry[itemCount + 4];
            System.arraycopy(items, 0, newItems, 0, index);
            System.arraycopy(items, index, newItems, index + 1, itemCount - index);
            items = newItems;
        }
        else if (index != itemCount)
        {
            System.arraycopy(items, index, items, index + 1, itemCount - index);
        }
        // The count is raised before the entry is stored so that the slot at index becomes part of
        // the live range.
        itemCount++;
        items[index] = new ListEntry(this, stringPart, imagePart, value);
        // Resets the drop-down window to the top rows, so appending to an open drop-down moves its
        // view back to the first rows.
        updateVisibleRange();
        return index;
    }
    
    public final boolean isSelected(int index)
    {
        checkIndex(index);
        // MULTIPLE reads the entry's own flag; the other types report true only for the one index
        // equal to selectedIndex.
        if (choiceType == Choice.MULTIPLE)
        {
            return items[index].selected;
        }
        else
        {
            if (index == selectedIndex)
            {
                return true;
            }
        }
        return false;
    }
    
    public final int getSelectedIndex()
    {
        // MULTIPLE has no single selected index and answers -1. The POPUP paths that pass this
        // result to getItemFont never see that value.
        if (choiceType == Choice.MULTIPLE)
        {
            return -1;
        }
        return selectedIndex;
    }
    /**
     * Copies the current selection into the caller's array and returns how many entries are
     * selected. Entries past itemCount are cleared. The array must hold at least itemCount
     * elements, else checkFlags throws.
     */
    private int fillSelectedFlags(boolean[] selectedArray)
    {
        checkFlags(selectedArray);
        int cnt = 0;
        if (choiceType == Choice.MULTIPLE)
        {
            for (int index = 0; index < itemCount; index++)
            {
                if ((selectedArray[index] = items[index].selected))
                {
                    cnt++;
                    selectedArray[index] = true;
                }
            }
            for (int index = itemCount; index < selectedArray.length; index++)
            {
                selectedArray[index] = false;
            }
        }
        else
        {
            // Single-choice types mark exactly the selectedIndex position and count 1.
            for (int index = 0; index < selectedArray.length; index++)
            {
                if (selectedIndex == index)
                {
                    selectedArray[index] = true;
                    cnt = 1;
                }
                else
                {
                    selectedArray[index] = false;
                }
            }
        }
        return cnt;
    }
    
    /**
     * For single-choice types a request to deselect is ignored, and selecting the index that is
     * already selected changes nothing; MULTIPLE sets the entry's flag either way.
     */
    public final void setSelected(int index, boolean selected)
    {
        checkIndex(index);
        if (choiceType == Choice.MULTIPLE)
        {
            if (items[index].selected != selected)
            {
                items[index].selected = selected;
                if (owner != null && owner instanceof ItemListScreen)
                {
                    return;
                }
            }
        }
        else if (selected && selectedIndex != index)
        {
            selectedIndex = index;
        }
    }
    
    private void setSelectedFlags(boolean[] selectedArray)
    {
        checkFlags(selectedArray);
        // With no entries nothing is read, so an array of any length at least 0 passes checkFlags
        // and leaves the state unchanged.
        if (itemCount == 0)
        {
            return;
        }
        if (choiceType == Choice.MULTIPLE)
        {
            for (int i = 0; i < itemCount; i++)
            {
                items[i].selected = selectedArray[i];
            }
        }
        else
        {
            // The first true flag wins; {false, true, true} gives 1, and all false falls back to
            // 0.
            for (int i = 0; i < itemCount; i++)
            {
                if (selectedArray[i])
                {
                    selectedIndex = i;
                    return;
                }
            }
            selectedIndex = 0;
        }
    }

    /**
     * Values pair with items by index; extra array elements are ignored, and a shorter array throws
     * before any value changes.
     */
    public final void setValues(String[] values)
    {
        if (values == null)
        {
            throw new NullPointerException();
        }
        else
        {
            if (values.length < itemCount)
            {
                throw new IllegalArgumentException();
            }
            for (int i = 0; i < itemCount; i++)
            {
                items[i].value = values[i];
            }
        }
    }
    
    public final Font getItemFont(int index)
    {
        checkIndex(index);
        ListEntry entry = items[index];
        // Returns the font stored on the entry. createFromJson assigns one font to every entry.
        return entry.font;
    }
    
    /**
     * Adds up the label lines in the bold default font plus the option rows, and paint lays out
     * the same parts. IMPLICIT and unknown types report 0.
     */
    public final int getPreferredHeight() {
        int preferredHeight = 0;
        // The label is wrapped at contentWidth, so its line count depends on updateLayout having
        // run.
        String[] labelLines = ArabicText.splitLines(Localizer.translate(getLabel()), this.contentWidth, defaultFont);
        switch (this.choiceType) {
            case Choice.EXCLUSIVE:
                if (labelLines != null) {
                    for (int line = 0; line < labelLines.length; line++) {
                        preferredHeight += defaultFont.getHeight();
                    }
                }
                for (int i = 0; i < this.itemCount; i++) {
                    preferredHeight += this.getItemFont(i).getHeight();
                }
                // The 8 covers the 4-pixel insets that paint adds at top and bottom; two 16-pixel
                // label lines and three 16-pixel rows give 32 + 48 + 8 = 88.
                preferredHeight += 8;
                return preferredHeight;
            case Choice.MULTIPLE:
                if (labelLines != null) {
                    for (int line = 0; line < labelLines.length; line++) {
                        preferredHeight += defaultFont.getHeight();
                    }
                }
                for (int i = 0; i < this.itemCount; i++) {
                    preferredHeight += this.getItemFont(i).getHeight();
                }
                preferredHeight += 8;
                return preferredHeight;
            case Choice.POPUP:
                // Closed drop-down: top inset 4, the label lines, 4, one box line, then 4 + 4 for
                // the box padding. With one 16-pixel label line and a 16-pixel option this gives
                // 48.
                preferredHeight = 4;
                if (labelLines != null) {
                    for (int line = 0; line < labelLines.length; line++) {
                        preferredHeight += defaultFont.getHeight();
                    }
                }
                preferredHeight += 4;
                // Sizes the box from the selected option only, so an empty POPUP group throws
                // IndexOutOfBoundsException here.
                preferredHeight += this.getItemFont(this.getSelectedIndex()).getHeight();
                preferredHeight += 4;
                preferredHeight += 4;
                return preferredHeight;
            default:
                return 0;
        }
    }
    
    /**
     * Produces id=value,value for the selected entries, e.g. id a with values x and y selected
     * gives "a=x,y". An empty or null id gives "". A null value is appended as the text null by
     * string concatenation.
     */
    public final String getStringValue()
    {
        String result = "";
        boolean anySelected = false;
        if (id != null && id.length() > 0)
        {
            result = result + id + "=";
            boolean[] selectedFlags = new boolean[itemCount];
            fillSelectedFlags(selectedFlags);
            for (int i = 0; i < selectedFlags.length; i++)
            {
                if (selectedFlags[i])
                {
                    anySelected = true;
                    checkIndex(i);
                    result = result + items[i].value + ",";
                }
            }
            // Drops the trailing comma, which exists only when at least one value was added.
            if (anySelected)
            {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }
    
    public final void paint(Graphics graphics, int xpos, int ypos, int width, int height, boolean focused)
    {
        // Each choice type has its own branch; IMPLICIT draws nothing.
        if (choiceType == Choice.POPUP)
        {
            // The marquee compares the width of the focused option's box content, including the
            // button, against the full width.
            updateScroll(xpos, getLabelWidth(focusIndex), width);
            int focusMotion = scrollOffset;
            Graphics g = graphics;
            int xpo = xpos;
            int ypo = ypos;
            int cWidth = width;
            // Anchors follow the MIDP Graphics bits: 20 is TOP|LEFT and 24 is TOP|RIGHT, chosen
            // below for right-to-left text.
            int anchor = 20;
            boolean rtl = Localizer.isRightToLeft();
            // A closed drop-down has no rows to hit; only the open branch stores a real row top.
            itemTop = 0;
            int selected = getSelectedIndex();
            if (focused)
            {
                g.setColor(highlightColor);
                // The focus fill covers the whole preferred height, label included, before
                // anything is drawn over it.
                g.fillRect(xpo, ypo, cWidth, getPreferredHeight());
            }
            // Insets the content by 4 pixels on each side, which matches the 8 that
            // getPreferredHeight adds.
            xpo += 4;
            ypo += 4;
            cWidth -= 8;
            // In right-to-left mode the x reference moves to the right edge and content is laid
            // out leftward from there.
            if (rtl)
            {
                xpo += cWidth;
                anchor = 24;
            }
            int textX = xpo;
            String[] labelLines = ArabicText.splitLines(
            		Localizer.translate(getLabel()),
                    cWidth, defaultFont);
            g.setColor(foregroundColor);
            g.setFont(defaultFont);
            for (int line = 0; line < labelLines.length; line++)
            {
                Painter.drawString(g, labelLines[line], textX, ypo, anchor);
                ypo += defaultFont.getHeight();
            }
            if (!expanded)
            {
                // collapsed: one box with the selected option and the expand button
                int textWidth = cWidth - 15;
                // Box height is the selected option's line height plus 8; a 16-pixel font gives
                // 24.
                int boxHeight = getTextHeight(selected) + 8;
                int boxX = textX;
                if (rtl)
                {
                    boxX -= cWidth;
                }
                g.setColor(0xFFFFFF);
                g.fillRect(boxX, ypo, cWidth, boxHeight);
                // The 15-pixel expand button sits at the right end of the box, or at the left end
                // in right-to-left mode.
                int buttonX;
                if (rtl)
                {
                    buttonX = xpo - cWidth;
                }
                else
                {
                    buttonX = xpo + (cWidth - 15);
                }
                g.setColor(0x424242);
                g.fillRect(buttonX, ypo, 15, boxHeight);
                if (expandIcon != null)
                {
                    // Centres the icon in the button; a 9-pixel-wide icon starts (15 - 9) / 2 = 3
                    // pixels in.
                    g.drawImage(expandIcon, buttonX + (15 - expandIcon.getWidth()) / 2,
                    		ypo + (boxHeight - expandIcon.getHeight()) / 2, 0);
                }
                g.setColor(0);
                g.drawRect(boxX, ypo, cWidth, boxHeight);
                ypo += 4;
                // Anchors 6 and 10 are VCENTER with LEFT or RIGHT, so the icon is centred on the
                // text line, and the text then starts past the icon's width.
                if (getItemImage(selected) != null)
                {
                    int imgAnchor;
                    if (rtl)
                    {
                        textX -= 4;
                        imgAnchor = 10;
                    }
                    else
                    {
                        textX += 4;
                        imgAnchor = 6;
                    }
                    Painter.drawImage(g, getItemImage(selected), textX,
                    		ypo + (getTextHeight(selected) >> 1), imgAnchor);
                    int imgWidth = getItemImage(selected).getWidth();
                    textWidth -= imgWidth + 4;
                    if (rtl)
                    {
                        textX -= imgWidth;
                    }
                    else
                    {
                        textX += imgWidth;
                    }
                }
                // The clip is saved before it is narrowed so that the scrolled text cannot spill
                // over the button or outside the box.
                savedClipX = g.getClipX();
                savedClipY = g.getClipY();
                savedClipWidth = g.getClipWidth();
                savedClipHeight = g.getClipHeight();
                // In left-to-right mode the clip starts at the text start, past any icon; in
                // right-to-left mode it starts just right of the button.
                int clipX = textX;
                if (rtl)
                {
                    clipX = xpo - cWidth + 15;
                }
                textWidth -= 4;
                g.setClip(clipX, savedClipY, textWidth, savedClipHeight);
                // The marquee offset applies only while the item has focus; otherwise the text
                // stays at its start, cut by the clip.
                if (focused)
                {
                    if (rtl)
                    {
                        textX -= focusMotion;
                    }
                    else
                    {
                        textX += focusMotion;
                    }
                }
                if (rtl)
                {
                    textX -= 4;
                }
                else
                {
                    textX += 4;
                }
                g.setColor(0x818181);
                g.setFont(getItemFont(selected));
                Painter.drawString(g, Localizer.translate(getItemText(selected)), textX, ypo, anchor);
                g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
                // The flag is set when keyPressed opens the list and is only consumed on a
                // collapsed paint. There it forwards key -4 to the displayable once and clears
                // itself.
                if (repaintPending)
                {
                    repaintPending = false;
                    owner.handleKey(-4);
                }
                return;
            }
            // Open drop-down: the same box is drawn first, then the option list below or above it.
            int selectedHeight = getTextHeight(selected);
            int listHeight = 0;
            // List height is the sum of the visible rows' line heights; five 16-pixel rows give
            // 80.
            for (int i = firstVisible; i < lastVisible; i++)
            {
                listHeight += items[i].font.getHeight();
            }
            int listWidth = cWidth - (textX - xpo);
            int boxHeight = getItemFont(selected).getHeight() + 8;
            // Leaves room for the 15-pixel button and a 4-pixel gap; an icon reduces the room
            // further.
            int textWidth = cWidth - 15 - 4;
            int boxX;
            int buttonX;
            if (rtl)
            {
                buttonX = boxX = textX - cWidth;
            }
            else
            {
                boxX = textX;
                buttonX = textX + cWidth - 15;
            }
            g.setColor(0xFFFFFF);
            g.fillRect(boxX, ypo, cWidth, boxHeight);
            g.setColor(0x414142);
            g.fillRect(buttonX, ypo, 15, boxHeight);
            if (expandIcon != null)
            {
                g.drawImage(expandIcon, buttonX + (15 - expandIcon.getWidth()) / 2,
                		ypo + (boxHeight - expandIcon.getHeight()) / 2, 0);
            }
            g.setColor(0);
            g.drawRect(boxX, ypo, cWidth, boxHeight);
            savedClipX = g.getClipX();
            savedClipY = g.getClipY();
            savedClipWidth = g.getClipWidth();
            savedClipHeight = g.getClipHeight();
            int itemX = textX;
            ypo += 4;
            if (getItemImage(selected) != null)
            {
                int imgWidth = getItemImage(selected).getWidth();
                int imgAnchor;
                if (rtl)
                {
                    itemX -= 4;
                    imgAnchor = 10;
                }
                else
                {
                    itemX += 4;
                    imgAnchor = 6;
                }
                Painter.drawImage(g, getItemImage(selected), itemX,
                		ypo + (getTextHeight(selected) >> 1), imgAnchor);
                if (rtl)
                {
                    itemX -= imgWidth;
                }
                else
                {
                    itemX += imgWidth;
                }
                textWidth -= imgWidth + 4;
            }
            // While the list is open, the box text is cut to fit and ends with "..." instead of
            // scrolling.
            String text = ArabicText.truncateText(Localizer.translate(getItemText(selected)), "...",
            		textWidth, getItemFont(selected));
            g.setColor(0x818181);
            g.setFont(getItemFont(selected));
            Painter.drawString(g, text, rtl ? itemX - 4 : itemX + 4, ypo, anchor);
            // the list opens upwards when the box lies at the bottom of the screen
            int listY;
            // Opens upward if the list would reach the soft-key bar. For a box at 250 that is 24
            // high, an 80-pixel list and a 320-pixel screen with a 30-pixel bar, 354 > 290, so the
            // list starts at 170.
            if (ypo + boxHeight + listHeight > ScreenTransitionCanvas.getScreenHeight() - Theme.getInstance().getScreen().getSoftKeyBarHeight())
            {
                listY = ypo - listHeight;
            }
            else
            {
                listY = ypo + boxHeight;
            }
            // The pointer handlers count rows from this y, so it must match where the rows are
            // drawn.
            itemTop = listY;
            // Close to the title area the clip is replaced by one starting at y 0, with 100 pixels
            // of slack, so that the list can draw over the title.
            if (listY <= Theme.getInstance().getScreen().getTitleHeight(owner) + 5)
            {
                g.getClipY();
                g.getClipHeight();
                g.setClip(g.getClipX(), 0, listWidth + 100, listHeight + 100);
            }
            g.setColor(0xCFFFFF);
            g.fillRect(boxX, listY, listWidth, listHeight);
            if (scrollable)
            {
                int count = itemCount;
                // The thumb height comes out equal to the selected option's line height.
                int barHeight = selectedHeight * count / count;
                int listTop = itemTop;
                // The thumb moves one step per option, and the last option pins it to the bottom.
                // With list 80, thumb 16 and 8 options, step = 8: option 3 sits at +24, while
                // option 7 sits at 80 - 16 = 64 rather than 56.
                int step = (listHeight - barHeight) / count;
                int barY = listTop + focusIndex * step;
                if (focusIndex == count - 1)
                {
                    barY = listTop + listHeight - barHeight;
                }
                int barX;
                if (rtl)
                {
                    barX = xpo - cWidth;
                }
                else
                {
                    barX = xpo + cWidth - 2;
                }
                // Track and thumb are 2 pixels wide on the right edge, or on the left edge in
                // right-to-left mode.
                Painter.drawAlphaRect(g, barX, itemTop, 2, listHeight, 0xff, 0x404042);
                Painter.drawAlphaRect(g, barX, barY, 2, barHeight, 0xff, 0x808080);
            }
            for (int i = firstVisible; i < lastVisible; i++)
            {
                int textSpace = itemX;
                if (i == focusIndex)
                {
                    g.setColor(0x4DC4FF);
                    // When a scroll bar is shown, the focus fill is 2 pixels narrower, and it is
                    // shifted right by 2 pixels in right-to-left mode, so the bar stays visible.
                    g.fillRect(scrollable && rtl ? boxX + 2 : boxX, listY,
                    		scrollable ? listWidth - 2 : listWidth, getTextHeight(i));
                    if (rtl)
                    {
                        textSpace -= focusMotion;
                    }
                    else
                    {
                        textSpace += focusMotion;
                    }
                }
                int clipX;
                int clipW;
                // The row text clip keeps 2 pixels clear on one side and 4 on the other; an icon
                // narrows it further below.
                if (rtl)
                {
                    clipX = xpo - cWidth + 2;
                    clipW = cWidth - 4 - 2;
                }
                else
                {
                    clipX = xpo + 4;
                    clipW = cWidth - 4 - 2;
                }
                if (getItemImage(i) != null)
                {
                    int imgX;
                    int imgAnchor;
                    if (rtl)
                    {
                        imgX = xpo - 4;
                        imgAnchor = 10;
                    }
                    else
                    {
                        imgX = xpo + 4;
                        imgAnchor = 6;
                    }
                    Painter.drawImage(g, getItemImage(i), imgX,
                    		listY + (getTextHeight(i) >> 1), imgAnchor);
                    int imgWidth = getItemImage(i).getWidth();
                    if (rtl)
                    {
                        clipW -= imgWidth + 4;
                    }
                    else
                    {
                        clipX += imgWidth + 4;
                        clipW -= imgWidth + 4;
                    }
                }
	            // Saves the current clip before each row, so after the loop savedClipX is the clip
	            // x the rows were drawn in, which the pointer handlers later reuse.
	            savedClipX = g.getClipX();
	            savedClipY = g.getClipY();
	            savedClipWidth = g.getClipWidth();
	            savedClipHeight = g.getClipHeight();
	            g.setClip(clipX, listY, clipW, listHeight);
	            g.setColor(highlightColor);
                g.setFont(getItemFont(i));
                // The TOP bit of the anchor is swapped for BOTTOM and the y is the row's bottom,
                // so each row's text sits on its lower edge.
                Painter.drawString(g, Localizer.translate(getItemText(i)),
                    rtl ? textSpace - 4 : textSpace + 4, listY + getTextHeight(i),
                    (anchor & ~Graphics.TOP) | Graphics.BOTTOM);
                listY += getTextHeight(i);
    	        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
            }
	        g.setColor(0);
	        g.drawRect(boxX, itemTop, listWidth, listHeight);
	        // Restores the clip saved by the last row, which also undoes the widening near the
	        // title.
	        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
            View component = (this.owner);
            MenuCommand dynamicSelectCommand = UiConstants.selectCommand;
            MenuCommand cancelCommand = UiConstants.cancelCommand;
        }
        else if (choiceType == Choice.EXCLUSIVE)
        {
            // The radio layout gets its marquee width from getChoiceWidth: text, radio circle, gap
            // and icon.
            updateScroll(xpos, getChoiceWidth(focusIndex), width);
            int focusMotion = scrollOffset;
            Graphics g = graphics;
            int xpo = xpos;
            int ypo = ypos;
            int cWidth = width;
            boolean rtl = Localizer.isRightToLeft();
            if (focused)
            {
                g.setColor(highlightColor);
                // The radio and check layouts mark focus with an outline around the whole item
                // rather than a fill.
                g.drawRect(xpo, ypo, cWidth, getPreferredHeight());
            }
            xpo += 4;
            ypo += 4;
            cWidth -= 8;
            g.setColor(foregroundColor);
            g.setFont(defaultFont);
            String[] labelLines = ArabicText.splitLines(
            		Localizer.translate(getLabel()),
                    cWidth, defaultFont);
            int anchor;
            if (rtl)
            {
                anchor = 24;
                if (labelLines != null)
                {
                    for (int line = 0; line < labelLines.length; line++)
                    {
                        Painter.drawString(g, labelLines[line], xpo + cWidth, ypo, 24);
                        ypo += defaultFont.getHeight();
                    }
                }
            }
            else
            {
                anchor = 20;
                for (int line = 0; line < labelLines.length; line++)
                {
                    Painter.drawString(g, labelLines[line], xpo, ypo, 20);
                    ypo += defaultFont.getHeight();
                }
            }
            int maxCount = itemCount;
            int imgWidth = 0;
            // Row top recorded after the label lines, because pointer hits are counted from here.
            itemTop = ypo;
            if (rtl)
            {
                xpo += cWidth;
            }
            for (int currItem = 0; currItem < maxCount; currItem++)
            {
                savedClipX = g.getClipX();
                savedClipY = g.getClipY();
                savedClipWidth = g.getClipWidth();
                savedClipHeight = g.getClipHeight();
                int textX = xpo;
                int rowHeight = getRowHeight(currItem);
                // Only the focused row gets the fill and the marquee shift, and only while the
                // item has focus; the fill reaches 2 pixels past the content on each side.
                if (focusIndex == currItem && focused)
                {
                    g.setColor(highlightColor);
                    if (rtl)
                    {
                        g.fillRect(xpo - cWidth - 2, ypo, cWidth + 4, rowHeight);
                    }
                    else
                    {
                        g.fillRect(xpo - 2, ypo, cWidth + 4, rowHeight);
                    }
                    if (rtl)
                    {
                        textX -= focusMotion;
                    }
                    else
                    {
                        textX += focusMotion;
                    }
                }
                // Centres the 10-pixel circle in the row; a 16-pixel row puts it 3 pixels down.
                int checkY = ypo + ((rowHeight - 10) >> 1);
                int checkX = xpo;
                if (rtl)
                {
                    checkX -= 10;
                }
                g.setColor(0);
                g.drawArc(checkX, checkY, 10, 10, 0, 360);
                if (isSelected(currItem))
                {
                    // The selection dot is a 6-pixel disc inset 2 pixels inside the circle.
                    g.fillArc(checkX + 2, checkY + 2, 6, 6, 0, 360);
                }
                if (rtl)
                {
                    textX -= 10;
                }
                else
                {
                    textX += 10;
                }
                if (items[currItem].icon != null)
                {
                    imgWidth = items[currItem].icon.getWidth();
                    items[currItem].icon.getHeight();
                    int imgX;
                    if (rtl)
                    {
                        imgX = checkX - 4 - imgWidth;
                    }
                    else
                    {
                        // The icon follows the circle after a 4-pixel gap; in right-to-left mode
                        // it sits left of the circle.
                        imgX = checkX + 10 + 4;
                    }
                    Painter.drawImage(g, items[currItem].icon, imgX, ypo + (rowHeight >> 1), 6);
                    if (rtl)
                    {
                        textX -= imgWidth + 4;
                    }
                    else
                    {
                        textX += imgWidth + 4;
                    }
                }
                // The text clip starts after the circle, its 4-pixel gap and any icon, so the
                // marquee text slides under the clip edge, not over the circle.
                int clipX;
                int clipW;
                if (rtl)
                {
                    clipX = xpo - cWidth;
                    clipW = cWidth - 10 - 4;
                    if (items[currItem].icon != null)
                    {
                        clipW -= imgWidth + 4;
                    }
                }
                else
                {
                    clipX = xpo + 10 + 4;
                    clipW = cWidth - 10 - 4;
                    if (items[currItem].icon != null)
                    {
                        clipX += imgWidth + 4;
                        clipW -= imgWidth + 4;
                    }
                }
                g.setClip(clipX, savedClipY, clipW, savedClipHeight);
                g.setColor(foregroundColor);
                g.setFont(getItemFont(currItem));
                if (rtl)
                {
                    textX -= 4;
                    Painter.drawString(g, Localizer.translate(getItemText(currItem)),
                        textX, ypo, anchor);
                }
                else
                {
                    // Without a marquee shift, the text start equals the clip's left edge: circle
                    // 10, icon plus 4, then 4.
                    textX += 4;
                    Painter.drawString(g, Localizer.translate(getItemText(currItem)),
                        textX, ypo, anchor);
                }
    	        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
                ypo += rowHeight;
            }
        }
        else if (choiceType == Choice.MULTIPLE)
        {
            // The check layout repeats the radio layout with a square and a cross. It leaves
            // itemTop unchanged, and the pointer handlers do not act on MULTIPLE.
            updateScroll(xpos, getCheckWidth(focusIndex), width);
            int focusMotion = scrollOffset;
            Graphics g = graphics;
            int xpo = xpos;
            int ypo = ypos;
            int cWidth = width;
            boolean rtl = Localizer.isRightToLeft();
            if (focused)
            {
                g.setColor(highlightColor);
                g.drawRect(xpo, ypo, cWidth, getPreferredHeight());
            }
            xpo += 4;
            ypo += 4;
            cWidth -= 8;
            g.setColor(foregroundColor);
            g.setFont(defaultFont);
            int anchor;
            if (rtl)
            {
                anchor = 24;
                String[] labelLines = ArabicText.splitLines(
                		Localizer.translate(getLabel()),
                        cWidth, defaultFont);
                for (int line = 0; line < labelLines.length; line++)
                {
                    Painter.drawString(g, labelLines[line], xpo + cWidth, ypo, 24);
                    ypo += defaultFont.getHeight();
                }
            }
            else
            {
                anchor = 20;
                String[] labelLines = ArabicText.splitLines(
                		Localizer.translate(getLabel()),
                        cWidth, defaultFont);
                for (int line = 0; line < labelLines.length; line++)
                {
                    Painter.drawString(g, labelLines[line], xpo, ypo, 20);
                    ypo += defaultFont.getHeight();
                }
            }
            int maxCount = itemCount;
            int imgWidth = 0;
            if (rtl)
            {
                xpo += cWidth;
            }
            for (int currItem = 0; currItem < maxCount; currItem++)
            {
                savedClipX = g.getClipX();
                savedClipY = g.getClipY();
                savedClipWidth = g.getClipWidth();
                savedClipHeight = g.getClipHeight();
                int textX = xpo;
                int rowHeight = getItemHeight(currItem);
                if (focusIndex == currItem && focused)
                {
                    g.setColor(highlightColor);
                    if (rtl)
                    {
                        g.fillRect(xpo - cWidth - 2, ypo, cWidth + 4, rowHeight);
                    }
                    else
                    {
                        g.fillRect(xpo - 2, ypo, cWidth + 4, rowHeight);
                    }
                    if (rtl)
                    {
                        textX -= focusMotion;
                    }
                    else
                    {
                        textX += focusMotion;
                    }
                }
                int checkY = ypo + ((rowHeight - 10) >> 1);
                int checkX = xpo;
                if (rtl)
                {
                    checkX -= 10;
                }
                g.setColor(0);
                // A 10-pixel square outline; when selected, both diagonals are drawn across it.
                g.drawRect(checkX, checkY, 10, 10);
                if (isSelected(currItem))
                {
                    g.drawLine(checkX, checkY, checkX + 10, checkY + 10);
                    g.drawLine(checkX + 10, checkY, checkX, checkY + 10);
                }
                if (rtl)
                {
                    textX -= 10;
                }
                else
                {
                    textX += 10;
                }
                if (items[currItem].icon != null)
                {
                    imgWidth = items[currItem].icon.getWidth();
                    items[currItem].icon.getHeight();
                    int imgX;
                    if (rtl)
                    {
                        imgX = checkX - 4 - imgWidth;
                    }
                    else
                    {
                        imgX = checkX + 10 + 4;
                    }
                    Painter.drawImage(g, items[currItem].icon, imgX, ypo + (rowHeight >> 1), 6);
                    if (rtl)
                    {
                        textX -= imgWidth + 4;
                    }
                    else
                    {
                        textX += imgWidth + 4;
                    }
                }
                int clipX;
                int clipW;
                if (rtl)
                {
                    clipX = xpo - cWidth;
                    clipW = cWidth - 10 - 4;
                    if (items[currItem].icon != null)
                    {
                        clipW -= imgWidth + 4;
                    }
                }
                else
                {
                    clipX = xpo + 10 + 4;
                    clipW = cWidth - 10 - 4;
                    if (items[currItem].icon != null)
                    {
                        clipX += imgWidth + 4;
                        clipW -= imgWidth + 4;
                    }
                }
                g.setClip(clipX, savedClipY, clipW, savedClipHeight);
                g.setColor(foregroundColor);
                g.setFont(getItemFont(currItem));
                if (rtl)
                {
                    textX -= 4;
                    Painter.drawString(g, Localizer.translate(getItemText(currItem)),
                        textX, ypo, anchor);
                }
                else
                {
                    textX += 4;
                    Painter.drawString(g, Localizer.translate(getItemText(currItem)),
                        textX, ypo, anchor);
                }
    	        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
                ypo += rowHeight;
            }
        }
    }
    /**
     * Draws one check row by itself. It mirrors to a right edge of width in right-to-left mode and
     * takes its highlight height and box centring from the default font. It overwrites the shared
     * savedClip fields.
     */
    void paintCheckRow(Graphics g, int x, int y, int width, int focusMotion,
    		boolean focused, int iIndex)
    {
        savedClipX = g.getClipX();
        savedClipY = g.getClipY();
        savedClipWidth = g.getClipWidth();
        savedClipHeight = g.getClipHeight();
        boolean rtl = Localizer.isRightToLeft();
        int xpos = x;
        int rowHeight = getItemHeight(iIndex);
        int imgWidth = 0;
        int anchor = 20;
        if (rtl)
        {
            x = width;
            xpos = width;
            anchor = 24;
        }
        if (focused)
        {
            g.setColor(highlightColor);
            if (rtl)
            {
                // In right-to-left mode the focus bar spans the whole screen width; otherwise it
                // spans from x 0 to width + 4.
                g.fillRect( 0, y, ScreenTransitionCanvas.getScreenWidth(), defaultFont.getHeight());
            }
            else
            {
                g.fillRect( 0, y, width + 4, defaultFont.getHeight());
            }
            if (rtl)
            {
                xpos -= focusMotion;
            }
            else
            {
                xpos += focusMotion;
            }
        }
        int checkY = y + ((defaultFont.getHeight() - 10) >> 1);
        // The box sits 10 pixels in: at x + 10 in left-to-right mode, or at width - 10 in
        // right-to-left mode because 20 is subtracted.
        int checkX = x + 10;
        xpos += 10;
        if (rtl)
        {
            checkX -= 20;
        }
        g.setColor(0xffffff);
        // The box is filled white before its black outline, so it stands out on a highlighted row.
        g.fillRect( checkX, checkY, 10, 10);
        g.setColor(0);
        g.drawRect( checkX, checkY, 10, 10);
        if (isSelected(iIndex))
        {
            g.drawLine( checkX, checkY, checkX + 10, checkY + 10);
            g.drawLine( checkX + 10, checkY, checkX, checkY + 10);
        }
        if (rtl)
        {
            xpos -= 10;
        }
        else
        {
            xpos += 10;
        }
        if (items[iIndex].icon != null)
        {
            imgWidth = getItemImage(iIndex).getWidth();
            getItemImage(iIndex).getHeight();
            int imgX;
            if (rtl)
            {
                imgX = checkX - 4 - imgWidth;
            }
            else
            {
                imgX = checkX + 10 + 4;
            }
            Painter.drawImage( g, items[iIndex].icon, imgX, y + (rowHeight >> 1), 6);
            if (rtl)
            {
                xpos -= imgWidth + 4;
            }
            else
            {
                xpos += imgWidth + 4;
            }
        }
        int clipX;
        int clipW;
        if (rtl)
        {
            // In right-to-left mode the text is clipped between x 10 and the box, minus any icon.
            clipX = 10;
            clipW = checkX;
            if (items[iIndex].icon != null)
            {
                clipW -= imgWidth + 4;
            }
        }
        else
        {
            clipX = x + 10 + 4;
            clipW = width - 10 - 4;
            if (items[iIndex].icon != null)
            {
                clipX += imgWidth + 4;
                clipW -= imgWidth + 4;
            }
        }
        g.setClip( clipX, savedClipY, clipW, savedClipHeight);
        g.setColor(foregroundColor);
        g.setFont(getItemFont(iIndex));
        if (rtl)
        {
            // Right-to-left text is anchored 4 pixels left of the box.
            Painter.drawString( g, Localizer.translate(getItemText(iIndex)),
                checkX - 4, y, anchor);
        }
        else
        {
            // Left-to-right text starts at x + 24 plus any icon and 4, moved by the marquee offset
            // when focused.
            xpos += 4;
            Painter.drawString( g, Localizer.translate(getItemText(iIndex)),
                xpos, y, anchor);
        }
        g.setClip( savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }
    
    /**
     * Draws one radio row by itself, with the same geometry as the radio branch of paint; in
     * right-to-left mode x becomes the row's right edge. It overwrites the shared savedClip
     * fields.
     */
    void paintRadioRow(Graphics g, int x, int y, int width, int focusMotion, boolean focused, int currItem)
    {
        savedClipX = g.getClipX();
        savedClipY = g.getClipY();
        savedClipWidth = g.getClipWidth();
        savedClipHeight = g.getClipHeight();
        boolean rtl = Localizer.isRightToLeft();
        int anchor = 20;
        if (rtl)
        {
            x += width;
            anchor = 24;
        }
        int textX = x;
        int rowHeight = getRowHeight(currItem);
        int imgWidth = 0;
        if (focused)
        {
            g.setColor(highlightColor);
            if (rtl)
            {
                g.fillRect( x - width - 2, y, width + 4, rowHeight);
            }
            else
            {
                g.fillRect( x - 2, y, width + 4, rowHeight);
            }
            if (rtl)
            {
                textX -= focusMotion;
            }
            else
            {
                textX += focusMotion;
            }
        }
        // Centres the circle in the row's height, as paint does.
        int checkY = y + ((rowHeight - 10) >> 1);
        int checkX = x;
        if (rtl)
        {
            checkX -= 10;
        }
        g.setColor(0);
        g.drawArc( checkX, checkY, 10, 10, 0, 360);
        if (isSelected(currItem))
        {
            g.fillArc( checkX + 2, checkY + 2, 6, 6, 0, 360);
        }
        if (rtl)
        {
            textX -= 10;
        }
        else
        {
            textX += 10;
        }
        if (items[currItem].icon != null)
        {
            imgWidth = items[currItem].icon.getWidth();
            items[currItem].icon.getHeight();
            int imgX;
            if (rtl)
            {
                imgX = checkX - 4 - imgWidth;
            }
            else
            {
                imgX = checkX + 10 + 4;
            }
            Painter.drawImage( g, items[currItem].icon, imgX, y + (rowHeight >> 1), 6);
            if (rtl)
            {
                textX -= imgWidth + 4;
            }
            else
            {
                textX += imgWidth + 4;
            }
        }
        int clipX;
        int clipW;
        if (rtl)
        {
            clipX = x - width;
            clipW = width - 10 - 4;
            if (items[currItem].icon != null)
            {
                clipW -= imgWidth + 4;
            }
        }
        else
        {
            clipX = x + 10 + 4;
            clipW = width - 10 - 4;
            if (items[currItem].icon != null)
            {
                clipX += imgWidth + 4;
                clipW -= imgWidth + 4;
            }
        }
        g.setClip( clipX, savedClipY, clipW, savedClipHeight);
        g.setColor(foregroundColor);
        g.setFont(getItemFont(currItem));
        if (rtl)
        {
            textX -= 4;
            Painter.drawString( g, Localizer.translate(getItemText(currItem)),
                textX, y, anchor);
        }
        else
        {
            textX += 4;
            Painter.drawString( g, Localizer.translate(getItemText(currItem)),
                textX, y, anchor);
        }
        g.setClip( savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }
    
    /**
     * Same value as getRowHeight: the entry's font height. traverse uses these to work out the
     * focused row's bounds.
     */
    final int getItemHeight(int index)
    {
        return getItemFont(index).getHeight();
    }
    final int getRowHeight(int index)
    {
        return getItemFont(index).getHeight();
    }

    /**
     * Reads the slot directly, with no checkIndex, so callers must pass an index below itemCount;
     * slots beyond that are null.
     */
    private int getTextHeight(int index)
    {
        ListEntry entry = items[index];
        return entry.font.getHeight();
    }
    final int getCheckWidth(int index)
    {
        // Text width plus 14 for the 10-pixel mark and its gap, plus the icon and 4. A 60-pixel
        // text with a 12-pixel icon gives 90.
        int width = 0;
        width += items[index].font.stringWidth(Localizer.translate(items[index].text));
        width += 14;
        if (items[index].icon != null)
        {
            width += items[index].icon.getWidth();
            width += 4;
        }
        return width;
    }
    
    final int getChoiceWidth(int index)
    {
        // Same formula as getCheckWidth, used for the radio layout.
        int width = 0;
        width += items[index].font.stringWidth(Localizer.translate(items[index].text));
        width += 14;
        if (items[index].icon != null)
        {
            width += items[index].icon.getWidth();
            width += 4;
        }
        return width;
    }
    
    private int getLabelWidth(int index)
    {
        // Inset 4, then text, the 15-pixel button, and any icon plus 4. A 60-pixel text without an
        // icon gives 79.
        int width = 4 + getItemFont(index).stringWidth(Localizer.translate(getItemText(index)));
        width += 15;
        if (items[index].icon != null)
        {
            width += 4;
            width += items[index].icon.getWidth();
        }
        return width;
    }

    private void checkIndex(int index)
    {
        // Bounds are against itemCount, not items.length, so the spare slots count as out of
        // range.
        if (index < 0 || index >= itemCount)
        {
            throw new IndexOutOfBoundsException();
        }
    }
    private void checkFlags(boolean[] flags)
    {
        if (flags == null)
        {
            throw new NullPointerException();
        }
        // A longer array is allowed; only a shorter one throws.
        if (flags.length < itemCount)
        {
            throw new IllegalArgumentException();
        }
    }
    // Marquee scrolling of a focused text that is wider than the available width
    private void updateScroll(int x, int textWidth, int width)
    {
        // Runs once per paint. For x 4, width 100 and text 130, the offset drops by 5 per call
        // until 4 + offset + 130 < 100, which first holds at -35, after 7 scrolling calls.
        if (textWidth >= width)
        {
            switch (scrollState)
            {
                case 0:
                    // The first paint only arms the machine; the first pause starts counting on
                    // the next call.
                    scrollState = 1;
                    break;
                case 1:
                    // Both pauses wait until the accumulated frame delays reach 500 before moving
                    // on.
                    scrollTime += AppController.getFrameDelay();
                    if (scrollTime >= 500)
                    {
                        scrollTime = 0;
                        scrollState = 2;
                    }
                    break;
                case 2:
                    scrollOffset -= scrollStep;
                    if (x + scrollOffset + textWidth < width)
                    {
                        scrollState = 3;
                    }
                    break;
                case 3:
                    scrollTime += AppController.getFrameDelay();
                    if (scrollTime >= 500)
                    {
                        scrollTime = 0;
                        // After the end pause, the text jumps back to its start and the cycle
                        // repeats from the first pause.
                        scrollOffset = 0;
                        scrollState = 1;
                    }
                    break;
            }
        }
        else
        {
            // Text that fits shows unshifted; the phase is left as it was.
            scrollOffset = 0;
        }
    }
    
    private void updateVisibleRange()
    {
        // Caps the window at maxVisibleItems; 8 entries give a 5-row scrollable window, while 3
        // entries show all 3 without a bar.
        if (itemCount > maxVisibleItems)
        {
            visibleCount = maxVisibleItems;
            scrollable = true;
        }
        else
        {
            visibleCount = itemCount;
            scrollable = false;
        }
        // Always resets the window to the top rows.
        firstVisible = 0;
        lastVisible = visibleCount;
    }
    public final boolean pointerPressed(int px, int py, int contentWidth)
    {
        // Rows are counted from the itemTop left by the last paint, so a tap before any paint is
        // measured from y 0.
        int itemY = itemTop;
        if (choiceType == Choice.POPUP)
        {
            // A closed drop-down ignores taps and returns false.
            if (expanded)
            {
                for (int i = firstVisible; i < lastVisible; i++)
                {
                    if (px >= this.savedClipX &&
                        px <= this.savedClipX + contentWidth &&
                        py >= itemY && py <= itemY + getTextHeight(i))
                    {
                        setSelected(i, true);
                        focusIndex = i;
                        return true;
                    }
                    itemY += getTextHeight(i);
                }
            }
        }
        else if (choiceType == Choice.EXCLUSIVE)
        {
            int count = itemCount;
            for (int index = 0; index < count; index++)
            {
                // The contentWidth parameter hides the field; the radio hit area runs from x 4 to
                // contentWidth + 18.
                if (px >= 4 &&
                    px <= contentWidth + 4 + 10 + 4 &&
                    py >= itemY && py <= itemY + getRowHeight(index))
                {
                    setSelected(index, true);
                    focusIndex = index;
                    return true;
                }
                itemY += getRowHeight(index);
            }
        }
        return false;
    }
    
    /**
     * Uses the same row walk as pointerPressed and then finishes through keyPressed(-5); for an
     * open drop-down, that closes the list and notifies the listener.
     */
    public final boolean pointerReleased(int px, int py, int contentWidth)
    {
        int itemY = itemTop;
        if (choiceType == Choice.POPUP)
        {
            if (expanded)
            {
                for (int i = firstVisible; i < lastVisible; i++)
                {
                    if (px >= this.savedClipX &&
                        px <= this.savedClipX + contentWidth &&
                        py >= itemY && py <= itemY + getTextHeight(i))
                    {
                        setSelected(i, true);
                        focusIndex = i;
                        return keyPressed(-5);
                    }
                    itemY += getTextHeight(i);
                }
            }
        }
        else  if (choiceType == Choice.EXCLUSIVE)
        {
            int count = itemCount;
            for (int index = 0; index < count; index++)
            {
                // The release hit area is narrower than the press area: x from 4 to contentWidth +
                // 4.
                if (px >= 4 &&
                    px <= contentWidth + 4 &&
                    py >= itemY && py <= itemY + getRowHeight(index))
                {
                    setSelected(index, true);
                    focusIndex = index;
                    return keyPressed(-5);
                }
                itemY += getRowHeight(index);
            }
        }
        return false;
    }

    final boolean keyPressed(int aKeyCode)
    {
        switch (aKeyCode)
        {
            // Key -5 returns true for every type, including IMPLICIT, which changes nothing.
            case -5:
                if (choiceType != Choice.IMPLICIT)
                {
                    if (choiceType == Choice.MULTIPLE)
                    {
                        // MULTIPLE toggles the focused entry's flag.
                        if (isSelected(focusIndex))
                        {
                            setSelected(focusIndex, false);
                        }
                        else
                        {
                            setSelected(focusIndex, true);
                        }
                    }
                    else if (choiceType == Choice.EXCLUSIVE)
                    {
                        setSelected(focusIndex, true);
                    }
                    else
                    {
                        // An open drop-down closes, commits the focused row and tells the
                        // listener, using the command and listener set up in the superclass.
                        if (expanded)
                        {
                            expanded = false;
                            setSelected(focusIndex, true);
                            if (listener != null)
                            	listener.onItemCommand(command, this);
                        }
                        else
                        {
                            // Opening marks a pending key forward for the next closed-state paint,
                            // resets the window, and then walks focus to the selected option.
                            repaintPending = true;
                            expanded = true;
                            updateVisibleRange();
                            focusIndex = 0;
                            // move the focus to the selected option and scroll it into view
                            while (focusIndex != getSelectedIndex())
                            {
                                // With 8 entries, a window of 5 and option 6 selected, the window
                                // slides at focus 5 to rows 1 to 5 and at focus 6 to rows 2 to 6,
                                // leaving the selected option on the last visible row.
                                focusIndex++;
                                // Running past the end wraps focus to 0 and resets the window to
                                // the top.
                                if (focusIndex >= itemCount)
                                {
                                    focusIndex = 0;
                                    firstVisible = focusIndex;
                                    lastVisible = visibleCount;
                                }
                                if ((focusIndex - firstVisible) >= visibleCount)
                                {
                                    firstVisible = focusIndex - visibleCount + 1;
                                    lastVisible = firstVisible + visibleCount;
                                }
                            }
                        }
                    }
                }
                return true;
            case -7:
                // Key -7 only closes an open drop-down; in any other case it falls through and the
                // method returns false.
                if (expanded)
                {
                    expanded = false;
                    return true;
                }
        }
        return false;
    }

    /**
     * Returns true when the key is used inside the item, with aVisibleBounds filled; false lets
     * focus leave. keyState decides whether the first -2 or -1 press only enters the item.
     */
    protected final boolean traverse(int aKeyCode, int aWidth,
        int aHeight, int[] aVisibleBounds)
    {
        boolean traversed = true;
        switch (aKeyCode)
        {
            case -5:
                // Unlike keyPressed, the POPUP path here only toggles expanded and commits on
                // closing; it neither notifies the listener nor moves focus to the selected
                // option.
                if (choiceType != Choice.IMPLICIT)
                {
                    if (choiceType == Choice.MULTIPLE)
                    {
                        if (isSelected(focusIndex))
                        {
                            setSelected(focusIndex, false);
                        }
                        else
                        {
                            setSelected(focusIndex, true);
                        }
                    }
                    else if (choiceType == Choice.EXCLUSIVE)
                    {
                        setSelected(focusIndex, true);
                    }
                    else
                    {
                        if (expanded)
                        {
                            expanded = false;
                            setSelected(focusIndex, true);
                        }
                        else
                        {
                            expanded = true;
                        }
                    }
                }
                break;

            case -2:
                // The first -2 press after focus enters from above only sets keyState to 1 and
                // moves nothing.
                if (keyState == 0)
                {
                    keyState = 1;
                }
                else
                {
                    // On a closed drop-down, -2 asks to leave the item; the code below still
                    // advances focusIndex.
                    if (choiceType == Choice.POPUP)
                    {
                        if (!expanded)
                        {
                            keyState = 2;
                            traversed = false;
                        }
                    }
                    focusIndex++;
                    if (focusIndex >= itemCount)
                    {
                        // An open drop-down wraps from the last row to the first. Every other case
                        // stays on the last row and lets focus leave, with keyState 2.
                        if (choiceType == Choice.POPUP &&
                            expanded)
                        {
                            focusIndex = 0;
                            scrollOffset = 0;
                            scrollState = 0;
                        }
                        else
                        {
                            focusIndex = itemCount - 1;
                            keyState = 2;
                            traversed = false;
                        }
                        // Places the focused row at the bottom of the window where possible; focus
                        // 7 with a window of 5 gives rows 3 to 7.
                        firstVisible = Math.max(0, focusIndex - visibleCount + 1);
                        lastVisible = firstVisible + visibleCount;
                    }
                    else
                    {
                        scrollOffset = 0;
                        scrollState = 0;
                    }
                }
                // Moving past the window's last row slides the window down so that the focused row
                // becomes its last row.
                if ((focusIndex - firstVisible) >= visibleCount)
                {
                    firstVisible = focusIndex - visibleCount + 1;
                    lastVisible = firstVisible + visibleCount;
                }
                break;

            case -1:
                // After focus has left at the bottom, the first -1 press only re-enters the item
                // without moving.
                if (keyState == 2)
                {
                    keyState = 1;
                    break;
                }
                if (choiceType == Choice.POPUP)
                {
                    if (!expanded)
                    {
                        keyState = 0;
                        traversed = false;
                    }
                }
                focusIndex--;
                // An open drop-down wraps from the first row to the last; every other case stays
                // on row 0 and lets focus leave, with keyState 0.
                if (focusIndex < 0)
                {
                    if (choiceType == Choice.POPUP &&
                        expanded)
                    {
                        focusIndex = itemCount - 1;
                        scrollOffset = 0;
                        scrollState = 0;
                    }
                    else
                    {
                        focusIndex = 0;
                        keyState = 0;
                        traversed = false;
                    }
                    firstVisible = Math.max(0, focusIndex - visibleCount + 1);
                    lastVisible = firstVisible + visibleCount;
                }
                else
                {
                    scrollOffset = 0;
                    scrollState = 0;
                }
                // Moving above the window's first row slides the window up by one row.
                if (focusIndex < firstVisible)
                {
                    firstVisible--;
                    lastVisible = firstVisible + visibleCount;
                }
                break;

            default:
                traversed = false;
                break;
        }
        int vy = 0;
        int vh = 0;
        int vw = 0;
        switch (choiceType)
        {
            case Choice.EXCLUSIVE:
                // Row 0 also covers the top inset and one label line. Other rows assume a single
                // label line and equal row heights: a 16-pixel font and row 3 give y 16 + 48 + 4 =
                // 68 and height 16.
                if (focusIndex == 0)
                {
                    vy = 0;
                    vh = 4 + defaultFont.getHeight() + getRowHeight(focusIndex);
                }
                else
                {
                    vh = getRowHeight(focusIndex);
                    vy = defaultFont.getHeight() + focusIndex * vh;
                    vy += 4;
                }
                vw = getChoiceWidth(focusIndex);
                break;

            case Choice.MULTIPLE:
                if (focusIndex == 0)
                {
                    vy = 0;
                    vh = 4 + defaultFont.getHeight() + getItemHeight(focusIndex);
                }
                else
                {
                    vh = getItemHeight(focusIndex);
                    vy = defaultFont.getHeight() + focusIndex * vh;
                    vy += 4;
                }
                vw = getCheckWidth(focusIndex);
                break;

            case Choice.POPUP:
                getTextHeight(focusIndex);
                if (keyState == 1 && focusIndex == 0)
                {
                    getPreferredHeight();
                }
                // For a drop-down the bounds cover the item's full preferred height, as wide as
                // the focused option's box content.
                vw = getLabelWidth(focusIndex);
                defaultFont.getHeight();
                vy = 0;
                vh = getPreferredHeight();
                break;
        }
        // Bounds are written only on success; when they are written, the array must hold at least
        // four ints.
        if (traversed)
        {
            aVisibleBounds[0] = 0;
            aVisibleBounds[1] = vy;
            aVisibleBounds[2] = vw;
            aVisibleBounds[3] = vh;
        }
        return traversed;
    }
    public static ChoiceComponent createFromJson(String jsonText, ElementData data)
            throws JsonException
    {
        int choiceType;
        String[][] options;
        Image[] icons = null;
        int selectedIndex;
        boolean[] selectedFlags = null;
        Font font;
        
        // parse the JSON
        JsonObject json = new JsonObject(jsonText);
        // The label, the option pairs and the images come from helpers in the superclass.
        String label = loadText("label", json, data);
        choiceType = json.getInt("choice-type");
        options = loadPairs("option-elements", json, data);
        JsonArray iconArray = json.getArray("image-elements");
        if (iconArray != null)
        {
            icons = new Image[iconArray.size()];
            for (int i = 0; i < iconArray.size(); i++)
            {
                icons[i] = loadImage(iconArray.getObject(i), data);
            }
        }
        // A missing selected-index selects option 0.
        selectedIndex = json.getInt("selected-index", 0);
        JsonArray selectedFlagArray = json.getArray("selected-flags");
        if (selectedFlagArray != null)
        {
            selectedFlags = new boolean[selectedFlagArray.size()];
            for (int i = 0; i < selectedFlagArray.size(); i++)
            {
            	Object value = selectedFlagArray.get(i);
            	boolean flag;
            	// Each flag may be a Boolean or the string "true" or "false" in any letter case;
            	// any other value throws JsonException.
            	if (!value.equals(Boolean.FALSE)
            	        && !(value instanceof String && ((String) value).toLowerCase().equals("false")))
            	{
            	    if (!value.equals(Boolean.TRUE)
            	            && !(value instanceof String && ((String) value).toLowerCase().equals("true")))
            	    {
            	        throw new JsonException("JSONArray[" + i + "] is not a Boolean.");
            	    }
            	    flag = true;
            	}
            	else
            	{
            	    flag = false;
            	}
	            selectedFlags[i] = flag;
            }
        }
        // Font fields that are missing fall back to the system face, plain style and medium size.
        font = Font.getFont(json.getInt("font-face", Font.FACE_SYSTEM),
                json.getInt("font-style", Font.STYLE_PLAIN),
                json.getInt("font-size", Font.SIZE_MEDIUM));
        String id = json.getString("id");
        ChoiceGroup component;
        String[] labels = new String[options.length];
        String[] values = new String[options.length];
		int i;
        for (i = 0; i < labels.length; i++)
        {
            // Each option pair holds the value at [0] and the shown label at [1]. The value
            // is what getStringValue reports.
            labels[i] = options[i][1];
            values[i] = options[i][0];
        }
        // This constructor passes scroll as false, so choice-type 3 throws
        // IllegalArgumentException, as does an image count that differs from the option count.
        component = new ChoiceGroup(label, choiceType, labels, icons);
        // Values go in before selection; an option array shorter than the values is not possible
        // here, since both come from the same pairs.
        component.setValues(values);
        // An out-of-range selected-index, including any index into an empty option list, throws
        // IndexOutOfBoundsException.
        component.setSelected(selectedIndex, true);
        // Flags are applied after setSelected, so when present they override the selected-index
        // for MULTIPLE; fewer flags than options throws IllegalArgumentException.
        if(null != selectedFlags)
            component.setSelectedFlags(selectedFlags);
        for (i = 0; i < component.itemCount; i++)
        {
            Font itemFont = font;
            component.checkIndex(i);
            ListEntry entry = component.items[i];
            // A null font from the lookup falls back to the platform default font; every entry
            // ends up with the same font.
            if (itemFont == null)
            {
                itemFont = Font.getDefaultFont();
            }
            entry.font = itemFont;
        }
        component.setId(id);
        return component;
    }

    /**
     * Indicates if the <code>JsonObject</code> represents a choice group
     * item.
     */
    public static boolean isChoiceGroupItem( JsonObject json)
    {
        // A missing type reads as "", so the result is false rather than an exception.
        return "choice-group-item".equals(json.getString("type", ""));
    }
    
    public final boolean isExpanded()
    {
        return expanded;
    }

	static Font getDefaultFont() {
		// Returns the single bold font shared by every instance for label text.
		return defaultFont;
	}
   
}
