package unnamed;

/**
 * Holds the theme that paints every screen, and gives the screen under a dialog.
 */
public final class Application2
{
    private static Application2 instance;

    private final MenuScreen screen;

    private Application2()
    {
        screen = new MenuScreen();
    }

    /**
     * Created on first use, after the viewport has set the screen size that the theme reads.
     */
    public static Application2 getInstance()
    {
        if (instance == null) {
            instance = new Application2();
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
