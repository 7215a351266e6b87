package unnamed;

/**
 * Holds the theme that paints every screen, and gives the screen under a dialog.
 */
public final class Theme
{
    private static Theme instance;

    private final MenuScreen screen;

    private Theme()
    {
        screen = new MenuScreen();
    }

    /**
     * Created on first use, after the viewport has set the screen size that the theme reads.
     */
    public static Theme getInstance()
    {
        if (instance == null) {
            instance = new Theme();
        }
        return instance;
    }

    public final Screen getScreen()
    {
        return screen;
    }

    /**
     * The screen shown under any dialog, or null before the first screen is shown.
     */
    public final Item getView()
    {
        return AppController.getViewport().getView();
    }
}
