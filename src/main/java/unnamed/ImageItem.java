/*
 * Shows a translated label, wrapped into lines, with an image beside it or below it, and builds
 * the item from JSON. updateLayout wraps the label to the width left after the item's x position
 * in its owning list. paint places each line and the image according to the layout value, and
 * getMinWidth and getPreferredHeight size the item from the first line and the image.
 * parseImageItem reads the label, image source, layout, commands and id from an "image-item"
 * object.
 */
package unnamed;

import com.telvetor.util.ArabicText;
import com.telvetor.util.Localizer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Label text beside or above an image. lines comes from updateLayout and stays null until the item
 * has an owner.
 */
public final class ImageItem extends Component {
    /**
     * labelFont measures height in getPreferredHeight, while textFont measures widths and spaces
     * lines in paint; both start as the default font.
     */
    private static Font labelFont = Font.getDefaultFont();
    private static final Font textFont;
    /**
     * This stays 0 until updateLayout runs with an owner, so getPreferredHeight stacks the text
     * and the image whenever their combined width is above zero.
     */
    private int maxWidth;
    private String[] lines;
    private Image image;

    static {
        textFont = Font.getDefaultFont();
    }

    public ImageItem(final String label, final Image image, int layout, String altText, int appearanceMode) {
        super(label);
        this.image = image;
        this.setLayout(layout);
        // Only 0, 1 or 2 pass; any other value throws before the constructor returns.
        switch (appearanceMode) {
            case 0:
            case 1:
            case 2:
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    final void updateLayout() {
        super.updateLayout();
        if (this.owner != null) {
            int screenWidth = ScreenTransitionCanvas.getScreenWidth();
            Theme.getInstance();
            // Requires the parent to be an ItemListScreen, or the cast throws. The text width
            // leaves 15 px plus the item's x in the layout.
            this.maxWidth = screenWidth - 15 - ((ItemListScreen) this.owner).itemLayout.getX(this);
            // Worked example: with a 240 px screen and an item x of 10, maxWidth is 240 - 15 - 10
            // = 215 px for the wrapped lines.
            this.lines = ArabicText.splitLines(Localizer.translate(this.label), this.maxWidth, Theme
                    .getInstance().getScreen().getFont());
        }
    }

    public final Image getImage() {
        return this.image;
    }

    final void paint(final Graphics g, int x, int y, int w, int h, final boolean selected) {
        this.getMinWidth();
        // The area is inset by 2 px on every side; the selection rectangle below grows back out by
        // the same amount to the original bounds.
        x += 2;
        y += 2;
        w -= 4;
        h -= 4;
        int textX = x;
        int lineY = y;
        int imageX = x;
        int imageAnchor = Graphics.TOP | Graphics.LEFT;
        g.setColor(0);
        final int alignment = this.getLayout();
        int textAnchor = Graphics.TOP | Graphics.LEFT;
        // An unlaid-out item paints as one empty line, so the loop runs once and, with a single
        // line, lineY stays at the top.
        if (this.lines == null) {
            this.lines = new String[] { "" };
        }
        if (this.lines != null) {
            int imageWidth = 0;
            if (this.image != null) {
                imageWidth = this.image.getWidth();
            }
            for (int i = 0; i < this.lines.length; ++i) {
                final int textWidth = ImageItem.textFont.stringWidth(this.lines[i]);
                final int totalWidth = textWidth + imageWidth;
                // When text plus image is too wide, each line gets its own row and the image goes
                // below the last line. Alignment 2 anchors right (TOP|RIGHT) and 3 centres
                // (TOP|HCENTER).
                if (textWidth + imageWidth >= w) {
                    switch (alignment) {
                        case 2: {
                            textX = x + w;
                            textAnchor = Graphics.TOP | Graphics.RIGHT;
                            imageX = x + (w - imageWidth);
                            break;
                        }
                        case 3: {
                            textX = x + (w >> 1);
                            textAnchor = Graphics.TOP | Graphics.HCENTER;
                            imageX = x + (w - imageWidth >> 1);
                            break;
                        }
                    }
                    Painter.drawString(g, this.lines[i], textX, lineY, textAnchor);
                    lineY += ImageItem.textFont.getHeight();
                } else {
                    // Case 1 puts the image right after the first line and at the left edge on
                    // later lines. Case 2 right-anchors both; on the first line the image's right
                    // edge lands where the text begins. For example, with w 100 and text 30 wide,
                    // the image ends at x+70 and the text spans x+70..x+100.
                    switch (alignment) {
                        case 1: {
                            textX = x;
                            if (i > 0) {
                                imageX = x;
                            } else {
                                imageX = textX + textWidth;
                            }
                            imageAnchor = Graphics.TOP | Graphics.LEFT;
                            textAnchor = Graphics.TOP | Graphics.LEFT;
                            break;
                        }
                        case 2: {
                            if (i > 0) {
                                textX = x + w;
                                imageX = x + w;
                            } else {
                                textX = x + w;
                                imageX = x + (w - ImageItem.textFont.stringWidth(this.lines[i]));
                            }
                            imageAnchor = Graphics.TOP | Graphics.RIGHT;
                            textAnchor = Graphics.TOP | Graphics.RIGHT;
                            break;
                        }
                        // The shift binds looser than the subtraction, so this is (w - width) / 2.
                        // For example, with w 100, text 40 and image 20, the pair starts at x+20
                        // and the image at x+60.
                        case 3: {
                            if (i > 0) {
                                textX = x + (w - textWidth >> 1);
                                imageX = x + (w - imageWidth >> 1);
                            } else {
                                textX = x + (w - totalWidth >> 1);
                                imageX = textX + textWidth;
                            }
                            textAnchor = Graphics.TOP | Graphics.LEFT;
                            break;
                        }
                    }
                    Painter.drawString(g, this.lines[i], textX, lineY, textAnchor);
                    // With a single line lineY is not advanced, so the image is drawn on the same
                    // row as the text.
                    if (this.lines.length > 1) {
                        lineY += ImageItem.textFont.getHeight();
                    }
                }
            }
        }
        // For centred layout the image x is replaced by a position centred on the whole screen,
        // ignoring x and the per-line choice.
        if (alignment == 3 && this.image != null) {
            imageX = (ScreenTransitionCanvas.getScreenWidth() - this.image.getWidth()) / 2;
        }
        // lineY has moved past each stacked line, which puts the image below the text in those
        // cases.
        Painter.drawImage(g, this.image, imageX, lineY, imageAnchor);
        if (selected) {
            g.setColor(16764720);
            g.drawRect(x - 2, y - 2, w + 4, h + 4);
        }
    }

    /**
     * True only while the item has commands.
     */
    final boolean isFocusable() {
        if (super.commandCount > 0) {
            return true;
        }
        return false;
    }

    public final int getMinWidth() {
        // Worked example: a 20 px image and a 50 px first line give 20 + 50 + 4 + 4 = 78. When
        // lines is set, it must hold at least one entry.
        int n = 0;
        if (this.image != null) {
            n += this.image.getWidth();
        }
        if (this.lines != null) {
            n = n + ImageItem.textFont.stringWidth(this.lines[0]) + 4;
        }
        return n + 4;
    }

    public final int getPreferredHeight() {
        int imageWidth = 0;
        int imageHeight = 0;
        int textWidth = 0;
        int textHeight = 0;
        if (this.lines != null) {
            textHeight = ImageItem.labelFont.getHeight() * this.lines.length;
            textWidth = ImageItem.labelFont.stringWidth(this.lines[0]);
        }
        if (this.image != null) {
            imageHeight = this.image.getHeight();
            imageWidth = this.image.getWidth();
        }
        int n;
        // Worked example: two lines at 12 px give 24, and a 30 px image gives 34 when side by side
        // or 58 when stacked, each including the 4 px padding.
        if (textWidth + imageWidth > this.maxWidth) {
            n = textHeight + imageHeight;
        } else {
            n = Math.max(textHeight, imageHeight);
        }
        return n + 4;
    }

    public static boolean isImageItem(final JsonObject jsonObject) {
        // A missing "type" reads as the empty string, so such objects are not image items.
        return "image-item".equals(jsonObject.getString("type", ""));
    }

    public static ImageItem parseImageItem(final JsonObject jsonObject, final ElementData data,
            final ItemActionListener listener) {
        ImageItem imageItem = null;
        // With no "image-item" object, the method returns null.
        final JsonObject object = jsonObject.getObject("image-item");
        if (object != null) {
            final String label = loadText("label", object, data);
            final String src = object.getString("src");
            System.out.println(new StringBuffer().append("imgSrc = ").append(src).toString());
            Image image;
            // A non-empty src loads through GameImages; otherwise the image comes from the nested
            // "img" object.
            if (src != null && !src.equals("")) {
                image = GameImages.loadImage(src);
            } else {
                image = loadImage(object.getObject("img"), data);
            }
            // The default layout of 3 takes the centred branches in paint.
            final int layout = object.getInt("layout", 3);
            final String altText = loadText("alt-text", object, data);
            final int appearanceMode = object.getInt("appearance-mode", 0);
            final MenuCommand[] commands = Component.loadCommands(object);
            final String id = object.getString("id");
            imageItem = new ImageItem(label, image, layout, altText, appearanceMode);
            if (commands != null) {
                for (int i = 0; i < commands.length; ++i) {
                    imageItem.addCommand(commands[i]);
                }
                // The listener is attached only when commands were found.
                if (listener != null) {
                    imageItem.setItemCommandListener(listener);
                }
            }
            imageItem.setId(id);
        }
        return imageItem;
    }
}
