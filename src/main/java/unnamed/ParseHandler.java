package unnamed;

/**
 * Callbacks of a request: the parse of its reply or the parse failure, the request done, failed or
 * canceled, and its progress while the reply is read.
 */
public interface ParseHandler
{
    void requestDone(ElementData element);

    void requestCanceled();

    void requestFailed(int width, int height);

    void progress();

    void parse(ElementData element);

    void parseFailed(String text);

}
