/*
 * Draws the menu system on a Screen: stacked menu boxes with numbered rows and a scroll bar,
 * soft-key labels, footer images, a title header and a centred dialog box. It also maps a touch
 * point to a row of the root menu. Menu boxes are bottom-aligned one titleFont line above the
 * screen bottom and are 70 percent of the screen wide, plus 10 percent more on wide screens, and
 * they mirror for right-to-left locales. indexAt repeats this geometry, so the two must change
 * together. paintSoftKeys stores where it drew the labels in leftX, rightX and baseY, and the
 * getters return those values afterwards.
 */
package unnamed;

import java.util.Vector;

import com.telvetor.util.ArabicText;
import com.telvetor.util.GradientPainter;
import com.telvetor.util.Localizer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Screen {
    /**
     * Large bold font for the wrapped title text under the header image.
     */
    private Font bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    /**
     * Medium bold font for soft-key labels, and its height sets the strip kept free below menus.
     * getLineHeight, getRowHeight and getFont all return this font or its height.
     */
    private static Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private int textColor;
    private static int labelColor = 0xFFFFFF;
    private Image headerImage;
    /**
     * Average row height from the last drawMenuItems call, used as the scroll thumb height.
     */
    private int itemHeight;
    /**
     * Y of the soft-key label drawn last. It holds the screen height until paintSoftKeys runs.
     */
    private int baseY;
    private int leftX;
    private int rightX;

    public MenuScreen() {
        this.textColor = 0xFFFFFF;
        this.baseY = ScreenTransitionCanvas.getScreenHeight();
        this.leftX = 1;
        this.rightX = ScreenTransitionCanvas.getScreenWidth() - 1;
    }

    /**
     * Wraps the dialog's translated title to a box 70 percent of the screen wide and sizes the box
     * to the lines plus 21 pixels, but never below a quarter of the screen height, then centres
     * it. On a 240x320 screen with two lines of a 16-pixel font, the height is 2 * 17 + 21 = 55,
     * raised to 80, and the box sits at x 36, y 120 with width 168.
     */
    public final void paintDialog(Graphics graphics, DialogScreen dialogScreen) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        String[] text = null;
        int boxWidth = ScreenTransitionCanvas.getScreenWidth() * 70 / 100;
        Vector vector;
        int height = 0;
        if ((vector = ArabicText.wrapText(Localizer.translate(dialogScreen.getTitle()), boxWidth, font)) != null) {
            text = new String[vector.size()];
            vector.copyInto(text);
        }
        if (text != null && text.length > 0) {
            for (int i = 0; i < text.length; ++i) {
                height += font.getHeight() + 1;
            }
        }
        int x = (ScreenTransitionCanvas.getScreenWidth() - boxWidth) / 2;
        int minHeight = ScreenTransitionCanvas.getScreenHeight() * 25 / 100;
        // The 20 reserves the dark strip drawn across the top of the box, and the text starts
        // below that strip.
        if ((height += 1 + 20) < minHeight) {
            height = minHeight;
        }
        int y = (ScreenTransitionCanvas.getScreenHeight() - height) / 2;
        if (AppController.isWideScreen()) {
            // The translucent overlay covers the whole screen on wide screens, and otherwise stops
            // above the footer image.
            Painter.drawAlphaRect(graphics, 0, 0, ScreenTransitionCanvas.getScreenWidth(), ScreenTransitionCanvas.getScreenHeight(), 170, 8377343);
        } else {
            Painter.drawAlphaRect(graphics, 0, 0, ScreenTransitionCanvas.getScreenWidth(), ScreenTransitionCanvas.getScreenHeight() - GameImages.footerLeftImage.getHeight(), 170, 8377343);
        }
        // The shadow is offset 7 pixels down and right and is drawn before the gradient, so the
        // box covers most of it.
        Painter.drawAlphaRect(graphics, x + 7, y + 7, boxWidth, height, 170, 4276546);
        GradientPainter.drawGradientRect(graphics, 5424383, 39423, x, y, boxWidth, height, 0);
        graphics.setColor(16777215);
        // The border sits one pixel outside the gradient on each side.
        graphics.drawRect(x - 1, y - 1, boxWidth + 1, height + 1);
        Painter.drawAlphaRect(graphics, x - 1, y - 1, boxWidth + 1, 20, 170, 2368548);
        y += 20;
        graphics.setColor(this.textColor);
        graphics.setFont(font);
        int i;
        String string = null;
        // Lines are drawn only when wrapping returned a result and the title is not null.
        if (text != null && dialogScreen.getTitle() != null) {
            for (i = 0; i < text.length; ++i) {
                string = text[i];
                // Anchored TOP|RIGHT, so the lines are right-aligned against the box's right
                // edge.
                Painter.drawString(graphics, string, x + boxWidth, y + 1, Graphics.TOP | Graphics.RIGHT);
                y += font.getHeight() + 1;
            }
        }
        graphics.setColor(16777215);
    }

    /**
     * Draws the translated labels of whichever commands are non-null. Each label overwrites baseY,
     * so after both are drawn getSoftKeyY reports the right label's position.
     */
    public final void paintSoftKeys(Graphics graphics, MenuCommand leftCommand, MenuCommand rightCommand) {
        String leftText = null;
        String rightText = null;
        graphics.setFont(titleFont);
        if (leftCommand != null) {
            leftText = leftCommand.getLabel();
            leftText = Localizer.translate(leftText);
            int anchor;
            // Wide screen puts the left label at the bottom-right (BOTTOM|RIGHT). Otherwise
            // it goes at the bottom-left (BOTTOM|LEFT).
            if (AppController.isWideScreen()) {
                this.leftX = ScreenTransitionCanvas.getScreenWidth() - 1;
                this.baseY = ScreenTransitionCanvas.getScreenHeight();
                anchor = Graphics.BOTTOM | Graphics.RIGHT;
            } else {
                this.leftX = 1;
                this.baseY = ScreenTransitionCanvas.getScreenHeight();
                anchor = Graphics.BOTTOM | Graphics.LEFT;
            }
            graphics.setColor(labelColor);
            Painter.drawString(graphics, leftText, this.leftX, this.baseY, anchor);
        }
        if (rightCommand != null) {
            rightText = rightCommand.getLabel();
            rightText = Localizer.translate(rightText);
            int anchor;
            // Wide screen puts the right label at the top-right (TOP|RIGHT).
            if (AppController.isWideScreen()) {
                this.rightX = ScreenTransitionCanvas.getScreenWidth() - 1;
                // With a top anchor, -2 lifts the label two pixels above the screen's top edge.
                this.baseY = -2;
                anchor = Graphics.TOP | Graphics.RIGHT;
            } else {
                this.rightX = ScreenTransitionCanvas.getScreenWidth() - 1;
                this.baseY = ScreenTransitionCanvas.getScreenHeight();
                anchor = Graphics.BOTTOM | Graphics.RIGHT;
            }
            graphics.setColor(labelColor);
            Painter.drawString(graphics, rightText, this.rightX, this.baseY, anchor);
        }
    }

    /**
     * One titleFont line, the same amount that menu boxes are lifted above the screen bottom.
     */
    public final int getSoftKeyBarHeight() {
        return titleFont.getHeight();
    }

    public final int getSoftKeyY() {
        return this.baseY;
    }

    public final int getLeftSoftKeyX() {
        return this.leftX;
    }

    public final int getRightSoftKeyX() {
        return this.rightX;
    }

    /**
     * Hit-tests only the root menu. Its area is the same bottom-aligned box that paintMenus draws,
     * widened on a wide screen and there shifted right when laid left to right. Returns -1 when
     * the menu is null, the point is outside, or it falls below the last visible item.
     */
    public final int indexAt(int x, int y, Menu menu) {
        if (menu == null) {
            return -1;
        }
        int menuWidth = ScreenTransitionCanvas.getScreenWidth() * 70 / 100;
        int menuHeight = MenuScreen.measureMenuHeight(menu);
        int left = 0;
        if (AppController.isWideScreen()) {
            menuWidth += ScreenTransitionCanvas.getScreenWidth() * 10 / 100;
            left = Localizer.isRightToLeft() ? 0 : ScreenTransitionCanvas.getScreenWidth() * 10 / 100;
        }
        // The box's bottom sits one titleFont height above the screen bottom, the same top that
        // paintMenus uses for the root level.
        int top = ScreenTransitionCanvas.getScreenHeight() - menuHeight - titleFont.getHeight();
        if (y >= top && y <= top + menuHeight && x >= left && x <= left + menuWidth) {
            int itemTop = top;
            // Rows are stacked from firstVisible, each as tall as its own font. A y on the border
            // between two rows matches the upper row, because the test includes the lower edge:
            // with top 200 and 16-pixel rows, y 216 gives firstVisible and y 217 gives the next
            // row.
            for (int i = menu.getFirstVisible(); i < menu.getLastVisible(); ++i) {
                if (y >= itemTop && y <= itemTop + menu.getItemFont(i).getHeight()) {
                    return i;
                }
                itemTop += menu.getItemFont(i).getHeight();
            }
            return -1;
        }
        return -1;
    }

    /**
     * Draws the root menu, then each open submenu along the getSubmenu chain. Without a menu it
     * draws commandMenu instead, anchored at the right edge with the full screen width. All levels
     * share the y computed from the root's visible height, although each box is as tall as its own
     * visible rows.
     */
    public final void paintMenus(Graphics graphics, Menu menu, int menuIndex, Menu commandMenu, int commandIndex) {
        if (menu != null) {
            Menu current;
            int width = ScreenTransitionCanvas.getScreenWidth();
            int menuHeight = MenuScreen.measureMenuHeight(menu);
            int x;
            int y;
            int anchor;
            // Left to right, x is the box's left edge at 0. Right to left, x is its right edge at
            // 70 percent of the screen width, and the box spans from 0 to that point.
            if (!Localizer.isRightToLeft()) {
                x = 0;
                y = ScreenTransitionCanvas.getScreenHeight() - menuHeight - titleFont.getHeight();
                anchor = Graphics.LEFT;
            } else {
                x = ScreenTransitionCanvas.getScreenWidth() * 70 / 100;
                y = ScreenTransitionCanvas.getScreenHeight() - menuHeight - titleFont.getHeight();
                anchor = Graphics.RIGHT;
            }
            // each open submenu is drawn next to its parent
            for (current = menu; current != null; current = current.getSubmenu()) {
                // Left to right, width shrinks to 70 percent of the previous level each time, so a
                // 240-pixel screen gives 168 and then 117, while x moves 30 right per level. Right
                // to left, width equals x, so every box reaches back to 0 while its right edge
                // moves 30 left. On wide screens each level also adds 10 percent of the screen to
                // both width and x, and these additions accumulate.
                int currentHeight = MenuScreen.measureMenuHeight(current);
                if (anchor == Graphics.LEFT) {
                    width = width * 70 / 100;
                } else {
                    width = x;
                }
                if (AppController.isWideScreen()) {
                    width += ScreenTransitionCanvas.getScreenWidth() * 10 / 100;
                    x += ScreenTransitionCanvas.getScreenWidth() * 10 / 100;
                }
                this.drawMenuItems(graphics, current, x, y, width, currentHeight, anchor);
                if (anchor == Graphics.LEFT) {
                    x += 30;
                    continue;
                }
                x -= 30;
            }
        } else if (commandMenu != null) {
            int width = ScreenTransitionCanvas.getScreenWidth();
            int menuHeight = MenuScreen.measureMenuHeight(commandMenu);
            int x = ScreenTransitionCanvas.getScreenWidth();
            int y = ScreenTransitionCanvas.getScreenHeight() - menuHeight - titleFont.getHeight();
            this.drawMenuItems(graphics, commandMenu, x, y, width, menuHeight, Graphics.RIGHT);
        }
    }

    /**
     * Wide screens draw the left footer image rotated 180 degrees at the top right and unrotated
     * at the bottom right, both 4 pixels past the right edge, plus a black line down the last
     * column. Other screens put the two footer images in the bottom corners, overhanging by 4
     * pixels, with a black line along the bottom row.
     */
    public final void paintFooter(Graphics graphics) {
        if (AppController.isWideScreen()) {
            try {
                Painter.drawImage(graphics, ArabicText.rotateImage(GameImages.footerLeftImage, 180), ScreenTransitionCanvas.getScreenWidth() + 4, 0, Graphics.TOP | Graphics.RIGHT);
                Painter.drawImage(graphics, GameImages.footerLeftImage, ScreenTransitionCanvas.getScreenWidth() + 4, ScreenTransitionCanvas.getScreenHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                graphics.setColor(0);
                graphics.drawLine(ScreenTransitionCanvas.getScreenWidth() - 1, 0, ScreenTransitionCanvas.getScreenWidth() - 1, ScreenTransitionCanvas.getScreenHeight());
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        } else {
            Painter.drawImage(graphics, GameImages.footerLeftImage, -4, ScreenTransitionCanvas.getScreenHeight(), Graphics.BOTTOM | Graphics.LEFT);
            Painter.drawImage(graphics, GameImages.footerRightImage, ScreenTransitionCanvas.getScreenWidth() + 4, ScreenTransitionCanvas.getScreenHeight(), Graphics.BOTTOM | Graphics.RIGHT);
            graphics.setColor(0);
            graphics.drawLine(0, ScreenTransitionCanvas.getScreenHeight() - 1, ScreenTransitionCanvas.getScreenWidth(), ScreenTransitionCanvas.getScreenHeight() - 1);
        }
    }

    /**
     * Needs setHeaderImage to have run and text to be non-null. On wide screens narrower than 500
     * pixels the title moves down 20 pixels. Wrapped lines, 20 pixels narrower than the screen,
     * start 2 pixels below the header image and are one bodyFont height apart.
     */
    public final void paintTitle(Graphics graphics, String text, int y) {
        if (ScreenTransitionCanvas.getScreenWidth() < 500 && AppController.isWideScreen()) {
            y += 20;
        }
        Painter.drawImage(graphics, this.headerImage, ScreenTransitionCanvas.getHalfWidth(), y, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(this.textColor);
        graphics.setFont(this.bodyFont);
        if (!text.equals("")) {
            Vector lines = ArabicText.wrapText(Localizer.translate(text), ScreenTransitionCanvas.getScreenWidth() - 20, this.bodyFont);
            int lineCount = lines.size();
            int lineY = y + this.headerImage.getHeight() + 2;
            int i = 0;
            while (i < lineCount) {
                Painter.drawString(graphics, (String)lines.elementAt(i), ScreenTransitionCanvas.getHalfWidth(), lineY, Graphics.TOP | Graphics.HCENTER);
                lineY += this.bodyFont.getHeight();
                ++i;
            }
        }
    }

    /**
     * Returns the pixel height paintTitle needs for the item: the header plus 5, the wrapped lines,
     * and the 20-pixel wide-screen offset.
     */
    public final int getTitleHeight(Item item) {
        int height = 0;
        // The header counts only once setHeaderImage has supplied one.
        if (this.headerImage != null) {
            height = this.headerImage.getHeight() + 5;
        }
        if (!item.getTitle().equals("")) {
            Vector lines = ArabicText.wrapText(Localizer.translate(item.getTitle()), ScreenTransitionCanvas.getScreenWidth() - 20, this.bodyFont);
            height += this.bodyFont.getHeight() * lines.size();
        }
        if (ScreenTransitionCanvas.getScreenWidth() < 500 && AppController.isWideScreen()) {
            height += 20;
        }
        return height;
    }

    /**
     * Returns the header height plus 6, or one bodyFont line when no header is set, plus the
     * 20-pixel shift on wide screens narrower than 500 pixels.
     */
    public final int getHeaderHeight() {
        int height = 0;
        if (this.headerImage != null) {
            height = this.headerImage.getHeight() + 6;
        } else {
            height += this.bodyFont.getHeight();
        }
        if (ScreenTransitionCanvas.getScreenWidth() < 500 && AppController.isWideScreen()) {
            height += 20;
        }
        return height;
    }

    public final void setHeaderImage(Image headerImage) {
        this.headerImage = headerImage;
    }

    public final int getLineHeight() {
        return MenuScreen.titleFont.getHeight();
    }

    public final int getRowHeight() {
        return MenuScreen.titleFont.getHeight();
    }

    /**
     * Draws one menu level. Anchor LEFT means x is the box's left edge. Any other anchor means x is
     * its right edge and the box spans x - width to x.
     */
    private void drawMenuItems(Graphics graphics, Menu menu, int x, int y, int width, int height, int anchor) {
        // Dims everything behind the box. On wide screens this is the area left of the footer
        // column plus the column between its top and bottom images; otherwise it is everything
        // except the footer strip at the bottom.
        if (AppController.isWideScreen()) {
            Painter.drawAlphaRect(graphics, ScreenTransitionCanvas.getScreenWidth() - GameImages.footerLeftImage.getWidth() + 4, GameImages.footerLeftImage.getHeight(), GameImages.footerLeftImage.getWidth(), ScreenTransitionCanvas.getScreenHeight() - (GameImages.footerLeftImage.getHeight() << 1), 119, 8377343);
            Painter.drawAlphaRect(graphics, 0, 0, ScreenTransitionCanvas.getScreenWidth() - GameImages.footerLeftImage.getWidth() + 4, ScreenTransitionCanvas.getScreenHeight(), 119, 8377343);
        } else {
            Painter.drawAlphaRect(graphics, 0, 0, ScreenTransitionCanvas.getScreenWidth(), ScreenTransitionCanvas.getScreenHeight() - GameImages.footerLeftImage.getHeight(), 119, 8377343);
        }
        graphics.setColor(0xAAFF);
        if (anchor == Graphics.LEFT) {
            graphics.fillRect(x, y, width, height);
        } else {
            graphics.fillRect(x - width, y, width, height);
        }
        int top = y;
        for (int i = menu.getFirstVisible(); i < menu.getLastVisible(); ++i) {
            // Left-anchored, the highlight starts 5 pixels inside the box and ends 20 pixels
            // before its right edge, clear of the 10-pixel scroll bar. Otherwise it runs from
            // absolute x 20 to 5 pixels before width, which matches boxes that start at 0, as the
            // right-to-left boxes from paintMenus do.
            if (i == menu.getSelectedIndex()) {
                graphics.setColor(0x404040);
                if (anchor == Graphics.LEFT) {
                    graphics.fillRect(x + 5, y, width - 10 - 10 - 5, menu.getItemFont(i).getHeight());
                } else {
                    graphics.fillRect(20, y, width - 25, menu.getItemFont(i).getHeight());
                }
            }
            graphics.setColor(this.textColor);
            graphics.setFont(menu.getItemFont(i));
            if (anchor == Graphics.LEFT) {
                // Rows are numbered from 1, shown as "1. " before the label. When the translated
                // label contains Arabic, the number and the label are drawn as two strings, with
                // the label placed after the number's measured width. Otherwise the two are joined
                // into one string.
                String number = String.valueOf(i + 1) + ". ";
                int textX = x + 5 + 1;
                if (ArabicText.containsArabic(Localizer.translate(menu.getItemLabel(i)))) {
                    Painter.drawString(graphics, number, textX, y, anchor | Graphics.TOP);
                    Painter.drawString(graphics, Localizer.translate(menu.getItemLabel(i)), textX + menu.getItemFont(i).stringWidth(number), y, anchor | Graphics.TOP);
                } else {
                    Painter.drawString(graphics, number + Localizer.translate(menu.getItemLabel(i)), textX, y, anchor | Graphics.TOP);
                }
            } else {
                String number = String.valueOf(i + 1) + ". ";
                // Right-anchored text ends 6 pixels inside the box's right edge. When the label
                // has non-Arabic characters, the number is written as " .N" at that edge and the
                // label is drawn to its left, offset by the suffix's width. Otherwise "N. " and
                // the label go out as one right-anchored string.
                int textX = x - 5 - 1;
                if (ArabicText.hasNonArabic(Localizer.translate(menu.getItemLabel(i)))) {
                    String suffix = " ." + (i + 1);
                    Painter.drawString(graphics, Localizer.translate(menu.getItemLabel(i)), textX - menu.getItemFont(i).stringWidth(suffix), y, anchor | Graphics.TOP);
                    Painter.drawString(graphics, suffix, textX, y, anchor | Graphics.TOP);
                } else {
                    Painter.drawString(graphics, number + Localizer.translate(menu.getItemLabel(i)), textX, y, anchor | Graphics.TOP);
                }
            }
            y += menu.getItemFont(i).getHeight();
        }
        // scroll bar: the thumb is as high as the average item
        int totalHeight = 0;
        // The total covers all items, not just the visible rows, while height is only the visible
        // box height.
        for (int i = 0; i < menu.size(); ++i) {
            totalHeight += menu.getItemFont(i).getHeight();
        }
        int count = menu.size();
        // Needs at least one item: an empty menu makes count zero, and the division throws
        // ArithmeticException. With a 112-pixel box and 10 items of 16 pixels, the thumb is 16
        // high and the step is (112 - 16) / 10 = 9, so selection 3 puts the thumb at top + 27. The
        // last item pins it flush with the bottom at top + 96.
        this.itemHeight = totalHeight / count;
        int step = (height - this.itemHeight) / count;
        int selected = menu.getSelectedIndex();
        int thumbY = top + selected * step;
        if (selected == count - 1) {
            thumbY = top + height - this.itemHeight;
        }
        // The 10-pixel bar sits on the box's left edge for right-anchored menus and on its right
        // edge for left-anchored ones.
        if (anchor != Graphics.LEFT) {
            this.paintScrollBar(graphics, x - width, top, 10, height, thumbY, this.itemHeight);
        } else {
            this.paintScrollBar(graphics, x + width - 10, top, 10, height, thumbY, this.itemHeight);
        }
    }

    /**
     * Sums the font heights of the visible rows only, and gives 0 when the window is empty.
     */
    private static int measureMenuHeight(Menu menu) {
        int n = 0;
        for (int i = menu.getFirstVisible(); i < menu.getLastVisible(); ++i) {
            n += menu.getItemFont(i).getHeight();
        }
        return n;
    }

    /**
     * Fills the track, then paints the thumb over it. thumbY and thumbHeight are not clamped to
     * the track.
     */
    public final void paintScrollBar(Graphics graphics, int x, int y, int width, int height, int thumbY, int thumbHeight) {
        graphics.setColor(0x404042);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(8421504);
        graphics.fillRect(x, thumbY, width, thumbHeight);
    }

    public final Font getFont() {
        return titleFont;
    }
}
