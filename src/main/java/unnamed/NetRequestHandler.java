/*
 * Sends queued requests over HTTP on a lazily created single handler. Each request that is not
 * canceled is sent; a status of 200 with non-null data goes to onResponse, and any other outcome
 * calls fail.
 */
package unnamed;

import javax.microedition.io.HttpConnection;

public final class NetRequestHandler extends HttpRequestWorker {
    private static NetRequestHandler instance;

    public static NetRequestHandler getInstance() {
        if (instance == null) {
            instance = new NetRequestHandler();
        }

        return instance;
    }

    protected final void processRequest(Event request) {
        System.err.println(new StringBuffer().append("Process Request: ").append(request.url).toString());
        if (!request.canceled) {
            System.err.println("get from net");
            System.err.println(new StringBuffer().append("request = ").append(request.url).toString());
            System.err.println("send request");
            ElementData response = this.sendHttpRequest(request);
            // A request canceled while the call was in flight gets neither onResponse nor fail.
            if (request.canceled) {
                return;
            }

            if (request.status == HttpConnection.HTTP_OK && response.getData() != null) {
                request.onResponse(response);
            } else {
                request.fail();
            }

        }
    }
}
