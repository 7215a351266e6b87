package milavel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The text helpers in com.telvetor.util, as the screens' layout and painting call them. */
public class TextTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.waitFor("RegistrationForm");
    }

    /**
     * A word wider than the line (an address), followed by a space or by a line break, is broken
     * into hyphenated pieces that fit, and the words after it go on.
     */
    @Test
    public void wideWordBeforeSpaceOrBreakIsBrokenIntoPiecesThatFit() throws Exception {
        Font font = Font.getDefaultFont();
        String word = "www.example.com/milavel/quiz/rules/game";
        for (String text : new String[] {word + " and more", word + "\nand more"}) {
            Vector lines = (Vector) Emulator.call("com.telvetor.util.ArabicText", "wrapText", text, 100, font);
            String joined = "";
            for (int i = 0; i < lines.size(); i++) {
                String line = (String) lines.elementAt(i);
                assertTrue(line, font.stringWidth(line) <= 100);
                joined += line;
            }
            assertEquals(word + "and more", joined.replace("-", ""));
            assertEquals("and more", lines.lastElement());
        }
    }

    /** Direction 1 paints the gradient from left to right: each column one color. */
    @Test
    public void gradientRunsLeftToRightForADirectionOtherThanZero() throws Exception {
        Image image = Image.createImage(40, 10);
        Emulator.call("com.telvetor.util.GradientPainter", "drawGradientRect", image.getGraphics(), 0xff0000, 0x0000ff, 0, 0, 40, 10, 1);
        int[] pixels = new int[400];
        image.getRGB(pixels, 0, 40, 0, 0, 40, 10);
        assertEquals(0xff0000, pixels[0] & 0xffffff);
        assertEquals(0xff0000, pixels[360] & 0xffffff);
        assertEquals(0x0000ff, pixels[39] & 0xffffff);
        assertEquals(0x0000ff, pixels[399] & 0xffffff);
    }
}
