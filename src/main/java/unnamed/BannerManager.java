package unnamed;

import java.util.Stack;

/**
 * fetch new ads and store it in memory to be requested by other screen -
 * Singleton
 */
public final class BannerManager implements ParseHandler {

    private static BannerManager inst;
    private NetRequestHandler client;
    private HttpRequest request;
    private String isExpired;

    private String cookie = null;

    private ItemListScreen banner;


    /**
     * The first call also queues the first banner request.
     */
    public static BannerManager getInstance() {
        if (inst == null) {
            inst = new BannerManager();
            inst.nextBanner();
        }
        return inst;
    }


    /**
     * Returns the most recently stored banner, or null if none is stored, and always queues one
     * more request.
     */
    public final ItemListScreen nextBanner() {
        ItemListScreen ret = null;
        if (banners.size() != 0) {
            ret = (ItemListScreen) banners.pop();
        }

        requestBanner();
        return ret;

    }

    private Stack banners = new Stack();


    private void requestBanner() {

        banner = null;
        client = NetRequestHandler.getInstance();

        // Request code -2 is the one matched in parse.
        request = new HttpRequest("http://portal.example/m/", this, "code=-2", -2, false);
        client.enqueue(request);
    }

    /**
     * called when a banner request is done: keeps the session cookie and
     * queues the parsed banner
     */
    public final void requestDone(ElementData data) {
        System.err.println("BannerManager -> request done");
        // Any session cookie from the response is handed on through sessionId.
        cookie = data.getHeader("set-cookie");
        if (cookie != null) {
            UiConstants.sessionId = cookie;
        }
        // An expiry flag clears the stored user id and stops refilling.
        if (isExpired != null && isExpired.equals("1")) {
            Preferences.getInstance().removeValue("userCode");
            return;
        } else {
            if (banner != null) {
                banners.push(banner);
                banner = null;
            }
            // Refills until two banners are stored.
            if (banners.size() < 2) {
                requestBanner();
            }
        }

    }

    /**
     * on download cancel
     */
    public final void requestCanceled() {
        System.err.println(
                "BannerManager -> requestCanceld");
    }

    /**
     * on error
     *
     * @param requestCode int
     * @param error       int
     */
    public final void requestFailed(int requestCode,
                             int error) {
        System.err.println("BannerManager -> requestFailed: " +
                error);
    }

    /**
     * on download starts;
     */
    public final void progress() {
        System.err.println("BannerManager -> progress");
    }


    public final void parse(ElementData b1) {
        int length = b1.getJsonLength();
        // An expired user skips parsing, so banner keeps its last value.
        isExpired = b1.getHeader("milavel-user-expired");
        if (isExpired != null && isExpired.equals("1")) {

            return;

        }

        ItemListScreen dialog;
        // Decodes getJsonLength() bytes with the platform default charset.
        String jsonString = new String(b1.getData(), 0, length);
        JsonObject hsmm = new JsonObject(jsonString);
        JsonObject form = hsmm.getObject("form");
        Component item;
        System.err.println("BannerManager -> jsonString = " + jsonString);
        switch (b1.getRequestCode()) {
            case -2:
                dialog = ItemListScreen.createFromDescriptor(b1, form, null);
                this.banner = dialog;
                // A banner whose first item is an ImageItem without an image is dropped.
                if (dialog != null && (item = dialog.getItem(0)) != null && item instanceof ImageItem) {
                    if (((ImageItem) item).getImage() == null) {
                        banner = null;

                    }
                }

                break;

        }
        System.err.println("Banner Manager - parse done");
    }


    /**
     * on parsing error
     */
    public final void parseFailed(String message) {
        System.err.println("BannerManager" + " -> parseFailed " +
                message);
    }
}
