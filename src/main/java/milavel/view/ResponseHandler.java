package milavel.view;

/**
 * Implemented by screens that start NetworkController requests. Type -1 signals an error.
 */
public interface ResponseHandler {

    /**
     *
     * @param type the NetworkController type id
     * @param result data recieved from the server
     */
    public void onResponse(int type, ScreenEvent result);
}
