package unnamed;

/**
 * Receives the command chosen on a screen, with the screen it came from.
 */
public interface Listener
{
    void onResult(MenuCommand command, View displayable);
}
