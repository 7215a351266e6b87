package unnamed;

/**
 * Callbacks for elements, child elements, text, size changes, start and finish.
 */
public interface ParseHandler
{
    void handleElement(ElementData element);

    void finish();

    void resize(int width, int height);

    void start();

    void handleChild(ElementData element);

    void handleText(String text);

}
