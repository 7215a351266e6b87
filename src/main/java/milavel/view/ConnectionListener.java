package milavel.view;

/**
 * Callbacks for the start and stop of a connection
 */
public interface ConnectionListener {
    /**
     * Notifies that the connection has been started
     */
    public void onStart(int eventCode);

    /**
     * Notifies that the connection should be stopped
     */
    public void onStop(int eventCode);
}
