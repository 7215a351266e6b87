/*
 * Loads the app's PNG images through ResourceLoader into static fields that painting code reads
 * directly. loadImages fills the header, footer, down, submit and eight frame images, and hands
 * the header to the screen Theme currently holds, so Theme must already hold a MenuScreen.
 * loadBackground reads the background through Image.createImage and passes it to Theme's current
 * screen. loadSplash covers the splash image, and loadImage covers names given without an
 * extension.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class GameImages {
    private static Image backgroundImage;
    public static Image splashImage;
    public static Image headerImage;
    /**
     * Eight slots, filled by loadImages from frame1.png through frame8.png, because the file
     * number is the index plus one.
     */
    public static Image[] frameImages = new Image[8];
    public static Image footerRightImage;
    public static Image footerLeftImage;
    public static Image downImage;
    public static Image submitImage;
    public static Image submitSelectedImage;

    public static void loadImages() {
        GameImages.backgroundImage = ResourceLoader.loadImage("bg.png");
        downImage = ResourceLoader.loadImage("down.png");
        headerImage = ResourceLoader.loadImage("header.png");
        ResourceLoader.loadImage("left.png");
        ResourceLoader.loadImage("right.png");
        footerRightImage = ResourceLoader.loadImage("footer_right.png");
        footerLeftImage = ResourceLoader.loadImage("footer_left.png");
        submitImage = ResourceLoader.loadImage("/submit.png");
        submitSelectedImage = ResourceLoader.loadImage("/submit_selected.png");
        // The cast throws ClassCastException if Theme's current screen is not a MenuScreen.
        MenuScreen menuScreen = (MenuScreen)Theme.getInstance().getScreen();
        menuScreen.setHeaderImage(headerImage);
        int count = frameImages.length;
        int i = 0;
        while (i < count) {
            GameImages.frameImages[i] = ResourceLoader.loadImage("frame" + (i + 1) + ".png");
            ++i;
        }
        ResourceLoader.loadImage("down.png");
        ResourceLoader.loadImage("up.png");
    }

    public static void loadBackground() {
        try {
            // On IOException the field keeps its previous value, and setBackground below still
            // receives that value.
            GameImages.backgroundImage = Image.createImage("/bg.png");
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        Theme.getInstance().getScreen().setBackground(backgroundImage);
    }

    public static void loadSplash() {
        GameImages.splashImage = ResourceLoader.loadImage("splash.png");
    }

    /**
     * Appends ".png" to the name, and returns null when the name is null or loading throws.
     */
    public static Image loadImage(String name) {
        Image image;
        image = null;
        try {
            if (name != null) {
                image = ResourceLoader.loadImage(String.valueOf(name) + ".png");
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return image;
    }
}
