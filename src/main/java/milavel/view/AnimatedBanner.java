package milavel.view;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Theme;
import unnamed.DialogScreen;
import unnamed.GameImages;
import unnamed.Mode;
import unnamed.Painter;
import unnamed.ScreenTransitionCanvas;
import unnamed.UiConstants;

/**
 * Variation of a dialog that shows its title above
 * an animated image sequence inside a box.
 */
public final class AnimatedBanner extends DialogScreen {
    /**
     * Fixed height of box
     */
    private static int boxHeight = 100;
    /**
     * Fixed width of box
     */
    private final static int boxWidth = (ScreenTransitionCanvas.getScreenWidth() - 4);

    //Tick counter
    private int tickCount = 0;

    //Selected image
    private int imageIndex = 1;
    private Font font = UiConstants.
            defaultFont;

    public AnimatedBanner(String title, String messageText, Image icon, Mode mode) {
        super(title, messageText, null, mode);

        addCommand(super.okCommand);
    }

    //--------------------------------------------------------------------
    //                    Dialog methods
    //--------------------------------------------------------------------
    /**
     * Paints the item into the graphics context
     * @param g Graphics
     */
    public final void paintItem(Graphics g) {
        Theme.getInstance().getView().paintSoftKeys(g);
        Theme.getInstance().getView().paintItem(g);
        Theme.getInstance().getView().paintContent(g);

        int startY;

        // Centres the box vertically. For example, a screen height of 320 gives startY = (320 -
        // 100) / 2 = 110.
        startY = (ScreenTransitionCanvas.getScreenHeight() - boxHeight) >> 1;

        // Centres the title and image block inside the box. With a box of 100, a frame of 40 and a
        // font of 16, the offset is (100 - 40 - 16) / 2 = 22.
        int textStartY = startY + (boxHeight - GameImages.frameImages[0].getHeight() - font.
                                    getHeight()) / 2;

        //Draw rectangle to contain the animation
        Painter.drawAlphaRect(g, (ScreenTransitionCanvas.getScreenWidth() - boxWidth) >>
                        1, startY,
                        boxWidth, boxHeight,
                        16777215, 0);

        //Draw the title text
        g.setColor(16777215);
        g.setFont(font);
        Painter.drawString(g, this.title, ScreenTransitionCanvas.getHalfWidth(),
                         textStartY,
                         Graphics.HCENTER | Graphics.TOP);

        //Paint image
        Painter.drawImage(g, GameImages.frameImages[imageIndex],
                          ScreenTransitionCanvas.getHalfWidth(),
                          textStartY + font.getHeight() + 3,
                          Graphics.HCENTER | Graphics.TOP);

        // The frame advances on every second paint. Frames cycle from index 1 to length - 1, so
        // frame 0 is only used to measure height.
        tickCount++;

        //Reset the image index
        if (tickCount % 2 == 0) {
            imageIndex++;

            if (imageIndex >= GameImages.frameImages.length) {
                imageIndex = 1;
                tickCount = 0;
            }
        }

        //Repaint the bottom area of the view within its own clip
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        // The clip becomes a strip at the bottom of the screen, as tall as the view.
        g.setClip(0,
                  ScreenTransitionCanvas.getScreenHeight() -
                  Theme.getInstance().getView().getHeight(),
                  ScreenTransitionCanvas.getScreenWidth(),
                  Theme.getInstance().getView().getHeight());
        Theme.getInstance().getView().paintSoftKeys(g);
        g.setClip(clipX, clipY, clipWidth, clipHeight);

        paintSoftKeys(g);
    }

    /**
     * Restarts the animation at the first drawn frame.
     */
    public final void reset() {
        //Reset the image index
        imageIndex = 1;
        tickCount = 0;
    }
}
