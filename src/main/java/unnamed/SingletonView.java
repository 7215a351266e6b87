/*
 * Lazily created single instance of an HTTP request worker; it passes events to the inherited
 * processing unchanged.
 */
package unnamed;

public final class SingletonView
  extends HttpRequestWorker
{
  private static SingletonView instance;
  
  public static SingletonView getInstance()
  {
    if (instance == null) {
      instance = new SingletonView();
    }
    return instance;
  }
  
  protected final void processRequest(Event event)
  {
    super.processRequest(event);
  }
}
