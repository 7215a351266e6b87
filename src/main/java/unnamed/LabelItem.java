/*
 * A focusable list item that draws a label wrapped into lines, an optional icon that is swapped
 * for a focus icon while drawn focused, and an optional caption centered over the icon.
 * updateLayout wraps the translated label to a width taken from the screen and from the item's x
 * in its ItemListScreen. paint and getPreferredHeight both read those lines and maxWidth, so both
 * see null lines and a zero width until layout has run with an owner. getLayout (1 left, 2 right,
 * 3 centered) places the text, while the alignment field chooses how the icon is placed
 * vertically.
 */
package unnamed;

import com.telvetor.util.ArabicText;
import com.telvetor.util.Localizer;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LabelItem extends Component {
    private Image icon;
    private Image focusIcon;
    private String caption;
    /**
     * Null until updateLayout runs with an owner.
     */
    private String[] lines;
    /**
     * Zero until updateLayout runs with an owner; getPreferredHeight compares against it.
     */
    private int maxWidth;
    private static Font lineFont;
    private static final Font textFont;
    private static final Font captionFont;
    /**
     * Icon placement: 0 centers the icon in the screen height below the text, 1 draws it at
     * offsetY + 2, and any other value draws no icon.
     */
    private byte alignment;
    private boolean highlighted;

    static {
        lineFont = Font.getDefaultFont();
        textFont = Font.getDefaultFont();
        // Small bold system font (face 0, style 1, size 8 in MIDP constants).
        captionFont = Font.getFont(0, 1, 8);
    }

    /**
     * Passes layout 3 on, which paint handles as centered text.
     */
    public LabelItem(final String s, final Image icon, final Image focusIcon, final int alignment, final String caption) {
        this(s, icon, focusIcon, 3, caption, 0);
    }

    /**
     * Sets the icon placement to 1, so the icon is drawn just below the current text row and only
     * when it is non-null.
     */
    private LabelItem(final String s, final Image image, final Image focusIcon, final int alignment, final String caption, final int reserved) {
        super(s);
        this.alignment = 1;
        this.highlighted = false;
        this.icon = image;
        this.focusIcon = focusIcon;
        this.setLayout(alignment);
        this.caption = caption;
    }

    /**
     * Lines are rebuilt only once the item has an owner; until then they stay null.
     */
    final void updateLayout() {
        super.updateLayout();
        if (super.owner != null) {
            final int screenWidth = ScreenTransitionCanvas.getScreenWidth();
            Theme.getInstance();
            // The container must be an ItemListScreen, or the cast throws. Text width is the
            // screen width minus a 30-pixel margin minus the item's x in the layout, e.g. 240 - 30 - 40 =
            // 170.
            this.maxWidth = screenWidth - 30 - ((ItemListScreen)super.owner).itemLayout.getX(this);
            this.lines = ArabicText.splitLines(Localizer.translate(super.label), this.maxWidth, Theme.getInstance().getScreen().getFont());
        }
    }
    
    public final Image getIcon() {
		return icon;
	}
    
    final void paint(final Graphics graphics, int offsetX, int offsetY, int wid, int hei, final boolean b) {
        this.getIconWidth();
        final String translate = Localizer.translate(this.caption);
        // A 2-pixel inset on every side: a 200-wide cell leaves wid = 196 to lay out in.
        offsetX += 2;
        offsetY += 2;
        wid -= 4;
        hei -= 4;
        int textX = offsetX;
        int iconX = offsetX;
        // anchors: 20 = TOP|LEFT, 24 = TOP|RIGHT, 17 = TOP|HCENTER
        int iconAnchor = 20;
        graphics.setColor(0);
        final int align = this.getLayout();
        int textAnchor = 20;
        // A single empty line lets the loop run once, so iconX is still worked out before any
        // layout has happened.
        if (this.lines == null) {
            this.lines = new String[] { "" };
        }
        if (this.lines != null) {
            int iconWidth = 0;
            if (this.icon != null) {
                iconWidth = this.icon.getWidth();
            }
            for (int i = 0; i < this.lines.length; ++i) {
                final int stringWidth = LabelItem.textFont.stringWidth(this.lines[i]);
                final int totalWidth = stringWidth + iconWidth;
                // The line and icon do not fit on one row, so the text is placed alone and every
                // such line moves offsetY down. Shift binds looser than minus, so with align 3,
                // wid 196 and a 20-pixel icon, iconX = offsetX + ((196 - 20) >> 1) = offsetX + 88.
                if (stringWidth + iconWidth >= wid) {
                    // line and icon do not fit side by side
                    switch (align) {
                        case 2: {
                            textX = offsetX + wid;
                            textAnchor = 24;
                            iconX = offsetX + (wid - iconWidth);
                            break;
                        }
                        case 3: {
                            textX = offsetX + (wid >> 1);
                            textAnchor = 17;
                            iconX = offsetX + (wid - iconWidth >> 1);
                            break;
                        }
                        default:
                            break;
                    }
                    Painter.drawString(graphics, this.lines[i], textX, offsetY, textAnchor);
                    offsetY += LabelItem.textFont.getHeight();
                }
                else {
                    // The line and icon fit on one row. On the first line the icon follows the
                    // text; on later lines it is placed as for a line of its own.
                    switch (align) {
                        case 1: {
                            textX = offsetX;
                            if (i > 0) {
                                iconX = offsetX;
                            }
                            else {
                                // With align 1 and a 100-wide line, the icon starts at offsetX +
                                // 100.
                                iconX = textX + stringWidth;
                            }
                            iconAnchor = 20;
                            textAnchor = 20;
                            break;
                        }
                        case 2: {
                            if (i > 0) {
                                textX = offsetX + wid;
                                iconX = offsetX + wid;
                            }
                            else {
                                textX = offsetX + wid;
                                // With the TOP|RIGHT anchor, the icon's right edge meets the left
                                // edge of the right-aligned text.
                                iconX = offsetX + (wid - LabelItem.textFont.stringWidth(this.lines[i]));
                            }
                            iconAnchor = 24;
                            textAnchor = 24;
                            break;
                        }
                        case 3: {
                            if (i > 0) {
                                textX = offsetX + (wid - stringWidth >> 1);
                                iconX = offsetX + (wid - iconWidth >> 1);
                            }
                            else {
                                // With wid 196, a 100-wide line and a 20-wide icon, textX =
                                // offsetX + 38 and iconX = offsetX + 138. iconAnchor keeps its
                                // initial TOP|LEFT value.
                                textX = offsetX + (wid - totalWidth >> 1);
                                iconX = textX + stringWidth;
                            }
                            textAnchor = 20;
                            break;
                        }
                        default:
                            break;
                    }
                    Painter.drawString(graphics, this.lines[i], textX, offsetY, textAnchor);
                    // A one-line label leaves offsetY on the text row, so an icon placed at
                    // offsetY + 2 shares that row.
                    if (this.lines.length > 1) {
                        offsetY += LabelItem.textFont.getHeight();
                    }
                }
            }
        }
        if (this.alignment == 0) {
            Image image;
            if (b && this.focusIcon != null) {
                image = this.focusIcon;
            }
            else {
                image = this.icon;
            }
            // Reads this.icon's height even when the focus icon is drawn, so this placement needs
            // a non-null icon. With screen height 320, offsetY 100 and a 20-pixel icon, y = 100 +
            // (320 - 100 - 20) / 2 = 200.
            Painter.drawImage(graphics, image, iconX, offsetY + (ScreenTransitionCanvas.getScreenHeight() - offsetY - this.icon.getHeight()) / 2, iconAnchor);
        }
        else if (this.alignment == 1) {
            Image image2;
            if (b && this.focusIcon != null) {
                image2 = this.focusIcon;
            }
            else {
                image2 = this.icon;
            }
            if (image2 != null) {
                Painter.drawImage(graphics, image2, iconX, offsetY + 2, iconAnchor);
            }
        }
        if (translate != null && !translate.equals("")) {
            graphics.setColor(692953);
            graphics.setFont(LabelItem.captionFont);
            int width2;
            if (this.icon != null) {
                width2 = this.icon.getWidth();
            }
            else {
                width2 = 0;
            }
            // Centers the caption on the icon: iconX 50, icon width 20 and caption width 30 give
            // captionX = 45. With no icon it is centered on iconX itself.
            final int captionX = iconX + (width2 - LabelItem.captionFont.stringWidth(translate)) / 2;
            int height;
            if (this.icon != null) {
                height = this.icon.getHeight();
            }
            else {
                height = 0;
            }
            // The +2 matches the icon's offsetY + 2. captionX is the caption's left edge, so the
            // anchor is TOP|LEFT whatever the text anchor.
            Painter.drawString(graphics, translate, captionX, offsetY + (height - LabelItem.captionFont.getHeight()) / 2 + 2, 20);
        }
        if (b && this.highlighted && this.focusIcon == null) {
            graphics.setColor(16764720);
            // The frame is drawn only without a focus icon.
            graphics.drawRect(iconX - 2, offsetY - 2, this.getIconWidth() + 4, hei + 4);
        }
    }

    final boolean isFocusable() {
        return true;
    }

    /**
     * Only has an effect in paint when the item is drawn focused and has no focus icon.
     */
    public final void setHighlighted(final boolean highlighted) {
        this.highlighted = highlighted;
    }

    public final int getIconWidth() {
        int n = 0;
        if (this.icon != null) {
            n += this.icon.getWidth();
        }
        return n;
    }

    /**
     * Mirrors paint's fit test: the first line's width plus the icon's width is checked against
     * maxWidth, and 4 is added for the 2-pixel inset on each side. Two 14-pixel lines and a 20×20
     * icon give max(28, 20) + 4 = 32 when the first line is 100 wide and maxWidth is 170. A
     * 160-wide first line exceeds 170, giving 28 + 20 + 4 = 52.
     */
    public final int getPreferredHeight() {
        int textHeight = 0;
        int iconWidth = 0;
        int iconHeight = 0;
        int textWidth = 0;
        if (this.lines != null) {
            textHeight = this.lines.length * LabelItem.lineFont.getHeight();
            textWidth = LabelItem.lineFont.stringWidth(this.lines[0]);
        }
        if (this.icon != null) {
            iconHeight = this.icon.getHeight();
            iconWidth = this.icon.getWidth();
        }
        int height;
        if (textWidth + iconWidth > this.maxWidth) {
            // icon is placed below the text
            height = textHeight + iconHeight;
        }
        else {
            height = Math.max(textHeight, iconHeight);
        }
        return height + 4;
    }
}
